/*
 * Keeps one lazily created shared list of weakly held Refreshable listeners and, on
 * notifyListeners, calls refresh on each one not yet collected; cleared references are skipped but
 * stay in the list.
 */
package app.story;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {
  public static ListenerRegistry instance;
  public List<WeakReference<Refreshable>> listeners = new ArrayList<>();

  public static ListenerRegistry getInstance() {
    return ListenerRegistry.instance == null ? ListenerRegistry.instance = new ListenerRegistry() :
            ListenerRegistry.instance;
  }

  public void addListener(WeakReference<Refreshable> listener) {
    this.listeners.add(listener);
  }

  public void notifyListeners() {
    // An exception from one listener ends the loop, so later listeners miss that refresh.
    try {
      for (WeakReference<Refreshable> listenerRef : listeners) {
        Refreshable listener = listenerRef.get();
        if (listener != null) {
          listener.refresh();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

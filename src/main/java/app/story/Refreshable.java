/*
 * Callback that ListenerRegistry.notifyListeners calls on each live registered listener.
 */
package app.story;

public interface Refreshable {

  void refresh();
}

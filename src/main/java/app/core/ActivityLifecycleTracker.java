/*
 * Counts started activities to tell when the app leaves the foreground. When the count drops to
 * zero, an idle check is posted on the main looper for 200 ms later, and any start before then
 * cancels it; otherwise inBackground turns true, queued events are flushed and flags refreshed.
 * Each resume other than a NotificationActivity records the activity, starts an insights session,
 * installs a back-press callback that dismisses the current flow, and then runs the resume
 * callbacks. Each such pause dismisses the flow, marks the session paused and runs the pause
 * callbacks.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.notification.NotificationActivity;
import app.story.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
  /**
   * Entries are matched by reference identity, since WeakReference keeps Object's equals. Removal
   * needs the same wrapper object that was added, and a wrapper whose Runnable was collected is
   * skipped but stays in the list.
   */
  public List<WeakReference<Runnable>> resumeCallbacks = new ArrayList<>();
  public List<WeakReference<Runnable>> pauseCallbacks = new ArrayList<>();
  public Activity activity;
  /**
   * Starts minus stops; zero means no activity of the app is started, and reaching it is what
   * posts the idle check.
   */
  public int startedCount = 0;
  /**
   * Starts true, turns false on the first start and becomes true again only when an idle check
   * runs.
   */
  public boolean inBackground = true;
  /**
   * The pending idle check, or null when none is waiting.
   */
  public Runnable idleRunnable = null;
  // The idle check is posted here, so the next started activity can remove it whichever activity
  // posted it.
  public final Handler idleHandler = new Handler(Looper.getMainLooper());
  // The back-press callback of the last resumed activity; it is replaced on each resume.
  public OnBackPressedCallback backPressCallback;

  /**
   * Hands the current flow view an internal action (which dismisses it) only when one exists and
   * is showing; otherwise it does nothing.
   */
  public static void dismissCurrentFlow() {
    if (FlowManager.getInstance().currentView != null
        && FlowManager.getInstance().currentView.isShowing())
      FlowManager.getInstance()
          .currentView
          .handleAction(FlowManager.getCampaignId(), null, null, null, null, true, false);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {}

  @Override
  public void onActivityStarted(Activity activity) {
    try {
      startedCount++;
      if (inBackground) {
        inBackground = false;
      }
      // An activity started within 200 ms of the count reaching zero removes the pending check, so
      // inBackground never flips and nothing is flushed for that gap.
      if (idleRunnable != null) {
        idleHandler.removeCallbacks(idleRunnable);
        idleRunnable = null;
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // NotificationActivity is left out, so it never becomes the tracked activity or runs the
    // resume callbacks.
    if (activity instanceof NotificationActivity) {
      return;
    }
    // Runs before the callbacks, so a callback calling getActivity already sees this activity.
    trackResumedActivity(activity);
    try {
      // An exception from one callback ends the loop, so the callbacks after it are skipped for
      // this resume.
      for (WeakReference<Runnable> resumeCallback : resumeCallbacks) {
        Runnable callback = resumeCallback.get();
        if (callback != null) callback.run();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void trackResumedActivity(Activity activity) {
    this.activity = activity;
    // The session is named after the activity's local class name for the NATIVE source, otherwise
    // after the current screen; a non-native source with an empty screen starts no session.
    if (InsightsManager.getInstance().getSdkSource().equals("NATIVE")) {
      InsightsManager.startSession(activity.getLocalClassName());
    } else if (!InsightsManager.getInstance().getCurrentScreen().isEmpty()) {
      InsightsManager.startSession(InsightsManager.getInstance().getCurrentScreen());
    }

    FlowManager.addFocusListener(activity);
    Logger.log("Activity onResume:" + activity.getLocalClassName());
    if (activity instanceof FragmentActivity) {
      // While back presses are blocked nothing is installed or removed, so a callback installed on
      // an earlier resume stays registered.
      if (!InsightsManager.getInstance().isBackPressBlocked()) {
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        // Removing the previous callback keeps at most one of these registered, even when it sits
        // on another activity's dispatcher.
        if (backPressCallback != null) backPressCallback.remove();
        fragmentActivity
            .getOnBackPressedDispatcher()
            .addCallback(
                backPressCallback = new OnBackPressedCallback(true) {

                  private void enableCallback() {
                    try {
                      setEnabled(true);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }

                  @Override
                  public void handleOnBackPressed() {
                    ActivityLifecycleTracker.dismissCurrentFlow();
                    // Disabling before calling onBackPressed lets the dispatcher pass the press to
                    // the next enabled callback or the default handling instead of back into this
                    // method.
                    setEnabled(false);
                    fragmentActivity.onBackPressed();
                    // Re-enable once the activity has handled the back press
                    new Handler().postDelayed(this::enableCallback, 200);
                  }
                });
      }
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

  @Override
  public void onActivityStopped(Activity activity) {
    try {
      // Pre-decrement, so only the stop that brings the count to exactly zero posts a check; with
      // two started activities, one stop leaves 1 and posts nothing.
      if (--startedCount == 0) {
        idleRunnable = this::onIdle;
        idleHandler.postDelayed(idleRunnable, 200);
      }
    } catch (Exception e) {
    }
  }

  private void onIdle() {
    try {
      inBackground = true;
      refreshSession();
    } catch (Exception e) {
    }
  }

  /**
   * Flushes events before refreshing flags; an exception from the flush skips the flag refresh and
   * is swallowed.
   */
  public final void refreshSession() {
    try {
      InsightsManager.getInstance().flushEvents();

      if (InsightsManager.getInstance().getFlagManager() != null) {
        InsightsManager.getInstance().getFlagManager().refresh();
      }

    } catch (Exception e) {
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity) {}

  @Override
  public void onActivityPaused(Activity activity) {
    if (activity instanceof NotificationActivity) {
      return;
    }

    // The flow is dismissed and the session marked paused before any pause callback runs.
    dismissCurrentFlow();
    if (InsightsManager.getInstance().getSessionManager() != null) {
      InsightsManager.getInstance().getSessionManager().setPaused(true);
    }
    try {
      for (WeakReference<Runnable> pauseCallback : pauseCallbacks) {
        Runnable callback = pauseCallback.get();
        if (callback != null) callback.run();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns a new list on each call: empty when no activity is tracked or it isn't a
   * FragmentActivity, otherwise the fragments its support manager reports at that moment.
   */
  public List<Fragment> getFragments() {
    List<Fragment> fragments = new ArrayList<>();
    if (activity != null && activity instanceof FragmentActivity) {
      fragments.addAll(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
    }
    return fragments;
  }

  /**
   * Duplicates aren't checked, so adding the same wrapper twice runs its Runnable twice on each
   * resume.
   */
  public void addResumeCallback(WeakReference<Runnable> callback) {
    try {
      resumeCallbacks.add(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Activity getActivity() {
    return activity;
  }

  public void addPauseCallback(WeakReference<Runnable> callback) {
    try {
      pauseCallbacks.add(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void removePauseCallback(WeakReference<Runnable> callback) {
    try {
      pauseCallbacks.remove(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void removeResumeCallback(WeakReference<Runnable> callback) {
    try {
      resumeCallbacks.remove(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

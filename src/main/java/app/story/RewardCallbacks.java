package app.story;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a very simple class for storing and firing callbacks for Rewards.
 * register should be called before fireReward is called with the same rewardId
 */
public class RewardCallbacks {
    public static RewardCallbacks getInstance() {
        return instance;
    }

    public interface RewardListener {
        void onReward(boolean messageShown);
    }

    /**
     * Stores a rewardId and closure
     */
    public void register(String rewardId, Object lifecycleOwner, RewardListener rewardListener) {
        callbacks.put(rewardId, new CallbackEntry(lifecycleOwner, rewardListener));
    }

    /**
     * calls closure associated with given rewardId
     * removes the callback from memory if none is registered or its target has been garbage collected
     */
    public void fireReward(String rewardId) {
        if (rewardId == null)
            return;
        CallbackEntry entry = callbacks.get(rewardId);
        if (entry == null || entry.getTarget().get() == null) {
            Logger.log("No callback registered or callback target has been garbage collected for rewardId " + rewardId);
            callbacks.remove(rewardId);
            return;
        }
        entry.getListener().onReward(true);
    }

    public static RewardCallbacks instance = new RewardCallbacks();
    public Map<String, CallbackEntry> callbacks = new HashMap<>();

    public static class CallbackEntry {
        public WeakReference<Object> target;
        public RewardListener listener;

        public CallbackEntry(Object lifeCycleOwner, RewardListener listener) {
            target = new WeakReference<>(lifeCycleOwner);
            this.listener = listener;
        }

        public RewardListener getListener() {
            return listener;
        }

        public WeakReference<Object> getTarget() {
            return target;
        }
    }
}

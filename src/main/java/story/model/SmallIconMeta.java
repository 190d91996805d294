package story.model;

/**
 * The app's chosen small icon for pushes: a drawable resource id (0 for none).
 */
public class SmallIconMeta {
    public int resId;

    public SmallIconMeta(int resId) {
        this.resId = resId;
    }
}

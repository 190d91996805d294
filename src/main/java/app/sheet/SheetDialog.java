package app.sheet;

import android.app.Activity;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.core.ViewManager;
import app.player.ViewBuilder;
import story.model.AdResponse;

/**
 * A bottom sheet showing the campaign layout, opened fully expanded. A cancel (back, outside tap
 * or swipe down) reports a closing action, as the other flow dialogs do.
 */
public class SheetDialog extends BottomSheetDialog {
    public AdResponse adResponse;
    public ViewManager.ActionListener listener;
    public View content;

    public SheetDialog(Activity activity, AdResponse adResponse, ViewManager.ActionListener listener) {
        super(activity);
        this.adResponse = adResponse;
        this.listener = listener;
        content = ViewBuilder.buildView(activity, adResponse, listener);
        if (content == null) return;
        setContentView(content);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        getBehavior().setSkipCollapsed(true);
        setOnCancelListener(d -> {
            if (listener != null) listener.handleAction(adResponse.id, null, null, null, null, false, true);
        });
    }

    /**
     * Returns null when the campaign layout gives no view.
     */
    public static SheetDialog create(Activity activity, AdResponse adResponse, ViewManager.ActionListener listener) {
        SheetDialog dialog = new SheetDialog(activity, adResponse, listener);
        return dialog.content == null ? null : dialog;
    }
}

/*
 * Builds the campaign layout with ViewBuilder. When there is one, it is centred in a FrameLayout
 * set as the dialog's content, with a transparent window background, so only the layout is
 * visible. create discards a dialog whose layout came back null. The constructor alone still
 * returns such a dialog, with no content set.
 */
package app.modal;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import app.core.ViewManager;
import app.player.ViewBuilder;
import story.model.AdResponse;

/**
 * A centred dialog showing the campaign layout. A cancel (back or outside tap) reports a closing
 * action, as the other flow dialogs do.
 */
public class ModalDialog extends Dialog {
    public AdResponse adResponse;
    public ViewManager.ActionListener listener;
    public View content;

    public ModalDialog(Activity activity, AdResponse adResponse, ViewManager.ActionListener listener) {
        super(activity);
        // requestWindowFeature must run before setContentView, so it comes first, ahead of any
        // early return.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.adResponse = adResponse;
        this.listener = listener;
        content = ViewBuilder.buildView(activity, adResponse, listener);
        if (content == null) return;
        FrameLayout frame = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        frame.addView(content, params);
        setContentView(frame);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window spans the full width and wraps the layout's height; the frame's CENTER
            // gravity keeps the layout in the middle.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setOnCancelListener(d -> {
            // The cancel carries only the campaign id, with null element, action and data, and
            // fromTimer true.
            if (listener != null) listener.handleAction(adResponse.id, null, null, null, null, false, true);
        });
    }

    /**
     * Returns null when the campaign layout gives no view.
     */
    public static ModalDialog create(Activity activity, AdResponse adResponse, ViewManager.ActionListener listener) {
        ModalDialog dialog = new ModalDialog(activity, adResponse, listener);
        return dialog.content == null ? null : dialog;
    }
}

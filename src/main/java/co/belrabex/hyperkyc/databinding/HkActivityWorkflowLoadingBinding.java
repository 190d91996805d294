// Written by hand in the shape of the view binding for hk_activity_workflow_loading.xml.
package co.belrabex.hyperkyc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import co.belrabex.hyperkyc.R;
import com.airbnb.lottie.LottieAnimationView;

/**
 * Holds the loading screen's views, each looked up once by id from the inflated layout.
 */
public final class HkActivityWorkflowLoadingBinding {
    private final LinearLayout rootView;
    public final LottieAnimationView lavWorkflowLoader;
    public final TextView tvRetryError;
    public final Button btnRetry;
    public final Button btnCancel;

    private HkActivityWorkflowLoadingBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null when the layout has no view with that id, so these fields can
        // be null.
        this.lavWorkflowLoader = rootView.findViewById(R.id.lav_workflow_loader);
        this.tvRetryError = rootView.findViewById(R.id.tv_retry_error);
        this.btnRetry = rootView.findViewById(R.id.btn_retry);
        this.btnCancel = rootView.findViewById(R.id.btn_cancel);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static HkActivityWorkflowLoadingBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and without attaching; the caller sets the root as the content
        // view.
        return bind(inflater.inflate(R.layout.hk_activity_workflow_loading, null, false));
    }

    public static HkActivityWorkflowLoadingBinding bind(View view) {
        // The cast requires the layout's root to be a LinearLayout; any other root throws
        // ClassCastException.
        return new HkActivityWorkflowLoadingBinding((LinearLayout) view);
    }
}

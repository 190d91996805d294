package app.player;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

/**
 * Image view that measures to the size of another view, held weakly so the image does not keep
 * that view alive.
 */
public class ReferenceImageView extends AppCompatImageView {
    public WeakReference<View> referenceView;

    public ReferenceImageView(Context context) {
        super(context);
    }

    /**
     * Measure specs are ignored while a reference is set. Without one, or once it is collected,
     * normal measuring applies, and any exception also falls back to it.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            WeakReference<View> weakReference = this.referenceView;
            if (weakReference == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            View view = weakReference.get();
            if (view != null) {
                setMeasuredDimension(view.getMeasuredWidth(), view.getMeasuredHeight());
            } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            e.printStackTrace();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setReferenceView(View view) {
        this.referenceView = new WeakReference<>(view);
    }
}

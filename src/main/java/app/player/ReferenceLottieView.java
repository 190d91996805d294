/*
 * A Lottie animation view that can copy its size from another view. Once setReferenceView is
 * called, each measure pass takes the referenced view's measured width and height and ignores the
 * parent's constraints; without a reference, or once it has been collected, normal Lottie
 * measuring applies.
 */
package app.player;

import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.ref.WeakReference;

public class ReferenceLottieView extends LottieAnimationView {
    public WeakReference<View> ref;

    public ReferenceLottieView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            if (ref != null) {
                View view = ref.get();
                if (view != null) {
                    int width = view.getMeasuredWidth();
                    int height = view.getMeasuredHeight();
                    setMeasuredDimension(width, height);
                } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch(Exception e){
            e.printStackTrace();
            // Any failure falls back to normal measuring, so a size is still set.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setReferenceView(View view) {
        ref = new WeakReference<>(view);
    }
}

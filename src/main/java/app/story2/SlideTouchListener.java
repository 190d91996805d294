/*
 * Turns touches on a slide view into story navigation on the fragment's StoryNavigator. A
 * GestureDetector classifies flings, long presses and single taps, while onTouch watches for the
 * finger lifting to end a long-press pause. Horizontal flings move between stories, vertical ones
 * close the dialog or fire the call to action, and taps step through slides by which half was
 * touched.
 */
package app.story2;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SlideTouchListener implements View.OnTouchListener {
        private final String slideType;
        private final SlideFragment fragment;
        public GestureDetector gestureDetector;
        public SlideTouchListener(SlideFragment fragment, String slideType) {
            this.fragment = fragment;
            this.slideType = slideType;
            // Built from the fragment's context, so the listener must be created while the
            // fragment is attached, as it is in onCreateView.
            gestureDetector = new GestureDetector(fragment.getContext(), new GestureListener());
        }
        public class GestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Example: a move of 150 px right and 40 px down at 500 px/s is mostly horizontal
                // and past both 100 thresholds, so it goes to the previous story. A mostly
                // vertical move falls through to the up/down check.
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // ---- Swipe Left / Right ----
                if (Math.abs(diffX) > Math.abs(diffY) &&
                        Math.abs(diffX) > 100 &&
                        Math.abs(velocityX) > 100) {
                    if (diffX > 0.0f) {
                        previous();
                    } else {
                        next();
                    }
                    return true;
                }
                // ---- Swipe Down / Up ----
                if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    // Dragging down closes the dialog, and dragging up triggers the slide's call
                    // to action.
                    if (diffY > 0.0f) {
                        close();
                    } else {
                        ctaClick();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // The pause set here ends on the next ACTION_UP in onTouch.
                fragment.paused = true;
                if(slideType!=null && slideType.equals("VIDEO")) {
                    fragment.videoView.pausePlayer();
                }
                fragment.listener.pauseStory();
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The detector's return value is not used, since onTouch always consumes the
                // event.
                tap(e);
                return super.onSingleTapUp(e);
            }
        }

        public final void close(){
            fragment.listener.closeStory();
        }
        public final void next(){
            fragment.listener.nextStory();
        }
        public final void previous() {
            fragment.listener.previousStory();
        }
        public final void ctaClick() {
            fragment.listener.onCtaClick();
        }
        public final void tap(MotionEvent event) {
            // Example: on a 1080 px wide image, a tap at x = 700 is past 540 and moves to the next
            // slide, while x = 540 or less goes back. An unknown type leaves the width at 0, so
            // any positive x moves forward.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    float totalWidth = 0;
                    if (slideType != null && slideType.equals("IMAGE")) {
                        totalWidth = fragment.imageView.getWidth();
                    } else if (slideType != null && slideType.equals("VIDEO")) {
                        totalWidth = fragment.videoContainer.getWidth();
                    }
                    if (event.getX() > totalWidth / 2f) {
                        fragment.listener.nextPage();
                    } else {
                        fragment.listener.previousPage();
                    }
                    break;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            // Every event goes to the detector first. Then, on lift, a paused slide is resumed,
            // which is how releasing a long press continues playback.
            gestureDetector.onTouchEvent(motionEvent);
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (fragment.paused) {
                    fragment.listener.resumeStory();
                    if(slideType!=null && slideType.equals("VIDEO")) {
                        fragment.videoView.play();
                    }
                    fragment.paused = false;
                }
            }
            return true; // consume touch
        }
    }

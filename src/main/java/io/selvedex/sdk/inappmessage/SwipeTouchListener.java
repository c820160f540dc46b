/*
 * Turns touches into swipe and tap callbacks for a view that follows the finger horizontally;
 * subclasses override the three empty hooks. onTouch records the start on down, drags or ends the
 * view on move, and on release snaps it back and reports a tap. The public fields hold one
 * gesture's state, reset at the next down.
 */
package io.selvedex.sdk.inappmessage;

import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    public int lastX = 0;
    public int startY = 0;
    public int downX = 0;
    public int downY = 0;
    /**
     * Width at touch-down: the base for the swipe thresholds, and the width restored after a right
     * drag.
     */
    public int viewWidth;
    public int startViewX = 0;
    /**
     * While true, moves are ignored, but taps and snap-back still happen.
     */
    public boolean locked = false;
    public boolean draggedLeft = false;
    public boolean draggedRight = false;

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onClick() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates stay steady while the view itself slides under the finger.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                viewWidth = v.getWidth();

                lastX = x;
                startY = y;
                downX = x;
                downY = y;
                startViewX = (int) v.getX();
                break;

            case MotionEvent.ACTION_UP:
                // Releasing after a drag snaps the view back to x = 0; only the swipe callbacks
                // end the message.
                if (draggedLeft) {
                    v.setX(0);
                    draggedLeft = false;
                }

                if (draggedRight) {
                    v.setX(0);
                    v.getLayoutParams().width = viewWidth;
                    v.requestLayout();
                    draggedRight = false;
                }

                // A tap is a release within 2 px of the down point on both axes.
                if (Math.abs(downX - x) <= 2 && Math.abs(downY - y) <= 2) {
                    onClick();
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (!locked) {
                    int currentX = (int) v.getX();

                    // Only lastX > x counts as left, so an unchanged X takes the right branch.
                    if (lastX > x){
                        // Left
                        if(!draggedLeft) {
                            draggedLeft = true;
                        }

                        // A view narrower than its down-time width is widened by the leftward
                        // distance; for example, a 10 px move adds 10 px.
                        if(v.getWidth() < viewWidth)  {
                            v.getLayoutParams().width = v.getWidth() - (x - lastX);
                            v.requestLayout();
                        }
                        else {
                            // With viewWidth 1080, the view must sit more than 540 px left of its
                            // start, or more than 108 px left within 100 ms of the down.
                            if(startViewX - currentX > (viewWidth / 2))
                            {
                                onSwipeLeft();
                                return true;
                            }
                            else if (startViewX - currentX > (viewWidth / 10) && (event.getEventTime() - event.getDownTime() < 100))
                            {
                                onSwipeLeft();
                                return true;
                            }
                        }

                        v.setX(v.getX() + (x - lastX));
                    }
                    else {
                        // Right
                        if(!draggedRight) {
                            draggedRight = true;
                        }

                        // The right test uses the absolute offset, so a view already pushed far
                        // left also fires onSwipeRight.
                        if(Math.abs(startViewX - currentX) > (viewWidth / 2))
                        {
                            onSwipeRight();
                            return true;
                        }
                        else if (Math.abs(startViewX - currentX) > (viewWidth / 10) && (event.getEventTime() - event.getDownTime() < 100))
                        {
                            onSwipeRight();
                            return true;
                        }
                        else {
                            v.setX(v.getX() + (x - lastX));
                            v.requestLayout();
                        }
                    }

                    lastX = x;
                }

                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this listener.
        return true;
    }
    

}

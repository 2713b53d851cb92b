package com.melmetor.guardio.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    /**
     * -1 means no ScrollEndChecker is pending; any other value is the time of the last scroll
     * change.
     */
    private long lastScrollTime = -1;
    private boolean scrolling = false;

    public CustomScrollView(final Context context, final AttributeSet set){
        super(context, set);
    }


    /**
     * Called once the user has stopped scrolling for an amount of time.
     */
    private void markScrollStopped(){
        this.scrolling = false;
    }

    /**
     * Called once the user has started scrolling again.
     */
    private void markScrollStarted(){
        this.scrolling = true;
    }

    public boolean isScrolling(){
        return this.scrolling;
    }

    /**
     * Polls every 100 ms. Example: last change at 1000 ms, a check at 1080 sees 80 and
     * reschedules, a check at 1180 sees 180 and marks the stop. A stop is therefore reported 100
     * to 200 ms late.
     */
    private class ScrollEndChecker implements Runnable{
        @Override
        public void run() {
            final long diff = System.currentTimeMillis() - lastScrollTime;
            if(diff > 100){
                //If more than 100ms have passed since the last observed scroll change, consider the scroll ended.
                lastScrollTime = -1;
                markScrollStopped();
            }
            else{
                //scrolling has not ended yet, so check again later
                CustomScrollView.this.postDelayed(this, 100);
            }
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY){
        super.onScrollChanged(x, y, oldX, oldY);
        if(lastScrollTime == -1){
            markScrollStarted();

            //Only start checking if no check is running yet
            this.postDelayed(new ScrollEndChecker(), 100);
        }
        lastScrollTime = System.currentTimeMillis();
    }
}

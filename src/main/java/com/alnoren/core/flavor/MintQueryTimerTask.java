/*
 * On each tick of the activity's poll Timer, posts a MintQueryRunnable to the main thread, so the
 * poll logic runs there and not on the timer thread.
 */
package com.alnoren.core.flavor;

import java.util.TimerTask;

public class MintQueryTimerTask extends TimerTask {

    public final AbsNftMintQueryActivity activity;
    public final int timeoutMillis;

    public MintQueryTimerTask(AbsNftMintQueryActivity activity, int timeoutMillis){
        this.activity = activity;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new MintQueryRunnable(this));
    }
}

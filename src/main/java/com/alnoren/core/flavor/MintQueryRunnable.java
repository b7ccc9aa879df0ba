/*
 * Runs one poll on the main thread for a MintQueryTimerTask. Once the timeout has passed it ends
 * polling with the failure dialog, and it stops polling if there is no mint result. Otherwise it
 * asks NftClient for the owner's NFTs in the minted contract, and the replies go to the activity's
 * pollCallback.
 */
package com.alnoren.core.flavor;

import nft.client.NftClient;
import app.userauth.Logger;

public class MintQueryRunnable implements Runnable{
    public final MintQueryTimerTask timerTask;

    public MintQueryRunnable(MintQueryTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        Logger.logDebug("queryMintResultOnWeb3 run: " + System.currentTimeMillis());

        long duration = System.currentTimeMillis() - timerTask.activity.startTime;

        // The check is strictly greater, so with a 60000 ms timeout a tick at exactly 60000 ms
        // elapsed still polls.
        if (duration > timerTask.timeoutMillis) {
            timerTask.activity.handleTimeout();
            return;
        }

        if (timerTask.activity.mintResult == null) {
            timerTask.activity.stopPolling();
            return;
        }

        NftClient.getInstance().getNftsByOwner(timerTask.activity.alchemyUrl,
                timerTask.activity.getOwnerAddress(),
                timerTask.activity.mintResult.contract, timerTask.activity.pollCallback);
    }
}

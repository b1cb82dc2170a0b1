// Stand-in for com.kk.taurus.playerbase.player.OnTimerUpdateListener (playerbase, not served by the registry).
package com.kk.taurus.playerbase.player;

public interface OnTimerUpdateListener {
    void onTimerUpdate(int curr, int duration, int bufferPercentage);
}

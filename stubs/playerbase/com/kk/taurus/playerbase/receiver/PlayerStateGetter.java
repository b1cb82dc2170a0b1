// Stand-in for com.kk.taurus.playerbase.receiver.PlayerStateGetter (playerbase, not served by the registry).
package com.kk.taurus.playerbase.receiver;

public interface PlayerStateGetter {
    int getState();
}

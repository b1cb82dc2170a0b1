// Stand-in for com.kk.taurus.playerbase.config.PlayerConfig (playerbase, not served by the registry): the decoder plan id
// (the stand-in has one decoder, Android's MediaPlayer, whatever the id).
package com.kk.taurus.playerbase.config;

public final class PlayerConfig {
    private static int defaultPlanId;

    private PlayerConfig() {
    }

    public static void setDefaultPlanId(int planId) {
        defaultPlanId = planId;
    }

    public static int getDefaultPlanId() {
        return defaultPlanId;
    }
}

package com.torbenex.rtsp;

public final class R {
    private R(){}

    public static final class id {
        private id(){}

        public static final int player_surface = 0x7f0a03c4;
        public static final int startup_mask = 0x7f0a0499;
        public static final int watermark_preview = 0x7f0a0739;
    }

    public static final class layout {
        private layout(){}

        public static final int fragment_garnelio_player = 0x7f0d0083;
    }
}

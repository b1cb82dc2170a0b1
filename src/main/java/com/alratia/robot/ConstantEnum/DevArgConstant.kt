/*
 * Gathers UDP settings for each device: remote address, remote port, local port and a data count,
 * with every address passed through one system-property override.
 */
package com.alratia.robot.ConstantEnum

class DevArgConstant {
    companion object {
        /** The system property "device.host" (e.g. 127.0.0.1 in runs and tests) replaces every device address. */
        @JvmStatic
        fun host(ip: String): String = System.getProperty("device.host") ?: ip

        //T1服务端IP
        public final val T1_CRAWL_IP=host("203.0.113.6");
        /**
         * T1, L2 crawl and L2 cable share this remote port number, so only their addresses tell
         * them apart.
         */
        public final val T1_CRAWL_UDP_PORT=20108;
        public final val T1_CRAWL_UDP_DATANUM=256;
        public final val T1_CRAWL_UDP_LOCALPORT=20212;
        /**
         * The Fast pair gives T1 a second remote and local port beside the regular ones.
         */
        public final val T1_CRAWL_UDP_PORT_Fast=20109;
        public final val T1_CRAWL_UDP_LOCALPORT_Fast=20213;

        //爬壁机 服务端IP
        public final val Garnelio_CRAWL_IP=host("203.0.113.6");
        public final val Garnelio_CRAWL_UDP_PORT=20110;
        public final val Garnelio_CRAWL_UDP_DATANUM=256;
        public final val Garnelio_CRAWL_UDP_LOCALPORT=20220;


        //L2服务端IP
        public final val L2_CRAWL_IP=host("203.0.113.7");
        public final val L2_CRAWL_UDP_PORT=20108;
        public final val L2_CRAWL_UDP_DATANUM=104;
        public final val L2_CRAWL_UDP_LOCALPORT=20105;

        //L2 爬缆机服务端IP
        public final val L2_CABLE_IP=host("203.0.113.8");
        public final val L2_CABLE_UDP_PORT=20108;
        public final val L2_CABLE_UDP_DATANUM=48;
        public final val L2_CABLE_UDP_LOCALPORT_OLD=20111;
        /**
         * Old and new local ports hold equal values, so either name binds the same port.
         */
        public final val L2_CABLE_UDP_LOCALPORT_NEW=20111;

        //DRC300爬缆机服务端IP
        public final val DRC300CableScreen_IP=host("203.0.113.1");
        public final val DRC300CableScreen_UDP_PORT=50002;
        public final val DRC300CableScreen_UDP_DATANUM=50;
        public final val DRC300CableScreen_UDP_LOCALPORT=20221;
    }
}

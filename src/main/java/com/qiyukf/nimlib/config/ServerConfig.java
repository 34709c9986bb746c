package com.qiyukf.nimlib.config;

/**
 * The built-in server addresses of each environment, used when no ServerAddresses are set.
 */
public class ServerConfig {

    public enum ServerEnv {
        /**
         * Each constant pairs an LBS address with the link address used by default.
         */
        REL(Servers.LBS, Servers.DEFAULT_LINK),
        TEST(Servers.LBS_TEST, Servers.DEFAULT_LINK_TEST);

        /**
         * Fixed when the enum is built; nothing changes them.
         */
        private final String lbsAddress;
        private final String linkAddress;

        ServerEnv(String lbsAddress, String linkAddress) {
            this.lbsAddress = lbsAddress;
            this.linkAddress = linkAddress;
        }

        public String getLbsAddress() {
            return lbsAddress;
        }

        public String getLinkAddress() {
            return linkAddress;
        }
    }
}

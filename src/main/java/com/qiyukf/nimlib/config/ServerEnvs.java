/*
 * Fixes the server environment at REL. With that value, devServer is false and serverEnv returns
 * 0, and setDevServer changes nothing.
 */
package com.qiyukf.nimlib.config;

final class ServerEnvs {

    static final ServerConfig.ServerEnv SERVER = ServerConfig.ServerEnv.REL;

    public static boolean devServer() {
        return SERVER == ServerConfig.ServerEnv.TEST;
    }

    public static void setDevServer(int serverEnv) {

    }

    public static int serverEnv() {
        return devServer() ? 1 : 0;
    }
}

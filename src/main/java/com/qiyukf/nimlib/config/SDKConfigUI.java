/*
 * Config for the "ui" process, exposed as a lazily created singleton; reading a serial string
 * passes "push" to the base reader.
 */
package com.qiyukf.nimlib.config;

public class SDKConfigUI extends SDKConfig {

    @Override
    String process() {
        return "ui";
    }

    public void readFromSerialString(String str) {
        super.readFromSerialString(str, "push");
    }

    public static SDKConfigUI getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation creates the instance once.
     */
    private static class InstanceHolder {
        private static final SDKConfigUI instance = new SDKConfigUI();
    }
}

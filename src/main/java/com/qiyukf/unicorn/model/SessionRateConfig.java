/*
 * Serializable pair made of an on/off switch and a float rate.
 */
package com.qiyukf.unicorn.model;

import java.io.Serializable;

public class SessionRateConfig implements Serializable {

    /**
     * Shared instance with the switch on and rate 1.5. Because the class has setters, calling them
     * on DEFAULT changes it for every caller that holds it.
     */
    public static final SessionRateConfig DEFAULT = new SessionRateConfig(true, 1.5F);

    private boolean switchs;

    private float rate;

    public SessionRateConfig(boolean switchs, float rate) {
        this.switchs = switchs;
        this.rate = rate;
    }

    public boolean isSwitchs() {
        return switchs;
    }

    public void setSwitchs(boolean switchs) {
        this.switchs = switchs;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }
}

package com.qiyukf.unicorn.api;

import java.io.Serializable;

/**
 * Power-saving settings the UI side hands to the link's process (UICore.updateSavePowerConfig).
 * No setting is defined yet.
 */
public class SavePowerConfig implements Serializable {

    /**
     * Fixed, as the class holds no fields yet and crosses the process boundary serialized.
     */
    private static final long serialVersionUID = 1L;
}

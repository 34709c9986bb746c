/*
 * Serializable contract for an entry that exposes a numeric id, a name and an icon URL.
 */
package com.qiyukf.unicorn.model;

import java.io.Serializable;

public interface IQuickEntry extends Serializable {

    long getId();

    String getName();

    String getIconUrl();

}

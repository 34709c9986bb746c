package com.qiyukf.unicorn.ui.evaluate;

/**
 * One rating icon of the evaluation dialog or bubble: the option's name and the icon drawn for it.
 */
public class EvaluationItemInfo {

    private final String name;

    private final int image;

    /**
     * Both values are fixed here and never change afterwards.
     */
    public EvaluationItemInfo(String name, int image) {
        this.name = name;
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}

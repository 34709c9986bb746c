package com.qiyukf.unicorn.api.customization.action;

/**
 * One cell of the input's "more" panel: an icon (a local drawable, else an image URL) over a title
 * (a string resource, else the literal title). What a tap does belongs to the subclass.
 */
public abstract class BaseAction {

    /**
     * When 0, the icon comes from imageUrl. Nothing here checks that either one is set.
     */
    private final int iconResId;
    private final String imageUrl;
    private final int titleId;
    private final String title;
    private final int actionFontColor;

    /**
     * iconResId 0 means the icon is loaded from imageUrl; titleId 0 means title is shown as it is.
     */
    protected BaseAction(int iconResId, String imageUrl, int titleId, String title, int actionFontColor) {
        // All fields are final, so an action's look is fixed once built and a new look needs a new
        // action.
        this.iconResId = iconResId;
        this.imageUrl = imageUrl;
        this.titleId = titleId;
        this.title = title;
        this.actionFontColor = actionFontColor;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getTitle() {
        return title;
    }

    public int getActionFontColor() {
        return actionFontColor;
    }

    /**
     * The cell was tapped.
     */
    public abstract void onClick();
}

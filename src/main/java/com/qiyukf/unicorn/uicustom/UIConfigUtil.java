package com.qiyukf.unicorn.uicustom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.qiyukf.basesdk.utils.system.ScreenUtils;

/**
 * Drawables and colours built from the company's theme colour (CompanySettingResponse's dialog
 * colour, "#RRGGBB" or "#AARRGGBB"), for the views that follow it when custom UI is on.
 */
public class UIConfigUtil {

    private static final int STATE_SELECTED = android.R.attr.state_selected;
    /**
     * A negative attribute in a state list means "not enabled".
     */
    private static final int STATE_DISABLED = -android.R.attr.state_enabled;
    /**
     * Border of options that are not selected.
     */
    private static final int UNSELECTED_STROKE = 0xFFCCCCCC;

    /**
     * A button filled with the theme colour; disabled, at half its opacity.
     */
    public static Drawable getThemeBtnBack(String color) {
        // parseColor throws IllegalArgumentException for a string it cannot read, here and in
        // every method below.
        int theme = Color.parseColor(color);
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so the specific state must come
        // before the empty catch-all. Reversed, the catch-all would always win.
        drawable.addState(new int[]{STATE_DISABLED}, filled(withHalfAlpha(theme)));
        drawable.addState(new int[]{}, filled(theme));
        return drawable;
    }

    /**
     * Text in the theme colour when selected, else in defColor.
     */
    public static ColorStateList getCustomColorList(String color, int defColor) {
        return new ColorStateList(new int[][]{{STATE_SELECTED}, {}},
                new int[]{Color.parseColor(color), defColor});
    }

    /**
     * The "solved" / "not solved" choice: framed in the theme colour when selected, else in grey.
     */
    public static Drawable getStrokeEvaluatorResolueBtnBack(String color) {
        return strokeSelector(Color.parseColor(color), ScreenUtils.dp2px(4));
    }

    /**
     * An evaluation tag: a rounded pill framed in the theme colour when selected, else in grey.
     */
    public static Drawable getStrokeEvaluatorTagBtnBack(String color) {
        // A 100dp radius is larger than half of a tag's height, so both ends come out fully round.
        return strokeSelector(Color.parseColor(color), ScreenUtils.dp2px(100));
    }

    /**
     * The icon before a robot answer's "useful" (a round mark) or "useless" (a square mark)
     * choice: in the theme colour when selected, else grey; sized for setCompoundDrawables.
     */
    public static Drawable getRobotAnswerResultOptionBack(Context context, String color, boolean useful) {
        int shape = useful ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE;
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{STATE_SELECTED}, mark(shape, Color.parseColor(color)));
        drawable.addState(new int[]{}, mark(shape, UNSELECTED_STROKE));
        int size = ScreenUtils.dp2px(14);
        // setCompoundDrawables draws with the bounds as set, and a GradientDrawable has no size of
        // its own, so without this the mark would not show.
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    private static Drawable mark(int shape, int color) {
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(shape);
        mark.setColor(color);
        return mark;
    }

    private static Drawable filled(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(ScreenUtils.dp2px(4));
        shape.setColor(color);
        return shape;
    }

    private static Drawable framed(int color, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(radius);
        // Framed options keep a white fill in both states; only the border colour changes.
        shape.setColor(Color.WHITE);
        shape.setStroke(ScreenUtils.dp2px(1), color);
        return shape;
    }

    private static Drawable strokeSelector(int theme, int radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{STATE_SELECTED}, framed(theme, radius));
        drawable.addState(new int[]{}, framed(UNSELECTED_STROKE, radius));
        return drawable;
    }

    private static int withHalfAlpha(int color) {
        // Example: "#3366CC" parses to 0xFF3366CC, and halving alpha 255 gives 127, so 0x7F3366CC.
        // Alpha is at most 127 here, so the shift never sets the sign bit.
        return (color & 0x00FFFFFF) | ((Color.alpha(color) / 2) << 24);
    }
}

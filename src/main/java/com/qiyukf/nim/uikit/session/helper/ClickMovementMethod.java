/*
 * Hands a touch on a link inside a `TextView` to that link's span. `onTouch` handles only down and
 * up events. `linkAt` turns the touch point into a text offset and looks up a `ClickableSpan`
 * there. Down claims the touch and up fires the click. A touch off any link returns false, so the
 * view handles it as usual.
 */
package com.qiyukf.nim.uikit.session.helper;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView's touch listener that taps its links (ClickableSpans) and leaves every other touch
 * to the view, so a row stays clickable and long-clickable outside its links.
 */
public class ClickMovementMethod implements View.OnTouchListener {

    public static ClickMovementMethod newInstance() {
        return new ClickMovementMethod();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Moves and cancels always go to the view.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return false;
        }
        TextView widget = (TextView) v;
        ClickableSpan link = linkAt(widget, (int) event.getX(), (int) event.getY());
        if (link == null) {
            // No link under the finger: the view gets the event, so its own click and long-click
            // work.
            return false;
        }
        // Down on a link is claimed but does nothing, and up opens the link.
        if (action == MotionEvent.ACTION_UP) {
            link.onClick(widget);
        }
        return true;
    }

    private static ClickableSpan linkAt(TextView widget, int x, int y) {
        Layout layout = widget.getLayout();
        if (!(widget.getText() instanceof Spanned) || layout == null) {
            return null;
        }
        // Converts view coordinates to layout ones by removing padding and adding scroll.
        x += widget.getScrollX() - widget.getTotalPaddingLeft();
        y += widget.getScrollY() - widget.getTotalPaddingTop();
        int line = layout.getLineForVertical(y);
        // A touch beside a line's text, for example in the space after a short last line, is not
        // taken as its nearest character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = ((Spanned) widget.getText()).getSpans(offset, offset, ClickableSpan.class);
        // If spans overlap, the first one returned wins.
        return links.length == 0 ? null : links[0];
    }
}

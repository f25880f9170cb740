/*
 * Immutable snapshot of one mouse-scroll event: the scroll amount, the cursor position, and which
 * of the left, middle and right buttons were down. The client input bridge builds it for scroll
 * listeners.
 */
package com.synotor.cmf.event;

public class MouseEventData {

    public final double scrollDelta;
    public final double mouseX;
    public final double mouseY;
    public final boolean leftDown;
    public final boolean middleDown;
    public final boolean rightDown;

    public MouseEventData(double scrollDelta, double mouseX, double mouseY, boolean leftDown, boolean middleDown, boolean rightDown) {
        this.scrollDelta = scrollDelta;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.leftDown = leftDown;
        this.middleDown = middleDown;
        this.rightDown = rightDown;
    }

}

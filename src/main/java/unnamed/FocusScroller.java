/*
 * Slides a target component onto or off the screen with two Tweens, one per axis, and moves
 * selection among its focusable children. startScroll shows the target once and calls scrollPage.
 * scrollPage records the target's resting position, picks an off-screen start or end point by
 * direction and starts the tweens. update must then be called each frame to move the target and,
 * after an exit, hide it. moveFocus fills focusQueue through Input.traverse and hands the next or
 * previous entry to setFocused, which deselects the previous child before selecting the new one.
 */
package unnamed;

final class FocusScroller {

    public int offsetX;

    int offsetY;

    public Component target;

    /**
     * The child last passed to setFocused; null until one is set, and while it stays null and the
     * target lacks focus, update asks Input for a default focus.
     */
    Component focusedChild = null;

    /**
     * True while the tweens run; update positions the target only in this state and otherwise lets
     * the target update itself.
     */
    boolean animating = false;

    /**
     * Set by scrollPage for an exit, so update hides the target once both tweens finish.
     */
    private boolean hideOnFinish = false;

    Tween xAnimator = new Tween();

    private Tween yAnimator = new Tween();

    /**
     * Resting position of the target, read from its bounds when a scroll starts while no slide is
     * running.
     */
    private int homeX;

    private int homeY;

    /**
     * Guards startScroll so the target is shown and slid in only once.
     */
    boolean started = false;

    /**
     * Scratch list for moveFocus, cleared at its start and before it returns.
     */
    ObjectVector focusQueue = new ObjectVector((byte) 0);

    public FocusScroller(Component target, int x, int y) {
        this.target = target;
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     * Starts both tweens with curve 2. If a slide is already running, the tweens' current values
     * replace fromX and fromY, so a reversed slide starts where the target is now. animate false
     * passes 0 instead of the settings value (500 or 0) as the last tween argument.
     */
    private void animateTo(int fromX, int fromY, int toX, int toY, boolean animate) {
        if (animating) {
            fromX = xAnimator.getValue();
            fromY = yAnimator.getValue();
        }
        int delay = animate ? UiSettings.getAnimationDelay() : 0;
        this.xAnimator.start(2, fromX, toX, delay);
        this.yAnimator.start(2, fromY, toY, delay);
        animating = true;
    }

    /**
     * Only the first call shows the target and slides it in; later calls do nothing. The flag is
     * set before show(), because a window's show() comes back here through Input.showWindow.
     */
    public final void startScroll(int mode, boolean animate) {
        if(!started) {
            started = true;
            target.show();
            scrollPage(mode, true, animate);
        }
    }


    /**
     * Slides in (enter) from, or out (not enter) to, a point past one edge. Directions 8 and 32
     * use the fixed coordinates 360 and 640. Direction 16 and any other value use the target's own
     * height or width, so the target sits just above or left of the origin. update(0) then runs
     * once so the first position applies at once.
     */
    final void scrollPage(int scrollDir, boolean enter, boolean animate) {
        int xOff;
        int yOff;
        // Mid-slide the target sits at an in-between spot, so it is put back home first rather
        // than having that spot recorded as the new home.
        if (animating) { // restore the home position
            this.target.setPosition(this.homeX, this.homeY);
        } else {
            this.homeX = this.target.getBounds().offsetX; // cache current display coordinates
            this.homeY = this.target.getBounds().offsetY;
        }
        switch(scrollDir) {
        case 8: // East
            xOff = 360;
            yOff = this.homeY;
            break;
        case 16: // North
            yOff = -1 * this.target.getBounds().height;
            xOff = this.homeX;
            break;
        case 32: // South
            yOff = 640;
            xOff = this.homeX;
            break;
        default: // West
            xOff = -1 * this.target.getBounds().width;
            yOff = this.homeY;
            break;
        }
        this.target.update(0);
        if(enter) { // scroll in, from screen edge
            animateTo(xOff, yOff, this.homeX, this.homeY, animate);
        } else { // exit, scroll out, hide after animation
            animateTo(this.homeX, this.homeY, xOff, yOff, animate);
        }

        this.hideOnFinish = !enter;
        this.update(0);
    }

    public final void update(int timeStamp) {
        // Checked on every call, not only once: while no child is focused and the target lacks
        // focus, Input picks a default.
        if ((this.focusedChild == null) && (! this.target.hasFocus())) {
            Input.focusDefault(this.target);
        }
        if(this.animating){ // We're currently in animation mode (interpolating pixel coordinates) so update animator objects
            this.xAnimator.update(timeStamp);
            this.yAnimator.update(timeStamp);

            this.target.setPosition(this.xAnimator.getValue(), this.yAnimator.getValue());

            // The slide ends only when both tweens have finished, not just one.
            this.animating = ((! this.xAnimator.isFinished()) || (! this.yAnimator.isFinished()));
            if (! animating) { // Animation just finished
                // The target is snapped home even when exiting, so the hidden target keeps a
                // correct home for the next scroll-in.
                this.target.setPosition(this.homeX, this.homeY);
                if (this.hideOnFinish) {
                    this.hideOnFinish = false;
                    this.target.setVisible(false);
                }
            }
        } else { // Not animating: let the component update itself
            this.target.update(timeStamp);
        }
    }

    /**
     * Picks the next (forward) or previous focusable item. With focusChild, the list is seeded
     * with it, the target is traversed in mode 5, and the seed is dropped. If only focusChild then
     * remains, focus moves to the first or last of focusChild's own mode 4 items and the method
     * returns. Without focusChild, a mode 4 traversal of the target lists the candidates.
     */
    final void moveFocus(boolean forward, Component focusChild,
            boolean allowWrap) {
        int startPos = forward ? 1 : -1;
        int prevPos = forward ? -1 : 1;
        int target = -1;

        this.focusQueue.removeAllElements();
        if (focusChild != null) {
            this.focusQueue.addElement(focusChild);
            Input.traverse(this.target, 5, this.focusQueue, true);
            this.focusQueue.removeElementAt(0);
            if ((this.focusQueue.size() == 1)
                    && (this.focusQueue.firstElement() == focusChild)) {
                this.focusQueue.removeAllElements();
                Input.traverse(focusChild, 4, this.focusQueue, true);
                if (!this.focusQueue.isEmpty()) {
                    this.setFocused((Component) (forward ? this.focusQueue.firstElement() : this.focusQueue.lastElement()));
                }
                this.focusQueue.removeAllElements();
            }
        } else if (this.focusQueue.isEmpty()) {
            Input.traverse(this.target, 4, this.focusQueue, true);
        }
        if (this.focusQueue.isEmpty()) {
            return;
        }

        int idx = this.focusQueue.indexOf((focusChild != null) ? focusChild : this.focusedChild);
        int size = this.focusQueue.size();
        // Going backward with no current item starts from index 0, so wrapping lands on the last
        // item; going forward from -1 lands on index 0.
        if ((prevPos == 1) && (idx == -1)) {
            idx = 0;
        }
        // With wrap the index goes around, so size 4 and index 3 forward gives 0. Without wrap it
        // is clamped, so index 3 forward stays 3 and index 0 backward stays 0.
        if (allowWrap) {
            target = (idx + startPos + size) % size;
        } else {
            int top = size - 1;
            target = GraphicsUtil.clampToMax(idx + startPos, top);
        }
        setFocused((Component)this.focusQueue.elementAt(target));
        this.focusQueue.removeAllElements();
    }

    /**
     * Ignores the current child and non-focusable ones; otherwise deselects the old child before
     * selecting the new one.
     */
    final void setFocused(Component child) {
        if ((child != this.focusedChild) && (child.isFocusable())) {
            if (this.focusedChild != null) {
                this.focusedChild.setSelected(false);
            }
            this.focusedChild = child;
            this.focusedChild.setSelected(true);
        }
    }
}

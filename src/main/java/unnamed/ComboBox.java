package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// a dropdown choice field that allows one selection from a
// list of items
public final class ComboBox extends Component
        implements Activatable, PositionListener
{
    private static final int STATE_NORMAL = 0;
    /**
     * Used as the background and arrow image frame index, so the order of these values must match
     * the frame order in those images.
     */
    private static final int STATE_SELECTED = 1;
    private static final int STATE_DISABLED = 2;

    /**
     * The option list is drawn below the field only while the mode is MODE_OPEN.
     */
    private static final int MODE_CLOSED = 0;
    private static final int MODE_OPEN = 1;

    private static final int MAX_LIST_HEIGHT = 400;

    // the widget's state, either normal, selected or disabled
    private int state = -1;

    // the index of the selected option in the list
    public int selectedIndex = 0;
    /**
     * Holds the selection from when the list was opened, so that closing can pass the old index to
     * selectIndex and let it detect a change and notify listeners once.
     */
    private int savedIndex = 0;

    // the list of options
    public ColumnContainer items = new ColumnContainer();

    // the scroll area that wraps the option list
    private ScrollArea scrollArea;

    // the mode of the widget, either open while the option list is
    // shown, or closed when only the selected option is displayed
    private int mode = MODE_CLOSED;

    // the style for this widget
    public static ImageSheet defaultStyle;
    // the arrow icon for this widget
    public static ImageSheet arrowIcon;

    // the width of the button in the widget
    private int buttonWidth = 30;

    // scroll position of the enclosing scroll area before opening
    private boolean restoreScroll = false;
    /**
     * Only meaningful while restoreScroll is true. Closing scrolls the enclosing ScrollArea back
     * to this value.
     */
    private int savedScroll = 0;

    // position of the parent component before it was moved up
    private boolean restoreItemY = false;
    /**
     * Only meaningful while restoreItemY is true. Closing moves the parent back to this y offset.
     */
    private int savedItemY = 0;

    /**
     * True only when the last press in open mode landed inside the list, so drag and release
     * events are forwarded to the scroll area.
     */
    private boolean pointerInside = false;
    /**
     * True only when the last press in closed mode hit the field itself. A release then opens the
     * list.
     */
    private boolean pointerDown = false;

    public ComboBox()
    {
        // An empty box has no selection and can never open, because setMode forces closed when
        // there are no items.
        this(new String[0]);
    }

    public ComboBox(String[] content)
    {
        super();

        // Rows are separated by lines internally but not drawn above the first or below the last
        // row.
        items.enableSeparators();
        items.hideTopSeparator();
        items.hideBottomSeparator();

        for (int i = 0; i < content.length; i++)
        {
            // Both the label and its row container carry the option index as id, so
            // onPointerMoved can map a moved component back to its index.
            Label label = new Label(content[i]);
            label.setId(i);
            label.highlightTextColor = 0xffffff;
            label.addListener(this);
            label.setAlign(Graphics.VCENTER | Graphics.LEFT);
            label.fitToContent();
            items.add(label);
            // getItem returns the row container that addItem wrapped around the label, and
            // getSelectedItem relies on the label being its first child.
            Component item = items.getItem(i);
            item.setId(i);
            item.addListener(this);
            item.setClickable(true);
        }

        // Setting -1 first makes selectIndex(0) see a change, so the first item is highlighted.
        // With no items it stays -1.
        selectedIndex = -1;
        selectIndex(0);

        // The width passed here is overwritten by setWidth below, which also resizes the scroll
        // area.
        scrollArea = new ScrollArea(
                items,
                getWidth(),
                MAX_LIST_HEIGHT
                );

        scrollArea.setOwner(this);
        scrollArea.setActivatable(this);

        // The list must be laid out before its width is read for the field width.
        updateLayout();

        TextStyle font = getFont();
        if (font == null)
        {
            font = TextStyle.getDefault();
        }

        // The field fits the widest option plus the button, and is never narrower than one
        // character plus the button.
        setWidth(
                Math.max(
                        items.getWidth() + buttonWidth + scrollArea.getPaddingWidth(),
                        font.getCharWidth() + buttonWidth
                        )
                );
        setHeight(font.getLineHeight());

        initStyle();
        setFocusable(true);
        setBackgroundColor(0x999999);
        setBackgroundImage(defaultStyle);
        updateState();
    }

    public void updateLayout()
    {
        items.layout();
        // The list height is capped at MAX_LIST_HEIGHT. Longer lists scroll inside the scroll
        // area.
        setListHeight(Math.min(MAX_LIST_HEIGHT, items.getHeight()));
    }

    private void setListHeight(int height)
    {
        scrollArea.setHeight(height + scrollArea.getPaddingHeight());
        setLayoutValid(false);
    }

    public void setWidth(int width)
    {
        // The open list always has the same width as the field.
        scrollArea.setWidth(width);
        super.setWidth(width);
    }

    public void setHeight(int height)
    {
        // The list is anchored just below the field, so any height change moves it.
        scrollArea.setPosition(0, height);
        super.setHeight(height);
    }

    public Label getSelectedItem()
    {
        int index = selectedIndex;
        if (index >= 0 && index < items.children.size())
        {
            Component item = items.getItem(index);
            // Assumes each row container holds the option label as child 0.
            return (Label)((Container)item).getItem(0);
        }

        return null;
    }

    protected void refreshState()
    {
        updateState();
    }

    private void updateState()
    {
        // Disabled takes precedence, and an open list counts as selected even without focus.
        int state = STATE_NORMAL;
        if (!isEnabled())
        {
            state = STATE_DISABLED;
        }
        else if (isFocused() || mode == MODE_OPEN)
        {
            state = STATE_SELECTED;
        }

        // Relayout happens only on an actual change, which avoids needless repaints.
        if (state != this.state)
        {
            this.state = state;
            invalidateLayout();
        }
    }

    public void paint(Graphics gfx)
    {
        // While the list is open, the field shows the focus colour only when nothing is selected,
        // because the highlighted row carries the focus instead.
        boolean focused = isFocused()
            && (mode == MODE_CLOSED
                    || mode == MODE_OPEN && selectedIndex == -1);

        // draw the background of the widget

        // if no background image is provided, then fill the widget's area
        // with its background color and draw an inverted outline
        if (getBackgroundImage() == null)
        {
            // Drawing the outline with the bitwise complement of the background colour keeps it
            // visible against any fill.
            int color = focused? 0xe06b1e : getBackgroundColor();
            GraphicsUtil.drawRectFilledBorder(
                    gfx,
                    getBounds(),
                    color,
                    ~getBackgroundColor()
                    );
        }
        // otherwise, draw the appropriate background nine slice patch
        else
        {
            // The frame index follows the state constants, so state must be 0 to 2 here. It is -1
            // only before the first updateState.
            getBackgroundImage().setFrame(state);
            // The nine-patch stops buttonWidth short of the right edge, leaving room for the
            // button.
            GraphicsUtil.drawNinePatch(
                    gfx,
                    getBounds().left(),
                    getBounds().top(),
                    getBounds().width - buttonWidth,
                    getBounds().height,
                    getBackgroundImage(),
                    false
                    );
        }

        // draw the widget's button
        int x = getBounds().right() - (buttonWidth - 1);
        int y = getBounds().top();

        // if no arrow icon is available, use default drawing
        if (arrowIcon != null)
        {
            // The arrow image uses the same state-to-frame mapping as the background.
            arrowIcon.setFrame(state);

            // draw the button's background image
            GraphicsUtil.drawNinePatch(
                    gfx,
                    getBounds().right() - buttonWidth + 1,
                    getBounds().top(),
                    buttonWidth,
                    getBounds().height,
                    arrowIcon,
                    false
                    );

            // draw the button's arrow thingy
            arrowIcon.setAnchor(9);
            // Centres the arrow inside the button area, for example with a 30-pixel button and a
            // 10-pixel icon, it is drawn 10 pixels inside the button.
            arrowIcon.draw(
                    gfx,
                    (getBounds().right() - buttonWidth) + 1 + ((buttonWidth - arrowIcon.getWidth()) / 2),
                    getBounds().top() + ((getBounds().height - arrowIcon.getHeight()) / 2)
                    );
        }
        else
        {
            // Without an arrow image, the button is highlighted while the list is open rather than
            // while the field is focused.
            int color = mode == MODE_OPEN? 0xe06b1e : getBackgroundColor();
            int height = getHeight() - getPaddingHeight();
            x = x - getPaddingRight();
            y = y + getPaddingTop();

            GraphicsUtil.fillRectWithBorder(
                    gfx,
                    x,
                    y,
                    buttonWidth,
                    height,
                    color,
                    ~getBackgroundColor()
                    );

            // Draws a downward triangle as rows of 11, 9, 7, 5, 3 and 1 pixels, each row shifted
            // one pixel right and down. The 6 used for centring is its row count.
            int length = 11;
            y = y + (height - 6) / 2;
            x = x + (buttonWidth - length) / 2;
            while (length > 0)
            {
                GraphicsUtil.fillAlphaRect(
                        gfx,
                        x,
                        y,
                        length,
                        1,
                        ~getBackgroundColor()
                        );

                length -= 2;
                x++;
                y++;
            }
        }

        // whether the option list is shown
        boolean open = mode == MODE_OPEN;

        // move the graphics context to the position of the widget
        int tx = getContentX();
        // From here on, coordinates are relative to the content area, inside the padding.
        int ty = getContentY();
        gfx.translate(tx, ty);

        // draw the selected item
        if (selectedIndex != -1
                && selectedIndex < items.children.size())
        {
            Component item = getSelectedItem();
            // The label is clipped only when it is wider than the space left of the button.
            boolean clip = getWidth() - buttonWidth - getPaddingWidth() < item.getWidth();
            if (clip)
            {
                GraphicsUtil.pushClip(gfx);
                gfx.clipRect(
                        0,
                        0,
                        getWidth() - buttonWidth - getPaddingWidth(),
                        getHeight() - getPaddingHeight()
                        );
            }

            // The finally block keeps the clip stack balanced even if painting the item throws.
            try
            {
                // Moves the row's label from its position in the list to the aligned position
                // inside the closed field.
                int translation = getAlignedY(item) - getPaddingTop() - item.getBounds().y;
                gfx.translate(0, translation);
                item.paint(gfx);
                gfx.translate(0, -translation);
            }
            finally
            {
                if (clip)
                {
                    GraphicsUtil.popClip(gfx);
                }
            }
        }

        // draw the list of options if the combobox is open
        if (open)
        {
            // draw the background
            gfx.translate(-getPaddingLeft(), -getPaddingTop());

            // The list lies outside the field bounds, so it gets its own clip region rather than
            // the field's.
            GraphicsUtil.pushClip(gfx);

            try
            {
                GraphicsUtil.setClipTo(gfx, scrollArea.getBounds());
                if (getBackgroundImage() == null)
                {
                    GraphicsUtil.drawRectFilledBorder(
                            gfx,
                            scrollArea.getBounds(),
                            getBackgroundColor(),
                            ~getBackgroundColor()
                            );
                }
                else
                {
                    // The list background always uses the normal frame, whatever the field's
                    // state.
                    getBackgroundImage().setFrame(STATE_NORMAL);
                    GraphicsUtil.drawNinePatchIn(
                            gfx,
                            scrollArea.getBounds(),
                            getBackgroundImage()
                            );
                }

                scrollArea.paint(gfx);
            }
            finally
            {
                GraphicsUtil.popClip(gfx);
            }

            // Undoes the padding translation, so the final translate restores the caller's origin
            // exactly.
            gfx.translate(getPaddingLeft(), getPaddingTop());
        }

        // translated the graphics context by the negative
        // position of the widget
        gfx.translate(-tx, -ty);
    }

    /**
     * Both flags are reset on every press, so drag and release only act on the press that started
     * them.
     */
    public boolean onPointer(int x, int y)
    {
        pointerInside = false;
        pointerDown = false;

        if (Input.isPointerMode()
                || isFocused())
        {
            if (mode == MODE_CLOSED)
            {
                pointerDown = contains(x, y);
                if (pointerDown)
                {
                    // Consuming the pointer stops other components from also handling this press.
                    Input.consumePointer();
                }
                return pointerDown;
            }
            else if (mode == MODE_OPEN)
            {
                // The scroll area sits in padding-relative coordinates, so local coordinates are
                // shifted by the padding before hit testing.
                int tx = toLocalX(x) + getPaddingLeft();
                int ty = toLocalY(y) + getPaddingTop();
                pointerInside =
                    scrollArea.contains(
                            tx,
                            ty
                            );

                if (pointerInside)
                {
                    Input.consumePointer();
                    scrollArea.onPointer(tx, ty);
                    return true;
                }
                else
                {
                    // A press outside the open list closes it and is still reported as handled, so
                    // the click does not reach other components.
                    setMode(MODE_CLOSED);
                    return true;
                }
            }
        }

        // Reached when neither pointer mode nor focus applies.
        return super.onPointer(x, y);
    }

    public boolean onDrag(
            int x,
            int y,
            int dx,
            int dy
            )
    {
        if (pointerInside)
        {
            return scrollArea.onDrag(
                    toLocalX(x) + getPaddingLeft(),
                    toLocalY(y) + getPaddingTop(),
                    dx,
                    dy
                    );
        }

        return false;
    }

    public boolean onRelease(int x, int y)
    {
        // The list opens on release rather than on press, and only when the press started on the
        // field.
        if (pointerDown
                && (Input.isPointerMode()
                    || isFocused()))
        {
            if (mode == MODE_CLOSED)
            {
                setMode(MODE_OPEN);
                return true;
            }
        }

        if (pointerInside)
        {
            return scrollArea.onRelease(
                    toLocalX(x) + getPaddingLeft(),
                    toLocalY(y) + getPaddingTop()
                    );
        }

        return false;
    }

    protected void onFocusLost()
    {
        // close the option list when the combobox loses its focus
        setMode(MODE_CLOSED);
    }

    protected void onStateChange(int oldState)
    {
        updateState();
    }

    public void setEnabled(boolean enabled)
    {
        // The change is captured before the super call changes isEnabled().
        boolean update = enabled != isEnabled();
        super.setEnabled(enabled);

        if (update)
        {
            if (!enabled)
            {
                // A disabled box never stays open.
                setMode(MODE_CLOSED);
            }

            updateState();
        }
    }

    /**
     * Central mode switch. Opening saves the selection and the scroll and parent positions.
     * Closing restores those positions, then reports any selection change.
     */
    private void setMode(int mode)
    {
        // if the mode is being changed ...
        if (mode != this.mode)
        {
            // the layout has been invalidated
            invalidateLayout();
        }

        // if there are no items to show or if the combobox is disabled
        // don't show it
        if (items.children.size() == 0
                || !isEnabled())
        {
            // Requests to open are downgraded to closed, and this still runs the close path when
            // the box is currently open.
            mode = MODE_CLOSED;
        }

        // if the previous mode was open and the combobox is being closed
        if (this.mode == MODE_OPEN && mode == MODE_CLOSED)
        {
            if (restoreScroll)
            {
                restoreScroll = false;
                ScrollArea parent = getScrollParent();
                if (parent != null)
                {
                    // scrollBy takes a relative amount, so the difference from the current scroll
                    // is passed.
                    parent.scrollBy(savedScroll - parent.getScrollY());
                }
            }

            if (restoreItemY)
            {
                restoreItemY = false;
                Component parent = getParent();
                if (parent != null)
                {
                    parent.setPosition(parent.getBounds().offsetX, savedItemY);
                }
            }
        }

        // An overlay lets the open list draw over neighbouring components.
        setOverlay(mode == MODE_OPEN);

        // if the combobox is opened and the previous mode was closed
        if (mode == MODE_OPEN
                && this.mode != mode)
        {
            if (!scrollArea.isLayoutValid())
            {
                // Opening requires the list to be laid out, because its bounds are used below to
                // measure overflow.
                throw new RuntimeException(
                        "ComboBoxFrame: scrollable area is not valid!"
                        );
            }

            // save the selected index when the combobox is opened,
            // because the user can change it

            savedIndex = selectedIndex;

            // set the position
            scrollArea.setPosition(0, getHeight());

            ScrollArea parent = getScrollParent();
            if (parent != null)
            {
                savedScroll = getScrollParent().getScrollY();
                restoreScroll = true;
            }

            // The field is scrolled into view first, then the list scrolls to its highlighted row.
            scrollIntoView();

            scrollArea.scrollIntoView();
            // how far the bottom of the opened list reaches past y = 597
            int overY =
                scrollArea.getBounds().bottom()
                + scrollArea.getBottomMargin()
                - getPaddingTop()
                - 597;

            // If the list still overflows, the enclosing area is first scrolled to its end, and
            // any remaining overflow is removed by moving the parent up. Both moves are undone on
            // close.
            if (overY > 0
                    && !restoreItemY)
            {
                if (parent != null
                        && restoreScroll)
                {
                    int scrollDisp =
                        parent.getMaxScrollY() - parent.getScrollY();
                    parent.scrollBy(scrollDisp);

                    overY =
                        scrollArea.getBounds().bottom()
                        + scrollArea.getBottomMargin()
                        - getPaddingTop()
                        - 597;
                }

                Component component = getParent();
                if (component != null)
                {
                    restoreItemY = true;
                    savedItemY = component.getBounds().offsetY;

                    // For example, if the list overflows by 40 pixels and the parent is at y 100,
                    // the parent moves to y 60.
                    int targetY = savedItemY - overY;
                    component.setPosition(
                            component.getBounds().offsetX,
                            targetY
                            );
                }
            }
        }

        // if the combobox is closed and the previous mode was open
        boolean itemChanged =
            mode == MODE_CLOSED
            && this.mode != mode;

        // set the mode
        this.mode = mode;

        // if the combobox has just been closed
        if (itemChanged)
        {
            // set the saved item as the selected item
            int newSelection = this.selectedIndex;
            // Restoring the saved index before calling selectIndex makes the net change from open
            // to close visible, so event 9 fires once for it. Moves made while open fire nothing.
            this.selectedIndex = savedIndex;
            // restore the new selection
            selectIndex(newSelection);
        }

        updateState();
        invalidateLayout();
    }

    private int getItemCount()
    {
        return items.children.size();
    }

    private void setHighlight(boolean highlight)
    {
        Component item = getSelectedItem();
        if (item == null)
        {
            return;
        }

        invalidateLayout();

        // (un)highlight the row of the selected item
        item.getParent().setHighlighted(highlight);
        // Only the highlighted row is opaque, so the other rows show the list background.
        item.getParent().setTransparent(!highlight);
        item.getParent().setBackgroundColor(0xe06b1e);
        if (highlight)
        {
            // Keeps the newly highlighted row visible while navigating the open list.
            item.getParent().scrollIntoView();
        }
    }

    // selects an item in the list
    private void selectIndex(int item)
    {
        // With no items the call does nothing, which also avoids the modulo by zero below.
        if (getItemCount() <= 0)
        {
            return;
        }

        // loop from the first to the last item of the list, if neccessary
        int count = getItemCount();
        // Indices wrap in both directions. For example, with 5 items, -1 gives 4 and 5 gives 0.
        int index = item < 0? (item + count) % count : item % count;
        if (selectedIndex != index)
        {
            setHighlight(false);
            selectedIndex = index;
            setHighlight(true);
            if (mode == MODE_CLOSED)
            {
                // Event 9 is sent only while closed. Changes made while open are reported when the
                // list closes.
                fireEvent(9);
                invalidateLayout();
            }
        }
    }

    // selects the next item in the list
    private void selectNext()
    {
        selectIndex(selectedIndex + 1);
    }

    // selects the previous item in the list
    private void selectPrevious()
    {
        if (selectedIndex == -1)
        {
            // With no selection, stepping back picks the last item.
            selectIndex(-1);
            return;
        }

        selectIndex(selectedIndex - 1);
    }

    public boolean keyPressed(int key)
    {
        return handleKey(key);
    }

    public boolean keyRepeated(int key)
    {
        return handleKey(key);
    }

    private boolean handleKey(int key)
    {
        // if the combobox is open
        if (mode == MODE_OPEN)
        {
            switch (key)
            {
                // navigation
                case Canvas.UP:
                    selectPrevious();
                    break;

                case Canvas.DOWN:
                    selectNext();
                    break;

                // if the fire action was hit
                case Canvas.FIRE:
                    setMode(MODE_CLOSED);
                    break;
            }

            // All keys are consumed while open, so focus cannot leave the list.
            return true;
        }
        // the combobox is closed
        else if (mode == MODE_CLOSED)
        {
            switch (key)
            {
                // navigation
                case Canvas.LEFT:
                    selectPrevious();
                    return true;

                case Canvas.RIGHT:
                    selectNext();
                    return true;

                // if the fire action was hit
                case Canvas.FIRE:
                    setMode(MODE_OPEN);
                    return true;
            }
        }

        return false;
    }

    public void setSelectedIndex(int index)
    {
        // if -1 index was passed
        if (index == -1)
        {
            // Clearing the selection notifies only if something was selected before.
            int oldIndex = selectedIndex;
            // unselect
            setHighlight(false);
            selectedIndex = -1;

            // if the selected index changed
            if (oldIndex != index)
            {
                fireEvent(9);
                invalidateLayout();
            }
            return;
        }

        // select the specified item
        selectIndex(index);
    }

    public void activate()
    {
        // super is called to skip the relayout of the scroll area that this class's own
        // invalidateLayout performs.
        super.invalidateLayout();
    }

    public void onPointerDragged(
            Component component,
            int width,
            int height,
            int scrollHeight
            )
    {
    }

    public void onPointerMoved(
            Component component,
            int x,
            int y,
            boolean selected
            )
    {
        // if the position changed and the component was selected
        if (selected)
        {
            // In pointer mode, a move outside the row is ignored. In key mode, a move onto the
            // focused row closes the list.
            if (Input.isPointerMode())
            {
                if (!component.contains(x, y))
                {
                    return;
                }
            }
            else if (component.isFocused())
            {
                setMode(MODE_CLOSED);
                return;
            }

            // select the item
            selectIndex(component.getId());
        }
    }

    public void onPointerReleased(Component component, int x, int y)
    {
        // if the option item was pressed
        if (mode == MODE_OPEN
                && component.contains(x, y)
                && Input.isPointerMode())
        {
            setMode(MODE_CLOSED);
        }
    }

    public void onPointerCancelled(Component component)
    {
    }

    public void setPadding(int left, int top, int right, int bottom)
    {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        super.setPadding(left, top, right, bottom);

        // Grows the stored size by the new padding, less the old padding, then
        // repositions the list under the field.
        setHeight(getHeight() - paddingTop - paddingBottom + top + bottom);
        setWidth(getWidth() - paddingLeft - paddingRight + left + right);

        // The scroll area bounds are set from the padding values. setListHeight then overrides its
        // height.
        scrollArea.setPadding(
                getPaddingLeft(),
                getPaddingTop(),
                getPaddingRight(),
                getPaddingBottom()
                );

        setListHeight(Math.min(MAX_LIST_HEIGHT, items.getHeight()));
    }

    public void layout()
    {
        // The list is laid out and its scroll clamped before the field's own layout.
        scrollArea.layout();
        scrollArea.clampScroll();
        super.layout();
    }

    public void open()
    {
        if (mode == MODE_CLOSED)
        {
            setMode(MODE_OPEN);
        }
    }

    public void close()
    {
        setMode(MODE_CLOSED);
    }

    protected void onShow()
    {
        super.onShow();
        scrollArea.onShow();
    }

    public void invalidateLayout()
    {
        super.invalidateLayout();

        // While open, the list is relaid too. Its activatable is detached during the call so this
        // combo box is not called back, then reattached.
        if (scrollArea != null && mode == MODE_OPEN)
        {
            scrollArea.setActivatable(null);
            scrollArea.invalidateLayout();
            scrollArea.setActivatable(this);
        }
    }
}

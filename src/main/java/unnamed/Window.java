package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * window widget.
 */
public abstract class Window extends ContentBox implements ItemEventListener
{
    /**
     * state of the window.
     */
    public int state;
    /**
     * contains the main content of the window. Use setContent() to modify.
     */
    public ScrollArea content;
    TableView rootGroup;
    
    /**
     * content screen id.
     */
    public int screenId;    
    
    /**
     * the effect used when showing the window.
     */
    public int showEffect;

    /**
     * the effect used when hiding the window.
     */
    public int hideEffect;
    
    /**
     * the effect used when closing the window.
     */
    public int closeEffect;
    
    /**
     * set to true, in case the show and hide effects of this window shall be animated.
     */
    public boolean animated;
    
    /**
     * optional title of the window.
     */
    public String title;

    /**
     * flag specifying whether the window needs to be relayed out.
     */
    private boolean layoutPending;
    
    /**
     * flag specifying whether the width has been fitted to the content.
     */
    private boolean widthFixed;
    
    /**
     * flag specifying whether the height has been fitted to the content.
     */
    private boolean heightFixed;
    /**
     * flag specifying whether the window has been shown before.
     */
    private boolean firstShow;
    
    public boolean modal;

    /**
     * custom user data.
     */
    public Object userData;


    private int getRootHeight()
    {
       int i = 0;
       Component root;
       // The title row is laid out here so its height is current; with no root table or root item
       // it counts as 0.
       if(rootGroup != null && (root = getRootItem()) != null)
       {
          root.layout();
          i = root.getHeight();
       }
       return i;
    }
    
    /**
     * set the width of the window.
     * @param pWidth the width of the window
     */
    public final void setWidth(int pWidth)
    {
        // An explicit size turns off fitting of that axis in later layouts.
        widthFixed = false;
        super.setWidth(pWidth);
    }
    
    /**
     * set the height of the window.
     * @param pHeight the height of the window
     */
    public final void setHeight(int pHeight)
    {
        heightFixed = false;
        super.setHeight(pHeight);
    }
    
    /**
     * create a new window.
     * @param pWidth
     * @param pHeight
     */
    protected Window(int pWidth, int pHeight)
    {
        super(null);
        state = 0;
        title = "";
        layoutPending = false;
        widthFixed = false;
        heightFixed = false;
        firstShow = true;
        modal = false;
        userData = null;
        showEffect = 8;
        hideEffect = 8;
        animated = true;
        setSize(pWidth, pHeight);
        // The content area gets the window's inner size, clamped at 0 so padding or the title
        // cannot make it negative.
        int contentWidth = ((pWidth - getPaddingWidth()));
        if(contentWidth < 0)
            contentWidth = 0;
        int contentHeight = ((pHeight - getPaddingHeight() - getRootHeight()));
        if(contentHeight < 0)
            contentHeight = 0;
        content = new ScrollArea(null, contentWidth, contentHeight);
        content.setTransparent(true);
        setWidth(pWidth);
        setHeight(pHeight);
    }

    /**
     * marks the window as shown before (true) or not yet shown (false).
     */
    public final void setPreShown(boolean shown)
    {
        firstShow = !shown;
    }

    public final void resetRootItem()
    {
        content.setScroll(0, 0);
        getRootItem().repaint();
    }

    /**
     * Relayout the window's entire content and contract the window to
     * the preferred width and height.
     */
    public final void relayout()
    {
        layout();
        fitWidth();
        fitHeight();
    }

    /**
     * sets the content of window.
     * @param item the content
     */
    public void setContent(Component item)
    {
        if(item != null)
        {
            content.setContent(item);
        }
        // The root table, not the given item, is always the direct content; the item lives inside
        // the scroll area.
        super.setContent(rootGroup);
    }

    /**
     * shows the window.
     */
    public final void show()
    {
        if( Input.showScreen(screenId) )
        {
            Input.setListener(this);
        }
        setActive(true);
        Input.showWindow(this, showEffect, animated);
        // The first call passes true and every later call false.
        onVisibilityChanged(firstShow);
        firstShow = false;
        fireEvent(5);
    }


    public final void hide()
    {
        if( Input.showScreen(screenId) )
        {
            Input.setListener(null);
        }
        fireEvent(4);
        Input.hideWindow(this, hideEffect, animated);
        onHidden();
    }

    /**
     * handler for item events.
     * @param eventType the event type
     * @param source the source item
     * @param item the associated item
     */
    public void onItemEvent(int eventType, Component source, Component item) { }

    /**
     * sets the state of the window.
     * @param i the state
     */
    public void setState(int i)
    {
        state = i;

        onCloseStart();

        Component screen;
        // Detaches this window from its screen only if it is still that screen's listener.
        if( (screen = Input.getScreen(screenId) ) != null && screen.getEventListener() == this)
        {
            screen.setEventListener(null);
        }
        Input.hideWindow(this, closeEffect, animated);
        Input.removeWindow(this);

        Input.traverse(this, 13, null, true);
        onClosed();

        fireEvent(2);

    }

    /**
     * called when the window is closed.
     */
    protected void onClosed() 
    {
    }

    /**
     * called when the window is about to close.
     */
    protected void onCloseStart() { }

    /**
     * called when the window is shown.
     * @param first true on the first show
     */
    protected void onVisibilityChanged(boolean first) {}
    protected void onHidden() {}

    /**
     * select an item.
     * @param id the id of the item
     */
    public final void selectItem(int id)
    {
        onSelect(id);
        fireEvent(6);
    }

    /**
     * selection handler.
     * @param id the id of the selected item
     */
    protected abstract void onSelect(int id);
    

    public final void setSpacing(int value)
    {
        content.setSpacing(value);
    }


    public boolean onPointer(int pointerx, int pointery) {
        int px = this.toLocalX(pointerx);
        int py = this.toLocalY(pointery);
        // Presses outside the content area are consumed here and never reach the children.
        if( !content.contains(px-content.getRelativeX(this),py-content.getRelativeY(this)) )
        {
            return true;
        }
        else
        {
            return super.onPointer(pointerx, pointery);
        }
    }

    protected final Component getRootItem()
    {
        return rootGroup.getCell(0, 0);
    }

    public final void relayoutHeight()
    {
        layout();
        fitHeight();
    }

    private void fitWidth()
    {
        int i;
        // Only ever shrinks the max size to the preferred size, never enlarges it.
        if((i = getPreferredWidth()) < getMaxWidth())
        {
            setMaxWidth(i);
        }
        widthFixed = true;
    }

    private void fitHeight()
    {
        int i;
        if((i = getPreferredHeight()) < getMaxHeight())
        {
            setMaxHeight(i);
        }
        heightFixed = true;
    }

    public final int getPreferredWidth()
    {
        int i = (getPaddingWidth());
        Component inner = content.child;
        if(inner != null)
        {
            int width = 0;
            Component titleItem;
            if(rootGroup != null && (titleItem = rootGroup.getCellContent(0, 0)) != null)
            {
                width = (titleItem.getMaxWidth());
            }
            // Content width is capped at the scroll area's width, but is never narrower than the
            // title item's max width.
            width = Math.max(width, Math.min(inner.getPreferredWidth(), content.getWidth()));
            i += ((width + content.getScrollbarWidth()));
        }
        return i;
    }

    public final int getPreferredHeight()
    {
        int i;
        i = ((getPaddingHeight() + getRootHeight()));
        Component inner = content.child;
        if(inner != null)
        {
            // Content adds at most the scroll area's height; taller content scrolls.
            i += ((Math.min(inner.getPreferredHeight(), content.getHeight())));
        }
        return i;
    }

    protected final void requestLayout() {
        layoutPending = true;
        repaint();
    }

    /**
     * paints a window background.
     * @param g the graphics context
     */
    protected void paintBackground(Graphics g)
    {
        if( hasStyle() || getBackgroundImage() != null )
        {
            super.paintBackground(g);
            return;
        }
        
        if(  Input.isHighQuality() )
        {
            GraphicsUtil.drawGradientPanel(g, getBounds(), 0x276A95, 0x2C7FB4, 0x0D4B7B, 50);
        }
        else 
        {
            GraphicsUtil.fillRect(g, getBounds(), 0x276A95);
        }
        GraphicsUtil.drawRectBorderOf(g, getBounds(), getBorderColor());
    }

    /**
     * lays out the window, fitting it to its content again where it was fitted before.
     */
    public void layout()
    {
        if(layoutPending)
        {
            // Cleared first because relayout() and relayoutHeight() call layout() again; with the
            // flag still set they would recurse without end.
            layoutPending = false;
            setLayoutValid(false);
            if(widthFixed && heightFixed)
            {
                relayout();
            } else if(widthFixed)
            {
                layout();
                fitWidth();
            } else if(heightFixed)
            {
                relayoutHeight();
            }
        }
        super.layout();
    }

    /**
     * attaches the content.
     */
    public final void attachContent()
    {
        addListener((KeyListener)content);
        content.setAttached(true);
    }
}

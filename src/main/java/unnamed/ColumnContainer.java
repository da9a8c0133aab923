/*
 * Lays out its items as one vertical column, each item wrapped in its own transparent, borderless
 * Container so that a row can be sized and placed through its wrapper. The column width is the
 * widest item's max-or-current width, raised to its preferred width where that is larger. layout()
 * stretches every wrapper to the inner width, gives each row the item height (at least
 * minRowHeight) plus margins, and stacks rows with rowGap between them. The result is cached until
 * setMinRowHeight or setRowGap invalidates it, and paint can overlay separator lines at the row
 * boundaries.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * container stacking its items in a single column.
 */
public final class ColumnContainer extends Container 
{
    
    private static int instanceCount = 0;
    /**
     * Counts layout passes that actually ran; a pass returning early on a valid layout does not
     * count.
     */
    private static int layoutCount = 0;
    private boolean separatorsEnabled;
    private int separatorColor;
    private int minRowHeight;
    private int rowGap;
    private boolean showTopSeparator;
    private boolean showBottomSeparator;

    public ColumnContainer() 
    {
        this.separatorsEnabled = false;
        this.separatorColor = 0;
        this.minRowHeight = 0;
        this.rowGap = 0;
        // Both edge separators are on by default and can only be switched off, through the hide
        // methods.
        this.showTopSeparator = true;
        this.showBottomSeparator = true;
        instanceCount++;
        setVertical(true);
        clearBorder();
        autoLayout = true;
    }

    public final void setMinRowHeight(int minRowHeight) 
    {
        // Layout is invalidated only on a real change, so setting the same value again costs no
        // relayout.
        if (this.minRowHeight != minRowHeight) 
        {
            this.minRowHeight = minRowHeight;
            setLayoutValid(false);
        }
    }

    public final void setWidth(int width)
    {
        // A negative width means fit to content: it becomes the widest item's width, without
        // padding. For example, setWidth(-1) with items 40 and 70 wide gives 70.
        if (width < 0) 
        {
            width = computeColumnWidth();
        }
        super.setWidth(width);
    }

    /**
     * Every child of this container is such a wrapper holding the item at index 0; the
     * getItem(i).getItem(0) calls below rely on that.
     */
    private static Container wrapInContainer(Component component)
    {
        Container wrapper = new Container();
        wrapper.add(component);
        wrapper.clearBorder();
        wrapper.setTransparent(true);
        return wrapper;
    }

    public final void addItem(Component cmp, int pos) 
    {
        super.addItem(wrapInContainer(cmp), pos);
        setMaxWidthHint(computeColumnWidth());
    }

    protected final void replaceItem(Component cmp, int pos)
	{
        // Assumes pos already holds a wrapper; passing the component it already wraps is a no-op,
        // so no second wrapper is created.
        if(((Container) getItem(pos)).getItem(0) != cmp)
        {
            super.replaceItem(wrapInContainer(cmp), pos);
        }
    }

    /**
     * Example: item A has max width 50 and preferred 60, giving 60; item B has no max, width 80
     * and preferred 30, giving 80; the result is 80. With no children it returns 0.
     */
    private int computeColumnWidth()
	{
        int result = 0;
        for(int i = 0; i < children.size(); i++)
		{
            Component item = ((Container) getItem(i)).getItem(0);
            int width;
            if(item.hasMaxWidth())
                width = item.getMaxWidth();
            else
                width = item.getWidth();
            width = Math.max(item.getPreferredWidth(), width);
            if(result < width)
            {
                result = width;
            }
        }
        return result;
    }

    /**
     * Requests are ignored here; a new layout happens only when layout() is called after
     * setLayoutValid(false).
     */
    protected final void requestLayout() {
    }

    public final void layout()
	{
        // The cached layout is kept until a setter invalidates it.
        if(isLayoutValid())
            return;
        layoutCount++;
        int preferredWidth = getPreferredWidth();
        // The width may grow to the preferred width but is never shrunk by layout.
        int width = Math.max(getWidth(), preferredWidth);
        int maxWidth = getMaxWidth();
        super.setWidth(width);
        setMaxWidthHint(maxWidth);
        // From here on, width is the inner width every row wrapper receives.
        width -= getPaddingWidth();
        int y = 0;
        for(int i = 0; i < children.size(); i++)
		{
            Container wrapper;
            Component item = (wrapper = (Container) getItem(i)).getItem(0);
            int rowHeight;
            // Repeats while the wrapper's layout leaves the item taller than the row computed for
            // it, so the row always ends up tall enough.
            do
            {
                if(wrapper.getWidth() != width)
                {
                    wrapper.setWidth(width);
                }
                if(item.hasMaxWidth())
                {
                    item.setMaxWidth(width);
                }
                item.layout();
                // Example: minRowHeight 20, item height 14, preferred 16 and margins 2 and 2 give
                // a row of 20 + 4 = 24.
                rowHeight = Math.max(Math.max(minRowHeight, item.getHeight()), item.getPreferredHeight()) + item.marginTop + item.marginBottom;
                wrapper.setHeight(rowHeight);
                wrapper.layout();
            } while(item.getHeight() > rowHeight);
            wrapper.validate();
            item.validate();
            wrapper.setPosition(0, y);
            y += rowHeight;
            // The gap goes only between rows, not after the last. Example: three rows of 24, gap 4
            // and padding height 6 give 72 + 8 + 6 = 86.
            if(i < children.size() - 1)
                y += rowGap;
        }
        y += getPaddingHeight();
        // setHeight is called only when the height changes.
        if(getHeight() != y)
        {
            super.setHeight(y);
        }
        onLayoutDone();
        setLayoutValid(true);
    }

    public final int getPreferredWidth()
    {
        return computeColumnWidth() + getPaddingWidth();
    }

    public final int getPreferredHeight()
	{
        // Runs a layout if it is invalid, so the result is the laid-out height including padding.
        layout();
        return getHeight();
    }
	
    public final void enableSeparators()
	{
        separatorsEnabled = true;
    }

    public final void setSeparatorColor(int color)
	{
        separatorColor = color;
    }

    /**
     * The children are painted first, then separator lines are drawn over them across the full
     * width of the bounds.
     */
    protected final void paint(Graphics g, int x, int y)
	{
        super.paint(g, x, y);
        if(separatorsEnabled)
		{
            int oldColor = g.getColor();
            g.setColor(separatorColor);
            int left = getBounds().left();
            int right = getBounds().right();
            int offsetY = getOffsetY();
            // Lines between rows move up by half the gap, into its middle. With rowGap 6 the line
            // lies 3 pixels above the row top; with 5, integer division gives 2.
            int gapShift = -rowGap / 2;
            if(children.size() > 0)
			{
                Rect rect = null;
                // Starting at 1 skips the line above the first row.
                for(int i = showTopSeparator ? 0 : 1; i < children.size(); i++)
				{
                    rect = getItem(i).getBounds();
                    int lineY = rect.top();
                    if(i > 0)
                        lineY += gapShift;
					g.drawLine(left, lineY + offsetY, right, lineY + offsetY);
                }
                // The bottom line runs under the last row with no gap shift. With the top line
                // hidden and a single row, the loop body never runs, so rect stays null and no
                // bottom line is drawn.
                if(rect != null && showBottomSeparator)
                {
                    int bottom = rect.bottom();
                    g.drawLine(left, bottom + offsetY, right, bottom + offsetY);
                }
            }
            // The previous colour is restored so later painting is unaffected.
            g.setColor(oldColor);
        }
    }

    public final void setRowGap(int gap)
	{
        // Unlike setMinRowHeight, this invalidates the layout even when the gap is unchanged.
        rowGap = gap;
        setLayoutValid(false);
    }

    public final void hideTopSeparator()
    {
        showTopSeparator = false;
    }

    public final void hideBottomSeparator()
	{
        showBottomSeparator = false;
    }
}

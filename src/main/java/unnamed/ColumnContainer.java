package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * container stacking its items in a single column.
 */
public final class ColumnContainer extends Container 
{
    
    private static int instanceCount = 0;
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
        this.showTopSeparator = true;
        this.showBottomSeparator = true;
        instanceCount++;
        setVertical(true);
        clearBorder();
        autoLayout = true;
    }

    public final void setMinRowHeight(int minRowHeight) 
    {
        if (this.minRowHeight != minRowHeight) 
        {
            this.minRowHeight = minRowHeight;
            setLayoutValid(false);
        }
    }

    /**
     * A negative width means "fit the widest wrapped item"; see computeColumnWidth.
     */
    public final void setWidth(int width)
    {
        if (width < 0) 
        {
            width = computeColumnWidth();
        }
        super.setWidth(width);
    }

    /**
     * Every item is held inside its own transparent, borderless container, so getItem(i) is always
     * that wrapper and the real component is its item 0.
     */
    private static Container wrapInContainer(Component cmp)
    {
        Container cntnr = new Container();
        cntnr.add(cmp);
        cntnr.clearBorder();
        cntnr.setTransparent(true);
        return cntnr;
    }

    public final void addItem(Component cmp, int pos) 
    {
        super.addItem(wrapInContainer(cmp), pos);
        // Widens the max-width hint whenever a wider item arrives.
        setMaxWidthHint(computeColumnWidth());
    }

    protected final void replaceItem(Component cmp, int pos)
	{
        // Replacing with the component already wrapped at that position is a no-op, avoiding a new
        // wrapper.
        if(((Container) getItem(pos)).getItem(0) != cmp)
        {
            super.replaceItem(wrapInContainer(cmp), pos);
        }
    }

    /**
     * Widest of all items, taking for each the larger of its preferred width and its max width, or
     * its current width when it has no max.
     */
    private int computeColumnWidth()
	{
        int result = 0;
        for(int i = 0; i < children.size(); i++)
		{
            Component isc = ((Container) getItem(i)).getItem(0);
            int i1;
            if(isc.hasMaxWidth())
                i1 = isc.getMaxWidth();
            else
                i1 = isc.getWidth();
            i1 = Math.max(isc.getPreferredWidth(), i1);
            if(result < i1)
            {
                result = i1;
            }
        }
        return result;
    }

    /**
     * Empty on purpose: layout runs only from layout() or getPreferredHeight(), never from child
     * requests.
     */
    protected final void requestLayout() {
    }

    public final void layout()
	{
        if(isLayoutValid())
            return;
        ColumnContainer cc = this;
        layoutCount++;
        int i = (cc.getPreferredWidth());
        int j = Math.max(cc.getWidth(), i);
        int k = cc.getMaxWidth();
        super.setWidth(j);
        cc.setMaxWidthHint(k);
        // Rows get the inner width; the padding is part of the column width set above.
        j -= cc.getPaddingWidth();
        int l = 0;
        for(int i1 = 0; i1 < cc.children.size(); i1++)
		{
            Container cntnr;
            Component isc1 = (cntnr = (Container) cc.getItem(i1)).getItem(0);
            int rowHeight;
            // Repeats until the item fits the row height it was given, because laying it out at
            // the new width can make it taller.
            do
            {
                if(cntnr.getWidth() != j)
                {
                    cntnr.setWidth(j);
                }
                if(isc1.hasMaxWidth())
                {
                    isc1.setMaxWidth(j);
                }
                isc1.layout();
                // A row is at least minRowHeight tall.
                rowHeight = Math.max(Math.max(cc.minRowHeight, isc1.getHeight()), isc1.getPreferredHeight()) + isc1.marginTop + isc1.marginBottom;
                cntnr.setHeight(rowHeight);
                cntnr.layout();
            } while(isc1.getHeight() > rowHeight);
            cntnr.validate();
            isc1.validate();
            cntnr.setPosition(0, l);
            l += rowHeight;
            // The gap is added only between rows, not after the last one.
            if(i1 < cc.children.size() - 1)
                l += cc.rowGap;
        }
        l += cc.getPaddingHeight();
        if(cc.getHeight() != l)
        {
            super.setHeight(l);
        }
        onLayoutDone();
        setLayoutValid(true);
    }

    public final int getPreferredWidth()
    {
        return computeColumnWidth() + getPaddingWidth();
    }

    /**
     * Runs a full layout to report the height, so the result reflects the current items and
     * widths.
     */
    public final int getPreferredHeight()
	{
        layout();
        return getHeight();
    }
	
    public final void enableSeparators()
	{
        separatorsEnabled = true;
    }

    public final void setSeparatorColor(int i)
	{
        separatorColor = i;
    }

    protected final void paint(Graphics g, int i, int j)
	{
        super.paint(g, i, j);
        if(separatorsEnabled)
		{
            int k = g.getColor();
            g.setColor(separatorColor);
            int l = getBounds().left();
            int j1 = getBounds().right();
            int k1 = getOffsetY();
            // Separators between rows sit in the middle of the row gap; the top one sits on the
            // first row's edge.
            int l1 = -rowGap / 2;
            if(children.size() > 0)
			{
                Rect rect = null;
                for(int i1 = showTopSeparator ? 0 : 1; i1 < children.size(); i1++)
				{
                    rect = getItem(i1).getBounds();
                    int i2 = rect.top();
                    if(i1 > 0)
                        i2 += l1;
					g.drawLine(l, i2 + k1, j1, i2 + k1);
                }
                // rect is null only when the loop ran no iteration, in which case no bottom line
                // is drawn.
                if(rect != null && showBottomSeparator)
                {
                    int j2 = rect.bottom();
                    g.drawLine(l, j2 + k1, j1, j2 + k1);
                }
            }
            g.setColor(k);
        }
    }

    public final void setRowGap(int i)
	{
        rowGap = i;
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

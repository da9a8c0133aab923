/*
 * Draws a vertical bar: a dark track over its bounds and a three-part thumb from barStyle, placed
 * in proportion to value over total. At paint time its height is matched to the parent's inner
 * height. Vertical drags scroll by the pointer movement.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * widget for displaying a vertical bar.
 */
public final class ScrollBar extends Widget {

    /**
     * Shared by every bar and read in the constructor, so it must be set before any bar is
     * created.
     */
    public static ImageSheet barStyle;

    public ScrollBar() 
    {
        setImage(barStyle);
        setWidth(6);
    }

    public final void paint(Graphics gl) 
    {
        if(!isVisible())
            return;
        if(getParent() == null || total <= 0)
            return;
        int i;
        if((i = ((getParent()).getHeight() - (getParent()).getPaddingHeight())) != getHeight())
        {
            setHeight(i);
        }
        GraphicsUtil.fillRectOf(gl, getBounds(), 0x103958);
        // The thumb offset is the percentage of the free track height. Example: at 25 percent,
        // with height 100 and thumb 20, the thumb sits 20 pixels down.
        i = ((total == 0 ? 0 : GraphicsUtil.percentOf(value, total)) * (getBounds().height - getThumbSize())) / 100;
        GraphicsUtil.drawThreePart(gl, getBounds().left() + 1, getBounds().top() + i, getBounds().width - 2, getThumbSize(), barStyle);
    }

    protected final void onValueChanged(int i) 
    {
    }

    protected final int getContentHeight() 
    {
        return getHeight();
    }

    public final boolean onDrag(int pX, int pY, int modX, int modY)
    {
        scrollBy(modY);
        return super.onDrag(pX, pY, modX, modY);
    }
}

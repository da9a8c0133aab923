/*
 * Hooks one item of a TitledWindow as its key, pointer and focus listener, and acts as its painter
 * while selected. A counted select key press followed by a release, a tap on an already selected
 * item, or a qualifying pointer release activates the item. Activation calls the window's
 * selectItem with the item's id. The window's selectedFrame points here from scroll completion
 * until focus is lost.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * frame for a window.
 */
final class WindowFrame implements FocusListener, KeyListener, PositionListener, Painter
{
    /**
     * Set on a qualifying press and cleared on release, so a release activates only after such a
     * press.
     */
    private boolean selectKeyPressed;
    /**
     * Marks a press that began on this item; a release activates only if this is set.
     */
    private boolean pointerPressed;
	Component item;
	private final TitledWindow window;

    public WindowFrame(TitledWindow w, Component item)
    {
        window = w;
        selectKeyPressed = false;
        pointerPressed = false;
        this.item = item;
        item.setFocusable(true);
        this.item.addListener((KeyListener) this);
        this.item.addListener((PositionListener) this);
        this.item.addListener((FocusListener) this);
        this.item.setSelectable(true);
    }

    /**
     * Becoming the selected frame also installs this frame as painter, which draws the highlight.
     */
    public final void onScrollDone()
    {
        window.selectedFrame = this;
        item.setPainter(this);
        item.repaint();
    }
    public final void onFocusLost(Component component)
	{
		if( window.selectedFrame == this ) {
			window.selectedFrame = null;
		}
		// Removing the painter drops the highlight; selectedFrame is cleared only if it still
		// points here.
		component.setPainter(null);
        this.item.repaint();
	}
    public final boolean onKeyPressed(Component component, int key)
    {
        // Key 53 counts as the select key only while arrowNavigation is on; key 8 always counts.
        // The press is only recorded here; it is acted on in onKeyReleased.
        if(key == 53 && window.arrowNavigation || key == 8)
        {
            selectKeyPressed = true;
        }
        return false;
    }

    /**
     * Any key release completes a recorded press, whichever key is released.
     */
    public final boolean onKeyReleased(Component component, int key)
    {
        if(selectKeyPressed)
        {
            selectKeyPressed = false;
            activateItem();
        }
        return false;
    }
    public final boolean onKeyRepeated(Component component, int key)
	{
        return false;
    }

    public final void onPointerDragged(Component component, int x, int y, int dx)
	{
    }

    public final void onPointerMoved(Component component, int x, int y, boolean pressed)
	{
        if(!component.contains(x, y))
            return;
        if(pressed && Input.canSelect(component))
        {
            pointerPressed = true;
            if(Input.isPointerMode())
            {
                Input.requestFocus(component);
                Input.commitSelection();
            }
            else
			{
				// Outside pointer mode, the first tap focuses the item and a second tap on the
				// selected item activates it.
				if( component.isSelected() ) {
					activateItem();
				}
				else {
					Input.requestFocus(component);
				}
			}
        }
    }

    public final void onPointerReleased(Component component, int x, int y)
	{
        // Activates only for a press that started on this item, was not dragged, and is released
        // inside the item.
        if(component == item && Input.isPointerMode() && !Input.wasDragged() && component.isSelected() && component.contains(x, y) && Input.canSelect(component) && pointerPressed)
        {
            activateItem();
        }
        if(component == item)
        {
            pointerPressed = false;
        }
    }

    public final void onPointerCancelled(Component component)
	{
		pointerPressed = false;
    }

    public final void onFocusGained(Component c)
	{
		// An item that is no longer focusable makes the window rebuild all of its frames.
		if( !c.isFocusable() ) {
			System.out.println(">>>WindowFrame.MenuItem.onSetFocusable() lost");
			window.updateFrames();
		}
	}

    public final void paintWidget(Component component, Graphics g)
	{
        // The shaded highlight is drawn behind the item unless it is plain; the item is then
        // painted over it.
        if(!component.isPlain())
        {
            GraphicsUtil.drawShadedRect(
                g,
                component.getBounds(),
                0xf6a42d,
                0xd65418,
                0xd04210,
                0x872015,
                50);
        }
        component.paint(g);
    }

    private void activateItem() {
        window.selectItem(item.getId());
    }
}

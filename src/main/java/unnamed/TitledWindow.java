/*
 * A window whose root is a one-column, two-row table built by initItem: an optional title label on
 * top and the window's scroll area below. Each time non-null content is set, updateFrames collects
 * items through Input.traverse and attaches a WindowFrame to each. That frame records the
 * selection in selectedFrame and reports activation through selectItem. A press inside the title
 * row starts a drag that moves the whole window until release. When shown, focus goes to the frame
 * matching focusId or else to the first frame, and the softkey hint shows the title only when no
 * title row is displayed.
 */
package unnamed;

/**
 * window with a title and a main content item.
 *
 */
public abstract class TitledWindow extends Window
{
    /**
     * Holds one frame per collected item; it is replaced whenever updateFrames runs.
     */
    private WindowFrame frames[];
    /**
     * Set by a frame when scrolling to it ends, cleared when that frame loses focus, and
     * recomputed in updateFrames.
     */
    WindowFrame selectedFrame;
    public boolean arrowNavigation = true;
    public boolean hideTitle = false;
    /**
     * A value of -1 means no preset focus target.
     */
    public int focusId;
    /** The listener and layer WindowManager.registerWindow was given, for registering the window again. */
    ItemEventListener registeredListener;
    int registeredLayer;

    private boolean dragging;

    public TitledWindow() 
    {
        this("");
    }

    public TitledWindow(String title)
    {
        this(360, 597, title);
    }

    public TitledWindow(int width, int height, String title) 
    {
        super(width, height);
        focusId = -1;
        dragging = false;
        setPadding(1, 1, 1, 1);
        this.title = title;
    }

    /**
     * adds the labeled item.
     * @param item the item
     * @param label the item's label
     * @param id the item's id
     */
    public final void addTitledItem(Component item, String label, int id)
    {
        // Always shows the label as a title row and uses screen id -11.
        addLabeledItem(item, label, id, -11, false);
    }

    /**
     * adds the labeled item.
     */
    public final void addLabeledItem(Component item, String label, int id, int screenId, boolean forWidget) 
    {
        Label titleLabel = null;
        // No title row is made for widgets or for a null label.
        if(!forWidget && label != null)
        {
            titleLabel = new Label(label);
            titleLabel.textColor = 0xc0ffff;
            titleLabel.setFont(TextStyle.getDefault());
            titleLabel.setAlign(3);
        }
        initItem(item, id, screenId, titleLabel, label);
    }
    /**
     * initializes the item.
     * @param item the item
     * @param id the item's id
     * @param screenId the softkey screen id
     * @param titleItem the item to show the item title
     * @param text the item title
     */
    public final void initItem(Component item, int id, int screenId, Component titleItem, String text)
    {
        // The title becomes the label text, which updateTitleLabel may show as the softkey hint.
        title = text;
        this.screenId = screenId;
        setId(id);

		int columns[] = {-200};
		int rows[] = {-201, -200};
		// A new root table replaces any previous one on every call.
		rootGroup = new TableView(columns, rows);
        rootGroup.setTransparent(true);
        rootGroup.horizontalMove = false;
        rootGroup.verticalMove = false;
        rootGroup.keyNavigation = false;
        if( titleItem != null )
        {
            rootGroup.setCell(titleItem, 0, 0);
            rootGroup.layout();
        }
        // The scroll area must be in its cell before setContent, because Window.setContent
        // installs rootGroup as this box's content.
        rootGroup.setCell(content, 0, 1);
        setContent(item);
        // If the window is already active, its screen and listener are applied at once, so a new
        // screenId takes effect without showing the window again.
        if(Input.getActiveWindow() == this)
        {
            Input.showScreen(screenId);
            Input.setListener(this);
        }
    }
    
	/**
     * rebuilds the frames for the items of the content.
     */
	public final void updateFrames()
    {
		ObjectVector labeledControls = new ObjectVector((byte)0);
		Input.traverse(
			child,
			3,
			labeledControls,
			true);
			
		// Old frames are unhooked first; each frame registered itself as a listener, so keeping
		// them would leave items notifying stale frames.
		if( frames != null )
		{
			for( int i=0; i<frames.length; i++ )
			{
				WindowFrame f = frames[i];
				f.item.removeListener((KeyListener)f);
				f.item.removeListener((PositionListener)f);
				f.item.removeListener((FocusListener)f);
			}
		}
		
		frames = new WindowFrame[labeledControls.size()];
		for( int i=0; i<labeledControls.size(); i++ )
		{
			WindowFrame f;
			Component item = (Component)labeledControls.elementAt(i);
            // An existing listener is preserved; the window becomes the listener only for items
            // that have none.
            if (item.getEventListener() == null)
				item.setEventListener(this);
			f = new WindowFrame(this, item);
			frames[i] = f;
		}
        // The selection is rebuilt by matching the currently focused item against each frame's
        // focus target.
        selectedFrame = null;
        Component focused = Input.getFocusedItem(this);
        if( focused != null )
        {
            for( int i=0; i<frames.length; i++ )
            {
                WindowFrame frame = frames[i];
                if( Input.getFocusTarget(frame.item) == focused )
                {
                    selectedFrame = frame;
                    break;
                }
            }
            // Focus outside this window is pulled back to the window itself.
            if( !Input.isDescendant(this, focused) )
            {
                Input.requestFocus(this);
            }
        }
    }

    public final void refreshFrames()
    {
        updateFrames();
    }

    /**
     * return the id of the focused item.
     */
    public final int getFocusedId()
    {
        if( selectedFrame != null )
            return selectedFrame.item.getId();
        return -1;
    }

    public boolean onPointer(int px, int py)
    {
        int pointerx = toLocalX(px);
        int pointery = toLocalY(py);
        // getRootItem is the title cell, so a press there starts a window drag and consumes the
        // event.
        if( this.getRootItem().contains(pointerx,pointery) )
        {
            dragging = true;
            return true;
        }
        return super.onPointer(px, py);
    }

    public boolean onRelease(int px, int py)
    {
        dragging = false;
        return super.onRelease(px, py);
    }

    public boolean onDrag(int px, int py, int dx, int dy)
    {
        if( dragging )
        {
            // While dragging, the whole window moves by the drag delta.
            this.translate(dx,dy);
            return true;
        }
        else
        {
            return super.onDrag(px, py, dx, dy);
        }
    }

    public final void setContent(Component item)
    {
        super.setContent(item);

        if( item != null )
        {
            updateFrames();
        }
    }

    /**
     * updates the title label.
     */
    public final void updateTitleLabel()
    {
        SoftkeyScreen softkeys;
        // Before initItem the window is on no screen yet (its root table does not exist).
        Component screen = rootGroup != null ? Input.getScreen(screenId) : null;
        if( screen != null && ( screen instanceof SoftkeyScreen ) )
        {
            softkeys = (SoftkeyScreen)screen;
        }
        else
        {
            return;
        }

        String hint = title;
        ContentBox root;
        // The hint is cleared whenever the title row shows content, unless hideTitle is set.
        if (!this.hideTitle && (root = (ContentBox)getRootItem()) != null && root.child != null)
        {
            hint = null;
        }

        softkeys.hintLabel.setLabel(hint);
        softkeys.hintLabel.setHeight( softkeys.hintLabel.getFont().getLineHeight() + 3 );
    }

    protected void onVisibilityChanged(boolean visible)
    {
        super.onVisibilityChanged(visible);
        if(visible)
        {
            if(frames != null)
            {
                // Every frame whose id matches focusId gets a focus request, in order.
                if( focusId != -1 )
                {
                    for( int i=0; i<frames.length; i++ )
                    {
                        if( frames[i].item.getId() == focusId )
                        {
                            Input.requestFocus(frames[i].item);
                        }
                    }
                }
                else if( Input.getFocusedItem(this) == null && frames.length > 0 )
                {
                    Input.requestFocus(frames[0].item);
                }
            }
        }

        // Runs on both showing and hiding, so the hint always follows the current state.
        updateTitleLabel();
    }

    public String toString()
	{
		String s = "Window ";
		if( title != null )
			s += GraphicsUtil.quote(title) + " ";
		s += "with id ("+this.getId() +"): " + getBounds().describe() + " sksId="+screenId;
		return s;
	}

}

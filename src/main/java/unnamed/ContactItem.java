package unnamed;

/**
* Renders contacts to the contact list. The displayed information includes a
* status icon and the name or nick of the contact.
*/
final class ContactItem extends Widget {
    /** Container which holds the contact. */
    private final ContactListPanel contactGroup;
    
    /** Status for the current contact. */
    private ContactStatus contactStatus;
    /** Label containing the contact icon. */
    private Icon statusIcon = new Icon(Resources.getImage(18));
    /** Label with the name shown for the contact. */
    Label nameLabel = new Label();

    /** True if this item is selected, false otherwise. */
    boolean selected = false;
    /** Contact data binded to this contact item. */
    ContactRecord contactData;
    /** Book marked data binded to this contact item. */
    BookmarkInfo bookmark;
    /** Chat room binded to this volatile contact item. */
    private ChatTarget roomRef;

    /** The contact is online. */
    boolean online = false;


    /** True if the fire key is held down, false otherwise. */
    private boolean fireHeld = false;
    /** True if touch is currently active. */
    private boolean pointerHeld = false;
    /** True if touch started within the area where release is acceptable. */
    private boolean pointerWasInside = false;

    /**
     * Creates a new contact item sharing the parameters with the given
     * contact item.
     *
     * @param contactGroup the container which holds the item
     * @param contact the binded contact data
     */
    public ContactItem(ContactListPanel contactGroup, ContactRecord contact) {
        this.contactGroup = contactGroup;
        this.contactData = contact;
        // Calls setName before init, which builds the panel that shows the label.
        this.setName(contactData.name);
        this.init();
    }
    
    /**
     * Creates a new contact item sharing the parameters with the given
     * book marked item.
     *
     * @param contactGroup the container which holds the item
     * @param bookmarkItem the binded book mark data
     */
    public ContactItem(ContactListPanel contactGroup,
                        BookmarkInfo bookmarkItem) {
        this.contactGroup=contactGroup;
        this.bookmark=bookmarkItem;
        // Null makes setName use the default name derived from the bookmark name.
        this.setName(null);
        this.init();
    }
    
    /**
     * Creates a new contact item sharing the parameters with the given
     * volatile room entry.
     *
     * @param contactGroup the container which holds the item
     * @param room the room binded to the item
     */
    public ContactItem(final ContactListPanel contactGroup, final ChatTarget
                                                                          room) {
        this.contactGroup = contactGroup;
        this.roomRef = room;
        this.setName(room.title);
        this.init();
    }
    
    
    /**
     * Initializes the contacts list and its cells.
     */
    private void init() {
        final Panel panel = new Panel(AppConfig.getCellWidth());
        panel.setPadding(AppConfig.getCellHeight(), 0, 0, 0);
        panel.setScrollable(true);
        statusIcon.setAlign(3);
        nameLabel.setAlign(6);
        nameLabel.setFillWidth(true);
        nameLabel.backgroundColor = 0xFFFFFF;
        nameLabel.textColor = 0;
        panel.add(statusIcon);
        panel.add(nameLabel);
        this.setContent(panel);
        this.setFocusable(true);
        // The status comes from ChatClient, and the icon is set without a blink.
        this.setStatus(ChatClient.getStatus(this.getJid()), false);
        this.updateIcon(false);
    }
	
    /**
     * Changes the name displayed by the contact.
     *
     * @param name the new name, or null to use the default name
     */
    public final void setName(final String name) {
        // A blank or whitespace-only name falls back to the default name.
        if (name==null || name.trim().length()==0) {
            nameLabel.setLabel(ChatClient.getLocalPart(getJid()));
        } else {
            nameLabel.setLabel(name);
        }
    }

    public final void setSelected(boolean state) {
        boolean oldState = selected;
        selected = state;
        // On deselection the icon is recomputed; while selected it is forced to state 8, which
        // shows as icon 1.
        if (selected != oldState) {
            statusIcon.setHighlight(selected);
            if (!selected) this.updateIcon(false);
        }
        if (selected) setIconState(8);
    }

    /**
     * Tells whether the contact asks for authorization.
     *
     * @return the contact status's flag, or false without a status
     */
    protected final boolean isAskingAuthorization() {
        if (this.contactStatus != null) {
            return this.contactStatus.asksAuthorization;
        }
        return false;
    }

    /**
     * Forces the update of the presence icon.
     */
    protected final void refreshIcon() {
        this.updateIcon(false);
    }
    
    /**
     * Changes the current bitmap to one of the presence icons.
     * 
     * @param id the icon id
     */
    private void setIconState(int id) {
        if (id==8) {
            // State 8 is the selected marker and shares icon 1.
            id=1;
        }
        statusIcon.setFrame(id);
    }

    /**
     * Updates the display icon to match the contact's current status.
     *
     * @param blink true if to set a blinking cursor on the icon
     */
    private void updateIcon(final boolean blink) {
        // Rooms and bookmarks take their icon from availability of the name, not from a contact
        // status.
        if (isRoomItem()) {
            if (!ChatClient.isAvailable(getJid())) {
                setIconState(5);
                this.online=false;
            } else {
                setIconState(6);
                this.online=true;
            }
        } else if (isAskingAuthorization()) {
            setIconState(4);
            this.statusIcon.setHighlight(true);
        } else {
            if (selected) {
                // A selected item keeps the selected icon; setSelected returns here without
                // recursion because the state does not change.
                this.setSelected(true);
            } else {
                statusIcon.setHighlight(false);
                int state=5;
                
                if (this.contactStatus != null) {
                    if (isAskingAuthorization()) {
                        setIconState(4);
                        statusIcon.setHighlight(true);
                    } else if (this.online) {
                        state=6;
                        
                        // Status codes map to icons: 2 to 1, 3 to 0, 4 to 7, 5 to 2; any other
                        // code keeps 6.
                        switch (this.contactStatus.statusCode) {
                            case 2:
                                state=1;
                                break;
                            case 3:
                                state=0;
                                break;
                            case 4:
                                state=7;
                                break;
                            case 5:
                                state=2;
                                break;
                            default:
                                break;
                        }
                        if (blink) {
                            BlinkCursor cursor=this.statusIcon.cursor;
                            cursor.setActive(true);
                            // The blink lasts 3000 ms from now.
                            cursor.timeout=3000;
                            cursor.startTime=System.currentTimeMillis();
                        }
                    } else {
                        state=5;
                    }
                }
                this.setIconState(state);
            }
        }
    }

    /**
     * Updates fire key status.
     */
    public final boolean keyPressed(final int key) {
        if (key == 8) {
            fireHeld = true;
            return true;
        } else
            return super.keyPressed(key);
    }

    /**
     * Update fire key status and emulate clicking the item.
     */
    public final boolean keyReleased(final int key) {
        boolean handled = false;
        if (key == 8) {
            // Key 8 is fire; the item opens only if fire was also pressed on this item, so a
            // release carried in from elsewhere does nothing.
            if (fireHeld)
                this.activateItem();
            handled = true;
        }
        fireHeld = false;
        if (!handled) 
            if (!super.keyReleased(key)) return false;
        return true;
    }

    /**
     * Activates the item, triggering its action.
     */
    private void activateItem() {
        final String jid = getJid();
        
        // A room or bookmark is entered before it is opened.
        if (this.isRoomItem())
            ChatClient.enterRoom(jid);

        this.contactGroup.openChat(jid);
    }

    /**
     * Updates touch status.
     */
    public final boolean onPointer(int x, int y) {
        pointerHeld = contains(x, y);
        // Opening on release needs both the press and the release inside the item.
        pointerWasInside = wasPointerInside();
        if (!pointerHeld)
            if (!super.onPointer(x, y)) return false;
        return true;
    }

    /*
    * Resets the touch variables.
    */
    public final void resetPointer() {
        pointerHeld = false;
    }

    /**
     * Update touched status and emulate clicking the item.
     */
    public final boolean onRelease(int x, int y) {
        boolean handled = false;
        if (pointerHeld && contains(x, y)) {
            if (pointerWasInside)
                activateItem();
            handled = true;
        }
        pointerHeld = false;
        if (!handled) 
            if (!super.onRelease(x, y)) return false;
        return true;
    }

    /**
     * Returns the jid of the item.
     * 
     * @return the jid
     */
    public final String getJid() {
        // Contact data first, then the room, then the bookmark; a bookmark item has only
        // its bookmark.
        if (this.contactData != null)
            return this.contactData.jid;
        else if (this.roomRef != null)
            return this.roomRef.jid;
        else
            return this.bookmark.jid;
    }

    /**
     * Checks if the item is a bookmark.
     * 
     * @return true if a bookmark is bound, false otherwise
     */
    public final boolean isBookmark() {
        if (this.bookmark != null)
            return true;
        return false;
    }
    
    /**
     * Checks if the contact item is related to a room or a bookmark.
     * 
     * @return true for a bookmark or a room, false otherwise
     */    
    public final boolean isRoomItem() {
        final ChatTarget room=(this.roomRef != null ? this.roomRef : 
                               ChatClient.findChannel(this.getJid()));
        // A bookmark always counts; otherwise a room must be found and be a real room.
        if (!isBookmark() && (room==null || !room.isRoom()))
            return false;

        return true;
    }

    /**
     * Sets the current status of the contact item on demand.
     * 
     * @param status the contact status, or null to clear
     * @param blink true if a light blink should be performed to the name icon
     */
    protected final void setStatus(final ContactStatus status,
                                   final boolean blink) {
        this.contactStatus = status;
        
        this.online = (status!=null && status.isAvailable());
        this.updateIcon(blink);
    }
    
    /** Returns the preferred width of the content. */
    public final int getPreferredWidth() {
        return child.getPreferredWidth();
    }
}

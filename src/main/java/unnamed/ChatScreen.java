package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
* A screen for displaying messages and accepting user input.
*/
public final class ChatScreen extends Widget
                              implements ItemEventListener, KeyListener,
                                         ChatEventListener,
                                         MessageSink {
    /** Layout table with a scroll area and an input field. */
    private TableView table;
    /** Scroll area wrapping the message list cell container. */
    private ScrollArea scrollPane;
    /** Editable cell for typing and sending messages. */
    private EditField inputField;
    /** Container holding all message cells. */
    private ColumnContainer messageList = new ColumnContainer();
    /** The room or contact currently displayed. */
    private ChatTarget currentRoom;
    /** Label showing the current room name. */
    private Label statusLabel = new Label();
    /** Whether message timestamps are displayed. */
    private boolean showTimestamps = true;
    /** Whether room notices (kicked, banned, left, joined) are shown. */
    private boolean showRoomEvents = true;

    /** Color scheme override for system messages. */
    private TextStyle colorOverride = null;
    /** Whether the input field may be shown. */
    private boolean inputAllowed = false;
    /** Whether the input field is currently shown. */
    private boolean inputActive = false;

    /** Command handler attached to the table. */
    private KeyRelay commandHandler;
    /** Quick boolean flag denoting whether the view is scrollable. */
    private boolean scrollEnabled = false;

    private static String ACTION_PREFIX="/me ";

    /**
     * Constructs a new chat screen for the given room.
     *
     * @param room the room to display messages for
     * @param inputMode whether the user can send messages
     */
    public ChatScreen(ChatTarget room, boolean inputMode) {
        // initialize "this" item
        setFocusable(true);

        // create the content table
        table=new TableView(new int[] {-200},
                            new int[] {-200,
                                       -201});
        // The table scrolls as a whole, in addition to the inner scroll area.
        table.setScrollable(true);

        // initialize the scroll area
        scrollPane=new ScrollArea(messageList, 0, 0);
        scrollPane.setContent(messageList);
        scrollPane.setScrollable(true);
        add(scrollPane);
        // Called while scrollEnabled is still false, so the scroll step, smoothing and wrap
        // settings are applied at least once.
        setScrollEnabled(true);

        // initialize the input box
        inputAllowed=inputMode;
        // For a room, whether the input shows is decided by setRoom from the room's online flag,
        // so it is only set here for non-rooms or a null target.
        if (room==null || !room.isRoom())
            setInputEnabled(inputMode);
        // Runs before setRoom, so the history appended there finds the scheme already in place;
        // the loop inside finds no messages yet.
        setColorScheme(Resources.getFont(3));

        // set the room shown on the screen
        setRoom(room);
        table.setCell(scrollPane, 0, 0);

        // initialize the status label
        statusLabel.backgroundColor=0;

        // The table becomes the content only after both of its cells are filled.
        setContent(table);

        // initialize the command manager
        commandHandler=new KeyRelay(this.table, this,
                                          false);
        // The handler is created switched off.
        commandHandler.enabled=false;
    }
    
    /**
     * Sets whether or not the subcells are scrollable.
     * 
     * @param enabled true to enable scrolling, false otherwise
     */
    public final void setScrollEnabled(final boolean enabled) {
        // The scroll settings are touched only on a real change; the flag is stored either way.
        if (scrollEnabled != enabled) {
            // Step 0 while scrolling is enabled, 32 while it is disabled.
            scrollPane.setScrollStep(enabled ? 0 : 32);
            scrollPane.setSmooth(enabled);
            scrollPane.setWrap(enabled);
        }
        scrollEnabled = enabled;
    }

    /**
     * Shows or hides the input.
     *
     * @param state the new state of the input
     */
    private void setInputEnabled(boolean state) {
        // Everything runs under the focus lock because the table cell and the focus may be changed
        // from other threads.
        synchronized (Input.getLock()) {
            // Nothing happens unless the constructor allowed input, so showInput cannot add an
            // input field to a read-only screen.
            if (!inputAllowed) return;
            // A repeated call with the same state returns early and does not swap the cell again.
            if (inputActive == state) return;
            this.inputActive=state;
            if (state) {
                // initialize the input box
                if (inputField==null) {
                    // The field is built lazily on first show and kept afterwards, so text typed
                    // into it survives hide and show.
                    inputField=new MessageInputBox();
                    inputField.setFocusable(true);
                }
                inputField.setEventListener(this);
                table.setCell(inputField, 0, 1);
                updateInputState();
            } else {
                if (inputField!=null) {
                    inputField.setEventListener(null);
                    // an empty cell takes the place of the input field
                    final Component placeholder=new Container();
                    placeholder.setSelectable(true);
                    placeholder.invalidateLayout();
                    table.setCell(placeholder, 0, 1);
                    updateInputState();
                }
            }
        }
    }

    /** Updates the commands of the windows, if any. */
    private void updateInputState() {
        Component focus=getFocusedChild();
        // The null check is implied by instanceof; only a focused TitledWindow has its frames
        // refreshed.
        if (focus!=null && focus instanceof TitledWindow)
            ((TitledWindow)focus).updateFrames();
    }

    public final boolean isInputActive() {
        return inputActive;
    }

    /**
     * Changes the color scheme of all messages except system messages.
     * 
     * @param colorScheme the new color scheme
     */
    public final void setColorScheme(final TextStyle colorScheme) {
        super.setColorScheme(colorScheme);
        // Each message row is a Container whose first item is the Label; another layout would
        // fail the casts.
        for (int i=0; i<messageList.children.size(); i++) {
            final Label item=(Label) ((Container)
                                             messageList.getItem(i)).getItem(0);
            if (!(item instanceof LinkItem))
                if (item.getId() != 1) {
                    item.setFont(colorScheme);
                }
        }
    }

    /**
     * Sets the color scheme to use for system messages.
     * 
     * @param color the color scheme, or null to use the
     *              default color scheme
     */
    public final void setSystemMessageColor(final TextStyle color) {
        // Compared by reference, so passing the same scheme again does not repaint.
        if (colorOverride != color) {
            colorOverride = color;
            for (int i=0; i<messageList.children.size(); i++) {
                Label item=(Label) ((Container)
                                             messageList.getItem(i)).getItem(0);
                if (!(item instanceof LinkItem))
                    if (item.getId() == 1) {
                        item.setFont(this.getEffectiveColor());
                    }
            }
        }
    }

    /**
     * Returns the color scheme which will be used for displaying
     * system messages.
     *
     * @return the color scheme to use
     */
    private TextStyle getEffectiveColor() {
        if (colorOverride == null)
            return getDefaultColorScheme();
        else
            return colorOverride;
    }
    public final void disableTimestamps() {
        showTimestamps=false;
    }
    
    /**
     * Sets whether the screen takes the focus (the scrollable flag is not changed).
     *
     * @param focusable the new state
     */
    public final void setScrollable(boolean focusable) {
        setFocusable(focusable);
    }

    public final boolean hasFocusableItems() {
        return hasFocusable();
    }

    public final boolean hasScrollableItems() {
        return hasScrollable();
    }

    /**
     * Changes the current room to the given <code>ChatTarget</code>.
     *
     * @param room the new room to display in the chat screen
     */
    public final void setRoom(final ChatTarget room) {
        // Selecting the current room again is a no-op, but null always detaches.
        if (room != null && room == currentRoom)
            return;
        detachRoom();

        if (room != null) {
            currentRoom = room;
            if (currentRoom.isRoom()) 
                setInputEnabled(((Room)currentRoom).roomOnline);
            
            if (inputField != null) {
                // Saved draft text is restored and consumed only when the user is not typing, so a
                // live edit is never overwritten.
                if (!inputField.hasValue()) {
                    inputField.setValue(currentRoom.pendingInput);
                    currentRoom.pendingInput = null;
                }
            }
            
            // the lines of the room shown before give way to this room's history
            onRoomCleared(room);
            room.addListener(this);
            // the conversation shown is read
            room.refreshState();
            if (room.isRoom()) {
                Room chatRoom = (Room) room;
                // The screen is registered once per room.
                if (!chatRoom.sinks.contains(this)) {
                    chatRoom.sinks.addElement(this);
                }
            }

            // append the history
            final Enumeration messages = room.messages.elements();
            synchronized (Input.getLock()) { 
                // Only the last history message scrolls into view, so loading the history scrolls
                // one time.
                while (messages.hasMoreElements()) {
                    final RoomMessage message=(RoomMessage)messages.nextElement();
                    appendMessage(message.getText(), message.getSender(), 
                        message.getTime(), !messages.hasMoreElements());
                }
            }
            statusLabel.setLabel(room.title);
        }
    }

    private void detachRoom() {
        if (currentRoom != null) {
            currentRoom.removeListener(this);
            if (currentRoom.isRoom()) {
                ((Room) currentRoom).sinks.removeElement(this);
            }
            currentRoom = null;
        }
    }

    /** Keeps the typed text in the room and detaches from the room. */
    public final void dispose() {
        if (inputField != null && inputField.hasValue() && currentRoom != null) {
            currentRoom.pendingInput = inputField.input.getValue();
            inputField.input.clear();
        }
        detachRoom();
    }

    protected final void onHide() {
        // Lets the room refresh its state when hidden while focused.
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        if (currentRoom != null && Input.isFocused(this))
            currentRoom.refreshState();
    }

    public final Component getStatusLabel() {
        return statusLabel;
    }

    final void appendMessage(String text, String nick,
                               long time, boolean scrollToEnd) {
        synchronized (Input.getLock()) {
            final StringBuffer displayBuffer=new StringBuffer();

            if (showTimestamps)
	            displayBuffer.append('[')
	                         .append(Utils.formatTime(time))
	                         .append(']');

            // label ids: 0 own message, 1 system message, 2 other users
            int labelId;
            // A null or empty nick marks a system message.
            final boolean systemMessage=nick==null || nick.length()==0;
            int backgroundColor=32768;
            TextStyle colorScheme;
	
            // A "/me " prefix, matched without regard to case, becomes an action line: "hi /me
            // waves" stays plain, "/ME waves" by bob reads "***bob waves".
            if (!systemMessage &&
                text.length() >= ACTION_PREFIX.length() &&
                text.substring(0, ACTION_PREFIX.length()).equalsIgnoreCase(ACTION_PREFIX)
            ) {
                displayBuffer.append("***").append(nick)
                             .append(' ')
                             .append(text.substring(ACTION_PREFIX.length()).trim());
            } else {
                if (nick != null && nick.length() > 0) {
                    displayBuffer.append(nick);
                    displayBuffer.append(":");
                }
		
                // Separates the timestamp or nick from the text; a system message without
                // timestamp gets no leading space.
                if (displayBuffer.length()>0)
                    displayBuffer.append(' ');
                displayBuffer.append(text);
            }
	
            if (systemMessage) {
                labelId=1;
                colorScheme=this.getEffectiveColor();
            } else if (nick.equalsIgnoreCase(UserSession.getNick())) {
                labelId=0;
                backgroundColor=14681344;
                colorScheme=this.getDefaultColorScheme();
            } else {
                labelId=2;
                backgroundColor=22736;
                colorScheme=this.getDefaultColorScheme();
            }
	
            int scrollPosition=0;
	
            final ScrollArea scrollAreaCell=messageList.getScrollParent();
            if (scrollAreaCell!=null)
              scrollPosition=scrollAreaCell.getScrollY();
	
            // At most 30 rows are kept; the oldest go first and their height is taken from the
            // saved scroll position so the view does not jump.
            while (messageList.children.size()>=30) {
                scrollPosition-=messageList.getItem(0).getHeight();
                messageList.removeItem(((Container)messageList.
                                    getItem(0)).getItem(0));
            }
            final Vector items = MessageParser.parse(displayBuffer.toString());
	
            Label item;
            for (int i = 0; i < items.size(); i++) {
                item = (Label) items.elementAt(i);
                item.setWrapped(false);
                item.setId(labelId);
                
                if (!(item instanceof LinkItem)) {
                    // System messages skip MessageFormatter and show their text as is.
                    if (labelId != 1)
                        item.setLabel(MessageFormatter.format(item.text));
                    item.setFont(colorScheme);
                    item.backgroundColor = backgroundColor;
                }
                messageList.add(item);
            }
	
            if (scrollToEnd) {
                boolean unseenMessages=false;
	
                // If the user has scrolled away from the end, new messages are treated as unseen.
                if (scrollAreaCell!=null &&
                    scrollAreaCell.getScrollY()!=
                    scrollAreaCell.getMaxScrollY()) {
                    unseenMessages=true;
                }
	
                // When the user is at the end, the newest label is scrolled into view; otherwise
                // the area goes to the end and the spacing offsets the position change.
                if (!items.isEmpty() && !unseenMessages) {
                   ((Label)items.lastElement()).scrollIntoView();
                } else if (scrollAreaCell!=null) {
                    scrollAreaCell.scrollToEnd();
                    scrollAreaCell.setSpacing(scrollPosition-scrollAreaCell.
                                              getScrollY());
                }
            }
	
            notifyStateChanged();
        }
    }

    /**
     * Sends the text written in the given input box.
     * 
     * @param input the contents of the input box
     * @return true if the text was sent successfully, false for failure
     */
    private boolean sendTypedText(final String input) {
        // Text is sent only while the input is shown; empty text is refused.
        if (inputActive && input.length() != 0) {
            ChatClient.sendMessage(this.currentRoom, input);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends and clears the text in the input box.
     */
    public final void sendAndClearInput() {
        if (inputField != null)
            if (sendTypedText(inputField.input.getValue()))
                inputField.input.clear();
    }

    /**
     * Sends a link as a message.
     * @param link The link to send.
     */
    public final void appendLink(final LinkItem link) {
        if (link != null) {
            // The link is sent as markup: a labelled link wraps its text, a bare one closes
            // itself.
            String linkText= "<a href=\"" + link.url + "\"";
            if (link.labelled)
                linkText += ">" + link.text + "</a>";
            else
                linkText += "/>";
            
            sendTypedText(linkText);
        }
    }
    
    /** Removes all messages from the screen. */
    public final void onRoomCleared(final ChatTarget chatTarget) {
        synchronized (Input.getLock()) { 
            // Rows are removed from the end so the indices still to be visited stay valid.
            for (int i=messageList.children.size()-1; i>=0; i--)
                messageList.removeItem(((Container)messageList.getItem(i)).
                                                               getItem(0));
        }
    }

    /**
     * Appends the given chat message to this widget.
     * 
     * @param target the chat room target
     * @param message the message to add
     */
    public final void onRoomMessage(final ChatTarget target,
                                    final RoomMessage message) {
        appendMessage(message.getText(), message.getSender(), message.getTime(),
                      true);
    }
    
    /**
     * Handles item events from the input field, the messages and the
     * command menu.
     * 
     * @param eventType the event type
     * @param source the source item
     * @param target the target item
     */
    public final void onItemEvent(int eventType, Component source, Component target) {
        // sendAction from the input field means the native editor's send command was chosen.
        if (target == inputField && eventType == Messenger.sendAction)
            this.sendAndClearInput();
        else if (target.getId() == 1) {
            sendAndClearInput();
        } else if (target.getId() == 2) {
            final SmileyPicker menu=new SmileyPicker();
            WindowManager.registerWindow(menu, this);
            WindowManager.showWindow(menu, false,
                                     WindowManager.defaultTransition, true);
        } else if (eventType == 2) {
            if (target instanceof SmileyPicker) {
                final SmileyPicker picker=(SmileyPicker)target;
                if (picker.type == 1)
                    insertText(picker.text);
            }
        }
    }

    /** Disables the room notices. */
    public final void disableRoomEvents() {
        this.showRoomEvents=false;
    }

    private boolean isRestoredRoom() {
        // Only a Room whose restored flag is set counts.
        if (currentRoom.isRoom() && ((Room)currentRoom).restored)
            return true;
        return false;
    }

    public final void onRoomEvent(final String occupantJid, final RoomEvent event) {
        if (currentRoom.isRoom()) {
            final Room room=(Room)currentRoom;
            setInputEnabled(room.roomOnline);

            if (event!=null) {
                String caption=null;
                // Notices show only when enabled here, not for a restored room, and when the
                // preference, false by default, is on.
                final boolean notify=showRoomEvents &&
                                     !isRestoredRoom() &&
                                     ((Boolean)Preferences.get(Keys.STATUSES,
                                                               Boolean.FALSE)).
                                     booleanValue();
                
                if (notify) {
		            if (event.kickReason==1 &&
		                !isRestoredRoom())
		                caption = "_roomkicked";
		            else if (event.kickReason==2 &&
		                     !isRestoredRoom())
		                caption = "_roombanned";
		            else if (event.leaveReason==1)
		                caption="_roomleft";
		            else if (event.leaveReason!=1 &&
		                     event.leaveReason!=2 &&
		                     room.getMemberFlags(occupantJid)==0)
		                caption = "_roomjoined";
		            
		            if (caption != null)
		                appendMessage(room.getDisplayName(occupantJid) + " " + 
		                              Strings.get(caption), null,
		                              System.currentTimeMillis(), true);
                }
            }
        }
    }

    /**
     * Returns the current room shown on the screen.
     * @return the active room
     */
    public final ChatTarget getRoom() {
        return this.currentRoom;
    }
    
    /** Returns all link items shown on the screen. */
    public final Vector getLinkItems() {
        final Vector urlItems=new Vector();
        
        for (int i=0; i<messageList.children.size(); i++) {
            final Component item=((Container)messageList.getItem(i)).getItem(0);
            if (item instanceof LinkItem)
                urlItems.addElement(item);
        }
        return urlItems;
    }
    
    public final boolean onKeyPressed(final Component component, final int direction) {
        return scrollPane.onKeyPressed(component, direction);
    }

    public final boolean onKeyReleased(final Component component, final int direction) {
        return scrollPane.onKeyReleased(component, direction);
    }

    public final boolean onKeyRepeated(final Component component, final int direction) {
        return scrollPane.onKeyRepeated(component, direction);
    }

    /**
     * Inserts the given text at the caret of the input field.
     * 
     * @param text the text to insert
     */
    public final void insertText(final String text) {
        // Throws if the input was never shown, since inputField stays null until then.
        final EditField editField=inputField;
        
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                editField.input.insert(editField.input.getCaretPosition(),
                                       text.charAt(i));
                editField.input.refresh();
            }
        }
    }
    
    public final void hideInput() {
        setInputEnabled(false);
    }
    
    public final void showInput() {
        setInputEnabled(true);
    }
    
    public final void startInput() {
        if (inputField != null)
            inputField.startEditing();
    }
    
    public final void onRoomJoined(final ChatTarget target) {
    }
    
    /**
     * Pauses the screen.
     *
     * @param layer the layer index
     */
    protected final void onHideNotify(final int layer) {
        // While focused and not in transition, the screen is shown again before the hide notice
        // goes on.
        if (!Input.isLocked())
            if (Input.isFocused(this))
                onShowNotify();
        super.onHideNotify(layer);
    }
    
    /** Resumes the screen. */
    public final void onShowNotify() {
        if (!Input.isLocked())
            if (Input.isFocused(this))
                super.onShowNotify();
    }
}

/*
 * A full-screen 360 by 640 game table window: a game area on top and a bottom panel holding a row
 * of buttons above either the table chat or other content. Subclasses supply update, paintContent
 * and onPartyStarted; tick drives update and shows queued dialogs one at a time, using state 3 to
 * mark that a dialog is up. Key presses and releases are matched against the current buttons
 * first, then some global keys, then handed on. Long vertical drags and some keys switch between
 * open tables, and the table chat and window ids tie each screen to one GameTable.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Screen extends TitledWindow implements PositionListener, Painter {

    /**
     * Height of the bottom panel. It sets the second row of the outer layout and the height of
     * tableView, and gives getTableHeight 640 - 125 = 515; being static, it is shared by every
     * screen.
     */
    private static int bottomHeight           = 125;
        
    /**
     * Found in the constructor by counting up from -1000 until Input has no screen with that id,
     * then used to register the softkeys window.
     */
    private   int    softkeysId;
    
    private   TableSoftkeys softkeys;
    
    /**
     * Stays -1 until the constructor calls setGameState(0); tick runs update only in states 0 and
     * 3, and sets 3 while a queued dialog is displayed.
     */
    int      state = -1;
    
    /**
     * Toggled each time the state moves into 0 and cleared when it moves into 2.
     */
    private   boolean      flip        = false;
    /**
     * Records the state that was left on entering state 3.
     */
    int      savedState = -1;
    
    /**
     * Passed to every dialog and window this screen registers, so their events come back through
     * one relay.
     */
    private   StateChangeRelay relay = new StateChangeRelay(this);

    
    /**
     * Key codes parallel to buttons: a key found at index i acts on buttons[i], so both arrays
     * must share one order.
     */
    private   int[]            buttonKeys = null;
    private   ButtonWidget[]     buttons;
    private   ChatScreen    gameChat;
    private   TableView    tableView;
    private   KeyListener     keyListener     = null;
    private   Container gameArea;
    private   Container roomItemCont;
    /**
     * FIFO of PendingDialog entries; tick takes only the first one, and only when no dialog is
     * being shown.
     */
    private   Vector       pendingDialogs = new Vector();
    private   TitledWindow shownDialog;
    /**
     * Sum of vertical drag deltas since the last pointer press, release or exit; once its size
     * passes 149, onDrag switches tables.
     */
    private   int wheelAcc = 0;
    
    public final void setFullscreen( boolean f )
    {
        /* ignore */
    }

    protected abstract void update(int dt);
    
    /**
     * Returns early when the state is unchanged, so asking for 0 twice toggles flip only once.
     * Example: going from 0 to 3 stores 0 in savedState.
     */
    private void setGameState( int ns )
    {
        
        if( state == ns) 
            return;
        
        int old = state;
        state = ns;
        switch( state )
        {
            case 0: 
                flip = !flip;
                break;
            case 1:
                break;
            case 2: 
                flip = false;
                break;
            case 3: 
                savedState = old;
                break;
        }
    }

    protected final void onBottomChanged( int bottom )
    {
        /* ignore */
    }
    
    public static final int getScreenWidth()
    {
        return 360;
    }

    public static final int getTableHeight()
    {
        return 640 - bottomHeight;
    }
    
    /**
     * A null items array forces highlight off, so refreshButtons never runs against cleared
     * arrays; setButtonsImpl replaces any earlier button row.
     */
    public final void setButtons( Object[] items, int[] ids, int[] keys, boolean highlight )
    {
        if( items == null )
            highlight = false;
                
        setButtonsImpl( items, ids, keys );

        if( highlight )
            refreshButtons();
        
    }
    
    public final void clearButtons() {
        setButtonsImpl( null, null, null );
	}
    
    /**
     * A "command" game gets a single start button (id 1, key 51); any other type gets standup (id
     * 2, key 49) and start (id 1, key 51). The keys go with the hints "1." and "3." on the labels.
     */
    public final void onTableState( GameTable info )
    {
        setButtonsImpl( null, null, null );
        if( "command".equals( ProfileUtil.getGameType( info.tableInfo.settings ) ) )
        {
        	Object[] buttons = new Object[1];
            buttons[0] = withKeyHint( "3.", "_start" );
            setButtons( buttons, new int[] { 1 }, new int[] { 51 }, true );
        }
        else
        {
            Object[] buttons = new Object[2];
            buttons[0] = withKeyHint( "1.", "_standup" );
            buttons[1] = withKeyHint( "3.", "_start" );
            setButtons( buttons, new int[] { 2, 1 }, new int[] { 49, 51 }, true );
        }
    }

    public final void setSeatButtons( boolean isPlayer, boolean isGaming )
    {
        Object[] items;
        int[] ids;
        int[] keys;
        String key = "2.";
        int firstItem = 0;
               
        // A seated player in a running game gets two buttons, togame (id 3, key 49) and standup
        // (id 2, key 51, hint "3."); anyone else gets standup alone (id 2, key 50, hint "2.").
        if( isPlayer && isGaming )
        {
            items = new Object[2];
            items[0] = withKeyHint( "1.", "_togame" );
            firstItem = 1;
            
            ids = new int[] { 3, 2 };
            keys = new int[] { 49, 51 };
            key = "3.";
        }
        else
        {
            items = new Object[1];
            ids = new int[] { 2 };
            keys = new int[] { 50 };
        }
                                        
        items[firstItem] = withKeyHint( key, "_standup" );
                        
        setButtons( items, ids, keys, true );
    }
    
    /**
     * The key prefix is added only when the device has no pointer events. Example: ("1.",
     * "_standup") gives "1._standup" on a keypad device and "_standup" on a touch one.
     */
    public static String withKeyHint( String key, String title )
    {   
        String s = "";
        
        if( !AppContext.hasPointerEvents() ) s += key; 
        
        s += title;
        
        return s;
    }
    
    /**
     * The chat room is read before gameChat is disposed. The table is found by the window id minus
     * 4096, undoing the 4096 + uid id given in the constructor.
     */
    protected final void onClosed()
    {
        Input.removeWindow( softkeys );
        
        ChatClient.removeRoom( gameChat.getRoom() );

        gameChat.dispose();
        
        GameTable currInfo = TableManager.getTableByUid( getId() - 4096 );
        if( currInfo != null )
        {    
            // A spectator sends a leave request, and any exception is only logged so closing goes
            // on; a player's table is auto-saved instead. Either way the table is then removed.
            if( currInfo.isSpectator() )
            {
                try
                {
                    TableClient.sendLeaveSpectator(currInfo.tableInfo.tableId);
                }
                catch( Exception ex )
                {
                    AppContext.getLogger().error( "Error sending leaveSpectatorRequest(): " + ex.toString()  );
                }
            }
            else
                SavedGameMenu.autoSave( currInfo );
            
            TableManager.removeTable( currInfo );
        }
    }
    
    protected final void onCloseStart()
    {
        // Animation is turned off while closing and back on once the window is hidden.
        animated = false;    
    }
    
    protected final void onHidden()
    {
        animated = true;
    }
    
    /**
     * Needs a current table whose chat room exists, otherwise it throws IllegalStateException
     * after the softkeys window has already been registered.
     */
    public Screen()
    {
        super( 360, 640, "_gamename" );
        setPadding(0, 0, 0, 0);
        applyTheme(null);
        // we need some unique big id..
        softkeysId = -1000;
        // Any screen already holding the id pushes it up by one until a free id is found.
        while( Input.getScreen( softkeysId ) != null )
            softkeysId += 1;
        
        softkeys = new TableSoftkeys( this );
        softkeys.setId( softkeysId );
        softkeys.setActive( false );
        Input.addWindow( softkeys, softkeysId, 0 );
        
        modal = true;
        
        // Outer layout: a single column with the game area in row 0 and the bottom panel,
        // bottomHeight tall, in row 1.
        TableView outer = new TableView( new int[] { -200 },
                                         new int[] { -200, bottomHeight } );
        outer.setScrollable( true );
        outer.setHeight( 640 );
        outer.setCellBackground(1, 0, 0x116577);
        
        // Bottom panel: row 0 holds the buttons and starts at height 0 (clearContent sets it to 50
        // when buttons exist); row 1 holds the chat or other content.
        tableView = new TableView( new int[] { -200 },
                                   new int[] { 0, -200 } );
        
        tableView.setAlign( 33 );
        tableView.setWidth( 360 );
        tableView.setHeight( bottomHeight );
        tableView.setScrollable( true );           
                
        gameChat = new ChatScreen( null, false );
        gameChat.addListener( this );
        gameChat.setScrollEnabled( false );
        gameChat.setSystemMessageColor( Resources.getFont( 0 ) );
        gameChat.disableTimestamps();
        gameChat.disableRoomEvents();
        setColorScheme( Resources.getFont( 4 ) );
        
        Room chatRoom = ChatClient.getRoomFor( TableManager.getCurrentTable() );
        
        if( chatRoom == null )
            throw new IllegalStateException( "game chat is null" );
        
        gameChat.setRoom( chatRoom );      

        gameChat.setPadding( 1, 1, 1, 1 );

        gameChat.setAlign( 33 );
        gameChat.setPainter( this );
        gameChat.setWidth( 230 );
        gameChat.setHorizontalScroll( false );
        gameChat.setScrollable( true );
        
        roomItemCont = new Container();
        roomItemCont.initContainer();
        roomItemCont.setWidth( 230 );
        roomItemCont.setScrollable( true );
        roomItemCont.setAlign( 1 ); 
        
        // With no content, the chat is placed in the content cell.
        showContent( null, null );        
        setColorScheme( Resources.getFont( 4 ) );

        gameArea = new Container();
        gameArea.initContainer();
        gameArea.setScrollable( true );
        gameArea.setPainter( this );
        
        outer.setCell( gameArea, 0, 0 );
        outer.setCell( tableView, 0, 1 );
        // The content id 4096 + table uid is what onClosed and the table lookups rely on.
        addLabeledItem( outer, title, 4096 + TableManager.getCurrentTable().uid, softkeysId, true );
        
        // Moving from -1 to 0 sets flip to true.
        setGameState( 0 );
    }
    
    /**
     * The message is queued, not shown at once: it has one OK button, is centred vertically and
     * may close itself after autoCloseDelay. An id of -1 keeps the popup's own id.
     */
    public final void showMessage( String title, String content, int id, int autoCloseDelay )
    {
        OptionPane pager = createPopup( title, content, new String[] { "OK" }, new int[] { -1 }, -1, -1, -12, 0, 0, 0, true, true, autoCloseDelay );
        if( id != -1 )
            pager.setId( id );
        queueDialog( pager );
    }
    
    /**
     * Unlike showMessage, the dialog is placed at the given top and uses toolbar -1, which
     * createPopup turns into -10.
     */
    public final void showDialog( String title, String text, String[] buttonLabels, int[] buttonIds, int leftCmdId, int rightCmdId, int top )
    {        
        queueDialog( createPopup( title, text, buttonLabels, buttonIds, leftCmdId, rightCmdId, -1, 0, 0, top, true, false, -1 ) );
    }

    private void queueDialog( OptionPane dialog )
    {
        pendingDialogs.addElement( new PendingDialog( dialog ) );
    }
    
    /**
     * Example: a popup 300 wide and 197 high, centred vertically, lands at x = (360 - 300) / 2 =
     * 30 and top = (597 - 197) / 2 = 200.
     */
    private OptionPane createPopup(String title, String text, String[] buttonLabels, int[] buttonIds, int a, int rightCmdId, int toolbarId, int d, int e, int top, boolean g, boolean centerVertically, int autoCloseDelay)
    {
        // -1 is the default for toolbarId and becomes -10; showMessage passes -12 directly.
        if(toolbarId==-1)
            toolbarId=-10;
        OptionPane popup = WindowManager.createOptionPane(title, text, buttonLabels, buttonIds, relay, a, rightCmdId, toolbarId, 0, false);
        // The popup is centred horizontally on the 360-pixel width; with centerVertically it is
        // also centred in 597 pixels of height, otherwise top is the top position.
        a = (360 - popup.getWidth()) / 2;
        if(centerVertically)
            top=(597 - popup.getHeight()) / 2;
        popup.setPosition(a, top);
        popup.autoCloseDelay=autoCloseDelay;
        return popup;
    }
    
    /**
     * Called only from paintWidget for gameArea, inside a pushed clip.
     */
    public abstract void paintContent(Graphics graphics);

    /** The game is drawn once, by paintWidget for gameArea: the window paints its background and children only. */
    public void paint(Graphics g) {
        if (isVisible()) {
            paintBackground(g);
            paint(g, getX(), getY());
        }
    }
    
    /**
     * At most one queued dialog is shown per tick, and only while no dialog is up (state not 3),
     * the screen is visible and input is not locked. Entering state 3 stores the previous state in
     * savedState, and update keeps running during state 3.
     */
    protected final void tick( int dt )
    {
        if( (state == 0) || (state == 3) )
            update( dt );        
        
        if( !pendingDialogs.isEmpty() && state != 3 
            && isVisible() && !Input.isLocked() ){
                setGameState( 3 );
                PendingDialog pending = (PendingDialog) pendingDialogs.firstElement();
                // A pending dialog carries either a ready window or an id to look up or create one.
                TitledWindow gw = pending.window != null ? pending.window : WindowManager.getOrCreateWindow( pending.windowId );
                pendingDialogs.removeElement( pending );
                shownDialog = gw;
                WindowManager.registerWindow( gw, relay );
                WindowManager.showWindow( gw, pending.hideOthers, pending.effect, pending.center );
            }
        
        super.tick( dt );
    }

    /**
     * Item 7 shows window 4094 over the others with effect 32; item 8 shows window 4095, hiding
     * the others, with effect 16. Any other id is only logged.
     */
    public void onItemEvent( int id, Component sender, Component item )
    {
        AppContext.getLogger().info( ">>>>>>>>>>>>>>>>> GameWindow.onAction(actionId): " + id + " sender.id = " + item.getId() );
        
        switch( id )
        {
            case 7: 
                showScreen( 4094, false, 32, true );
                break;
                
            case 8:
                showScreen( 4095, true, 16, true  );
                break;

            default: break;
        }        
    }

    /**
     * Becoming visible rebinds the chat to the room of the table that owns this view. Window 4095
     * is destroyed on every visibility change, shown or hidden.
     */
    protected final void onVisibilityChanged( boolean visible ) {
        GameTable info;
        Room r;
        if( visible && (info = TableManager.getTableByView( this )) != null
            && (r = ChatClient.getRoomFor( info )) != null )
            setRoom(r);
        
        WindowManager.destroyWindow( 4095, false );            
    }

    private void setColorScheme( TextStyle sc )
    {
        gameChat.setColorScheme( sc );        
    }

    private void clearContent( Component buttonRow, boolean dropButtons )
    {
        // dropButtons drops the button state too; the content cell is set again afterwards, with
        // row height 50 when present and 0 when empty.
        if( dropButtons )
        {
            tableView.setCell( null, 0, 0 );
            buttons = null;
            buttonKeys = null;
        }
        tableView.setCell( buttonRow, 0, 0 );
        tableView.setRowSize( (buttonRow != null ? 50 : 0), 0 );        
        super.refreshLayout();        
    }
      
    /**
     * The old key listener is removed before the new one is added, so it cannot stay attached
     * twice. A non-null cell is wrapped in roomItemCont, which is emptied first; otherwise the
     * chat goes back into the content cell.
     */
    private void showContent( Component cell, KeyListener p )
    {
        if( keyListener != null )
            removeListener( keyListener );
        
        keyListener = p;
        addListener( keyListener );
        
        roomItemCont.removeAll();
        
        if( cell != null )
        {            
            roomItemCont.add( cell );
            tableView.setCell( roomItemCont, 0, 1 );            
        }
        else
            tableView.setCell( gameChat, 0, 1 );
        
        super.refreshLayout();
    }

    public final void setContent( Component content, KeyListener listener )
    {
        showContent( content, listener );
    }
    
    /**
     * Builds a one-row layout with 2n + 1 columns that alternate between the sizes -200 and -201,
     * placing button i in column 2i + 1. Example: two items give columns [-200, -201, -200, -201,
     * -200] with buttons in columns 1 and 3.
     */
    private void setButtonsImpl( Object[] items, int[] buttonIds, int[] buttonKeys )
    {
        if( (items == null) || (items.length == 0) )
        {
            clearContent( null, true );
        }
        else
        {
            int buttonCount = items.length;
            int[] cols = new int[(buttonCount << 1) + 1];
            int[] buttonSizes = { -200, -201 };
            for( int i = 0; i < cols.length; i++ )
                cols[i] = buttonSizes[i % buttonSizes.length];
            
            int[] rows = { -200 };
            TableView buttonLayout = new TableView( cols, rows );
            buttonLayout.setScrollable( true );
            buttons = new ButtonWidget[buttonCount];
            
            TextStyle menuFont = Resources.getFont( 2 );
            
            for( int i = 0; i < buttonCount; i++ )
            {
                ButtonWidget button = null;
                
                // String items become styled buttons, ButtonWidget items are used as given, and
                // any other non-null type throws. Every button starts disabled and not
                // highlighted.
                if( items[i] instanceof String )
                {
                    button = new ButtonWidget( (String) items[i] );
                    button.label.textColor = 0xffffff;
                    GameNavigator.drawBackground( button );
                    button.label.setFont( menuFont );
                }
                else if( items[i] instanceof ButtonWidget )
                    button = (ButtonWidget) items[i];
                else if( items[i] != null )
                    throw new IllegalArgumentException( "Invalid type of button #" + i );
                    
                if( button != null )
                {
                    if( buttonIds != null )
                        button.setId( buttonIds[i] );

                    button.setAlign( 3 );
                    button.setEventListener( this );
                    button.setEnabled(false);
                    button.setPressedVisual(false);
                    button.setHighlighted(false);
                }
                else
                    buttonLayout.setColumnSize( (i << 1) + 1, Resources.getImage( 16 ).getWidth() );

                buttonLayout.setCell( button, (i << 1) + 1, 0 );
                
                buttons[i] = button;
            }
            
            // buttonKeys maps key codes to button indices for findButtonIndex, so its order
            // must match the order of the items array.
            this.buttonKeys = buttonKeys;
            clearContent( buttonLayout, false );                
        }        
    }

    private void refreshButtons()
    {
        if( buttons != null )
        {
            for( int i = 0; i < buttons.length; i++ )
            {
                // Only buttons whose action entry is non-zero are highlighted; buttonKeys must
                // be at least as long as buttons here.
                if( buttons[i] != null && (buttonKeys[i] != 0) )
                    buttons[i].setHighlighted( true );
            }
        }        
    }
    
    /**
     * Looks up or creates the window by id and shows it with the given hide, effect and centring
     * options.
     */
    public static void showScreen( int id, boolean hideOthers,int effect, boolean center )
    {
        WindowManager.showWindow( WindowManager.getOrCreateWindow( id ),hideOthers,effect,center);
    }

    /**
     * Only dialogs still waiting in the queue are searched; the one already shown is not affected.
     * Returns true when an entry was removed.
     */
    public final boolean removeMatchingDialog() 
    {
        for( int i = 0; i < pendingDialogs.size(); i++ )
        {
            PendingDialog pending = (PendingDialog) pendingDialogs.elementAt( i );
            // Only the first pending dialog whose window id is 109 is removed.
            if( pending.windowId == 109 )
                return pendingDialogs.removeElement( pending );
        }
        return false;
    }

    /**
     * Bypasses the queue and state 3: the window is registered with the relay and shown at once,
     * without hiding others, using effect 32.
     */
    public final void open( TitledWindow gw )
    {       
        WindowManager.registerWindow( gw, relay );
        WindowManager.showWindow( gw, false, 32, false);    
    }
    
    /**
     * Linear search that returns the first index whose key matches, or -1 when there are no
     * buttons.
     */
    private int findButtonIndex( int key )
    {
        if( buttonKeys != null )
        {
            for( int i = 0; i < buttonKeys.length; i++ )
            {
                if( key == buttonKeys[i] )
                    return i;
            }
        }
        
        return -1;
    }
    
    /**
     * A button key is consumed even when its slot holds no button. Key 42 switches to the next
     * table but still falls through to dispatchKey and Input, while 48 and 35 return at once.
     */
    public final boolean keyPressed( int key )
    {        
        int i = findButtonIndex( key );
        if( i != -1 )
        {
            if( buttons[i] != null )
                buttons[i].onPointerEnter();
            return true;
        }       
        
        if( key == 48 )
        {
            showLobby();
            return true;
        }
        else if( key == 35 )
        {
            showScreen( 210, true, 16, true );
            return true;
        }   
        else if( key == 42 )
            switchTable(true);
        
        return dispatchKey( 0, key ) || Input.handleKey( this, this, key );
    }
    
    /**
     * The index wraps around the table list. Example: with 3 tables, next from index 2 gives 0 and
     * previous from 0 gives (0 - 1 + 3) % 3 = 2. With a single table the index is unchanged and
     * only a log line is written.
     */
    private static void switchTable( boolean next )
    {
        Vector gameWindows = TableManager.getTables();
        if( !gameWindows.isEmpty() )
        {
            int oldInd = gameWindows.indexOf( TableManager.getCurrentTable() );
            int ind = next ? (oldInd + 1) % gameWindows.size() : (oldInd -1 + gameWindows.size()) % gameWindows.size();  
            if( oldInd != ind  )
            {
                AppContext.getLogger().info( "switch to table #"  + ind );
                TableManager.setCurrentTableIndex( ind );
                WindowManager.showWindowById( TableManager.getCurrentTableKey(), true, next ? 16 : 32, false );
            }    
            else
                AppContext.getLogger().info( "Only one table - no switch: " + gameWindows.size()  );
        }        
    }

    /**
     * Mirrors keyPressed: a button key releases that button and is consumed; other keys go to
     * dispatchKey and then Input.
     */
    public final boolean keyReleased( int key )
    {
        int i = findButtonIndex( key );
        if( i != -1 )
        {
            if( buttons[i] != null )
                buttons[i].release();
            return true;
        }

        return dispatchKey( 1, key ) || Input.handleKeyRelease( this, this, key );
    }
    
    /**
     * Does nothing when the chat has no room.
     */
    public final void sendChatMessage( String s )
    {
        ChatTarget gc = gameChat.getRoom();
        if( gc != null )
            ChatClient.sendMessage( gc, s );
    }
    
    /**
     * Components that cannot paint are skipped. The chat gets a filled, bordered rectangle drawn
     * beneath it. For gameArea the subclass content is drawn inside a pushed clip, and the finally
     * block restores the clip and paints the area's children even if paintContent throws.
     */
    public final void paintWidget(final Component c, final Graphics g) {
        if(!c.canPaint(g))
            return;
        else if(c==gameChat){
            GraphicsUtil.drawRectFilledBorder(g,c.getBounds(),0xefe4cb,0);
            c.paint(g);
        }else if(c==gameArea){
            GraphicsUtil.pushClip(g);
            try{
                paintContent(g);
            }finally{
                GraphicsUtil.popClip(g);
                c.paint(g);
            }
        }
    }
    
    public final void setRoom( Room room )
    {
        gameChat.setRoom( room );
    }   
    
    /**
     * Repaints only the game area's bounds, and only while the screen is visible.
     */
    public final void repaintGameArea() {      
        if(isVisible())
            Input.repaintArea( gameArea.getBounds(), gameArea.getX(), gameArea.getY() );
    }
    
    public boolean onPointer( int x, int y )
    {
        // A new press starts a fresh drag sum for table switching.
        wheelAcc = 0;

        return super.onPointer(x, y);
    }
    
    public final void onPointerExit()
    {
        wheelAcc = 0;

        super.onPointerExit();
    }
    
    public final boolean onRelease( int x, int y )
    {
        wheelAcc = 0;
        
        return super.onRelease(x, y);                
    }
    
    /**
     * Example: drags of dy 60, 60 and 40 add up to 160, which passes 149, so the next table is
     * shown (a negative sum shows the previous one) and the sum resets. The drag is still passed
     * on to the superclass.
     */
    public final boolean onDrag( int x, int y, int dx, int dy )
    {
        wheelAcc += dy;        

        if( Math.abs(wheelAcc) > 149 )
        {
            switchTable( wheelAcc > 0 );
            wheelAcc = 0;
        }                
        
        return super.onDrag( x, y, dx, dy );
    }
    
    /**
     * Set when the pointer moves inside the chat; a release inside the chat while it is set opens
     * the lobby. A cancel or any release on the chat clears it.
     */
    private boolean chatPressed = false;
    
    public final void onPointerCancelled( Component item ){
        if( item == gameChat)
            chatPressed = false;
    }
    
    public final void onPointerDragged(Component item,int w,int h,int delta){}
    
    public final void onPointerMoved( Component item, int x, int y, boolean pressed )
    {
        if( item == gameChat )
        {
            if( item.contains( x, y ) )
                chatPressed = true;
        }
    }    
    
    public final void onPointerReleased( Component item, int x, int y )
    {
        if( item == gameChat )
        {
            if( item.contains( x, y ) && chatPressed )
                showLobby();

            chatPressed = false;
        }
        
    }
    
    /**
     * The lobby is window 220, shown over the others with effect 16 and no centring.
     */
    private static void showLobby()
    {
        showScreen( 220, true, 16, false );
    }
    
    public final void repaintRegion( int x, int y, int w, int h )
    {
        if( !isVisible() ) return;
        // Clip coordinates arrive relative to gameArea and are shifted by its position.
        Input.repaintScreenArea( x + gameArea.getX(), y + gameArea.getY(), w, h );
    }      
    
    /**
     * The rectangle is repainted with the game area's position passed as its offset.
     */
    public final void repaintRegion( Rect rect )
    {
        if( !isVisible()) return;
        Input.repaintArea( rect, gameArea.getX(), gameArea.getY() );        
    }    

    public static final int getScreenHeight()
    {
        return 640;
    }

    /** Appends a local line (game log, notices) to the table chat; nothing is sent. */
    public final void appendLog( String s )
    {
        gameChat.appendMessage( s, null, System.currentTimeMillis(), true );
    }

    /** Drops the queued dialogs and closes the one shown. */
    public final void hideDialogs()
    {
        // The queue is cleared first so tick cannot bring up the next dialog; the shown one is
        // destroyed only while the state is 3, and shownDialog is cleared in either case.
        pendingDialogs.removeAllElements();
        if( state == 3 && shownDialog != null )
            WindowManager.destroyWindow( shownDialog.getId(), false );
        shownDialog = null;
    }

    /** Shows a prompt for the user in the softkey bar; "" clears it. */
    public final void setHint( String hint )
    {
        // The window title field holds the hint, and updateTitleLabel redraws it.
        title = hint;
        updateTitleLabel();
    }

    /** The table window's content was selected: the game area is drawn again. */
    protected final void onSelect( int id )
    {
        repaintGameArea();
    }

    /** A new party starts: the table screen resets its party view. */
    public abstract void onPartyStarted();
    
}

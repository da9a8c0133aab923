/*
 * A popup menu whose four pages of items are built by getMenuItems from the current table's state,
 * and whose selections come back to onCommand through the handler registered in the constructor.
 * Both methods fetch the current table from TableManager on each call rather than holding it. Page
 * 2 creates the sit-out checkbox that onCommand later flips, so "_sitout" relies on that page
 * having been built first. Commands that need a remote game or table ownership show a notice
 * instead of acting.
 */
package unnamed;

import java.util.Vector;

// Handles in-game menu commands (send message, invite, sit out, etc.)
public class GameCommandHandler extends PopupMenu
implements ActionHandler {
    /**
     * Created by getMenuItems for page 2 and flipped by onCommand for "_sitout"; replaced each
     * time that page is rebuilt.
     */
    private CheckBoxWidget sitOutCheckbox;

    // Creates the menu and registers as action handler
    public GameCommandHandler()
    {
    	// Registering under this menu's own id sends its item selections to onCommand.
    	super.setHandler(getId(), this );
    }

    // Called when a menu item is selected
    public void onCommand(String itemId, Object input)
    {
    	// Item ids are compared as strings, so each id here must match the one given to its
    	// MenuItem.
    	if( itemId.equals("_sendmsg") )
    	{
    		GameTable table = TableManager.getCurrentTable();
	      	// Messaging opens window 220 for a remote game; a local game gets the "_sendingerr"
	      	// notice instead.
	      	if( table.isRemoteGame() )
	      	{
	      		// getOrCreateWindow makes sure window 220 exists before showWindowById shows it by
	      		// id.
	      		WindowManager.getOrCreateWindow( 220 );
	      		WindowManager.showWindowById( 220, true, 16, false );
	      	}
	      	else
	      	{
	      		table.view.showMessage("_info" , "_sendingerr", -1, 2000);
      		}
      	}
      	else if( itemId.equals("_plrsingame") )
      	{
    		GameTable table = TableManager.getCurrentTable();
      		// A fresh player list window is built on each selection, registered with the window
      		// manager, then shown.
      		PlayerListMenu menu = new PlayerListMenu( table, PlayerListMenu.IN_GAME );
			WindowManager.registerWindow( menu, null );
			WindowManager.showWindow(menu, true, 16, false);
      	}
      	else if( itemId.equals("_invtplrs") )
      	{
    		GameTable table = TableManager.getCurrentTable();
    		if( table.isRemoteGame() )
    		{
    			// Inviting needs both a remote game and ownership of the table; each failed
    			// condition shows its own notice.
    			if( table.isOwner() )
    			{
      				TableClient.requestAllPlayers( 14 );
      			}
      			else
      			{
      				table.view.showMessage("_invtplrs" , "_invitowneronly", -1, 2000);
      			}
      		}
      		else
      		{
      			table.view.showMessage("_info" , "_invitsingle", -1, 2000);
      		}
		}
		else if( itemId.equals("_sitout") )
		{
    		GameTable table = TableManager.getCurrentTable();
			if( table != null )
			{
				PlayerSeat player = table.getSeat( table.playerId );
				if( player != null )
				{
					// Flips the seat flag and the checkbox together; getMenuItems seeded the
					// checkbox from isSittingOut, so both start equal.
					player.isSittingOut = !player.isSittingOut;
					sitOutCheckbox.setChecked( !sitOutCheckbox.isChecked() );
					// Reports the new sit-out state for this seat index, boxed as Integer and
					// Boolean.
					TableClient.sendSitOut( table.tableInfo.tableId, 
						new Integer(player.seatIndex), 
						new Boolean(player.isSittingOut));
					// Coming back from sit-out while still marked away repaints the game area.
					if( (player.isAway && !player.isSittingOut) )
					{
						table.view.repaintGameArea();
					}
				}
			}
		}
		else if( itemId.equals("_addjmbuyin") )
		{
    		GameTable table = TableManager.getCurrentTable();
			if( table != null )
			{
				table.getSeat( table.playerId );
				// Adds a buy-in on the current table; nothing happens when there is no table.
				table.addBuyIn();
			}
		}
		else if( itemId.equals("_gameprops") )
		{
			WindowManager.getOrCreateWindow( 800 );
			WindowManager.showWindowById( 800, 
								false, 16, true );
		}
	}

	// Builds menu items for the given tab index
	public Vector getMenuItems(int tabIndex, Object data)
	{
		// A new vector is built on each call; a page whose conditions fail returns it empty, e.g.
		// page 1 with no game state.
		Vector items = new Vector();
		TextStyle font = TextStyle.getDefault();
		GameTable table = TableManager.getCurrentTable();
		switch( tabIndex )
		{
			case 0:
				items.addElement(new MenuItem("_invtplrs" , font, (byte) 0));
				items.addElement(new MenuItem("_plrsingame" , font, (byte) 0));
				break;
			
			case 1:
				// Draw and capitulate entries appear only for a remote table that has a game
				// state.
				if( table != null && table.isRemoteGame()
					&& table.hasGameState() )
				{
					items.addElement(new MenuItem("_offerdrawn" , font, (byte) 0));
					items.addElement(new MenuItem("_capitulate" , font, (byte) 0));
				}
				break;
			
			case 2:
				if( table != null && table.isRemoteGame() )
				{
					PlayerSeat player = table.getSeat( table.playerId );
					if( player != null )
					{
						// Rebuilt on each call so it shows the seat's current sit-out flag;
						// closeOnSelect false keeps the menu open while it is toggled.
						sitOutCheckbox = new CheckBoxWidget("");
						sitOutCheckbox.setAlign(6);
						sitOutCheckbox.setChecked(player.isSittingOut);
						MenuItem checkItem = new MenuItem(sitOutCheckbox, "_sitout", font);
						checkItem.closeOnSelect=false;
						items.addElement(checkItem);
					}
				}
				break;

			case 3:
				items.addElement(new MenuItem("_gameprops" , font));
				break;
			}
			return items;
		}
	 
		 
		public final int getPageCount()
		{
			// one page for each of the tabs 0 to 3 of getMenuItems
			return 4; 
		}
	}

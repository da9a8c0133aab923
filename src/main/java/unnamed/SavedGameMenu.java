package unnamed;

import java.io.IOException;

/** 
* A saved games window.
* In mode 1 it behaves like an option window (select a slot to save the game)
* In mode 2 it behaves like a browse game window (select a slot to load the game)
*/
public final class SavedGameMenu
extends TitledWindow
{
	/** 
	* Saving game mode.
	*/
	public final static int SAVE_GAME = 1;

	/**
	* Loading game mode.
	*/
	public final static int LOAD_GAME = 2;
	
	/**
	* Constants for save record serialization
	*/
	private final static String SLOT_NAME_KEY = "sn";
	private final static String SLOT_DATA_KEY = "sd";
	private static String savePrefix = "";
	/**
	 * mode is static, so the most recently built menu sets how onSelect behaves for every
	 * instance.
	 */
	private static int mode;
	private static PreferenceStore saveStore=null;

	private final static String STAT_KEY_S = "sg_s" + 14;
	private final static String STAT_KEY_HS = "sg_hs" + 14;
	private final static String STAT_KEY_BT = "sg_bt" + 14;

	public SavedGameMenu( String title, int mode )
	{
		super( title );
		SavedGameMenu.mode = mode;

		openSaveStore();
		MenuFactory.getToolbar( -11 );
				
		Container list = MenuFactory.createVerticalList();
		boolean enabled;
		Component item=null;

		// Slots are numbered 1001 to 1005. An empty slot can be chosen only in save mode, so it
		// can be written to but not loaded.
		for( int i = 1; i <= 5; i++ )
		{
			int id = 1000 + i;
			String saveInfo = saveStore==null?"":saveStore.getString(SLOT_NAME_KEY+id, "");
			enabled = true;
			if( saveInfo.length() == 0 )
			{
				saveInfo = Strings.get("_empty") + " " + i;
				enabled = (SavedGameMenu.mode == SAVE_GAME);
			}
			item = WindowManager.getWindowFactory()
									.createMenuItem( saveInfo, id, enabled );
			item.setPadding(10, 1, 1, 1);
			list.add(item);
		}
		// Slot 1006 is the autosave slot; it appears only in load mode and is always enabled, so
		// loading it can still find no data.
		if(SavedGameMenu.mode == LOAD_GAME)
		{
			// append autosave slot item
			item=WindowManager.getWindowFactory().createMenuItem(
				"_autosave", 1006, true );
			item.setPadding(10, 1, 1, 1);
			list.add(item);
		}
				
		addLabeledItem(list, title, 131, -11, true);
		relayout();
	}

	public final void applyTheme(ImageSheet frame)
	{
		setBackgroundColor( 4491451 );
		setBorderColor( 1063256 );
		setShadow( false );
	}

	private static void openSaveStore()
	{
		saveStore=Preferences.open( savePrefix, "1.0.0" );
	}

	// Writes game save data to persistent storage slot
	private static void writeSlot( int slotId, String slotName, byte[] data )
	{
		saveStore.putString( SLOT_NAME_KEY+slotId, slotName );
		saveStore.putBytes( SLOT_DATA_KEY+slotId, data );
	}

	// Auto-saves current game to the auto-save slot
	public static void autoSave( GameTable table )
	{
		openSaveStore();
		AppContext.getLogger().debug("auto saving game with slot id "+1006);
		byte[] gameData = table.saveGameData();
		if( gameData != null )
		{
			AppContext.getLogger().debug("data size = "+gameData.length);
			writeSlot( 1006, "_autosave", gameData );
		}
		// While the menu is open it holds the same store, which this close leaves open for it.
		saveStore.close();
	}
			
	public final void onItemEvent( int event, Component source, Component target )
	{
		switch(event)
		{
			case 7:
				selectItem( getFocusedId() );
				break;
			case 8:
				WindowManager.destroyWindow(getId(), true);
				break;
		}
	}

	// Called when closed, closes save store
	protected final void onClosed()
	{
		saveStore.close();
	}

	// Called on item selection. In SAVE mode: saves game to slot.
	// In LOAD mode: loads game from slot.
	protected final void onSelect( int index )
	{
		Logger log = AppContext.getLogger();
		GameTable table;
		String slotName;
		log.debug( ">>>>>>>>>>> pressed item " + index );
		switch( mode )
		{
			case SAVE_GAME:
				table = TableManager.getCurrentTable();
				if( table != null )
				{
					slotName = table.currentTimeString();
					byte[] gameData = table.saveGameData();
					String caption;
					String text;
					if( gameData != null )
					{
						// Save mode stores under the chosen item id, which must be a slot id of
						// 1001 to 1005.
						writeSlot(index, slotName, gameData );
						caption = "_info";
						text = "_gamesaved";
					}
					else
					{
						caption = "_err";
						text = "_gamesavederr";
					}
					// Windows 131 and 4095 are closed before the message, so the message shows on
					// the table screen.
					WindowManager.destroyWindow(131, true);
					WindowManager.destroyWindow(4095, true);
					table.view.showMessage( caption, text, -1, 2000 );
				}
				else
				{
					log.error(
						"========>>> Can't find table for game saving!!!");
				}
				break;
			case LOAD_GAME:
				byte[] data = saveStore.getBytes( SLOT_DATA_KEY+index , null);
				// An empty slot just returns, and the menu stays open.
				if( data == null )
				{
					AppContext.getLogger().debug( "No saved game in slot " + index );
					return;
				}
				DataRecord savedGame=new DataRecord();
				try
				{
					savedGame.parseFrom(data);
					((GameNavigator)WindowManager.getWindowFactory())
						.openSavedGame(savedGame);
					// destroy saved game menu
					WindowManager.destroyWindow(131, false);
				}
				catch (IOException ex)
				{
					AppContext.getLogger().error("Error loading game from slot "+index+": "+ex);
					ex.printStackTrace();
					WindowManager.createOptionPane("_err", "_errgameload", null);
				}
				break;
			default:
				log.error( "SavingLoadingMenu(): Wrong window mode: " + mode );
		}
	}		
}

/*
 * Keeps the client's open game tables in a static list with a current-table index, plus a
 * first-in, first-out queue of GameEvents shared by every caller. Server response callbacks check
 * the status code: any code other than 1 gets an error dialog or table error pane, and success
 * either builds a GameEvent for the shared queue or hands it straight to one table's own queue.
 * processNextEvent takes one event per call, once queueReady is set, and dispatches it by
 * eventType to screens, to table list updates or to the matching table. The class also builds
 * table-list filters from the selected game type and stored preferences, and saves the table order
 * when the game module stops. initialize must run first, because the logger and all collections
 * stay null until it does.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * All state is static, so every caller shares one table list, one current index and one event
 * queue.
 */
final public class TableManager {
    /**
     * Gate read by processNextEvent; it starts false and becomes true in setQueueReady, so no
     * event is dispatched before initialize.
     */
    static private boolean queueReady;
    /**
     * Index into tables; setCurrentTableIndex ignores out-of-range values, and removeTable clamps
     * it to size - 1, which is -1 once the list is empty.
     */
    private static int currentTableIndex;
    /**
     * Source of GameTable.uid values for new tables; it starts at 1 in initialize and only counts
     * up, so uids are not reused until initialize runs again.
     */
    private static int nextTableId;
    /**
     * Compared with the stored "tlfversion" preference in getTableListFilters; the saved filters
     * are used only when the two are equal.
     */
    public static int tableFilterVersion = 1;
    /**
     * Read only in getTableListFilters, and only when selectedGameType is "command"; 69 and 71
     * each add one extra filter.
     */
    public static int teamGameListType;
    /**
     * Feeds the "gametype" filter, the preference key built by getFilterKey and isMoneyGame.
     */
    public static String selectedGameType = "jagmoney";
    /**
     * GameTable objects in the order they were added; new tables are appended, and an updated
     * table keeps its slot.
     */
    private static Vector tables;
    /**
     * Table ids whose enter response is cancelled in enterTable and whose leave response is
     * swallowed in onLeaveSpectatorResponse.
     */
    public static Vector enteringTableIds;
    static Logger log;
    /**
     * Shared FIFO of GameEvents; enqueue and dequeueEvent lock the Vector itself, so callbacks and
     * processNextEvent can run on different threads.
     */
    private static Vector eventQueue;
    /**
     * Maps an Integer filterKey to the ServiceGroup[] of an advanced filter response; it is
     * replaced with an empty table when the game module stops.
     */
    private static Hashtable tableFilters;
    /**
     * Key used to store advanced filter parameters in tableFilters; set through setFilterKey.
     */
    private static int filterKey;
    /**
     * Filter parameters from the last successful onStoreFilters; cleared when the game module
     * stops.
     */
    public static ServiceGroup[] tableFilterParams;
    static private Thread eventProc = null;
    /**
     * Table ids saved by handleGameModuleStopping, in list order, leaving out tables without
     * tableInfo.
     */
    static Vector storedTables;
    /**
     * Table id of the current table at the moment the game module stopped, or null if that table
     * has no tableInfo.
     */
    private static Integer currentTableId;

    /**
     * Resets the table list, the event queue and the uid counter, and must run before any other
     * method because they all use these fields.
     */
    public static void initialize(Logger log_) {
        log = log_;
        tables = new Vector();
        enteringTableIds = new Vector();
        eventQueue = new Vector();
        currentTableIndex = 0;
        nextTableId = 1;
        // setQueueReady writes through log, so log has to be assigned first.
        setQueueReady();
        tableFilters = new Hashtable();
        // With nothing stored this yields -1, while getTableListFilters reads the same key with
        // default 0, so the stored filters are skipped until a server response saves a version.
        tableFilterVersion = Preferences.getInt(Keys.FILTERS,
                                 "1.0.0",
                                 "tlfversion",
                                 -1);
              
        // instantiate the game screen
        new GameScreen(); 
    }

    /*
     * add a table or update if exists
     */
    public static GameTable addOrUpdateTable(Logger log_,
                                        int type,
                                        TableInfo tableInfo,
                                        DataRecord gameData) {
        // uid -1 marks "no existing table"; index is meaningful only when a table with the same
        // tableId was found.
        int uid = -1, index = 0;
        if (tableInfo != null && tableInfo.tableId != null) {
            // A table already open with this tableId is treated as a re-entry: its uid and list
            // slot are kept.
            GameTable table = getTableByTableId(tableInfo.tableId.intValue());
            if (table != null) {
                uid = table.uid;
                // remember the index if exists
                index = tables.indexOf(table);
            } // if!
        }
        
        // A new GameTable object is built in both cases; on re-entry it replaces the old object in
        // the list.
        GameTable table = ((GameNavigator)WindowManager.getWindowFactory()).createGameTable(log_, 
                                                                                                   type,
                                                                                                   tableInfo,
                                                                                                   gameData);
        GameCanvasView screen = null;
        // Example: the first two new tables get uids 1 and 2; re-entering the table held at index
        // 0 keeps uid 1, so its window key 4096 + 1 stays the same.
        if (uid == -1) {
            table.uid = uid = nextTableId++;
            tables.addElement(table);
        } else {
            // the table window stays and shows the new overlay
            screen = (GameCanvasView) getTable(index).view;
            table.uid = uid;
            tables.setElementAt(table, index);
        }

        // Only a game record that has a creation time passes it on; otherwise the table's own
        // value is left as built.
        if (gameData != null && gameData.createdAt != null) {
            table.setCreatedAt(gameData.createdAt);
        } // if!

        // Selects the last element of the list, which in the add case is the table just appended.
        setCurrentTableIndex(tables.size() - 1);

        // The table window (id 4096 + uid) is built for the current table.
        if (screen == null) {
            // A new table gets a fresh view that is registered with WindowManager with no event
            // listener.
            screen = new GameCanvasView(log_, (GameLogic) table);
            WindowManager.registerWindow(screen, null);
        } else {
            ((GameLogic) table).setView(screen);
        }
        // Both branches end with the view attached to the table returned to the caller.
        screen.attachGame((GameLogic) table);
        return table;
    } // addOrUpdateTable()
    
    /**
     * Returns null before initialize or with no tables; otherwise getTable bounds-checks the
     * current index and may also give null.
     */
    public static GameTable getCurrentTable() {
        if (tables == null || tables.size() == 0) {
            return null;
        }
        return getTable(currentTableIndex);
    }

    public static void setCurrentTableIndex(int currentIndex) {
        // The call is logged even when the index is then rejected.
        log.debug("TableManager.setCurrentGame(" + currentIndex + ")");
        // An out-of-range index leaves the current table unchanged; for example, 3 with three
        // tables (indices 0 to 2) is ignored.
        if (currentIndex < 0 || currentIndex >= tables.size()) {
            return;
        }
        currentTableIndex = currentIndex;
    } // setCurrent()
    
    /**
     * Returns false when the table is not in the list, and then leaves the current index as it
     * was.
     */
    public static boolean removeTable(GameTable table) {
        log.debug("removing table " + table);
        if (tables.removeElement(table)) {
            // Example: with three tables and index 2 current, removing any one leaves size 2, so
            // the index drops to 1; removing the only table sets it to -1.
            if (currentTableIndex > tables.size() - 1)
            {
                currentTableIndex = tables.size() - 1;
            }
            return true;
        } else {
            return false;
        }
    } // removeGame()
    
    /**
     * True only for the two money types named here; every other type, including "command", is not
     * a money game.
     */
    public static boolean isMoneyGame() {
        if (selectedGameType.equals("jagmoney")
                || selectedGameType.equals("chips")) {
            return true;
        } else {
            return false;
        }
    } // isMoneyGame()

    /**
     * The wait panel is closed first, whatever the result; the table is looked up before the
     * status check because both error paths need it.
     */
    public static void onSitDownSpectatorResponse(StatusInfo statusInfo,
                                                  Integer tableId,
                                                  Integer placeNumber,
                                                  Boolean reserve) {
        WindowManager.closeWaitPanel();
        GameTable table = TableManager.getTableByTableId(tableId.intValue());
        // Any status code other than 1 is a failure; code 30 shows a table error pane and returns.
        if (statusInfo.code != 1) {
            synchronized (Input.getLock()) {
                if (statusInfo.code == 30) {
                    synchronized (Input.getLock()) {
                        showTableError(statusInfo.message, table);
                    } // sync
                    return;
                }
            } // sync
            GameNavigator nav = 
                    (GameNavigator)WindowManager.getWindowFactory();
            
            // Other failures get a generic dialog, and a table with no running game offers its
            // sit-down menu again.
            nav.showDialogWithTitle(
                    statusInfo, null, null );
            if (table.tableInfo.runningGameId == null) {
                table.showSitDownMenu();
            }
            return;
        } // if (errCode)    
        
        log.debug("sitDownSpectatorResponse: table = " + table);

        // processNextEvent has no case for -1, so this event reaches the table's own queue through
        // forwardToTable.
        GameEvent event = new GameEvent();
        event.eventType = -1;
        event.tableId = tableId;
        event.placeNumber = placeNumber;
        // The reserve flag is carried in the isReady field.
        event.isReady = reserve;
        TableManager.enqueue(event);
    } // onSitDownSpectatorResponse

    /**
     * Error dialogs here use the "_errsitdownspectator" context, and the wait panel is closed
     * before the status check.
     */
    public static void onChangeSitOutResponse(StatusInfo statusInfo,
            Integer tableId, Integer placeNumber, Boolean reserve,
            Boolean active) {
        WindowManager.closeWaitPanel();
        if (statusInfo.code != 1) {
            synchronized (Input.getLock()) {
                ((GameNavigator) WindowManager.getWindowFactory())
                        .showDialogWithTitle(statusInfo, "_errsitdownspectator",
                                null);
            } // sync
            return;
        } // if (errCode)        

        // The table is only looked up for the debug log; the event itself is routed by tableId
        // later.
        GameTable table = TableManager.getTableByTableId(tableId.intValue());
        log.debug("changeSitOutResponse: table = " + table);

        // CHANGE_SIT_OUT
        GameEvent event = new GameEvent();
        // Like -1, type -10 has no case in processNextEvent and is forwarded to the table by
        // tableId.
        event.eventType = -10;
        event.tableId = tableId;
        event.placeNumber = placeNumber;
        event.isReady = reserve;
        event.isActive = active;
        TableManager.enqueue(event);
    } // onChangeSitOutResponse()
    
    /**
     * Linear scan that returns the first table whose tableInfo carries this id, skipping tables
     * without tableInfo or id; null when none matches.
     */
    public static GameTable getTableByTableId(int tableId) {
        for (int i = 0; i < tables.size(); i++) {
            GameTable table = getTable(i);
            if (table.tableInfo != null && table.tableInfo.tableId != null
                && table.tableInfo.tableId.intValue() == tableId) {
                return table;
            }
        }
        return null;
    } // getTableByTableId()

    /**
     * Matches the local uid from nextTableId, not the server table id.
     */
    public static GameTable getTableByUid(int uid) {
        for (int i = 0; i < tables.size(); i++) {
            GameTable table = getTable(i);
            if (table.uid == uid) {
                return table;
            }
        }
        return null;
    } // getTableByUid

    public static void enterTable(StatusInfo statusInfo, 
                                  TableInfo tableInfo,
                                  DataRecord gameData) {
        // This check runs before the status code is looked at, so a cancelled id is skipped
        // whether or not the enter succeeded.
        if (tableInfo != null 
            && enteringTableIds.contains(tableInfo.tableId)) {
            log.debug("SKIP ENTERING to the table " + tableInfo.tableId);
            TableClient.cancelEntering(tableInfo.tableId);
            return;
        }
        // On failure during connection restore, the next table is restored at once and a key is
        // appended to the message.
        if (statusInfo.code != 1) {
            WindowManager.closeWaitPanel();

            String msg = statusInfo.message;                     
            if (TableClient.isRestoring()) {                     
                TableClient.restoreNextTable();                                         
                msg = msg + "\n_rectabledel";                     
            }

            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(
                    statusInfo, null, msg);
            return;
        } // if            

        // The -8 case of processNextEvent reads the table data from playerInfo, which is why
        // tableInfo goes there.
        GameEvent event = new GameEvent();
        event.eventType = -8;
        event.playerInfo = tableInfo;
        event.gameData = gameData;
        TableManager.enqueue(event);        
    } // enterTable()
    
    public static void queueRequest(int eventType, Integer tableId, 
            String tableName,
            Integer placeNum, 
            Long clientTime,
            TableInfo playerInfo,
            DataRecord gameData,
            PlayerResult[] results,
            ServiceOption player,
            Integer playerId,
            String nick,
            int timerType,        
            byte[] binData,
            Long clientTimeDelta,
            ServiceEntry params,
            Integer tag) { 
        
        // This maps the parameters onto GameEvent fields that have different names. player
        // goes to tableInfo, results to spectatorList, clientTimeDelta to expireTime, params to
        // chatInfo and tag to amount. Handlers read those field names.
        GameEvent event = new GameEvent();
        // eventType decides which fields the handler reads; cases 21 and 37 use tableName,
        // playerName, playerId and playerInfo, while case 42 uses tableInfo.name and placeNumber.
        event.eventType = eventType;
        event.tableId = tableId;
        event.tableName = tableName;
        event.tableInfo = player;
        event.placeNumber = placeNum; 
        event.gameData = gameData;
        event.spectatorList = results;
        event.gameBytes = binData;
        event.playerId = playerId;
        event.playerName = nick;
        event.timerType = timerType;
        event.timestamp = clientTime;
        event.playerInfo = playerInfo;
        event.expireTime = clientTimeDelta;
        event.chatInfo = params;
        event.amount = tag;

        // Every request goes through the shared queue, so it is handled only when processNextEvent
        // reaches it.
        TableManager.enqueue(event);        
    } // queueRequest()

    /**
     * A null tableId means nothing is logged or reported.
     */
    public static void logMoveError(Integer tableId, StatusInfo statusInfo) {
        if (tableId != null) {
            log.error("Move error #" + statusInfo.code + ": " + statusInfo.message);
            TableManager.reportException(tableId);
        } // if
    } // logMoveError() 
    
    /**
     * Sends the in-memory log as a report, closes the current table's window and then asks the
     * server to enter the table again.
     */
    public static void reportException(Integer tableId) {
        StringBuffer buf = new StringBuffer();
        buf.append("======= Exception auto generation =======\n");
        // The cast requires the application logger to be a MemoryLogger.
        buf.append(((MemoryLogger) AppContext.getLogger()).toString());
        ChatClient.sendReport(buf.toString());
        // The window closed is the one keyed by the current table's 4096 + uid, not looked up from
        // tableId; with no current table the key is -1.
        WindowManager.destroyWindow(getCurrentTableKey(), true);
        TableClient.requestEnterTable(tableId, "", 
                              "_recovergame", true, null);
    } // reportException()    
    
    /**
     * Failures only show a dialog; a success for an unknown or null tableId does nothing.
     */
    public static void onStandUpResponse(StatusInfo statusInfo, 
                                       Integer tableId) {
        if (statusInfo.code != 1) {
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(
                                                statusInfo, null, null);
            return;
        }
        
        GameTable table = null;
        if (tableId != null) {
            table = getTableByTableId(tableId.intValue());
            if (table != null) {
                // first remove the pending buyin request
                Vector inGameQueue = table.inGameQueue;
                // The table's own queue is locked while it is scanned, so nothing is added or
                // taken during the removal.
                synchronized (inGameQueue) {
                    for (int i = 0; i < inGameQueue.size(); i++) {
                        GameEvent _e = (GameEvent)inGameQueue.elementAt(i);
                        // Only the first type-34 event is removed; the break also keeps the loop
                        // from reading indexes shifted by the removal.
                        if (_e.eventType == 34) {
                            inGameQueue.removeElementAt(i);
                            log.debug("Removing REQUEST_BUYIN from queue"
                                                          + " by index " + i);
                            break;
                        } // if
                    } // for
                } // sync
                
                // The stand-up event goes straight to the table's queue, not through the shared
                // TableManager queue.
                GameEvent event = new GameEvent();
                event.eventType = -2;
                event.tableId = tableId;
                table.queueEvent(event);
            } // else
        } // if    
    } // onStandUpResponse()
    
    public static void setTablePlayers(StatusInfo statusInfo, 
                                       ServiceOption[] playerInfos, 
                                       Integer tableId) {
        // Errors are dropped without any dialog.
        if (statusInfo.code != 1) {
            return;
        }
        
        GameTable table = null;
        if (tableId != null) {
            // The id is looked up as a tableId, not as GameTable.uid.
            table = getTableByTableId(tableId.intValue());
            if (table != null) {
                // The player array is copied into a Vector in its original order before being
                // handed to the table.
                Vector playerList = new Vector(playerInfos.length);
                for (int i = 0; i < playerInfos.length; i++) {
                    playerList.addElement(playerInfos[i]);
                } // for
                table.setPlayers(playerList);
            }
        }
    } // setTablePlayers()
    
    public static void onLeaveTableResponse( StatusInfo statusInfo, Integer tableId) {
        // The status is carried in the event so the table itself handles a failed leave; an event
        // for an unknown table is dropped.
        GameEvent event = new GameEvent();
        event.eventType = -6;
        event.statusInfo = statusInfo;
        event.tableId = tableId;
        GameTable table = null;
        if (tableId != null) {
            table = TableManager.getTableByTableId(tableId.intValue());
        }
        if (table != null) {
            table.queueEvent(event);
        } // if
    } // onLeaveTableResponse()
    
    public static ServiceEntry[] getTableListFilters() {
        // Builds the filter list in a fixed order: game type, then one optional team filter, then
        // the stored filters for this game type.
        Vector filters = new Vector();
        ServiceData gameTypeFilter = new ServiceData();
        gameTypeFilter.stringValue = selectedGameType;
        // The game-type filter always comes first. Filter 3 carries a string value and filter 4 a
        // boolean, as set in the ServiceData fields below.
        filters.addElement(new ServiceEntry("gametype", gameTypeFilter,
                3, null, null));
        
        AppContext.getLogger().debug("getTableListFilter: selectedGameType = "
                + selectedGameType + " teamGameListType = " + teamGameListType);
        // Example: type "command" with teamGameListType 69 and two stored filters of a matching
        // version gives four entries: gametype, playernick and the two stored ones.
        if (selectedGameType.equals("command")) {
            switch (teamGameListType) {
                case 69:
                    ServiceData myTeamFilter = new ServiceData();
                    myTeamFilter.stringValue = UserSession.getNick();
                    filters.addElement(new ServiceEntry("playernick",
                            myTeamFilter, 3, null, null));
                    break;
                case 71:  
                    ServiceData hideFinishedFilter = new ServiceData();
                    hideFinishedFilter.boolValue = new Boolean(true);
                    filters.addElement(new ServiceEntry("gamestarted",
                            hideFinishedFilter, 4, null, null));
                    break;
                default:
                    break;
            }
        } // if

        // tabIndex is read and logged; nothing else in this method uses it.
        int tabIndex = Preferences.getInt(Keys.PARAMS, "1.0.0",
                "tabselectedindex", 0);
        AppContext.getLogger().debug(
                "===========> getTablesFilter: tabIndex = " + tabIndex);
        int currentVersion = Preferences.getInt(Keys.FILTERS,
                "1.0.0",
                "tlfversion", 0);
        // Stored filters are used only when the saved "tlfversion" equals tableFilterVersion; for
        // example, saved 3 and current 3 loads them, saved 0 and current -1 does not.
        if (currentVersion == tableFilterVersion) {
            // The preference key depends on selectedGameType, so each game type keeps its own
            // saved filters.
            byte[] bData = Preferences.getBytes(Keys.FILTERS,
                    "1.0.0", getFilterKey());
            if (bData != null) {
                // decode it & add items to the filters vector
                ServiceList data = new ServiceList();
                // On a decode failure the error is only logged, and the failed list (no items)
                // adds no filters.
                try {
                    data.parseFrom(bData);
                } catch (IOException e) {
                    log.error("getTablesFilter(): can't decode filter!");
                    e.printStackTrace();
                }
                // The null check on items covers both an empty list and a failed decode.
                for (int i = 0; data.items != null && i < data.items.length; i++) {
                    filters.addElement(data.items[i]);
                }
            }
        }

        // Copies the Vector into an array of the same order and length.
        ServiceEntry[] result = new ServiceEntry[filters.size()];
        for (int i = 0; i < filters.size(); i++) {
            result[i] = (ServiceEntry) filters.elementAt(i);
        } // for
        return result;
    } // getTableListFilters()
    
    /**
     * On failure the wait panel is closed, and code 30 goes to the table error pane without a
     * table while other codes show a dialog.
     */
    public static void onFilterStateResponse(ServiceGroup[] params, 
                                             StatusInfo statusInfo,
                                             int showParams, 
                                             int tableListType) {
        if (statusInfo.code != 1) {
            WindowManager.closeWaitPanel();
            
            if (statusInfo.code != 30) {
                ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(
                        statusInfo, null, null);
                return;
            }
            
            if (statusInfo.code == 30) {
                synchronized (Input.getLock()) {
                    showTableError(statusInfo.message, null);
                } // sync
                return;
            } 
        } // if (errCode)

        // if it's advanced filters request put this one to hashtable
        if (showParams == 2
                && (tableListType != 2 && 
                        tableListType != 3)) {
            tableFilters.put(new Integer(filterKey), params);
        }
        // The list screen is shown before the wait panel closes.
        GameNavigator.showListScreen(params, showParams,
                tableListType);
        WindowManager.closeWaitPanel();
    } // onFilterStateResponse()
    
    /**
     * On success the parameters are kept, the server's version is saved and the filter screen is
     * shown.
     */
    public static void onStoreFilters(StatusInfo statusInfo,
           ServiceGroup[] params,
           Integer tableVersion) {
        if (statusInfo.code != 1) {
            WindowManager.closeWaitPanel();
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(
                    statusInfo, null, null);
            return;
        } // if error
        
        // store params
        tableFilterParams = params;
        log.debug(">>> Store table filters params...");

        // update local table version
        if (tableVersion != null) {
            tableFilterVersion = tableVersion.intValue();
            Preferences.putInt(Keys.FILTERS, "1.0.0",
                    "tlfversion", tableFilterVersion, true);
        }
        GameNavigator.showTablesFilter(params);
        WindowManager.closeWaitPanel();
    } // onStoreFilters()
    
    /*
     * create key for current table filter
     */
    public static String getFilterKey() {
        return "keys_" + selectedGameType;
    } // getFilterKey()
    
    /**
     * Window key of the current table: a table with uid 3 gives 4099; -1 with no current table.
     */
    public static int getCurrentTableKey() {
        if (getCurrentTable() == null) {
            return -1;
        }
        return 4096 + getCurrentTable().uid;
    } // getCurrentGameKey()
    
    /**
     * Returns the live list, so changes made by a caller change the manager's own table list.
     */
    public static Vector getTables() {
        return tables;
    } // getTables()
    
    /**
     * Returns null instead of throwing for an index outside the list.
     */
    public static GameTable getTable(int index) {
        if (index < 0 || index >= tables.size()) {
            return null;
        }
        return (GameTable)tables.elementAt(index);
    } // getTable()

    /**
     * Compares views by identity, so only the exact window object matches.
     */
    public static GameTable getTableByView(Screen window) {
        for (int i = 0; i < tables.size(); i++) {
            GameTable table = (GameTable)tables.elementAt(i);
            if (table.view == window) {
                return table;
            }
        }
        return null;
    } // getTableByView()
    
    /**
     * On success shows the player list in invite mode with a SoundSettings listener, then closes
     * the wait panel.
     */
    public static void inviteAllPlayers(StatusInfo statusInfo,
                                        ServiceOption[] players) {
        if (statusInfo.code != 1) {
            WindowManager.closeWaitPanel();
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(
                                            statusInfo, null, null);
            return;
        }
        
        PlayerListMenu list = new PlayerListMenu(
                                players, 
                                "_plrsinthegame", 
                                PlayerListMenu.INVITE);
        list.setTitleKey("_invite");
        
        WindowManager.registerWindow(list, new SoundSettings(list));
        WindowManager.showWindow(list, true, 16, true);
        WindowManager.closeWaitPanel();
    } // onGetAllPlayersResponse()
    
    public static void onInviteResponse(StatusInfo statusInfo,
                                        int inviteType,
                                        String message) {
        WindowManager.closeWaitPanel();
        
        // Code 22 is shown in the "_info" context; every other failure code uses "_err".
        if (statusInfo.code != 1) {
            String context = "_err";
            if (statusInfo.code == 22) {
                context = "_info";
            } // if
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(
                                        statusInfo, context, null);
            return;
        }
        
        // inviteType 0 shows nothing on success; a value other than 1 to 3 leaves the key empty.
        if (inviteType != 0) {
            String invMessage = "";
            switch (inviteType) {
                case 1:
                    invMessage = "_invtogame";
                    break;
                case 2:
                    invMessage = "_invmsg";
                    break;
                case 3:
                    invMessage = "_invsms";
                    break;
                default:
                    break;
            } // switch
            // Example: inviteType 2 with message "x" gives "_invmsg _invcommmsg x".
            String msg = invMessage + " _invcommmsg " + message;
            synchronized (Input.getLock()) {
                // Requires a current table; the message is shown on its view with a duration of
                // 2000.
                TableManager.getCurrentTable().view.showMessage("_info", msg, 
                                                            -1, 2000);
            } // sync
        } // if
    } // onInviteResponse()
    
    /**
     * Handles at most one event per call, so the shared queue drains only as often as this is
     * called.
     */
    public static void processNextEvent() {
        if (!queueReady) {
            return;
        }
        
        GameEvent event = dequeueEvent();
        if (event == null) {
            return;
        } // if    
        
        log.debug("===========> TableManager event: " + event.eventType);
        switch (event.eventType) {
        
            // come up spectator response
            case -8: {
                log.debug("==================================> comeUpSpectatorResponse");
                // The table data comes from playerInfo, as set by enterTable.
                GameTable table = ((GameNavigator)WindowManager.getWindowFactory()).addRemoteTable(event.playerInfo, 
                                                                                    event.gameData);
                
                table.logger.debug("---------------------------------> initUserStatus()");
                
                // A spectator with no chosen place at a table with no running game gets the
                // sit-down menu.
                if (table.isSpectator() && table.selectedPlace == -1
                        && table.tableInfo.runningGameId == null) {
                    table.showSitDownMenu();
                } else if (!table.isSpectator() && table.tableInfo.runningGameId == null) {
                    // still seated at a re-entered table: start and stand-up buttons
                    table.view.onTableState(table);
                }
                
                Boolean reserve;
                // A missing reserve flag counts as false.
                if ((reserve = event.playerInfo.reserve) != null) {
                	// hold reserve flag
					table.reserve = reserve.booleanValue();
				} else {
					table.reserve = false;
				}
                
                // restore invite password of protected table
                String access = ProfileUtil.getStringAttr(event.playerInfo.settings,
                        "access");
                if (access != null && access.equals("protected")) {
                    table.password = ProfileUtil.getStringAttr(
                            event.playerInfo.settings, "password");
                }

                // update selected game if it's not set
                if (selectedGameType == null) {
                    selectedGameType = table.getGameType();
                } // if
                
                // if we are in the state of connection restoring
                if (TableClient.isRestoring()) {
                    // Restoring advances to the next table; if that was the last one, the last
                    // played table is shown instead of this one.
                    TableClient.restoreNextTable();
                 
                    // restoring finished: show the last played table
                    if (!TableClient.isRestoring()) {
                        Integer tableId = TableClient.getLastTableId();
                        if (tableId != null) {
                            GameTable _table = getTableByTableId(tableId.intValue());
                            if (_table != null) {
                                // show the screen without animation
                                _table.view.animated = false;
                                WindowManager.showWindow(_table.view, true, 
                                        16, false);
                                _table.view.animated = true;
                            } else {
                                AppContext.getLogger().error("Last played table not found: " + tableId);
                            } // if
                        } else {
                            AppContext.getLogger().error("Last played table hash code is null");
                        } // else
                    }else{
                        // While restoring continues, each entered table is shown without
                        // animation.
                        table.view.animated = false;
                        WindowManager.showWindow(table.view, true, 
                                        16, false);    
                    }
                } else {
                    WindowManager.showWindow(table.view, true, 
                                    16, false);
                } // if

                WindowManager.closeWaitPanel();

                // An open table list (window 8) is refreshed so it reflects the table just
                // entered.
                TableListScreen tableList = (TableListScreen)WindowManager.getWindowById(8);
                if (tableList != null) {
                    tableList.refreshTableList();
                }
                break;
            }

            case -7: {
                // Passes the game records from onGameStateResponse to the saved-games screen
                // (window 106) if it is open.
                MyGamesListScreen loadScreen = (MyGamesListScreen)WindowManager.getWindowById(106);
                if (loadScreen != null) {
                    loadScreen.refreshTables(event.gameDataList);
                }
                break;
            }

            case -5:
                // Successful table creation only closes window 101; the table data in the event is
                // not read here.
                WindowManager.destroyWindow(101, false);
                break;

            case -4:
                // Hands the table infos from onTableListResponse to the table list.
                TableListScreen.addTables(event.playerInfoList);
                break;

            // leave spectator response
            case -3: {
                GameTable table = getTableByTableId(event.tableId.intValue());
                AppContext.getLogger().debug("leaveSpectatorResponse(): table = " + table);

                // During connection restore the table is kept rather than destroyed.
                if (!TableClient.isRestoring()) {
                    destroyTable(table);
                } // if
                break;
            }

            case 2:
                // Destroys the table with this id; destroyTable ignores an unknown id because the
                // lookup gives null.
                destroyTable(getTableByTableId(event.tableId.intValue()));
                break;

            // invitation to a table
            case 21:
            case 37: {
                TableInfo info = event.playerInfo;
                String tableName = event.tableName;
                String nick = event.playerName;
                Integer playerId = event.playerId;
                StringBuffer text = new StringBuffer();
                // The text is built from keys and names: table name or a system opener, the table
                // description or a newline, the inviter's nick and the closing key.
                if (tableName != null) {
                    text.append(tableName);
                    text.append(" _invreqmsgstart");
                } else {
                    text.append("_invreqsystemmsgstart");
                }
                text.append(info == null ? "\n"
                        : ((GameNavigator)WindowManager.getWindowFactory()).describeTableForInvite(info));
                if (nick != null) {
                    text.append(nick);
                    text.append('\n');
                }
                text.append("_invreqmsgend");
                // The listener gets the inviter's playerId for the answer.
                InviteListener listener = new InviteListener(playerId);
                OptionPane dialog = WindowManager.createOptionPane("_invinfidialogcaption",
                        text.toString(), new String[]{"_yes", "_no"},
                        new int[]{1, 2}, listener, 1, 2, -10, 0, true);
                // Centres the dialog in a 360 by 597 area; a dialog 300 wide gets x = 30.
                dialog.setPosition((360 - dialog.getWidth()) / 2,
                        (597 - dialog.getHeight()) / 2);
                dialog.timeout = 1000L;
                WindowManager.showWindow(dialog, false, 16, true);
                break;
            }

            // game module started
            case 32:
                // The pane gets a TableRetryListener, which is given no table or event data.
                WindowManager.createOptionPane("_info", "_gamemodulestarted", null, null,
                        new TableRetryListener(), -1, -1, -14, 0);
                break;

            // game module stopping
            case 33:
                // Shows the stop notice and saves the table order before filters are reset.
                handleGameModuleStopping();
                break;

            // ask for the table password
            case 36: {
                WindowManager.closeWaitPanel();
                // The table id goes into the password dialog so the entered password belongs to
                // that table.
                Integer tableId = event.tableId;
                EditField passwordField = new EditField("");
                passwordField.setEditable(true);
                passwordField.setFocusable(true);
                passwordField.setAlign(17);
                passwordField.setConstraints(65536);
                passwordField.setHint("_eterpass");
                PasswordDialog dialog = new PasswordDialog(360, 597, "_eterpass",
                        passwordField, tableId);
                MenuFactory.getToolbar(-11);
                Panel panel = new Panel();
                panel.setMargins(10, 5, 10, 5);
                panel.add(passwordField);
                // The panel with the field is added under id 107, the same id shown below.
                dialog.addLabeledItem(panel, "_eterpass", 107, -11, false);
                dialog.relayout();
                WindowManager.registerWindow(dialog, dialog.getEventListener());
                // The dialog is registered with its own event listener, then shown by id 107.
                WindowManager.showWindowById(107, false, 16, true);
                break;
            }

            case 40: {
                // Cases 40 to 45 only update an open table list (window 8); when it is closed the
                // event is dropped.
                Integer tableId = event.tableId;
                TableInfo info = event.playerInfo;
                TableListScreen tableList = (TableListScreen)WindowManager.getWindowById(8);
                if (tableList != null) {
                    tableList.onTableCreated(tableId, info);
                }
                break;
            }

            case 41: {
                Integer tableId = event.tableId;
                TableListScreen tableList = (TableListScreen)WindowManager.getWindowById(8);
                if (tableList != null) {
                    tableList.onTableDestroyed(tableId);
                }
                break;
            }

            case 42: {
                Integer tableId = event.tableId;
                int place = event.placeNumber.intValue();
                // tableInfo here is the ServiceOption that queueRequest stored from its player
                // argument.
                String name = event.tableInfo.name;
                TableListScreen tableList = (TableListScreen)WindowManager.getWindowById(8);
                if (tableList != null) {
                    tableList.onPlaceBusy(tableId, name, place);
                }
                break;
            }

            case 43: {
                Integer tableId = event.tableId;
                int place = event.placeNumber.intValue();
                TableListScreen tableList = (TableListScreen)WindowManager.getWindowById(8);
                if (tableList != null) {
                    tableList.onPlaceEmpty(tableId, place);
                }
                break;
            }

            case 44: {
                Integer tableId = event.tableId;
                TableListScreen tableList = (TableListScreen)WindowManager.getWindowById(8);
                if (tableList != null) {
                    tableList.onTableStarted(tableId);
                }
                break;
            }

            case 45: {
                Integer tableId = event.tableId;
                TableListScreen tableList = (TableListScreen)WindowManager.getWindowById(8);
                if (tableList != null) {
                    tableList.onTableStopped(tableId);
                }
                break;
            }

            default:
                // Every other type, such as -1, -9, -10 and in-game events from queueRequest, goes
                // to the matching table's queue.
                forwardToTable(event);
                break;
        }
    } // processNextEvent()


    /**
     * Shows a pane with a ResumeListener, saves the open table ids and the current one, refreshes
     * the table list and drops the cached filters.
     */
    private static void handleGameModuleStopping() {
        WindowManager.createOptionPane("_info", 
                                       "_gamemodulestopped", 
                                       null, 
                                       null,
                                       new ResumeListener(),
                                       -1,
                                       -1,
                                       -14,
                                       0);

        // save current table order
        Vector tables = TableManager.tables;
        // The table ids and the current id are saved so the order can be restored after the module
        // resumes. A local game has no tableInfo and is not stored; a current table exists while
        // the list is not empty.
        if (tables != null && tables.size() > 0) {
            storedTables = new Vector(tables.size());
            for (int i = 0; i < tables.size(); i++) {
                GameTable table = (GameTable) tables.elementAt(i);
                if (table.tableInfo == null) continue;
                storedTables.addElement(table.tableInfo.tableId);
                log.debug("handleGameModuleStopping(): stored table " 
                                                    + table.tableInfo.tableId);
            } // for
            
            // save current table
            currentTableId = getCurrentTable().tableInfo != null ? getCurrentTable().tableInfo.tableId : null;
            log.debug("handleGameModuleStopping(): current table = " + currentTableId);
        } // if
        
        TableListScreen tableList = 
            (TableListScreen)WindowManager.getWindowById(8);
        if (tableList != null) {
            tableList.refreshTableList();
        }
        
        // Filter caches are emptied, so later filter requests start without cached parameters.
        tableFilters = new Hashtable();
        tableFilterParams = null;        
    } // handleGameModulStopping()

    /**
     * A null table is ignored; otherwise the table leaves the list first and its windows close
     * after.
     */
    static void destroyTable(GameTable table) {
        AppContext.getLogger().debug("destroyTable(): table = " + table);
                
        if (table == null) {
            return;
        }

        TableManager.removeTable(table);

        // its buy-in pane (109) closes with it
        WindowManager.destroyWindow(109, false);
        WindowManager.destroyWindow(table.view.getId(), true);
    } // destroyTable()
    

    /**
     * Events without a tableId, or for a table not in the list, are dropped silently.
     */
    private static void forwardToTable(GameEvent event) {
        if (event.tableId != null) {
            GameTable table = getTableByTableId(event.tableId.intValue());
            if (table != null) {
                table.queueEvent(event);
            }
        }
    } // forwardToTable()


    public static void onTableProfileUpdated(StatusInfo statusInfo, 
                                         TableInfo profileInfo) {
        log.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        log.debug(" PROFILE Updated ");        
        log.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        
        // The wait panel and window 101 close before the status check, so they close on failure as
        // well.
        WindowManager.closeWaitPanel();
        WindowManager.destroyWindow(101, true);

        if (statusInfo.code != 1) {
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(
                                        statusInfo, null, null);
            return;
        }
        
        // obtain game
        GameTable table = getTableByTableId(profileInfo.tableId.intValue());
        if (table != null) {
            table.updateSettings(profileInfo);
        } else {
            log.error("handleUpdateTableProfileResponse(): " +
                    "Can't find table for profile updating!");
        }
    } // onTableProfileUpdated()
    
    public static void onGameStateResponse(StatusInfo statusInfo, 
                                            DataRecord[] data) {
        if (statusInfo.code != 1) {
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(statusInfo, 
                                                                null, null);
            return;
        }
        // The -7 event later refreshes the saved-games screen with these records.
        GameEvent event = new GameEvent();
        event.eventType = -7;
        event.gameDataList = data;
        TableManager.enqueue(event);
    } // onGameStateResponse()
    
    public static void onGameLoadResponse(StatusInfo statusInfo) {
        if (statusInfo.code != 1) {
            WindowManager.closeWaitPanel();
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(statusInfo, 
                    null, "_errgameload\n" + statusInfo.message);
            return;
        }
        // A successful load closes the saved-games screen (window 106).
        WindowManager.destroyWindow(
                106, false);        
    } // onGameLoadResponse()    
    
    public static void onKickedResponse(StatusInfo statusInfo, 
                                           String nick ) {
        WindowManager.closeWaitPanel();
        if (statusInfo.code != 1) {
            String context = "_err";
            // Code 25 is shown in the "_info" context; every other failure code uses "_err".
            if (statusInfo.code == 25) {
                context = "_info";
            } // if
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(
                                        statusInfo, context, null);
            return;
        }

        // show the kick notice
        getCurrentTable().view.showMessage("_info", 
            nick + " _kicked", -1, 2000);
    } // onKickedResponse()


    public static void onLeaveSpectatorResponse(StatusInfo statusInfo,
            Integer tableId) {
        // An id cancelled in enterTable is removed here and its leave response is ignored, even an
        // error; Integer values match by equality.
        if (enteringTableIds.removeElement(tableId)) {
            return;
        }

        if (statusInfo.code != 1) {
            ((GameNavigator) WindowManager.getWindowFactory())
                    .showDialogWithTitle(statusInfo, null, null);
            return;
        } // if (errCode)        

        // The -3 handler destroys the table unless a connection restore is running.
        GameEvent event = new GameEvent();
        event.eventType = -3;
        event.tableId = tableId;
        TableManager.enqueue(event);

    } // onLeaveSpectatorResponse()
    
    /**
     * Asks the server to enter every open table with tableInfo again, sending the saved password
     * where one exists.
     */
    public static void reenterTables(StatusInfo statusInfo) {
        if (statusInfo.code != 1) {
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(
                                        statusInfo, null, null);
            return;
        } // if (errCode)        
        
        // collect ids and invite passwords of the open tables
        Vector tableIds = new Vector();
        Hashtable passwords = new Hashtable();
        for (int i = 0; i < tables.size(); i++) {
            GameTable table = getTable(i);
            if (table.tableInfo != null) {
                tableIds.addElement(table.tableInfo.tableId);
                if (table.password != null) {
                    passwords.put(table.tableInfo.tableId, 
                                        table.password);
                } // if
                // The restore state is reset once for each table with tableInfo, before any enter
                // request is sent.
                TableClient.resetRestoreState();
            } // if
        } // for
        for (int i = 0; i < tableIds.size(); i++) {
            Integer tableId = (Integer)tableIds.elementAt(i);
            String invPassword = 
                    (String)passwords.get(tableId);
            // A table without a saved password is entered with an empty string.
            if (invPassword == null) {
                invPassword = "";
            } // if
            TableClient.requestEnterTable(tableId, invPassword, 
                                  null, false, null);
        } // for        
    } // reenterTables()
    
    public static void closeAllTables(StatusInfo statusInfo) {
        // A null status skips the dialog, and an error status still closes the tables.
        if (statusInfo != null && statusInfo.code != 1) {
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(statusInfo,
                    "_info", null);
        }
        
        // close the tables without confirmation, from the last one down to the first
        for (int i = tables.size() - 1; i >= 0; i--) {
            destroyTable(getTable(i));
        } // for                      
    } // onCloseTablesResponse()     
    
    public static void onTableListResponse(StatusInfo statusInfo, 
                                           TableInfo[] tablesInfos,
                                           Integer tableVersion) {
        if (statusInfo.code != 1) {
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(statusInfo,
                                                null, null);
            return;
        }
        GameEvent event = new GameEvent();
        event.eventType = -4;
        event.playerInfoList = tablesInfos;
        // The new version is saved before the event is queued, so getTableListFilters compares
        // against it afterwards.
        if (tableVersion != null) {
            tableFilterVersion = tableVersion.intValue();
            Preferences.putInt(Keys.FILTERS, "1.0.0",
                    "tlfversion", tableFilterVersion, true);
        }        
        
        enqueue(event); 
    } // onTableListResponse()
    
    public static void onCreateTableResponse(StatusInfo statusInfo, 
                                              TableInfo tableInfo) {           
         // Error dialogs use the "_errcreatetable" context; success queues a -5 event, which
         // closes window 101.
         if (statusInfo.code != 1) {
             WindowManager.closeWaitPanel();
             ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(statusInfo,
                     "_errcreatetable", null);
             return;
         }
         
         GameEvent event = new GameEvent();
         event.eventType = -5;
         event.playerInfo = tableInfo;
         TableManager.enqueue(event);
    } // onCreateTableResponse()

    public static void onBuyInResult(StatusInfo statusInfo, 
                                               Integer tableId,
                                               Integer amount,
                                               Boolean withParent) {
        // The buy-in pane and wait panel close before the status check; code 30 shows the table
        // error pane for this table.
        WindowManager.destroyWindow(109, false);
        WindowManager.closeWaitPanel();
        if (statusInfo.code != 1) {
            if (statusInfo.code == 30) {
                synchronized (Input.getLock()) {
                    showTableError(statusInfo.message, 
                                   getTableByTableId(tableId.intValue()));
                } // sync
                return;
            }
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(statusInfo,
                     null, null);
            return;
        } // if (errCode)        
 
        GameEvent event = new GameEvent();
       
        // -9 has no case in processNextEvent, so it reaches the table through forwardToTable;
        // withParent is carried in isPrivate.
        event.eventType = -9;
        event.tableId = tableId;
        event.amount = amount;
        event.isPrivate = withParent;
        TableManager.enqueue(event);
    } // onBuyInResult()
    
    /**
     * One-button error pane whose listener gets the table, which may be null, as from
     * onFilterStateResponse.
     */
    private static void showTableError(String message, 
            GameTable table) {
        WindowManager.createOptionPane("_err", 
                               message, 
                               new String[]{"_cshdsk"}, 
                               new int[]{1}, 
                               new TableErrorListener(
                                    table),
                               -1,
                               -1,
                               -14,
                               0);
    } // showTableError()    
    
    public static void onSessionParameterSet(StatusInfo statusInfo,
                                              Integer tableId,
                                              ServiceEntry param) {
        if (statusInfo.code != 1) {
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(statusInfo,
                                                            null, null);
            return;
        }
        // Type 30 goes straight to the table, not through the shared queue; the parameter is
        // carried in chatInfo.
        GameEvent event = new GameEvent();
        event.eventType = 30;
        event.tableId = tableId;
        event.chatInfo = param;
        forwardToTable( event);         
    } // onSessionParameterSet()
    
    /**
     * The value given becomes the key under which onFilterStateResponse stores advanced filters.
     */
    public static void setFilterKey(int gameType) {
        TableManager.filterKey = gameType;
    }

    public static void onGameStart(StatusInfo statusInfo, Long tableId) {
        WindowManager.closeWaitPanel();
    	// A failure shows a dialog but does not return, so the table still gets the event with the
    	// failed status.
    	if (statusInfo.code != 1) {
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(statusInfo,
                                                            null, null);
        }
        
        GameEvent event = new GameEvent();
        event.eventType = -11;
        // The Long id is cast to int; a value above the int range wraps, so 4294967301 becomes 5.
        event.tableId = new Integer((int) tableId.longValue());
        event.statusInfo = statusInfo;
        forwardToTable(event);
    } // OnGameStart()
     
    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    static void setQueueReady() {
        log.debug("TM.setQueueReady: " + true);
        queueReady = true;
    } // setQueueReady()

    /**
     * Appends at the tail under the queue's lock, keeping arrival order.
     */
    private static void enqueue(GameEvent event) {
        synchronized (eventQueue) {
            eventQueue.addElement(event);
        } // sync
    } // queueEvent()

    /**
     * Takes the oldest event under the same lock, or returns null when the queue is empty.
     */
    private static GameEvent dequeueEvent() {
        synchronized (eventQueue) {
            if (eventQueue.size() == 0) {
                return null;
            }
            GameEvent ev = (GameEvent)eventQueue.firstElement();
            eventQueue.removeElement(ev);
            return ev;
        } // sync
    } // dequeueEvent
    
    /**
     * Shows a dialog only on failure; success does nothing.
     */
    public static void onPassiveError(StatusInfo statusInfo ) {
        if (statusInfo.code != 1) {
        	WindowManager.closeWaitPanel();
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(statusInfo,
                                                            null, null);
            return;
        }
    } // onPassiveError()
    
    /**
     * Has the same body as onPassiveError: a dialog on failure, nothing on success.
     */
    public static void onIgnoredError(StatusInfo statusInfo ) {
        if (statusInfo.code != 1) {
            WindowManager.closeWaitPanel();
            ((GameNavigator)WindowManager.getWindowFactory()).showDialogWithTitle(statusInfo,
                                                            null, null);
            return;
        }
    } // OnIgnoredError() 
} // TableManager()

package unnamed;

import java.util.Vector;

/**
 * One open table: a local game against bots (gameType 1) or a server table (gameType 2). It owns
 * the seats, the queue of table events that TableManager forwards and the table screen (view).
 * GameLogic implements the game hooks; events are taken from the queue by GameLogic.tick only
 * while eventsPending is set, so animations finish before the next server event.
 */
public abstract class GameTable {
    /** Set by TableManager, never reused; the table window id is 4096 + uid. */
    public int uid;
    public Logger logger;
    public int gameType;
    /** Server description of the table, null for a local game. */
    public TableInfo tableInfo;
    /** The table screen (a GameCanvasView). */
    public Screen view;
    /** PlayerSeat per seat. */
    public Vector players;
    public int playerCount;
    public int maxPlayers;
    /** Own seat number, -1 when not seated. */
    public int playerId = -1;
    /** Screen index of the seat being chosen, -1 none. */
    public int selectedPlace = -1;
    /** 1 choosing a seat, 2 no free seat, 3 seated, 0 none. */
    public int seatState;
    public long partyId = -1;
    public long previousPartyId = -1;
    public Long partyTime;
    /** Results of the last party/game as sent by the server. */
    public PlayerResult[] playerResults;
    public String currencyName;
    public boolean reserve;
    /** Invite password of a protected table. */
    public String password;
    /** Table events (also the lock of the queue). */
    public Vector inGameQueue;
    public boolean eventsPending = true;
    public Thread readyThread;
    public Long createdAt;
    /** People at the table (ServiceOption), for the players list. */
    public Vector tablePlayers = new Vector();

    public GameTable(int gameType, TableInfo tableInfo, Logger logger) {
        this.gameType = gameType;
        this.tableInfo = tableInfo;
        this.logger = logger;
        players = new Vector();
        inGameQueue = new Vector();
        if (tableInfo != null) {
            String type = ProfileUtil.getGameType(tableInfo.settings);
            // Any game type other than chips shows "JM". Without table info, currencyName stays
            // null.
            currencyName = "chips".equals(type) ? "Ch" : "JM";
        }
        // Only a remote table with seat info gets seats here. Every other table starts with an
        // empty seat list.
        if (gameType == 2 && tableInfo != null && tableInfo.seats != null) {
            for (int i = 0; i < tableInfo.seats.length; i++) {
                ServiceResponse s = tableInfo.seats[i];
                PlayerSeat seat = new PlayerSeat(s.id.intValue());
                // An empty nick marks a free seat. getOccupiedCount counts only non-empty nicks.
                seat.playerNick = (s.detail != null && s.detail.name != null) ? s.detail.name : "";
                // a table entered again while this user still has a seat at it
                if (seat.playerNick.length() > 0 && seat.playerNick.equals(UserSession.getNick())) {
                    playerId = seat.seatIndex;
                    seatState = 3;
                }
                players.addElement(seat);
            }
        }
    }

    public abstract void startGame(GameEvent event);
    public abstract void handleMove(byte[] moveData, int who) throws ProtoParseException;
    public abstract void handlePartyFinished(PlayerResult[] results);
    public abstract void handleGameOver(PlayerResult[] results);
    public abstract void handleMatchOver(PlayerResult[] results);
    /** Another user sat down. */
    public abstract void onSitDown(PlayerSeat place);
    /** The local user sat down. */
    public abstract void onOwnSitDown(PlayerSeat place);
    public abstract void onSessionParameter(ServiceEntry option);
    public abstract void startParty();
    public abstract boolean hasGameState();
    public abstract int findFreePlace();
    public abstract byte[] saveState();
    public abstract String currentTimeString();
    public abstract Vector createRulesRows();

    public final void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    /** The seat with the given number, or null. */
    public final PlayerSeat getSeat(int seatNumber) {
        // Seats are matched by seatIndex, not by their position in the vector.
        for (int i = 0; i < players.size(); i++) {
            PlayerSeat seat = (PlayerSeat) players.elementAt(i);
            if (seat.seatIndex == seatNumber) {
                return seat;
            }
        }
        return null;
    }

    public final boolean isLocalGame() {
        return gameType == 1;
    }

    public final boolean isRemoteGame() {
        return gameType == 2;
    }

    /** True when this table is the one shown (always for a local game). */
    public final boolean isCurrentTable() {
        return isLocalGame() || TableManager.getCurrentTable() == this;
    }

    /** A remote table where the user has no seat. */
    public final boolean isSpectator() {
        return isRemoteGame() && playerId == -1;
    }

    /** Enters seat choosing; offered only while no game runs. */
    public final void showSitDownMenu() {
        seatState = 1;
        selectedPlace = findFreePlace();
        if (selectedPlace == -1) {
            // findFreePlace found nothing, so the state becomes no free seat.
            seatState = 2;
        }
        refresh();
    }

    /** Redraws the table screen; a spectator is offered a seat again. */
    public final void refresh() {
        // showSitDownMenu calls refresh again. That call ends here because seatState is then 1 or
        // 2, not 0.
        if (isSpectator() && !hasGameState() && seatState == 0) {
            showSitDownMenu();
            return;
        }
        if (view != null) {
            view.repaintGameArea();
        }
    }

    public final void queueEvent(GameEvent event) {
        synchronized (inGameQueue) {
            inGameQueue.addElement(event);
        }
    }

    public final GameEvent pollEvent() {
        synchronized (inGameQueue) {
            if (inGameQueue.size() == 0) {
                return null;
            }
            // Events come out in the order they were queued.
            GameEvent event = (GameEvent) inGameQueue.firstElement();
            inGameQueue.removeElementAt(0);
            return event;
        }
    }

    /** False while an animation runs, so queued server events wait for it. */
    public final void setWaiting(boolean waiting) {
        eventsPending = waiting;
    }

    /**
     * False while a results window is shown: events wait until it closes, at most one minute
     * (ReadyWaiter); true releases the waiter.
     */
    public final void setReleasable(boolean releasable) {
        if (!releasable) {
            // Events stop being taken until the window closes or the waiter gives up.
            eventsPending = false;
            if (readyThread == null) {
                // At most one waiter starts while readyThread is set. This method never clears it.
                readyThread = new ReadyWaiter(this, "table" + uid, this);
                readyThread.start();
            }
        } else {
            synchronized (inGameQueue) {
                // Wakes any thread waiting on the queue's lock, which is also the lock that
                // queueEvent and pollEvent hold.
                inGameQueue.notifyAll();
            }
        }
    }

    public final boolean isOwner() {
        return tableInfo != null && tableInfo.ownerName != null
                && tableInfo.ownerName.equals(UserSession.getNick());
    }

    /** Settings may not be changed while a game runs. */
    public final boolean isLocked() {
        return hasGameState() || (tableInfo != null && tableInfo.runningGameId != null);
    }

    /** "jagmoney", "chips", "rating", "ordinary" or "command"; null without table info. */
    public final String getGameType() {
        return tableInfo == null ? null : ProfileUtil.getGameType(tableInfo.settings);
    }

    public final int getOccupiedCount() {
        int n = 0;
        for (int i = 0; i < players.size(); i++) {
            String name = ((PlayerSeat) players.elementAt(i)).playerNick;
            if (name != null && name.length() > 0) {
                n++;
            }
        }
        return n;
    }

    public final long getPreviousPartyId() {
        return previousPartyId;
    }

    private PlayerResult findResult(Participant p) {
        if (playerResults == null || p == null) {
            return null;
        }
        for (int i = 0; i < playerResults.length; i++) {
            // The first result with the participant's name wins. A null participant or null
            // results give null.
            if (playerResults[i].playerName != null && playerResults[i].playerName.equals(p.name)) {
                return playerResults[i];
            }
        }
        return null;
    }

    private static int resultValue(PlayerResult info, String name) {
        if (info != null && info.values != null) {
            for (int i = 0; i < info.values.length; i++) {
                ServiceEntry e = info.values[i];
                if (name.equals(e.name) && e.data != null) {
                    // An int value is preferred. A long is cast to int, keeping only its low 32
                    // bits. A missing entry gives 0.
                    if (e.data.intValue != null) {
                        return e.data.intValue.intValue();
                    }
                    if (e.data.longValue != null) {
                        return (int) e.data.longValue.longValue();
                    }
                }
            }
        }
        return 0;
    }

    /** Rating games: {rating, change}. */
    public final int[] getScoreChange(Participant p) {
        PlayerResult info = findResult(p);
        // For example {1500, -12}. A player without results gets {0, 0}.
        return new int[] {resultValue(info, "rating"), resultValue(info, "ratingchange")};
    }

    /** Money and chips games: {change, total}. */
    public final int[] getMoneyChange(Participant p) {
        PlayerResult info = findResult(p);
        return new int[] {resultValue(info, "moneychange"), resultValue(info, "money")};
    }

    public final void setPlayers(Vector players) {
        tablePlayers = players;
    }

    public void updateSettings(TableInfo info) {
        tableInfo = info;
    }

    /** The game state to save, null when no game runs. */
    public final byte[] saveGameData() {
        return hasGameState() ? saveState() : null;
    }

    /** Opens the buy-in window (109). */
    public final void addBuyIn() {
        view.open(new TableInfoScreen(tableInfo));
    }

    public final void beginMatch() {
        TableClient.startGame(tableInfo.tableId);
    }

    private void showStatus(StatusInfo status) {
        // Code 1 means success. Any other code shows its message for 3000 ms, and a null status
        // shows nothing.
        if (status != null && status.code != 1) {
            view.showMessage("_err", status.message, -1, 3000);
        }
    }

    /**
     * Handles one table event: negative types are replies queued by TableManager, positive ones
     * server pushes (see TableClient for their numbers).
     */
    public void processEvent(GameEvent e) {
        logger.debug("table " + uid + ": " + e);
        try {
            // Null when the event carries no place number or no seat has that number.
            PlayerSeat seat = e.placeNumber == null ? null : getSeat(e.placeNumber.intValue());
            switch (e.eventType) {
                case -1: // own sit-down
                    if (seat == null) {
                        break;
                    }
                    seat.playerNick = UserSession.getNick();
                    seat.setSittingOut(false);
                    reserve = e.isReady;
                    onOwnSitDown(seat);
                    if (hasGameState()) {
                        view.clearButtons();
                    } else {
                        view.onTableState(this);
                    }
                    break;
                case -2: // stood up
                    // Standing up always concerns the own seat, whatever place the event names.
                    seat = getSeat(playerId);
                    if (seat != null) {
                        seat.playerNick = "";
                        seat.player = null;
                        seat.setSpectatorStatus(0);
                    }
                    playerId = -1;
                    seatState = 0;
                    view.removeMatchingDialog();
                    view.clearButtons();
                    if (!hasGameState()) {
                        showSitDownMenu();
                    }
                    break;
                case -6: // left the table: its window closes
                    showStatus(e.statusInfo);
                    // The table is destroyed only when leaving succeeded.
                    if (e.statusInfo.code == 1) {
                        TableManager.destroyTable(this);
                    }
                    break;
                case -11: // start request answered; refused: the start button comes back
                    showStatus(e.statusInfo);
                    // A refused start gives a seated player the start button back, unless a game
                    // already runs.
                    if (e.statusInfo.code != 1 && playerId != -1 && !hasGameState()) {
                        view.onTableState(this);
                    }
                    break;
                case -9: // buy-in done
                    view.showMessage("_info", "_getmoney: " + e.amount, -1, 2000);
                    break;
                case -10: // sit-out changed
                    if (seat != null) {
                        seat.setSittingOut(e.isReady);
                        seat.setAway(!e.isActive);
                        if (seat.seatIndex == playerId) {
                            // A sitting-out own seat gets the seat buttons, otherwise the buttons
                            // fit the game state.
                            if (seat.isSittingOut) {
                                view.setSeatButtons(true, true);
                            } else if (hasGameState()) {
                                view.clearButtons();
                            } else {
                                view.onTableState(this);
                            }
                        }
                    }
                    break;
                case 1: // another user sat down
                    if (seat != null) {
                        // The name in the event's table info is preferred over playerName.
                        seat.playerNick = e.tableInfo != null && e.tableInfo.name != null
                                ? e.tableInfo.name : e.playerName;
                        onSitDown(seat);
                    }
                    break;
                case 3: // a player left the seat
                    if (seat != null) {
                        seat.playerNick = "";
                        seat.setSpectatorStatus(0);
                        seat.resetTimers();
                        if (isSpectator() && !hasGameState() && seatState == 2) {
                            // A spectator who had found no free seat (state 2) is offered the seat
                            // that just freed.
                            showSitDownMenu();
                        }
                    }
                    break;
                case 4: // game start: the seated players play
                    if (view != null) {
                        view.clearButtons();
                    }
                    // Seats are counted before startGame, so the hook sees the player count.
                    playerCount = getOccupiedCount();
                    startGame(e);
                    break;
                case 5: // a move
                    // A move without a player id is passed with who = -1.
                    handleMove(e.gameBytes, e.playerId == null ? -1 : e.playerId.intValue());
                    break;
                case 6: // party results
                    // Results are stored before the hook runs, so getScoreChange and
                    // getMoneyChange see them during it.
                    playerResults = e.spectatorList;
                    handlePartyFinished(e.spectatorList);
                    break;
                case 7: // game over
                    playerResults = e.spectatorList;
                    handleGameOver(e.spectatorList);
                    if (playerId != -1) {
                        view.onTableState(this);
                    }
                    break;
                case 8: // match over
                    playerResults = e.spectatorList;
                    handleMatchOver(e.spectatorList);
                    if (playerId != -1) {
                        view.onTableState(this);
                    }
                    break;
                case 9: // seat timer
                    if (seat != null && e.expireTime != null) {
                        // Timer types other than 1, 2 and 4 are ignored.
                        long t = e.expireTime.longValue();
                        if (e.timerType == 1) {
                            seat.startBankTimer(t);
                        } else if (e.timerType == 2) {
                            seat.startDelayTimer(t);
                        } else if (e.timerType == 4) {
                            seat.startActionTimer(t);
                        }
                    }
                    break;
                case 10: // player ready
                    if (seat != null) {
                        seat.showReady();
                    }
                    break;
                case 11: // new party
                    // The old id is kept before it is replaced. Without a timestamp, partyId stays
                    // as it was and only previousPartyId moves.
                    previousPartyId = partyId;
                    if (e.timestamp != null) {
                        partyId = e.timestamp.longValue();
                    }
                    startParty();
                    break;
                case 30:
                    onSessionParameter(e.chatInfo);
                    break;
                case 34: // buy-in requested
                    addBuyIn();
                    break;
                default:
                    logger.debug("unhandled table event " + e.eventType);
                    break;
            }
        } catch (Exception ex) {
            logger.error("table event " + e.eventType + ": " + ex.toString());
            ex.printStackTrace();
        }
    }
}

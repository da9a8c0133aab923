package unnamed;

import java.util.Vector;

/**
 * Client of the game-table service (service 2 of ServerConnection): lobby lists, creating,
 * entering and leaving tables, seats, invitations, saved games and game moves. Replies and pushes
 * are decoded here and handed to the TableManager handlers.
 *
 * Requests (odd types, field 1 = game id 14 or the table id): 1 table list, 3 stop list, 5 filter
 * form, 7 create form, 9 quick-game form, 11 edit form, 13 create, 15 update, 17 quick game,
 * 19 cancel quick game, 21 enter, 23 leave as spectator, 25 leave, 27 buy-in, 29 sit out, 31 stand
 * up, 33 all players, 35 invite, 37 kick, 39 my games, 41 load game, 43 dialog answer (also the
 * answer to an invitation), 45 move, 49 session parameter, 51 sit down, 55 restore the session
 * after a reconnect, 59 start game. Each reply (type + 1) starts with field 1 = StatusInfo; 99 is a
 * generic error. The buy-in reply (28) carries 2 table id, 3 amount, 4 private; the stand-up reply
 * (32) the table id.
 *
 * Push 100 = table event (fields 1..16 in the order of TableManager.queueRequest). Event types
 * handled by TableManager: 2 table closed, 21/37 invitation, 32/33 game module started/stopping,
 * 36 password needed, 40-45 lobby rows. Event types for the table itself (GameTable.processEvent):
 * 1 player sat (4 place, 9 player), 3 player left the seat (4), 4 game start (7 match data),
 * 5 move (13 bytes, 10 player id), 6 party results, 7 game over, 8 match over (8 results),
 * 9 seat timer (4, 12 type, 14 time), 10 player ready (4), 11 new party (5 party id),
 * 34 buy-in requested. Push 102 = players at a table: 1 status, 2 repeated ServiceOption,
 * 3 table id.
 */
public final class TableClient implements ByteParser, ItemEventListener, PropertyListener {

    /** Service id of the game-table service. */
    static final int SERVICE = 2;

    /**
     * The single decoder registered with the connection. It also listens for session properties.
     */
    private static TableClient receiver;

    /**
     * Counts the restores started and not yet answered. lastTableId is captured only when this
     * goes from 0 to 1.
     */
    private static int restorePending;
    private static Integer lastTableId;

    /** Table whose enter request the waiting window belongs to (listener instances only). */
    private final Integer enteringId;

    /**
     * enteringId is null for the registered decoder. It is set only for the listener of an enter
     * waiting window.
     */
    private TableClient(Integer enteringId) {
        this.enteringId = enteringId;
    }

    /** Registers the reply decoder with the connection; called once at start. */
    static void register() {
        // This guard makes register idempotent. send calls it before every request, so the decoder
        // is registered before the first reply can arrive.
        if (receiver == null) {
            receiver = new TableClient(null);
            ServerConnection.registerService(SERVICE, receiver);
            UserSession.addListener(receiver);
        }
    }

    /**
     * After a login with server tables still open (a reconnect), the session is restored: the
     * server's answer makes TableManager enter those tables again.
     */
    public final void onPropertyChanged(String name, Object value) {
        // This acts only on a change to authenticated = true. Tables without tableInfo were never
        // entered on the server and do not count.
        if ("authenticated".equals(name) && Boolean.TRUE.equals(value)) {
            Vector tables = TableManager.getTables();
            for (int i = 0; tables != null && i < tables.size(); i++) {
                if (((GameTable) tables.elementAt(i)).tableInfo != null) {
                    // Only one restore request is sent, however many tables are open; the server's
                    // answer covers all of them.
                    send(55, ProtoWriter.create());
                    return;
                }
            }
        }
    }

    private static void send(int type, ProtoWriter w) {
        register();
        ServerConnection.getInstance().send(SERVICE, type, w.toByteArray());
    }

    /**
     * id must not be null, because unboxing it throws NullPointerException.
     */
    private static ProtoWriter head(Integer id) {
        ProtoWriter w = ProtoWriter.create();
        w.writeInt32(1, id.intValue());
        return w;
    }

    private static void writeEntries(ProtoWriter w, int field, ServiceEntry[] entries) {
        // A null array writes nothing. Each entry becomes one occurrence of the repeated field.
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                w.writeBytes(field, entries[i].toBytes());
            }
        }
    }

    /** Shows the waiting window that the reply handlers close (closeWaitPanel). */
    private static void waitFor(String textKey, ItemEventListener listener) {
        synchronized (Input.getLock()) {
            WindowManager.showWaitPanel(textKey == null ? AppConfig.sendingKey : textKey, listener);
        }
    }

    public static void requestTableList(Integer game, ServiceEntry[] filters, Boolean subscribe, Integer filterVersion) {
        ProtoWriter w = head(game);
        writeEntries(w, 2, filters);
        // subscribe and filterVersion must not be null, because both are unboxed.
        w.writeBool(3, subscribe.booleanValue());
        w.writeInt32(4, filterVersion.intValue());
        send(1, w);
    }

    public static void leaveTableList() {
        send(3, ProtoWriter.create());
    }

    public static void requestTableFilter(Integer game) {
        waitFor(null, null);
        send(5, head(game));
    }

    /** The create-game form for the game type in params. */
    public static void requestCreateForm(Integer game, ServiceEntry[] params) {
        ProtoWriter w = head(game);
        writeEntries(w, 2, params);
        waitFor(null, null);
        send(7, w);
    }

    /** The quick-game form. */
    public static void requestQuickGameForm(Integer game) {
        waitFor(null, null);
        send(9, head(game));
    }

    /** The form to change the settings of the current table. */
    public static void requestEditForm(Integer game, ServiceBundle settings) {
        ProtoWriter w = head(game);
        w.writeBytes(2, settings.toBytes());
        waitFor(null, null);
        send(11, w);
    }

    public static void sendCreateGame(Integer game, ServiceBundle params) {
        ProtoWriter w = head(game);
        w.writeBytes(2, params.toBytes());
        waitFor(null, null);
        send(13, w);
    }

    public static void sendUpdateGame(Integer tableId, ServiceBundle params) {
        ProtoWriter w = head(tableId);
        w.writeBytes(2, params.toBytes());
        waitFor(null, null);
        send(15, w);
    }

    /** Looks for a game; the waiting window closes when a table is entered or on dismiss. */
    public static void startQuickGame(Integer game, ServiceEntry[] params, ItemEventListener waitListener) {
        ProtoWriter w = head(game);
        writeEntries(w, 2, params);
        waitFor("_fstgm", waitListener);
        send(17, w);
    }

    public static void cancelQuickGame(Integer game) {
        send(19, head(game));
    }

    /**
     * Enters a table as spectator. Dismissing the waiting window marks the table so that a late
     * reply leaves it again (TableManager.enterTable).
     */
    public static void requestEnterTable(Integer tableId, String password, String messageKey, boolean recovering, ItemEventListener listener) {
        ProtoWriter w = head(tableId);
        // A null password is sent as "", so field 2 is always present.
        w.writeString(2, password == null ? "" : password);
        w.writeBool(3, recovering);
        // This clears a cancel mark left by an earlier dismissed attempt. Otherwise the reply to
        // this request would be taken as late, and the table would be left again.
        TableManager.enteringTableIds.removeElement(tableId);
        // Without a caller's listener, a TableClient bound to tableId listens, so that dismissing
        // the window marks this table.
        waitFor(messageKey, listener != null ? listener : new TableClient(tableId));
        send(21, w);
    }

    /** A late enter reply for a cancelled entry: leave that table again. */
    public static void cancelEntering(Integer tableId) {
        // This is the same request as sendLeaveSpectator: type 23 with the table id.
        send(23, head(tableId));
    }

    public static void sendLeaveSpectator(Integer tableId) {
        send(23, head(tableId));
    }

    public static void leaveTable(Integer tableId) {
        send(25, head(tableId));
    }

    /** Buy-in of the given amount. */
    public static void buyIn(Integer tableId, Integer amount) {
        ProtoWriter w = head(tableId);
        w.writeInt32(2, amount.intValue());
        waitFor(null, null);
        send(27, w);
    }

    public static void sendSitOut(Integer tableId, Integer seat, Boolean sittingOut) {
        ProtoWriter w = head(tableId);
        w.writeInt32(2, seat.intValue());
        w.writeBool(3, sittingOut.booleanValue());
        waitFor(null, null);
        send(29, w);
    }

    /** Stand up: the seat is given back and the user stays as spectator. */
    public static void standUp(Integer tableId) {
        send(31, head(tableId));
    }

    /** List of all players, to invite one. */
    public static void requestAllPlayers(int game) {
        waitFor(null, null);
        send(33, head(new Integer(game)));
    }

    public static void invite(String nick, Integer tableId) {
        ProtoWriter w = ProtoWriter.create();
        w.writeString(1, nick);
        w.writeInt32(2, tableId.intValue());
        waitFor(null, null);
        send(35, w);
    }

    /** Revokes the invitation of a player / kicks him from the table. */
    public static void cancelInvite(String nick, Integer tableId) {
        ProtoWriter w = ProtoWriter.create();
        w.writeString(1, nick);
        w.writeInt32(2, tableId.intValue());
        waitFor(null, null);
        send(37, w);
    }

    /** My played games. */
    public static void requestMyGames(int game) {
        send(39, head(new Integer(game)));
    }

    /** Loads the played game with the given record id. */
    public static void loadGame(int game, Long recordId) {
        ProtoWriter w = head(new Integer(game));
        w.writeInt64(2, recordId.longValue());
        send(41, w);
    }

    public static void sendDialogResult(Integer id, Boolean accepted, String value, boolean hasValue) {
        ProtoWriter w = head(id);
        w.writeBool(2, accepted.booleanValue());
        // A null value leaves out field 3, while field 4 is always sent.
        if (value != null) {
            w.writeString(3, value);
        }
        w.writeBool(4, hasValue);
        send(43, w);
    }

    public static void sendMove(Integer tableId, byte[] move, Long partyId) {
        ProtoWriter w = head(tableId);
        w.writeBytes(2, move);
        // partyId must not be null.
        w.writeInt64(3, partyId.longValue());
        send(45, w);
    }

    public static void sendParameter(Integer tableId, ServiceEntry param) {
        ProtoWriter w = head(tableId);
        w.writeBytes(2, param.toBytes());
        send(49, w);
    }

    /** Sit down on the seat with the given number. */
    public static void sitDown(Integer tableId, Integer seat) {
        ProtoWriter w = head(tableId);
        w.writeInt32(2, seat.intValue());
        waitFor(null, null);
        send(51, w);
    }

    public static void startGame(Integer tableId) {
        waitFor(null, null);
        send(59, head(tableId));
    }

    /** Starts the re-entering of the open tables after a reconnect; once per table. */
    public static void resetRestoreState() {
        // Only the first of overlapping restores records the current table; later calls keep that
        // id.
        if (restorePending == 0) {
            GameTable current = TableManager.getCurrentTable();
            lastTableId = current != null && current.tableInfo != null ? current.tableInfo.tableId : null;
        }
        restorePending++;
    }

    public static boolean isRestoring() {
        return restorePending > 0;
    }

    /** One table of the restore has been answered. */
    public static void restoreNextTable() {
        // The counter never drops below zero, so extra answers do nothing.
        if (restorePending > 0) {
            restorePending--;
        }
    }

    public static Integer getLastTableId() {
        return lastTableId;
    }

    /** The enter waiting window was closed: state 0 means the user dismissed it. */
    public final void onItemEvent(int event, Component source, Component dest) {
        // Event 2 with state 0 is a dismissal. The contains check keeps each id in
        // enteringTableIds at most once.
        if (event == 2 && enteringId != null && ((TitledWindow) dest).state == 0
                && !TableManager.enteringTableIds.contains(enteringId)) {
            TableManager.enteringTableIds.addElement(enteringId);
        }
    }

    /** One frame of service 2: an envelope whose field number is the message type. */
    public final void parseFrom(byte[] body) throws ProtoParseException {
        CodedInputReader env = CodedInputReader.newInstance(body);
        int tag;
        // A tag of 0 ends the frame.
        while ((tag = env.readTag()) != 0) {
            // Only length-delimited fields carry a message; fields with any other wire type are
            // skipped.
            if ((tag & 7) != 2) {
                env.skipField(tag);
                continue;
            }
            dispatchMessage(tag >>> 3, env.readBytes());
        }
    }

    /** The decoded fields of one message. */
    private static final class Fields {
        /**
         * status.code is 1 whenever a message carries no StatusInfo, as push 100 never does.
         */
        StatusInfo status = new StatusInfo();
        /**
         * The arrays are indexed by field number 0..17; read skips higher fields so the indexes
         * stay in range.
         */
        Integer[] ints = new Integer[18];
        Long[] longs = new Long[18];
        Boolean[] bools = new Boolean[18];
        String[] strings = new String[18];
        byte[][] bytes = new byte[18][];
        Vector[] lists = new Vector[18];

        Fields() {
            status.code = 1;
            // Every list exists, even for an absent field, so handlers can call size() without a
            // null check.
            for (int i = 0; i < lists.length; i++) {
                lists[i] = new Vector();
            }
        }
    }

    /**
     * Reads a message generically: varints are kept as int, long and bool, length-delimited
     * fields as string, bytes and list of bytes; field 1 of a reply is the StatusInfo.
     */
    private static Fields read(byte[] msg, boolean hasStatus) throws ProtoParseException {
        Fields fields = new Fields();
        CodedInputReader reader = CodedInputReader.newInstance(msg);
        int tag;
        while ((tag = reader.readTag()) != 0) {
            int field = tag >>> 3;
            if (field >= 18) {
                reader.skipField(tag);
            } else if ((tag & 7) == 0) {
                // One varint is kept three ways. ints holds only the low 32 bits: 4294967297 gives
                // longs 4294967297, ints 1 and bools true.
                long value = reader.readInt64();
                fields.longs[field] = new Long(value);
                fields.ints[field] = new Integer((int) value);
                fields.bools[field] = new Boolean(value != 0);
            } else if ((tag & 7) == 2) {
                byte[] data = reader.readBytes();
                // In a reply, field 1 is the StatusInfo. In push 100 (hasStatus false), field 1 is
                // read like any other field.
                if (field == 1 && hasStatus) {
                    fields.status.parseFrom(data);
                } else {
                    // For a repeated field, bytes and strings keep the last occurrence, while
                    // lists keeps all of them in order.
                    fields.bytes[field] = data;
                    fields.lists[field].addElement(data);
                    try {
                        fields.strings[field] = new String(data, "UTF-8");
                    } catch (java.io.UnsupportedEncodingException e) {
                        // This falls back to the platform charset only if UTF-8 is not supported.
                        fields.strings[field] = new String(data);
                    }
                }
            } else {
                // Other wire types, such as fixed32 and fixed64, are skipped, so those fields stay
                // null.
                reader.skipField(tag);
            }
        }
        return fields;
    }

    /**
     * An absent field gives null, which the handlers receive as is.
     */
    private static TableInfo table(byte[] data) throws ProtoParseException {
        if (data == null) {
            return null;
        }
        TableInfo info = new TableInfo();
        info.parseFrom(data);
        return info;
    }

    private static TableInfo[] tables(Vector list) throws ProtoParseException {
        TableInfo[] result = new TableInfo[list.size()];
        for (int i = 0; i < result.length; i++) {
            // List elements are never null. TableInfo.parseFrom throws when tableId is missing,
            // which aborts the whole frame.
            result[i] = table((byte[]) list.elementAt(i));
        }
        return result;
    }

    private static ServiceGroup[] groups(Vector list) throws ProtoParseException {
        ServiceGroup[] result = new ServiceGroup[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new ServiceGroup();
            result[i].parseFrom((byte[]) list.elementAt(i));
        }
        return result;
    }

    private static ServiceOption[] options(Vector list) throws ProtoParseException {
        ServiceOption[] result = new ServiceOption[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new ServiceOption();
            result[i].parseFrom((byte[]) list.elementAt(i));
        }
        return result;
    }

    private static DataRecord record(byte[] data) throws ProtoParseException {
        if (data == null) {
            return null;
        }
        DataRecord record = new DataRecord();
        record.parseFrom(data);
        return record;
    }

    private static ServiceEntry entry(byte[] data) throws ProtoParseException {
        if (data == null) {
            return null;
        }
        ServiceEntry entry = new ServiceEntry();
        entry.parseFrom(data);
        return entry;
    }

    private static void dispatchMessage(int type, byte[] msg) throws ProtoParseException {
        // Only push 100 lacks a status; its field 1 is the event type.
        Fields f = read(msg, type != 100);
        StatusInfo st = f.status;
        switch (type) {
            case 2:
                // f.ints[3] is null when the reply leaves out field 3.
                TableManager.onTableListResponse(st, tables(f.lists[2]), f.ints[3]);
                break;
            case 6:
                TableManager.onStoreFilters(st, groups(f.lists[2]), f.ints[3]);
                break;
            case 8:
                TableManager.onFilterStateResponse(groups(f.lists[2]), st, 2, 1);
                break;
            case 10:
                TableManager.onFilterStateResponse(groups(f.lists[2]), st, 2, 3);
                break;
            case 12:
                TableManager.onFilterStateResponse(groups(f.lists[2]), st, 2, 2);
                break;
            case 14:
                TableManager.onCreateTableResponse(st, table(f.bytes[2]));
                break;
            case 16:
                TableManager.onTableProfileUpdated(st, table(f.bytes[2]));
                break;
            case 22:
                TableManager.enterTable(st, table(f.bytes[2]), record(f.bytes[3]));
                break;
            case 24:
                TableManager.onLeaveSpectatorResponse(st, f.ints[2]);
                break;
            case 26:
                TableManager.onLeaveTableResponse(st, f.ints[2]);
                break;
            case 28:
                TableManager.onBuyInResult(st, f.ints[2], f.ints[3], f.bools[4]);
                break;
            case 30:
                // Absent flags default to false for field 4 and true for field 5.
                TableManager.onChangeSitOutResponse(st, f.ints[2], f.ints[3],
                        f.bools[4] == null ? Boolean.FALSE : f.bools[4],
                        f.bools[5] == null ? Boolean.TRUE : f.bools[5]);
                break;
            case 32:
                TableManager.onStandUpResponse(st, f.ints[2]);
                break;
            case 34:
                TableManager.inviteAllPlayers(st, options(f.lists[2]));
                break;
            case 36:
                // An absent field 2 gives 0 and an absent field 3 gives "".
                TableManager.onInviteResponse(st, f.ints[2] == null ? 0 : f.ints[2].intValue(),
                        f.strings[3] == null ? "" : f.strings[3]);
                break;
            case 38:
                TableManager.onKickedResponse(st, f.strings[2]);
                break;
            case 40: {
                Vector list = f.lists[2];
                DataRecord[] records = new DataRecord[list.size()];
                for (int i = 0; i < records.length; i++) {
                    records[i] = record((byte[]) list.elementAt(i));
                }
                TableManager.onGameStateResponse(st, records);
                break;
            }
            case 42:
                TableManager.onGameLoadResponse(st);
                break;
            case 46:
                TableManager.logMoveError(f.ints[2], st);
                break;
            case 50:
                TableManager.onSessionParameterSet(st, f.ints[2], entry(f.bytes[3]));
                break;
            case 52:
                TableManager.onSitDownSpectatorResponse(st, f.ints[2], f.ints[3],
                        f.bools[4] == null ? Boolean.FALSE : f.bools[4]);
                break;
            case 56:
                TableManager.reenterTables(st);
                break;
            case 58:
                TableManager.closeAllTables(st);
                break;
            case 60:
                TableManager.onGameStart(st, f.longs[2]);
                break;
            case 100: {
                Vector list = f.lists[8];
                PlayerResult[] results = new PlayerResult[list.size()];
                for (int i = 0; i < results.length; i++) {
                    results[i] = new PlayerResult();
                    results[i].parseFrom((byte[]) list.elementAt(i));
                }
                ServiceOption player = null;
                if (f.bytes[9] != null) {
                    player = new ServiceOption();
                    player.parseFrom(f.bytes[9]);
                }
                // A missing event type gives 0. A missing time in field 5 is replaced by the local
                // clock, and a missing field 12 gives 0.
                TableManager.queueRequest(f.ints[1] == null ? 0 : f.ints[1].intValue(), f.ints[2],
                        f.strings[3], f.ints[4], f.longs[5] != null ? f.longs[5] : new Long(System.currentTimeMillis()), table(f.bytes[6]),
                        record(f.bytes[7]), results, player, f.ints[10], f.strings[11],
                        f.ints[12] == null ? 0 : f.ints[12].intValue(), f.bytes[13], f.longs[14],
                        entry(f.bytes[15]), f.ints[16]);
                break;
            }
            case 102:
                TableManager.setTablePlayers(st, options(f.lists[2]), f.ints[3]);
                break;
            default:
                // 18 quick game, 48 and 99 errors; anything else is answered with its status
                TableManager.onPassiveError(st);
                break;
        }
    }
}

package unnamed;

/**
 * Singleton client for the service registered under id 8; each send method registers one listener
 * per callback interface and the matching deliver method hands the server reply back to it.
 */
public final class MessageSender extends ServiceHandler implements PaymentCallback {

    public static SubscriptionListener listener = new ResponseListener();

    private static MessageSender instance;

    private MessageSender() {
        super(8);
    }

    /**
     * Lazily creates the single instance; there is no locking, so the first call is expected to
     * come from one thread.
     */
    public static MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender();
        }
        return (MessageSender) instance;
    }

    /**
     * Called by the base handler to build the wire protocol, passing this object so replies come
     * back through the deliver methods.
     */
    protected final Protocol createProtocol() {
        return new PaymentProtocol(ServerConnection.getInstance(), this);
    }

    public static void sendSimpleRequest(CarrierListListener callback, String s) {
        // The request is sent only if the listener was registered; when registration fails nothing
        // goes out and the callback is never invoked.
        if (getInstance().registerListener(CarrierListListener.class, callback)) {
            PaymentProtocol protocol = (PaymentProtocol) getInstance().protocol;
            ProtoWriter builder = ProtoWriter.create();
            // A null string leaves field 1 out of the message entirely rather than writing an
            // empty value.
            if (s != null) {
                builder.writeString(1, s);
            }
            // Request type 1 pairs with deliverList; the type numbers must match what the protocol
            // dispatches.
            protocol.sendRequest(1, builder.toByteArray());
        }
    }

    public final void deliverList(Carrier[] arr) {
        // If no listener of this interface is registered the reply is dropped silently.
        CarrierListListener callback = (CarrierListListener) getListener(CarrierListListener.class);
        if (callback != null) {
            callback.onList(arr);
        }
    }

    public static void sendSubscribe(SubscriptionListener callback) {
        if (getInstance().registerListener(SubscriptionListener.class, callback)) {
            ((PaymentProtocol) getInstance().protocol).sendRequest(13, ProtoWriter.create().toByteArray());
        }
    }

    public final void deliverMessage(StatusInfo response) {
        SubscriptionListener callback = (SubscriptionListener) getListener(SubscriptionListener.class);
        if (callback != null) {
            callback.onMessage(response);
        }
    }

    /**
     * Parameter names do not follow the field numbers: field1 goes to tag 1, field3 to tag 3, so
     * callers must pass them in the declared order, not the numeric one.
     */
    public static void sendFieldUpdate(PurchaseListener callback, String field3, String field2, String field1, String field4, int field5, String field6) {
        if (getInstance().registerListener(PurchaseListener.class, callback)) {
            PaymentProtocol protocol = (PaymentProtocol) getInstance().protocol;
            ProtoWriter builder = ProtoWriter.create();
            // Fields 1, 3, 4 and 5 are always written; only 2 and 6 are optional and skipped when
            // null.
            builder.writeString(1, field1);
            if (field2 != null) {
                builder.writeString(2, field2);
            }
            builder.writeString(3, field3);
            builder.writeString(4, field4);
            builder.writeInt32(5, field5);
            if (field6 != null) {
                builder.writeString(6, field6);
            }
            protocol.sendRequest(7, builder.toByteArray());
        }
    }

    public final void deliverFieldUpdate(StatusInfo response, String message1, String message2) {
        PurchaseListener callback = (PurchaseListener) getListener(PurchaseListener.class);
        if (callback != null) {
            callback.onFieldUpdate(response, message1, message2);
        }
    }

    public static void sendIntRequest(TransferFeeListener callback, int i) {
        if (getInstance().registerListener(TransferFeeListener.class, callback)) {
            PaymentProtocol protocol = (PaymentProtocol) getInstance().protocol;
            ProtoWriter builder = ProtoWriter.create();
            builder.writeInt32(1, i);
            protocol.sendRequest(11, builder.toByteArray());
        }
    }

    public final void deliverIntValue(StatusInfo response, Integer value) {
        TransferFeeListener callback = (TransferFeeListener) getListener(TransferFeeListener.class);
        if (callback != null) {
            callback.onIntValue(response, value);
        }
    }

    public static void sendStringInt(TransferListener callback, String text, int value) {
        if (getInstance().registerListener(TransferListener.class, callback)) {
            PaymentProtocol protocol = (PaymentProtocol) getInstance().protocol;
            ProtoWriter builder = ProtoWriter.create();
            builder.writeString(1, text);
            builder.writeInt32(2, value);
            protocol.sendRequest(9, builder.toByteArray());
        }
    }

    public final void deliverPlain(StatusInfo response) {
        TransferListener callback = (TransferListener) getListener(TransferListener.class);
        if (callback != null) {
            callback.onPlain(response);
        }
    }

    /**
     * Fields 1 to 3 are always written; field 4 is skipped when null.
     */
    public static void sendRecordRequest(PaymentItemsListener recordListener, String field1, String field2, String field3, String field4) {
        if (getInstance().registerListener(PaymentItemsListener.class, recordListener)) {
            PaymentProtocol protocol = (PaymentProtocol) getInstance().protocol;
            ProtoWriter builder = ProtoWriter.create();
            builder.writeString(1, field1);
            builder.writeString(2, field2);
            builder.writeString(3, field3);
            if (field4 != null) {
                builder.writeString(4, field4);
            }
            protocol.sendRequest(5, builder.toByteArray());
        }
    }

    public final void deliverRecords(StatusInfo response, PaymentItem[] items, Carrier carrier, Boolean hasMore) {
        PaymentItemsListener recordListener = (PaymentItemsListener) getListener(PaymentItemsListener.class);
        if (recordListener != null) {
            // A missing hasMore flag is treated as false, so the listener never sees null.
            recordListener.onRecords(response, items, carrier, hasMore == null ? false : hasMore.booleanValue());
        }
    }

    public static void sendPairRequest(PaymentSystemsListener callback, String s, String login) {
        if (getInstance().registerListener(PaymentSystemsListener.class, callback)) {
            PaymentProtocol protocol = (PaymentProtocol) getInstance().protocol;
            ProtoWriter builder = ProtoWriter.create();
            builder.writeString(1, s);
            builder.writeString(2, login);
            protocol.sendRequest(3, builder.toByteArray());
        }
    }

    public final void deliverPairs(StatusInfo response, PaymentSystem[] arr) {
        PaymentSystemsListener callback = (PaymentSystemsListener) getListener(PaymentSystemsListener.class);
        if (callback != null) {
            callback.onPairs(response, arr);
        }
    }

    /**
     * Shows the server message as an error dialog; a reply without a message shows nothing.
     */
    public static void reportError(StatusInfo response) {
        if (response.message != null) {
            WindowManager.createOptionPane("_err", response.message, null);
        }
    }
}

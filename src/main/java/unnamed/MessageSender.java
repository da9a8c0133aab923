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
        return instance;
    }

    /**
     * Called by the base handler to build the wire protocol, passing this object so replies come
     * back through the deliver methods.
     */
    protected final Protocol createProtocol() {
        return new PaymentProtocol(ServerConnection.getInstance(), this);
    }

    public static void requestCarriers(CarrierListListener callback, String countryCode) {
        // The request is sent only if the listener was registered; when registration fails nothing
        // goes out and the callback is never invoked.
        if (getInstance().registerListener(CarrierListListener.class, callback)) {
            PaymentProtocol protocol = (PaymentProtocol) getInstance().protocol;
            ProtoWriter builder = ProtoWriter.create();
            // A null country code leaves field 1 out of the message entirely rather than writing an
            // empty value.
            if (countryCode != null) {
                builder.writeString(1, countryCode);
            }
            // Request type 1 pairs with deliverCarriers; the type numbers must match what the protocol
            // dispatches.
            protocol.sendRequest(1, builder.toByteArray());
        }
    }

    public final void deliverCarriers(Carrier[] carriers) {
        // If no listener of this interface is registered the reply is dropped silently.
        CarrierListListener callback = (CarrierListListener) getListener(CarrierListListener.class);
        if (callback != null) {
            callback.onCarriers(carriers);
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
     * Asks to buy one payment item. The parameters are not in field order: countryCode goes to
     * field 1, carrierCode to 2, sessionKey to 3, paymentSystemName to 4, itemId to 5 and payData
     * to 6, so callers must pass them in the declared order, not the numeric one.
     */
    public static void requestPurchase(PurchaseListener callback, String sessionKey, String carrierCode, String countryCode, String paymentSystemName, int itemId, String payData) {
        if (getInstance().registerListener(PurchaseListener.class, callback)) {
            PaymentProtocol protocol = (PaymentProtocol) getInstance().protocol;
            ProtoWriter builder = ProtoWriter.create();
            // Fields 1, 3, 4 and 5 are always written; only the carrier code (2) and the pay data
            // (6) are optional and skipped when null.
            builder.writeString(1, countryCode);
            if (carrierCode != null) {
                builder.writeString(2, carrierCode);
            }
            builder.writeString(3, sessionKey);
            builder.writeString(4, paymentSystemName);
            builder.writeInt32(5, itemId);
            if (payData != null) {
                builder.writeString(6, payData);
            }
            protocol.sendRequest(7, builder.toByteArray());
        }
    }

    public final void deliverPurchase(StatusInfo response, String smsNumber, String smsText) {
        PurchaseListener callback = (PurchaseListener) getListener(PurchaseListener.class);
        if (callback != null) {
            callback.onPurchase(response, smsNumber, smsText);
        }
    }

    public static void requestTransferFee(TransferFeeListener callback, int amount) {
        if (getInstance().registerListener(TransferFeeListener.class, callback)) {
            PaymentProtocol protocol = (PaymentProtocol) getInstance().protocol;
            ProtoWriter builder = ProtoWriter.create();
            builder.writeInt32(1, amount);
            protocol.sendRequest(11, builder.toByteArray());
        }
    }

    public final void deliverTransferFee(StatusInfo response, Integer fee) {
        TransferFeeListener callback = (TransferFeeListener) getListener(TransferFeeListener.class);
        if (callback != null) {
            callback.onTransferFee(response, fee);
        }
    }

    public static void sendTransfer(TransferListener callback, String recipientNick, int amount) {
        if (getInstance().registerListener(TransferListener.class, callback)) {
            PaymentProtocol protocol = (PaymentProtocol) getInstance().protocol;
            ProtoWriter builder = ProtoWriter.create();
            builder.writeString(1, recipientNick);
            builder.writeInt32(2, amount);
            protocol.sendRequest(9, builder.toByteArray());
        }
    }

    public final void deliverTransfer(StatusInfo response) {
        TransferListener callback = (TransferListener) getListener(TransferListener.class);
        if (callback != null) {
            callback.onTransfer(response);
        }
    }

    /**
     * Asks for the items that can be bought through one payment system. The country code, session
     * key and payment system name (fields 1 to 3) are always written; the carrier code (field 4)
     * is skipped when null.
     */
    public static void requestPaymentItems(PaymentItemsListener callback, String countryCode, String sessionKey, String paymentSystemName, String carrierCode) {
        if (getInstance().registerListener(PaymentItemsListener.class, callback)) {
            PaymentProtocol protocol = (PaymentProtocol) getInstance().protocol;
            ProtoWriter builder = ProtoWriter.create();
            builder.writeString(1, countryCode);
            builder.writeString(2, sessionKey);
            builder.writeString(3, paymentSystemName);
            if (carrierCode != null) {
                builder.writeString(4, carrierCode);
            }
            protocol.sendRequest(5, builder.toByteArray());
        }
    }

    public final void deliverPaymentItems(StatusInfo response, PaymentItem[] items, Carrier carrier, Boolean carrierSelectable) {
        PaymentItemsListener callback = (PaymentItemsListener) getListener(PaymentItemsListener.class);
        if (callback != null) {
            // A missing carrierSelectable flag is treated as false, so the listener never sees null.
            callback.onPaymentItems(response, items, carrier, carrierSelectable == null ? false : carrierSelectable.booleanValue());
        }
    }

    public static void requestPaymentSystems(PaymentSystemsListener callback, String countryCode, String sessionKey) {
        if (getInstance().registerListener(PaymentSystemsListener.class, callback)) {
            PaymentProtocol protocol = (PaymentProtocol) getInstance().protocol;
            ProtoWriter builder = ProtoWriter.create();
            builder.writeString(1, countryCode);
            builder.writeString(2, sessionKey);
            protocol.sendRequest(3, builder.toByteArray());
        }
    }

    public final void deliverPaymentSystems(StatusInfo response, PaymentSystem[] systems) {
        PaymentSystemsListener callback = (PaymentSystemsListener) getListener(PaymentSystemsListener.class);
        if (callback != null) {
            callback.onPaymentSystems(response, systems);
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

/*
 * Decodes every reply of the payment service in a single pass over its fields, collecting them
 * into locals, then hands them to the callback method chosen by the reply type. List entries are
 * kept as raw bytes during the pass and parsed only after it, once the type says which class they
 * are. Values a reply does not carry reach the callback as null.
 */
package unnamed;

import java.util.Vector;

/**
 * Payment service (8). Requests 1, 3, 5, 7, 9, 11, 13; each reply (request + 1) carries the
 * StatusInfo in field 1, except the carrier list (2), which carries only carriers.
 */
public final class PaymentProtocol extends Protocol {
  private final PaymentCallback callback;

  public PaymentProtocol(ServerConnection connection, PaymentCallback callback) {
    super(connection);
    this.callback = callback;
  }

  protected final void onMessage(int type, byte[] message) throws ProtoParseException {
    StatusInfo response = new StatusInfo();
    Vector entries = new Vector();
    Carrier carrier = null;
    Boolean carrierSelectable = null;
    Integer fee = null;
    String smsNumber = null;
    String smsText = null;
    CodedInputReader reader = CodedInputReader.newInstance(message);
    // Fields may arrive in any order; each is matched by field number together with the reply
    // type.
    for (int tag; (tag = reader.readTag()) != 0;) {
      int field = tag >>> 3;
      // This test must come before the plain field 1 case, or the carriers of reply 2 would be
      // parsed as a StatusInfo. Field 2 is the list for replies 4 and 6.
      if (field == 1 && type == 2 || field == 2 && (type == 4 || type == 6)) {
        entries.addElement(reader.readBytes());
      } else if (field == 1) {
        response.parseFrom(reader.readBytes());
      } else if (field == 2 && type == 8) {
        smsNumber = reader.readString();
      } else if (field == 3 && type == 8) {
        smsText = reader.readString();
      } else if (field == 2 && type == 12) {
        fee = new Integer(reader.readInt32());
      } else if (field == 3 && type == 6) {
        carrier = new Carrier();
        carrier.parseFrom(reader.readBytes());
      } else if (field == 4 && type == 6) {
        // Boxing the flag lets null mean the field was absent, apart from an explicit false.
        carrierSelectable = reader.readBool() ? Boolean.TRUE : Boolean.FALSE;
      } else {
        // Unmatched fields, such as field 2 of reply 10, are passed over so an unexpected field
        // does not stop decoding.
        reader.skipField(tag);
      }
    }
    // A reply without field 1 delivers an empty StatusInfo; for example, reply 12 without field 2
    // delivers a null fee.
    switch (type) {
    case 2:
      Carrier[] carriers = new Carrier[entries.size()];
      for (int i = 0; i < carriers.length; i++) {
        carriers[i] = new Carrier();
        carriers[i].parseFrom((byte[]) entries.elementAt(i));
      }
      callback.deliverCarriers(carriers);
      break;
    case 4:
      PaymentSystem[] systems = new PaymentSystem[entries.size()];
      for (int i = 0; i < systems.length; i++) {
        systems[i] = new PaymentSystem();
        systems[i].parseFrom((byte[]) entries.elementAt(i));
      }
      callback.deliverPaymentSystems(response, systems);
      break;
    case 6:
      PaymentItem[] items = new PaymentItem[entries.size()];
      for (int i = 0; i < items.length; i++) {
        items[i] = new PaymentItem();
        items[i].parseFrom((byte[]) entries.elementAt(i));
      }
      callback.deliverPaymentItems(response, items, carrier, carrierSelectable);
      break;
    case 8:
      // field 2 = SMS number, field 3 = SMS text
      callback.deliverPurchase(response, smsNumber, smsText);
      break;
    case 10:
      callback.deliverTransfer(response);
      break;
    case 12:
      callback.deliverTransferFee(response, fee);
      break;
    case 14:
      callback.deliverMessage(response);
      break;
    default:
      // Any other type, including the odd request numbers, is logged and dropped.
      AppContext.getLogger().warn("payment message " + type + " ignored");
      break;
    }
  }
}

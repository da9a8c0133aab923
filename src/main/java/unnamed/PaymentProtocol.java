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
    Vector list = new Vector();
    Carrier carrier = null;
    Boolean flag = null;
    Integer value = null;
    String text2 = null;
    String text3 = null;
    CodedInputReader reader = CodedInputReader.newInstance(message);
    for (int tag; (tag = reader.readTag()) != 0;) {
      int field = tag >>> 3;
      if (field == 1 && type == 2 || field == 2 && (type == 4 || type == 6)) {
        list.addElement(reader.readBytes());
      } else if (field == 1) {
        response.parseFrom(reader.readBytes());
      } else if (field == 2 && type == 8) {
        text2 = reader.readString();
      } else if (field == 3 && type == 8) {
        text3 = reader.readString();
      } else if (field == 2 && type == 12) {
        value = new Integer(reader.readInt32());
      } else if (field == 3 && type == 6) {
        carrier = new Carrier();
        carrier.parseFrom(reader.readBytes());
      } else if (field == 4 && type == 6) {
        flag = reader.readBool() ? Boolean.TRUE : Boolean.FALSE;
      } else {
        reader.skipField(tag);
      }
    }
    switch (type) {
    case 2:
      Carrier[] carriers = new Carrier[list.size()];
      for (int i = 0; i < carriers.length; i++) {
        carriers[i] = new Carrier();
        carriers[i].parseFrom((byte[]) list.elementAt(i));
      }
      callback.deliverList(carriers);
      break;
    case 4:
      PaymentSystem[] systems = new PaymentSystem[list.size()];
      for (int i = 0; i < systems.length; i++) {
        systems[i] = new PaymentSystem();
        systems[i].parseFrom((byte[]) list.elementAt(i));
      }
      callback.deliverPairs(response, systems);
      break;
    case 6:
      PaymentItem[] items = new PaymentItem[list.size()];
      for (int i = 0; i < items.length; i++) {
        items[i] = new PaymentItem();
        items[i].parseFrom((byte[]) list.elementAt(i));
      }
      callback.deliverRecords(response, items, carrier, flag);
      break;
    case 8:
      // field 2 = SMS number, field 3 = SMS text
      callback.deliverFieldUpdate(response, text2, text3);
      break;
    case 10:
      callback.deliverPlain(response);
      break;
    case 12:
      callback.deliverIntValue(response, value);
      break;
    case 14:
      callback.deliverMessage(response);
      break;
    default:
      AppContext.getLogger().warn("payment message " + type + " ignored");
      break;
    }
  }
}

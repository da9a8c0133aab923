/*
 * Stand-in for the real game server, for running and testing the client: service 8, the cash desk.
 * A BILLING STAND-IN: it lists payment systems, items and carriers, but every purchase, transfer and
 * subscription is answered unpaid/refused; only a test's own call (setAnswers) may set another answer.
 */
package server;

import java.io.IOException;

public final class PaymentService implements Service {

  static final int OK = 1;
  static final int REFUSED = 2;

  /** name, title, payDataRequest, payDataType, min, max, carrierRequired. */
  private static final Object[][] SYSTEMS = {
    {"sms", "SMS", null, 0, null, null, true},
    {"card", "Bank card", "Card number", 1, 16, 16, false},
    {"wallet", "E-wallet", "Wallet id", 2, 3, 32, false},
  };
  private static final String[][] ITEMS = {{"1", "100 JM"}, {"2", "500 JM"}, {"3", "VIP, 30 days"}};
  private static final String[][] CARRIERS = {{"mts", "MTS"}, {"beeline", "Beeline"}, {"megafon", "MegaFon"}};
  /** The fee of a JM transfer in percent. */
  static final int FEE_PERCENT = 5;

  private volatile int purchaseStatus = REFUSED;
  private volatile int transferStatus = REFUSED;

  /** For tests only: the status answered to purchases (1 = SMS details given) and transfers (8 = done). */
  public void setAnswers(int purchaseStatus, int transferStatus) {
    this.purchaseStatus = purchaseStatus;
    this.transferStatus = transferStatus;
  }

  private static Pb.W status(int status, String message) {
    return new Pb.W().sint32(1, status).str(2, message);
  }

  private static Pb.W carrier(String code) {
    for (String[] c : CARRIERS) {
      if (c[0].equals(code)) return new Pb.W().str(1, c[0]).str(2, c[1]);
    }
    return null;
  }

  private static Object[] system(String name) {
    for (Object[] s : SYSTEMS) {
      if (s[0].equals(name)) return s;
    }
    return null;
  }

  public void handle(Client c, int type, Pb m) throws IOException {
    switch (type) {
      case 1: {
        Pb.W r = new Pb.W();
        for (String[] x : CARRIERS) r.msg(1, carrier(x[0]));
        c.send(8, 2, r);
        break;
      }
      case 3: {
        Pb.W r = new Pb.W().msg(1, status(OK, null));
        for (Object[] s : SYSTEMS) {
          Pb.W w = new Pb.W().str(1, (String) s[0]).str(2, (String) s[1]).str(3, (String) s[2]);
          if ((Integer) s[3] != 0) w.num(4, (Integer) s[3]);
          if (s[4] != null) w.num(5, (Integer) s[4]).num(6, (Integer) s[5]);
          r.msg(2, w.bool(7, (Boolean) s[6]));
        }
        c.send(8, 4, r);
        break;
      }
      case 5: {
        Object[] s = system(m.str(3));
        if (s == null) {
          c.send(8, 6, new Pb.W().msg(1, status(REFUSED, "Unknown payment system.")));
          break;
        }
        Pb.W r = new Pb.W().msg(1, status(OK, null));
        for (String[] i : ITEMS) r.msg(2, new Pb.W().num(1, Integer.parseInt(i[0])).str(2, i[1]));
        Pb.W chosen = carrier(m.str(4));
        if (chosen != null) r.msg(3, chosen);
        c.send(8, 6, r.bool(4, (Boolean) s[6]));
        break;
      }
      case 7: {
        int item = m.int32(5, 0);
        c.log("purchase of item " + item + " by " + m.str(4) + ": status " + purchaseStatus);
        if (purchaseStatus == OK) {
          c.send(8, 8, new Pb.W().msg(1, status(OK, null)).str(2, "7" + (1000 + item)).str(3, "PAY " + item + " " + c.nick));
        } else {
          c.send(8, 8, new Pb.W().msg(1, status(purchaseStatus,
              "The purchase was not paid: this is a stand-in server, nothing is charged.")));
        }
        break;
      }
      case 9:
        c.log("transfer of " + m.int32(2, 0) + " JM to " + m.str(1) + ": status " + transferStatus);
        c.send(8, 10, new Pb.W().msg(1, status(transferStatus, transferStatus == 8 ? null
            : "The transfer was refused: this is a stand-in server, nothing is moved.")));
        break;
      case 11: {
        int amount = m.int32(1, 0);
        Account a = c.server.account(c.nick);
        if (amount <= 0) {
          c.send(8, 12, new Pb.W().msg(1, status(REFUSED, "Wrong amount.")));
        } else if (a != null && amount + amount * FEE_PERCENT / 100 > a.jm) {
          c.send(8, 12, new Pb.W().msg(1, status(REFUSED, "Not enough JM.")));
        } else {
          c.send(8, 12, new Pb.W().msg(1, status(OK, null)).num(2, amount * FEE_PERCENT / 100));
        }
        break;
      }
      case 13:
        c.send(8, 14, new Pb.W().msg(1, status(REFUSED,
            "The subscription was refused: this is a stand-in server, nothing is charged.")));
        break;
      default: break;
    }
  }

}

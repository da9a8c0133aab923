/*
 * Sends one text SMS carrying messageText to phoneNumber over a wireless messaging connection, as
 * a Runnable. Callers set the three public fields before run. Any throwable while opening or
 * sending marks failure, and the connection is closed afterwards either way. Only when callback is
 * set does run close the wait panel and show a success or error pane. isSmsSupported tells whether
 * the messaging API class can be loaded.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

    public String messageText;
    public String phoneNumber;
    public SmsGateway callback;

    public SmsSender() {
    }

    public final void run() {
        boolean success = true;
        String address = "sms://" + this.phoneNumber;
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open(address);
            TextMessage smsMsg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            smsMsg.setAddress(address);
            smsMsg.setPayloadText(messageText);
            conn.send(smsMsg);
        } catch (Throwable ex) {
            ex.printStackTrace();
            success = false;
        }

        if (conn != null) {
            try {
                conn.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // With no callback the outcome is only printed, and no wait panel or pane is touched.
        if (callback == null) {
            return;
        }
        WindowManager.closeWaitPanel();
        if (success) {
            WindowManager.createOptionPane("_info", "_smssendsuccess", null);
        } else {
            WindowManager.createOptionPane("_err", "_smssenderror", null);
        }
    }

    public static boolean isSmsSupported() {
        try {
            if (Class.forName("javax.wireless.messaging.MessageConnection") == null) {
                return false;
            } else {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
    }
}

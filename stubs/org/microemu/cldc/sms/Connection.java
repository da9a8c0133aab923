/*
 * Stand-in for the phone's SMS sending, for running the client in MicroEmulator: the "sms:" connection,
 * which microemu-jsr-120 2.0.3 ships as an empty shell under this name (MicroEmulator opens "scheme:"
 * connections through org.microemu.cldc.<scheme>.Connection). A text message sent on it is written with
 * its address to standard output; nothing is received. Its class goes ahead of the jsr-120 jar.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Prints sent messages, but the type passed to newMessage is ignored and every message is a text
 * message.
 */
public class Connection implements MessageConnection, ClosedConnection {

  /** A text message: its address, text and the time it was sent. */
  static final class Text implements TextMessage {
    String address;
    String text;
    Date sent;

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public Date getTimestamp() { return sent; }
    public String getPayloadText() { return text; }
    public void setPayloadText(String text) { this.text = text; }
  }

  private String address;

  public javax.microedition.io.Connection open(String name) throws IOException {
    address = name;
    return this;
  }

  public Message newMessage(String type) {
    return newMessage(type, address);
  }

  /**
   * The type is ignored here and a text message is always made, unlike JSR 120, which makes a
   * binary one for "binary" and rejects unknown types.
   */
  public Message newMessage(String type, String address) {
    Text sms = new Text();
    sms.address = address;
    return sms;
  }

  public void send(Message message) throws IOException {
    Text sms = (Text) message;
    sms.sent = new Date();
    System.out.println("SMS to " + sms.address + ":\n" + sms.text);
  }

  public int numberOfSegments(Message message) {
    throw new UnsupportedOperationException("numberOfSegments");
  }

  public Message receive() throws IOException {
    throw new IOException("this stand-in receives no messages");
  }

  public void setMessageListener(MessageListener listener) throws IOException {
    throw new IOException("this stand-in receives no messages");
  }

  public void close() {
  }
}

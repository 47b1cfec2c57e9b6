// Stand-in for the operator's premium SMS billing, which is not rebuilt here: MicroEmulator's
// Connector.open resolves "sms://" to this class. It sends nothing and always answers unpaid.
// See README.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    // Never set by the program. Only code under src/test switches it on.
    private static boolean paid = false;

    public javax.microedition.io.Connection open(String name) throws IOException {
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            public void setPayloadText(String text) {
            }
        };
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("SMS billing stand-in: the payment was not made");
        }
    }

    public void close() {
    }
}

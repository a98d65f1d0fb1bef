/*
 * Stand-in for XEP-0184's DeliveryReceiptManager of later Smack 3.x smackx, which the served smackx
 * 3.2.1 lacks; only the static request helper that the app calls.
 */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;

public class DeliveryReceiptManager {

    /** Asks the receiver for a receipt: adds <request xmlns="urn:xmpp:receipts"/> to the message. */
    public static void addDeliveryReceiptRequest(Message message) {
        message.addExtension(new DefaultPacketExtension("request", DeliveryReceipt.NAMESPACE));
    }
}

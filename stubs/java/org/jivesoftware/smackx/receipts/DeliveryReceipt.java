/*
 * Stand-in for XEP-0184's receipt extension of later Smack 3.x smackx, which the served smackx 3.2.1
 * lacks: <received xmlns="urn:xmpp:receipts" id="…"/>, the answer to a receipt request.
 */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class DeliveryReceipt implements PacketExtension {
    public static final String NAMESPACE = "urn:xmpp:receipts";

    private final String id;

    public DeliveryReceipt(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getElementName() {
        return "received";
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public String toXML() {
        return "<received xmlns='" + NAMESPACE + "' id='" + StringUtils.escapeForXML(id) + "'/>";
    }
}

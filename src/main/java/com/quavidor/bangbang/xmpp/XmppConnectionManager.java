package com.quavidor.bangbang.xmpp;

import com.quavidor.bangbang.xmpp.util.XmppConstant;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * xmpp 连接管理：整个应用共用一个连接
 */
public class XmppConnectionManager {

	private static XmppConnectionManager xmppConnectionManager;
	private XMPPConnection connection;

	private XmppConnectionManager() {
	}

	public static synchronized XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}

	/**
	 * The shared connection, created (not yet connected) on first use and again after
	 * disconnect().
	 */
	public synchronized XMPPConnection getConnection() {
		if (connection == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(
					XmppConstant.XMPP_SERVER_HOST, XmppConstant.XMPP_SERVER_PORT,
					XmppConstant.XMPP_SEIVICE_NAME);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setSASLAuthenticationEnabled(true);
			config.setCompressionEnabled(false);
			// ReconnectService reconnects on its own schedule.
			config.setReconnectionAllowed(false);
			config.setSendPresence(false);
			connection = new XMPPConnection(config) {
				/** ReconnectService adds its listener before it connects, which Smack 3.2.1 alone refuses. */
				@Override
				public void addConnectionListener(ConnectionListener listener) {
					if (listener != null && !connectionListeners.contains(listener)) {
						connectionListeners.add(listener);
					}
				}
			};
		}
		return connection;
	}

	/**
	 * Closes the connection and drops it, so the listeners added to it go with it and the next
	 * getConnection() starts afresh.
	 */
	public synchronized void disconnect() {
		if (connection != null) {
			if (connection.isConnected()) {
				connection.disconnect();
			}
			connection = null;
		}
	}
}

/*
 * Enumerates the states an XMPP connection can be in.
 */
package com.quavidor.bangbang.xmpp.util;

/**
 * 连接状态枚举类
 */
public enum ConnectionState {
    OFFLINE, CONNECTING, ONLINE, DISCONNECTING, DISCONNECTED, RECONNECT_NETWORK, RECONNECT_DELAYED, ConnectionState
}

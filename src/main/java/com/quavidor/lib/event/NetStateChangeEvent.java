package com.quavidor.lib.event;

/**
 * Posted on EventBus when connectivity changes; netState = a network is connected now.
 */
public class NetStateChangeEvent {

	private final boolean netState;

	public NetStateChangeEvent(boolean netState) {
		this.netState = netState;
	}

	public boolean isNetState() {
		return netState;
	}
}

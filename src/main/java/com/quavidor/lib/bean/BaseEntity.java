package com.quavidor.lib.bean;

import java.io.Serializable;

/**
 * Base of every entity the app passes around: serializable so it can travel in Intents and
 * Bundles, with an id that subclasses may keep in their own (database) field.
 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;

	public BaseEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}

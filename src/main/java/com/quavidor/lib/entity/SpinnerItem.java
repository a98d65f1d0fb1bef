package com.quavidor.lib.entity;

/**
 * An entry of a Spinner: the text shown and the value behind it.
 */
public class SpinnerItem {

	private final String text;

	private final String value;

	public SpinnerItem(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return text;
	}
}

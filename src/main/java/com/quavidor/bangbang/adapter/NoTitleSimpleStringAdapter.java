package com.quavidor.bangbang.adapter;

import android.content.Context;

import com.quavidor.bangbang.R;

/**
 * Centred lines of text for the untitled list dialog.
 */
public class NoTitleSimpleStringAdapter extends SimpleStringAdapter {

	public NoTitleSimpleStringAdapter(Context context) {
		super(context, R.layout.ui_listitem_no_title_simple_string);
	}
}

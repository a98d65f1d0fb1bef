/*
 * Shows an update prompt's version name, size and notes in three text views bound by the
 * constructor; name and size are set as plain text while the notes are parsed as HTML.
 */
package com.quavidor.bangbang.view.dialog;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.lib.view.BaseDialog;

public class SettingUpdateDialog extends BaseDialog {
	
	public SettingUpdateDialog(Context context) {
		super(context);
		setDialogContentView(R.layout.dialog_setting_update_version);
		
		mTvName = (TextView)findViewById(R.id.tv_setting_version_name);
		mTvSize = (TextView)findViewById(R.id.tv_setting_version_size);
		mTvInfo = (TextView)findViewById(R.id.tv_setting_version_info);
	}

	private TextView mTvName;
	private TextView mTvSize;
	private TextView mTvInfo;
	
	public void setVersionName(String str)
	{
		mTvName.setText(str);
	}
	
	public void setVersionSize(String str)
	{
		mTvSize.setText(str);
	}
	
	public void setVersionInfo(String str)
	{
		// Html.fromHtml renders the markup into styled text, so notes can carry line breaks and
		// bold sections instead of showing raw tags.
		mTvInfo.setText(Html.fromHtml(str));
	}

	
}

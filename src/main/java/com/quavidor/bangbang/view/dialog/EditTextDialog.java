/*
 * A dialog holding one text field and a scrolling label: the constructor binds both views, callers
 * set the hint and label text, and getEditTextContent returns the entered text trimmed of leading
 * and trailing whitespace.
 */
package com.quavidor.bangbang.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.quavidor.bangbang.R;
import com.quavidor.lib.view.BaseDialog;
import com.quavidor.lib.view.ScrollingTextView;

public class EditTextDialog extends BaseDialog {

    public EditTextDialog(Context context) {
        super(context);
        setDialogContentView(R.layout.dialog_edit_name);
        
        mEtName = (EditText) findViewById(R.id.edittext_remark);
        mTvRemark = (ScrollingTextView)findViewById(R.id.tv_original_name);
    }

    private EditText mEtName;
    private ScrollingTextView mTvRemark;
    
    public String getEditTextContent()
    {
    	return mEtName.getText().toString().trim();
    }
    
    public void setEditHint(String str)
    {
    	mEtName.setHint(str);
    }
    
    public void setRemarkText(String str)
    {
    	mTvRemark.setText(str);
    }
    
    /**
     * Returns the live field, so callers can attach listeners or input filters to it directly.
     */
    public EditText getEditText() {
		return mEtName;
	}

	public void setRemarkText(int res)
    {
    	mTvRemark.setText(res);
    }
    
    /**
     * GONE also frees the label's space in the layout, unlike INVISIBLE.
     */
    public void setRemarkTvVisiable(boolean visiable)
    {
    	if(visiable)
    	{
    		mTvRemark.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		mTvRemark.setVisibility(View.GONE);
    	}
    }

	
}

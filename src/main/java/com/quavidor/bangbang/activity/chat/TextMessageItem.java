/*
 * Text message variant: adds a text view to the bubble and colors content made of at least seven
 * digits, or an email address. It wires clicks and long clicks on that text to the supplied
 * listeners.
 */
package com.quavidor.bangbang.activity.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.view.other.EmoteTextView;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.lib.util.RegexUtils;
import com.quavidor.lib.util.ValidateUtils;

public class TextMessageItem extends MessageItem {
	private EmoteTextView mEtvContent;
	public TextMessageItem(LocalMsgEntity ce, Context context) {
		super(ce, context);
	}

	@Override
	protected void onInitViews() {
		View view = mInflater.inflate(R.layout.include_chat_text, null);
		mLayoutMessageContainer.addView(view);
		mEtvContent = (EmoteTextView) view.findViewById(R.id.message_etv_msgtext);
		mEtvContent.setText(mMsg.getContent());
		// Content made only of digits with at least 7 characters, such as 1234567, or an email
		// address gets a fixed color; other text keeps the layout's color.
		if(RegexUtils.isNumeric(mMsg.getContent())&&mMsg.getContent().length()>=7){
			mEtvContent.setTextColor(Color.parseColor("#056faa"));
		}else if(ValidateUtils.isEmail(mMsg.getContent())){
			mEtvContent.setTextColor(Color.parseColor("#056faa"));	
		}
	}

	@Override
	protected void onFillMessage() {
		fillStatus(mMsg.getSendMsgStatus());
	}

	@Override
	public void setMsgViewLongClickedListener(
			final OnMsgViewLongClickedListener listener, final int id) {
		// mEtvContent is bound in onInitViews; before that, the listener is not attached.
		if (mEtvContent != null) {
			mEtvContent.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.onClick(id);
					// Returning true consumes the long press, so no ordinary click follows it.
					return true;
				}
			});
		}
	}

	@Override
	public void setMsgClickedListener(final OnContentClickedListener listener,
			final int id) {
		if (mEtvContent != null) {
			mEtvContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(id);
				}
			});
		}
	}

}

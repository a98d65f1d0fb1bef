/*
 * Renders a picture message inside the chat message container. onInitViews inflates the image
 * layout and loads the picture, and onFillMessage shows the send status. The two listener setters
 * attach click and long-click handlers to the picture. They attach nothing if onInitViews has not
 * run yet, since mIvImage is still null.
 */
package com.quavidor.bangbang.activity.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;

/**
 * Picture bubble. The content is a local path while sending, or "littlePic#originPic"; the part
 * before "#" (the small picture) is shown.
 */
public class ImageMessageItem extends MessageItem {
	private ImageView mIvImage;

	public ImageMessageItem(LocalMsgEntity ce, Context context) {
		super(ce, context);
	}

	@Override
	protected void onInitViews() {
		View view = mInflater.inflate(R.layout.ui_chat_image, null);
		mLayoutMessageContainer.addView(view);
		mIvImage = (ImageView) view.findViewById(R.id.ui_chat_image_view);
		// A null content becomes empty, so split yields a single empty path.
		String content = mMsg.getContent() == null ? "" : mMsg.getContent();
		// Example: "a.jpg#b.jpg" gives "a.jpg", while content without "#" is used whole.
		String path = content.split("#")[0];
		// Local paths need a file URI for the image loader.
		String uri = path.contains("://") ? path : "file://" + path;
		MainApplication.getInstance().getImageCache().displayImage(uri, mIvImage,
				AppConfig.getCommonImageViewOptions());
	}

	@Override
	protected void onFillMessage() {
		fillStatus(mMsg.getSendMsgStatus());
	}

	@Override
	public void setMsgViewLongClickedListener(final OnMsgViewLongClickedListener listener, final int id) {
		if (mIvImage != null) {
			mIvImage.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.onClick(id);
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
		}
	}

	@Override
	public void setMsgClickedListener(final OnContentClickedListener listener, final int id) {
		if (mIvImage != null) {
			mIvImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(id);
				}
			});
		}
	}
}

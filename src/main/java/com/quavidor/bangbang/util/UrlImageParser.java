package com.quavidor.bangbang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavidor.bangbang.MainApplication;

/**
 * Image getter for Html.fromHtml that loads each picture of the HTML through the image loader.
 * An empty placeholder stands in until the picture arrives; then the picture, scaled down to the
 * TextView's width, is shown and the text laid out again.
 */
public class UrlImageParser implements Html.ImageGetter {
	private TextView mContainer;
	private Context mContext;

	public UrlImageParser(TextView container, Context context) {
		mContainer = container;
		mContext = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		final UrlDrawable urlDrawable = new UrlDrawable();
		urlDrawable.setBounds(0, 0, 0, 0);
		MainApplication.getInstance().getImageCache().loadImage(source, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null) {
					return;
				}
				Drawable drawable = new BitmapDrawable(mContext.getResources(), loadedImage);
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				int maxWidth = mContainer.getWidth() - mContainer.getPaddingLeft() - mContainer.getPaddingRight();
				if (maxWidth > 0 && width > maxWidth) {
					height = height * maxWidth / width;
					width = maxWidth;
				}
				drawable.setBounds(0, 0, width, height);
				urlDrawable.drawable = drawable;
				urlDrawable.setBounds(0, 0, width, height);
				// Setting the text again makes the TextView measure the new picture size.
				mContainer.setText(mContainer.getText());
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
		});
		return urlDrawable;
	}

	/**
	 * Draws the loaded picture, or nothing until it has arrived.
	 */
	private static class UrlDrawable extends BitmapDrawable {
		Drawable drawable;

		@SuppressWarnings("deprecation")
		UrlDrawable() {
			super();
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}

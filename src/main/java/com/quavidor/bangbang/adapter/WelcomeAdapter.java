/*
 * Creates one ImageView per drawable id when the pager asks for a page and removes it when the
 * pager drops that page. Each view exists only while its page is held by the pager.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Welcome pages: one full-size image per drawable id.
 */
public class WelcomeAdapter extends PagerAdapter {
	private Context mContext;
	private List<Integer> mImageIds;

	public WelcomeAdapter(Context context, List<Integer> imageIds) {
		mContext = context;
		mImageIds = imageIds;
	}

	@Override
	public int getCount() {
		return mImageIds.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Entries are drawable resource ids; for example, position 2 shows the image of the third
		// id.
		image.setImageResource(mImageIds.get(position));
		container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Returning the view itself makes it the page key, which isViewFromObject compares by
		// identity.
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

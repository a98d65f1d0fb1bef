/*
 * Shows a list of pictures in a pager, one full-screen image per page, opened at a chosen
 * position. The launch methods put the photo list and the start position into the intent. onCreate
 * reads them back, then initView finds the pager and counter, and initData attaches the adapter,
 * jumps to the position and sets the counter. The counter is refreshed on every page change.
 */
package com.quavidor.bangbang.activity.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.entity.PhotosEntity;
import com.quavidor.lib.activity.BaseActivity;

import java.util.ArrayList;

/**
 * Full-screen browser of pictures, swiped one by one, starting at the given position. Each
 * picture is a URL or a local file path. A tap on the picture closes the screen.
 */
public class ImageBrowserActivity extends BaseActivity {

	/**
	 * Where the pictures come from; TYPE_LOCAL_AND_URL takes both local paths and URLs.
	 */
	public enum ImageRequestType {
		TYPE_LOCAL_AND_URL
	}

	private ViewPager mViewPager;
	private TextView mTvIndex;
	private ArrayList<PhotosEntity> mPhotos;
	private int mPosition;

	/**
	 * One picture, e.g. an avatar.
	 */
	public static void launch(Context context, String url) {
		PhotosEntity photo = new PhotosEntity();
		photo.setPath(url);
		// The adapter reads the path first and falls back to the zip path, so both fields carry
		// the URL.
		photo.setZipPath(url);
		ArrayList<PhotosEntity> photos = new ArrayList<PhotosEntity>();
		photos.add(photo);
		launch(context, ImageRequestType.TYPE_LOCAL_AND_URL, photos, 0);
	}

	public static void launch(Context context, ImageRequestType type, ArrayList<PhotosEntity> photos, int position) {
		Intent intent = new Intent(context, ImageBrowserActivity.class);
		// onCreate reads the list and the position back under these same "photos" and "position"
		// keys, so the keys must match on both sides.
		intent.putExtra("photos", photos);
		intent.putExtra("position", position);
		context.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_activity_image_browser);
		// A missing extra becomes an empty list, so the pager shows no pages instead of failing on
		// null.
		mPhotos = (ArrayList<PhotosEntity>) getIntent().getSerializableExtra("photos");
		if (mPhotos == null) {
			mPhotos = new ArrayList<PhotosEntity>();
		}
		mPosition = getIntent().getIntExtra("position", 0);
		// initView must run first, because initData uses the pager and counter views it finds.
		initView();
		initData();
	}

	@Override
	public void initView() {
		mViewPager = (ViewPager) findViewById(R.id.ui_image_browser_pager);
		mTvIndex = (TextView) findViewById(R.id.ui_image_browser_index);
	}

	@Override
	public void initData() {
		mViewPager.setAdapter(new PhotoPagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// An out-of-range position is ignored and the pager stays on page 0; for example, position
		// 5 with 3 photos opens the first photo.
		if (mPosition >= 0 && mPosition < mPhotos.size()) {
			mViewPager.setCurrentItem(mPosition);
		}
		// The counter is set directly here because opening on page 0 causes no page change, so the
		// listener would never set it.
		showIndex(mViewPager.getCurrentItem());
	}

	private void showIndex(int position) {
		// No counter for a single picture.
		if (mPhotos.size() > 1) {
			// The position is zero-based; for example, the third of 5 photos shows "3/5".
			mTvIndex.setText((position + 1) + "/" + mPhotos.size());
			mTvIndex.setVisibility(View.VISIBLE);
		} else {
			mTvIndex.setVisibility(View.GONE);
		}
	}

	/**
	 * A local path becomes a file URI for the image loader; URLs are kept.
	 */
	private static String toUri(String path) {
		// A string containing "://", such as an http URL, is taken as a URI already; null passes
		// through unchanged.
		if (path == null || path.contains("://")) {
			return path;
		}
		return "file://" + path;
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key, because instantiateItem returns the ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImageBrowserActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			PhotosEntity photo = mPhotos.get(position);
			// The path is preferred; the zip path is used only when the path is null.
			String path = photo.getPath() != null ? photo.getPath() : photo.getZipPath();
			MainApplication.getInstance().getImageCache().displayImage(toUri(path), image,
					AppConfig.getCommonImageViewOptionsNotScale());
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem returned; no page view is kept for reuse.
			container.removeView((View) object);
		}
	}
}

package com.quavidor.bangbang.activity.imagefactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.util.PhotoUtils;

/**
 * Square crop (avatars and logos) in the crop view (id CropImageView) of the given page of the
 * image factory.
 */
public class ImageFactoryCrop {
	private static final int ASPECT_RATIO = 1;

	private CropImageView mCropImageView;

	public ImageFactoryCrop(Context context, View rootView) {
		mCropImageView = (CropImageView) rootView.findViewById(R.id.CropImageView);
	}

	/**
	 * Loads the picture at path, scaled down to about the screen size, into a square frame.
	 */
	public void init(String path, int screenWidth, int screenHeight) {
		Bitmap bitmap = PhotoUtils.createBitmap(path, screenWidth, screenHeight);
		mCropImageView.setImageBitmap(bitmap);
		mCropImageView.setGuidelines(1);
		mCropImageView.setFixedAspectRatio(true);
		mCropImageView.setAspectRatio(ASPECT_RATIO, ASPECT_RATIO);
	}

	/**
	 * The picture inside the frame; the caller saves it.
	 */
	public Bitmap cropAndSave() {
		return mCropImageView.getCroppedImage();
	}
}

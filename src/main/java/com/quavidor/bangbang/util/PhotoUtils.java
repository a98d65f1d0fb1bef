package com.quavidor.bangbang.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.quavidor.bangbang.activity.imagefactory.ImageCropActivity;
import com.quavidor.bangbang.activity.imagefactory.ImageFactoryActivity;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.ImageUtils;

import java.io.File;

/**
 * Picking, shooting, cropping and saving pictures. Results come back to the activity's
 * onActivityResult under request code 0 (gallery), 1 (camera) and 2 (crop, path in "path").
 */
public class PhotoUtils {
	private static final int INTENT_REQUEST_CODE_ALBUM = 0;
	private static final int INTENT_REQUEST_CODE_CAMERA = 1;
	private static final int INTENT_REQUEST_CODE_CROP = 2;

	/**
	 * Opens the gallery; the picked picture comes back as a content URI.
	 */
	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, INTENT_REQUEST_CODE_ALBUM);
	}

	/**
	 * Opens the camera, which writes the picture to a new file in the camera folder.
	 *
	 * @return the path of that file
	 */
	public static String takePicture(Activity activity) {
		File dir = new File(AppConstants.IMAGE_CAMERA_PATH);
		FileUtils.createDir(dir);
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, INTENT_REQUEST_CODE_CAMERA);
		return file.getAbsolutePath();
	}

	/**
	 * Square crop, for avatars and logos.
	 */
	public static void cropPhoto(Context context, Activity activity, String path) {
		Intent intent = new Intent(context, ImageFactoryActivity.class);
		intent.putExtra("path", path);
		intent.putExtra(ImageFactoryActivity.TYPE, ImageFactoryActivity.CROP);
		activity.startActivityForResult(intent, INTENT_REQUEST_CODE_CROP);
	}

	/**
	 * Wide (15:9) crop, for backgrounds.
	 */
	public static void cropPhotoBg(Context context, Activity activity, String path) {
		Intent intent = new Intent(context, ImageCropActivity.class);
		intent.putExtra("path", path);
		intent.putExtra(ImageCropActivity.TYPE, ImageCropActivity.CROP);
		activity.startActivityForResult(intent, INTENT_REQUEST_CODE_CROP);
	}

	/**
	 * Decodes the picture at path, sampled down by a power of two so it is not much larger than
	 * width x height. Null when it cannot be read.
	 */
	public static Bitmap createBitmap(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Saves the bitmap as a JPEG in the camera folder.
	 *
	 * @return the file's path, or null when it could not be written
	 */
	public static String savePhotoToSDCard(Bitmap bitmap) {
		String fileName = System.currentTimeMillis() + ".jpg";
		if (!ImageUtils.saveBitmapToFolder(bitmap, AppConstants.IMAGE_CAMERA_PATH, fileName)) {
			return null;
		}
		return new File(AppConstants.IMAGE_CAMERA_PATH, fileName).getAbsolutePath();
	}
}

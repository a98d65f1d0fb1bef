package com.quavidor.bangbang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's gallery and camera for the screens that pick or shoot a picture: the media store
 * answers a picture's content URI with the file it names (column _data), and scans a file the camera
 * is to write into a content URI, as Android's does.
 */
public class Gallery extends ContentProvider {
	private static final List<String> files = new ArrayList<String>();

	/** Makes this the device's media store (a camera request has its file scanned as it starts). */
	public static void install() {
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** A real picture, `size` pixels square, in the device's storage, known to the media store; returns its URI. */
	public static Uri picture(int size) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/p" + System.nanoTime() + ".jpg");
		file.getParentFile().mkdirs();
		write(file, size);
		return known(file);
	}

	/** The file a picture URI of the media store names. */
	public static File file(Uri picture) {
		return new File(files.get(Integer.parseInt(picture.getLastPathSegment()) - 1));
	}

	private static Uri known(File file) {
		files.add(file.getAbsolutePath());
		return Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + files.size());
	}

	private static void write(File file, int size) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The gallery the screen opened answers with the picture the user picked. */
	public static void picked(Activity screen, Uri picture) {
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** The camera the screen opened writes a picture, `size` pixels square, where it was asked to and answers. */
	public static void shot(Activity screen, int size) throws Exception {
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		write(file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), size);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/**
	 * The user taps the picture view `viewId`, chooses the gallery in the dialog that opens, picks a
	 * picture and accepts the crop screen `cropper`; the screen gets the results as from the system.
	 */
	public static void pick(AppHost host, Activity screen, int viewId, Class<? extends Activity> cropper) throws Exception {
		choose(screen, viewId, 0);
		picked(screen, picture(160));
		crop(host, screen, cropper);
	}

	/**
	 * The user taps the picture view `viewId`, chooses the camera in the dialog that opens, takes a
	 * picture and accepts the crop screen `cropper`.
	 */
	public static void shoot(AppHost host, Activity screen, int viewId, Class<? extends Activity> cropper) throws Exception {
		choose(screen, viewId, 1);
		shot(screen, 160);
		crop(host, screen, cropper);
	}

	/** The user taps the picture view `viewId` and chooses row `row` (0 gallery, 1 camera) in the dialog that opens. */
	public static void choose(Activity screen, int viewId, int row) {
		install();
		AppHost.click(screen, viewId);
		AppHost.choose(row);
	}

	private static void crop(AppHost host, Activity screen, Class<? extends Activity> cropper) {
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(cropper.getName(), crop.getComponent().getClassName());
		Activity cropScreen = host.open(cropper, crop);
		AppHost.click(cropScreen, R.id.ui_header_right_button);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, host.resultOf(cropScreen));
		host.idle();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		int n = Integer.parseInt(uri.getLastPathSegment());
		if (n >= 1 && n <= files.size()) {
			cursor.addRow(new Object[] { files.get(n - 1) });
		}
		return cursor;
	}

	/** MediaStore.scanFile: a file the camera is to write gets its content URI. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, known(new File(arg)));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}

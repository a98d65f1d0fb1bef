package com.quavidor.bangbang.activity.group;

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
import android.widget.ListView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.imagefactory.ImageFactoryActivity;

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

	/** A real picture in the device's storage, known to the media store; returns its URI. */
	static Uri picture(int color) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/p" + System.nanoTime() + ".jpg");
		file.getParentFile().mkdirs();
		write(file, color);
		return known(file);
	}

	private static Uri known(File file) {
		files.add(file.getAbsolutePath());
		return Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + files.size());
	}

	private static void write(File file, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/**
	 * The user taps the picture view `viewId`, chooses the gallery in the dialog that opens, picks a
	 * picture and accepts the crop screen; the screen gets the results as from the system.
	 */
	static void pick(AppHost host, Activity screen, int viewId) throws Exception {
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		AppHost.click(screen, viewId);
		((ListView) AppHost.lastDialog().findViewById(R.id.ui_simple_list)).performItemClick(null, 0, 0);
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(0xff3366cc)));
		crop(host, screen);
	}

	/**
	 * The user taps the picture view `viewId`, chooses the camera in the dialog that opens, takes a
	 * picture and accepts the crop screen.
	 */
	static void shoot(AppHost host, Activity screen, int viewId) throws Exception {
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		AppHost.click(screen, viewId);
		((ListView) AppHost.lastDialog().findViewById(R.id.ui_simple_list)).performItemClick(null, 1, 1);
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(files.get(Integer.parseInt(output.getLastPathSegment()) - 1)), 0xffcc6633);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		crop(host, screen);
	}

	private static void crop(AppHost host, Activity screen) {
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		ImageFactoryActivity cropper = host.open(ImageFactoryActivity.class, crop);
		AppHost.click(cropper, R.id.ui_header_right_button);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, host.resultOf(cropper));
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

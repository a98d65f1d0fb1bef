package com.quavidor.lib.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files and folders on external storage.
 */
public class FileUtils {

	/** True when external storage is mounted, or its folder is there and writable. */
	public static boolean isSDCardAvailable() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		File dir = Environment.getExternalStorageDirectory();
		return dir != null && dir.isDirectory() && dir.canWrite();
	}

	/** Creates the folder and its parents when missing; true when it exists afterwards. */
	public static boolean createDir(File dir) {
		return dir.isDirectory() || dir.mkdirs();
	}

	/** The shared Pictures folder, created when missing. */
	public static File createExternalStoragePublicPicture() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (dir != null && isSDCardAvailable()) {
			createDir(dir);
		}
		return dir;
	}

	/** True when the folder exists or could be created. */
	public static boolean isDirectoryAvailable(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return createDir(new File(path));
	}

	public static boolean isFileExist(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete();
	}

	/** Copies src to destPath, creating the destination folder. */
	public static void copyFile(File src, String destPath) throws IOException {
		File dest = new File(destPath);
		File parent = dest.getParentFile();
		if (parent != null) {
			createDir(parent);
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}

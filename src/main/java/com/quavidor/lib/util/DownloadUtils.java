package com.quavidor.lib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file, telling a listener the percentage done.
 */
public class DownloadUtils {

	private static final int TIMEOUT = 30 * 1000;

	public interface DownloadListener {
		/** Percentage done: every value from 0 to 100 is told once, in order. */
		void downloading(int percent);

		void downloaded();
	}

	/**
	 * Downloads url into file. With append an existing file is resumed (a Range request).
	 * Returns the number of bytes written; throws on a transport error or an HTTP error answer.
	 */
	public static long download(String url, File file, boolean append, DownloadListener listener) throws IOException {
		long existing = append && file.exists() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (existing > 0) {
			conn.setRequestProperty("Range", "bytes=" + existing + "-");
		}
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " " + url);
			}
			if (code == HttpURLConnection.HTTP_OK) {
				existing = 0;
			}
			long length = conn.getContentLength();
			long total = length < 0 ? -1 : length + existing;
			File parent = file.getParentFile();
			if (parent != null) {
				FileUtils.createDir(parent);
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, existing > 0);
			long start = existing;
			long done = existing;
			int lastPercent = -1;
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						lastPercent = tell(listener, lastPercent, (int) Math.min(100, done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			tell(listener, lastPercent, 100);
			if (listener != null) {
				listener.downloaded();
			}
			return done - start;
		} finally {
			conn.disconnect();
		}
	}

	private static int tell(DownloadListener listener, int lastPercent, int percent) {
		if (listener != null) {
			for (int p = lastPercent + 1; p <= percent; p++) {
				listener.downloading(p);
			}
		}
		return Math.max(lastPercent, percent);
	}
}

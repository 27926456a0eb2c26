package com.nhn.android.search.crashreport;

import com.nhn.android.search.SearchApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The stack trace of the last Java crash, kept in a file until the next start sends it.
 */
public class ErrorLog {
	private static final String FILE_NAME = "crash_error_log.txt";

	private static File file() {
		return new File(SearchApplication.getAppContext().getFilesDir(), FILE_NAME);
	}

	public static void save(String stackTrace) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file());
			out.write(stackTrace.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try { out.close(); } catch (IOException ignore) { }
			}
		}
	}

	/**
	 * The saved trace, or null when there is none.
	 */
	public static String load() {
		File f = file();
		if (!f.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			byte[] data = new byte[(int) f.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) break;
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException ignore) { }
			}
		}
	}

	public static void clear() {
		file().delete();
	}
}

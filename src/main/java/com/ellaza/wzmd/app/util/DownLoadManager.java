/*
 * Downloads a URL to wzmd_update.apk at the root of external storage, overwriting any earlier
 * copy, and reports the bytes written to a ProgressDialog whose maximum is the response's
 * Content-Length.
 */
package com.ellaza.wzmd.app.util;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {

	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path)
				.openConnection();
		conn.setConnectTimeout(5000);
		pd.setMax(conn.getContentLength());
		InputStream is = conn.getInputStream();
		try {
			File file = new File(Environment.getExternalStorageDirectory(),
					"wzmd_update.apk");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				// Progress is the running byte total, so three full 1024-byte chunks show 3072.
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
				}
			} finally {
				fos.close();
			}
			return file;
		} finally {
			// The stream and connection are released whether the copy succeeds or throws.
			is.close();
			conn.disconnect();
		}
	}
}

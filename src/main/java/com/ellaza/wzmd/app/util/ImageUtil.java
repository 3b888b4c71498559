/*
 * Encodes a Bitmap as a JPEG at quality 100 into a byte array, and can optionally recycle it
 * afterwards. bitmapToInputStream wraps those bytes in a stream and never recycles.
 */
package com.ellaza.wzmd.app.util;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtil {

	public static InputStream bitmapToInputStream(Bitmap bmp) {
		return new ByteArrayInputStream(bmpToByteArray(bmp, false));
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}

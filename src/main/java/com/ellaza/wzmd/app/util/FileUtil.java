/*
 * Saves bitmaps as PNG files under a directory on external storage. getFile resolves a directory
 * below the external storage root, creating it if needed, and returns a File for the name without
 * creating the file itself. write then compresses a bitmap into that file.
 */
package com.ellaza.wzmd.app.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * PNG is lossless, so the quality value 100 has no effect. On an I/O error the partial file is
	 * deleted. The stream is closed in finally on every path.
	 */
	public static boolean write(File file,Bitmap bm){
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (bm != null && bm.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
	            fos.flush();
	        } else {
	            return false;
	        }
		} catch (FileNotFoundException e) {
			file.delete();
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			file.delete();
			e.printStackTrace();
			return false;
		}
		finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		return true;
	}
	
	/**
	 * Returns null only when the directory is missing and mkdirs fails. Because mkdirs also
	 * creates parents, dir may name nested folders.
	 */
	public static File getFile(String dir,String fileName){
		File sd = Environment.getExternalStorageDirectory();
		String dirPath = sd.getAbsolutePath() + File.separator + dir;
		File dirFile = new File(dirPath);
		if (!dirFile.exists()){
			if (dirFile.mkdirs()){
				return new File(dirFile, fileName);
			}
			else{
				return null;
			}
		}
		else{
			return new File(dirFile, fileName);
		}
	}
}

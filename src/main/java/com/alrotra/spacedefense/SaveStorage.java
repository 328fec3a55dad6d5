/*
 * Stores one serialized object per name in the app's files directory and keeps the previous write
 * as an old_ copy. saveObject renames the existing file to old_ plus the name before writing.
 * loadObject falls back to that copy when reading the main file fails, and fileExists reports true
 * if either exists. All three methods are synchronized on the class, so calls from the save thread
 * and the UI thread never overlap.
 */
package com.alrotra.spacedefense;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SaveStorage {

	public synchronized static Boolean fileExists(Context context, String fileName) {
		File file = new File(context.getFilesDir().getAbsolutePath()
				+ "/" + fileName);
		File oldfile = new File(context.getFilesDir().getAbsolutePath()
				+ "/" + "old_" + fileName);
		if(!file.exists() && !oldfile.exists())
			return false;
		else
			return true;
	}
	
	public synchronized static void saveObject(Context context, String fileName,
			Object save) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			File file = new File(context.getFilesDir().getAbsolutePath()
					+ "/" + fileName);
			// Renaming first means a write that fails partway still leaves the previous save
			// readable as the old_ copy.
			if(file.exists())
				file.renameTo(new File(context.getFilesDir().getAbsolutePath()
						+ "/" + "old_" + fileName));
			
			fos = new FileOutputStream(new File(context.getFilesDir()
					.getAbsolutePath() + "/" + fileName));
			oos = new ObjectOutputStream(fos);
			oos.writeObject(save);
		} catch (Exception e1) {

		} finally {
			// Closing the object stream also closes fos, so the later close of fos has nothing
			// left to do.
			if (oos != null)
				try {
					oos.close();
				} catch (IOException e) {

				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {

				}
		}   
	}

	public synchronized static Object loadObject(Context context, String fileName) {
		Object object = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(new File(context.getFilesDir()
					.getAbsolutePath() + "/" + fileName));
			ois = new ObjectInputStream(fis);
			object = ois.readObject();
		} catch (Exception e) {
			// Falls back to the old_ copy once; when that fails too, null is returned.
			if(!fileName.startsWith("old_"))
				object = loadObject(context, "old_" + fileName);
		}finally {
			if (ois != null)
				try {
					ois.close();
				} catch (IOException e) {

				}
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {

				}
		}		
		return object;
	}
}

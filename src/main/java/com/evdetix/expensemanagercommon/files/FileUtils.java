/*
 * Static helpers for file handling: building storage paths from a data-folder name read once from
 * resources, classifying names by extension, copying files, and encoding names with a timestamp
 * prefix and an optional tagged suffix. makeUniqueFileName, addTaggedSuffix and getOriginalName
 * share the "_" separator, which lets getOriginalName remove the prefix and suffix the other two
 * add.
 */
package com.evdetix.expensemanagercommon.files;

import android.content.Context;
import android.os.Environment;

import com.evdetix.expensemanagercommon.AppResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;

/**
 * Utility methods for handling file IO operations.
 */
public class FileUtils {

	private final static String separator = "_";
	private final static String taggedMarker = "TAGGED";
	/**
	 * Filled on the first getDataDirName call and reused afterwards; the data, database, backup
	 * and external-files path helpers all go through it.
	 */
	private static String dataDirName;
	
	private static String getDataDirName(Context context) {
		if (dataDirName == null) {
			dataDirName = context.getString(AppResources.StringIds.app_data_dir);
		}
		return dataDirName;
	}
	
	public static String getAndroidDataPath(Context context) {
		return "/Android/data/" + getDataDirName(context);
	}

	public static File getTempDir(Context context) {
		// Built under the system data directory, while getExternalFilesDir and getBackupsDir build
		// their paths under external storage.
		return new File(Environment.getDataDirectory() + "/data/" + getDataDirName(context) + "/temp");
	}
	
	public static File getExternalFilesDir(Context context) {
		return new File(Environment.getExternalStorageDirectory()+ getAndroidDataPath(context) + "/files");
	}
	
	public static String getReportsDir(Context context) {
		return context.getFilesDir().getPath() + "/reports";
	}
	
	public static String getDatabasePath(Context context) {
		return Environment.getDataDirectory() + "/data/" + getDataDirName(context) + "/databases/eTracker_db";
	}
	
	public static String getBackupsDir(Context context) {
		return Environment.getExternalStorageDirectory()+ "/data/" + getDataDirName(context) + "/backups/";
	}
	
	public static boolean hasExtension(String name, String extension) {
		// The name must be longer than the extension to leave room for the dot. Its last
		// extension-length-plus-one characters are then compared, ignoring case, with "." plus the
		// extension: "receipt.JPG" with "jpg" compares ".JPG" to ".jpg" and matches, but "jpg"
		// alone is too short and "xjpg" has no dot.
		return name != null && extension != null && name.length() > extension.length() &&
				name.substring(name.length()-(extension.length()+1)).equalsIgnoreCase("."+extension);
	}
	
	public static boolean isImage(String name) {
		// Only "jpg" counts as an image here; unlike isJpeg, "jpeg" is not matched.
		return hasExtension(name, "jpg") || hasExtension(name, "gif") || hasExtension(name, "png");
	}
	
	public static boolean isWord(String name) {
		return hasExtension(name, "doc") || hasExtension(name, "docx");
	}
	
	public static boolean isSpreadsheet(String name) {
		return hasExtension(name, "xls") || hasExtension(name, "xlsx") || hasExtension(name, "csv");
	}
	
	public static boolean isBmp(String name) {
		return hasExtension(name, "bmp");
	}
	
	public static boolean isGif(String name) {
		return hasExtension(name, "gif");
	}
	
	public static boolean isJpeg(String name) {
		return hasExtension(name, "jpg") || hasExtension(name, "jpeg");
	}
	
	public static boolean isPng(String name) {
		return hasExtension(name, "png");
	}
	
	public static boolean isPowerpoint(String name) {
		return hasExtension(name, "ppt");
	}
	
	public static boolean isText(String name) {
		return hasExtension(name, "txt");
	}
	
	public static boolean isPdf(String name) {
		return hasExtension(name, "pdf");
	}
	
	/**
	 * Copy the source file to the target destination.
	 *
	 * @param src - source file.
	 * @param dst - target destination.
	 * @throws IOException
	 */
	public static void copyFile(File src, File dst) throws IOException {
	    FileInputStream fis  = new FileInputStream(src);
	    FileChannel inChannel = fis.getChannel();
	    try {
		    FileOutputStream fos = new FileOutputStream(dst);
		    FileChannel outChannel = fos.getChannel();
		    try {
			    // A single transferFrom call copies the source's full size to position 0 of the
			    // target. The nested finally blocks close the output before the input, even when
			    // the copy throws.
			    outChannel.transferFrom(inChannel, 0, inChannel.size());
		    } finally {
			    outChannel.close();
			    fos.close();
		    }
	    } finally {
		    inChannel.close();
		    fis.close();
	    }
	}
	
	public static String makeUniqueFileName(String name) {
		// Single quotes and control characters are removed and spaces become underscores, then the
		// time in milliseconds and "_" are put in front: "my receipt.jpg" at 12345 ms becomes
		// "12345_my_receipt.jpg".
		String sanitizedName = name.replaceAll("'", "");
		sanitizedName = sanitizedName.replaceAll("\\p{Cntrl}", "");
		sanitizedName = sanitizedName.replaceAll(" ", "_");
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis()+separator+sanitizedName;
	}
	
	/**
	 * The marker is appended after a "_" separator, which getOriginalName cuts with it.
	 */
	public static String addTaggedSuffix(String fileName) {
		return fileName + separator + taggedMarker;
	}
	
	public static String getOriginalName(String fileName) {
		// Everything up to and including the first "_" is cut off, then a trailing "_TAGGED" is
		// removed: "12345_a_b.jpg_TAGGED" becomes "a_b.jpg". A name with no "_" gives pos 0, so
		// the whole name is kept.
		int pos = fileName.indexOf(separator)+1;
		if (pos != -1 && pos < fileName.length()) {
			fileName = fileName.substring(pos);
			if (hasTaggedSuffix(fileName)) {
				fileName = fileName.substring(0, fileName.length() - taggedMarker.length() - 1);
			}
		}
		return fileName;
	}
	
	private static boolean hasTaggedSuffix(String fileName) {
		// The match is case-sensitive and needs at least one character in front of the marker.
		if (fileName.length() > taggedMarker.length()) {
			return fileName.substring(fileName.length() - taggedMarker.length()).equals(taggedMarker);
		}
		return false;
	}
}

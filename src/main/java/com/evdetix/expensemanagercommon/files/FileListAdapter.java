/*
 * Backs a file-browser list: navigateTo lists one folder's subfolders and files into a
 * name-to-File map and fills the adapter with the names, folders first, each group in Collator
 * order. getView looks each row's name up in that map, picks an icon by folder status or
 * extension, and highlights the row whose absolute path matches the current selection. Tapping a
 * row's icon opens a regular file with an ACTION_VIEW intent, and tapping its name passes the File
 * to the activity's processFileSelection. setFilesByName swaps the map without touching the listed
 * names, and getView expects every listed name to have an entry there.
 */
package com.evdetix.expensemanagercommon.files;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.view.FileIOActivity;

import java.io.File;
import java.net.MalformedURLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FileListAdapter extends ArrayAdapter<String> {

	private FileIOActivity activity;
	/**
	 * When false, navigateTo accepts only folders as the selection, and an existing plain file
	 * passed to it is not taken as the new selection.
	 */
	private boolean filesSelectable;
	/**
	 * Null until navigateTo or setFilesByName runs; getView reads it for every row, so it must be
	 * filled before the list is drawn.
	 */
	private HashMap<String,File> filesByName = null;
	/**
	 * Either a folder or, when filesSelectable is set, a file; navigateTo lists this folder or the
	 * file's parent, and getView highlights the row with the same absolute path.
	 */
	private File selectedFile;

	public FileListAdapter(FileIOActivity parentActivity,
			boolean showFiles) {
		super(parentActivity, AppResources.LayoutRes.file_list_row);
		this.activity = parentActivity;
		this.filesSelectable = showFiles;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// A recycled row is reused when the ListView supplies one; a new row is inflated with
		// attachToRoot false so the ListView can attach it itself.
		View rowView = convertView;
	    if (rowView == null) {
	      LayoutInflater inflater = activity.getLayoutInflater();
	      rowView = inflater.inflate(AppResources.LayoutRes.file_list_row, parent, false);
	    }

	    // Rows store only names, so the File is found by name in the map filled by navigateTo.
	    final File file = filesByName.get(getItem(position));

	    ImageView imageView = (ImageView) rowView.findViewById(AppResources.IdRes.file_icon);
	    // The File is kept in the view's tag and read back at click time, so a recycled row opens
	    // the file it shows now, not the one it showed before.
	    imageView.setTag(file);
	    imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFile((File) v.getTag());
			}

			private void openFile(final File file) {
				// Folders and missing paths do nothing here; only regular files are opened.
				if (file != null && file.isFile()) {
				    try {
				    	// The extension is taken from the file's URL form and mapped to a MIME
				    	// type; an unknown extension gives a null type, so the intent carries only
				    	// the URI.
				    	String extension = MimeTypeMap.getFileExtensionFromUrl(file.toURI().toURL().toString());
						MimeTypeMap mime = MimeTypeMap.getSingleton();
						String type = mime.getMimeTypeFromExtension(extension);
						Uri uri      = Uri.fromFile(file);
						
					    Intent intent = new Intent(Intent.ACTION_VIEW);
					    intent.setDataAndType(uri, type);
					    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
				        Toast.makeText(activity, "No application available to view attachment.", Toast.LENGTH_SHORT).show();	    	
					} catch (MalformedURLException e) {
				        Toast.makeText(activity, "File path is invalid.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	    TextView textView = (TextView) rowView.findViewById(AppResources.IdRes.file_name);
	    textView.setTag(file);
	    // The name's click listener hands the row's File to the activity, and processFileSelection
	    // decides what happens next.
	    textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.processFileSelection((File) v.getTag());
			}
	    });
	    // The first match wins: folders first, then the extension checks in this order.
	    // hasExtension ignores case, so "scan.PDF" gets the pdf icon, while "notes.md" matches
	    // nothing and gets the generic file icon.
	    if (file.isDirectory()) {
	    	imageView.setBackgroundResource(AppResources.DrawableIds.icon_folder);
	    } else if (FileUtils.isPdf(file.getName())) {
	    	imageView.setBackgroundResource(AppResources.DrawableIds.icon_pdf);
	    } else if (FileUtils.isBmp(file.getName())) {
	    	imageView.setBackgroundResource(AppResources.DrawableIds.icon_bmp);
	    } else if (FileUtils.isGif(file.getName())) {
	    	imageView.setBackgroundResource(AppResources.DrawableIds.icon_gif);
	    } else if (FileUtils.isJpeg(file.getName())) {
	    	imageView.setBackgroundResource(AppResources.DrawableIds.icon_jpeg);
	    } else if (FileUtils.isPng(file.getName())) {
	    	imageView.setBackgroundResource(AppResources.DrawableIds.icon_png);
	    } else if (FileUtils.isPowerpoint(file.getName())) {
	    	imageView.setBackgroundResource(AppResources.DrawableIds.icon_ppt);
	    } else if (FileUtils.isText(file.getName())) {
	    	imageView.setBackgroundResource(AppResources.DrawableIds.icon_txt);
	    } else if (FileUtils.isWord(file.getName())) {
	    	imageView.setBackgroundResource(AppResources.DrawableIds.icon_doc);
	    } else if (FileUtils.isSpreadsheet(file.getName())) {
	    	imageView.setBackgroundResource(AppResources.DrawableIds.icon_xls);
	    } else {
	    	imageView.setBackgroundResource(AppResources.DrawableIds.icon_file);
	    }
	    
	    textView.setText(file.getName());
	    
	    RelativeLayout container = (RelativeLayout) rowView.findViewById(AppResources.IdRes.file_row);
	    // The selection is compared by absolute path because navigateTo builds new File objects
	    // from listFiles on every call.
	    if (selectedFile != null && file != null && selectedFile.getAbsolutePath().equals(file.getAbsolutePath())) {
                 container.setBackgroundColor(rowView.getResources().getColor(AppResources.ColorRes.selected_row));
	    } else {
                container.setBackgroundColor(rowView.getResources().getColor(AppResources.ColorRes.default_row));
	    }
	    return rowView;
	}

	public HashMap<String,File> getFilesByName() {
		return filesByName;
	}
	
	public void setFilesByName(HashMap<String,File> filesByName) {
		this.filesByName = filesByName;
	}

	/**
	 * A null or missing target falls back to the external storage root. A file is accepted only
	 * when filesSelectable is set; otherwise the previous selection stays, or, when there is none
	 * yet, the file's folder is taken. Returns the selection actually in effect.
	 */
	public File navigateTo(File selectedFile) {
		if (selectedFile == null || !selectedFile.exists()) {
			this.selectedFile = Environment.getExternalStorageDirectory();
		} else {
			if (selectedFile.isDirectory() || (filesSelectable && selectedFile.isFile())) {
				this.selectedFile = selectedFile;
			} else if (this.selectedFile == null) {
				this.selectedFile = selectedFile.getParentFile();
			}
		}
		// When a file is selected, its parent folder is listed instead, so the file shows up as a
		// highlighted row among its neighbours.
		File directory = this.selectedFile;
		if (this.selectedFile.isFile()) {
			directory = this.selectedFile.getParentFile();
		}
		
		HashMap<String,File> directories = new HashMap<String,File>();
		HashMap<String,File> files = new HashMap<String,File>();
		try {
			// listFiles returns null when the path cannot be listed; the adapter then ends up with
			// no names rather than failing.
			File[] fileList = directory.listFiles();
			if (fileList != null) {
				for (File f : fileList) {
					if (f.isDirectory()) {
						directories.put(f.getName(), f);
					} else {
						files.put(f.getName(), f);
					}
				}
			}
			
			// clear runs only after listFiles has returned, so a SecurityException from listFiles
			// leaves both the old names and the old map in place.
			clear();
	
			ArrayList<String> namesList = new ArrayList<String>(directories.keySet());
			// Collator sorts by the locale's rules, so "apple" comes before "Banana", where plain
			// String order would put the capital letter first.
			Collections.sort(namesList, Collator.getInstance());
			for (String name : namesList) {
				this.add(name);
			}

			namesList = new ArrayList<String>(files.keySet());
			Collections.sort(namesList, Collator.getInstance());
			for (String name : namesList) {
				this.add(name);
			}
	
			// The directories map is reused as the combined lookup, and the file entries are
			// merged into it.
			this.filesByName = directories;
			this.filesByName.putAll(files);

			notifyDataSetChanged();
		} catch (SecurityException se) {
	    	Toast.makeText(activity, "Access is not allowed.", Toast.LENGTH_LONG).show();
		}
		
		// The value returned can differ from the argument: it is the storage root when the target
		// was null or missing, or the earlier selection when a file was refused.
		return this.selectedFile;
	}
	
	public File getSelectedFile() {
		return selectedFile;
	}
	
	public boolean hasNoFiles() {
		// Folders and files are counted together, so a folder that holds only subfolders does not
		// count as empty.
		return filesByName == null ? true : filesByName.isEmpty();
	}
}

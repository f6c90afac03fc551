/*
 * Lets the user browse storage and pick a file to attach. Browsing starts from the folder of the
 * previous attachment, saved in preferences, or else from external storage. SdCardActivity
 * supplies the browsing and storage checks, and navigateTo moves currentDirectory, which holds the
 * chosen file itself once a file is picked. Picking a file stores its parent folder, then starts a
 * Task if storage is available. activityToRunInBackground copies the file, under a new name from
 * FileUtils, into the app's external files directory. It then returns that name as a result extra
 * and finishes.
 */
package com.evdetix.expensemanagercommon.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetix.crash.ReportedError;
import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.files.FileListAdapter;
import com.evdetix.expensemanagercommon.files.FileUtils;
import com.evdetix.expensemanagercommon.view.backuprestore.SdCardActivity;

import java.io.File;

/**
 * Activity used to select files from disk to attach.
 *
 */
public class AddAttachmentActivity extends SdCardActivity {
	
	/**
	 * Holds the parent folder of the last attached file, not the file itself.
	 */
	private static final String PREF_LAST_ATTACH_DIR = "LastAttachDir";

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppResources.LayoutRes.add_attachment);
		setTitle("Add Attachment");
		
		pathView = (TextView) findViewById(AppResources.IdRes.current_path);

        // Read the last directory user attached from to make it easier to attach files 
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The external storage root is the fallback on first use or after preferences are cleared.
        String parentDir = prefs.getString(PREF_LAST_ATTACH_DIR, 
                Environment.getExternalStorageDirectory().getAbsolutePath());
        
        currentDirectory = new File(parentDir);
        
        pathView.setText(currentDirectory.getAbsolutePath());

		list = (ListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(android.R.id.empty);

		fileAdapter = new FileListAdapter(this, true);
		navigateTo(currentDirectory);
		
		list.setAdapter(fileAdapter);
		list.setTextFilterEnabled(true);

		// Called after the list is set up; its boolean result is ignored here, unlike in
		// saveLastDirAndAttach.
		checkSdCardStatus();
	}
	
    private void saveLastDirAndAttach() {
        // Only a regular file triggers an attach; when a folder is chosen, nothing further happens
        // here.
        if (currentDirectory != null && currentDirectory.isFile()) {
            // Save the last directory so that we start from there on the next attach
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(PREF_LAST_ATTACH_DIR, currentDirectory.getParent());
            // commit writes synchronously, so the folder is stored before the copy begins.
            editor.commit();
            
            // If checkSdCardStatus returns false, no Task starts, nothing is copied and the screen
            // stays open.
            if (checkSdCardStatus()) {
            	new Task().execute(new String[] { "File Attached" });
            }
        }
    }
    
    @Override
    protected void activityToRunInBackground() {
    	try {
	        // Copy the file to the app's files directory
	        String uniqueName = FileUtils.makeUniqueFileName(currentDirectory.getName());
	        // The folder does not exist until the first receipt (photo or file) is stored
	        FileUtils.getExternalFilesDir(this).mkdirs();
	        // The returned name serves both as the copy's file name and as the value handed back
	        // to the caller.
	        FileUtils.copyFile(currentDirectory.getAbsoluteFile(), 
	                new File(FileUtils.getExternalFilesDir(this), uniqueName));
	        
	        // Pass the name of the copied file back to the calling class
	        Intent intent = new Intent();
	        intent.putExtra(getString(AppResources.StringIds.extra_attachment_name), uniqueName);
	        setResult(RESULT_OK, intent);
	        
	        // finish runs only after setResult, so the caller receives RESULT_OK with the name. On
	        // any exception, the screen stays open and the error is added to the inherited errors
	        // list instead.
	        finish();
    	} catch (Exception e) {
    	    errors.add(new ReportedError("Unable to access selected file.", e));
    	}
    }
    
    @Override
    protected int getMenu() {
        return AppResources.MenuRes.add_attachment;
    }
	
	@Override
	public void processFileSelection(File file) {
		navigateTo(file);
		// navigateTo must run first, so that currentDirectory already points at the selected file
		// when saveLastDirAndAttach checks it.
		saveLastDirAndAttach();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected FileIOActivity getActivity() {
        // Returns this activity itself as the FileIOActivity that the base classes work with.
        return this;
    }

}

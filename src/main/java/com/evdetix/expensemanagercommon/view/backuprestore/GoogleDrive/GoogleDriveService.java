package com.evdetix.expensemanagercommon.view.backuprestore.GoogleDrive;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.util.Pair;

import com.evdetix.expensemanagercommon.files.FileUtils;
import com.evdetix.expensemanagercommon.view.backuprestore.BackupManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class GoogleDriveService implements Serializable
{

    /*
     * Logging
     */
    private static final String LOG_TAG = "GoogleDriveService";

    /*
     * The Google Drive Rest API
     */
    private final Drive drive;


    /*
     * An executor for running tedious operations in background threads
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    // task is used to interact with the overall thread being used for the backup/restore process
    private AbstractGoogleDriveTask task;

    // progress reporting
    private boolean silent;


    GoogleDriveService(Drive driveRest)
    {
        drive = driveRest;
    }

    private void reportProgress(String message, int percentComplete)
    {
        if (!silent) task.getCallbacks().onProgressUpdate(message, percentComplete);
        Log.d(LOG_TAG, message);
    }

    Task<File> uploadBackup(final String filename, AbstractGoogleDriveTask task, final Context context, final boolean silent)
    {
        // These fields are shared by every call; a second upload started before the first finishes
        // replaces the task and silent flag the first one reports through.
        this.task = task;
        this.silent = silent;
        // The task gets its own copy of the silent flag, while reportProgress reads the shared
        // field set just above.
        Callable<File> callable = new UploadBackupTask(filename, context, silent);
        // The executor is single-threaded, so uploads, file-info reads and downloads from this
        // service run one at a time in order of submission.
        return Tasks.call(executor, callable);
    }

    public enum SizeUnit {DECIMAL, BINARY}

    public class UploadBackupTask implements Callable<File>
    {
        private final String fileName;
        private final Context context;
        private final boolean runInBackground;

        UploadBackupTask(String filename, Context context, boolean silent)
        {
            fileName = filename;
            this.context = context;
            runInBackground = silent;
        }

        @Override
        public File call() throws IOException
        {
            return uploadFile();
        }

        public File uploadFile() throws IOException
        {
            if (runInBackground) task.getCallbacks().handleRunningInBackground();

            // create the local backup file
            java.io.File backupFile = BackupManager.createBackup("temp", context.getFilesDir(), context);
            // The local backup is built before the quota check, so its exact length is what gets
            // compared against free Drive space.
            Long fileSize = backupFile.length();

            // check to see if there is enough space on the user's Google Drive to storage a backup
            About about = drive.about().get().setFields("storageQuota").execute();
            Long limit = about.getStorageQuota().getLimit();
            Long usage = about.getStorageQuota().getUsage();
            // A null limit means the quota reports no cap, so the space check is skipped entirely.
            if (limit != null)
            {
                Long available = limit - usage;
                if (available < fileSize)
                {
                    throw new IllegalStateException("Google Drive does not have enough available space to store the backup file.\n\n" +
                            "Available Space: " + formatSize(available, SizeUnit.BINARY) + "\n" +
                            "Backup File Size: " + formatSize(fileSize, SizeUnit.BINARY));
                }
            }

            // Create metadata for the file
            File metadata = new File();
            metadata.setParents(Collections.singletonList("root"));
            metadata.setMimeType(BackupManager.BACKUP_MIME_TYPE);
            metadata.setName(fileName);

            // Get the content resource of the file for uploading
            FileContent content = new FileContent("*/*", backupFile);

            // create a new file in Google Drive
            Drive.Files.Create createRequest = drive.files().create(metadata, content);

            MediaHttpUploader uploader = createRequest.getMediaHttpUploader();

            // 2621440 bytes is 2.5 MiB (10 x 256 KiB); resumable chunk sizes must be a multiple of
            // 256 KiB.
            uploader.setChunkSize(2621440);
            uploader.setProgressListener(new UploadProgressListener());

            File file;
            try
            {
                file = createRequest.execute();
                if (file == null)
                {
                    throw new IllegalStateException("Failed to save backup file.");
                }
            }
            catch (IOException e)
            {
                // Any IOException here reaches the user as a lost-connection message; a missing
                // result keeps its own message.
                throw new IllegalStateException("Your internet connection was lost during the file transfer.\n\n" +
                        "Please check your internet connection and try again.");
            }

            return file;
        }


    }


    /**
     * Reports the Progress of the Upload to the User.
     */
    class UploadProgressListener implements MediaHttpUploaderProgressListener
    {

        @Override
        public void progressChanged(MediaHttpUploader mediaHttpUploader) throws IOException
        {
            switch (mediaHttpUploader.getUploadState())
            {
                case INITIATION_STARTED:
                    reportProgress("Initiation has started!", 3);
                    break;
                case INITIATION_COMPLETE:
                    reportProgress("Initiation has completed!", 5);
                    break;
                case MEDIA_IN_PROGRESS:
                    // getProgress() is a fraction from 0 to 1; 0.42 becomes 42. Initiation reports
                    // 3 and 5, so the bar can go backwards once media starts at 0.
                    int percentComplete = (int)(mediaHttpUploader.getProgress() * 100);
                    reportProgress("Transferring data..." + percentComplete + "%", percentComplete);
                    break;
                case MEDIA_COMPLETE:
                    // Falls through to the end of the switch; states not listed report nothing.
                    reportProgress("Upload is complete!", 100);
            }
        }
    }

    Intent createOpenFileIntent()
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(BackupManager.BACKUP_MIME_TYPE);
        return intent;
    }

    Task<Pair<String, String>> readFileInfo(final ContentResolver resolver, final Uri uri)
    {
        return Tasks.call(executor, () -> queryFileInfo(resolver, uri));
    }

    /**
     * Reads the contents of {@code uri}, querying for name and file size.
     */
    private static Pair queryFileInfo(ContentResolver resolver, Uri uri) throws IOException
    {
        String name;
        String size;

        // The MIME type check comes before the query; any other type fails before the provider is
        // asked for name or size.
        if (BackupManager.BACKUP_MIME_TYPE.equalsIgnoreCase(resolver.getType(uri)))
        {
            try (Cursor cursor = resolver.query(uri, null, null, null, null))
            {
                // Retrieve the name and size from metadata
                if (cursor != null && cursor.moveToFirst())
                {
                    name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    // Size is read as a string and handed on unformatted; formatSize(String, ...)
                    // can turn it into a readable value.
                    size = cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE));
                }
                else
                {
                    throw new IOException("Unable to retrieve information for the selected file.");
                }
            }
        }
        else
        {
           throw new IOException("The file selected is NOT a valid Backup File.");
        }
        return Pair.create(name, size);
    }

    Task<String> downloadBackup(Context context, ContentResolver resolver, Uri uri)
    {
        return Tasks.call(executor, () -> downloadAndVerify(resolver, uri, context));
    }

    /**
     * Downloads the file from Google Drive, also verifies it's a backup.
     */
    private static String downloadAndVerify(ContentResolver resolver, Uri uri, Context context)
            throws IOException
    {
        // make sure that we have the correct type of file before starting the restore process
        String name;
        // Same type gate as queryFileInfo; the display name is only read once the type matches.
        if (BackupManager.BACKUP_MIME_TYPE.equalsIgnoreCase(resolver.getType(uri)))
        {
            try (Cursor cursor = resolver.query(uri, null, null, null, null))
            {
                // Retrieve the name
                if (cursor != null && cursor.moveToFirst())
                {
                    name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
                else
                {
                    throw new IOException("Empty cursor returned for file.");
                }
            }
        }
        else
        {
            throw new IOException("The file selected is NOT a valid Backup File.");
        }

        // create a temporary local file to verify that the backup is a valid database backup file
        try
        {
            // The selected document is copied to a fixed temp name, so each download overwrites
            // the previous temp.bkp.
            InputStream inputStream = resolver.openInputStream(uri);
            BufferedInputStream origin = new BufferedInputStream(inputStream, BackupManager.BUFFER_SIZE);
            java.io.File localTempDir = FileUtils.getTempDir(context);
            java.io.File tempFile = new java.io.File(localTempDir, "temp.bkp");
            OutputStream outputStream = null;
            try
            {
                if (!localTempDir.exists()) localTempDir.mkdirs();
                if (!localTempDir.isDirectory())
                    throw new IllegalStateException("Directory for database backup could not be created.");

                outputStream = new FileOutputStream(tempFile);

                int count;
                byte[] data = new byte[BackupManager.BUFFER_SIZE];
                while ((count = origin.read(data)) != -1)
                {
                    outputStream.write(data, 0, count);
                }
            }
            finally
            {
                // Streams are closed also when an exception stops the copy.
                origin.close();
                if (outputStream != null) outputStream.close();
            }

            // restoreBackup both validates and restores; a null or empty message counts as
            // success.
            String errorMessage = BackupManager.restoreBackup(tempFile, context);

            if (errorMessage == null || errorMessage.length() == 0)
            {
                // we have a good backup file, delete the temp file we downloaded
                if (!tempFile.delete())
                {
                    Log.d(LOG_TAG, "Backup file was not deleted!");
                }
            }
            else
            {
                throw new IllegalStateException("The file selected is NOT a valid Backup File.");
            }

        }
        catch (Exception e)
        {
            // IllegalStateExceptions, such as an invalid backup, keep their own message; every other
            // failure is replaced by the internet-access message.
            if (e instanceof IllegalStateException) throw e;
            throw new IllegalStateException("We were unable to download the backup file from " +
                    "Google Drive.  Please ensure that your device has access to the internet.");
        }

        return name;
    }


    /**
     * Returns a human-readable string for the byte count given.  While navigating the code, you
     * should know that a KiB is actually 2^10 or 1024 Bytes, and a Kb is 10^3 or 1000 Bytes
     */
    private static String formatSize(Long bytes, SizeUnit unit)
    {
        // Only the divisor changes with the unit; the labels are always KB, MB and GB.
        double conversionUnit = (unit==SizeUnit.DECIMAL) ? 1000.0 : 1024.0;

        Double kB = bytes / conversionUnit;
        Double mB = kB / conversionUnit;
        Double gB = mB / conversionUnit;
        // the displayed value switches units once it reaches 1000, whatever the unit base
        return (bytes < 1000.0) ? bytes.toString() + " Bytes" :
                (kB < 1000.0) ? String.format(Locale.US, "%.2f", kB) + " KB" :
                        (mB < 1000.0) ? String.format(Locale.US, "%.2f", mB ) + " MB" :
                                String.format(Locale.US, "%.2f", gB ) + " GB";
    }

    // convenience wrapper for Strings
    static String formatSize(String numberOfBytes, SizeUnit unit)
    {
        // Throws NumberFormatException when the string is not a whole number, such as a null size
        // column.
        return formatSize(Long.valueOf(numberOfBytes), unit);
    }


}

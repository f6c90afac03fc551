package com.evdetix.expensemanagercommon.view.backuprestore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.evdetix.expensemanagercommon.database.ExpenseDao;
import com.evdetix.expensemanagercommon.database.ExpenseDatabaseHelper;
import com.evdetix.expensemanagercommon.files.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A class that can use to create and restore a backup *.bkp file.
 */
public class BackupManager
{
    /**
     * Copy buffer size in bytes for zipping, also used as the buffered input size.
     */
    public static final int BUFFER_SIZE = 2048;
    public static final String BACKUP_EXTENSION = ".bkp";
    public static final String BACKUP_MIME_TYPE = "application/bkp";

    /**
     * Subdirectory name for receipts inside the backup; createBackup and restoreBackup must use
     * the same name.
     */
    private static final String RECEIPTS_DIR = "receipts";

    /**
     * Creates a backup *.bkp file.  This method first builds a 'temp'
     * directory which contains the database and receipt files.  It then
     * zips the 'temp' directory and names it with a '.bkp' extension.
     *
     * @param backupName the name of the backup file
     * @param directory the directory in which to store the backup
     * @param context the context to use
     * @return the backup file
     * @throws IOException if a problem occurs
     */
    public static File createBackup(final String backupName, final File directory, final Context context) throws IOException
    {
        // Staging folder created inside the target directory; it is zipped and then removed, so
        // the target must be writable.
        File tempDir = new File(directory, "temp");
        tempDir.mkdirs();
        // snapshot of current database
        File backupDbFile = new File(FileUtils.getDatabasePath(context));
        // target copy of backup database
        File tempBackupDbFile = new File(tempDir, "eTracker_db");

        // Close the database before copying it.
        ExpenseDatabaseHelper.openDatabase(context).close();

        // Copies the file only after the close above, so the copy is taken from a closed database.
        FileUtils.copyFile(backupDbFile, tempBackupDbFile);

        // The receipts directory is copied into the tempDir so its structure is maintained.
        String sep = "/";
        // Both paths end in a separator because receipt names are appended directly to them.
        copyReceipts(FileUtils.getExternalFilesDir(context) + sep, tempDir.getAbsolutePath() + sep + RECEIPTS_DIR + sep, context);

        // Zip up the temp directory to the directory + backup name
        File backupFile = zipDirectory(directory + sep + backupName + BACKUP_EXTENSION, tempDir);

        // Delete the temp folder.
        deleteRecursive(tempDir);
        // deleteRecursive empties the folder but leaves the folder itself, so it is deleted here.
        tempDir.delete();

        return backupFile;
    }

    /**
     * Copy the receipts named in the database from the data directory
     * to the backup directory.
     *
     * @param dataDir the data directory
     * @param backupDir the backup directory
     * @param context the context to use
     * @throws IOException if there is a problem
     */
    private static void copyReceipts(final String dataDir, final String backupDir, final Context context) throws IOException
    {
        // Created even when there are no receipts, so the backup always contains the receipts
        // folder.
        File receiptDir = new File(backupDir);
        receiptDir.mkdirs();

        // Names come from the live database; a null array means nothing is copied.
        String[] receiptNames = ExpenseDao.getInstance().getReceiptNames(context);
        if (receiptNames != null)
        {
            for (String name : receiptNames)
            {
                // Skip missing receipt names.
                if (name != null && name.length() > 0)
                {
                    // Only copy a file if it was found!
                    File receipt = new File(dataDir + name);
                    // Names are appended to the base paths, so a name containing ".." could point
                    // elsewhere; the checks below confine both ends to their base directory.
                    File target = new File(backupDir + name);
                    // Any name that fails a check or has no readable file has its reference
                    // cleared in the database, not only missing files.
                    if (isInsideDirectory(dataDir, receipt) && isInsideDirectory(backupDir, target)
                            && receipt.exists() && receipt.canRead())
                    {
                        FileUtils.copyFile(receipt, target);
                    }
                    else
                    {
                        // The receipt does not exist, so clear out the receipt name.
                        ExpenseDao.getInstance().clearReceiptName(name, context);
                    }
                }
            }
        }
    }

    /**
     * Check whether a file lies within the given directory.
     *
     * @param baseDir the directory
     * @param file the file to check
     * @return true if the file is located inside the directory, else false
     * @throws IOException if there is a problem
     */
    private static boolean isInsideDirectory(final String baseDir, final File file) throws IOException
    {
        // The trailing separator stops a sibling such as "receipts2" from matching a base of
        // "receipts".
        String basePath = new File(baseDir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Zip all files and directories in a given directory.
     *
     * @param zipFileName the name of the zip file
     * @param directoryToZip the directory where all of the files are located
     * @return the resulting zip file
     * @throws IOException if there is a problem
     */
    private static File zipDirectory(final String zipFileName, final File directoryToZip) throws IOException
    {
        // Overwrites any existing file with the same name.
        FileOutputStream fos = new FileOutputStream(zipFileName);
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));

        try
        {
            // The zip path is passed down so the archive can be skipped if it lies inside the
            // zipped tree.
            addDirectoryToZip(zipFileName, directoryToZip, directoryToZip, zos);
        }
        finally
        {
            // Closing the zip stream also closes the buffered and file streams beneath it and
            // writes the zip directory; it is closed also when adding a file fails.
            zos.close();
        }

        // Returns a new File for the path; the stream above has already been closed.
        return new File(zipFileName);
    }

    /**
     * Add the specified directory to the zip file.
     *
     * @param zipFileName the name of the zip file
     * @param rootDir the root directory no which to start
     * @param directoryToZip the directory that will be compressed
     * @param zos the zip output stream
     * @throws IOException if there is a problem
     */
    private static void addDirectoryToZip(final String zipFileName, final File rootDir, final File directoryToZip, final ZipOutputStream zos) throws IOException
    {
        // A missing path or plain file adds nothing.
        if (directoryToZip.exists() && directoryToZip.isDirectory())
        {
            // get a listing of the directory content
            File[] dirList = directoryToZip.listFiles();

            // loop through dirList, and zip the files
            for (File file : dirList)
            {
                if (file.isDirectory())
                {
                    // Adds an entry for the directory itself first, so empty directories survive
                    // in the archive.
                    addFileToZip(rootDir, zos, file);
                    // If the file is a directory, then we recursively
                    // add all files found inside of the directory to the
                    // zip file.
                    addDirectoryToZip(zipFileName, rootDir, file, zos);
                }
                else
                {
                    // Only add the file.  We do not want to add the zip file
                    // that we are trying to create.  Otherwise, a recursive,
                    // repeating pattern of zip files inside of zip files inside of
                    // zip files inside of zip files ... will ocurr.
                    if (!file.getAbsolutePath().equalsIgnoreCase(zipFileName))
                    {
                        // Entry names are relative to rootDir, e.g. receipts/a.jpg, so extraction
                        // rebuilds the same layout.
                        addFileToZip(rootDir, zos, file);
                    }
                }
            }
        }
    }

    /**
     * Add a single file to the zip.
     *
     * @param rootDir the root directory
     * @param zos the zip output stream
     * @param file the file to add
     * @throws IOException if there is a problem
     */
    private static void addFileToZip(final File rootDir, final ZipOutputStream zos, final File file) throws IOException
    {
        // Holds the byte count of each read, up to BUFFER_SIZE.
        int len;
        byte[] buffer = new byte[BUFFER_SIZE];

        // This is the name of the file or directory in the zip file,
        // relative to the root directory.
        String zipFilePath = rootDir.toURI().relativize(file.toURI()).getPath();
        // A directory gets an entry with no data; URI relativize gives it a trailing "/" that
        // marks it as a directory in the zip.
        zos.putNextEntry(new ZipEntry(zipFilePath));

        // If the file is a file.  If so, copy it to the zip
        if (file.isFile())
        {
            // Write out the file to the zip file.
            FileInputStream fis = new FileInputStream(file);
            // Bytes are streamed in BUFFER_SIZE chunks so large receipts are never held whole in
            // memory.
            BufferedInputStream bis = new BufferedInputStream(fis, BUFFER_SIZE);
            try
            {
                while ((len = bis.read(buffer)) != -1)
                {
                    zos.write(buffer, 0, len);
                }
            }
            finally
            {
                // Closes only the input, also when the copy fails; the zip entry is left open and
                // the next putNextEntry ends it.
                bis.close();
            }
        }
    }

    /**
     * Delete the files found in a {@link File}. If the file
     * that is passed to this method represents a directory,
     * all of its contents will be removed
     *
     * @param rootDir the root directory
     */
    public static void deleteRecursive(final File rootDir)
    {
        // Removes the contents only; the caller must delete rootDir itself.
        for (File childFile : rootDir.listFiles())
        {
            if (childFile.isDirectory())
            {
                // Children are emptied first because a directory can only be deleted once empty.
                deleteRecursive(childFile);
                // The directory will still be there, so scrap it.
                childFile.delete();
            }
            else
            {
                // Delete the file
                childFile.delete();
            }
        }
    }


    /**
     * Check to see if the header, it's first 16 bytes, contains the expected "SQLite format 3".
     *
     * If the header is not in the expected format or an exception occurs, this method
     * returns false.
     *
     * @param file the extracted database file
     * @return true if this is valid, else false
     */
    protected static boolean isValidBackupHeader(final File file)
    {
        // The 16-byte header every SQLite 3 database file starts with, including the trailing zero
        // byte.
        final byte[] expectedHeader = { 'S', 'Q', 'L', 'i', 't', 'e', ' ', 'f', 'o', 'r', 'm', 'a', 't', ' ', '3', 0 };

        FileInputStream is = null;
        try
        {
            is = new FileInputStream(file);
            // Always 16 bytes long, so the length test below always passes and the loop decides.
            byte[] header = new byte[16];
            // A file shorter than 16 bytes leaves the rest zero, which then fails the comparison.
            is.read(header, 0, 16);
            if (header.length == expectedHeader.length)
            {
                for (int i = 0; i < 16; i++)
                {
                    if (expectedHeader[i] != header[i])
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    // Ignore
                }
            }
        }
        // Reached only when the lengths differ.
        return false;
    }

    /**
     * Check to ensure that the database in a file is openable.
     *
     * @param databaseFile the extracted database file
     * @return true if this is valid, else false
     */
    protected static boolean isOpenableDatabase(final File databaseFile)
    {
        // Stays null unless the open succeeds; that alone decides the result.
        SQLiteDatabase database = null;
        if (databaseFile.exists())
        {
            // Backup the database before doing this.
            File tempDatabaseFile = new File(databaseFile.getParent(), "temp.bak");
            // Restoring from the copy is only attempted if the copy was made.
            boolean successfulCopy = true;
            try
            {
                FileUtils.copyFile(databaseFile.getAbsoluteFile(), tempDatabaseFile.getAbsoluteFile());
            }
            catch (Exception e)
            {
                successfulCopy = false;
            }

            try
            {
                // Opened read-only so the check does not write to the file under test.
                database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            }
            catch (SQLiteException sqlEx)
            {
                // A failed open may have touched the file, so the pre-open copy is put back.
                if (successfulCopy)
                {
                    // Restore the original
                    try
                    {
                        FileUtils.copyFile(tempDatabaseFile.getAbsoluteFile(), databaseFile.getAbsoluteFile());
                    }
                    catch (Exception e)
                    {
                        // The original could not be restored.
                    }
                }
            }

            // Deleted on every path so the check leaves only the original file.
            if (tempDatabaseFile.exists())
            {
                // Get rid of the temporary file no matter what. 
                tempDatabaseFile.delete();
            }
        }

        if (database != null)
        {
            // The open database is closed before returning, so the caller can then copy the file.
            database.close();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Check to see if a file is not null, exists, and is not a directory.
     *
     * @param backupFile the zip file to extract
     * @return true if this is valid, else false
     */
    protected static boolean isExistingFile(final File backupFile)
    {
        // Null, missing and directory paths all count as not a backup file.
        return backupFile != null && backupFile.exists() && !backupFile.isDirectory();
    }

    /**
     * Extract a zip file.
     *
     * @param zipFile the zip file to extract
     * @param targetDirectory the directory to contain the extracted content
     * @throws IOException if a problem occurs
     */
    protected static void extractZip(final File zipFile, final String targetDirectory) throws IOException
    {
        FileInputStream fis = new FileInputStream(zipFile);
        ZipInputStream zis = new ZipInputStream(fis);
        try
        {
            // Trailing separator so a sibling directory with a shared prefix is not taken as
            // inside the target.
            String targetPath = new File(targetDirectory).getCanonicalPath() + File.separator;
            ZipEntry ze;
            // Every entry is checked before anything is written; the first one resolving outside
            // the target stops the whole extraction.
            while ((ze = zis.getNextEntry()) != null)
            {
                // Refuse entries that would be written outside of the target directory.
                if (!new File(targetDirectory + ze.getName()).getCanonicalPath().startsWith(targetPath))
                {
                    throw new IOException("Zip entry outside of the target directory: " + ze.getName());
                }

                // Directory entries only create folders; they carry no data.
                if (ze.isDirectory())
                {
                    ensureDirectory(ze.getName(), targetDirectory);
                    continue;
                }

                // Files are written to the plain joined path, so targetDirectory must end with a
                // separator.
                FileOutputStream fout = new FileOutputStream(targetDirectory + ze.getName());
                // Entries are streamed in 1024-byte chunks.
                byte[] buffer = new byte[1024];
                int count;
                try
                {
                    while ((count = zis.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, count);
                    }

                    zis.closeEntry();
                }
                finally
                {
                    // Closed also when reading or writing the entry fails.
                    fout.close();
                }
            }
        }
        finally
        {
            zis.close();
        }
    }

    /**
     * Make sure that a directory exists.
     *
     * @param dir the name of the directory
     * @param targetDirectory the top-level target directory
     */
    protected static void ensureDirectory(final String dir, final String targetDirectory)
    {
        // The directory name is appended directly, so targetDirectory must end with a separator.
        File dirFile = new File(targetDirectory + dir);
        if (!dirFile.isDirectory())
        {
            // mkdirs also creates any missing parents.
            dirFile.mkdirs();
        }
    }

    /**
     * Restore the receipts from the backup to the receipts directory.
     *
     * @param backupDir the directory containing the extracted backup receipt files
     * @param dataDir the directory on android within which all of the data files will be stored.
     * @param context the context
     * @throws IOException if there is a problem
     */
    protected static void restoreReceipts(final String backupDir, final String dataDir, final Context context) throws IOException
    {
        // Names are read after the restored database has been copied in, so they are the backup's
        // receipt names.
        String[] receiptNames = ExpenseDao.getInstance().getReceiptNames(context);
        if (receiptNames != null)
        {
            for (String name : receiptNames)
            {
                // Skip missing receipt names.
                if (name != null && name.length() > 0)
                {
                    // Only copy a file if it was found!
                    File receipt = new File(backupDir + name);
                    // Both ends are checked to stay inside their base directories before anything
                    // is copied.
                    File target = new File(dataDir + name);
                    if (isInsideDirectory(backupDir, receipt) && isInsideDirectory(dataDir, target)
                            && receipt.exists() && receipt.canRead())
                    {
                        FileUtils.copyFile(receipt, target);
                    }
                    else
                    {
                        // The receipt does not exist, so clear out the receipt name.
                        ExpenseDao.getInstance().clearReceiptName(name, context);
                    }
                }
            }
        }
    }

    /**
     * Delete the files in the data directory, except backup files and the staging folder.
     *
     * @param dir the directory
     * @param staging the staging folder of the restore
     * @throws IOException if there is a problem
     */
    private static void deleteReceipts(final File dir, final File staging) throws IOException
    {
        File[] children = dir.listFiles();
        // A missing directory has nothing to delete.
        if (children != null)
        {
            for (File child : children)
            {
                if (!child.getCanonicalFile().equals(staging) && !child.getName().endsWith(BACKUP_EXTENSION))
                {
                    if (child.isDirectory())
                    {
                        deleteReceipts(child, staging);
                    }
                    // A directory still holding a backup is not empty and stays.
                    child.delete();
                }
            }
        }
    }

    /**
     * Restores a backup *.bkp file to the database.  The backup
     * file is unzipped into a temp directory and the database and
     * receipt files inside the temp directory are then copied to
     * their appropriate place.  Finally, the temp directory is
     * removed.
     *
     * If any problem is encountered during the restore, including the
     * identification of a non-expense manager database, this method
     * will return an error that provides some additional information
     * to the user.  Otherwise, null is returned.
     *
     * @param backupFile the backup file
     * @param context the context
     * @return the error message (if any) or null
     * @throws IOException if a problem occurs
     */
    public static String restoreBackup(final File backupFile, final Context context) throws IOException
    {
        File databaseBackup = null;
        // Staged beside the backup file, so that directory must be writable.
        File temp = new File(backupFile.getParentFile().getAbsolutePath() + "/temp/");
        // Stays the backup's own folder if the file is missing; databaseBackup is then null and no
        // data is read from it.
        String tempPath = backupFile.getParentFile().getAbsolutePath() + "/";

        // A missing or directory path skips extraction and ends in the user-facing error below.
        if (isExistingFile(backupFile))
        {
            tempPath = temp.getAbsolutePath() + "/";
            temp.mkdirs();
            try
            {
                extractZip(backupFile, tempPath);
                databaseBackup = new File(tempPath, "eTracker_db");
            }
            catch (IOException ioEx)
            {
                // A failed or refused extraction becomes the same error as a non-backup file.
                databaseBackup = null;
            }
        }

        String error = null;
        // Three checks in order: the database file exists after extraction, it has the SQLite
        // header, and SQLite can open it. Nothing on the device changes unless all pass.
        if (databaseBackup != null && isValidBackupHeader(databaseBackup) && isOpenableDatabase(databaseBackup))
        {
            File dbFile = new File(FileUtils.getDatabasePath(context));

            // Close the database before copying it over.
            ExpenseDatabaseHelper.openDatabase(context).close();

            // Every existing receipt file is removed before the restore, so only receipts from the
            // backup remain; backups kept there and the staging folder stay.
            String dataDir = FileUtils.getExternalFilesDir(context) + "/";
            // Happens after validation, so a rejected backup leaves existing data in place.
            deleteReceipts(new File(dataDir), temp.getCanonicalFile());
            // The folder is missing on a fresh install.
            new File(dataDir).mkdirs();
            // Copy the database out of the zip directory into its final
            // location.
            FileUtils.copyFile(databaseBackup, dbFile);
            // Copy the receipts to their final location.
            restoreReceipts(tempPath + RECEIPTS_DIR + "/", dataDir, context);
        }
        else
        {
            // Returned instead of thrown so the caller can show it; null means success.
            error = "File is either not an Expense Manager backup or it is corrupt.  Please select another file.";
        }

        // The staging folder is removed on both success and failure.
        if (temp.exists())
        {
            // Delete the temp folder.
            BackupManager.deleteRecursive(temp);
            // deleteRecursive leaves the folder itself, so it is deleted here.
            temp.delete();
        }

        return error;
    }
}

/*
 * Stand-in for the documents provider of the Google Drive app, which can't be had here: it offers
 * the files stored in the Drive stand-in (DriveApiServer) as documents with their name, size and
 * type, under DocumentsContract's document Uris, with the Drive's root folder as the parent
 * ("root"). A run answers the document picker (ACTION_OPEN_DOCUMENT) with such a Uri. It is a
 * plain ContentProvider, since DocumentsProvider refuses the query form that Robolectric, the host
 * here, hands on.
 */
package driveapi;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.google.api.services.drive.model.File;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class DriveDocumentsProvider extends ContentProvider {

	public static final String AUTHORITY = "com.evdetix.expensemanagercommon.drive.documents";
	public static final String ROOT = "root";

	private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
			Document.COLUMN_SIZE, Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED};

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Answers a document Uri with its row, and a child-documents Uri of the root with a row for each file. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor documents = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
		List<String> segments = uri.getPathSegments();
		try {
			// Only the root's children are listed here; a children Uri of any other parent gives
			// that parent's own row, unlike a DocumentsProvider, which would list that parent's
			// children.
			if (segments.size() == 3 && ROOT.equals(segments.get(1))) {
				for (String id : DriveApiServer.ids(DriveApiServer.folder(getContext()))) {
					addDocument(documents, id);
				}
			} else {
				addDocument(documents, DocumentsContract.getDocumentId(uri));
			}
		} catch (IOException e) {
			return null;
		}
		return documents;
	}

	@Override
	public String getType(Uri uri) {
		try {
			return DriveApiServer.metadata(DriveApiServer.folder(getContext()), DocumentsContract.getDocumentId(uri)).getMimeType();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		java.io.File content = new java.io.File(DriveApiServer.folder(getContext()), DocumentsContract.getDocumentId(uri));
		return ParcelFileDescriptor.open(content, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private void addDocument(MatrixCursor documents, String id) throws IOException {
		java.io.File folder = DriveApiServer.folder(getContext());
		File metadata = DriveApiServer.metadata(folder, id);
		java.io.File content = new java.io.File(folder, id);
		documents.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, metadata.getName())
				.add(Document.COLUMN_SIZE, content.length()).add(Document.COLUMN_MIME_TYPE, metadata.getMimeType())
				.add(Document.COLUMN_LAST_MODIFIED, content.lastModified());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("The Drive's documents are read here only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The Drive's documents are read here only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The Drive's documents are read here only");
	}
}

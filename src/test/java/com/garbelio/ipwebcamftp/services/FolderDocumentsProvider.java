package com.garbelio.ipwebcamftp.services;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** A documents provider over the folder base: a document id is a path below it. */
public class FolderDocumentsProvider extends DocumentsProvider {
	static File base;

	@Override
	public boolean onCreate() {
		return true;
	}

	void add(MatrixCursor rows, String id) {
		File f = new File(base, id);
		rows.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, f.getName())
				.add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
				.add(Document.COLUMN_LAST_MODIFIED, f.lastModified()).add(Document.COLUMN_SIZE, f.length());
	}

	MatrixCursor rows() {
		return new MatrixCursor(new String[] {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
				Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE});
	}

	/**
	 * Robolectric's resolver calls a provider's old query form, which DocumentsProvider refuses; a
	 * device's resolver calls the Bundle form, as this does.
	 */
	@Implements(DocumentsProvider.class)
	public static class DeviceQuery {
		@RealObject
		DocumentsProvider provider;

		@Implementation
		protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return provider.query(uri, projection, (Bundle) null, null);
		}
	}

	@Override
	public Cursor queryRoots(String[] projection) {
		return rows();
	}

	@Override
	public Cursor queryDocument(String id, String[] projection) {
		MatrixCursor rows = rows();
		add(rows, id);
		return rows;
	}

	@Override
	public Cursor queryChildDocuments(String parent, String[] projection, String sortOrder) {
		MatrixCursor rows = rows();
		for (String name : new File(base, parent).list())
			add(rows, parent + "/" + name);
		return rows;
	}

	@Override
	public boolean isChildDocument(String parent, String id) {
		return id.startsWith(parent + "/");
	}

	@Override
	public String createDocument(String parent, String mimeType, String name) throws FileNotFoundException {
		File f = new File(new File(base, parent), name);
		try {
			if (Document.MIME_TYPE_DIR.equals(mimeType) ? f.mkdir() : f.createNewFile())
				return parent + "/" + name;
		} catch (IOException e) {
			// refused below
		}
		throw new FileNotFoundException(name);
	}

	@Override
	public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(base, id), ParcelFileDescriptor.parseMode(mode));
	}
}

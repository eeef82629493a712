/*
 * Remembers each file's last-modified time and a generation stamp in entries. rescan bumps the
 * generation, walks the tree with scanDirectory to restamp existing files and collect new or
 * changed ones, then treats unstamped entries as gone. New paths go to the media scanner one at a
 * time through MediaScanClient, and gone paths are deleted from the video media table in one
 * query.
 */
package com.garbelio.webcam.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.garbelio.webcam.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Tracks files under dir and keeps the media store in sync, adding new or modified files and
 * deleting entries for vanished ones.
 */
public final class MediaIndex {

	/**
	 * Per-path state: the modification time last sent for scanning and the rescan generation that
	 * last saw the file.
	 */
	public final class FileRecord {
		public FileRecord(long modtime, int generation) {
			lastModified = modtime;
			this.generation = generation;
		}

		public long lastModified;
		public int generation;
	}

	public HashMap<String, FileRecord> entries = new HashMap<String, FileRecord>();
	public String dirPath;
	public File dir;
	public ReentrantLock scanLock = new ReentrantLock();
	public Object stateLock = new Object();
	public boolean rescanPending = false;

	/**
	 * Incremented by each rescan; entries not carrying the current value after a scan are treated
	 * as deleted.
	 */
	public int generation = 0;

	/**
	 * Scans its paths strictly in sequence: connecting triggers the first scanFile, each
	 * completion triggers the next, and the connection is closed after the last. Its only
	 * constructor leaves mimeTypes and callback null, so every scan passes a null type.
	 */
	public static final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
		public int nextIndex;
		public final String[] paths;
		public final String[] mimeTypes;
		public final ScanCallback callback;
		public MediaScannerConnection connection;

		public MediaScanClient(String[] paths) {
			this.paths = paths;
			this.mimeTypes = null;
			this.callback = null;
		}

		/**
		 * nextIndex advances after each scanFile, so no path is requested twice; an empty array
		 * disconnects right after connecting.
		 */
		public final void scanNext() {
			if (nextIndex >= paths.length) {
				connection.disconnect();
				return;
			}

			String type = null;
			if (mimeTypes != null)
				type = mimeTypes[nextIndex];
			connection.scanFile(paths[nextIndex], type);
			++nextIndex;
		}

		@Override
		public final void onScanCompleted(String path, Uri uri) {
			if (callback != null)
				callback.onScanFinished();
			scanNext();
		}

		@Override
		public final void onMediaScannerConnected() {
			scanNext();
		}
	}

	public static interface ScanCallback {
		public void onScanFinished();
	}

	public final void rescan() {
		if (!dir.exists() || !dir.isDirectory())
			return;

		ArrayList<String> toAdd = new ArrayList<String>();
		// Wraps before reaching Integer.MAX_VALUE: from MAX_VALUE - 16 the next value is 0, so the
		// counter never overflows.
		generation = (generation + 1) % (Integer.MAX_VALUE - 15);
		scanDirectory(dir, toAdd, generation);
		ArrayList<String> toRemove = new ArrayList<String>();
		// Anything scanDirectory did not restamp is dropped from entries and queued for removal
		// from the media store.
		Iterator<Map.Entry<String, FileRecord>> it = entries.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, FileRecord> item = it.next();
			if (item.getValue().generation != generation) {
				toRemove.add(item.getKey());
				it.remove();
			}
		}

		Context appContext = App.context;

		// The client holds its own connection, and scanning proceeds asynchronously after connect
		// returns.
		if (toAdd.size() != 0) {
			String[] pathsToAdd = toAdd.toArray(new String[0]);
			MediaScanClient client = new MediaScanClient(pathsToAdd);
			client.connection = new MediaScannerConnection(appContext, client);
			client.connection.connect();

			Log.i("IPWebcam", "Requested indexing of " + toAdd.size() + " existing files");
		}
		
		if (toRemove.size() != 0) {
			int removedCount = 0;
			ContentResolver cr = appContext.getContentResolver();
			// Builds one placeholder per path, so three paths give _data IN (?,?,?) and the paths
			// are bound as arguments rather than spliced into the query.
			StringBuilder queryBuilder = new StringBuilder("_data IN (?");
			for (int i = 0; i < toRemove.size() - 1; i++)
				queryBuilder.append(",?");
			queryBuilder.append(")");
			removedCount += cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, queryBuilder.toString(),
					toRemove.toArray(new String[0]));
			Log.i("IPWebcam", "Requested removal of " + removedCount + " missing files");
		}
	}

	/**
	 * Recurses into subdirectories, adds a path to toAdd when it is unknown or newer than the
	 * recorded time, and stamps every file it sees with generation.
	 */
	public final void scanDirectory(File directory, List<String> toAdd, int generation) {
		// listFiles returns null for unreadable directories, which are skipped.
		File[] files = directory.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				scanDirectory(f, toAdd, generation);
				continue;
			}

			String fullPath = f.getAbsolutePath();
			FileRecord know = entries.get(fullPath);
			if (know == null || f.lastModified() > know.lastModified) {
				// It's a new or updated file we might not know of, request scan
				toAdd.add(fullPath);
				if (know == null)
					entries.put(fullPath, new FileRecord(f.lastModified(), generation));
				else
					know.lastModified = f.lastModified();
			}

			// Mark as confirmed as existing
			if (know != null)
				know.generation = generation;
		}
	}
}

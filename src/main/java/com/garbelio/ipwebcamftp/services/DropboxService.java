/*
 * Exposes a Dropbox account through the fileworks RPC interfaces. onBind returns a FileService
 * whose openManager decodes a settings token into a DropboxFileManager. That manager lists folders
 * through FolderIterator, opens download or upload streams through DropboxFileStream, and checks
 * access by creating a folder. Credentials come from a SharedPreferences file, are refreshed when
 * near expiry, and are replaced by a differing result left by the Dropbox auth activity. Every
 * remote path passes through resolvePath, which prepends the configured prefix and normalises
 * slashes.
 */
package com.garbelio.ipwebcamftp.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.dropbox.core.android.AuthActivity;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadUploader;

import app.dropbox.DropboxFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import fileworks.rpc.FileLister;
import fileworks.rpc.FileManager;
import fileworks.rpc.FileOperations;
import fileworks.rpc.FileService;
import fileworks.rpc.FileStat;

import options.ChoiceDialog;
import options.NativeArrays;
import options.PathUtils;

import support.TokenCodec;

public class DropboxService extends Service {
	
	public static final int DEFAULT_FLAGS = 0;
	/**
	 * Client identifier sent with each DbxRequestConfig built here, both for refresh and for the
	 * client.
	 */
	public static final String CLIENT_IDENTIFIER = "fileworks-uploader";
	
	/**
	 * Works in three steps: read the stored token, refreshing it when near expiry; then let a
	 * valid auth-activity result override it. With includeRefreshToken false, or with no refresh
	 * token or expiry stored, only a bare access-token credential is built and no refresh is
	 * tried. Returns null when nothing is stored and no auth result is present.
	 */
	public static DbxCredential loadCredentials(Context context, boolean includeRefreshToken) {
		SharedPreferences prefs = context.getSharedPreferences("dropbox-credentials", 0);
		String token = prefs.getString("dbx_token", null);
		String refreshToken = prefs.getString("dbx_refresh_token", null);
		// -1 marks "no expiry", the same value saveCredentials writes when getExpiresAt is null.
		long expiresAt = prefs.getLong("dbx_token_expiresat", -1);
		DbxCredential lastCredentials = null;
		if (token == null) {
			lastCredentials = null;
		} else if (!includeRefreshToken || refreshToken == null || expiresAt == -1) {
			lastCredentials = new DbxCredential(token, null, null, null, null);
		} else {
			lastCredentials = new DbxCredential(token, expiresAt, refreshToken, "YOUR_DROPBOX_APP_KEY", null);
			// refresh updates this same object, which is then saved; a failed refresh is swallowed
			// and the unrefreshed credential is returned.
			if (lastCredentials.aboutToExpire()) {
				DbxCredential updated = null;
				try {
					lastCredentials.refresh(new DbxRequestConfig(CLIENT_IDENTIFIER));
					saveCredentials(prefs, lastCredentials);
					updated = lastCredentials;
				} catch (DbxException e) {
				}
				if (updated != null) {
					lastCredentials = updated;
				}
			}
		}
		DbxCredential intentCredentials = null;
		// The static result intent of the Dropbox SDK's auth activity is read on every call, so a
		// completed sign-in takes effect the next time credentials load.
		Intent intent = AuthActivity.result;
		if (intent != null) {
			String accessToken = intent.getStringExtra("ACCESS_TOKEN");
			String secret = intent.getStringExtra("ACCESS_SECRET");
			String uid = intent.getStringExtra("UID");
			// A missing or empty value in any of the three extras means no usable result, and
			// intentCredentials stays null.
			if (accessToken == null || "".equals(accessToken)
				|| secret == null || "".equals(secret)
				|| uid == null || "".equals(uid))
			{
			} else {
				String key = intent.getStringExtra("CONSUMER_KEY");
				String newRefresh = intent.getStringExtra("REFRESH_TOKEN");
				long newExpires = intent.getLongExtra("EXPIRES_AT", -1);
				// A negative or absent EXPIRES_AT becomes a null expiry.
				Long expiresAt1 = (newExpires >= 0 ? newExpires : null);
				// The ACCESS_SECRET extra becomes the credential's access token.
				intentCredentials = new DbxCredential(secret, expiresAt1, newRefresh, key, null);
			}
		}
		// The auth result replaces the stored or refreshed credential unless the two are equal,
		// and it is saved before being returned.
		if (intentCredentials != null && !intentCredentials.equals(lastCredentials)) {
			saveCredentials(prefs, intentCredentials);
			lastCredentials = intentCredentials;
		}
		return lastCredentials;
	}
	/**
	 * Writes the three keys loadCredentials reads; commit writes synchronously before returning.
	 */
	public static void saveCredentials(SharedPreferences prefs, DbxCredential credentials) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("dbx_token", credentials.getAccessToken());
		edit.putString("dbx_refresh_token", credentials.getRefreshToken());
		if (credentials.getExpiresAt() != null) {
			edit.putLong("dbx_token_expiresat", credentials.getExpiresAt());
		} else {
			edit.putLong("dbx_token_expiresat", -1);
		}
		edit.commit();
	}
	
	/**
	 * openManager returns null instead of throwing when the token is rejected or the client cannot
	 * be built, and it logs the cause.
	 */
	@Override public final IBinder onBind(Intent intent) {
		final DropboxService service = this;
		return new FileService.Stub() {
			@Override public final FileManager openManager(String token) {
				try {
					return new DropboxFileManager(service, token);
				} catch (Exception e) {
					Log.e("DropboxService", "DropboxService failed to get FileManager", e);
					return null;
				}
			}
		};
	}
	
	/**
	 * One manager per decoded token; it owns the client and the path prefix that every nested
	 * lister and stream resolves against.
	 */
	public final class DropboxFileManager extends FileManager.Stub {
		
		public DbxClientV2 sdkClient;
		public DbxUserFilesRequests apiClient;
		/**
		 * Either empty or the configured folder with leading slashes removed and one trailing
		 * slash added.
		 */
		public String pathPrefix = "";
		
		public DropboxFileManager(Context context, String token) throws Exception {
			// The token carries only settings; it is decoded and parsed into a fresh ChoiceDialog.
			token = TokenCodec.decode(token);
			ChoiceDialog settings = ChoiceDialog.create(context, new Object[0], DropboxFragment.preferenceKeys);
			NativeArrays.parseInto(token, settings, DropboxFragment.preferenceStore);
			if (settings.size() == 0) {
				throw new Exception("Empty token");
			}
			// Test access token type and set prefix
			if (!"dbox".equals(settings.get(0, DropboxFragment.typeKey))) {
				throw new Exception("Wrong token type");
			}
			DbxRequestConfig requestConfig = new DbxRequestConfig(CLIENT_IDENTIFIER);
			// The account itself comes from stored credentials, not from the token, which supplies
			// only the type and the path prefix.
			DbxCredential credentials = loadCredentials(context, true);
			sdkClient = new DbxClientV2(requestConfig, credentials);
			pathPrefix = settings.get(0, DropboxFragment.pathKey);
			if (pathPrefix == null) pathPrefix = "";
			// Example: "/cam/shots" becomes "cam/shots", passes validation and ends as
			// "cam/shots/".
			while (pathPrefix.startsWith("/")) {
				pathPrefix = pathPrefix.substring(1);
			}
			if (!PathUtils.isValidPath(pathPrefix)) {
				throw new Exception("Invalid path specified");
			}
			if (!"".equals(pathPrefix))
				pathPrefix += "/";
			apiClient = sdkClient.files();
		}
		/**
		 * Builds an absolute Dropbox path from prefix, folder and name. Example with prefix
		 * "cam/", no folder and name "x.jpg": "cam//x.jpg", then "/cam//x.jpg", collapsed to
		 * "/cam/x.jpg". With an empty prefix, no folder and a null name the result is "",
		 * Dropbox's root.
		 */
		public final String resolvePath(String name, String[] folderPathMaybe) {
			if (name == null) name = "";
			if (folderPathMaybe != null) {
				name = PathUtils.joinPath(folderPathMaybe, folderPathMaybe.length) + "/" + name;
			}
			name = pathPrefix + "/" + name;
			if (!name.startsWith("/")) name = "/" + name;
			// Repeated until no double slash is left, since one replace pass can leave new pairs
			// behind.
			while (name.contains("//"))
				name = name.replace("//", "/");
			// Drops a trailing slash so that folder paths and root match Dropbox's form.
			if (name.endsWith("/"))
				name = name.substring(0, name.length() - 1);
			return name;
		}
		/**
		 * Entries are fetched once at construction; next hands out one FileStat per entry and null
		 * when they run out.
		 */
		public final class FolderIterator extends FileLister.Stub {
			public List<Metadata> entries;
			public int position;
			public final String[] folderPath;
			public FolderIterator(String[] folderPathMaybe) throws DbxException {
				String path = resolvePath(null, folderPathMaybe);
				ListFolderResult lfr = apiClient.listFolder(path);
				entries = lfr.getEntries();
				folderPath = folderPathMaybe;
			}
			@Override public final void close() {
				entries = null;
			}
			@Override public final FileStat next() {
				if (position >= entries.size())
					return null;
				else {
					final Metadata entry = entries.get(position);
					// Each FileStat captures its entry; getPaths appends the entry name, so folder
					// ["cam"] with entry "a.jpg" gives ["cam", "a.jpg"].
					FileStat fileStat = new FileStat.Stub() {
						@Override public final String[] getPaths() {
							String[] result = Arrays.copyOf(folderPath, folderPath.length + 1);
							result[result.length - 1] = entry.getName();
							return result;
						}
						// Deletes by the resolved path and returns false after logging a
						// DbxException.
						@Override public final boolean remove() {
							try {
								apiClient.deleteV2(resolvePath(entry.getName(), folderPath));
							} catch (DbxException e) {
								Log.e("DropboxService", "remove" + resolvePath(entry.getName(), folderPath), e);
								return false;
							}
							return true;
						}
						// Folders give null. Files pass the caller's flags as the stream mode, so
						// only 1 or 2 open a stream, and any other value becomes null through the
						// DbxException.
						@Override public final FileOperations openStream(int flags) {
							try {
								if (entry instanceof FolderMetadata) {
									return null;
								} else {
									return new DropboxFileStream(getPaths(), flags);
								}
							} catch (DbxException e) {
								return null;
							}
						}
						// Folders and other non-file entries report 0.
						@Override public final long getSize() {
							if (!(entry instanceof FileMetadata)) {
								return 0;
							}
							return ((FileMetadata)entry).getSize();
						}
						@Override public final boolean isDirectory() {
							return entry instanceof FolderMetadata;
						}
						@Override public final void refresh() {
						}
						@Override public final IBinder asBinder() {
							return this;
						}
						@Override public final void reset() {
						}
					};
					// Advanced only after the FileStat is built, so each entry is returned exactly
					// once.
					++position;
					return fileStat;
				}
			}
		}
		/**
		 * Listing errors come back as null instead of being thrown across the binder.
		 */
		@Override public final FileLister openLister(String[] folderPathMaybe) {
			try {
				return new FolderIterator(folderPathMaybe);
			} catch (DbxException e) {
				return null;
			}
		}
		/**
		 * Wraps either a download or an upload; the unused side stays null, and its read or write
		 * returns -1.
		 */
		public final class DropboxFileStream extends FileOperations.Stub {
			public DbxDownloader<FileMetadata> downloader;
			public UploadUploader uploader;
			public InputStream contentStream;
			public OutputStream uploadStream;
			public long bytesTransferred;
			{
				downloader = null;
				uploader = null;
				contentStream = null;
				uploadStream = null;
				bytesTransferred = 0;
			}
			// mode 1 opens a download, mode 2 an upload
			public DropboxFileStream(String[] filePath, int mode) throws DbxException {
				// Other modes throw a DbxException, which the callers here turn into null.
				if (mode != 1 && mode != 2) {
					throw new DbxException("Unsupported mode " + mode);
				}
				if (mode == 1) {
					downloader = apiClient.download(resolvePath(null, filePath));
					contentStream = downloader.getInputStream();
				}
				if (mode == 2) {
					uploader = apiClient.upload(resolvePath(null, filePath));
					uploadStream = uploader.getOutputStream();
				}
			}
			/**
			 * -1 because the total length is not known ahead of time.
			 */
			@Override public final int getLength() {
				return -1;
			}
			@Override public final boolean setOption(String filename) {
				return false;
			}
			/**
			 * Counts the bytes moved so far by read or write.
			 */
			@Override public final long getPosition() {
				return bytesTransferred;
			}
			/**
			 * The download side closes the stream and then the downloader. The upload side calls
			 * finish to commit the upload, closes the stream and uploader even when finish failed,
			 * and only then rethrows the finish error as IllegalStateException.
			 */
			@Override public final void close() {
				if (contentStream != null) {
					try {
						contentStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					downloader.close();
				}
				if (uploadStream != null) {
					DbxException finishError = null;
					try {
						// keeps the catch clause valid
						if (false) {
							throw (DbxException) null;
						}
						uploader.finish();
					} catch (DbxException e) {
						e.printStackTrace();
						finishError = e;
					}
					try {
						uploadStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					uploader.close();
					if (finishError != null) {
						throw new IllegalStateException("Upload did not complete", finishError);
					}
				}
			}
			/**
			 * Passes the stream's result through; an IOException is printed and reported as -1.
			 */
			@Override public final int read(byte[] buffer, int offset, int length) {
				if (contentStream == null) return -1;
				try {
					int num = contentStream.read(buffer, offset, length);
					bytesTransferred += num;
					return num;
				} catch (IOException e) {
					e.printStackTrace();
				}
				return -1;
			}
			/**
			 * Reports the whole requested length as written; an IOException is printed and
			 * reported as -1.
			 */
			@Override public final int write(byte[] buffer, int offset, int length) {
				if (uploadStream == null) return -1;
				try {
					uploadStream.write(buffer, offset, length);
					bytesTransferred += length;
					return length;
				} catch (IOException e) {
					e.printStackTrace();
				}
				return -1;
			}
			
		}
		/**
		 * First makes sure the parent folders exist by walking up from the file's parent. Each
		 * missing folder is pushed until an existing one is found or the path is empty, and the
		 * folders are then popped and created outermost first. Example: for ["a", "b", "c.jpg"]
		 * with neither a nor a/b present, a/b and then a are pushed, so a is created before a/b.
		 */
		@Override public final FileOperations openOperations(String[] filePath, int mode) {
			// An empty path names no file and gives null.
			if (filePath.length == 0) return null;
			String[] folderPath = filePath;
			Stack<String> pathStack = null;
			// Walk up the parents until an existing folder is found
			while (true) {
				folderPath = Arrays.copyOfRange(folderPath, 0, folderPath.length - 1);
				// The empty path is never looked up or created.
				if (folderPath.length == 0) break;
				boolean lookupOk = false;
				try {
					if (apiClient.getMetadata(resolvePath(null, folderPath)) != null) {
						lookupOk = true;
					}
				} catch (DbxException e) {
				}
				if (lookupOk) break;
				if (pathStack == null) {
					pathStack = new Stack<String>();
				}
				pathStack.push(resolvePath(null, folderPath));
			}
			if (pathStack != null) {
				String whatWasCreated = "";
				try {
					while (!pathStack.empty()) {
						whatWasCreated = pathStack.pop();
						apiClient.createFolderV2(whatWasCreated);
					}
				} catch (Exception e) {
					Log.e("DropboxService", "cannot create " + whatWasCreated, e);
				}
			}
			// Does file exist?
			boolean fileExists = false;
			try {
				if (apiClient.getMetadata(resolvePath(null, filePath)) != null) {
					fileExists = true;
				}
			} catch (DbxException e) {
			}
			// Any failure to start the upload gives null.
			try {
				if (fileExists && (mode & 4) != 0) {
					return new DropboxFileStream(filePath, 2);
				}
				return new DropboxFileStream(filePath, 2);
			} catch (DbxException e) {
			}
			return null;
		}
		/**
		 * There is no connection step, so the manager always reports ready.
		 */
		@Override public final boolean isReady() {
			return true;
		}
		/**
		 * Advertises capabilities as trait names: read, write, list, remove and nesting.
		 */
		@Override public final String[] getRoots() {
			return new String[] {
					"com.garbelio.fileworks.TRAIT_READ",
					"com.garbelio.fileworks.TRAIT_WRITE",
					"com.garbelio.fileworks.TRAIT_LIST",
					"com.garbelio.fileworks.TRAIT_REMOVE",
					"com.garbelio.fileworks.TRAIT_NESTING",
			};
		}
		/**
		 * Creates the folder, as the other services do; false when that throws, and the error is printed.
		 */
		@Override public final boolean checkAccess(String[] filePath) {
			boolean result = true;
			try {
				apiClient.createFolderV2(resolvePath(null, filePath));
				result = true;
			} catch (DbxException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
	}
}

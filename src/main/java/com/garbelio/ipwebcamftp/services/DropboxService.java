package com.garbelio.ipwebcamftp.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.dropbox.core.android.AuthActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import fileworks.rpc.FileLister;
import fileworks.rpc.FileManager;
import fileworks.rpc.FileOperations;
import fileworks.rpc.FileService;
import fileworks.rpc.FileStat;

import l2.b0_2;
import l2.e;
import l2.g0_2;
import l2.i0_2;
import l2.k;
import l2.n0_2;
import l2.o;
import l2.q;
import l2.v_2;
import l2.w_2;
import l2.x_2;

import options.ChoiceDialog;
import options.NativeArrays;
import options.PathUtils;

import support.TokenCodec;

import auth.TokenSpecs;

import z1.h_2;
import z1.l_2;
import z1.n_2;
import z1.p_2;
import z1.s_2;

/**
 * Bound service that exposes a Dropbox account as a FileService for the fileworks interface.
 */
public class DropboxService extends Service {
	
	public static final int DEFAULT_FLAGS = 0;
	
	/**
	 * Reads the stored token, refreshing it when it has expired and refresh data exists, then
	 * prefers newer credentials handed over by the auth activity.
	 */
	public static e2.b_2 loadCredentials(Context context, boolean includeRefreshToken) {
		SharedPreferences prefs = context.getSharedPreferences("dropbox-credentials", 0);
		String token = prefs.getString("dbx_token", null);
		String refreshToken = prefs.getString("dbx_refresh_token", null);
		// -1 marks "no expiry stored" and is written back the same way by saveCredentials.
		long expiresAt = prefs.getLong("dbx_token_expiresat", -1);
		e2.b_2 lastCredentials = null;
		if (token == null) {
			lastCredentials = null;
		} else if (!includeRefreshToken || refreshToken == null || expiresAt == -1) {
			lastCredentials = new e2.b_2(token, null, null, null, null);
		} else {
			lastCredentials = new e2.b_2(token, expiresAt, refreshToken, "YOUR_DROPBOX_APP_KEY", null);
			// When refresh fails the old, expired credentials are still returned.
			if (lastCredentials.a()) {
				e2.b_2 updated = null;
				try {
					lastCredentials.b(new l_2());
					saveCredentials(prefs, lastCredentials);
					updated = lastCredentials;
				} catch (h_2 e) {
				}
				if (updated != null) {
					lastCredentials = updated;
				}
			}
		}
		e2.b_2 intentCredentials = null;
		Intent intent = AuthActivity.r;
		if (intent != null) {
			String accessToken = intent.getStringExtra("ACCESS_TOKEN");
			String secret = intent.getStringExtra("ACCESS_SECRET");
			String uid = intent.getStringExtra("UID");
			// Auth results that lack or have an empty token, secret or uid are ignored.
			if (accessToken == null || c1.a_2.a("", accessToken)
				|| secret == null || c1.a_2.a("", secret)
				|| uid == null || c1.a_2.a("", uid))
			{
			} else {
				String key = intent.getStringExtra("CONSUMER_KEY");
				String newRefresh = intent.getStringExtra("REFRESH_TOKEN");
				long newExpires = intent.getLongExtra("EXPIRES_AT", -1);
				// A negative or missing expiry becomes null, meaning the token has no known
				// expiry.
				Long expiresAt1 = (newExpires >= 0 ? newExpires : null);
				intentCredentials = new e2.b_2(secret, expiresAt1, newRefresh, key, null);
			}
		}
		// Written only when the credentials differ, so repeated loads do not rewrite preferences.
		if (intentCredentials != null && !intentCredentials.equals(lastCredentials)) {
			saveCredentials(prefs, intentCredentials);
			lastCredentials = intentCredentials;
		}
		return lastCredentials;
	}
	public static void saveCredentials(SharedPreferences prefs, e2.b_2 credentials) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("dbx_token", credentials.a_5);
		edit.putString("dbx_refresh_token", credentials.c);
		if (credentials.b != null) {
			edit.putLong("dbx_token_expiresat", credentials.b);
		} else {
			edit.putLong("dbx_token_expiresat", -1);
		}
		// Written synchronously so that a load straight after sees the new values.
		edit.commit();
	}
	
	@Override public final IBinder onBind(Intent intent) {
		final DropboxService service = this;
		return new FileService.Stub() {
			// Returns null when the token cannot be decoded or fails validation, and logs the
			// cause.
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
	
	public final class DropboxFileManager extends FileManager.Stub {
		
		public h2.a_2 sdkClient;
		public e apiClient;
		public String pathPrefix = "";
		
		/**
		 * Token must decode to settings of type "dbox"; the path is stored without leading slashes
		 * and with one trailing slash, e.g. "/cam" becomes "cam/".
		 */
		public DropboxFileManager(Context context, String token) throws Exception {
			token = TokenCodec.decode(token);
			ChoiceDialog settings = ChoiceDialog.create(context, new Object[0], TokenSpecs.SCHEMA);
			NativeArrays.parseInto(token, settings, TokenSpecs.SETTINGS_SPEC);
			if (settings.size() == 0) {
				throw new Exception("Empty token");
			}
			// Test access token type and set prefix
			if (!"dbox".equals(settings.get(0, TokenSpecs.TYPE_KEY))) {
				throw new Exception("Wrong token type");
			}
			l_2 requestConfig = new l_2();
			e2.b_2 credentials = loadCredentials(context, true);
			sdkClient = new h2.a_2(requestConfig, credentials);
			pathPrefix = settings.get(0, TokenSpecs.PATH_KEY);
			if (pathPrefix == null) pathPrefix = "";
			while (pathPrefix.startsWith("/")) {
				pathPrefix = pathPrefix.substring(1);
			}
			if (!PathUtils.isValidPath(pathPrefix)) {
				throw new Exception("Invalid path specified");
			}
			if (!"".equals(pathPrefix))
				pathPrefix += "/";
			apiClient = sdkClient.a;
		}
		/**
		 * Builds an absolute Dropbox path with no doubled or trailing slash; e.g. prefix "cam/",
		 * folder ["a"], name "x.jpg" gives "/cam/a/x.jpg", and an empty result gives "".
		 */
		public final String resolvePath(String name, String[] folderPathMaybe) {
			if (name == null) name = "";
			if (folderPathMaybe != null) {
				name = PathUtils.joinPath(folderPathMaybe, folderPathMaybe.length) + "/" + name;
			}
			name = pathPrefix + "/" + name;
			if (!name.startsWith("/")) name = "/" + name;
			while (name.contains("//"))
				name = name.replace("//", "/");
			if (name.endsWith("/"))
				name = name.substring(0, name.length() - 1);
			return name;
		}
		public final class FolderIterator extends FileLister.Stub {
			public List<b0_2> entries;
			public int position;
			public final String[] folderPath;
			/**
			 * Lists one folder in a single request; only the first page of results is kept.
			 */
			public FolderIterator(String[] folderPathMaybe) throws h_2 {
				String path = resolvePath(null, folderPathMaybe);
				v_2 arg = new v_2(path, false, false, false, false, true, null, null, null, true);
				x_2 lfr;
				try {
					h2.e rawClient = apiClient.a;
					lfr = (x_2) rawClient.h(rawClient.b.a, "2/files/list_folder", arg, v_2.a_2.b, x_2.a_2.b, w_2.a_2.b);
				} catch (p_2 ex) {
					throw new l2.d_2(ex.o, ex.p, (w_2) ex.f);
				}
				entries = lfr.a;
				folderPath = folderPathMaybe;
			}
			@Override public final void close() {
				entries = null;
			}
			/**
			 * Returns null once every entry has been handed out.
			 */
			@Override public final FileStat next() {
				if (position >= entries.size())
					return null;
				else {
					final b0_2 entry = entries.get(position);
					FileStat fileStat = new FileStat.Stub() {
						@Override public final String[] getPaths() {
							// Entry path is the listing folder plus the entry's name.
							String[] result = Arrays.copyOf(folderPath, folderPath.length + 1);
							result[result.length - 1] = entry.a();
							return result;
						}
						@Override public final boolean remove() {
							try {
								apiClient.b(resolvePath(entry.a(), folderPath));
							} catch (h_2 e) {
								Log.e("DropboxService", "remove" + resolvePath(entry.a(), folderPath), e);
								return false;
							}
							return true;
						}
						@Override public final FileOperations openStream(int flags) {
							try {
								// Folders have no stream.
								if (entry instanceof q) {
									return null;
								} else {
									return new DropboxFileStream(getPaths(), flags);
								}
							} catch (h_2 e) {
								return null;
							}
						}
						@Override public final long getSize() {
							if (!(entry instanceof o)) {
								return 0;
							}
							return ((o)entry).h.getTime();
						}
						@Override public final boolean isDirectory() {
							return entry instanceof q;
						}
						@Override public final void refresh() {
						}
						@Override public final IBinder asBinder() {
							return this;
						}
						@Override public final void reset() {
						}
					};
					++position;
					return fileStat;
				}
			}
		}
		@Override public final FileLister openLister(String[] folderPathMaybe) {
			try {
				return new FolderIterator(folderPathMaybe);
			} catch (h_2 e) {
				return null;
			}
		}
		public final class DropboxFileStream extends FileOperations.Stub {
			public z1.g_2<o> downloader;
			public i0_2 uploader;
			public InputStream contentStream;
			public g2.d_2 uploadStream;
			public long bytesTransferred;
			{
				downloader = null;
				uploader = null;
				contentStream = null;
				uploadStream = null;
				bytesTransferred = 0;
			}
			// mode 1 opens a download, mode 2 an upload
			public DropboxFileStream(String[] filePath, int mode) throws h_2 {
				// Any mode other than 1 (download) or 2 (upload) is rejected.
				if (mode != 1 && mode != 2) {
					throw new h_2();
				}
				if (mode == 1) {
					k arg = new k(resolvePath(null, filePath), null);
					List headers = Collections.emptyList();
					z1.g_2 result;
					try {
						h2.e rawClient = apiClient.a;
						result = rawClient.b(rawClient.b.b_4, arg, headers);
					} catch (p_2 ex) {
						throw new l2.d_2(ex.o, ex.p, (l2.l_2) ex.f);
					}
					downloader = result;
					// A downloader that has already been closed cannot supply a body stream.
					if (result.p) {
						throw new IllegalStateException("This downloader is already closed.");
					}
					contentStream = result.o;
				}
				if (mode == 2) {
					// Upload request: the target path and options travel in the Dropbox-API-Arg
					// header and the file bytes go in the POST body.
					g0_2 arg = new g0_2(resolvePath(null, filePath), n0_2.c, false, null, false, null, false, null);
					h2.e rawClient = apiClient.a;
					String url = n_2.b(rawClient.b.b_4, "2/files/upload");
					ArrayList<c2.a_2.a_3> headers = new ArrayList<>();
					rawClient.g();
					rawClient.a(headers);
					headers.add(new c2.a_2.a_3("Content-Type", "application/octet-stream"));
					n_2.a(headers, rawClient.a, "OfficialDropboxJavaSDKv2");
					headers.add(new c2.a_2.a_3("Dropbox-API-Arg", h2.e.e(g0_2.a_2.b, arg)));
					c2.c_2.b_2 httpUploader;
					try {
						c2.c_2 requestor = (c2.c_2) rawClient.a.b;
						HttpURLConnection connection = requestor.a(url, headers, true);
						connection.setRequestMethod("POST");
						httpUploader = requestor.new b_2(connection);
					} catch (IOException ex) {
						throw new s_2(ex);
					}
					uploader = new i0_2(httpUploader, apiClient.a.c);
					// Upload is started before the body stream is exposed to write().
					uploader.d();
					uploadStream = httpUploader.a;
				}
			}
			/**
			 * Size is unknown for streamed transfers.
			 */
			@Override public final int getLength() {
				return -1;
			}
			@Override public final boolean createDirectory(String filename) {
				return false;
			}
			@Override public final long getPosition() {
				return bytesTransferred;
			}
			/**
			 * An upload is committed only here; the response is read before the body stream is
			 * closed.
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
					try {
						// keeps the catch clause valid
						if (false) {
							throw (h_2) null;
						}
						uploader.h();
					} catch (h_2 e) {
						e.printStackTrace();
					}
					try {
						uploadStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					uploader.close();
				}
			}
			@Override public final int read(byte[] buffer, int offset, int length) {
				if (contentStream == null) return -1;
				try {
					int num = contentStream.read(buffer, offset, length);
					// At end of stream num is -1, which lowers the byte count by one.
					bytesTransferred += num;
					return num;
				} catch (IOException e) {
					e.printStackTrace();
				}
				return -1;
			}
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
		 * Creates any missing parent folders, from the top down, before opening the file for
		 * upload.
		 */
		@Override public final FileOperations openOperations(String[] filePath, int mode) {
			if (filePath.length == 0) return null;
			String[] folderPath = filePath;
			Stack<String> pathStack = null;
			// Walk up the parents until an existing folder is found
			while (true) {
				// Each pass drops the last element; stopping at length 0 means the root is treated
				// as existing.
				folderPath = Arrays.copyOfRange(folderPath, 0, folderPath.length - 1);
				if (folderPath.length == 0) break;
				boolean lookupOk = false;
				try {
					if (apiClient.c(resolvePath(null, folderPath)) != null) {
						lookupOk = true;
					}
				} catch (h_2 e) {
				}
				if (lookupOk) break;
				if (pathStack == null) {
					pathStack = new Stack<String>();
				}
				// Deepest missing folder is pushed first, so popping creates the parents before
				// their children.
				pathStack.push(resolvePath(null, folderPath));
			}
			if (pathStack != null) {
				String whatWasCreated = "";
				try {
					while (!pathStack.empty()) {
						whatWasCreated = pathStack.pop();
						apiClient.a(whatWasCreated);
					}
				} catch (Exception e) {
					Log.e("DropboxService", "cannot create " + whatWasCreated, e);
				}
			}
			// Does file exist?
			boolean fileExists = false;
			try {
				if (apiClient.c(resolvePath(null, filePath)) != null) {
					fileExists = true;
				}
			} catch (h_2 e) {
			}
			try {
				if (fileExists && (mode & 4) != 0) {
					return new DropboxFileStream(filePath, 2);
				}
				return new DropboxFileStream(filePath, 2);
			} catch (h_2 e) {
			}
			return null;
		}
		@Override public final boolean isReady() {
			return true;
		}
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
		 * False when the lookup throws; the error is printed.
		 */
		@Override public final boolean checkAccess(String[] filePath) {
			boolean result = true;
			try {
				apiClient.a(resolvePath(null, filePath));
				result = true;
			} catch (h_2 e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
	}
}

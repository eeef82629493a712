/*
 * Serves storage requests for recordings, thumbnails and file descriptors, writing to either a
 * persisted document-tree URI or a plain local directory. getSafRootUri decides which one per
 * call: a null root sends resolveDocumentFile, openStorageFile and getFreeSpace to
 * getVideoDirectory. Opened descriptors are wrapped in ManagedFd and tracked in openFiles until
 * selectPort closes them. Thumbnails live in a "thumbs" table keyed by paths from normalizePath,
 * and open attempts in write mode may call revertToInternalStorage and retry on the local
 * directory. Replies are ByteBuffers built with Interop.prepareBuffer, mostly an int followed by
 * data.
 */
package app.bridge;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.system.Os;
import android.system.StructStatVfs;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.navigation.fragment.b_2;

import com.garbelio.webcam.App;
import com.garbelio.webcam.Interop;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.ThumbnailDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import webcam.dispatch.StorageUtilDispatcher;

/**
 * JNI bridge to access video storage.
 */
public final class VideoStorageBridge extends StorageUtilDispatcher {
  /**
   * Holds the tree URI string of the chosen document folder; an empty value means no folder, and
   * revertToInternalStorage empties it.
   */
  public final static Prefs.StringSetting safTargetSetting = new Prefs.StringSetting(Prefs.PrefKey.VideoTargetSaf);
  /**
   * Directory used by getVideoDirectory below Android Q; it is created there when it does not
   * exist.
   */
  public static Prefs.StringSetting dirTargetSetting = new Prefs.StringSetting(Prefs.PrefKey.VideoTargetDir);

  /**
   * Wraps a raw descriptor together with its size and modification time; fd -1 marks a failed or
   * closed entry.
   */
  public static final class ManagedFd {
    public int fd;
    public long mtime;
    public long size;

    public ManagedFd(int fd, long mtime, long size) {
      this.fd = fd;
      this.mtime = mtime;
      this.size = size;
    }

    /**
     * Sets fd to -1 after closing, so a second call does nothing and isOpen turns false.
     */
    public final void close() {
      if (fd != -1) {
        Log.i(LOG_TAG, "Closing managed fd " + fd);
        Interop.closeNativeFile(fd);
        fd = -1;
      }
    }

    public final boolean isOpen() {
      return fd != -1;
    }
  }

  /**
   * Maps each open fd to its entry; openManagedFile adds entries and selectPort closes and removes
   * them.
   */
  public SparseArray<ManagedFd> openFiles = new SparseArray<>();

  public final Context context;
  private final static String LOG_TAG = "StorageIf";
  public ThumbnailDatabase dbHelper;
  /**
   * Serialises the helper's getWritableDatabase and getReadableDatabase calls made in getDatabase.
   */
  public final Object dbLock = new Object();

  /**
   * loadFile reads column index 1, so "blob" must stay second.
   */
  public String[] thumbColumns = {"path", "blob"};

  public VideoStorageBridge(Context context) {
    super(2);
    this.context = context;
    this.dbHelper = new ThumbnailDatabase(context);
  }

  public final Prefs.IntSetting freeSpaceSetting
          = new Prefs.IntSetting(Prefs.IntPref.VideoFreeSpace);

  @Override
  public final ByteBuffer getDevices() {
    // Replies with an empty string when there is no context or no external files directory.
    String path = "";
    if (App.context != null) {
      File dir = App.context.getExternalFilesDir(null);
      if (dir != null) path = dir.getAbsolutePath();
    }
    return encodeLengthPrefixedString(path);
  }

  /**
   * Returns the recorded files as a JSON array.
   */
  @Override
  public final ByteBuffer getList() {
    // The length field counts the trailing NUL byte as well: for n encoded bytes the buffer is 5 +
    // n bytes long and starts with n + 1.
    ByteBuffer str = Interop.encodeString(buildFileListJson().toString());
    return Interop.prepareBuffer(1 + 4 + str.limit())
            .putInt(str.limit() + 1)
              .put(str)
                .put((byte)0);
  }

  @Override
  public final ByteBuffer createRecord(String folder, int mkdir, String prefix, String extn) {
    boolean reuseDirectory = mkdir != 0;
    if (! "".equals(folder)) {
      while (folder.startsWith(".") || folder.startsWith("/") || folder.startsWith("\\")) folder = folder.substring(1);
    } else folder = "rec";

    for (int i = 0; ; i++) {
      StringBuilder sb = new StringBuilder();
      String folderId = folder;
      if (i != 0) {
        if (reuseDirectory) sb.append(folderId).append("/").append(folderId).append(prefix).append("-").append(i).append(extn);
        else sb.append(folderId).append(prefix).append("-").append(i).append(extn);
      } else {
        if (reuseDirectory) sb.append(folderId).append("/").append(folderId).append(prefix).append(extn);
        else sb.append(folderId).append(prefix).append(extn);
      }

      int bufSize = 4;
      String path = sb.toString();

      Boolean exists;
      Uri rootUri = getSafRootUri(context.getContentResolver());
      final String[] pathSegments = path.split("/");
      // split drops trailing empty strings, so a path made only of slashes gives zero segments;
      // then exists stays null and the check below uses a plain File under the video directory.
      if (pathSegments.length < 1) {
        exists = null;
      } else {
        // Read mode returns null when any parent folder is missing, which means the file cannot
        // exist.
        DocumentFile dir = resolveDocumentFile(context, rootUri, pathSegments, "r");
        if (dir == null) {
          exists = Boolean.FALSE;
        } else {
          dir = dir.findFile(pathSegments[pathSegments.length - 1]);
          if (dir == null) {
            exists = Boolean.FALSE;
          } else {
            exists = Boolean.valueOf(dir.exists());
          }
        }
      }
      if (exists == null ? ! new File(getVideoDirectory(context) + "/" + path).exists() : ! exists.booleanValue()) {
        String nomediaPath = ".thumbs/" + path;
        ByteBuffer pathBuf = Interop.encodeString(path);
        ByteBuffer nomediaPathBuf = Interop.encodeString(nomediaPath);
        bufSize += pathBuf.limit() + 1;
        bufSize += 4;
        bufSize += nomediaPathBuf.limit() + 1;
        // Layout: length of path plus one, path bytes, 0, then the same three parts for the
        // ".thumbs/" path.
        return Interop.prepareBuffer(bufSize)
                .putInt(pathBuf.limit() + 1)
                .put(pathBuf).put((byte) 0)
                .putInt(nomediaPathBuf.limit() + 1)
                .put(nomediaPathBuf).put((byte) 0);
      }
    }
  }

  @Override
  public final ByteBuffer findEntry(String path, String mode) {
    // The reply holds only the descriptor, which is -1 when the open failed.
    ManagedFd managedFd = openManagedFile(path, mode);
    return Interop.prepareBuffer(4)
            .putInt(managedFd.fd);
  }

  @Override
  public final ByteBuffer queryEntry(String path, String mode) {
    ManagedFd managedFd = openManagedFile(path, mode);
    // 20 bytes: the int descriptor, then size and mtime as longs, each -1 or 0 on failure.
    return Interop.prepareBuffer(4 + 16)
            .putInt(managedFd.fd)
              .putLong(managedFd.size)
                .putLong(managedFd.mtime);
  }

  @Override
  public final void storeData(String relPath, ByteBuffer data) {
    // Consumes the buffer's remaining bytes, moving its position to the limit.
    SQLiteDatabase db = getDatabase(true);
    if (db == null) return;
    byte[] bytes = new byte[data.remaining()];
    data.get(bytes);
    saveThumbnail(db, relPath, bytes);
  }

  @Override
  public final ByteBuffer readEntry(String path) {
    // fileExists deletes the file, so the reply is 1 only when a deletion happened.
    boolean result = fileExists(path);
    return Interop.prepareBuffer(4)
            .putInt(result ? 1 : 0);
  }

  /** Drops the thumbnail row of a removed file. */
  public final void removeFile(String path) {
    setTarget(path);
  }

  @Override
  public final void setTarget(String path) {
    SQLiteDatabase db = getDatabase(true);
    if (db == null) return;
    String pathNorm = normalizePath(path);
    // Matches on normalizePath output, the same form saveThumbnail stores, so differently spelled
    // paths like "a/b" and "/a//b" hit the same row.
    db.delete("thumbs", "path = ?", new String[] { pathNorm });
  }

  /**
   * Starts at 2^56 - 1 (72057594037927935) and is returned by getFreeSpace under the directory
   * quirk; openStorageFile replaces it with a measured value while directoryQuirkSeen is set.
   */
  public long fallbackFreeSpace = (1L << 56) - 1;

  /** The free space the cleanup task measured last. */
  public long reservedBytes;

  @Override
  public final ByteBuffer getProfiles() {
    boolean paid = Prefs.isPaid(context);
    return Interop.prepareBuffer(4)
            .putInt(paid ? 1 : 0);
  }

  /**
   * Walks dir recursively, skipping any directory named ".thumbs" or "scripts", the root included.
   * Each file's "path" is its folder prefix: "" at the root, "/a/b" two levels down. Size and
   * mtime are decimal strings, mtime in seconds.
   */
  public final void addFilesToJson(String prefix, DocumentFile dir, JSONArray out) throws JSONException {
    String dirName = dir.getName();
    if (!(".thumbs".equals(dirName) || "scripts".equals(dirName))) {
      for (DocumentFile file : dir.listFiles()) {
        if (file.isDirectory()) {
          addFilesToJson(prefix + "/" + file.getName(), file, out);
        } else {
          JSONObject nextFile = new JSONObject();
          nextFile
                  .put("path", prefix)
                  .put("name", file.getName())
                  .put("size", Long.toString(file.length()))
                  .put("mtime", Long.toString(file.lastModified() / 1000));
          out.put(nextFile);
        }
      }
    }
  }

  /**
   * Adds a leading slash, collapses double slashes and drops ".." segments without going up a
   * level. For example "a//../b" becomes "/a//../b", then "/a/../b", then "/a/b"; an empty path
   * becomes "/".
   */
  public final String normalizePath(String path) {
    while (!path.startsWith("/")) path = "/" + path;
    while (path.contains("//")) path = path.replace("//", "/");
    while (path.contains("/../")) path = path.replace("/../", "/");
    return path;
  }

  @Override
  public final void selectPort(int fd) {
    synchronized (openFiles) {
      int idx = openFiles.indexOfKey(fd);
      if (idx >= 0) {
        ManagedFd mf = openFiles.valueAt(idx);
        mf.close();
        openFiles.removeAt(idx);
      }
    }
  }

  /**
   * Returns true only below API 29, with VideoFallbackToInternal set and a non-empty folder URI;
   * it then clears the URI, so the next getSafRootUri returns null and storage moves to
   * getVideoDirectory. Once cleared, further calls return false.
   */
  public final boolean revertToInternalStorage() {
    if (Build.VERSION.SDK_INT >= 29) {
      b_2.r("Won't revert to internal storage: API level 29");
      return false;
    }
    boolean result;
    if (Prefs.getBoolean(Prefs.BoolKey.VideoFallbackToInternal)) {
      b_2.r("Reverting to internal storage due to write failure");
      String str = safTargetSetting.get();
      if (! "".equals(str)) {
        result = true;
        Prefs.putString(Prefs.PrefKey.VideoTargetSaf, "");
      } else {
        b_2.r("Want to revert to internal storage, but already reverted");
        result = false;
      }
    } else {
      b_2.r("Want to revert to internal storage, but won't");
      result = false;
    }
    return result;
  }

  /**
   * Set when the tree itself gives no descriptor; while it is set, each document fd that
   * openStorageFile opens refreshes fallbackFreeSpace, and a successful tree measurement clears
   * it.
   */
  public boolean directoryQuirkSeen = false;

  /**
   * Measures free bytes for the current target: the local video directory when there is no tree
   * URI, fstatvfs on the tree's document for "content" URIs on Lollipop and newer, or the path of
   * a "file" URI. Other schemes, and most failures, surface as FileNotFoundException.
   */
  public final long getFreeSpace() throws FileNotFoundException {
    ContentResolver contentResolver = context.getContentResolver();
    Uri rootUri = getSafRootUri(contentResolver);
    if (rootUri == null) {
      try {
        return freeBytesOf(new File(getVideoDirectory(context)));
      } catch (RuntimeException e) {
        throw new FileNotFoundException(e.getMessage());
      }
    } else {
      String scheme = rootUri.getScheme();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
              && scheme.equals("content")) {
        Uri docUri = DocumentsContract.buildDocumentUriUsingTree(
                rootUri,
                DocumentsContract.getTreeDocumentId(rootUri));
        if (docUri == null) throw new FileNotFoundException("buildDocumentUriUsingTree returned null");
        try {
          ParcelFileDescriptor fd = contentResolver.openFileDescriptor(
                  docUri,
                  "r");
          if (fd == null) throw new FileNotFoundException("Cannot open file descriptor");
          StructStatVfs vfs;
          try {
            vfs = Os.fstatvfs(fd.getFileDescriptor());
          } catch (Exception ex) {
            throw new IOException(ex.getMessage(), ex);
          }
          try {
            fd.close();
          } catch (RuntimeException ex) {
            ex.printStackTrace();
          }
          directoryQuirkSeen = false;
          // f_bavail counts blocks available to unprivileged processes; both fields are long, so
          // the product does not overflow int.
          return vfs.f_bavail * vfs.f_bsize;
        } catch (SecurityException ex) {
          // No descriptor for the tree itself: report the last known free space instead
          if (! directoryQuirkSeen) b_2.r("WARN: Directory FD quirk activated");
          // Logging happens only on the change from false to true, so repeated failures do not
          // repeat the warning.
          directoryQuirkSeen = true;
          return fallbackFreeSpace;
        } catch (IllegalArgumentException|IOException ex) {
          throw new FileNotFoundException(ex.getMessage());
        }
      } else if (!scheme.equals("file")) {
        throw new FileNotFoundException("Uri not recognized");
      } else {
        try {
          return freeBytesOf(new File(rootUri.getPath()));
        } catch (IllegalArgumentException e) {
          throw new FileNotFoundException("Bad argument");
        }
      }
    }
  }

  /**
   * Climbs to the nearest existing ancestor, since StatFs needs an existing path. On old APIs the
   * int block count is widened before multiplying, which keeps large volumes from overflowing int.
   */
  public final long freeBytesOf(File file) {
    while (! file.exists()) file = file.getParentFile();
    final StatFs stat = new StatFs(file.getPath());
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      return stat.getBlockSize() * (long) stat.getAvailableBlocks();
    } else {
      return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
    }
  }

  @Override
  public final void resetAll() {
    SQLiteDatabase db = getDatabase(false);
    if (db == null) return;
    db.execSQL("VACUUM;");
    db.close();
  }

  /**
   * From Android Q the first app-specific "tmp_videos" directory is used; when none is reported, a
   * "tmp_videos" path under internal files is returned without being created here.
   */
  public final String getVideoDirectory(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      File f = new File(dirTargetSetting.get());
      if (! f.exists()) f.mkdirs();
      return f.getAbsolutePath();
    } else {
      File[] externalFilesDirs = ContextCompat
              .getExternalFilesDirs(context, "tmp_videos");
      if (externalFilesDirs == null || externalFilesDirs.length <= 0) {
        return context.getFilesDir().getAbsolutePath() + "/tmp_videos";
      }
      return externalFilesDirs[0].getAbsolutePath();
    }
  }

  /**
   * Returns null instead of propagating an open failure; every caller in this class checks for
   * null.
   */
  public final SQLiteDatabase getDatabase(boolean writable) {
    synchronized (dbLock) {
      try {
        return writable ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
      } catch (RuntimeException e) {
        b_2.t(e);
        return null;
      }
    }
  }

  /**
   * A JSONException ends the walk early, and the entries added so far are still returned.
   */
  public final JSONArray buildFileListJson() {

    Uri rootUri = getSafRootUri(context.getContentResolver());
    DocumentFile rootDir = resolveDocumentFile(context, rootUri, null, "r");
    JSONArray out = new JSONArray();
    try {
      addFilesToJson("", rootDir, out);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return out;

  }

  @Override
  public final ByteBuffer getSummary() {
    // The reply is the result of revertToInternalStorage, so asking for it may also clear the
    // folder URI.
    boolean depleted = revertToInternalStorage();
    return Interop.prepareBuffer(4)
            .putInt(depleted ? 1 : 0);
  }

  /**
   * Opens a file and registers an open descriptor in openFiles. When a write-mode open throws and
   * revertToInternalStorage succeeds, it retries once on local storage; the retry cannot loop,
   * because a second revert finds the URI empty and returns false.
   */
  public final ManagedFd openManagedFile(String path, String mode) {
    ManagedFd result = null;
    try {
      result = openStorageFile(context, path, mode);
      if (result != null) {
        if (result.isOpen()) {
          int fd = result.fd;
          openFiles.append(fd, result);
        }
      }
    } catch (FileNotFoundException|RuntimeException e) {
      b_2.t(e);
      if (mode.contains("w") && revertToInternalStorage()) {
        return openManagedFile(path, mode);
      }
    }
    // A null result, from a path with zero segments or an exception, becomes a closed entry with
    // size and mtime -1.
    if (result == null) result = new ManagedFd(-1, -1L, -1L);
    return result;
  }

  /**
   * Inserts or replaces the row for the normalised path, storing the blob and today's date as
   * yyyy-MM-dd in last_seen.
   */
  public final void saveThumbnail(SQLiteDatabase db, String relPath, byte dat[]) {
    if (db == null) db = getDatabase(true);
    if (db == null) return;
    DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    relPath = normalizePath(relPath);
    ContentValues cv = new ContentValues();
    cv.put("path", relPath);
    cv.put("blob", dat);
    cv.put("last_seen", fmt.format(new Date()));
    long res = db.insertWithOnConflict("thumbs", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    if (res != 1) b_2.r("Can't save " + relPath + ": " + res);
  }

  /** Deletes the file at path (message RemoveStorageFile); true when it existed and was deleted. */
  public final boolean fileExists(String path) {
    Uri rootUri = getSafRootUri(context.getContentResolver());

    final String[] pathSegments = path.split("/");
    if (pathSegments.length < 1) {
      return false;
    } else {
      DocumentFile dir = resolveDocumentFile(context, rootUri, pathSegments, "r");
      if (dir == null) {
        return false;
      }
      String name = pathSegments[pathSegments.length - 1];
      dir = dir.findFile(name);
      return dir != null && dir.delete();
    }
  }

  /**
   * Returns the configured tree URI only on Lollipop and newer, with VideoFallbackToInternal off,
   * and when it matches a persisted permission, taking read and write permission again. Every
   * other case returns null, which selects local storage.
   */
  public final Uri getSafRootUri(ContentResolver contentResolver) {
    Uri rootUri = null;
    String uri = safTargetSetting.get();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (! Prefs.getBoolean(Prefs.BoolKey.VideoFallbackToInternal)) {
        if (uri != null && !"".equals(uri)) {
          for (UriPermission f : contentResolver.getPersistedUriPermissions()) {
            Uri uri_ = f.getUri();
            if (uri_.toString().equals(uri)) {
              rootUri = uri_;
              contentResolver.takePersistableUriPermission(rootUri,
                      Intent.FLAG_GRANT_READ_URI_PERMISSION
                              | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              break;
            }
          }
        }
      }
    }
    return rootUri;
  }

  /**
   * Walks every segment except the last, skipping empty ones from leading or doubled slashes. A
   * missing folder ends the walk with null in "r" mode and is created in any other mode. With null
   * segments the root itself is returned, and a missing local root is created with mkdir.
   */
  public final DocumentFile resolveDocumentFile(Context context, Uri rootUri, String[] pathSegments, String mode) {
    DocumentFile docDir;
    if (rootUri == null) {
      File f = new File(getVideoDirectory(context));
      if (! f.exists()) f.mkdir();
      docDir = DocumentFile.fromFile(f);
    } else {
      docDir = DocumentFile.fromTreeUri(context, rootUri);
    }
    if (pathSegments != null) for (int i = 0; i < pathSegments.length - 1; ++i) {
      if (! "".equals(pathSegments[i])) {
        DocumentFile next = docDir.findFile(pathSegments[i]);
        if (next == null || ! next.isDirectory()) {
          if ("r".equals(mode))
            return null;
          else docDir = docDir.createDirectory(pathSegments[i]);
        } else {
          docDir = next;
        }
      }
    }
    return docDir;
  }

  public final ManagedFd openStorageFile(Context context, String path, String mode) throws FileNotFoundException {

    ManagedFd result;
    ContentResolver contentResolver = context.getContentResolver();

    Uri rootUri  = getSafRootUri(contentResolver);

    final String[] pathSegments = path.split("/");
    // Zero segments give a null result, which openManagedFile turns into a closed entry.
    if (pathSegments.length < 1) {
      result = null;
    } else {
      DocumentFile docDir = resolveDocumentFile(context, rootUri, pathSegments, mode);
      if (docDir == null) {
        // Failure entries here report size 0, unlike the -1 from openManagedFile.
        result = new ManagedFd(-1, -1L, 0L);
      } else {
        if (rootUri != null) {

          /**
           * Document files.
           */

          long mtime = System.currentTimeMillis() / 1000L;
          // mtime is in seconds; for a file about to be created it keeps the current time.
          String name = pathSegments[pathSegments.length - 1];
          DocumentFile docFile = docDir.findFile(name);
          if (docFile != null) {
            mtime = docFile.lastModified() / 1000L;
          } else {
            if ("r".equals(mode)) {
              Log.v(LOG_TAG, "Not willing to create " + path + " with mode " + mode);
              return new ManagedFd(-1, -1L, 0L);
            }
            // The MIME type is guessed from the file name, e.g. "video/mp4" for ".mp4".
            String mime = URLConnection.guessContentTypeFromName(path);
            docFile = docDir.createFile(mime, name);
          }

          // Read requests are opened as "rw" here.
          if ("r".equals(mode))
            mode = "rw";
          ParcelFileDescriptor fd = contentResolver.openFileDescriptor(docFile.getUri(), mode);
          if (fd == null) {
            result = new ManagedFd(-1, -1L, 0L);
          } else {

            // Uses the newly opened document descriptor to refresh fallbackFreeSpace, since the
            // tree itself cannot be measured.
            if (directoryQuirkSeen) {
              try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  android.system.StructStatVfs vfs = android.system.Os.fstatvfs(fd.getFileDescriptor());
                  fallbackFreeSpace = vfs.f_bavail * vfs.f_bsize;
                  b_2.r("Free storage is now", Long.toString(fallbackFreeSpace));
                }
              } catch (Exception ignored) {}
            }

            long size = fd.getStatSize();
            // detachFd hands ownership of the descriptor to the ManagedFd; from then on
            // ManagedFd.close closes it through Interop.
            int detachedFd = fd.detachFd();
            Log.v(LOG_TAG, "Managed fd " + Integer.toString(detachedFd) + ": " + mode);
            result = new ManagedFd(detachedFd, mtime, size);
          }
        } else {

          /**
           * Real files.
           */

          byte[] pathBytes = (getVideoDirectory(context) + "/" + path).getBytes();
          byte[] modeBytes = mode.getBytes();
          // openNativeFile fills these 8-byte arrays with size and mtime in native byte order, and
          // they are decoded below.
          byte[] a64_size = new byte[8];
          byte[] a64_mtime = new byte[8];
          int fd = Interop.openNativeFile(pathBytes, pathBytes.length,
                  modeBytes, modeBytes.length,
                  a64_size, a64_size.length, a64_mtime, a64_mtime.length);
          long mtime = (- 1L), size = (- 1L);
          ByteBuffer b64 = ByteBuffer.wrap(a64_mtime).order(Interop.nativeByteOrder);
          mtime = b64.getLong();
          b64 = ByteBuffer.wrap(a64_size).order(Interop.nativeByteOrder);
          size = b64.getLong();
          result = new ManagedFd(fd, mtime, size);
          Log.v(LOG_TAG, "Native fd " + Integer.toString(result.fd) + ": " + mode);
        }
      }
    }

    return result;

  }

  @Override
  public final ByteBuffer loadFile(String path) {

    byte[] dat = null;

    SQLiteDatabase db = getDatabase(false);
    if (db != null) {
      String pathNorm = normalizePath(path);
      Cursor sel = db.query("thumbs", thumbColumns,
              "path = ?", new String[] { pathNorm },
              null, null, null, "1");
      if (sel.moveToFirst()) {
        try {
          dat = sel.getBlob(1);
        } catch (RuntimeException e) {
          b_2.t(e);
        } finally {
          sel.close();
        }
      } else sel.close();
    }

    ByteBuffer res;
    if (dat != null) res = encodeIntAndBuffer(1, ByteBuffer.wrap(dat));
    else res = encodeIntAndBuffer(0, null);
    return res;

  }

}

/*
 * Keeps a disk copy of one fixed remote index file and revalidates it with conditional GETs keyed
 * on its ETag. The static initializer loads a JSON table of (url, etag, filename) rows from the db
 * file into an in-memory store. fetchIndex reads that row, sends If-None-Match only when the
 * cached body file exists, serves the file on 304, stores a fresh body on 200, and otherwise hands
 * back the live connection. storeEntry updates the row and rewrites the whole table. The cache
 * monitor guards the table and the lock monitor guards the body files; fetchIndex takes lock and
 * then cache.
 */
package com.garbelio.webcam.utils;

import android.util.Log;

import com.garbelio.webcam.App;

import io.util.StreamUtils;

import androidx.navigation.s_2;

import options.Choice;
import options.ChoiceDialog;
import options.NativeArrays;

import java.io.ByteArrayOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

/**
 * Caches the script repository's index.json on disk, honouring its ETag.
 * A ChoiceDialog table serves as the on-disk index of the cached files.
 */
public final class HttpIndexCache
{

  /** Protects access to the disk files this class manages */
  public static final Object lock = new Object();

  public static File cacheDir = new File(App.context.getCacheDir(), "httpCache");
  public static File idxFile = new File(cacheDir, "db");

  public static Choice<String> urlKey = s_2.e(),
      etagKey = s_2.e(), filenameKey = s_2.e();

  /**
   * Each triple gives a column's JSON name, its key and an empty-string default, so every cached
   * row has url, etag and filename fields.
   */
  public static ChoiceDialog config = ChoiceDialog.create(null, new Object[] {
          "url", urlKey, "",
          "etag", etagKey, "",
          "filename", filenameKey, "",
      }, NativeArrays.defaults);

  /**
   * Shared table that storeEntry and fetchIndex both read and write only inside synchronized
   * (cache).
   */
  public static final ChoiceDialog cache = NativeArrays.newStore(config);

  static {
    // The directory must exist before the db file or any body file is written; a failed mkdirs is
    // not checked here.
    cacheDir.mkdirs();

    // read and parse the existing cache index, if there is one
    FileInputStream fr = null;
    if (idxFile.exists()) {
      try {
        fr = new FileInputStream(idxFile);
      } catch (FileNotFoundException e1) {
        fr = null;
      }
    }

    // With no index file, or a failed open, the table is parsed from an empty JSON array and
    // starts with no rows.
    byte[] dat = "[]".getBytes();
    if (fr != null) {
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copy(fr, out);
        byte[] read = out.toByteArray();
        fr.close();
        // dat is replaced only after the whole file has been read, so a read error leaves the
        // empty-array default in place.
        dat = read;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    NativeArrays.parseJson(new String(dat), cache, config);
  }


  public static void storeEntry(String etag, String fileName)
  {
    // A null etag or file name leaves both the table and the index file unchanged.
    if (etag == null || fileName == null) return;

    String url = "https://repo.example/scriptrepo/index.json";

    synchronized (cache) {
      // indexOf returns -1 when no row has this URL; only then is a row appended, so this method
      // keeps a single row per URL.
      int i = cache.indexOf(url, urlKey);
      if (i == -1) {
        ChoiceDialog.Row row = cache.addRow();
        row.set(urlKey, url);
        row.set(etagKey, etag);
        row.set(filenameKey, fileName);
      } else {
        cache.set(i, etagKey, etag);
        cache.set(i, filenameKey, fileName);
      }

      // The whole table is serialized and the file truncated on every update; a failed write
      // leaves the in-memory row updated while the disk copy stays old.
      try {
        String json = NativeArrays.toJson(cache, config);
        byte[] bytes = json.getBytes();
        try {
          FileOutputStream fos = new FileOutputStream(idxFile, false);
          fos.write(bytes);
          fos.close();
        } catch (IOException e) {
          // a failed write of the index is ignored
        }
      } catch (JSONException e) {
        Log.e("CachedHttpRequest", "Cannot save config", e);
      }
    }
  }

  public static StreamSource fetchIndex() throws IOException
  {
    HttpURLConnection c = (HttpURLConnection) new URL("https://repo.example/scriptrepo/index.json").openConnection();
    String url = null;
    String etag = null;
    String fileName = null;
    synchronized (cache) {
      url = "https://repo.example/scriptrepo/index.json";
      int i = cache.indexOf(url, urlKey);
      if (i != -1) {
        fileName = (String) cache.get(i, filenameKey);
        etag = (String) cache.get(i, etagKey);
      }
    }

    // The conditional header is sent only when the body file is still on disk, so a 304 should
    // have a file to read.
    if (etag != null && new File(cacheDir, fileName).exists())
      c.addRequestProperty("If-None-Match", etag);

    int r = c.getResponseCode();
    if (r == 304) {
      FileInputStream fr = new FileInputStream(new File(cacheDir, fileName));
      return new CachedResponse(fr);
    }

    if (r != 200)
      return new NetworkResponse(c);

    synchronized (lock) {
      etag = c.getHeaderField("ETag");
      if ("".equals(etag))
        return new NetworkResponse(c);

      cacheDir.mkdirs();
      File f;
      // With no row yet, names are probed as "0", "1", "2" and so on; if "0" and "1" exist, the
      // body goes to "2".
      if (fileName == null) {
        // Find a free filename
        for (int i = 0;; i++) {
          fileName = Integer.toString(i);
          f = new File(cacheDir, fileName);
          if (!f.exists()) break;
        }
      } else {
        // A known row reuses its file name, so the old body is deleted before being overwritten.
        f = new File(cacheDir, fileName);
        f.delete();
      }

      try (FileOutputStream fos = new FileOutputStream(f)) {
        s_2.copy(c.getInputStream(), fos);
      } catch (IOException e) {
        // Deleting a partly written body makes the existence check above skip If-None-Match next
        // time, forcing a full download.
        f.delete();
        throw e;
      }

      // Called while lock is held; storeEntry then takes the cache monitor, matching the order
      // used elsewhere in this class.
      storeEntry(etag, fileName);

      return new CachedResponse(new FileInputStream(f));
    }
  }


  /**
   * Wraps an uncached response; its stream is opened in the constructor, and disconnect closes
   * that stream before dropping the connection.
   */
  public static final class NetworkResponse implements StreamSource {
    public final HttpURLConnection connection;
    public final InputStream stream;

    public NetworkResponse(HttpURLConnection conn) throws IOException {
      connection = conn;
      stream = connection.getInputStream();
    }

    @Override
    public InputStream openStream() {
      return stream;
    }

    @Override
    public void disconnect() {
      try {
        stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }

      connection.disconnect();
    }
  }

  /**
   * Serves a body read from disk; disconnect does not close the stream.
   */
  public static final class CachedResponse implements StreamSource {
    public final InputStream stream;

    public CachedResponse(InputStream st) {
      stream = st;
    }

    @Override
    public InputStream openStream() {
      return stream;
    }

    @Override
    public void disconnect() {}
  }
}

/*
 * Exposes a folder tree picked through Android's Storage Access Framework as a remote file service
 * that other components bind to. Binding returns a stub whose openManager decodes a settings
 * token, finds a persisted tree permission whose URI string matches the configured one, and wraps
 * it in a DocumentTreeRoot. That root turns slash-free path segment arrays into document IDs by
 * walking child queries one level at a time from the tree's root document. Listers, file entries
 * and file handles are inner classes that share the root's resolver, tree URI and contract helper.
 * Every failure is reported as null or false to the caller rather than thrown across the binder,
 * except reflective target exceptions, which are rethrown as RuntimeException.
 */
package com.garbelio.ipwebcamftp.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.garbelio.ipwebcamftp.activities.SdCardFileworksAuth;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import options.ChoiceDialog;
import options.NativeArrays;

import documents.DocumentContractCompat;

import fileworks.rpc.FileLister;
import fileworks.rpc.FileManager;
import fileworks.rpc.FileOperations;
import fileworks.rpc.FileService;
import fileworks.rpc.FileStat;

import support.TokenCodec;

public class SdCardService extends Service
{
    public static final int NO_FLAGS = 0;

    /**
     * Calls takePersistableUriPermission by reflection, so a resolver without that method yields
     * false instead of an error; read and write grants are requested together, and any access or
     * invocation failure also returns false.
     */
    public static boolean takePersistablePermission(ContentResolver contentResolver, Uri uri)
    {
        Method method;
        try {
            method = contentResolver.getClass().getMethod("takePersistableUriPermission", Uri.class, Integer.TYPE);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }

        try {
            method.invoke(contentResolver, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // A new stub is built on each bind, and it reads the content resolver from the service at
        // call time.
        return new FileService.Stub()
        {
            @Override
            public final FileManager openManager(String settings)
            {
                ContentResolver contentResolver = getContentResolver();
                // The settings string is decoded and parsed into a choice set built from the SD
                // card schema, and values are then read from its first row.
                ChoiceDialog dialog = ChoiceDialog.create(null, null, NativeArrays.schemaOf(SdCardFileworksAuth.settingsSpec));
                NativeArrays.parseInto(TokenCodec.decode(settings), dialog, SdCardFileworksAuth.settingsSpec);

                // Only settings whose doc key holds "doc" are served; any other value makes
                // openManager return null before any permission lookup.
                if (!((String) dialog.get(0, SdCardFileworksAuth.docKey)).equals("doc")) return null;
                String targetUri = (String) dialog.get(0, SdCardFileworksAuth.uriKey);

                Uri[] permUris = null;

                try
                {
                    // The persisted permission list is read reflectively; if the method is missing
                    // or cannot be invoked, permUris is set to null and the whole call returns
                    // null.
                    Method method = contentResolver.getClass().getMethod("getPersistedUriPermissions");
                    List<Object> myUris = (List<Object>) method.invoke(contentResolver);
                    if (myUris != null)
                    {
                        permUris = new Uri[myUris.size()];
                        if (myUris.size() != 0)
                        {
                            // The getUri accessor is looked up once on the first element and
                            // reused for every entry; an entry whose invocation fails keeps a null
                            // slot in the array.
                            Method method2 = myUris.get(0).getClass().getMethod("getUri");
                            for (int i = 0; i < myUris.size(); ++i)
                            {
                                try {
                                    permUris[i] = (Uri) method2.invoke(myUris.get(i));
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                catch (NoSuchMethodException e) {
                    permUris = null;
                }
                catch (IllegalAccessException e) {
                    permUris = null;
                }
                catch (InvocationTargetException e) {
                    permUris = null;
                }

                // An empty permission list gives a zero-length array, so the loop finds nothing
                // and the warning below is logged before returning null.
                if (permUris == null) return null;
                for (int i = 0; i < permUris.length; ++i) {
                    Uri persistedUri = permUris[i];
                    // Matching compares the configured string with the persisted URI's string form
                    // exactly, so a URI that differs only in encoding does not match.
                    if (targetUri.equals(persistedUri.toString())) {
                        try {
                            // The persistable grant is taken again on the matched URI before the
                            // root is built; if that fails, or the root's constructor throws, null
                            // is returned.
                            if (!SdCardService.takePersistablePermission(contentResolver, persistedUri)) return null;
                            return new DocumentTreeRoot(persistedUri, contentResolver);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return null;
                        }
                    }
                }

                Log.w("SdCardService", "Uri not found");
                return null;
            }
        };
    }

    /**
     * Path arrays are relative to the tree root: an empty array is the root itself, ["DCIM"] is
     * its child directory DCIM, and ["DCIM","x.jpg"] is a file inside it.
     */
    public static final class DocumentTreeRoot extends FileManager.Stub
    {
        public DocumentContractCompat documentContract;
        public final android.content.ContentResolver resolver;
        public final Uri treeUri;

        /**
         * Fails early when the document contract helper is unsupported, then lists the root (an
         * empty path) so a tree that cannot be queried is rejected at construction time.
         */
        public DocumentTreeRoot(Uri uri, ContentResolver contentResolver) throws Exception
        {
            if (!DocumentContractCompat.supported) throw new Exception("DocumentContract is not supported");
            treeUri = uri;
            resolver = contentResolver;
            documentContract = new DocumentContractCompat();
            // sanity check
            if (openLister(new String[0]) == null) throw new Exception("DocumentContract sanity check failed");
        }

        public final String findChildDocumentId(String parentDocumentId, String displayName) throws Exception {
            // The filter requires both a directory MIME type and the given display name, so a
            // plain file with the same name is skipped and reported as a missing subdirectory.
            ChildCursor children = this.queryChildren(parentDocumentId, new String[] { "mime_type", "_display_name" }, new String[] { "vnd.android.document/directory", displayName });
            if (children == null) throw new Exception("Subdirectory query '" + displayName + "' returned null");

            // The first matching row wins; the cursor is closed on both the error path and the
            // success path.
            if (!children.advanceToMatch()) {
                children.closeCursor();
                throw new Exception("Subdirectory does not exist: '" + displayName + "'");
            }

            int idCol = children.getColumnIndex("document_id");
            String result = children.getColumnValue(idCol);
            children.closeCursor();
            return result;
        }

        /**
         * Walks only the first depth segments, starting at the tree's root document; for
         * ["DCIM","cam","a.jpg"] with depth 2 it resolves root, then DCIM, then cam, and ignores
         * a.jpg. Any missing directory returns null.
         */
        public final String resolveDocumentId(String[] stringArray, int depth) {
            String documentId = documentContract.getTreeDocumentId(treeUri);
            for (int pos = 0; pos < depth; ++pos) {
                String subdirectory = stringArray[0 + pos];
                try {
                    documentId = findChildDocumentId(documentId, subdirectory);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return documentId;
        }

        /**
         * Returns every child row of the parent, wrapped so that advanceToMatch can skip rows
         * whose named columns differ from the given values; null names and values mean no
         * filtering.
         */
        public final ChildCursor queryChildren(String parentDocumentId, String[] columnNames, String[] columnValues) {
            Uri children = null;
            try {
                // The builder is a static method held by the contract helper, hence the null
                // receiver.
                children = (Uri) DocumentContractCompat.buildChildDocumentsMethod.invoke(null, this.treeUri, parentDocumentId);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                // the query below runs with a null uri
            } catch (InvocationTargetException e) {
                // Errors thrown inside the builder itself propagate as unchecked exceptions with
                // the original cause.
                throw new RuntimeException("Exception in buildChildDocumentsUriUsingTree", e.getTargetException());
            }
            // The child URI is queried with no projection, selection or sort order, so all columns
            // and all rows come back.
            Cursor cursor = this.resolver.query(children, null, null, null, null);
            if (cursor == null) return null;
            return new ChildCursor(columnNames, columnValues, cursor);
        }

        @Override
        public final FileLister openLister(String[] paths)
        {
            // The full path names the directory to list, so every segment is resolved.
            String documentId = resolveDocumentId(paths, paths.length);
            if (documentId == null) {
                Log.w("SdCardService", "Directory not found.");
                return null;
            }
            // No filter is given, so the lister yields every child, files and directories alike.
            final ChildCursor children = queryChildren(documentId, null, null);
            if (children == null) {
                Log.w("SdCardService", "Directory found, but found no children.");
                return null;
            }

            // Column indexes are looked up once and reused for every row the lister returns.
            final int nameIndex = children.getColumnIndex("_display_name");
            final int mimeIndex = children.getColumnIndex("mime_type");
            final int sizeIndex = children.getColumnIndex("_size");
            final int idIndex = children.getColumnIndex("document_id");

            return new FileLister.Stub() {
                @Override
                public final FileStat next() {
                    // Returns null when the cursor is exhausted, which ends the listing.
                    if (!children.advanceToMatch()) return null;

                    String name = children.getColumnValue(nameIndex);
                    boolean isDirectory = "vnd.android.document/directory".equals(children.getColumnValue(mimeIndex));
                    // Size is read straight from the cursor as a long rather than through the
                    // string helper.
                    long size = children.cursor.getLong(sizeIndex);
                    String docId = children.getColumnValue(idIndex);

                    // Each entry's path is the listed directory's segments plus the child name.
                    return new DocumentEntry(paths, name, isDirectory, size, docId);
                }

                @Override
                public final void close() {
                    // The lister owns the cursor, so callers must close it once they stop calling
                    // next.
                    children.closeCursor();
                }
            };
        }

        @Override
        public final FileOperations openOperations(String[] fullPathSegments, int mode)
        {
            // An empty path has no file name to open, so it is refused.
            if (fullPathSegments.length == 0) return null;
            // All segments but the last name the parent directory; for ["DCIM","x.jpg"] only DCIM
            // is resolved.
            String parentDocumentId = this.resolveDocumentId(fullPathSegments, fullPathSegments.length - 1);
            if (parentDocumentId == null) return null;
            Uri parentUri = this.documentContract.buildDocumentUri(this.treeUri, parentDocumentId);

            String requiredDisplayName = fullPathSegments[fullPathSegments.length - 1];
            // Children are filtered by display name only, so a directory with the requested name
            // also counts as existing.
            ChildCursor children = this.queryChildren(parentDocumentId, new String[] {"_display_name"}, new String[] {requiredDisplayName});
            // An existing file is opened only when bit 4 of mode is set, otherwise null is
            // returned with a warning; for example mode 6 reopens it for writing, while mode 2
            // fails.
            if (children.advanceToMatch()) {
                int docIdIndex = children.getColumnIndex("document_id");
                // bit 4 allows an existing file to be rewritten
                if ((mode & 4) != 0)
                {
                    try
                    {
                        String fileDocumentId = children.getColumnValue(docIdIndex);
                        Uri fileUri = this.documentContract.buildDocumentUri(this.treeUri, fileDocumentId);
                        return new DocumentFileHandle(fileUri, mode);
                    }
                    catch (Exception ex) {
                        return null;
                    }
                    finally {
                        children.closeCursor();
                    }
                }
                // Cursor is closed here and in the finally block above, covering both branches
                // before any return.
                children.closeCursor();

                Log.w("SdCardService", "File already exists: " + requiredDisplayName);
                return null;
            }
            children.closeCursor();

            // A missing file is created as a generic binary document under the parent, then opened
            // with the requested mode.
            Uri createdUri = this.documentContract.createDocument(this.resolver, parentUri, "application/octet-stream", requiredDisplayName);
            if (createdUri == null) return null;
            try {
                DocumentFileHandle handle = new DocumentFileHandle(createdUri, mode);
                return handle;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public final boolean isReady()
        {
            return true;
        }

        @Override
        public final boolean checkAccess(String[] fullPathSegments) {
            // An empty path refers to the root, which always exists, so it passes without creating
            // anything.
            if (fullPathSegments.length == 0) return true;
            // Resolves the parent directory, then creates a directory named by the last segment;
            // for ["DCIM","cam"] it creates cam inside DCIM.
            String parentDocumentId = this.resolveDocumentId(fullPathSegments, fullPathSegments.length - 1);
            String requiredDisplayName = fullPathSegments[fullPathSegments.length - 1];
            if (parentDocumentId == null || requiredDisplayName == null) return false;
            ChildCursor children = this.queryChildren(parentDocumentId, new String[] {"_display_name"}, new String[] {requiredDisplayName});
            // Any existing child with that name, file or directory, makes the call return false
            // without creating anything.
            if (children.advanceToMatch()) {
                children.closeCursor();

                Log.w("SdCardService", "Directory already exists: " + requiredDisplayName);
                return false;
            }
            children.closeCursor();

            Uri parentUri = this.documentContract.buildDocumentUri(this.treeUri, parentDocumentId);
            // Success is judged only by whether the create call returned a URI.
            Uri createdUri = this.documentContract.createDocument(this.resolver, parentUri, "vnd.android.document/directory", requiredDisplayName);
            return createdUri != null;
        }

        @Override
        public final String[] getRoots()
        {
            // The capability strings advertise write, read, list, remove and nesting support to
            // the caller.
            return new String[] {"com.garbelio.fileworks.TRAIT_WRITE", "com.garbelio.fileworks.TRAIT_READ",
                    "com.garbelio.fileworks.TRAIT_LIST", "com.garbelio.fileworks.TRAIT_REMOVE", "com.garbelio.fileworks.TRAIT_NESTING"};
        }

        public final class DocumentEntry extends FileStat.Stub
        {
            public final boolean isDirectoryFlag;
            public final long size;
            public final String[] pathSegments;
            public String documentId;

            public DocumentEntry(String[] parentPathSegments, String name, boolean isDirectory, long size, String id)
            {
                // The path is a new array one slot longer than the parent's, so later changes to
                // the parent array do not affect this entry; ["DCIM"] plus "x.jpg" gives
                // ["DCIM","x.jpg"].
                pathSegments = Arrays.copyOf(parentPathSegments, parentPathSegments.length + 1);
                pathSegments[parentPathSegments.length] = name;
                isDirectoryFlag = isDirectory;
                this.size = size;
                documentId = id;
            }

            @Override
            public final boolean remove()
            {
                Uri documentUri = DocumentTreeRoot.this.documentContract.buildDocumentUri(DocumentTreeRoot.this.treeUri, documentId);
                boolean removed = false;
                try {
                    // Deletion is invoked through the helper's static method on the document URI
                    // built from this entry's ID; access or argument errors leave the result
                    // false.
                    removed = (Boolean) DocumentContractCompat.deleteDocumentMethod.invoke(null, DocumentTreeRoot.this.resolver, documentUri);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    // reported as not removed
                } catch (InvocationTargetException e) {
                    // Errors thrown by the delete call itself are rethrown unchecked with their
                    // original cause.
                    throw new RuntimeException("Exception in deleteDocument", e.getTargetException());
                }
                return removed;
            }

            @Override
            public final FileOperations openStream(int mode) {
                try {
                    // Opens the entry by its stored document ID, so no path lookup is repeated; a
                    // failure to open is printed and null returned.
                    Uri fileUri = DocumentTreeRoot.this.documentContract.buildDocumentUri(DocumentTreeRoot.this.treeUri, documentId);
                    DocumentFileHandle handle = new DocumentFileHandle(fileUri, mode);
                    return handle;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            public final String[] getPaths()
            {
                return pathSegments;
            }

            @Override
            public final void refresh()
            {
            }

            @Override
            public final boolean isDirectory()
            {
                return isDirectoryFlag;
            }

            @Override
            public final long getSize()
            {
                return size;
            }

            @Override
            public final void reset()
            {
            }
        }

        /**
         * Holds at most one open stream, either input or output, and counts the bytes moved
         * through it.
         */
        public final class DocumentFileHandle extends FileOperations.Stub
        {
            public long position;
            public final Uri uri;
            public InputStream input;
            public OutputStream output;

            /**
             * Write is opened before read, so a mode with both bits set, such as 3, fails in
             * openInput and the constructor throws; mode 0 opens nothing until the first read or
             * write.
             */
            public DocumentFileHandle(Uri fileUri, int mode) throws Exception
            {
                position = 0;
                uri = fileUri;

                // bit 2 opens for writing, bit 1 for reading
                if ((mode & 2) != 0)
                    openOutput();
                if ((mode & 1) != 0)
                    openInput();
            }

            public final void openInput() throws Exception
            {
                if (input != null) return;
                // Reading is refused once an output stream is open, which keeps a handle either
                // read-only or write-only.
                if (output != null) {
                    throw new Exception("Cannot open file for RW");
                }
                try {
                    input = resolver.openInputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    throw new Exception("File not found");
                }
            }

            public final void openOutput() throws Exception
            {
                if (output != null) return;
                if (input != null) {
                    throw new Exception("Cannot open file for RW");
                }
                try {
                    // The "wt" mode opens for writing and truncates, so existing content is
                    // replaced rather than appended to.
                    output = resolver.openOutputStream(uri, "wt");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    throw new Exception("File not found");
                }
            }

            @Override
            public final void close()
            {
                // Close errors are printed and swallowed, so close never fails for the caller.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public final int getLength()
            {
                return -1;
            }

            @Override
            public final boolean setOption(String name)
            {
                return false;
            }

            /**
             * The input stream is opened on first use, so a handle created without the read bit
             * can still read if no output is open.
             */
            @Override
            public final int read(byte[] buffer, int offset, int region)
            {
                try {
                    openInput();
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
                try {
                    int res = input.read(buffer, offset, region);
                    // Position grows only by bytes actually read; -1 at end of stream leaves it
                    // unchanged.
                    if (res >= 0)
                        position += res;
                    return res;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                return -1;
            }

            @Override
            public final int write(byte[] buffer, int offset, int region)
            {
                try {
                    openOutput();
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
                try {
                    output.write(buffer, offset, region);
                } catch (IOException e) {
                    return -1;
                }
                // A successful write always consumes the whole region, so position grows by
                // exactly region bytes; a failed write returns -1 and leaves position unchanged.
                position += region;
                return region;
            }

            @Override
            public final long getPosition()
            {
                return position;
            }
        }

        /**
         * Wraps a child cursor with an optional filter of column names and expected values that
         * advanceToMatch applies to each row.
         */
        public final class ChildCursor
        {
            public final Cursor cursor;
            public int[] columnIndexes;
            public final String[] expectedValues;

            public ChildCursor(String[] columnNames, String[] expectedValues, Cursor cursor)
            {
                this.cursor = cursor;
                this.columnIndexes = null;
                // Column names are turned into indexes once, in order, so columnIndexes[i] pairs
                // with expectedValues[i].
                if (columnNames != null) {
                    this.columnIndexes = new int[columnNames.length];
                    for (int i = 0; i < columnNames.length; ++i) {
                        this.columnIndexes[i] = this.getColumnIndex(columnNames[i]);
                    }
                }
                this.expectedValues = expectedValues;
            }

            public final void closeCursor()
            {
                cursor.close();
            }

            public final int getColumnIndex(String name)
            {
                return cursor.getColumnIndex(name);
            }

            public final String getColumnValue(int index)
            {
                return cursor.getString(index);
            }

            // moves to the next row whose filtered columns hold the expected values
            public final boolean advanceToMatch()
            {
                while (true) {
                    // Each call resumes from the current row, so repeated calls yield successive
                    // matches until the cursor runs out.
                    if (!cursor.moveToNext()) return false;
                    // Without a filter every row matches.
                    if (this.columnIndexes == null) return true;
                    boolean match = true;
                    for (int i = 0; i < this.columnIndexes.length; ++i) {
                        String actualValue = this.getColumnValue(this.columnIndexes[i]);
                        String expectedValue = this.expectedValues[i];
                        // Comparison is exact and case-sensitive string equality on every filtered
                        // column.
                        if (!actualValue.equals(expectedValue)) {
                            match = false;
                            break;
                        }
                    }
                    if (!match) continue;
                    break;
                }
                return true;
            }
        }
    }
}

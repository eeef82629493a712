/*
 * Exposes an SFTP server as a file manager handed out when the Android service is bound. SftpRoot
 * opens one JSch session, using a key pair and known hosts taken from preferences, and then one
 * sftp channel moved into the configured work directory. Caller path segments pass through
 * PathValidator before any channel call. openOperations and each listed entry create
 * SftpFileHandle streams, and openLister fills an SftpDirectoryEntries through ls that hands out
 * FileStat objects one at a time. Every handle and stat uses the root's single channel, so the
 * constructor must succeed first, and isReady disconnects that channel and session.
 */
package com.garbelio.ipwebcamftp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.garbelio.webcam.App;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Stack;

import options.Choice;
import options.ChoiceDialog;
import options.PathUtils;

import fileworks.rpc.FileLister;
import fileworks.rpc.FileManager;
import fileworks.rpc.FileOperations;
import fileworks.rpc.FileStat;

import app.dropbox.SftpPreferenceFragment;
import app.prefs2.SecretPrefs;

public class SftpService extends Service
{
    @Override
    public final IBinder onBind(Intent intent) {
        // A new connector is created for every bind and is given this service.
        return new SftpConnector(this);
    }

    public static final class PathValidator {
        /**
         * Checks the first depth segments and returns null if the array is null or any checked
         * segment is ".", "..", null, empty or holds "/". An empty array gives "." (the current
         * directory). For example, {"cam","a.jpg"} with depth 2 is joined by PathUtils.join, while
         * {"cam",".."} gives null. depth must not exceed the array length, or the indexing throws.
         */
        public final String buildPath(String[] fullPathSegments, int depth) {
            if (fullPathSegments == null) return null;
            if (fullPathSegments.length == 0) return ".";
            for (int segmentIndex = 0; segmentIndex < depth; ++segmentIndex) {
                String pathSegment = fullPathSegments[0 + segmentIndex];
                if (".".equals(pathSegment)) return null;
                if ("..".equals(pathSegment)) return null;
                // The equals checks above accept null, but this test must come before contains,
                // which would throw on null.
                if (pathSegment == null) return null;
                if (pathSegment.contains("/")) return null;
                if ("".equals(pathSegment)) return null;
            }
            return PathUtils.join(fullPathSegments, depth);
        }
    }

    public static final class SftpRoot extends FileManager.Stub
    {
        public ChannelSftp channel;
        public ChoiceDialog settings;
        public JSch jsch;
        public Session session;
        public PathValidator pathValidator;

        public SftpRoot(ChoiceDialog pathSettings) throws JSchException, SftpException
        {
            this.settings = pathSettings;
            this.pathValidator = new PathValidator();
            this.jsch = null;
            this.session = null;
            this.channel = null;
            this.jsch = new JSch();
            // Clears identities from the new JSch so that only the configured key is offered.
            this.jsch.removeAllIdentity();
            JSch jsch = this.jsch;
            ChoiceDialog conf = this.settings;
            Choice<String> choice = SftpPreferenceFragment.USER;
            // The key pair is stored as Base64 text and decoded with flag 2 (NO_WRAP). The
            // identity is named after the user setting and has a null passphrase.
            jsch.addIdentity((String) conf.get(0, choice), Base64.decode(SecretPrefs.PRIVATE_KEY.get(), 2), Base64.decode(SecretPrefs.PUBLIC_KEY.get(), 2), null);
            this.jsch.setKnownHosts(SftpPreferenceFragment.knownHosts(App.context));
            this.session = this.jsch.getSession((String) this.settings.get(0, choice), (String) this.settings.get(0, SftpPreferenceFragment.HOST), (Integer) this.settings.get(0, SftpPreferenceFragment.PORT));
            Properties properties = new Properties();
            // With strict checking, connect fails for any host whose key is not in the known hosts
            // set above.
            properties.put("StrictHostKeyChecking", "yes");
            this.session.setConfig(properties);
            // Public-key authentication is tried before password.
            this.session.setConfig("PreferredAuthentications", "publickey,password");
            this.session.connect();
            // The session is already connected here. If opening the channel or changing directory
            // fails, both are disconnected before the exception is rethrown, so no half-open
            // connection is kept.
            try {
                this.channel = (ChannelSftp) this.session.openChannel("sftp");
                // A timeout of 0 means connect waits without limit.
                this.channel.connect(0);

                String pathSetting = (String) this.settings.get(0, SftpPreferenceFragment.WORKDIR);
                // An empty WORKDIR leaves the channel in the server's login directory. Every later
                // relative path resolves against this directory.
                if (!"".equals(pathSetting)) this.channel.cd(pathSetting);
            }
            catch (JSchException | SftpException | RuntimeException ex) {
                if (this.channel != null) this.channel.disconnect();
                this.session.disconnect();
                throw ex;
            }
        }

        @Override
        public final boolean isReady()
        {
            // Disconnects whichever of channel and session exist and then reports true.
            if (this.channel != null) this.channel.disconnect();
            if (this.session != null) this.session.disconnect();
            return true;
        }

        @Override
        public final FileOperations openOperations(String[] fullPathSegments, int mode)
        {
            // An empty array is refused here, although buildPath would map it to ".".
            if (fullPathSegments.length == 0) {
                return null;
            }
            String path = this.pathValidator.buildPath(fullPathSegments, fullPathSegments.length);
            if (path == null) return null;
            boolean fileExists = false;
            try {
                // lstat checks whether the path exists without following a symlink. Any
                // SftpException, including a permission error, counts as "does not exist".
                this.channel.lstat(path);
                fileExists = true;
            }
            catch (SftpException ex) {
                // the file does not exist yet
            }
            try {
                // Handle failures (bad path, an existing file opened for write without rewrite, or
                // no usable mode bit) are logged and turned into null.
                return new SftpFileHandle(fullPathSegments, mode, fileExists);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        public final boolean checkAccess(String[] fullPathSegments) {
            try {
                // Access is tested by creating a directory at the path. A failed mkdir, such as
                // one on a path that already exists, yields false.
                this.channel.mkdir(this.pathValidator.buildPath(fullPathSegments, fullPathSegments.length));
                return true;
            }
            catch (SftpException ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        public final String[] getRoots()
        {
            // These trait identifiers advertise write, read, list, nesting, append and remove
            // support.
            return new String[] {"com.garbelio.fileworks.TRAIT_WRITE", "com.garbelio.fileworks.TRAIT_READ",
                    "com.garbelio.fileworks.TRAIT_LIST", "com.garbelio.fileworks.TRAIT_NESTING", "com.garbelio.fileworks.TRAIT_APPEND",
                    "com.garbelio.fileworks.TRAIT_REMOVE"};
        }

        @Override
        public final FileLister openLister(String[] paths)
        {
            // An empty segment array gives "." here, so the work directory itself is listed.
            String fullPath = this.pathValidator.buildPath(paths, paths.length);
            if (fullPath == null) {
                return null;
            }
            final SftpDirectoryEntries entries = new SftpDirectoryEntries(paths);
            try {
                // stat follows symlinks, so a link to a directory is listed, while a plain file
                // gives null.
                SftpATTRS attrs = this.channel.stat(fullPath);
                if (!attrs.isDir()) return null;
                // ls passes every entry to the selector, so the lister is fully filled before it
                // is returned.
                this.channel.ls(fullPath, entries.entrySelector);
                return entries;
            }
            catch (SftpException ex) {
                return null;
            }
        }

        public final class SftpFileHandle extends FileOperations.Stub
        {
            public long position;
            public OutputStream output;
            public InputStream input;

            public SftpFileHandle(String[] fullPathSegments, int mode, boolean fileExists) throws Exception
            {
                // position counts bytes moved through this handle. It is not a seek offset.
                this.position = 0;
                String path = SftpRoot.this.pathValidator.buildPath(fullPathSegments, fullPathSegments.length);
                if (path == null) throw new Exception("Path is not valid!");
                // mode bits: 1 read, 2 write, 4 rewrite, 8 append
                boolean resumeModeEnabled = (mode & 4) != 0;
                // Mode bits are checked in order: append (8) before write (2) before read (1).
                // Rewrite (4) only matters together with write. For example, mode 3 opens for
                // writing only, and mode 6 overwrites an existing file.
                if ((mode & 8) != 0) {
                    // Put mode 2 is JSch APPEND, which adds to the end of the remote file.
                    this.output = SftpRoot.this.channel.put(path, 2);
                } else if ((mode & 2) != 0) {
                    // Without the rewrite bit, writing to an existing file is refused.
                    if (!resumeModeEnabled && fileExists) {
                        throw new Exception("File already exists and no REWRITE requested");
                    }
                    // Put mode 0 is JSch OVERWRITE, which truncates or creates the file.
                    this.output = SftpRoot.this.channel.put(path, 0);
                } else if ((mode & 1) != 0) {
                    this.input = SftpRoot.this.channel.get(path);
                }
                // A mode with none of bits 1, 2 or 8 (for example 0 or 4) leaves both streams null
                // and fails here.
                if (this.input != null || this.output != null) return;
                throw new Exception("No file opened");
            }

            @Override
            public final void close() {
                // Closes whichever stream is open. Close errors are logged, not thrown.
                if (this.input != null) {
                    try {
                        this.input.close();
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (this.output != null) {
                    try {
                        this.output.close();
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public final int getLength()
            {
                // The length is not known, so -1 is returned.
                return -1;
            }

            @Override
            public final boolean setOption(String name)
            {
                return false;
            }

            @Override
            public final int read(byte[] buffer, int offset, int region)
            {
                // A handle with no input, a read error and end of stream all return -1.
                if (this.input == null) {
                    return -1;
                }
                try {
                    int res = this.input.read(buffer, offset, region);
                    // The -1 end-of-stream result is not added to position.
                    if (res >= 0) {
                        this.position += res;
                    }
                    return res;
                }
                catch (IOException ex) {
                    return -1;
                }
            }

            @Override
            public final int write(byte[] buffer, int offset, int region)
            {
                if (this.output == null) {
                    return -1;
                }
                try {
                    // On failure -1 is returned and position is unchanged. After two successful
                    // writes of 100 bytes, position is 200.
                    this.output.write(buffer, offset, region);
                }
                catch (IOException ex) {
                    return -1;
                }
                this.position += region;
                return region;
            }

            @Override
            public final long getPosition()
            {
                return this.position;
            }
        }

        public final class SftpDirectoryEntries extends FileLister.Stub
        {
            /**
             * Entries collected by ls wait here until next pops them.
             */
            public Stack<ChannelSftp.LsEntry> pendingEntries;
            public final String[] parentPath;
            public ChannelSftp.LsEntrySelector entrySelector;

            public SftpDirectoryEntries(String[] parentPath)
            {
                this.pendingEntries = new Stack<>();
                // Returning 0 (JSch CONTINUE) makes ls keep delivering every entry into the stack.
                this.entrySelector = new ChannelSftp.LsEntrySelector() {
                    @Override
                    public final int select(ChannelSftp.LsEntry entry) {
                        SftpDirectoryEntries.this.pendingEntries.add(entry);
                        return 0;
                    }
                };
                this.parentPath = parentPath;
            }

            @Override
            public final FileStat next()
            {
                // Entries are popped, so they come in the reverse of ls order and can be read only
                // once. ".", "..", FIFOs, sockets and character devices are skipped. null means
                // the list is used up.
                while (! this.pendingEntries.empty()) {
                    ChannelSftp.LsEntry entry = this.pendingEntries.pop();
                    String filename = entry.getFilename();
                    SftpATTRS attrs = entry.getAttrs();
                    if ("..".equals(filename) || ".".equals(filename) || attrs.isFifo()) continue;
                    if (attrs.isSock()) continue;
                    if (attrs.isChr()) continue;
                    return new FileStat.Stub() {
                        @Override
                        public final String[] getPaths() {
                            // The child path is the parent's segments plus the filename, built as
                            // a new array on each call.
                            String[] pathSegments = Arrays.copyOf(SftpDirectoryEntries.this.parentPath, SftpDirectoryEntries.this.parentPath.length + 1);
                            pathSegments[SftpDirectoryEntries.this.parentPath.length] = entry.getFilename();
                            return pathSegments;
                        }

                        @Override
                        public final boolean isDirectory() {
                            // The attributes are the ones captured when the directory was listed,
                            // and refresh leaves them unchanged.
                            return entry.getAttrs().isDir();
                        }

                        @Override
                        public final boolean remove()
                        {
                            // The child path is checked again, so a filename that fails
                            // PathValidator cannot be removed.
                            String path = pathValidator.buildPath(getPaths(), getPaths().length);
                            if (path == null) return false;
                            try {
                                // The listed attribute decides between rmdir and rm.
                                if (entry.getAttrs().isDir()) {
                                    channel.rmdir(path);
                                } else {
                                    channel.rm(path);
                                }
                                return true;
                            }
                            catch (SftpException ex) {
                                return false;
                            }
                        }

                        @Override
                        public final long getSize() {
                            return entry.getAttrs().getSize();
                        }

                        @Override
                        public final void refresh()
                        {
                        }

                        @Override
                        public final FileOperations openStream(int mode) {
                            try {
                                // The entry is passed as existing, so a stream opened for write
                                // needs the rewrite or append bit, or construction throws and null
                                // is returned.
                                return new SftpFileHandle(getPaths(), mode, true);
                            }
                            catch (Exception ex) {
                                return null;
                            }
                        }

                        @Override
                        public final void reset()
                        {
                        }
                    };
                }
                return null;
            }

            @Override
            public final void close()
            {
            }
        }
    }
}

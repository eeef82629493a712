/*
 * Exposes an FTP server as a file service. openManager decodes a settings token and, when the type
 * is "ftp", opens an FtpSession. The session connects, logs in, switches to binary mode and
 * records the configured directory as its root. All listers, stat entries and file handles share
 * that one FTPClient, so each operation first goes back to the root and then down to the needed
 * folder through changeDirectory. A path is a string array relative to the root: openLister lists
 * a folder, openOperations opens a retrieve or store stream as an FtpFileHandle, and isReady ends
 * the session by disconnecting.
 */
package com.garbelio.ipwebcamftp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import options.ChoiceDialog;

import options.NativeArrays;

import fileworks.rpc.FileManager;

import fileworks.rpc.FileOperations;

import fileworks.rpc.FileService;

import fileworks.rpc.FileStat;

import fileworks.rpc.FileLister;

import org.apache.commons.net.ftp.FTP;

import org.apache.commons.net.ftp.FTPClient;

import org.apache.commons.net.ftp.FTPFile;

import support.TokenCodec;

import keys.FtpKeys;

import androidx.navigation.fragment.b_2;

public class FtpService extends Service {

    @Override
    public final IBinder onBind(Intent intent)
    {
        return new FileService.Stub()
        {
            @Override
            public final FileManager openManager(String uri)
            {
                String args = TokenCodec.decode(uri);
                ChoiceDialog settings = ChoiceDialog.create(null, null, NativeArrays.copy(FtpKeys.TEMPLATE));
                // Settings are loaded from the decoded token; a missing row, a type other than
                // "ftp", or an IOException while the session connects all return null.
                NativeArrays.load(args, settings, FtpKeys.TEMPLATE);
                if (settings.size() < 1)
                    return null;
                if (!"ftp".equals(settings.get(0, FtpKeys.TYPE)))
                    return null;
                try
                {
                    return new FtpSession(settings);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
        };
    }

    /**
     * Holds one FTP connection whose server-side working directory is changed by every call, so
     * calls on one session must not overlap.
     */
    public final class FtpSession extends FileManager.Stub
            {
        public SftpService.PathValidator pathValidator = new SftpService.PathValidator();
        public FTPClient client;
        /**
         * Absolute path reported by the server after login and the initial change of directory;
         * changeDirectory returns here before each relative move.
         */
        public final String workingDirectory;

        public FtpSession(ChoiceDialog settings)
                throws IOException
        {
            client = new FTPClient();
            client.connect((String)settings.get(0, FtpKeys.HOST),
                    (Integer)settings.get(0, FtpKeys.PORT));
            // Each failure in the constructor disconnects before throwing, so a half-opened socket
            // is not left behind.
            boolean isSuccess = b_2.m(client.getReplyCode());
            if (!isSuccess)
            {
                disconnect();
                throw new IOException("Server refused connection");
            }

            // Passive mode has the client open the data connections used by later listings and
            // transfers.
            client.enterLocalPassiveMode();

            String d_user = (String)settings.get(0, FtpKeys.USER);
            String d_password = (String)settings.get(0, FtpKeys.PASSWORD);

            // USER is sent by hand rather than through a login helper, so the reply code decides
            // whether PASS is needed at all.
            client.sendCommand("USER", d_user);
            isSuccess = b_2.m(client.getReplyCode());
            // a 3xx reply to USER asks for the password
            if ((!isSuccess) && (client.getReplyCode() >= 300 && client.getReplyCode() < 400)) {
                // Once PASS is sent, its reply alone decides the login result.
                isSuccess = b_2.m(client.sendCommand("PASS", d_password));
            }

            if (!isSuccess)
            {
                disconnect();
                throw new IOException("FTP username/password incorrect");
            }

            // 1024000 bytes of buffer for data transfers.
            client.setBufferSize(1024000);

            // Binary type sends file bytes unchanged, with no line-ending conversion.
            client.setFileType(FTP.BINARY_FILE_TYPE);

            // The configured directory must exist; otherwise the session cannot be built.
            if (!client.changeWorkingDirectory((String)settings.get(0, FtpKeys.DIRECTORY)))
            {
                disconnect();
                throw new IOException("Unable to change directory on server");
            }

            workingDirectory = client.printWorkingDirectory();
            if (workingDirectory == null)
            {
                disconnect();
                throw new IOException("Ftp PWD failed");
            }
            client.setListHiddenFiles(true);
        }

        /**
         * Positions the client at root/first-count-elements; resolvePath passes length - 1 so the
         * last element, the file name, is left for the command that follows.
         */
        public final void changeDirectory(String[] dirs, int count)
                throws Exception
        {
            // An empty root skips the reset, which leaves the client wherever the previous call
            // put it.
            if ((!"".equals(workingDirectory)) && (!client.changeWorkingDirectory(workingDirectory))) {
                throw new Exception("Cannot change directory to root: " + workingDirectory);
            }
            String path = pathValidator.buildPath(dirs, count);
            // An empty path or "." means the root itself, so no CWD is sent.
            if ((!"".equals(path)) && (!".".equals(path)) && (!client.changeWorkingDirectory(path))) {
                throw new Exception("Cannot change directory to parent " + path);
            }

            // When PWD gives no usable answer, replies are read until one starting with 257, the
            // PWD reply code, arrives, so that a pending answer does not get mixed up with the
            // next command.
            String check = client.printWorkingDirectory();
            if (check == null)
            {
                // read replies until the PWD answer (257) arrives
                for (; (check == null) || (!check.startsWith("257")); check = client.getReplyString()) {
                    client.getReply();
                }
            }
        }

        /**
         * Example: for ["cam", "2", "x.jpg"] the client moves to root/cam/2 and returns "x.jpg",
         * which commands then use as a name relative to that folder.
         */
        public final String resolvePath(String[] uriPath)
                throws Exception
        {
            changeDirectory(uriPath, uriPath.length - 1);
            return uriPath[(uriPath.length - 1)];
        }

        /**
         * Safe to call more than once; errors while closing are ignored and the client reference
         * is kept.
         */
        public final void disconnect()
        {
            if (client == null)
                return;
            try
            {
                client.disconnect();
            }
            catch (IOException ignored) {}
        }

        /**
         * Lists the folder named by the whole uriPath. A failed change of directory, a null
         * listing or an empty listing all give null, which the caller cannot tell apart from an
         * error.
         */
        @Override
        public final FileLister openLister(String[] uriPath)
        {
            try
            {
                changeDirectory(uriPath, uriPath.length);
            }
            catch (Exception e)
            {
                return null;
            }
            try
            {
                FTPFile[] entries = client.listFiles();
                if (entries == null)
                {
                    return null;
                }
                if (entries.length == 0)
                {
                    return null;
                }
                return new FileLister.Stub()
                {
                    // Cursor into the entries array captured at listing time; later directory
                    // changes do not alter what is returned.
                    public int index = 0;

                    @Override
                    public final FileStat next()
                    {
                        // Empty, "." and ".." entries are skipped; next returns null once every
                        // entry has been consumed.
                        while (index < entries.length)
                        {
                            final FTPFile e = entries[index];
                            index += 1;
                            if (("".equals(e.getName())) || (".".equals(e.getName())) || ("..".equals(e.getName())))
                                continue;
                            return new FileStat.Stub()
                            {
                                @Override
                                public final boolean isDirectory()
                                {
                                    return e.getType() == FTPFile.DIRECTORY_TYPE;
                                }

                                @Override
                                public final boolean remove()
                                {
                                    // Moves the shared client to the entry's parent, then deletes
                                    // by bare name, using RMD for a directory and DELE for
                                    // anything else.
                                    String p;
                                    try
                                    {
                                        p = resolvePath(getPaths());
                                    }
                                    catch (Exception ex)
                                    {
                                        return false;
                                    }
                                    if (p == null)
                                        return false;
                                    try
                                    {
                                        if (e.getType() == FTPFile.DIRECTORY_TYPE)
                                            return b_2.m(client.sendCommand("RMD", p));
                                        return b_2.m(client.sendCommand("DELE", p));
                                    }
                                    catch (IOException ex)
                                    {
                                        ex.printStackTrace();
                                        return false;
                                    }
                                }

                                @Override
                                public final long getSize()
                                {
                                    return e.getSize();
                                }

                                @Override
                                public final String[] getPaths()
                                {
                                    // Appends the entry name to the listed folder, for example
                                    // ["cam"] plus "x.jpg" gives ["cam", "x.jpg"].
                                    String[] newPaths = Arrays.copyOf(uriPath, uriPath.length + 1);
                                    newPaths[uriPath.length] = e.getName();
                                    return newPaths;
                                }

                                @Override
                                public final FileOperations openStream(int hint)
                                {
                                    try
                                    {
                                        // Opening a stream from a stat entry goes through the same
                                        // checks as openOperations on its full path.
                                        return new FtpFileHandle(getPaths(), hint);
                                    }
                                    catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                public final void refresh() {}

                                @Override
                                public final void reset() {}
                            };
                        }
                        return null;
                    }

                    @Override
                    public final void close() {}
                };
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public final FileOperations openOperations(String[] uriPath, int hint)
        {
            // An empty path has no file name to act on, so it is refused before any server call.
            if (uriPath.length == 0)
                return null;
            try
            {
                return new FtpFileHandle(uriPath, hint);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Sends MKD for the last path element inside its parent and reports the outcome; any
         * exception gives false.
         */
        @Override
        public final boolean checkAccess(String[] uriPath)
        {
            try
            {
                String p = resolvePath(uriPath);
                return b_2.m(client.sendCommand("MKD", p));
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public final String[] getRoots()
        {
            return new String[0];
        }

        @Override
        public final boolean isReady()
        {
            // Ends the session; the connection cannot be used after this.
            disconnect();
            return true;
        }

        /**
         * Wraps one transfer: the constructor picks retrieve or store from the hint bits, and
         * close must run afterwards so the client can take new commands.
         */
        public final class FtpFileHandle extends FileOperations.Stub
        {
            public InputStream downloadStream;
            public OutputStream uploadStream;
            /**
             * Counts bytes moved in either direction since the handle was opened, and is the value
             * getPosition reports.
             */
            public long bytesTransferred = 0L;

            public FtpFileHandle(String[] uriPath, int hint)
                    throws Exception
            {
                if (uriPath == null)
                    throw new Exception("Incorrect path");

                String p = resolvePath(uriPath);

                String cmd = "MDTM";

                FTP base = client;
                boolean exists = false;
                // MDTM only succeeds for a file that already exists
                boolean isSuccess = b_2.m(base.sendCommand(cmd, p));

                // The reply text without its code prefix, for example "213 " plus a timestamp; it
                // is non-null on every success, so exists simply follows the MDTM result.
                String f = isSuccess ? base.getReplyStrings()[0].substring(4) : null;
                if (f != null) {
                    exists = true;
                }
                // Bit 0x2 asks for writing and takes priority over 0x1, reading; bit 0x4 allows
                // overwriting an existing file. With neither bit set, no stream is opened and read
                // or write return -1.
                if ((hint & 0x2) != 0)
                {
                    if ((exists) && ((hint & 0x4) == 0)) {
                        throw new Exception("Write to file requested on existing file without REWRITE flag");
                    }
                    uploadStream = client.storeFileStream(p);
                    if (uploadStream == null)
                        throw new Exception("Cannot store file: " + p);
                }
                else
                    if ((hint & 0x1) != 0)
                    {
                        downloadStream = client.retrieveFileStream(p);
                        if (downloadStream == null)
                            throw new Exception("Cannot retr file: " + p);
                    }
            }

            @Override
            public final int getLength()
            {
                // The length is not known up front, so -1 is reported.
                return -1;
            }

            @Override
            public final int read(byte[] buffer, int offset, int len)
            {
                // Returns -1 when the handle was not opened for reading, at end of stream, or on
                // an IOException; otherwise it gives the byte count read.
                if (downloadStream == null)
                    return -1;
                try
                {
                    int br = downloadStream.read(buffer, offset, len);
                    if (br >= 0)
                        bytesTransferred += br;
                    return br;
                }
                catch (IOException e)
                {
                    return -1;
                }
            }

            @Override
            public final boolean setOption(String key)
            {
                return false;
            }

            @Override
            public final int write(byte[] buffer, int offset, int len)
            {
                if (uploadStream == null)
                    return -1;
                try
                {
                    uploadStream.write(buffer, offset, len);
                    // The whole requested length is counted on success, since OutputStream.write
                    // either writes all of it or throws.
                    bytesTransferred += len;
                    return len;
                }
                catch (IOException e)
                {
                    return -1;
                }
            }

            @Override
            public final long getPosition()
            {
                return bytesTransferred;
            }

            @Override
            public final void close()
            {
                // After the download stream is closed, completePendingCommand reads the
                // transfer-complete reply so the next command gets its own reply.
                if (downloadStream != null)
                    try
                    {
                        downloadStream.close();
                        client.completePendingCommand();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                if (uploadStream != null)
                    try
                    {
                        uploadStream.close();
                        // The final store reply is read on a separate thread, and close waits at
                        // most 4000 ms for it, so a missing reply cannot block close indefinitely.
                        Thread t = new Thread()
                        {
                            @Override
                            public final void run()
                            {
                                try
                                {
                                    client.getReply();
                                }
                                catch (IOException ignored) {}
                            }
                        };
                        t.start();
                        try
                        {
                            t.join(4000L);
                        }
                        catch (InterruptedException ignored) {}
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
            }
        }
    }
}

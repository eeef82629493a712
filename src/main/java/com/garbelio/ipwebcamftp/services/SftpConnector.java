/*
 * Serves SFTP file managers to binding clients: a settings token is decoded into the SFTP
 * preference schema, checked for the "sftp" transport, and used to open an SFTP root. Any
 * connection or SFTP error is logged and yields null.
 */
package com.garbelio.ipwebcamftp.services;

import android.content.Context;
import android.util.Log;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import options.Choice;
import options.ChoiceDialog;
import options.NativeArrays;

import fileworks.rpc.FileManager;
import fileworks.rpc.FileService;

import app.dropbox.SftpPreferenceFragment;

import support.TokenCodec;

public final class SftpConnector extends FileService.Stub {
    public final Context appContext;

    @Override
    public final FileManager openManager(String cap)
    {
        // A null token returns null before any decoding.
        if (cap == null) return null;
        Context context = appContext;
        String decodedCap = TokenCodec.decode(cap);
        ChoiceDialog settings = ChoiceDialog.create(context, new Object[0], NativeArrays.schemaOf(SftpPreferenceFragment.DEFAULTS));
        NativeArrays.parseInto(decodedCap, settings, SftpPreferenceFragment.DEFAULTS);
        // Settings that parse to no rows are rejected, since the transport is read from the first
        // row.
        if (settings.size() < 1) return null;
        Choice<String> protoKey = SftpPreferenceFragment.TRANSPORT;
        if (!"sftp".equals(settings.get(0, protoKey))) return null;
        try {
            // Connection errors from building the root are logged under "SftpService" rather than
            // thrown.
            return new SftpService.SftpRoot(settings);
        }
        catch (JSchException ex) {
            Log.e("SftpService", "connection", (Throwable)ex);
        }
        catch (SftpException ex) {
            Log.e("SftpService", "connection", (Throwable)ex);
        }
        return null;
    }

    public SftpConnector(Context context) {
        this.appContext = context;
    }
}

/*
 * Builds the recorder settings screen: chunk length and free-space limits, AAC and video bitrate
 * lists whose labels are generated from fixed value tables, a video format list backed by a
 * ChoiceDialog, a save-location entry and an entry for rebuilding thumbnails. On API 19 and later
 * the location is an action entry, and onActivityResult stores the directory tree returned for
 * request code 42, persisting its URI grant. Older versions get a list of writable mount points
 * parsed from the mount command. ThumbnailMigrationTask walks the documents under the storage
 * bridge's root, writes a JPEG thumbnail for each one it can decode and then compacts the
 * database.
 */
package com.garbelio.webcam.configpages;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;
import androidx.navigation.s_2;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;

import com.garbelio.webcam.Interop;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CursorMapLoader;
import com.garbelio.webcam.utils.Prefs;

import options.Choice;
import options.ChoiceDialog;
import options.ContextAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import webcam.dispatch.ModuleType;

import app.prefs.BasePrefsFragment;
import app.prefs.handlers.AacBitrateChangeListener;
import app.prefs.handlers.ChunkSizeChangeListener;
import app.prefs.handlers.DirectoryPickerClick;
import app.prefs.handlers.FreeSpaceChangeListener;
import app.prefs.handlers.ListPreferenceUpdateTask;
import app.prefs.handlers.VideoBitrateChangeListener;
import app.prefs.handlers.VideoFormatChangeListener;

import app.bridge.VideoStorageBridge;

public class RecorderConfiguration extends BasePrefsFragment
{
    /**
     * Holds the ListPreferenceUpdateTask created for the video format list. It is tied to the same
     * ChoiceDialog, Cisco row index and listValue column as the list's listener.
     */
    public ListPreferenceUpdateTask videoFormatState;


    /**
     * Set only on the API 19 and later path. onActivityResult updates its summary after a pick and
     * skips it while it is null.
     */
    public PreferenceScreen videoLocationPref;


    @Override
    public final void createPreferences()
    {
        androidx.navigation.fragment.b_2.r(new String[]{"Opened RecorderConfiguration"});
        Context context = getPrefContext();
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(context);
        EditTextPreference pref = createEditTextPreference(
                R.string.chunk_size,
                R.string.chunk_size_edit,
                Prefs.IntPref.VideoChunkLen,
                new ChunkSizeChangeListener(this));

        root.addPreference(pref);

        pref = createEditTextPreference(
                R.string.keep_free_space,
                R.string.keep_free_space_edit,
                Prefs.IntPref.VideoFreeSpace,
                new FreeSpaceChangeListener(this));

        root.addPreference(pref);

        // Candidate values, highest first. They serve both as stored values and, through the label
        // loop, as display text, and the same two lists go to the change listener, so their
        // indexes must stay aligned.
        List rates = Arrays.asList(96000, 88200, 64000, 48000, 44100, 32000,
                24000, 22050, 16000, 12000, 11025, 8000, 7350);
        ArrayList outputRates = new ArrayList();
        int ratesLength = rates.size();
        String bitrateBlurbTemplate = this.getString(R.string.audio_bitrate_template);
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        // Each label is the template with $KBITS replaced by the value divided by 1000, formatted
        // with at most two decimals. For example, 96000 gives 96, 44100 gives 44.1 and 22050 gives
        // 22.05.
        for (int index = 0; index < ratesLength; ++index)
        {
            outputRates.add(bitrateBlurbTemplate
                    .replace(
                            "$KBITS",
                            decimalFormat.format((double) ((Integer) rates.get(index)).intValue() / 1000.0D)));
        }

        ListPreference listPref = createListPreferenceWithValues(
                R.string.compressed_audio_bitrate,
                -1,
                Prefs.getInt(Prefs.IntPref.AacBitrate),
                -1,
                rates,
                outputRates,
                new AacBitrateChangeListener(rates, outputRates));

        root.addPreference(listPref);

        rates = Arrays.asList(
                new Integer[]{
                        400000, 700000, 1200000, 1500000, 2000000,
                        2500000, 4000000, 8000000, 12000000, 16000000}
        );
        outputRates = new ArrayList();
        ratesLength = rates.size();
        bitrateBlurbTemplate = this.getString(R.string.video_bitrate_template);


        // Video labels fill two placeholders: $KBITS is bitrate/1000, and $MBM is the megabytes
        // for one minute, bitrate*60/8/1,000,000. For 2500000 this gives 2500 and 18.75; for
        // 400000 it gives 400 and 3. The int product peaks at 16000000*60 = 960,000,000, which is
        // within int range.
        for (int index = 0; index < ratesLength; ++index)
        {
            int bitrate = ((Integer) rates.get(index)).intValue();
            String blurb = bitrateBlurbTemplate
                    .replace("$KBITS", decimalFormat.format((double) bitrate / 1000.0D));
            blurb = blurb.replace(
                    "$MBM",
                    decimalFormat.format((double) (bitrate * 60) / 8000000.0D));
            outputRates.add(blurb);
        }


        listPref = createListPreferenceWithValues(
                R.string.video_bitrate,
                -1,
                Prefs.getInt(Prefs.IntPref.VideoBitrate),
                -1,
                rates,
                outputRates,
                new VideoBitrateChangeListener(rates, outputRates));

        root.addPreference(listPref);


        Choice listValue = s_2.d();
        Choice labelRow = s_2.c();
        ChoiceDialog choices = ChoiceDialog.create(
                context,
                new Object[0],
                new Choice[]{listValue, labelRow});

        // Pairs of label resource and video format value
        choices.addRows(new Object[]{R.string.video_format_cisco, 4, R.string.video_format_mp4, 0});
        // Each lookup finds the row whose labelRow entry equals the given value: 4 for the Cisco
        // format, 0 for MP4, and the stored VideoFormat for the current selection.
        int videoFormatCiscoDialogValue = choices.indexOfValue(Integer.valueOf(4), labelRow);
        int videoFormatMp4DialogValue = choices.indexOfValue(Integer.valueOf(0), labelRow);
        int currentFormatIndex = choices.indexOfValue(Prefs.getInt(Prefs.IntPref.VideoFormat), labelRow);
        // The entries come from the listValue column. The listener receives the current, MP4 and
        // Cisco row indexes together with the dialog and both columns.
        ListPreference videoFormatPref = createListPreferenceFromArrays(
                R.string.video_format,
                -1,
                null,
                choices.indexOfValue(Prefs.getInt(Prefs.IntPref.VideoFormat), labelRow),
                null,
                choices.labelsFor(listValue),
                new VideoFormatChangeListener(
                        this,
                        currentFormatIndex,
                        videoFormatMp4DialogValue,
                        context,
                        choices,
                        listValue,
                        videoFormatCiscoDialogValue,
                        labelRow));
        // Created after the list so that it can hold the finished ListPreference.
        this.videoFormatState = new ListPreferenceUpdateTask(
                videoFormatPref,
                videoFormatCiscoDialogValue,
                choices,
                listValue);

        root.addPreference(videoFormatPref);


        // If anything in the location block throws a RuntimeException, the location entry is left
        // out and the remaining items are still added.
        try
        {
            if (Build.VERSION.SDK_INT >= 19)
            {
                PreferenceScreen fullPref = createActionPreference(
                        R.string.saved_video_location,
                        -1,
                        new DirectoryPickerClick(this));

                String externalRoot = Environment.getExternalStorageDirectory().getPath();
                // An empty VideoTargetSaf means no directory has been picked, so the summary falls
                // back to the external storage path. Otherwise it shows the label that
                // onActivityResult stored.
                if ("".equals(Prefs.getString(Prefs.PrefKey.VideoTargetSaf)))
                {
                    fullPref.setSummary(externalRoot);
                }
                else
                {
                    String rootId = Prefs.getString(Prefs.PrefKey.VideoTargetSafBlurb);
                    fullPref.setSummary(rootId);
                }

                this.videoLocationPref = fullPref;
                root.addPreference(fullPref);
            }
            else
            {
                root.addPreference(buildVideoLocationPref());
            }
        }
        catch (RuntimeException runtimeException)
        {
        }

        PreferenceScreen regenThumbnailsPref = createActionPreference(
                R.string.rebuild_thumbnails,
                -1,
                new StartRecorderClickListener(context));
        root.addPreference(regenThumbnailsPref);
        setPreferenceScreen(root);
    }


    /**
     * Returns a list of candidate save directories: the external storage root first, then each
     * mount point from the mount output that passes the filters and accepts a test directory. The
     * selection is the stored VideoTargetDir with its /ipwebcam_videos suffix removed, which is
     * the suffix VideoDirSelectedListener appends on save.
     */
    public final ListPreference buildVideoLocationPref()
    {
        String externalRoot = Environment.getExternalStorageDirectory().getPath();
        ArrayList outputDirs = new ArrayList();
        outputDirs.add(externalRoot);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        InputStream mountStream;

        try
        {
            // The output is read in 8 KB chunks until read returns 0 or -1. If starting or reading
            // fails, whatever was read so far is parsed, so the list may hold only the external
            // root.
            mountStream = Runtime.getRuntime().exec("mount").getInputStream();

            byte[] buffer = new byte[8192];

            while (true)
            {
                int bytesRead = mountStream.read(buffer);
                if (bytesRead <= 0)
                {
                    break;
                }

                byteOut.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The bytes are decoded with the platform default charset and split into lines.
        String[] lines = (new String(byteOut.toByteArray())).split("\n");
        int lineCount = lines.length;

        for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex)
        {
            String line = lines[lineIndex];
            String[] lineParts = line.split(" ");
            // Only lines with exactly six space-separated fields are used, with field 0 as the
            // device and field 1 as the mount point. For example, A /mnt/x vfat rw 0 0 gives
            // device A and path /mnt/x.
            if (lineParts.length == 6)
            {
                String targetPath = lineParts[1];
                String targetDevice = lineParts[0];
                // System, pseudo and virtual mounts are dropped, both by path and by device name.
                if (!targetPath.startsWith("/dev") &&
                        !targetPath.equals("/") &&
                        !targetPath.equals("/proc") &&
                        !targetPath.equals("/sys") &&
                        !targetPath.startsWith("/mnt/asec") &&
                        !targetPath.equals("/system") &&
                        !targetPath.equals("/userdata") &&
                        !targetPath.equals("/cache") &&
                        !targetPath.equals("/persist") &&
                        !targetPath.equals("/firmware") &&
                        !targetDevice.equals("sysfs") &&
                        !targetDevice.equals("proc") &&
                        !targetDevice.equals("none") &&
                        !targetDevice.equals("tmpfs") &&
                        !targetDevice.equals("rootfs") &&
                        !targetDevice.equals("selinuxfs") &&
                        !targetDevice.equals("debugfs"))
                {
                    // Probe writability with a temporary directory whose name is not taken yet
                    for (int attempt = 0; ; ++attempt)
                    {
                        // The attempt counter skips names that already exist, so an existing file
                        // is never created or removed. The first free name is tried once, and the
                        // loop ends whether or not the probe worked. The path is added only if
                        // both mkdir and delete succeed and the path is not already listed.
                        File targetChecker = new File(targetPath + "/" + "ipwebcam_write_test" + Integer.toString(attempt));
                        if (!targetChecker.exists())
                        {
                            if (targetChecker.mkdir() && targetChecker.delete() && !outputDirs.contains(targetPath))
                            {
                                outputDirs.add(targetPath);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // If no directory has been saved yet, the external storage root is used.
        String externalRootA = Prefs.getString(Prefs.PrefKey.VideoTargetDir);

        if (externalRootA == null)
        {
            externalRootA = externalRoot;
        }

        // Stripping the save suffix lets the value match a mount path in the list. indexOf returns
        // -1 if it matches none.
        externalRootA = externalRootA.replace("/ipwebcam_videos", "");
        String[] dirs = new String[0];
        dirs = (String[]) outputDirs.toArray(dirs);
        VideoDirSelectedListener listener = new VideoDirSelectedListener();
        int selectedIndex = outputDirs.indexOf(externalRootA);
        return createListPreferenceFromArrays(
                R.string.saved_video_location, -1,
                externalRootA,
                selectedIndex,
                dirs,
                dirs,
                listener);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 42 with RESULT_OK (-1) is handled. Other results, a null intent or a
        // null URI change nothing.
        if (requestCode == 42)
        {
            if (resultCode == -1)
            {
                Uri dirUri = null;
                if (data != null)
                {
                    dirUri = data.getData();
                }

                ContentResolver cr = this.getPrefContext().getContentResolver();
                if (dirUri != null)
                {
                    // Flag value 3 combines the read and write URI grant flags. Taking them as
                    // persistable keeps access to the tree across app restarts. The URI string is
                    // stored, and the tree document id is kept as a readable label.
                    cr.takePersistableUriPermission(dirUri, 3);
                    Prefs.setString(Prefs.PrefKey.VideoTargetSaf, dirUri.toString());
                    String dirBlurb = DocumentsContract.getTreeDocumentId(dirUri);
                    Prefs.setString(Prefs.PrefKey.VideoTargetSafBlurb, dirBlurb);
                    if (this.videoLocationPref != null)
                    {
                        this.videoLocationPref.setSummary(dirBlurb);
                    }
                }
            }
        }
    }

    /**
     * Background task that rebuilds thumbnails. The ContextAsyncTask base receives the
     * init_thumb_migration string, and progress is published as text.
     */
    public static final class ThumbnailMigrationTask
            extends ContextAsyncTask<Void, String, Void>
    {
        public ThumbnailMigrationTask(Context context)
        {
            super(context, R.string.init_thumb_migration);
        }

        @Override
        public final Void doInBackground(Void... voids)
        {
            // If no storage endpoint is registered, the task does nothing and returns null.
            VideoStorageBridge videoStorageBridge = (VideoStorageBridge) Interop.getEndpoint(ModuleType.Storage);
            if (videoStorageBridge != null)
            {
                // The fallback-to-internal flag is cleared before reading. The root is then
                // resolved with an empty path in read mode.
                Prefs.setBool(Prefs.BoolKey.VideoFallbackToInternal, false);
                Context context = this.context;
                DocumentFile documents = videoStorageBridge.resolveDocumentFile(
                        context,
                        videoStorageBridge.getSafRootUri(context.getContentResolver()),
                        new String[0],
                        "r");
                // CursorMapLoader fills this map from the resolved tree, with names as keys and
                // URIs as values. If the root cannot be resolved the map stays empty, so the loop
                // and its progress messages are skipped.
                HashMap hashMap = new HashMap<>();
                if (documents != null)
                {
                    CursorMapLoader.populate(hashMap, documents, "");
                }
                int current = 0;
                for (String name : (Set<String>) hashMap.keySet())
                {
                    current++;
                    int total = hashMap.size();
                    // The progress text replaces $CUR and $TOTAL, for example 3 and 10 on the
                    // third of ten entries.
                    publishProgress(new String[]{this.context
                            .getString(R.string.migrating_thumb_cur_of_total)
                            .replace("$CUR", Integer.toString(current))
                            .replace("$TOTAL", Integer.toString(total))});
                    try
                    {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(context, (Uri) hashMap.get(name));
                        Bitmap frame = retriever.getFrameAtTime();
                        retriever.release();
                        // Only decoded frames are saved, as JPEG at quality 80. Failed loads are
                        // skipped and the loop moves on.
                        if (frame != null)
                        {
                            // extractThumbnail scales and centre-crops the frame to exactly 320 by
                            // 240.
                            Bitmap bitmap = ThumbnailUtils.extractThumbnail(frame, 320, 240);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                            videoStorageBridge.saveThumbnail(null, name, byteArrayOutputStream.toByteArray());
                        }
                    }
                    catch (RuntimeException | IOException loadException)
                    {
                        loadException.printStackTrace();
                    }
                }
                // After all entries are processed, the database is fetched with false, compacted
                // with VACUUM and then closed.
                SQLiteDatabase database = videoStorageBridge.getDatabase(false);
                if (database != null)
                {
                    database.execSQL("VACUUM;");
                    database.close();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void result)
        {
            super.onPostExecute(result);
        }
    }
}

/*
 * Routes dispatcher encoder calls to codec sessions keyed by a long id. When the VideoFormat
 * preference reads 4, the H.264 calls go to Interop's emu functions and no Java session is kept.
 * Otherwise createSession stores an H264Encoder in sessions, and updateJob, cancelJob, retryJob
 * and disableJob find it by id while synchronized on that list. fetchJob, createJob, getJob,
 * removeJob and enableJob manage the AacEncoder map in the same way. Replies are 4-byte integers,
 * or in getStatistics a length-prefixed string.
 */
package app.bridge;

import android.annotation.TargetApi;
import android.util.Log;

import com.garbelio.webcam.App;
import com.garbelio.webcam.Interop;
import com.garbelio.webcam.utils.AacEncoder;
import com.garbelio.webcam.utils.H264Encoder;
import com.garbelio.webcam.utils.MediaCodecDecoder;
import com.garbelio.webcam.utils.Prefs;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import codec.CodecBuffer;
import webcam.dispatch.StorageUtilDispatcher;

/**
 * Handles encoder sessions. Format 4 goes through the Interop emu* calls, other formats use per-id
 * H264Encoder sessions, and AacEncoder encoders are kept separately by id.
 */
public final class VideoEndpoint extends StorageUtilDispatcher {
    /**
     * Read on every call, so the routing follows the preference as it currently stands.
     */
    public Prefs.FormatPref format = new Prefs.FormatPref(Prefs.IntPref.VideoFormat);
    public HashMap<Long, AacEncoder> encoders = new HashMap<>();
    public ArrayList<Session2> sessions = new ArrayList<>();

    /**
     * Pairs an id with its encoder. createSession throws on a duplicate id, so each id has at most
     * one entry.
     */
    public static final class Session2 {
        public long id;
        public H264Encoder encoder;
    }

    public VideoEndpoint() {
        super(0);
    }

    @Override
    @TargetApi(16)
    public final ByteBuffer createJob(long j, int i, long j2) {
        int j3;
        // An unknown id returns 0. Otherwise it returns encodeAvailable's result after one
        // drainOutput(0) pass.
        AacEncoder mediaCodecSession = this.encoders.get(Long.valueOf(j));
        if (mediaCodecSession != null) {
            j3 = mediaCodecSession.encodeAvailable(j, i, j2);
            mediaCodecSession.drainOutput(0);
        } else {
            j3 = 0;
        }
        return Interop.prepareBuffer(4).putInt(j3);
    }

    @Override
    @TargetApi(16)
    public final void removeJob(long j) {
        MediaCodecDecoder mediaCodecSession = this.encoders.get(Long.valueOf(j));
        if (mediaCodecSession != null) {
            // The last input time is captured once, so input arriving during the drain does not
            // extend the loop. The loop ends when the output time catches up or a
            // drainOutput(500000) call returns 0; a final drainOutput(0) follows.
            long j2 = mediaCodecSession.lastInputTimeUs;
            while (j2 > mediaCodecSession.lastOutputTimeUs && mediaCodecSession.drainOutput(500000) != 0) {
            }
            mediaCodecSession.drainOutput(0);
        }
    }

    @Override
    @TargetApi(16)
    public final ByteBuffer getJob(long j) {
        int j2;
        AacEncoder mediaCodecSession = this.encoders.get(Long.valueOf(j));
        if (mediaCodecSession != null) {
            // Reports the encoder's frame size, or 0 for an unknown id.
            j2 = mediaCodecSession.getFrameSize();
        } else {
            j2 = 0;
        }
        return Interop.prepareBuffer(4).putInt(j2);
    }

    @Override
    @TargetApi(16)
    public final void updateJob(long j, int i, int i2, long j2) {
        if (this.format.get() == 4) {
            Interop.emuAvcDataReady(j, i, i2, j2);
            return;
        }
        // Here the last argument j2 is the session id; j is the timestamp to which timeOffsetUs is
        // added.
        H264Encoder findSession = findSession(j2);
        if (findSession == null) {
            return;
        }
        // While forcing a keyframe, frames are re-encoded at rising offsets until the encoder
        // clears the flag. The forced range is kept in rangeStartUs and rangeEndUs.
        boolean z = findSession.trimmed;
        if (z) {
            Log.v("IPWebcam", "Starting to force the keyframe");
            long offset = findSession.timeOffsetUs;
            // Starts one below the first forced timestamp. For example, with j 1000 and offset 3,
            // rangeStartUs is 1002 and the first encode uses 1003.
            findSession.rangeStartUs = (j + offset) - 1;
            findSession.startOffsetUs = offset;
        }
        while (true) {
            CodecBuffer sample = findSession.getInputBuffer();
            // With no input buffer free, the call only drains output and encodes nothing.
            if (sample == null) {
                findSession.drainOutput(0);
                return;
            }
            // Native code fills the codec input buffer in the session's color format for id j2.
            Interop.requestFmtFrame(findSession.colorFormat, (ByteBuffer) sample.data, j2);
            findSession.encodeFrame(j + findSession.timeOffsetUs);
            findSession.drainOutput(0);
            if (z) {
                if (!findSession.trimmed) {
                    break;
                }
                // Each retry raises the offset by 1 so timestamps keep increasing. Continuing the
                // example, frames go out at 1003 and then 1004; if trimmed clears after the
                // second, the loop breaks and rangeEndUs becomes 1004.
                findSession.timeOffsetUs++;
            } else {
                // Without forcing, exactly one frame is encoded per call when a buffer is
                // available.
                return;
            }
        }
        if (z) {
            findSession.rangeEndUs = j + findSession.timeOffsetUs;
        }
    }

    @Override
    public final void cancelJob(long j) {
        if (this.format.get() == 4) {
            Interop.emuAvcFlushBuffers(j);
        } else if (j == 0) {
            synchronized (this.sessions) {
                Iterator<Session2> it = this.sessions.iterator();
                while (it.hasNext()) {
                    it.next().encoder.drainOutput(200);
                }
            }
        } else {
            MediaCodecDecoder findSession = findSession(j);
            if (findSession == null) {
                return;
            }
            // Uses the same drain-until-caught-up loop as removeJob, but for an H.264 session.
            long j2 = findSession.lastInputTimeUs;
            while (j2 > findSession.lastOutputTimeUs && findSession.drainOutput(500000) != 0) {
            }
            findSession.drainOutput(0);
        }
    }

    /**
     * Linear search under the sessions lock; returns null when no session has the id.
     */
    public final H264Encoder findSession(long j) {
        synchronized (this.sessions) {
            for (Session2 session2 : this.sessions) {
                if (session2.id == j) {
                    return session2.encoder;
                }
            }
            return null;
        }
    }

    @Override
    @TargetApi(16)
    public final ByteBuffer fetchJob(long j) {
        if (this.encoders.get(Long.valueOf(j)) != null) {
            // An id that already has an encoder reports success without creating a second one.
            return encodeInt(1);
        }
        AacEncoder session = AacEncoder.createEncoder(j);
        // A null encoder reports 0 and nothing is stored.
        if (session == null) {
            return encodeInt(0);
        }
        // started is the success flag here. A session without it is released and
        // reported as 0.
        if (session.started) {
            ((HashMap) this.encoders).put(Long.valueOf(j), session);
            return encodeInt(1);
        } else {
            session.release();
            return encodeInt(0);
        }
    }

    @Override
    @TargetApi(16)
    public final ByteBuffer createSession(int i, int i2, int i3, long j) {
        if (this.format.get() == 4) {
            // In emu mode the native result is returned unchanged and no Session2 is created.
            return encodeInt(Interop.emuCreateAvcEncoder(i, i2, i3, j));
        }
        if (findSession(j) != null) {
            // A duplicate id throws instead of replacing the existing encoder.
            throw new RuntimeException("Already created");
        }
        Session2 session2 = new Session2();
        session2.id = j;
        H264Encoder encoder = H264Encoder.create(i, i2, i3, j);
        session2.encoder = encoder;
        if (encoder.started) {
            // Only started encoders are stored. Others are released below, and the reply is 0.
            synchronized (this.sessions) {
                this.sessions.add(session2);
                return encodeInt(1);
            }
        }
        encoder.release();
        return encodeInt(0);
    }

    @Override
    @TargetApi(16)
    public final void enableJob(long j) {
        MediaCodecDecoder mediaCodecSession = this.encoders.get(Long.valueOf(j));
        if (mediaCodecSession != null) {
            // Releases and removes the AacEncoder for the id; an unknown id is ignored.
            mediaCodecSession.release();
            this.encoders.remove(Long.valueOf(j));
        }
    }

    @Override
    @TargetApi(16)
    public final void disableJob(long j) {
        if (this.format.get() == 4) {
            // In emu mode, destruction is left entirely to native code.
            Interop.emuDestroyAvcEncoder(j);
            return;
        }
        synchronized (this.sessions) {
            for (int i = 0; i < this.sessions.size(); i++) {
                if (this.sessions.get(i).id == j) {
                    // Removes the session and releases its encoder.
                    this.sessions.remove(i).encoder.release();
                    return;
                }
            }
        }
    }

    @Override
    @TargetApi(16)
    public final void retryJob(long j) {
        H264Encoder findSession = findSession(j);
        if (findSession != null) {
            Log.v("IPWebcam", "Forcing keyframe");
            // Only sets the flag; no frame is encoded here. An unknown id is just logged.
            findSession.forceKeyFrame = true;
            return;
        }
        Log.v("IPWebcam", "Cannot force keyframe");
    }

    @Override
    public final ByteBuffer getStatistics() {
        // Replies with the absolute path of libopenh264.so inside the app's files directory, in
        // the same length-prefixed, zero-terminated layout used by ControlEndpoint's replies.
        ByteBuffer encodeString = Interop.encodeString(new File(App.context.getFilesDir(), "libopenh264.so").getAbsolutePath());
        return Interop.prepareBuffer(encodeString.limit() + 4 + 1).putInt(encodeString.limit() + 1).put(encodeString).put((byte) 0);
    }
}

/*
 * Records microphone audio on a background thread and plays incoming audio for each session id
 * through WavPlayer instances. Captured chunks go to native code through Interop.soundData, but
 * only while streaming (set by setChannel under lock) or sensorEnabled is true. On the playback
 * side, closeHandle registers a player for an id, writeData feeds it bytes, and setTimestamp ends
 * that session. getConfig reports bufferSize, which holds 44100 * 4 until startAudio recomputes it
 * from the device minimum.
 */
package app.bridge;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.garbelio.webcam.App;
import com.garbelio.webcam.Interop;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.WavPlayer;

import java.nio.ByteBuffer;
import java.util.HashMap;

import webcam.dispatch.MediaDispatcher;

public final class AudioEndpoint extends MediaDispatcher {
    public HashMap sessions = new HashMap<>();
    public Thread thread;
    public AudioRecord audioRecord;
    /**
     * Starts at 176400 bytes. startAudio replaces it with four times the device's minimum record
     * buffer size, and getConfig reports whichever value is current.
     */
    public int bufferSize = 44100 * 4;
    public boolean sensorEnabled = false;
    /**
     * Guards streaming. The capture thread reads streaming and sensorEnabled together under this
     * monitor.
     */
    public Object lock = new Object();
    public boolean streaming = false;

    public AudioEndpoint() {
        super(0);
    }

    @Override
    public final void closeHandle(long j) {
        // Stores a new player under the boxed id. writeData and setTimestamp later look it up by
        // the same key, and a repeated id overwrites the map entry.
        this.sessions.put(j, new WavPlayer());
    }

    @Override
    public final ByteBuffer getConfig() {
        return Interop.prepareBuffer(4).putInt(this.bufferSize);
    }

    @Override
    public final void setChannel(int i) {
        synchronized (this.lock) {
            // Only the value 1 turns forwarding on; every other value turns it off.
            this.streaming = i == 1;
        }
    }

    @Override
    public final void setTimestamp(long j) {
        WavPlayer wavPlayer = (WavPlayer) this.sessions.get(j);
        if (wavPlayer == null) {
            return;
        }
        AudioTrack audioTrack = wavPlayer.track;
        if (audioTrack != null) {
            int playbackHeadPosition = audioTrack.getPlaybackHeadPosition();
            // Halving bytesWritten treats each sample as two bytes, and the minus one gives the
            // last sample index. For example, 8820 bytes written gives index 4409, and an empty
            // player is clamped to 0.
            int i2 = (wavPlayer.bytesWritten / 2) - 1;
            if (i2 < 0) {
                i2 = 0;
            }
            // A play head already at or past the last written sample means nothing is left queued,
            // so playback stops at once.
            if (playbackHeadPosition >= i2) {
                wavPlayer.stopPlayback();
            } else {
                // let the track play out the queued samples first
                synchronized (wavPlayer.track) {
                    wavPlayer.track.setNotificationMarkerPosition(i2);
                }
            }
        }
        // The entry is removed in both branches, so later writeData calls for this id find no
        // player and return early.
        this.sessions.remove(Long.valueOf(j));
    }

    @Override
    public final void writeData(long j, ByteBuffer byteBuffer) {
        WavPlayer wavPlayer = (WavPlayer) this.sessions.get(j);
        if (wavPlayer == null) {
            return;
        }
        try {
            // Uses the buffer's backing array, so the buffer must be array-backed; the slice runs
            // from position for remaining bytes.
            wavPlayer.writeAudio(byteBuffer.array(), byteBuffer.position(), byteBuffer.remaining());
        } catch (WavPlayer.WavFormatException e) {
            // A format error is logged and only this chunk is dropped; the session stays
            // registered.
            Log.e("IPWebcam", "audioIn", e);
        }
    }

    public final void startAudio() {
        // AudioMode 1 skips capture entirely: no recorder and no thread are created.
        if (Prefs.getInt(Prefs.IntPref.AudioMode) != 1) {
            // Sensor forwarding needs sensors not globally disabled and the audio sensor
            // preference on.
            this.sensorEnabled = (Prefs.getBoolean(Prefs.BoolKey.DisableSensors) || !Prefs.getBoolean(Prefs.BoolKey.EnableAudioSensor)) ? false : true;
            Log.w("IPWebcam", "Staring audio...");
            // Defaults to 2, which is the platform's older CHANNEL_CONFIGURATION_MONO value. The
            // field is read reflectively so the code still runs where CHANNEL_IN_MONO is missing.
            int i = 2;
            try {
                i = ((Integer) AudioFormat.class.getField("CHANNEL_IN_MONO").get(null)).intValue();
            } catch (Exception unused) {
                Log.w("IPWebcam", "Level 5 API is not supported");
            }
            // Asks for 44100 Hz with encoding 2, which is AudioFormat.ENCODING_PCM_16BIT.
            int minBufferSize = AudioRecord.getMinBufferSize(44100, i, 2);
            // getMinBufferSize returns a negative error code when the format is unsupported. In
            // that case capture never starts.
            if (minBufferSize <= 0) {
                Log.w("IPWebcam", "Cannot determine the format of the audio.");
                return;
            }
            // Sets a floor of 512 bytes. For example, a minimum of 3584 gives a bufferSize of
            // 14336, and a minimum of 300 gives 2048.
            if (minBufferSize <= 512) {
                minBufferSize = 512;
            }
            this.bufferSize = minBufferSize * 4;
            if (Prefs.getInt(Prefs.IntPref.AudioMode) != 1) {
                // Stops and releases any previous recorder first, so a restart does not keep two
                // recorders open.
                AudioRecord audioRecord = this.audioRecord;
                if (audioRecord != null) {
                    audioRecord.stop();
                    this.audioRecord.release();
                    this.audioRecord = null;
                }
                AudioRecord audioRecord2 = new AudioRecord(Prefs.getInt(Prefs.IntPref.AudioCaptureSource), 44100, i, 2, this.bufferSize);
                this.audioRecord = audioRecord2;
                try {
                    audioRecord2.startRecording();
                } catch (Exception unused2) {
                    Toast.makeText(App.context, "Unable to start Audio", 1).show();
                    // The capture thread below still starts after this failure; its first read
                    // throws on the null recorder, and the thread logs the error and exits.
                    this.audioRecord = null;
                }
            }
            // One array is reused for every read. Interop.soundData gets the same array each time,
            // with read giving the number of valid bytes.
            final byte[] bArr = new byte[this.bufferSize];
            Thread thread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    Log.w("IPWebcam", "Audio started!");
                    while (!AudioEndpoint.this.thread.isInterrupted()) {
                        long elapsedRealtime;
                        int i2;
                        int read;
                        try {
                            // The timestamp is taken before the read, so it marks when the read
                            // began.
                            elapsedRealtime = SystemClock.elapsedRealtime();
                            AudioEndpoint audioEndpoint = AudioEndpoint.this;
                            i2 = 0;
                            read = audioEndpoint.audioRecord.read(bArr, 0, audioEndpoint.bufferSize);
                        } catch (Exception e) {
                            Log.e("IPWebcam", "Error in audio thread:", e);
                            return;
                        }
                        // A zero-byte read pauses for 20 ms. An interrupt during that pause ends
                        // the thread.
                        if (read == 0) {
                            try {
                                Thread.sleep(20L);
                            } catch (InterruptedException unused3) {
                                return;
                            }
                        }
                        AudioEndpoint audioEndpoint2 = AudioEndpoint.this;
                        // i2 is reused as a flag here; it is set under lock, so a setChannel call
                        // takes effect on the next chunk.
                        synchronized (audioEndpoint2.lock) {
                            if (audioEndpoint2.streaming || audioEndpoint2.sensorEnabled) {
                                i2 = 1;
                            }
                        }
                        if (i2 != 0) {
                            Interop.soundData(elapsedRealtime, bArr, read);
                        }
                    }
                }
            });
            this.thread = thread;
            thread.setName("AudioThread");
            this.thread.start();
        }
    }
}

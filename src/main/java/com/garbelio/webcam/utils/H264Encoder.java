/*
 * Wraps an Android MediaCodec H.264 (video/avc) encoder. create picks an encoder and caches its
 * info in selectedCodecInfo after the first success. createForInfo chooses an input color format
 * and a Baseline profile level, and the constructor configures and starts the codec. encodeFrame
 * passes each frame to queueInput and marks it as a key frame on the first frame or after a missed
 * sync. renderOutput copies each encoded buffer into a reused array and hands it to
 * Interop.h264PacketData. The key-frame fields link the two paths.
 */
package com.garbelio.webcam.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.garbelio.webcam.Interop;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;

public final class H264Encoder extends MediaCodecDecoder
{
    /**
     * Set only when create succeeds, so later calls skip the search. A failed search is simply
     * repeated on the next call.
     */
    public static MediaCodecInfo selectedCodecInfo = null;
    
    // Encoder input formats, tried in this order
    public static int preferredColorFormats[] =
    {
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
        0x7F000100,
        MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
    };
    
    /**
     * Returns null when the codec has no AVC capabilities, no usable color format, no Baseline
     * level that fits the frame size, or cannot be created by name.
     */
    public static H264Encoder createForInfo(MediaCodecInfo theInfo, int width, int height, int bitrate, long baseTimestamp)
    {
        if (theInfo == null)
            return null;
        
        MediaCodecInfo.CodecCapabilities cap = theInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        
        if (cap == null)
            return null;
        
        int colorFormat = -1;
        
        {
            int supported[] = cap.colorFormats;
            
            int selected = -1;
            
            // A codec with this exact name gets the semi-planar format whenever it lists it, ahead
            // of the preference order.
            if (theInfo.getName().equals("OMX.SEC.avc.enc"))
            {
                for (int i = 0; i < supported.length; i++)
                    if (supported[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                    {
                        selected = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                        break;
                    }
            }
            
            // Otherwise take the first supported format from the preferred list
            if (selected == -1)
            {
                // The outer loop walks the preferences and the inner loop walks the codec's list,
                // so preference order wins. A codec listing [SemiPlanar, Planar] gets Planar. With
                // no match, selected stays -1 and null is returned below.
                search:
                for (int i : preferredColorFormats)
                {
                    for (int j = 0; j < supported.length; j++)
                        if (supported[j] == i)
                        {
                            selected = i;
                            break search;
                        }
                }
            }
            
            colorFormat = (selected != -1) ? selected : -1;
            
            androidx.navigation.fragment.b_2.v("EncVF", colorFormat);
            
            Log.v("IPWVEnc", "Selected H264 color format: " + Integer.toString(colorFormat));
        }
        
        
        {
            int profile = -1;
            int level = -1;
            
            int pixels = width * height;
            
            MediaCodecInfo.CodecProfileLevel[] profileLevels = cap.profileLevels;
            
            // Sorts the capability's profileLevels array in place by descending level, so the
            // highest level of each profile comes first.
            Arrays.sort(profileLevels, new Comparator<MediaCodecInfo.CodecProfileLevel>() {
                
                public int compare(MediaCodecInfo.CodecProfileLevel arg0, MediaCodecInfo.CodecProfileLevel arg1)
                {
                    return arg1.level - arg0.level;
                }
            });
            
            for (MediaCodecInfo.CodecProfileLevel level2 : profileLevels)
            {
                if (level2.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline)
                {
                    // Each clause requires a minimum level once pixels exceeds its threshold. 1920
                    // × 1080 (2,073,600 pixels) needs at least AVCLevel21, while 1280 × 720
                    // (921,600) needs only AVCLevel1. Levels are sorted descending, so if the
                    // first Baseline entry fails, no lower one can pass. The result is the codec's
                    // top Baseline level or nothing.
                    if (
                            
                            (pixels <= 94371840 || level2.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel51)
                                    && (pixels <= 56524800 || level2.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel5)
                                    && (pixels <= 22282240 || level2.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel42)
                                    && (pixels <= 20971520 || level2.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel4)
                                    && (pixels <= 13107200 || level2.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel32)
                                    && (pixels <= 9216000 || level2.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel31)
                                    && (pixels <= 4147200 || level2.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel22)
                                    && (pixels <= 2027520 || level2.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel21)
                                    && (pixels <= 253440 || level2.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel1))
                    {
                        profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                        level = level2.level;
                        break;
                    }
                }
            }
            
            if (profile == -1 || level == -1 || colorFormat == -1)
                return null;
            
            MediaCodec c = null;
            
            try
            {
                c = MediaCodec.createByCodecName(theInfo.getName());
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
            
            // The codec is non-null here; a failed createByCodecName returned above.
            return new H264Encoder(c, colorFormat, width, height, profile, level, bitrate, baseTimestamp);
        }
    }
    
    /**
     * Search order is the cached selectedCodecInfo, then the platform's default video/avc encoder
     * (its info is only readable from API 18), then listCodecs. The probe codec is always
     * released, because createForInfo creates its own instance by name.
     */
    public static H264Encoder create(int width, int height, int bitrate, long baseTimestamp)
    {
        if (selectedCodecInfo != null)
            return createForInfo(selectedCodecInfo, width, height, bitrate, baseTimestamp);
        
        MediaCodec c = null;
        
        try
        {
            c = MediaCodec.createEncoderByType("video/avc");
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        
        if (c == null)
            return null;
        
        if (Build.VERSION.SDK_INT >= 18)
        {
            MediaCodecInfo info = null;
            
            info = c.getCodecInfo();
            
            H264Encoder enc = createForInfo(info, width, height, bitrate, baseTimestamp);
            
            c.release();
            
            if (enc != null)
            {
                selectedCodecInfo = info;
                return enc;
            }
        }
        else
        {
            c.release();
        }
        
        // Only the first encoder declaring video/avc is tried; the break ends the scan even when
        // createForInfo returned null.
        MediaCodecInfo[] codecs = listCodecs();
        
        for (MediaCodecInfo theInfo : codecs)
        {
            if (theInfo.isEncoder())
            {
                String[] types = theInfo.getSupportedTypes();
                boolean found = false;
                
                for (int i = 0; i < types.length; i++)
                {
                    if ("video/avc".equals(types[i]))
                        found = true;
                }
                
                if (found)
                {
                    H264Encoder enc = createForInfo(theInfo, width, height, bitrate, baseTimestamp);
                    
                    if (enc != null)
                    {
                        selectedCodecInfo = theInfo;
                        return enc;
                    }
                    
                    break;
                }
            }
        }
        
        return null;
    }
    
    /**
     * The returned encoder is already started. The first attempt omits profile and level. If
     * configure or start throws, profile and level are added (level only from API 23) and the
     * codec is tried again. An exception from that retry propagates out of createForInfo.
     */
    public H264Encoder(MediaCodec c, int color, int w, int h, int profile, int level, int bitrate, long baseTimestamp)
    {
        super();
        
        this.timeBase = baseTimestamp;
        
        colorFormat = color;
        codec = c;
        
        keyFrameIntervalMs = Prefs.getInt(Prefs.IntPref.VideoKeyFrameMs);
        
        format = MediaFormat.createVideoFormat("video/avc", w, h);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        // Integer division converts the interval to whole seconds: 2500 ms gives 2, and anything
        // under 1000 ms gives 0.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameIntervalMs / 1000);
        
        try
        {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        }
        catch (RuntimeException re)
        {
            Log.e("IPWebcam", "Codec init failed", re);
            
            if (profile != -1)
                format.setInteger(MediaFormat.KEY_PROFILE, profile);
            
            if (level != -1 && Build.VERSION.SDK_INT >= 23)
                format.setInteger(MediaFormat.KEY_LEVEL, level);
            
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        }
        
        started = true;
    }
    
    @Override
    public final void renderOutput(MediaCodec.BufferInfo info, ByteBuffer buf, long presentationTime)
    {
        byte[] data = frameBuffer;
        int len = info.size;
        
        // frameBuffer is reallocated only when it is too small. A 5000-byte frame allocates 5000
        // bytes, a later 3000-byte frame reuses them, and an 8000-byte frame replaces the array.
        // Consumers must rely on len, not data.length.
        if (data == null || data.length < len)
            frameBuffer = data = new byte[len];
        
        final int offset = bufferInfo.offset;
        final int flags = bufferInfo.flags;
        
        // A presentationTime equal to lastKeyFrameMs identifies output from a frame queued as a
        // key frame. If its flags are not exactly the key-frame flag, forceKeyFrame makes the next
        // encodeFrame request a sync frame again.
        if (presentationTime == lastKeyFrameMs && flags != MediaCodec.BUFFER_FLAG_KEY_FRAME)
        {
            Log.v("IPWebcam",
                    "Missing SYNC on keyframe, tried " + Integer.toString(missingSyncCount));
            missingSyncCount++;
            forceKeyFrame = true;
            
            if (outputBuffers == null)
                refreshOutputBuffers();
            
            // trimmed is set after more consecutive misses than there are output buffers. Both the
            // counter and trimmed reset when a key frame arrives below.
            if (missingSyncCount > outputBuffers.length)
            {
                // Out of options
                
                Log.w("IPWebcam", "Committing to get the keyframe by any means necessary");
                trimmed = true;
            }
        }
        
        if ((flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME)
        {
            missingSyncCount = 0;
            trimmed = false;
        }
        
        final int frameCount_ = frameCount;
        
        ((Buffer) buf).position(info.offset);
        
        buf.get(data, 0, len);
        
        // frameCount only ever moves from 0 to 1, recording that some output has been produced.
        if (frameCount_ == 0)
            frameCount = frameCount_ + 1;
        
        Interop.h264PacketData(presentationTime, flags, offset, data, len, timeBase);
    }
    
    public int missingSyncCount = 0;
    public long lastKeyFrameMs = 0L;
    public int keyFrameIntervalMs;
    public byte[] frameBuffer;
    public int frameCount = 0;
    public long timeBase;
    public boolean forceKeyFrame = false;
    public int colorFormat;
    
    /**
     * lastKeyFrameMs stores time minus timeOffsetUs, so renderOutput can recognise that frame's
     * output by its presentation time. From API 19 the codec is also asked for a sync frame.
     */
    public final void encodeFrame(long time)
    {
        int flags = 0;
        
        if ((lastKeyFrameMs == 0) || forceKeyFrame)
        {
            if (Build.VERSION.SDK_INT >= 19)
            {
                Log.v("IPWebcam", "Force-encoding keyframe, gracefully");
                codec.setParameters(syncBundle);
            }
            forceKeyFrame = false;
            
            flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            
            lastKeyFrameMs = time - timeOffsetUs;
        }
        
        queueInput(time, flags);
    }
    
    /**
     * Shared by every encoder instance. The request-sync-frame key with value 0 asks the codec to
     * produce a sync frame soon.
     */
    public static Bundle syncBundle;
    
    static
    {
        syncBundle = new Bundle();
        syncBundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
    }
    
    /**
     * Also clears trimmed so the missed-key-frame state does not outlive the codec.
     */
    @Override
    public final void release()
    {
        super.release();
        
        trimmed = false;
    }
    
}

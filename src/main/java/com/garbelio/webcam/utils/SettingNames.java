/*
 * Builds lookup tables between camera settings and their string names once, in the static
 * initializer. nameOf serves the setting-to-name direction. idToSetting covers every CameraParam
 * by its code, while idToName and nameToId cover only the parameters listed in the data table.
 */
package com.garbelio.webcam.utils;

import com.garbelio.webcam.SettingsKeys.CameraParam;

import java.util.HashMap;

import options.Choice;
import options.ChoiceDialog;

import static com.garbelio.webcam.SettingsKeys.CameraParam.*;

public final class SettingNames
{
    /**
     * Keyed by CameraParam.code. If two constants shared a code, the one later in values() order
     * would win.
     */
    public static HashMap<Integer,CameraParam> idToSetting = new HashMap<Integer,CameraParam>();
    public static HashMap<Integer,String> idToName = new HashMap<Integer,String>();
    public static HashMap<String,Integer> nameToId = new HashMap<String,Integer>();
    
    static
    {
        Choice<String> stringChoice = androidx.navigation.s_2.e();
        Choice<CameraParam> paramChoice = new Choice<CameraParam>(CameraParam.class);
        
        // The table alternates a CameraParam constant and its string name, two entries per row. A
        // parameter left out here gets no entry in idToName or nameToId.
        Object[] data =
        {
            ExposureCompensation, "exposure",
            FlashMode, "flashmode",
            FocusMode, "focusmode",
            SceneMode, "scenemode",
            WhiteBalance, "whitebalance",
            ColorEffect, "coloreffect",
            Antibanding, "antibanding",
            PhotoSize, "photo_size",
            PhotoRotation, "photo_rotation",
            Fps, "fps",
            VideoSize, "video_size",
            Zoom, "zoom",
            Orientation, "orientation",
            Torch, "torch",
            Ffc, "ffc",
            Idle, "idle",
            AudioOnly, "audio_only",
            Quality, "quality",
            Overlay, "overlay",
            Focus, "focus",
            FocusHoming, "focus_homing",
            IpAddress, "ip_address",
            Ipv6Address, "ipv6_address",
            MainPort, "main_port",
            VideoRecording, "video_acquisition",
            MotionLimit, "motion_limit",
            MotionDisplay, "motion_display",
            NightVisionEnabled, "night_vision",
            NightVisionGain, "night_vision_gain",
            NightVisionAverage, "night_vision_average",
            MotionDetect, "motion_detect",
            VideoChunkLen, "video_chunk_len",
            ZentarixActive, "zentarix_streaming",
            GpsActive, "gps_active",
            AdetLimit, "adet_limit",
            AutoExposureLock, "exposure_lock",
            AutoWhiteBalanceLock, "whitebalance_lock",
            FocusRegion, "focus_region",
            MirrorFlip, "mirror_flip",
            ZentarixConnected, "zentarix_connected",
            RtspAudioFormats, "rtsp_audio_formats",
            RtspVideoFormats, "rtsp_video_formats",
            VideoConnections, "video_connections",
            AudioConnections, "audio_connections",
            CropX, "crop_x",
            CropY, "crop_y",
            FocusDistance, "focus_distance",
            FocalLength, "focal_length",
            Aperture, "aperture",
            FilterDensity, "filter_density",
            ExposureNs, "exposure_ns",
            Iso, "iso",
            FrameDuration, "frame_duration",
            ManualSensor, "manual_sensor",
        };
        
        ChoiceDialog choices = ChoiceDialog.create(null, data, paramChoice, stringChoice);
        
        for (CameraParam c : CameraParam.values())
            idToSetting.put(c.code, c);
        
        // Both loops read the same rows, so the two maps mirror each other. A row built from Zoom
        // and "zoom" gives idToName[Zoom.code] = "zoom" and nameToId["zoom"] = Zoom.code. A
        // repeated name keeps only its last code.
        for (int i = 0; i < choices.count(); i++)
        {
            idToName.put(choices.get(i, paramChoice).code, choices.get(i, stringChoice));
        }
        
        for (int i = 0; i < choices.count(); i++)
        {
            nameToId.put(choices.get(i, stringChoice), choices.get(i, paramChoice).code);
        }
    }
    
    /**
     * Returns null for a parameter missing from the table and throws NullPointerException for a
     * null id.
     */
    public static String nameOf(CameraParam id)
    {
        return idToName.get(id.code);
    }
}

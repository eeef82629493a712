/*
 * Holds static preference tables: a feature table pairing each feature title with its protect and
 * disable boolean keys, a code-to-preference-key mapping, a flat name array, and the CameraParam
 * enum of camera setting codes. The name array's indices line up with both other tables. Its first
 * 21 names are the protect keys in feature-table row order, and the next 21 are the disable keys.
 * Indices 141 to 192 hold the names that settingForCode returns for those codes. Editing one table
 * without the others breaks those alignments.
 */
package com.garbelio.webcam;

import options.Choice;
import options.ChoiceDialog;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

/**
 * Preference name table, feature protection table and camera setting ids.
 */
public final class SettingsKeys {
    /**
     * Column descriptor for the first value of each featureLockMap row, which is an R.string id.
     */
    public static final Choice<Integer> intSettingKey = androidx.navigation.s_2.d();

    /**
     * Column descriptor for the second value of each row, the feature's Protect boolean key.
     */
    public static final Choice<Prefs.BoolKey> protectKeyType = new Choice<>(Prefs.BoolKey.class);
    /**
     * Column descriptor for the third value of each row, the feature's Disable boolean key.
     */
    public static final Choice<Prefs.BoolKey> disableKeyType = new Choice<>(Prefs.BoolKey.class);

    // Rows of: feature title, protect key, disable key
    public static final ChoiceDialog featureLockMap = ChoiceDialog.of(App.instance,
        new Object[]{
        R.string.feature_html, Prefs.BoolKey.ProtectHtml, Prefs.BoolKey.DisableHtml,
        R.string.feature_focus_ctl, Prefs.BoolKey.ProtectFocusCtl, Prefs.BoolKey.DisableFocusCtl,
        R.string.feature_immediate_photo, Prefs.BoolKey.ProtectImmediatePhoto, Prefs.BoolKey.DisableImmediatePhoto,
        R.string.feature_video, Prefs.BoolKey.ProtectVideo, Prefs.BoolKey.DisableVideo,
        R.string.feature_photo, Prefs.BoolKey.ProtectPhoto, Prefs.BoolKey.DisablePhoto,
        R.string.feature_photo_af, Prefs.BoolKey.ProtectPhotoAf, Prefs.BoolKey.DisablePhotoAf,
        R.string.feature_audio_aac, Prefs.BoolKey.ProtectAudioAac, Prefs.BoolKey.DisableAudioAac,
        R.string.feature_audio_ogg, Prefs.BoolKey.ProtectAudioOgg, Prefs.BoolKey.DisableAudioOgg,
        R.string.feature_audio_wav, Prefs.BoolKey.ProtectAudioWav, Prefs.BoolKey.DisableAudioWav,
        R.string.feature_audio_in, Prefs.BoolKey.ProtectAudioIn, Prefs.BoolKey.DisableAudioIn,
        R.string.feature_torch_ctl, Prefs.BoolKey.ProtectTorchCtl, Prefs.BoolKey.DisableTorchCtl,
        R.string.feature_video_ctl, Prefs.BoolKey.ProtectVideoCtl, Prefs.BoolKey.DisableVideoCtl,
        R.string.feature_video_download, Prefs.BoolKey.ProtectVideoDownload, Prefs.BoolKey.DisableVideoDownload,
        R.string.feature_sensors, Prefs.BoolKey.ProtectSensors, Prefs.BoolKey.DisableSensors,
        R.string.feature_ptz, Prefs.BoolKey.ProtectPtz, Prefs.BoolKey.DisablePtz,
        R.string.feature_settings, Prefs.BoolKey.ProtectSettings, Prefs.BoolKey.DisableSettings,
        R.string.feature_gps, Prefs.BoolKey.ProtectGps, Prefs.BoolKey.DisableGps,
        R.string.feature_onvif_users_read, Prefs.BoolKey.ProtectOnvifUsersRead, Prefs.BoolKey.DisableOnvifUsersRead,
        R.string.feature_onvif_users_manage, Prefs.BoolKey.ProtectOnvifUsersManage, Prefs.BoolKey.DisableOnvifUsersManage,
        R.string.feature_onvif_profiles_read, Prefs.BoolKey.ProtectOnvifProfilesRead, Prefs.BoolKey.DisableOnvifProfilesRead,
        R.string.feature_onvif_profiles_manage, Prefs.BoolKey.ProtectOnvifProfilesManage, Prefs.BoolKey.DisableOnvifProfilesManage},
        new Choice[]{intSettingKey, protectKeyType, disableKeyType}
    );

    /**
     * Maps a code from 141 to 192 to the preference key whose name sits at that same index in
     * settingNames. Any other code, including negatives, yields HtmlPath, so a caller cannot tell
     * code 141 from an unknown code by the result alone. Example: 150 gives SrtPushUrl, and
     * settingNames[150] is "SrtPushUrl".
     */
    public static Prefs.PrefKey settingForCode(int code){
        // This is the result for every code the switch does not list.
        Prefs.PrefKey out = Prefs.PrefKey.HtmlPath;
        // Plain int switch with no default branch; an unmatched code drops through with out
        // unchanged.
        switch(code){
            // Same value as the initial default, so this case only makes the mapping explicit.
            case 141: out = Prefs.PrefKey.HtmlPath; break;
            case 142: out = Prefs.PrefKey.Login; break;
            case 143: out = Prefs.PrefKey.Password; break;
            case 144: out = Prefs.PrefKey.HttpsPrivateKey; break;
            case 145: out = Prefs.PrefKey.HttpsPublicCert; break;
            case 146: out = Prefs.PrefKey.UserSuppliedId; break;
            case 147: out = Prefs.PrefKey.OnvifUsers; break;
            case 148: out = Prefs.PrefKey.OnvifRolePermissions; break;
            case 149: out = Prefs.PrefKey.RtmpPushUrl; break;
            case 150: out = Prefs.PrefKey.SrtPushUrl; break;
            case 151: out = Prefs.PrefKey.LocalHost; break;
            case 152: out = Prefs.PrefKey.Uuid; break;
            case 153: out = Prefs.PrefKey.ServerHost; break;
            case 154: out = Prefs.PrefKey.ServerSecret; break;
            case 155: out = Prefs.PrefKey.TextFormat; break;
            case 156: out = Prefs.PrefKey.TextColor; break;
            case 157: out = Prefs.PrefKey.TextBgColor; break;
            case 158: out = Prefs.PrefKey.ExposureGain; break;
            case 159: out = Prefs.PrefKey.MotionFalloff; break;
            case 160: out = Prefs.PrefKey.MotionRingtone; break;
            case 161: out = Prefs.PrefKey.MotionRingtoneName; break;
            case 162: out = Prefs.PrefKey.ModetVideoTag; break;
            case 163: out = Prefs.PrefKey.MotionMaskedAreas; break;
            case 164: out = Prefs.PrefKey.FocusMode; break;
            case 165: out = Prefs.PrefKey.FlashMode; break;
            case 166: out = Prefs.PrefKey.ColorEffect; break;
            case 167: out = Prefs.PrefKey.Antibanding; break;
            case 168: out = Prefs.PrefKey.SceneMode; break;
            case 169: out = Prefs.PrefKey.WhiteBalance; break;
            case 170: out = Prefs.PrefKey.PrimaryCamera; break;
            case 171: out = Prefs.PrefKey.SecondaryCamera; break;
            case 172: out = Prefs.PrefKey.DisguisePage; break;
            case 173: out = Prefs.PrefKey.VideoTargetDir; break;
            case 174: out = Prefs.PrefKey.VideoTargetSaf; break;
            case 175: out = Prefs.PrefKey.VideoTargetSafBlurb; break;
            case 176: out = Prefs.PrefKey.DisabledSensors; break;
            case 177: out = Prefs.PrefKey.CustomInterface; break;
            case 178: out = Prefs.PrefKey.ZentarixUid; break;
            case 179: out = Prefs.PrefKey.ZentarixPass; break;
            case 180: out = Prefs.PrefKey.ZentarixEmail; break;
            case 181: out = Prefs.PrefKey.ZentarixInstallId; break;
            case 182: out = Prefs.PrefKey.ZentarixConfigPathOverride; break;
            case 183: out = Prefs.PrefKey.SmtpServer; break;
            case 184: out = Prefs.PrefKey.SmtpLogin; break;
            case 185: out = Prefs.PrefKey.SmtpFrom; break;
            case 186: out = Prefs.PrefKey.SmtpPassword; break;
            case 187: out = Prefs.PrefKey.SmtpTo; break;
            case 188: out = Prefs.PrefKey.CrashUserId; break;
            case 189: out = Prefs.PrefKey.LastRecoveryAtMillis; break;
            case 190: out = Prefs.PrefKey.LauncherKey; break;
            case 191: out = Prefs.PrefKey.EnabledScripts; break;
            // Highest code. A new key needs a case 193 and its name inserted at index 193 of
            // settingNames, which shifts every later name there by one.
            case 192: out = Prefs.PrefKey.AdminPassword; break;
        }
        // Never null, since out starts at HtmlPath and every case assigns an enum constant.
        return out;
    }

    /**
     * Preference key names followed by names starting with Rpc and Crpc, all in one index space
     * that the alignment rules above depend on.
     */
    public static final String[] settingNames;

    static {
        // Touches CameraParam so that its constants are created during this class's static
        // initialization, before settingNames is assigned; the returned array is discarded.
        CameraParam.values();
        // Index 0 is ProtectHtml and index 21 is DisableHtml, so row r of featureLockMap has its
        // protect name at r and its disable name at r + 21. For example, row 3 (video) maps to
        // ProtectVideo at 3 and DisableVideo at 24. StartCount at 140 is followed by HtmlPath at
        // 141.
        settingNames = new String[]{
            "ProtectHtml", "ProtectFocusCtl", "ProtectImmediatePhoto", "ProtectVideo", "ProtectPhoto",
            "ProtectPhotoAf", "ProtectAudioAac", "ProtectAudioOgg", "ProtectAudioWav", "ProtectAudioIn",
            "ProtectTorchCtl", "ProtectVideoCtl", "ProtectVideoDownload", "ProtectSensors", "ProtectPtz",
            "ProtectSettings", "ProtectGps", "ProtectOnvifUsersRead", "ProtectOnvifUsersManage",
            "ProtectOnvifProfilesRead", "ProtectOnvifProfilesManage", "DisableHtml", "DisableFocusCtl",
            "DisableImmediatePhoto", "DisableVideo", "DisablePhoto", "DisablePhotoAf", "DisableAudioAac",
            "DisableAudioOgg", "DisableAudioWav", "DisableAudioIn", "DisableTorchCtl", "DisableVideoCtl",
            "DisableVideoDownload", "DisableSensors", "DisablePtz", "DisableSettings", "DisableGps",
            "DisableOnvifUsersRead", "DisableOnvifUsersManage", "DisableOnvifProfilesRead",
            "DisableOnvifProfilesManage", "HttpsForceRegen", "AllowPublic", "RtspEnabled", "OnvifEnabled",
            "InterleaveFrames", "RtmpPushEnabled", "SrtPushEnabled", "RenderText", "ApplyExposure", "MotionDetect",
            "MotionDisplay", "MotionRecordVideo", "AdetDetect", "AdetRecordVideo", "EnableAudioSensor",
            "EnableAudioEventSensor", "EnableAudioTimeoutSensor", "Flip", "StabilityRestarts", "FirstCameraRun",
            "Ffc", "Notification", "Ipv6Primary", "RunOnBootup", "TimedRestart", "RestartCamAfterPhoto", "Awake",
            "ShallowSleep", "InactivityDisableCamera", "InactivityDisableScreen", "AlwaysOnTop",
            "VideoFallbackToInternal", "EnableVideoUpdater", "UvcPreferMjpeg", "EnableSensors",
            "EnableMotionSensor", "EnableMotionEventSensor", "EnableMotionTimeoutSensor",
            "EnableBatteryPercentSensor", "EnableBatteryVoltageSensor", "EnableBatteryTemperatureSensor",
            "EnableBatteryChargingSensor", "EnableLocationSensor", "UseCustomInterface", "ZentarixEnabled",
            "ZentarixValid", "ZentarixSupported", "ZentarixWriteDump", "ZentarixConfigOverwrite", "CrashlyticsEnabled",
            "StoppedSuccessfully", "RestartOnCrash", "RunUnsignedScripts", "MkvPromptShown", "ShowBeware",
            "EnableGpsOnStart", "DisplayCameraOverlay", "Port", "HttpsPort", "Threads", "RtpPort", "AacInitLag",
            "ServerPort", "MacroPixelSize", "ExposureSteps", "MotionAmount", "MotionExpirationSeconds",
            "MotionTaskerTimeoutSeconds", "MotionSensitivityAutotuneMs", "MotionHistorySize", "AdetAmount",
            "AdetTaskerTimeoutSeconds", "Rotation", "Fps", "Quality", "EncodingThreads", "Zoom",
            "ExposureCompensation", "AudioMode", "AudioCaptureSource", "PhotoSkip", "PhotoQuality", "PhotoRotation",
            "PhotoStoreExifLocation", "InactivityTimeout", "AacBitrate", "VideoChunkLen", "VideoFreeSpace",
            "VideoBitrate", "VideoKeyFrameMs", "VideoFormat", "UvcBandwidth", "DefaultVrecMux", "SensorRetention",
            "SensorPollRate", "TaskerTimeout", "SmtpEncryption", "SmtpPort", "StartCount", "HtmlPath", "Login",
            "Password", "HttpsPrivateKey", "HttpsPublicCert", "UserSuppliedId", "OnvifUsers",
            "OnvifRolePermissions", "RtmpPushUrl", "SrtPushUrl", "LocalHost", "Uuid", "ServerHost", "ServerSecret",
            "TextFormat", "TextColor", "TextBgColor", "ExposureGain", "MotionFalloff", "MotionRingtone",
            "MotionRingtoneName", "ModetVideoTag", "MotionMaskedAreas", "FocusMode", "FlashMode", "ColorEffect",
            "Antibanding", "SceneMode", "WhiteBalance", "PrimaryCamera", "SecondaryCamera", "DisguisePage",
            "VideoTargetDir", "VideoTargetSaf", "VideoTargetSafBlurb", "DisabledSensors", "CustomInterface",
            "ZentarixUid", "ZentarixPass", "ZentarixEmail", "ZentarixInstallId", "ZentarixConfigPathOverride",
            "SmtpServer", "SmtpLogin", "SmtpFrom", "SmtpPassword", "SmtpTo", "CrashUserId", "LastRecoveryAtMillis",
            "LauncherKey", "EnabledScripts", "AdminPassword", "TextOffset", "Video", "Photo", "RpcResetMetrics",
            "RpcReportMetricInt", "RpcGetBoolProp", "RpcGetDimProp", "RpcGetIntProp", "RpcGetSensorJSON",
            "RpcGetStringProp", "RpcSetStringProp", "RpcMtpUpdateVideoDir", "RpcReportMotionSensor",
            "RpcReportAudioSensor", "RpcGetRecordingMethod", "RpcGetVlcStubImage", "RpcTaskerEvent",
            "RpcSystemTimeMillis", "RpcSystemElapsedRealtime", "RpcSystemElapsedRealtimeNanos",
            "RpcGetNetworkInterfaces", "RpcGuessIpAddr", "RpcCheckPublic", "RpcLog", "RpcManagedCrash",
            "RpcGetUidMacAddress", "RpcGetAndroidApiLevel", "RpcNewFilenameByTag", "RpcOpenStorageFd",
            "RpcOpenStorageFd2", "RpcCloseStorageFd", "RpcRemoveStorageFile", "RpcListFiles",
            "RpcFallbackToInternal", "RpcStorageGetEnabled", "RpcGetThumb", "RpcPutThumb", "RpcRmThumb",
            "RpcDefragmentThumbs", "RpcGetUserProvidedFileDir", "RpcReportTunnelStatus", "RpcUploadThisFile",
            "RpcListexStatus", "RpcAudioEnd", "RpcAudioIn", "RpcAudioRecording", "RpcAudioStart",
            "RpcGetSoundBufferSize", "RpcGetHttpResource", "RpcSetLocationPinpoint", "RpcGetLocationDataJSON",
            "RpcAbsoluteZoom", "RpcGetStatusJsonInternals", "RpcGetDeviceJsonInternals",
            "RpcGetCameraCurrentSettings", "RpcGetCameraAvailSettings", "RpcGetTargetFps", "RpcHasVideoClients",
            "RpcMotionDetection", "RpcVideoRecording", "RpcZentarixActive", "RpcZentarixConnected", "RpcPtzMoveHome",
            "RpcRelativeZoom", "RpcRequestFocus", "RpcRequestLed", "RpcRequestPhoto", "RpcSetCameraSetting",
            "RpcAacDataReady", "RpcAacFlushBuffers", "RpcAacGetBufferSize", "RpcAvcDataReady", "RpcAvcFlushBuffers",
            "RpcCreateAacEncoder", "RpcCreateAvcEncoder", "RpcDestroyAacEncoder", "RpcDestroyAvcEncoder",
            "RpcForceVideoKeyframe", "RpcGetLibPath", "RpcInstallHttpsPrivateKey", "RpcStartZentarix",
            "RpcStopZentarix", "RpcRequestZentarixConfiguration", "RpcDigestAuth", "RpcBasicAuth",
            "RpcWebInitSecurity", "RpcVideoRecordingStarted", "RpcVideoRecordingStopped", "RpcPhotoSaved",
            "RpcRunAllScripts", "RpcRunRequestHooks", "RpcRunRtspHooks", "RpcHandleScriptUrl", "RpcMotionTriggered",
            "RpcAudioTriggered", "CrpcNativePtrDiff", "CrpcFrameData", "CrpcFrameDataSingleBuf", "CrpcSoundData",
            "CrpcStartServer", "CrpcStopServer", "CrpcPhotoData", "CrpcStartTunnel", "CrpcStopTunnel",
            "CrpcSendDynResult", "CrpcApiCheck", "CrpcGetClientCount", "CrpcBatteryPercent",
            "CrpcRestartVideosIfNeeded", "CrpcSampleDate", "CrpcGetVideoPreview", "CrpcSetVideoPreviewActive",
            "CrpcH264PacketData", "CrpcRequestFmtFrame", "CrpcAacPacketData", "CrpcAacRequestFrames",
            "CrpcCheckVideoPath", "CrpcGetCurrentQuality", "CrpcSetCurrentQuality", "CrpcGetCurrentRotation",
            "CrpcSetCurrentRotation", "CrpcInhibitMotionDetection", "CrpcShootSavePhoto", "CrpcRecordVideoToggle",
            "CrpcRecordVideoStart", "CrpcRecordVideoStop", "CrpcRecordVideoStart2", "CrpcRecordVideoStop2",
            "CrpcSetMotionLimit", "CrpcGetMotionLimit", "CrpcSetAdetLimit", "CrpcGetAdetLimit", "CrpcSetNvGain",
            "CrpcGetNvGain", "CrpcSetNvAverage", "CrpcGetNvAverage", "CrpcSetNvEnabled", "CrpcGetNvEnabled",
            "CrpcSetModetEnabled", "CrpcGetModetEnabled", "CrpcSetModetViewAreas", "CrpcGetModetViewAreas",
            "CrpcSetOverlayEnabled", "CrpcGetOverlayEnabled", "CrpcGetVideoChunkLen", "CrpcSetVideoChunkLen",
            "CrpcSetOverlayDatePos", "CrpcGetPubkey", "CrpcCleanVideos", "CrpcRuntimeMirrorFlipSet",
            "CrpcRuntimeMirrorFlipGet", "CrpcActivateScriptFlag", "CrpcRequestHeaderAccessIndex",
            "CrpcRequestGetPath", "CrpcRequestGetMethod", "CrpcRequestGetQuery", "CrpcRequestGetRemoteAddr",
            "CrpcResponseSetProcessed", "CrpcWebAddUserPassword", "CrpcWebWriteHttpResponse", "CrpcChangeRequestId",
            "CrpcGetRequestId", "CrpcGetVideoWidth", "CrpcGetVideoHeight", "CrpcSetLabel", "CrpcStartZentarix",
            "CrpcStopZentarix", "CrpcConfigureZentarix", "CrpcGetRtspVideoFormats", "CrpcGetRtspAudioFormats",
            "CrpcSetErrorFile", "CrpcGetDisplayVideoConnections", "CrpcGetDisplayAudioConnections",
            "CrpcDisconnectProfileClients", "CrpcOpenNativeFile", "CrpcCloseNativeFile", "CrpcTestWriteBytesToFd",
            "CrpcFdOpen", "CrpcReadBytesFromFile", "CrpcWriteBytesToFile", "CrpcFdClose", "CrpcEmuAvcDataReady",
            "CrpcEmuAvcFlushBuffers", "CrpcEmuCreateAvcEncoder", "CrpcEmuDestroyAvcEncoder",
            "CrpcReportServerMetrics", "CrpcModRequestI"
        };
    }

    /**
     * Camera settings whose codes equal their declaration positions, from ExposureCompensation at
     * 0 to ManualSensor at 53, 54 constants in all. Reordering constants keeps each code but
     * breaks that equality with position.
     */
    public enum CameraParam {
        /**
         * These codes are their own space: ExposureCompensation is 0 here, while the preference
         * name ExposureCompensation sits at settingNames[119].
         */
        ExposureCompensation(0),
        FlashMode(1),
        FocusMode(2),
        SceneMode(3),
        WhiteBalance(4),
        ColorEffect(5),
        Antibanding(6),
        PhotoSize(7),
        PhotoRotation(8),
        Fps(9),
        VideoSize(10),
        Zoom(11),
        Orientation(12),
        Torch(13),
        Ffc(14),
        Idle(15),
        AudioOnly(16),
        Quality(17),
        Overlay(18),
        Focus(19),
        FocusHoming(20),
        IpAddress(21),
        Ipv6Address(22),
        MainPort(23),
        VideoRecording(24),
        MotionLimit(25),
        MotionDisplay(26),
        NightVisionEnabled(27),
        NightVisionGain(28),
        NightVisionAverage(29),
        MotionDetect(30),
        VideoChunkLen(31),
        ZentarixActive(32),
        GpsActive(33),
        AdetLimit(34),
        AutoExposureLock(35),
        AutoWhiteBalanceLock(36),
        FocusRegion(37),
        MirrorFlip(38),
        ZentarixConnected(39),
        RtspAudioFormats(40),
        RtspVideoFormats(41),
        VideoConnections(42),
        AudioConnections(43),
        CropX(44),
        CropY(45),
        FocusDistance(46),
        FocalLength(47),
        Aperture(48),
        FilterDensity(49),
        ExposureNs(50),
        Iso(51),
        FrameDuration(52),
        /**
         * A constant appended after this one would take code 54 to keep codes equal to positions.
         */
        ManualSensor(53);

        /**
         * Public and not final, so unlike numeric it can be reassigned after construction.
         */
        public int code;
        /** Second name of code (CameraSettings reads it). */
        public final int numeric;

        /**
         * Both fields start from the same argument, so they agree until code is changed.
         */
        CameraParam(int code){
            this.code = code;
            // Fixed at construction, so it keeps the original value even if code is later
            // reassigned.
            numeric = code;
        }
    }

}

/*
 * Bridges Java and the native media server in both directions. Each static wrapper sends one fixed
 * message id plus its arguments to a native sendMessage* method. Native code calls back into
 * onRcvMessage, which offers the payload to registered RequestHandler endpoints in registration
 * order. The single shared instance exists before the static block loads the native libraries.
 * Each native method's name encodes its signature: letters before w give the return type (i int, l
 * long, d double, none void), and letters after give the arguments in order (i int, l long, d
 * double, b byte array with length and flag, B buffer object with flag).
 */
package com.garbelio.webcam;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Iterator;

import webcam.dispatch.ModuleType;
import webcam.dispatch.RequestHandler;
import options.Choice;
import options.ChoiceDialog;
import options.NativeArrays;

public class Interop {
    /**
     * Created by this field initializer, which runs before the static block below, so the instance
     * and its endpoint list exist before any native library is loaded.
     */
    public static Interop instance = new Interop();
    public static File dataFile;
    public static Charset utf8Charset;
    /**
     * Assigned once at the end of the static block; onRcvMessage wraps payloads in this order so
     * handlers read multi-byte values as native code wrote them, and prepareBuffer gives new
     * buffers the same order.
     */
    public static final ByteOrder nativeByteOrder;
    /**
     * Set up in the static block together with stringStorage; stringElementStorageToArray reads
     * the parsed strings stored under this key.
     */
    public static Choice<String> stringElementKey;
    public static ChoiceDialog stringStorage;

    /**
     * Registered RequestHandler objects in registration order; onRcvMessage offers messages in
     * this order, and getEndpoint returns the first match.
     */
    public ArrayList endpoints = new ArrayList();

    public Context getContext() {
        return App.instance.getApplicationContext();
    }

    public Context getAppContext() {
        return App.instance;
    }

    /**
     * Duplicates are not checked, so a handler added twice is offered a message twice if its first
     * call returns false.
     */
    public static void registerEndpoint(RequestHandler endpoint) {
        instance.endpoints.add(endpoint);
    }

    /**
     * ArrayList.remove drops only the first equal entry, and removing a handler that was never
     * added changes nothing.
     */
    public static void unregisterEndpoint(RequestHandler endpoint) {
        instance.endpoints.remove(endpoint);
    }

    /**
     * Linear scan comparing categories by reference; returns the first handler whose category
     * matches, or null when none does.
     */
    public static Object getEndpoint(ModuleType category) {
        for (int i = 0; i < instance.endpoints.size(); i++) {
            RequestHandler objr = (RequestHandler) instance.endpoints.get(i);
            if (objr.getCategory() == category)
                return objr;
        }
        return null;
    }

    /**
     * Private, so the only instance is the one built by the instance field initializer.
     */
    private Interop() {
        instance = this;
    }

    static {
        // hasNeon and setupSigsegv are called just below, before the remaining libraries load, so
        // their implementations must come from libraries already loaded at this point.
        System.loadLibrary("MD");
        System.loadLibrary("hwdetect");

        // The result only chooses the glue library name: true makes the first pass load
        // java_glue_neon.
        boolean hasNeon = hasNeon();
        String neon = "";
        if (hasNeon)
            neon = "_neon";

        setupSigsegv();

        // Retry once without the NEON build of the glue library if loading fails
        for (; ; ) {
            try {
                System.loadLibrary("c++_shared");
                System.loadLibrary("videoserverjni");
                System.loadLibrary("opus");
                System.loadLibrary("srt");
                System.loadLibrary("avutil");
                System.loadLibrary("avcodec");
                System.loadLibrary("avformat");
                System.loadLibrary("swresample");
                System.loadLibrary("onvif");
                System.loadLibrary("openh264");
                System.loadLibrary("swscale");
                System.loadLibrary("java_glue" + neon);
                break;
            } catch (UnsatisfiedLinkError ule) {
                androidx.navigation.fragment.b_2.t(ule);
                Log.e("IPWebcam", "Couldn't load native libs", ule);
                if (neon.equals(""))
                    throw ule;
                neon = "";
            }
        }
        // readStringToNull and readString build their decoders from this charset.
        utf8Charset = Charset.forName("UTF-8");

        stringElementKey = androidx.navigation.s_2.e();
        // Prototype that stringElementStorageToArray copies before each parse.
        ChoiceDialog proto = ChoiceDialog.create(null, new Object[]{
                "v", stringElementKey, ""
        }, NativeArrays.defaults);
        stringStorage = proto;

        // The field is final, so it must be assigned exactly once in this block; nothing earlier
        // in the block reads it.
        nativeByteOrder = ByteOrder.nativeOrder();

    }

    public static native boolean hasNeon();

    public static native boolean hasVfp3();

    public static native boolean setupSigsegv();

    /**
     * Returns true without calling the native hasNeon.
     */
    public static boolean HasNeon() {
        return true;
    }

    /**
     * Every wrapper from here on passes its arguments through unchanged with a fixed message id;
     * each byte array travels with its own length argument and a flag, which the callers set per
     * argument.
     */
    public static int openNativeFile(byte[] p, int p_len, byte[] f, int f_len, byte[] a, int a_len, byte[] d, int d_len) {
        return instance.sendMessageiwbbbb(367, p, p_len, false, f, f_len, false, a, a_len, true, d, d_len, true);
    }

    public static void closeNativeFile(int fileno) {
        instance.sendMessagewi(368, fileno);
    }

    public static void testWriteBytesToFd(int fd, int l) {
        instance.sendMessagewii(369, fd, l);
    }

    public static long fdOpen(int open_flags, byte[] p, int p_len) {
        // sendMessagelwib already returns long, so the cast changes nothing.
        return (long) instance.sendMessagelwib(370, open_flags, p, p_len, false);
    }

    /**
     * Same native call and argument layout as writeBytesToFile; only the message id differs (371
     * versus 372).
     */
    public static int readBytesFromFile(long fd, byte[] b, int b_len) {
        return instance.sendMessageiwlb(371, fd, b, b_len, true);
    }

    public static int writeBytesToFile(long fd, byte[] b, int b_len) {
        return instance.sendMessageiwlb(372, fd, b, b_len, true);
    }

    public static void fdClose(long fd) {
        instance.sendMessagewl(373, fd);
    }

    public static int modRequestI(int index) {
        return instance.sendMessageiwi(379, index);
    }

    // Called from native code; hands the message to the first endpoint that handles it
    public int onRcvMessage(int what, byte[] arg) {
        if (what == -1) {
            return -1;
        }

        try {
            ByteBuffer bb = null;
            int len = 0;
            if (arg != null) {
                len = arg.length;
                bb = ByteBuffer.wrap(arg).order(nativeByteOrder);
            }

            boolean handled = false;
            for (Iterator i = endpoints.iterator(); i.hasNext(); ) {
                RequestHandler e = (RequestHandler) i.next();
                // The assignment sits inside the condition, so handled keeps the latest result;
                // the first endpoint that returns true stops the loop, and later endpoints never
                // see that message.
                if (handled = e.dispatch(what, bb))
                    break;
            }

            if (!handled) {
                // The id indexes SettingsKeys.settingNames; an id outside that array throws here,
                // and the catch below logs it instead.
                Log.v("IPWebcam", String.format("onRcvMessage: unhandled msg: %s data: %d", SettingsKeys.settingNames[what], len));
            }
        } catch (Throwable ex) {
            androidx.navigation.fragment.b_2.t(ex);
            Log.e("IPWebcam", "Error on JNI call", ex);
        }
        return 0;
    }

    public static void frameData(int w, int h,
                                 java.nio.ByteBuffer y, int y_rs,

                                 java.nio.ByteBuffer cbcr, int uvrs, int uv_ps,

                                 java.nio.ByteBuffer alpha, int alpha_rs,

                                 int rot,

                                 long timestamp) {

        // Sends the three plane buffers, each with flag false and its row stride (y_rs, uvrs,
        // alpha_rs), plus the chroma pixel stride uv_ps, rotation and timestamp.
        instance.sendMessagewiiBiBiiBiil(289,
                w, h,
                y, false, y_rs,

                cbcr, false, uvrs, uv_ps,
                alpha, false, alpha_rs,

                rot,
                timestamp);

    }

    public static void frameDataSingleBuf(int w, int h, java.nio.ByteBuffer whole, int y_off, int cb_off, int cr_off, int al_off, int rs, int rot, int ps, int alps, long timestamp) {
        // Single-buffer variant: one buffer with the offset of each plane inside it, one shared
        // row stride, rotation, pixel strides and timestamp.
        instance.sendMessagewiiBiiiiiiiil(290,
                w, h, whole, false, y_off, cb_off, cr_off, al_off, rs, rot, ps, alps, timestamp);
    }

    public static void photoData(int w, ByteBuffer b) {
        instance.sendMessagewiB(294, w, b, false);
    }

    public static void aacPacketData(long serverId, long type, byte[] b, int len, int off) {
        // The native signature takes the array and its length, then the flag, then the trailing
        // int, so off is sent after false.
        instance.sendMessagewllbi(307,
                serverId, type, b, len, false, off);

    }

    public static void soundData(long t, byte[] buf, int l) {
        instance.sendMessagewlb(291, t, buf, l, false);
    }

    public static void aacRequestFrames(long num, ByteBuffer bb) {
        instance.sendMessagewlB(308, num, bb, false);
    }

    public static int startZentarix(byte[] b, int l) {
        return instance.sendMessageiwb(358, b, l, false);
    }

    public static int stopZentarix() {
        return instance.sendMessageiw(359);
    }

    public static void configureZentarix(byte[] b, int l) {
        instance.sendMessagewb(360, b, l, false);
    }

    public static void getRtspVideoFormats(byte[] b, int l) {
        instance.sendMessagewb(361, b, l, true);
    }

    public static void getRtspAudioFormats(byte[] b, int l) {
        instance.sendMessagewb(362, b, l, true);
    }

    public static void setErrorFile(byte[] b, int l) {
        instance.sendMessagewb(363, b, l, false);
    }

    public static int getDisplayVideoConnections() {
        return instance.sendMessageiw(364);
    }

    public static int getDisplayAudioConnections() {
        return instance.sendMessageiw(365);

    }

    public static void disconnectProfileClients(int profile, int video, int audio) {
        instance.sendMessagewiii(366, profile, video, audio);
    }

    public static int emuCreateAvcEncoder(int fps, int w, int h, long handle) {
        return instance.sendMessageiwiiil(376, fps, w, h, handle);

    }

    public static void emuAvcDataReady(long ptr, int offset, int len, long nals_len) {
        instance.sendMessagewliil(374, ptr, offset, len, nals_len);
    }

    public static void emuAvcFlushBuffers(long id) {
        instance.sendMessagewl(375, id);
    }

    public static void emuDestroyAvcEncoder(long id) {
        instance.sendMessagewl(377, id);
    }

    public static void sendDynResult(long id, long idReq, byte[] res, int len) {
        instance.sendMessagewllb(297, id, idReq, res, len, false);
    }

    public static int runtimeMirrorFlipGet() {
        return instance.sendMessageiw(343);
    }

    public static void runtimeMirrorFlipSet(int newval) {
        instance.sendMessagewi(342, newval);
    }

    public static void cleanVideos() {
        instance.sendMessagew(341);
    }

    public static void activateScriptFlag(int code) {
        instance.sendMessagewi(344, code);
    }

    public static void getPubkey(byte[] b, int l) {
        instance.sendMessagewb(340, b, l, true);
    }

    public static void shootSavePhoto(int quality) {
        instance.sendMessagewi(315, quality);

    }

    public static void recordVideoToggle(int quality) {
        instance.sendMessagewi(316, quality);
    }

    public static void inhibitMotionDetection() {
        instance.sendMessagew(314);
    }


    public static void recordVideoStart(int id) {
        instance.sendMessagewi(317, id);
    }

    public static void recordVideoStop() {
        instance.sendMessagew(318);
    }

    public static int checkVideoPath() {
        return instance.sendMessageiw(309);
    }

    public static void changeRequestId(long csession, long sfd) {
        instance.sendMessagewll(353, csession, sfd);
    }

    public static int getVideoWidth() {
        return instance.sendMessageiw(355);
    }

    public static int getVideoHeight() {
        return instance.sendMessageiw(356);
    }

    public static void setLabel(int w, int h, int xoff, int yoff, int ch_size, int fg, byte[] bb_argb, int bblen) {
        instance.sendMessagewiiiiiib(357, w, h, xoff, yoff, ch_size, fg, bb_argb, bblen, false);
    }

    public static long getRequestId(long session) {
        return instance.sendMessagelwl(354, session);
    }

    public static int requestHeaderAccessIndex(long request, int index, byte[] name, int name_len, byte[] value, int value_len) {
        // Both the name and value arrays are sent with flag true, together with the request handle
        // and header index.
        return instance.sendMessageiwlibb(345, request, index, name, name_len, true, value, value_len, true);
    }

    public static int requestGetPath(long request, byte[] b, int l) {
        return instance.sendMessageiwlb(346, request, b, l, true);
    }

    public static int requestGetMethod(long request, byte[] b, int l) {
        return instance.sendMessageiwlb(347, request, b, l, true);
    }

    public static int requestGetQuery(long request, byte[] b, int l) {
        return instance.sendMessageiwlb(348, request, b, l, true);
    }

    public static void requestGetRemoteAddr(long request, byte[] b, int l) {
        instance.sendMessagewlb(349, request, b, l, true);
    }

    public static void responseSetProcessed(long request, int processed) {
        instance.sendMessagewli(350, request, processed);
    }

    public static int webWriteHttpResponse(long request, byte[] b, int l) {
        return instance.sendMessageiwlb(352, request, b, l, false);
    }

    public static void recordVideoStop2(int a, int b) {
        instance.sendMessagewii(320, a, b);
    }


    public static void recordVideoStart2(int a, int b) {
        instance.sendMessagewii(319, a, b);
    }

    public static int getCurrentRotation() {
        return instance.sendMessageiw(312);
    }

    public static void setCurrentRotation(int a) {
        instance.sendMessagewi(313, a);
    }

    public static int getCurrentQuality() {
        return instance.sendMessageiw(310);
    }

    public static void setCurrentQuality(int quality) {
        instance.sendMessagewi(311, quality);
    }

    public static void batteryPercent(int level, int scale) {
        instance.sendMessagewii(300, level, scale);
    }

    public static void restartVideosIfNeeded() {
        instance.sendMessagew(301);
    }

    public static int apiCheck() {
        return instance.sendMessageiw(298);
    }

    public static int getClientCount(byte[] b, int l) {
        return instance.sendMessageiwb(299, b, l, true);
    }

    /**
     * Every wrapper in this class reaches native code through one of these; msg_id selects the
     * operation on the native side.
     */
    public native double sendMessagedw(int msg_id);

    public native int sendMessageiw(int msg_id);

    public native int sendMessageiwb(int msg_id, byte[] a, int a_len, boolean a_isnative);

    public native int sendMessageiwbbb(int msg_id, byte[] a, int a_len, boolean a_isnative, byte[] b, int b_len, boolean b_isnative, byte[] c, int c_len, boolean c_isnative);

    public native int sendMessageiwbbbb(int msg_id, byte[] a, int a_len, boolean a_isnative, byte[] b, int b_len, boolean b_isnative, byte[] c, int c_len, boolean c_isnative, byte[] d, int d_len, boolean d_isnative);

    public native int sendMessageiwbii(int msg_id, byte[] a, int a_len, boolean a_isnative, int b, int c);

    public native int sendMessageiwi(int msg_id, int a);

    public native int sendMessageiwiiil(int msg_id, int a, int b, int c, long d);

    public native int sendMessageiwlb(int msg_id, long a, byte[] a_b, int a_len, boolean a_isnative);

    public native int sendMessageiwlibb(int msg_id, long a, int b, byte[] c, int c_len, boolean c_isnative, byte[] d, int d_len, boolean d_isnative);

    public native long sendMessagelwBB(int msg_id, Object a, boolean a_isnative, Object b, boolean b_isnative);

    public native long sendMessagelwib(int msg_id, int a, byte[] b, int b_len, boolean b_isnative);

    public native long sendMessagelwl(int msg_id, long a);

    public native void sendMessagew(int msg_id);

    public native void sendMessagewb(int msg_id, byte[] a, int a_len, boolean a_isnative);

    public native void sendMessagewd(int msg_id, double a);

    public native void sendMessagewi(int msg_id, int a);

    public native void sendMessagewiB(int msg_id, int a, Object b, boolean b_isnative);

    public native void sendMessagewiBl(int msg_id, int a, Object b, boolean b_isnative, long c);

    public native void sendMessagewii(int msg_id, int a, int b);

    public native void sendMessagewiiBiBiiBiil(int msg_id, int a, int b, Object c, boolean d, int e, Object f, boolean g, int h, int i, Object j, boolean k, int l, int m, long n);

    public native void sendMessagewiiBiiiiiiiil(int msg_id, int a, int b, Object c, boolean d, int e, int f, int g, int h, int i, int j, int k, int l, long m);

    public native void sendMessagewiii(int msg_id, int a, int b, int c);

    public native void sendMessagewiiiiiib(int msg_id, int a, int b, int c, int d, int e, int f, byte[] g, int g_len, boolean g_isnative);

    public native void sendMessagewl(int msg_id, long a);

    public native void sendMessagewlB(int msg_id, long a, Object b, boolean b_isnative);

    public native void sendMessagewlb(int msg_id, long a, byte[] b, int b_len, boolean b_isnative);

    public native void sendMessagewli(int msg_id, long a, int b);

    public native void sendMessagewliibl(int msg_id, long a, int b, int c, byte[] d, int d_len, boolean d_isnative, long f);

    public native void sendMessagewliil(int msg_id, long a, int b, int c, long d);

    public native void sendMessagewll(int msg_id, long a, long b);

    public native void sendMessagewllb(int msg_id, long a, long b, byte[] c, int c_len, boolean c_isnative);

    public native void sendMessagewllbi(int msg_id, long a, long b, byte[] c, int c_len, boolean c_isnative, int e);

    public static int webAddUserPassword(byte[] u, int u_l, byte[] p, int p_l, byte[] d, int d_l) {
        return instance.sendMessageiwbbb(351, u, u_l, false, p, p_l, false, d, d_l, false);
    }

    public static int getVideoPreview(byte[] b, int l, int start, int end) {
        return instance.sendMessageiwbii(303, b, l, true, start, end);
    }

    public static void sampleDate(byte[] b, int l) {
        instance.sendMessagewb(302, b, l, true);
    }

    public static void setVideoPreviewActive(int newval) {
        instance.sendMessagewi(304, newval);
    }

    public static void requestFmtFrame(int w, ByteBuffer bb, long sessionId) {
        instance.sendMessagewiBl(306, w, bb, false, sessionId);
    }

    public static void h264PacketData(long serverId, int w, int h, byte[] b, int l, long q) {
        instance.sendMessagewliibl(305,
                serverId, w, h, b, l, false, q);
    }

    public static void setOverlayDatePos(int overlay, int sel) {
        instance.sendMessagewii(339, overlay, sel);
    }

    public static int getOverlayEnabled() {
        return instance.sendMessageiw(336);
    }

    public static int getModetViewAreas() {
        return instance.sendMessageiw(334);
    }

    public static void setModetViewAreas(int areas) {
        instance.sendMessagewi(333, areas);
    }

    public static int getModetEnabled() {
        return instance.sendMessageiw(332);
    }

    public static void setModetEnabled(int enabled) {
        instance.sendMessagewi(331, enabled);
    }

    public static int getNvEnabled() {
        return instance.sendMessageiw(330);
    }

    public static void setNvEnabled(int enabled) {
        instance.sendMessagewi(329, enabled);
    }

    public static int getNvAverage() {
        return instance.sendMessageiw(328);
    }

    public static void setNvAverage(int newval) {
        instance.sendMessagewi(327, newval);
    }

    public static double getNvGain() {
        return instance.sendMessagedw(326);
    }

    public static void setNvGain(double val) {
        instance.sendMessagewd(325, val);
    }

    public static int getMotionLimit() {
        return instance.sendMessageiw(322);
    }

    public static void setMotionLimit(int limit) {
        instance.sendMessagewi(321, limit);
    }

    public static int getAdetLimit() {
        return instance.sendMessageiw(324);
    }

    public static void setAdetLimit(int limit) {
        instance.sendMessagewi(323, limit);
    }

    public static void setOverlayEnabled(int enabled) {
        instance.sendMessagewi(335, enabled);
    }

    public static int getVideoChunkLen() {
        return instance.sendMessageiw(337);
    }

    public static void setVideoChunkLen(int newlen) {
        instance.sendMessagewi(338, newlen);
    }

    public static void reportServerMetrics() {
        instance.sendMessagew(378);
    }

    public static void startServer() {
        instance.sendMessagew(292);
    }

    public static void stopServer() {
        instance.sendMessagew(293);
    }

    public static int startTunnel() {
        return instance.sendMessageiw(295);
    }

    public static int stopTunnel() {
        return instance.sendMessageiw(296);
    }

    public static long nativePtrDiff(ByteBuffer object_youtils_direct_if_available_otherwise_wrapped_p_1, ByteBuffer object_youtils_direct_if_available_otherwise_wrapped_p_2) {
        // Both buffers go with flag false; the native long result is returned unchanged.
        return instance.sendMessagelwBB(288, object_youtils_direct_if_available_otherwise_wrapped_p_1, false, object_youtils_direct_if_available_otherwise_wrapped_p_2, false);
    }

    public static ByteBuffer prepareBuffer(int len) {
        // A heap buffer is array-backed with zero array offset, as readString and readBytes
        // require; the order is set to native.
        return ByteBuffer.allocate(len).order(nativeByteOrder);
    }

    public static ByteBuffer encodeString(String s) {
        // Null becomes an empty buffer. getBytes uses the platform default charset, UTF-8 on
        // Android, and the buffer's limit equals the byte count, which writeString relies on.
        if (s == null) s = "";
        return ByteBuffer.wrap(s.getBytes());
    }

    /**
     * Decodes up to the first zero byte, or the whole array if there is none. Example: bytes 0x61
     * 0x62 0x00 0x63 give "ab". Null input and malformed UTF-8 both give the empty string; the
     * malformed case is also logged, since a new decoder reports errors by throwing.
     */
    public static String readStringToNull(byte[] env_smack_label_dirty) {
        if (env_smack_label_dirty == null) return "";

        int stop_pos = -1;
        for (int i = 0; i < env_smack_label_dirty.length; ++i) {
            if (env_smack_label_dirty[i] == 0) {
                stop_pos = i;
                break;
            }
        }

        if (stop_pos == -1)
            stop_pos = env_smack_label_dirty.length;

        String o = "";
        CharsetDecoder decoder = utf8Charset.newDecoder();
        try {
            o = decoder.decode(ByteBuffer.wrap(env_smack_label_dirty, 0, stop_pos)).toString();
        } catch (CharacterCodingException ex) {
            Log.wtf("Interop", ex);
        }

        return o;
    }

    /**
     * Reads a 4-byte length in the buffer's byte order, then that many bytes as UTF-8, leaving the
     * position just past them. Position is used directly as an index into array(), so the buffer
     * must be array-backed with zero array offset. Malformed bytes give an empty string but are
     * still skipped. Example: length 2 followed by 0x61 0x62 returns "ab" and advances the
     * position by 6.
     */
    public static String readString(ByteBuffer val) {
        CharsetDecoder decoder = utf8Charset.newDecoder();
        int len = val.getInt();
        String r = "";
        try {
            r = decoder.decode(ByteBuffer.wrap(val.array(), val.position(), len)).toString();

        } catch (CharacterCodingException ex) {

        }
        ((Buffer) val).position(val.position() + len);
        return r;
    }

    public static ByteBuffer readBytes(ByteBuffer val) {
        int len = val.getInt();

        // The result shares val's backing array rather than copying it, so writes through it
        // change val's data; its position is the byte offset in that array, not zero, and its
        // limit is that offset plus len.
        ByteBuffer r = ByteBuffer.wrap(val.array(), val.position(), len);
        ((Buffer) val).position(val.position() + len);

        return r;
    }



    /**
     * Inverse of readString: a 4-byte length followed by the bytes, so val needs room for 4 plus
     * the encoded length or put throws BufferOverflowException. Example: "ab" writes 2 then 0x61
     * 0x62; null writes length 0.
     */
    public static void writeString(ByteBuffer val, String str) {
        ByteBuffer b = encodeString(str);
        val.putInt(b.limit());
        val.put(b.array(), 0, b.limit());
    }

    // Splits a native string-element storage buffer into a String array
    public static String[] stringElementStorageToArray(byte[] encoded) {
        // Checking the length first keeps encoded[0] from throwing on an empty array; a leading
        // zero byte also counts as empty, and a null array throws.
        if (encoded.length == 0 || encoded[0] == 0) return new String[0];

        ChoiceDialog d = NativeArrays.copyOf(stringStorage);
        // Decodes with the platform default charset, not the explicit UTF-8 decoder that
        // readString uses.
        String s = new String(encoded);
        NativeArrays.parse(s, d, stringStorage);
        return d.getStrings(stringElementKey);
    }

}

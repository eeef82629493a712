/*
 * Routes numbered requests to overridable hooks for three module kinds. The constructor fixes
 * kind, and two switches read it. dispatch picks one of three private tables (0 to dispatchInfo, 1
 * to dispatchStatus, any other value to dispatchFrame). getCategory maps the same values to Audio,
 * Camera or ScriptInterface, so the two switches must change together. Each table reads arguments
 * from the payload and calls the hook. The hook's buffer is then either written back over the
 * payload from offset 0 or handed with the payload's first two longs to Interop.sendDynResult. A
 * code a table lacks returns false before anything is read.
 */
package webcam.dispatch;

import com.garbelio.webcam.Interop;

import java.nio.ByteBuffer;

/**
 * Maps request codes for the audio, camera and script-interface modules onto calls that do nothing
 * (or answer null) unless the endpoint of that kind overrides them; kind picks which code table
 * applies.
 */
public abstract class MediaDispatcher implements RequestHandler
{
    /**
     * Being final, a dispatcher keeps one code table for its whole life. Every value other than 0
     * and 1, such as -1 or 7, falls to the script-interface table.
     */
    public final int kind;

    public MediaDispatcher(int kind)
    {
        this.kind = kind;
    }

    /**
     * Must stay in step with dispatch: kind 0 pairs Audio with dispatchInfo, 1 pairs Camera with
     * dispatchStatus, and a kind of 5 gives ScriptInterface with dispatchFrame.
     */
    private ModuleType categoryFor(int kind)
    {
        switch (kind)
        {
            case 0:
                return ModuleType.Audio;
            case 1:
                return ModuleType.Camera;
        }

        return ModuleType.ScriptInterface;
    }

    public void initialize() { }

    public void setFlag(int flag) { }

    public void setMode(int mode) { }

    public void setTitle(String title) { }

    public void setContrast(int contrast) { }

    public void setBrightness(int bright) { }

    public void resetSensor() { }

    public void setGain(int v) { }

    public void setSpeed(int v) { }

    /**
     * A hook whose answer a table copies or sends must return a non-null buffer for any code its
     * kind receives, because the tables call position, array or limit on it without a null check.
     */
    public ByteBuffer getRecord(long id) { return null; }

    public ByteBuffer getInfo() { return null; }

    public ByteBuffer getThumbnail(int id) { return null; }

    public ByteBuffer getConfig() { return null; }

    public ByteBuffer getFrame() { return null; }

    public ByteBuffer getSnapshot() { return null; }

    public ByteBuffer getStatus() { return null; }

    /**
     * Code 276 feeds this the id and then eight strings, read from the payload in parameter order.
     */
    public ByteBuffer queryDetails(long id, String part1, String part2, String part3, String part4, String part5, String part6, String part7, String part8) { return null; }

    public ByteBuffer queryInfo(long id, String which, String query) { return null; }

    public void closeHandle(long handle) { }

    public void setChannel(int channel) { }

    public void writeData(long id, ByteBuffer buffer) { }

    public void setTimestamp(long ts) { }

    public void setVolume(int volume) { }

    public void enable(int value) { }

    public void sendCommand(int first, int second) { }

    public void setLabel(int id, String label) { }

    public void bindName(int id, String name) { }

    public void selectSource(int id) { }

    public void clearState() { }

    public void release(long id) { }

    public void close() { }

    public void startStream(String name, int value, long id) { }

    public void removeItem(long id) { }

    public void flush() { }

    /**
     * Table for kinds other than 0 and 1 (codes 276 to 287). Java evaluates arguments left to
     * right, so the payload's field order equals each hook's parameter order.
     */
    private boolean dispatchFrame(int requestCode, ByteBuffer payload)
    {
        long long0;
        ByteBuffer result;

        switch (requestCode)
        {
            case 276:
                result = queryDetails(payload.getLong(), Interop.readString(payload),
                        Interop.readString(payload), Interop.readString(payload), Interop.readString(payload),
                        Interop.readString(payload), Interop.readString(payload), Interop.readString(payload),
                        Interop.readString(payload));
                // The reply replaces the request in place: put copies the answer from its byte 0
                // up to its limit over the start of payload. It throws BufferOverflowException if
                // the payload's limit is shorter than the answer.
                payload.position(0);
                // The encode helpers return buffers positioned after their last write; without
                // this rewind, put would copy only the bytes between that position and the limit.
                result.position(0);
                payload.put(result);
                break;

            case 277:
                result = queryInfo(payload.getLong(), Interop.readString(payload), Interop.readString(payload));
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;

            case 278:
                flush();
                break;

            case 279:
                startStream(Interop.readString(payload), payload.getInt(), payload.getLong());
                break;

            case 280:
                removeItem(payload.getLong());
                break;

            case 281:
                setTitle(Interop.readString(payload));
                break;

            case 282:
                clearState();
                break;

            case 283:
                long0 = payload.getLong();
                // A second long follows the id and is consumed without use; release receives only
                // the first.
                payload.getLong();
                release(long0);
                break;

            case 284:
                // Two longs are skipped because close takes no argument.
                payload.getLong();
                payload.getLong();
                close();
                break;

            case 285:
                result = getRecord(payload.getLong());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;

            case 286:
                setContrast(payload.getInt());
                break;

            case 287:
                setFlag(payload.getInt());
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Table for kind 0, codes 0xec to 0xf0 (236 to 240).
     */
    private boolean dispatchInfo(int requestCode, ByteBuffer payload)
    {
        long long0;
        ByteBuffer result;

        switch (requestCode)
        {
            case 0xec:
                setTimestamp(payload.getLong());
                break;
            case 0xed:
                // Unlike the other codes here, this one starts reading at offset 16, past the two
                // leading longs. It then reads the id and the byte block for writeData.
                payload.position(16);
                long0 = payload.getLong();
                writeData(long0, Interop.readBytes(payload));
                break;
            case 0xee:
                setChannel(payload.getInt());
                break;
            case 0xef:
                closeHandle(payload.getLong());
                break;
            case 0xf0:
                result = getConfig();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Table for kind 1, codes 0xf4 to 0x104 (244 to 260). Codes 0xf5 to 0xf8 answer through
     * Interop.sendDynResult; 0xf9 overwrites the payload instead.
     */
    private boolean dispatchStatus(int requestCode, ByteBuffer payload)
    {
        ByteBuffer result;

        switch (requestCode)
        {
            case 0xf4:
                setVolume(payload.getInt());
                break;
            case 0xf5:
                // Arguments start at offset 16. The later rewind to 0 lets the two leading longs
                // be read back, first then second, as sendDynResult's first two arguments.
                payload.position(16);
                result = getThumbnail(payload.getInt());
                payload.position(0);
                // result.array() throws for a direct or read-only buffer, so the hook's answer
                // must be heap-backed. The bytes handed over run from index 0 of that array up to
                // limit.
                Interop.sendDynResult(payload.getLong(), payload.getLong(), result.array(), result.limit());
                break;
            case 0xf6:
                payload.position(16);
                result = getFrame();
                payload.position(0);
                Interop.sendDynResult(payload.getLong(), payload.getLong(), result.array(), result.limit());
                break;
            case 0xf7:
                payload.position(16);
                result = getSnapshot();
                payload.position(0);
                Interop.sendDynResult(payload.getLong(), payload.getLong(), result.array(), result.limit());
                break;
            case 0xf8:
                payload.position(16);
                result = getStatus();
                payload.position(0);
                Interop.sendDynResult(payload.getLong(), payload.getLong(), result.array(), result.limit());
                break;
            case 0xf9:
                result = getInfo();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xfa:
                setBrightness(payload.getInt());
                break;
            case 0xfb:
                setSpeed(payload.getInt());
                break;
            case 0xfc:
                setMode(payload.getInt());
                break;
            case 0xfd:
                setGain(payload.getInt());
                break;
            case 0xfe:
                // The int is consumed and dropped, since resetSensor takes no argument.
                payload.getInt();
                resetSensor();
                break;
            case 0xff:
                initialize();
                break;
            case 0x100:
                selectSource(payload.getInt());
                break;
            case 0x101:
                enable(payload.getInt());
                break;
            case 0x102:
                sendCommand(payload.getInt(), payload.getInt());
                break;
            case 0x103:
                setLabel(payload.getInt(), Interop.readString(payload));
                break;
            case 0x104:
                // Code 0x103 reads the same int and string from the current position, whereas
                // 0x104 first moves to offset 16.
                payload.position(16);
                bindName(payload.getInt(), Interop.readString(payload));
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Final, so subclasses change behaviour only by overriding hooks. The result says whether this
     * kind's table held the code.
     */
    @Override
    public final boolean dispatch(int requestCode, ByteBuffer payload)
    {
        switch (kind)
        {
            case 1:
                return dispatchStatus(requestCode, payload);
            case 0:
                return dispatchInfo(requestCode, payload);
            default:
                return dispatchFrame(requestCode, payload);
        }
    }

    @Override
    public final ModuleType getCategory()
    {
        return categoryFor(kind);
    }

    /**
     * Writes a 4-byte length, the encoded string and a 0 terminator, with the length counting the
     * terminator. If encodeString yields 5 bytes, the buffer is 10 bytes and its int holds 6.
     */
    public final ByteBuffer encodeLengthPrefixedString(String s)
    {
        ByteBuffer strBytes = Interop.encodeString(s);
        // The size uses strBytes.limit() while put copies from position to limit, so the two agree
        // only when the encoded buffer starts at position 0.
        int totalSize = strBytes.limit() + 1 + 4;
        ByteBuffer result = Interop.prepareBuffer(totalSize);
        result.putInt(1 + strBytes.limit());
        result.put(strBytes);
        result.put((byte)0);
        return result;
    }
}

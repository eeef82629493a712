/*
 * Routes numbered requests to overridable hooks for four module kinds. dispatch switches on kind
 * to one of four private tables: 0 uses Encoder codes 261 to 271, 1 uses Zentarix, 2 uses Storage
 * codes 0xdc to 0xe8, and any other value uses Util codes 0xc6 to 0xdb. Each table returns false
 * for a code it lacks. A hook's answer either overwrites the payload from offset 0 or goes out
 * through Interop.sendDynResult with the payload's first two longs. The public encode helpers
 * build buffers that put a 4-byte length before each buffer or string.
 */
package webcam.dispatch;

import com.garbelio.webcam.Interop;

import java.nio.ByteBuffer;

/**
 * Maps request codes for the encoder, Zentarix, storage and util modules onto calls that do nothing
 * (or answer null) unless the endpoint of that kind overrides them; kind selects the code table.
 */
public abstract class StorageUtilDispatcher
                implements RequestHandler
{
    /**
     * Fixed at construction. Any value other than 0, 1 or 2, for example -1 or 7, selects the Util
     * table and category.
     */
    public final int kind;

    public StorageUtilDispatcher(int kind)
    {
        this.kind = kind;
    }

    /**
     * Kind 0 is Encoder, 1 Zentarix, 2 Storage, anything else Util, in step with dispatch.
     */
    private ModuleType categoryFor(int kind)
    {
        switch (kind)
        {
            case 0:
                return ModuleType.Encoder;
            case 1:
                return ModuleType.Zentarix;
            case 2:
                return ModuleType.Storage;
        }

        return ModuleType.Util;
    }

    public void resetAll() { }

    /**
     * Buffer hooks reached by a code must return non-null for that code, because the tables call
     * position, array or limit on the answer without a null check.
     */
    public ByteBuffer getCodec(int id) { return null; }

    public ByteBuffer getEncoder(int id) { return null; }

    public ByteBuffer getDiagnostics() { return null; }

    public ByteBuffer getHealth() { return null; }

    public ByteBuffer getVersionInfo() { return null; }

    public ByteBuffer getPresets() { return null; }

    public ByteBuffer getQueue() { return null; }

    public ByteBuffer getState() { return null; }

    public ByteBuffer getCapabilities() { return null; }

    public ByteBuffer getList() { return null; }

    public ByteBuffer getSettings() { return null; }

    public ByteBuffer getDevices() { return null; }

    public ByteBuffer getProfiles() { return null; }

    public ByteBuffer getSlot(int code) { return null; }

    public ByteBuffer getConfiguration() { return null; }

    public ByteBuffer getEvents() { return null; }

    public void pause() { }

    public void refresh() { }

    public void clearAll() { }

    public void selectPort(int idx) { }

    public void setAlias(String alias) { }

    public void setTarget(String target) { }

    public void setQuality(int q) { }

    public void setBitrate(int b) { }

    public void setLabelFor(int id, String label) { }

    /**
     * Reached by code 0xc9 with two strings read from offset 16. Its answer goes through
     * sendDynResult, so it must be heap-backed for array() to work.
     */
    public ByteBuffer openSession(String address, String id) { return null; }

    public ByteBuffer getProfile(int id) { return null; }

    public ByteBuffer getStatistics() { return null; }

    public ByteBuffer getSummary() { return null; }

    public ByteBuffer loadFile(String name) { return null; }

    /**
     * Code 261 supplies a long, an int and a long, in that order.
     */
    public ByteBuffer createJob(long handle, int value, long extra) { return null; }

    public void removeJob(long handle) { }

    public ByteBuffer getJob(long handle) { return null; }

    public void updateJob(long handle, int first, int second, long extra) { }

    public void cancelJob(long handle) { }

    public ByteBuffer fetchJob(long handle) { return null; }

    public ByteBuffer createSession(int first, int second, int third, long extra) { return null; }

    public void enableJob(long handle) { }

    public void disableJob(long handle) { }

    public void retryJob(long handle) { }

    /**
     * Writes a 4-byte length and then the buffer's bytes from 0 to limit. A 10-byte buffer yields
     * 14 bytes holding 10 and then the data. Null becomes a lone 0 length, so null and an empty
     * buffer encode alike.
     */
    public final ByteBuffer encodeOptionalBuffer(ByteBuffer buffer)
    {
        // Rewinds the caller's buffer so put copies all of it. put then leaves that buffer's
        // position at its limit, a change the caller sees.
        if (buffer != null)
            buffer.position(0);

        int size = 0;

        if (buffer == null)
            size += 4;
        else
            size += buffer.limit() + 4;

        ByteBuffer result = Interop.prepareBuffer(size);

        if (buffer == null)
            return result.putInt(0);
        else
            return result.putInt(buffer.limit()).put(buffer);
    }

    /**
     * Returns a 4-byte buffer whose position is 4 after the write; the tables rewind it before
     * copying.
     */
    public final ByteBuffer encodeInt(int value)
    {
        ByteBuffer buffer = Interop.prepareBuffer(4 + 0);
        return buffer.putInt(value);
    }

    /**
     * Builds the same 4-byte buffer as encodeInt.
     */
    public final ByteBuffer encodeIntValue(int value)
    {
        ByteBuffer buffer = Interop.prepareBuffer(4);
        return buffer.putInt(value);
    }

    /**
     * Same layout as encodeOptionalBuffer: a length then the bytes, or a single 0 for null. It
     * also moves the input's position.
     */
    public final ByteBuffer encodeBuffer(ByteBuffer buffer)
    {
        if (buffer != null)
            buffer.position(0);

        int size = 0;

        if (buffer == null)
            size += 4;
        else
            size += buffer.limit() + 4;

        ByteBuffer result = Interop.prepareBuffer(size);

        if (buffer == null)
            return result.putInt(0);
        else
            return result.putInt(buffer.limit()).put(buffer);
    }

    /**
     * The length counts the 0 terminator: 4 encoded bytes give a 9-byte buffer whose int is 5.
     * Sizing uses the encoded buffer's limit, so it assumes that buffer sits at position 0.
     */
    public final ByteBuffer encodeLengthPrefixedString(String s)
    {
        ByteBuffer strBytes = Interop.encodeString(s);
        int totalSize = strBytes.limit() + 1 + 4;
        ByteBuffer result = Interop.prepareBuffer(totalSize);
        result.putInt(1 + strBytes.limit());
        result.put(strBytes);
        result.put((byte)0);
        return result;
    }
    
    /**
     * Writes a first, then the optional-buffer encoding. Starting size at 4 reserves room for a.
     * With a 3-byte buffer the total is 4 + 3 + 4 = 11; with null it is 8.
     */
    public final ByteBuffer encodeIntAndBuffer(int a, ByteBuffer buffer)
    {
        if (buffer != null)
            buffer.position(0);

        int size = 4;
        
        if (buffer == null)
            size += 4;
        else
            size += buffer.limit() + 4;

        ByteBuffer result = Interop.prepareBuffer(size);

        result.putInt(a);
        
        if (buffer == null)
            return result.putInt(0);
        else
            return result.putInt(buffer.limit()).put(buffer);
    }

    /**
     * Produces the same layout as encodeLengthPrefixedString.
     */
    public final ByteBuffer encodeStringPrefixed(String s)
    {
        ByteBuffer strBytes = Interop.encodeString(s);
        ByteBuffer result = Interop.prepareBuffer(strBytes.limit() + 1 + 4);
        result.putInt(1 + strBytes.limit());
        result.put(strBytes);
        result.put((byte)0);
        return result;
    }

    /**
     * Table for kind 0. Arguments are read from the payload's current position in left-to-right
     * argument order, so for 264 the field order is long, int, int, long.
     */
    private boolean dispatchEncoder(int requestCode, ByteBuffer payload)
    {
        ByteBuffer result;

        switch (requestCode)
        {
            case 261:
                result = createJob(payload.getLong(), payload.getInt(), payload.getLong());
                payload.position(0);
                // Rewinding both buffers makes put copy the whole answer over the start of
                // payload. put throws BufferOverflowException when the answer is longer than the
                // payload's limit.
                result.position(0);
                payload.put(result);
                break;
            case 262:
                removeJob(payload.getLong());
                break;
            case 263:
                result = getJob(payload.getLong());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 264:
                updateJob(payload.getLong(), payload.getInt(), payload.getInt(), payload.getLong());
                break;
            case 265:
                cancelJob(payload.getLong());
                break;
            case 266:
                result = fetchJob(payload.getLong());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 267:
                result = createSession(payload.getInt(), payload.getInt(), payload.getInt(), payload.getLong());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 268:
                enableJob(payload.getLong());
                break;
            case 269:
                disableJob(payload.getLong());
                break;
            case 270:
                retryJob(payload.getLong());
                break;
            case 271:
                result = getStatistics();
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
     * Table for any kind other than 0, 1 or 2, codes 0xc6 to 0xdb (198 to 219). Codes 0xc9, 0xd0
     * and 0xd5 reply through sendDynResult; the other buffer-returning codes overwrite the
     * payload.
     */
    private boolean dispatchUtil(int requestCode, ByteBuffer payload)
    {
        ByteBuffer result;

        switch (requestCode)
        {
            case 0xc6:
                result = getEncoder(payload.getInt());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xc7:
                result = getCodec(payload.getInt());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xc8:
                result = getProfile(payload.getInt());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xc9:
                // Arguments begin at offset 16. Rewinding afterwards lets the two leading longs be
                // read back, in order, for sendDynResult.
                payload.position(16);
                result = openSession(Interop.readString(payload), Interop.readString(payload));
                payload.position(0);
                // array() throws for a direct or read-only buffer. The bytes sent run from index 0
                // of the backing array up to limit.
                Interop.sendDynResult(payload.getLong(), payload.getLong(), result.array(), result.limit());
                break;
            case 0xca:
                result = getSlot(payload.getInt());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xcb:
                setLabelFor(payload.getInt(), Interop.readString(payload));
                break;
            case 0xcc:
                refresh();
                break;
            case 0xcd:
                setBitrate(payload.getInt());
                break;
            case 0xce:
                setQuality(payload.getInt());
                break;
            case 0xcf:
                result = getConfiguration();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xd0:
                payload.position(16);
                result = getEvents();
                payload.position(0);
                Interop.sendDynResult(payload.getLong(), payload.getLong(), result.array(), result.limit());
                break;
            case 0xd1:
                setAlias(Interop.readString(payload));
                break;
            case 0xd2:
                result = getDiagnostics();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xd3:
                result = getPresets();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xd4:
                result = getHealth();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xd5:
                payload.position(16);
                result = getVersionInfo();
                payload.position(0);
                Interop.sendDynResult(payload.getLong(), payload.getLong(), result.array(), result.limit());
                break;
            case 0xd6:
                result = getItem(payload.getInt());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xd7:
                // The handle long is read before the byte block, since arguments are evaluated
                // left to right.
                result = submitData(payload.getLong(), Interop.readBytes(payload));
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xd8:
                deleteEntry(Interop.readString(payload));
                break;
            case 0xd9:
                clearAll();
                break;
            case 0xda:
                result = getSettings();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xdb:
                result = getQueue();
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
     * Handles Zentarix codes 273 to 275.
     */
    private boolean dispatchZentarix(int requestCode, ByteBuffer payload)
    {
        ByteBuffer result;

        switch (requestCode)
        {
            case 273:
                result = getState();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 274:
                result = getCapabilities();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 275:
                pause();
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Table for kind 2, codes 0xdc to 0xe8 (220 to 232). Codes 0xdc, 0xe1 and 0xe4 reply through
     * sendDynResult and 0xe5 writes no reply; each of these four first moves to offset 16.
     */
    private boolean dispatchStorage(int requestCode, ByteBuffer payload)
    {
        ByteBuffer result;

        switch (requestCode)
        {
            case 0xdc:
                payload.position(16);
                // Reads a string, an int, a string and a string from offset 16, in that order, for
                // name, value, text and extra.
                result = createRecord(Interop.readString(payload), payload.getInt(),
                        Interop.readString(payload), Interop.readString(payload));
                payload.position(0);
                Interop.sendDynResult(payload.getLong(), payload.getLong(), result.array(), result.limit());
                break;
            case 0xdd:
                result = findEntry(Interop.readString(payload), Interop.readString(payload));
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xde:
                result = queryEntry(Interop.readString(payload), Interop.readString(payload));
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xdf:
                selectPort(payload.getInt());
                break;
            case 0xe0:
                result = readEntry(Interop.readString(payload));
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xe1:
                payload.position(16);
                result = getList();
                payload.position(0);
                Interop.sendDynResult(payload.getLong(), payload.getLong(), result.array(), result.limit());
                break;
            case 0xe2:
                result = getSummary();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xe3:
                result = getProfiles();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xe4:
                payload.position(16);
                result = loadFile(Interop.readString(payload));
                payload.position(0);
                Interop.sendDynResult(payload.getLong(), payload.getLong(), result.array(), result.limit());
                break;
            case 0xe5:
                payload.position(16);
                // In this request the path string comes before the byte block.
                String path = Interop.readString(payload);
                ByteBuffer profile = Interop.readBytes(payload);
                storeData(path, profile);
                break;
            case 0xe6:
                setTarget(Interop.readString(payload));
                break;
            case 0xe7:
                resetAll();
                break;
            case 0xe8:
                result = getDevices();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            default:
                return false;
        }

        return true;
    }

    public void deleteEntry(String name) { }

    public ByteBuffer submitData(long handleId, ByteBuffer data) { return null; }

    public ByteBuffer createRecord(String name, int value, String text, String extra) { return null; }

    public ByteBuffer queryEntry(String first, String second) { return null; }

    public ByteBuffer findEntry(String first, String second) { return null; }

    public void storeData(String path, ByteBuffer data) { }

    public ByteBuffer readEntry(String name) { return null; }

    public ByteBuffer getItem(int id) { return null; }

    /**
     * Final, so subclasses act only through hooks. The result says whether the kind's table held
     * the code.
     */
    @Override
    public final boolean dispatch(int requestCode, ByteBuffer payload)
    {
        switch (kind)
        {
            case 0:
                return dispatchEncoder(requestCode, payload);
            case 1:
                return dispatchZentarix(requestCode, payload);
            case 2:
                return dispatchStorage(requestCode, payload);
            default:
                return dispatchUtil(requestCode, payload);
        }
    }

    @Override
    public final ModuleType getCategory()
    {
        return categoryFor(kind);
    }
}

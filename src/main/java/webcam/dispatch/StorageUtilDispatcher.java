package webcam.dispatch;

import com.garbelio.webcam.Interop;

import java.nio.ByteBuffer;

/**
 * Maps request codes for the encoder, Zentarix, storage and util modules onto abstract calls; kind
 * selects the code table.
 */
public abstract class StorageUtilDispatcher
                implements RequestHandler
{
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

    public abstract void resetAll();

    public abstract ByteBuffer getCodec(int id);

    public abstract ByteBuffer getEncoder(int id);

    public abstract ByteBuffer getDiagnostics();

    public abstract ByteBuffer getHealth();

    public abstract ByteBuffer getVersionInfo();

    public abstract ByteBuffer getPresets();

    public abstract ByteBuffer getQueue();

    public abstract ByteBuffer getState();

    public abstract ByteBuffer getCapabilities();

    public abstract ByteBuffer getList();

    public abstract ByteBuffer getSettings();

    public abstract ByteBuffer getDevices(int kind);

    public abstract ByteBuffer getConfiguration();

    public abstract ByteBuffer getEvents();

    public abstract void pause();

    public abstract void refresh();

    public abstract void clearAll();

    public abstract void selectPort(int idx);

    public abstract void setAlias(String alias);

    public abstract void setTarget(String target);

    public abstract void setQuality(int q);

    public abstract void setBitrate(int b);

    public abstract void setLabelFor(int id, String label);

    public abstract ByteBuffer openSession(String address, String id);

    public abstract ByteBuffer getProfile(int id);

    public abstract ByteBuffer getStatistics();

    public abstract ByteBuffer getSummary();

    public abstract ByteBuffer loadFile(String name);

    public abstract ByteBuffer startEncoder(long handle, int value, long extra);

    public abstract void stopEncoder(long handle);

    public abstract ByteBuffer getEncoderOutput(long handle);

    public abstract void configureEncoder(long handle, int first, int second, long extra);

    public abstract void releaseEncoder(long handle);

    public abstract ByteBuffer getEncoderFormat(long handle);

    public abstract ByteBuffer createEncoder(int first, int second, int third, long extra);

    public abstract void flushEncoder(long handle);

    public abstract void pauseEncoder(long handle);

    public abstract void resumeEncoder(long handle);

    public abstract ByteBuffer getEncoderList();

    /**
     * Encodes a 4-byte length then the bytes; a null buffer becomes a lone length of 0, so null
     * and empty encode the same.
     */
    public final ByteBuffer encodeOptionalBuffer(ByteBuffer buffer)
    {
        // Rewinds so the whole buffer up to its limit is copied, whatever position the caller left
        // it at.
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
     * Same output as encodeIntValue: a 4-byte buffer holding only the value.
     */
    public final ByteBuffer encodeInt(int value)
    {
        ByteBuffer buffer = Interop.prepareBuffer(4 + 0);
        return buffer.putInt(value);
    }

    public final ByteBuffer encodeIntValue(int value)
    {
        ByteBuffer buffer = Interop.prepareBuffer(4);
        return buffer.putInt(value);
    }

    /**
     * Identical layout to encodeOptionalBuffer: length prefix then content, 0 for null.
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
     * Length field counts the trailing zero byte; a 5-byte string yields 10 bytes in all with
     * length 6.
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
     * Writes the int first, then a length-prefixed buffer; a 3-byte buffer gives 4 + 4 + 3 = 11
     * bytes.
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
     * Same layout as encodeLengthPrefixedString.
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
     * Handles encoder codes 261 to 271; replies overwrite the payload from offset 0.
     */
    private boolean dispatchEncoder(int requestCode, ByteBuffer payload)
    {
        ByteBuffer result;

        switch (requestCode)
        {
            case 261:
                // Arguments are read left to right, so the wire order is long, int, long.
                result = startEncoder(payload.getLong(), payload.getInt(), payload.getLong());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 262:
                stopEncoder(payload.getLong());
                break;
            case 263:
                result = getEncoderOutput(payload.getLong());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 264:
                configureEncoder(payload.getLong(), payload.getInt(), payload.getInt(), payload.getLong());
                break;
            case 265:
                releaseEncoder(payload.getLong());
                break;
            case 266:
                result = getEncoderFormat(payload.getLong());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 267:
                // Wire order is three ints then a long.
                result = createEncoder(payload.getInt(), payload.getInt(), payload.getInt(), payload.getLong());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 268:
                flushEncoder(payload.getLong());
                break;
            case 269:
                pauseEncoder(payload.getLong());
                break;
            case 270:
                resumeEncoder(payload.getLong());
                break;
            case 271:
                result = getEncoderList();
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
     * Handles util codes 0xc6 to 0xdb.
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
                // The first 16 bytes carry two longs naming the dynamic reply target, so the
                // strings start at offset 16.
                payload.position(16);
                result = openSession(Interop.readString(payload), Interop.readString(payload));
                // Rewinds to read the reply target; only result.limit() bytes of the backing array
                // are sent.
                payload.position(0);
                Interop.sendDynResult(payload.getLong(), payload.getLong(), result.array(), result.limit());
                break;
            case 0xca:
                result = getItem(payload.getInt());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xcb:
                setLabelFor(payload.getInt(), Interop.readString(payload));
                break;
            case 0xcc:
                clearAll();
                break;
            case 0xcd:
                setQuality(payload.getInt());
                break;
            case 0xce:
                setBitrate(payload.getInt());
                break;
            case 0xcf:
                result = getSettings();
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
                result = getDevices(payload.getInt());
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xd7:
                // Reads the handle and then the byte block that follows it in the payload.
                result = submitData(payload.getLong(), Interop.readBytes(payload));
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xd8:
                deleteEntry(Interop.readString(payload));
                break;
            case 0xd9:
                refresh();
                break;
            case 0xda:
                result = getConfiguration();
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
                result = getStatus();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 274:
                result = getStatistics();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 275:
                resetAll();
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Handles storage codes 0xdc to 0xe8.
     */
    private boolean dispatchStorage(int requestCode, ByteBuffer payload)
    {
        ByteBuffer result;

        switch (requestCode)
        {
            case 0xdc:
                payload.position(16);
                // Wire order after the 16-byte header is string, int, string, string.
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
                result = getState();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            case 0xe3:
                result = getCapabilities();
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
                // Path and data are read into locals first so the string is consumed before the
                // byte block.
                String path = Interop.readString(payload);
                ByteBuffer profile = Interop.readBytes(payload);
                storeData(path, profile);
                break;
            case 0xe6:
                setTarget(Interop.readString(payload));
                break;
            case 0xe7:
                pause();
                break;
            case 0xe8:
                result = getSummary();
                payload.position(0);
                result.position(0);
                payload.put(result);
                break;
            default:
                return false;
        }

        return true;
    }

    public abstract void deleteEntry(String name);

    public abstract ByteBuffer submitData(long handleId, ByteBuffer data);

    public abstract ByteBuffer createRecord(String name, int value, String text, String extra);

    public abstract ByteBuffer getStatus();

    public abstract ByteBuffer queryEntry(String first, String second);

    public abstract ByteBuffer findEntry(String first, String second);

    public abstract void storeData(String path, ByteBuffer data);

    public abstract ByteBuffer readEntry(String name);

    public abstract ByteBuffer getItem(int id);

    /**
     * Final so the kind-to-table routing always matches categoryFor.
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

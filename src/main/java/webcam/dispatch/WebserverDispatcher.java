/*
 * Handles webserver requests by code alone, without a kind. Codes 0xf1 and 0xf3 pass an abstract
 * hook's buffer to Interop.sendDynResult with the payload's first two longs. Code 0xf2 passes an
 * int to setPort, and any other code returns false. A concrete subclass must implement every
 * abstract hook.
 */
package webcam.dispatch;

import android.location.Location;

import com.garbelio.webcam.Interop;

import java.nio.ByteBuffer;

public abstract class WebserverDispatcher
                implements RequestHandler
{
    public abstract void setActive(boolean value);

    public abstract void setPort(int value);

    public abstract boolean isEnabled();

    public abstract String getHostname();

    public abstract Location getLocation(int idx);
    
    public abstract ByteBuffer getPreviewFrame();
    
    public abstract ByteBuffer getDeviceName(String name);

    /**
     * Writes an optional length-prefixed buffer, then a 0-terminated string whose length counts
     * the terminator. With a 5-byte arg1 and a 2-byte string, the size is 9 + 3 + 4 = 16: length
     * 5, the data, length 3, the 2 bytes, then 0. A null arg1 shrinks the first part to a single 0
     * length.
     */
    public final ByteBuffer encodeOptionalBufferAndString(ByteBuffer arg1, String arg2)
    {
        if (arg1 != null)
            arg1.position(0);

        ByteBuffer arg2_ = Interop.encodeString(arg2);

        int arg1Size = 0;
        if (arg1 == null)
        {
            arg1Size += 4;
        }
        else
        {
            arg1Size += arg1.limit() + 4;
        }

        ByteBuffer result = Interop.prepareBuffer(0 + arg1Size + (arg2_.limit() + 1) + 4);

        if (arg1 == null)
            result.putInt(0);
        else
            result.putInt(arg1.limit()).put(arg1);

            result.putInt(1 + arg2_.limit());
            result.put(arg2_);
            return result.put((byte)0);
    }

    @Override
    public final boolean dispatch(int requestCode, ByteBuffer payload)
    {
        switch (requestCode)
        {
            case 0xf1:
                // The name string starts at offset 16. The rewind afterwards rereads the two
                // leading longs for sendDynResult, whose buffer must be heap-backed for array() to
                // work.
                payload.position(16);
                ByteBuffer deviceName = getDeviceName(Interop.readString(payload));
                payload.position(0);
                Interop.sendDynResult(payload.getLong(), payload.getLong(), deviceName.array(), deviceName.limit());
                break;
            case 0xf2:
                setPort(payload.getInt());
                break;
            case 0xf3:
                payload.position(16);
                ByteBuffer frame = getPreviewFrame();
                payload.position(0);
                Interop.sendDynResult(payload.getLong(), payload.getLong(), frame.array(), frame.limit());
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public final ModuleType getCategory()
    {
        return ModuleType.Webserver;
    }
}

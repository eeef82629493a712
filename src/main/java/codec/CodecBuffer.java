package codec;

import java.nio.ByteBuffer;

/**
 * One MediaCodec input slot: the codec's buffer index, the buffer itself and its limit when it
 * was dequeued.
 */
public final class CodecBuffer {
    public int index;
    public ByteBuffer data;
    public int limit;
}

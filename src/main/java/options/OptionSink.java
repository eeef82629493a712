package options;

import java.io.ByteArrayOutputStream;

import fileworks.rpc.FileOperations;

/**
 * A write-only file kept in memory: data holds what was written once the file is closed. The
 * subclass decides which options (setOption) it takes.
 */
public abstract class OptionSink extends FileOperations.Stub {
	public final String name;
	public byte[] data;
	public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public OptionSink(String name) {
		this.name = name;
	}

	@Override
	public void close() {
		data = buffer.toByteArray();
	}

	@Override
	public int getLength() {
		return buffer.size();
	}

	@Override
	public int read(byte[] b, int offset, int length) {
		return -1;
	}

	@Override
	public int write(byte[] b, int offset, int length) {
		buffer.write(b, offset, length);
		return length;
	}

	@Override
	public long getPosition() {
		return buffer.size();
	}
}

package email;

/**
 * Base64 into chars, fed piece by piece: encode(in, n) takes n bytes, and a negative n ends the
 * input and writes the last group with its padding. The chars collect in buffer (from
 * readPosition to position) until readResults hands them out. With a lineLength above 0 every
 * line of that many chars, and the last one, ends with lineSeparator.
 */
public final class Base64Encoder {
	public static final char[] LINE_SEPARATOR = {'\r', '\n'};
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public final int lineLength;
	public final char[] lineSeparator;
	public char[] buffer;
	public int position;
	public int readPosition;
	private int bits, pending, lineChars;
	private boolean eof;

	public Base64Encoder(int lineLength, char[] lineSeparator) {
		this.lineLength = lineLength;
		this.lineSeparator = lineSeparator;
	}

	public void encode(byte[] in, int length) {
		if (eof)
			return;
		if (length < 0) {
			eof = true;
			makeRoom();
			if (pending > 0) {
				bits <<= 8 * (3 - pending);
				for (int i = 0; i < 4; i++)
					put(i <= pending ? ALPHABET[(bits >> (18 - 6 * i)) & 63] : '=');
			}
			if (lineLength > 0 && lineChars > 0)
				endLine();
			return;
		}
		for (int i = 0; i < length; i++) {
			makeRoom();
			bits = (bits << 8) | (in[i] & 0xff);
			if (++pending == 3) {
				for (int j = 0; j < 4; j++)
					put(ALPHABET[(bits >> (18 - 6 * j)) & 63]);
				bits = pending = 0;
				if (lineLength > 0 && lineChars >= lineLength)
					endLine();
			}
		}
	}

	/** Copies up to max ready chars into out; 0 when none are ready, -1 when all are out after the end. */
	public int readResults(char[] out, int max) {
		if (buffer == null)
			return eof ? -1 : 0;
		int n = Math.min(position - readPosition, max);
		System.arraycopy(buffer, readPosition, out, 0, n);
		readPosition += n;
		if (readPosition >= position)
			buffer = null;
		return n;
	}

	private void makeRoom() {
		if (buffer == null) {
			buffer = new char[8192];
			position = readPosition = 0;
		} else if (buffer.length - position < 4 + lineSeparator.length) {
			buffer = java.util.Arrays.copyOf(buffer, buffer.length * 2);
		}
	}

	private void put(char c) {
		buffer[position++] = c;
		lineChars++;
	}

	private void endLine() {
		System.arraycopy(lineSeparator, 0, buffer, position, lineSeparator.length);
		position += lineSeparator.length;
		lineChars = 0;
	}
}

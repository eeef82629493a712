package com.garbelio.webcam;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow: the native server's end of Interop.sendDynResult (the answer to a request whose
 * payload starts with two reply ids), keeping the last answer sent.
 */
@Implements(Interop.class)
public class DynReplies {
	public static byte[] last;

	@Implementation
	protected void sendMessagewllb(int id, long request, long session, byte[] reply, int len, boolean isNative) {
		last = Arrays.copyOf(reply, len);
	}

	/** The answer as a length-prefixed string whose length counts its closing 0. */
	public static String text() {
		int len = ByteBuffer.wrap(last).order(Interop.nativeByteOrder).getInt();
		return new String(last, 4, len - 1, StandardCharsets.UTF_8);
	}
}

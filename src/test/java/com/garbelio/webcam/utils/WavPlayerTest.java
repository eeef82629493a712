package com.garbelio.webcam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The browser's talk-back audio: a WAV stream that arrives in pieces is played from its header on. */
@RunWith(RobolectricTestRunner.class)
public class WavPlayerTest {

	public static byte[] wavHeader(int sampleRate, short channels, short bits) {
		ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(0).put("WAVEfmt ".getBytes()).putInt(16);
		b.putShort((short) 1).putShort(channels).putInt(sampleRate)
				.putInt(sampleRate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort(bits);
		b.put("data".getBytes()).putInt(0);
		return b.array();
	}

	@Test
	public void headerInPiecesThenPcmGoesToTrackInWholeBlocks() throws Exception {
		byte[] header = wavHeader(22050, (short) 2, (short) 16);
		WavPlayer player = new WavPlayer();

		player.writeAudio(header, 0, 20);
		assertNull("no track before the header is complete", player.track);

		player.writeAudio(header, 20, header.length - 20);
		assertNotNull(player.track);
		assertEquals(22050, player.sampleRate);
		assertEquals(AudioFormat.CHANNEL_OUT_STEREO, player.channelConfig);
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, player.encoding);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.track.getPlayState());

		int block = player.buffer.capacity();
		player.writeAudio(new byte[block + block / 2], 0, block + block / 2);
		assertEquals("only whole blocks are written", block, player.bytesWritten);
	}

	@Test(expected = WavPlayer.WavFormatException.class)
	public void unplayableSampleRateIsRefused() throws Exception {
		byte[] header = wavHeader(0, (short) 1, (short) 8);
		new WavPlayer().writeAudio(header, 0, header.length);
	}
}

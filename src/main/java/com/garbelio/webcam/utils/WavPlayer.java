/*
 * Plays a WAV byte stream that arrives in arbitrary pieces. writeAudio keeps appending to
 * headerBuffer and reparsing it from the start until the whole header is present. It then creates
 * a streaming AudioTrack from the header's channel count, sample rate and sample size, and feeds
 * it the remaining bytes. From then on audio passes through buffer, which goes to the track only
 * in full minBufferSize chunks. The tag arrays are the exact byte sequences the parser expects at
 * each header position.
 */
package com.garbelio.webcam.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class WavPlayer {
	public ByteArrayOutputStream headerBuffer = new ByteArrayOutputStream();
	public AudioTrack track;
	public ByteBuffer buffer;
	public int bytesWritten = 0;
	public int encoding;
	public int sampleRate;
	public int channelConfig;
	
	public final byte[] riffTag = new byte[] {82, 73, 70, 70}; 
	public final byte[] fmtTag = new byte[] {87, 65, 86, 69, 102, 109, 116, 32};
	public final byte[] audioFormatTag = new byte[] {1, 0};
	public final byte[] monoChannels = new byte[] {1, 0};
	public final byte[] stereoChannels = new byte[] {2, 0};
	public final byte[] bits8 = new byte[] {8, 0};
	public final byte[] bits16 = new byte[] {16, 0};
	public final byte[] dataTag = new byte[] {100, 97, 116, 97};
	public final byte[] listTag = new byte[] {76, 73, 83, 84};


	@SuppressWarnings("serial")
	public final class WavFormatException extends Exception {
	}

	/**
	 * Byte i supplies bits 8*i and up, and the mask removes sign extension, so {0x44, 0xAC, 0, 0}
	 * gives 0x44 + 0xAC*256 = 44100.
	 */
	public final int littleEndianToInt(byte[] bytes) {
		int ret = 0;
		for (int i = 0; i < bytes.length; i++)
			ret |= (0xFF & (short)bytes[i]) << (8 * i);
		return ret;
	}
	
	// Returns the index of the tag that matches the next bytes of the stream
	public final int readTag(DataInputStream stream, byte[][] possibleTags) throws WavFormatException {
		// Reads as many bytes as the first candidate holds, so all candidates must be the same
		// length. Running out of data or matching none throws WavFormatException, which writeAudio
		// takes as an incomplete or unsupported header.
		byte[] bytes = new byte[possibleTags[0].length];
		try {
			stream.readFully(bytes);
		} catch (IOException ex) {
			throw new WavFormatException();
		}
		for (int i = 0; i < possibleTags.length; i++)
			if (Arrays.equals(possibleTags[i], bytes))
				return i;
		throw new WavFormatException();
	}
	
    /**
     * Header parse failures never escape, because any exception during the parse means waiting for
     * more data. The method throws only when the parsed format gives no valid AudioTrack buffer
     * size.
     */
    public final void writeAudio(byte[] buffer, int offset, int length) throws WavFormatException {
    	if (track == null) {
    		// Collect data until the whole WAV header can be parsed
    		headerBuffer.write(buffer, offset, length);
    		
    		// The whole collected buffer is reparsed on each call, so the cost grows with the
    		// number of pieces that arrive before the header completes.
    		byte[] bytes = headerBuffer.toByteArray();
    		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
    		DataInputStream stream = new DataInputStream(in);
    		byte[] rest = null;
    		boolean success = true;
    		try {
    			readTag(stream, new byte[][] {riffTag});
    			stream.skip(4);
    			readTag(stream, new byte[][] {fmtTag});
    			byte[] intBytes = new byte[4];
    			stream.read(intBytes);
    			int fmtChunkSize = littleEndianToInt(intBytes);
    			// A format chunk over 255 bytes is rejected.
    			if (fmtChunkSize > 255)
    				throw new WavFormatException();
        		readTag(stream, new byte[][] {audioFormatTag});
        		final int[] channelCounts = new int[] {AudioFormat.CHANNEL_OUT_MONO, AudioFormat.CHANNEL_OUT_STEREO};
        		// The index of the matched tag picks mono or stereo output.
        		channelConfig = channelCounts[readTag(stream, new byte[][] {monoChannels, stereoChannels})];
        		stream.read(intBytes);
        		sampleRate = littleEndianToInt(intBytes);
        		stream.skip(6);
        		final int[] encs = new int[] {AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT};
        		encoding = encs[readTag(stream, new byte[][] {bits8, bits16})];
        		// The format fields read above total 16 bytes (2+2+4+6+2), so only the extra bytes
        		// are skipped: a size of 18 skips 2, and a size of 16 skips none.
        		stream.skip(fmtChunkSize - 16);
        		// A list chunk may sit before the data chunk; its length is read and its body
        		// skipped before the data tag is required.
        		int tagPos = readTag(stream, new byte[][] {dataTag, listTag});
        		if (tagPos == 1) {
        			stream.read(intBytes);
        			int otherSize = littleEndianToInt(intBytes);
        			stream.skipBytes(otherSize);
        			readTag(stream, new byte[][] {dataTag});
        		}
        		// Skips the data size field, leaving the stream at the first audio byte.
        		stream.skip(4);
    		} catch (Exception ex) {
    			success = false;
    		}
    		
    		if (success) {
    			// Whatever the parse did not consume is audio that came in with the header, and it
    			// is copied into rest.
    			int s = in.available();
    			rest = new byte[s];
    			System.arraycopy(bytes, bytes.length - s, rest, 0, s);
    		}
    		if (rest != null) {
    			int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
    			if (minBufferSize <= 0)
    				throw new WavFormatException();
				track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding, minBufferSize, AudioTrack.MODE_STREAM);
				// Reaching a playback marker stops and releases the track.
				track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
					public void onMarkerReached(AudioTrack track) {
						stopPlayback();
					}
					
					public void onPeriodicNotification(AudioTrack track) {
					}
				});
				track.play();
				this.buffer = ByteBuffer.allocate(minBufferSize);
    			
				// With track now set, this call takes the streaming branch, so audio that arrived
				// with the header plays before later data.
				writeAudio(rest, 0, rest.length);
				
				try {
					headerBuffer.close();
				} catch (IOException ex) {
				}
				// Dropped once playback starts and never touched again, because track stays
				// non-null.
				headerBuffer = null;
    		}
    	} else {
    		// Copies into the staging buffer and writes only whole buffers: with a 4096-byte
    		// minimum, 10000 bytes cause two writes of 4096 and leave 1808 waiting for the next
    		// call.
    		while (length > 0) {
    			int allowed = Math.min(this.buffer.remaining(), length);
    			this.buffer.put(buffer, offset, allowed);
    			offset += allowed;
    			length -= allowed;
    			if (this.buffer.remaining() == 0) {
    				byte[] data = this.buffer.array();
    				int amount = data.length;
    				track.write(data, 0, amount);
    				bytesWritten += amount;
        			((Buffer) this.buffer).rewind();
    			}
    		}
    	}
    }

    /**
     * Locks on the track and stops and releases it only while it is playing.
     */
    public final void stopPlayback() {
    	synchronized (track) {
    		if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
    			track.stop();
	    		track.release();
    		}
    	}
    }
}

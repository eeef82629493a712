/*
 * Wraps an Android MediaCodec set up as an AAC encoder for mono 44.1 kHz audio, with the bit rate
 * taken from preferences. createEncoder finds a working codec and caches its MediaCodecInfo so
 * later encoders skip the search. PCM comes from native code: encodeAvailable asks
 * Interop.aacRequestFrames to fill each held codec input buffer and then queues it. Encoded
 * packets come back through renderOutput and are passed to Interop.aacPacketData with the same
 * nativePtr. getFrameSize and encodeAvailable share the inherited inputBuffer and the frameReady
 * flag, so a buffer is fetched once and held until it is queued.
 */
package com.garbelio.webcam.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.garbelio.webcam.Interop;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class AacEncoder extends MediaCodecDecoder {

	/**
	 * Set only after a codec built from this info has been created, so later createEncoder calls
	 * go straight to createForCodec.
	 */
	public static MediaCodecInfo cachedCodecInfo;

	public long nativePtr;
	/**
	 * Reused for every output packet and replaced only when a packet is larger, so it may be
	 * longer than the packet and the real size is passed along.
	 */
	public byte[] frameBuffer;
	
	public static Prefs.SettingValue initLag = new Prefs.SettingValue(Prefs.IntPref.AacInitLag);

	public AacEncoder(MediaCodec codec, long nativePtr) {
		this.nativePtr = nativePtr;

		this.codec = codec;
		this.format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
		this.format.setInteger(MediaFormat.KEY_BIT_RATE, Prefs.getInt(Prefs.IntPref.AacBitrate));
		codec.configure(format, null/*Surface*/, null/*MediaCrypto*/, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();

		// Optional pause after starting the codec
		if (initLag.get() != 0) {
			try {
				// Waits initLag milliseconds after start; an interrupt is printed and the
				// constructor still finishes.
				Thread.sleep(initLag.get());
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {}
		}
		
		started = true;
	}

	public static AacEncoder createForCodec(MediaCodecInfo codecInfo, long nativePtr) {
		if (codecInfo == null)
			return null;
		MediaCodec codec;
		try {
			codec = MediaCodec.createByCodecName(codecInfo.getName());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return new AacEncoder(codec, nativePtr);
	}

	/**
	 * Tries three sources in order: the cached info, then the platform default AAC encoder, then
	 * every listed encoder that supports the type. Returns null when none of them works.
	 */
	public static AacEncoder createEncoder(long nativePtr) {
		if (cachedCodecInfo != null)
			return createForCodec(cachedCodecInfo, nativePtr);

		MediaCodec codec = null;
		try {
			codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (codec == null)
			return null;
		if (Build.VERSION.SDK_INT >= 18) {
			MediaCodecInfo info = codec.getCodecInfo();
			AacEncoder result = createForCodec(info, nativePtr);
			// The probe codec is only used to read its info; createForCodec opens its own instance
			// by name, so the probe is released either way.
			codec.release();
			if (result != null) {
				cachedCodecInfo = info;
				return result;
			}
		}

		for (MediaCodecInfo info : listCodecs()) {
			if (!info.isEncoder())
				continue;
			for (String type : info.getSupportedTypes()) {
				if ("audio/mp4a-latm".equals(type)) {
					AacEncoder result = createForCodec(info, nativePtr);
					if (result != null) {
						cachedCodecInfo = info;
						return result;
					}
					// Stops looking at this codec's other types after the first match, even when
					// creation failed, and moves on to the next codec.
					break;
				}
			}
		}
		return null;
	}

	@Override
	public final void queueInput(long timestamp, int duration) {
		super.queueInput(timestamp, duration);
		// Clearing the flag makes the next getFrameSize fetch a fresh input buffer instead of
		// reusing the one just queued.
		frameReady = false;
	}

	@Override
	public final void renderOutput(MediaCodec.BufferInfo info, ByteBuffer buffer, long timestamp) {
		int size = info.size;
		if (this.frameBuffer == null || this.frameBuffer.length < size)
			this.frameBuffer = new byte[size];

		((Buffer) buffer).position(info.offset);
		buffer.get(this.frameBuffer, 0, size);

		Interop.aacPacketData(this.nativePtr, timestamp, this.frameBuffer, size, info.flags);
	}

	public boolean frameReady = false;

	/**
	 * Returns the limit of the held input buffer as the number of bytes one frame needs, fetching
	 * a buffer first if none is held. A result of 0 means no buffer is available yet.
	 */
	public final int getFrameSize() {
		if (this.frameReady) {
			if (this.inputBuffer == null)
				return 0;
			return ((ByteBuffer) this.inputBuffer.data).limit();
		} else {
			this.inputBuffer = getInputBuffer();
			if (this.inputBuffer != null) {
				this.frameReady = true;
				return ((ByteBuffer) this.inputBuffer.data).limit();
			} else {
				return 0;
			}
		}
	}

	/**
	 * Fills and queues whole frames while enough input remains, and returns the bytes used. For
	 * example, with a frame size of 2048 and availsize 5000, it queues two frames and returns
	 * 4096; the other 904 bytes stay with the caller.
	 */
	public final int encodeAvailable(long nativePtr, int availsize, long timestamp) {
		int framesize = getFrameSize();
		if (this.inputBuffer == null || framesize <= 0)
			return 0;

		int consumed = 0;
		while (availsize >= framesize) {
			Interop.aacRequestFrames(nativePtr, (ByteBuffer) this.inputBuffer.data);
			// Every frame queued in one call gets the same timestamp and a duration of 0.
			super.queueInput(timestamp, 0);
			this.frameReady = false;
			consumed += framesize;
			availsize -= framesize;
			framesize = getFrameSize();
			if (framesize <= 0)
				break;
		}
		return consumed;
	}
}

/*
 * Wraps a MediaCodec decoder through the buffer-array API. Callers take an input slot with
 * getInputBuffer, fill it, submit it with queueInput, then call drainOutput, which passes each
 * decoded buffer with a shifted timestamp to the subclass's renderOutput. Input calls share the
 * single reused inputBuffer, while the trim and offset fields decide which output buffers are
 * rendered and how their times move.
 */
package com.garbelio.webcam.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import codec.CodecBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class MediaCodecDecoder {
	public MediaCodec codec;
	public ByteBuffer[] outputBuffers;
	public boolean started = false;
	public MediaFormat format;
	public long lastOutputTimeUs = 0;
	public long lastInputTimeUs = 0;
	public CodecBuffer inputBuffer;
	public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	public boolean trimmed = false;
	public long rangeEndUs = Long.MAX_VALUE - 1;
	public long rangeStartUs = -1;
	public long timeOffsetUs = 0;
	public long startOffsetUs = 0;

	/**
	 * From API 21 the regular-codec list is used; older versions enumerate the entries by index.
	 */
	public static MediaCodecInfo[] listCodecs() {
		if (Build.VERSION.SDK_INT >= 21) {
			MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
			return list.getCodecInfos();
		} else {
			MediaCodecInfo[] ret = new MediaCodecInfo[MediaCodecList.getCodecCount()];
			for (int i = 0; i < ret.length; i++)
				ret[i] = MediaCodecList.getCodecInfoAt(i);
			return ret;
		}
	}

	/**
	 * Keeps dequeuing until the codec reports try-again-later or an unknown negative status, so
	 * timeout bounds each wait, not the whole drain. Returns 1 if at least one buffer was
	 * released, else 0.
	 */
	public final int drainOutput(int timeout) {
		if (outputBuffers == null)
			refreshOutputBuffers();
		boolean result = false;

		do {
			int decoderStatus = codec.dequeueOutputBuffer(bufferInfo, timeout);
			if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER)
				break;

			if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				refreshOutputBuffers();
				continue;
			} else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
				continue;
			else if (decoderStatus < 0)
				break;

			ByteBuffer buffer = outputBuffers[decoderStatus];
			// Keeps the highest output time seen, not simply the latest one.
			lastOutputTimeUs = Math.max(bufferInfo.presentationTimeUs, lastOutputTimeUs);
			long realTime = bufferInfo.presentationTimeUs;
			// When trimmed, buffers at or past rangeEndUs are rendered only if they carry flags,
			// shifted by timeOffsetUs; earlier ones are shifted by startOffsetUs. Otherwise only
			// times above rangeStartUs render: with its default of -1, a buffer at 0 us passes and
			// is rendered at 0 - timeOffsetUs.
			if (trimmed) {
				if (realTime >= rangeEndUs) {
					if (bufferInfo.flags > 0)
						renderOutput(bufferInfo, buffer, realTime - timeOffsetUs);
				} else
					renderOutput(bufferInfo, buffer, realTime - startOffsetUs);
			} else {
				if (realTime > rangeStartUs)
					renderOutput(bufferInfo, buffer, realTime - timeOffsetUs);
			}

			// Released without rendering to a surface, after renderOutput has used the contents.
			codec.releaseOutputBuffer(decoderStatus, false);
			result = true;
		} while (true);

		return result ? 1 : 0;
	}

	public abstract void renderOutput(MediaCodec.BufferInfo bufferInfo, ByteBuffer buffer, long presentationTimeUs);

	public final void refreshOutputBuffers() {
		outputBuffers = codec.getOutputBuffers();
	}

	/**
	 * Blocks with no timeout until an input slot is free, then points the one reused CodecBuffer
	 * at it in native byte order, so a caller still holding the previous result sees it change.
	 */
	public final CodecBuffer getInputBuffer() {
		ByteBuffer[] buffers = codec.getInputBuffers();
		int inputBufferIndex = codec.dequeueInputBuffer(-1);
		if (inputBufferIndex >= 0) {
			if (inputBuffer == null)
				inputBuffer = new CodecBuffer();
			inputBuffer.index = inputBufferIndex;
			inputBuffer.data = buffers[inputBufferIndex].order(ByteOrder.nativeOrder());
			inputBuffer.limit = ((ByteBuffer)inputBuffer.data).limit();
		} else
			return null;
		return inputBuffer;
	}

	/**
	 * Rewinds and queues the buffer from position 0 up to its limit, so the limit must equal the
	 * filled length. Does nothing before the first successful getInputBuffer.
	 */
	public void queueInput(long time, int flags) {
		if (inputBuffer == null)
			return;
		
		ByteBuffer byteBuffer = (ByteBuffer) inputBuffer.data;
		((Buffer) byteBuffer).rewind();
		lastInputTimeUs = Math.max(time, lastInputTimeUs);
		codec.queueInputBuffer(inputBuffer.index, 0, byteBuffer.limit(), time, flags);
	}

	/**
	 * Stops and releases the codec once; later calls do nothing because the field is cleared.
	 */
	public void release() {
		if (codec != null) {
			codec.stop();
			codec.release();
			codec = null;
		}
	}
}

/*
 * Drives a camera2 device behind CameraHandle. Opening takes two steps: the first openCamera call
 * asks CameraManager for the device, and stateCallback.onOpened calls openCamera again with force
 * set. That second call builds a YUV frame reader and a single-image JPEG reader and opens a
 * capture session on them together with the preview surface. sendRepeatingRequest starts the
 * repeating preview and sends any pending autofocus trigger. repeatingCallback then runs after
 * each frame: it takes a requested still and follows the AF state until pendingCallbacks can be
 * fired. The af*, photoRequested, repeating and opening flags form the state shared by these
 * callbacks; release clears it.
 */
package com.garbelio.webcam.utils;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.navigation.fragment.b_2;

import com.garbelio.webcam.Interop;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

/** Implementation of the CameraHandle interface for Android API>20. */
final public class Camera2Source implements CameraHandle{
	
	/** The id of the camera. */
	public final String cameraId;
	
	/** The opened camera device. */
	public CameraDevice cameraDevice;
	
	/** The camera characteristics. */
	public CameraCharacteristics characteristics;
	/** The camera manager. */
	public CameraManager cameraManager;
	/** Readers for photos and preview frames. */
	public ImageReader photoReader, frameReader;
	/** The number of images that the reader can hold. */
	public int maxImages = 2;
	/** The current session. */
	public CameraCaptureSession captureSession;
	/** The current settings. */
	public Camera2Parameters settings;
	/** Receives the JPEG data of a taken photo. */
	public FrameListener jpegCallback;
	/** Consumes the preview frames. */
	public FrameConsumer frameListener;	
	/** The capture callback. */
	public EmptyCaptureCallback captureCallback = new EmptyCaptureCallback();

	/**
	 * Has no overrides, so the results of a still capture are ignored; the JPEG arrives through
	 * photoReader.
	 */
	public static final class EmptyCaptureCallback extends CameraCaptureSession.CaptureCallback{}
	
	/** The repeating callback. */
	public CameraCaptureSession.CaptureCallback repeatingCallback = new CameraCaptureSession.CaptureCallback(){
		
		@Override public void onCaptureStarted(
				CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber
				){
			super.onCaptureStarted(session, request, timestamp, frameNumber);
		}

		@Override public void onCaptureCompleted(
				CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result
				){
			super.onCaptureCompleted(session, request, result);
			// The field is copied to a local because release can null it at any time; a null
			// device means the source was released and the frame is ignored.
			CameraDevice cameraDevice = Camera2Source.this.cameraDevice;
			if (cameraDevice == null) return;

			/* Take a photo if requested. */
			if (photoRequested){
				try{
					CaptureRequest.Builder photoBuilder;
					photoBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
					// The flag is cleared only after the builder was created, so if
					// createCaptureRequest throws, the photo is tried again on the next frame.
					photoRequested = false;
	
					settings.applyParameters(photoBuilder);
					// Only the photo reader is a target, so the still does not feed the preview
					// surfaces.
					photoBuilder.addTarget(photoReader.getSurface());
					session.capture(photoBuilder.build(), captureCallback, null);
				}catch (CameraAccessException ex){
					ex.printStackTrace();
				}
			}
			
			/* Read the current AF state. */
			Integer afState = (afSweeping || afLocked)
					? result.get(CaptureResult.CONTROL_AF_STATE)
					: null;
			
			/* Check if we're still in AF Locked mode.*/
			if (afLocked){
				// A null state counts as 0, which is not a locked state. Lock mode ends as soon as
				// the state leaves both FOCUSED_LOCKED and NOT_FOCUSED_LOCKED.
				switch (afState != null ? afState : 0){
					case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
						break;
					case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
						break;
					default:
						afLocked = false;
				}
			}
			
			/* Wait until an AF sweep is complete. */
			if (afSweeping){
				
				// A device that reports no AF state ends the sweep at once, fires the callbacks
				// with false and does not enter lock mode.
				if (afState == null){
					fireFocusCallbacks(false);
					afSweeping = false;
				}
				
				else if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED){
					fireFocusCallbacks(true);
					afSweeping = false;
					afLocked = true;
				}
				
				else if (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED){
					fireFocusCallbacks(false);
					afSweeping = false;
					afLocked = true;
				}
				
			}
			
		}
		
	};

	/** Whether auto-focus has been requested. */
	public boolean afTriggerPending = false;
	/** Whether we're doing an auto-focus sweep. */
	public boolean afSweeping = false;
	/** Whether to cancel the current auto-focus. */
	public boolean afCancelRequested = false;
	/** Whether we're in AF locked mode. */
	public boolean afLocked = false;
	
	/* Focus confirmation callbacks waiting to be fired. */
	public LinkedList<PreviewTask> pendingCallbacks = new LinkedList<PreviewTask>();
	
	/**
	 * Starts a focus cycle if auto-focus is in use, and saves the passed callback for later.
	 * The callback will be fired when the cycle is complete.
	 */
	@Override public void setReadyCallback(final PreviewTask callback){
		
		/* Disable (and fire) focus callbacks if necessary. */
		final String sceneMode = (String)settings.store
				.get(0, Camera2Parameters.sceneModeKey);
		// afMode is assigned inside the condition, so the focus mode is read only when the scene
		// mode is auto or face_priority. For example, scene "auto" with focus "off" skips the
		// sweep and calls onReady at once.
		String afMode;
		
		boolean useAf =
				("auto".equals(sceneMode) || "face_priority".equals(sceneMode))
				&&
				(afMode = (String)settings.store.get(0, Camera2Parameters.focusModeKey)) != null
				&&
				!"off".equals(afMode) && !"edof".equals(afMode);
		
		/* Start af scan. */
		if (useAf){
			// If a sweep is already running, the callback waits for it and no new trigger is sent.
			pendingCallbacks.add(callback);
			if (!afSweeping){
				// The trigger is only marked here; sendRepeatingRequest sends it with the next
				// repeating request it builds.
				afTriggerPending = true;
				afCancelRequested = false;
				settings.attach(Camera2Source.this);
			}
		}
		/* Don't wait for sweep. */
		else callback.onReady();
			
	}
	
	/** Reports an error with the camera. */
	@Override public void reportError(final Throwable error){
		b_2.t(error);
		final CameraFactory.EmptyListener callback = this.callback;
		if (callback != null){
			((CamPreview)callback).scheduleRefresh();
		}
	}

	/** Configures the number of images that can be buffered at a time. */
	@Override public void configure(final int screenWidth, final int screenHeight, final int imageBufferCount){
		// Clamped to at least 1, so 0 or negative counts become 1. The value is only used when
		// openCamera builds the frame reader, so it applies from the next open.
		maxImages = imageBufferCount;
		if (maxImages < 1) maxImages = 1;
	}
	
	@Override public void setFrameListener(final FrameListener frameListener){
		this.jpegCallback = frameListener;
		// The photo is taken in onCaptureCompleted of the next repeating frame, so it needs a
		// running repeating request.
		photoRequested = true;
	}
	
	/** Cancels the current auto-focus sweep. */
	@Override public void startPreview(){
		// Marks an AF cancel for the next sendRepeatingRequest and at once releases every waiting
		// callback with false. It also runs after each photo.
		afCancelRequested = true;
		afTriggerPending = true;
		fireFocusCallbacks(false);
		settings.attach(Camera2Source.this);
	}
	
	/** Fires all current focus callbacks. */
	public final void fireFocusCallbacks(boolean success){
		// Every queued callback runs, then the list is emptied.
		for (PreviewTask localCallback : pendingCallbacks){
			localCallback.onReady();
		}
		pendingCallbacks.clear();
	}
	
	public boolean repeating;
	public boolean opening;
	/** Starts the preview. */
	public final void sendRepeatingRequest(CaptureRequest.Builder previewBuilder){
		try{

			// Without a session there is nothing to repeat on; repeating stays false.
			if (captureSession == null) return;
			// The preview surface and the frame reader are targets, but photoReader is not; stills
			// are sent separately.
			previewBuilder.addTarget(previewHolder.getSurface());
			previewBuilder.addTarget(frameReader.getSurface());
			
			/* An AF sweep is requested and will be initiated by this call. */
			if (afTriggerPending){
				// The pending trigger is used up here, so later rebuilds of the request do not
				// trigger again.
				afTriggerPending = false;
				afSweeping = true;
				// A cancel never starts a sweep: callbacks are fired with false straight away.
				if (afCancelRequested){
					previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,  CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
					afSweeping = false;
					fireFocusCallbacks(false);
					Log.i("IPWC2", "Canceling AF Sweep");
				}
				else{
					previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,  CameraMetadata.CONTROL_AF_TRIGGER_START);
					Log.i("IPWC2", "Starting AF Sweep");
				}
			}
			
			captureSession.setRepeatingRequest(previewBuilder.build(), repeatingCallback, null);
			// Setting repeating and clearing opening make later unforced openCamera calls return
			// early.
			repeating = true;
			opening = false;
		}catch (CameraAccessException ex){
			ex.printStackTrace();
		}		
	}
	
	public CameraFactory.EmptyListener callback;
	
	public void openCamera(final CameraFactory.EmptyListener callback, boolean force) {
		
		// Unforced calls are ignored while the camera is opening or already repeating; onOpened
		// passes force to get past this.
		if (!force && (repeating || opening)){
			return;
		}
		
		this.callback = callback;
		opening = true;
		
		if (cameraDevice == null)
		{
			try{
				b_2.s("IPWC2", "Opening new camera2");
				// Opening is asynchronous; stateCallback.onOpened stores the device and calls back
				// in with force set.
				cameraManager.openCamera(cameraId, stateCallback, null);
			}catch (final CameraAccessException ex){
				b_2.t(ex);
				final CameraFactory.EmptyListener cb = this.callback;
				if (cb != null){
					((CamPreview)cb).scheduleRefresh();
				}
				ex.printStackTrace();
			}
		}
		else
		{
			b_2.s("IPWC2", "Reusing Camera2");
			
			/* Close any existing ImageReader. */
			if (frameReader != null){
				// The old reader is closed before its replacement is made, so its surface is not
				// part of the new session.
				frameReader.close();
				frameReader = null;
			}

			/* Create the ImageReader. */
			Size2 reader = settings.getPreviewSize();
			b_2.s("IPWC2", "Creating imReader " + reader.width + "x" + reader.height);
			// Holds up to maxImages YUV frames at the current preview size.
			frameReader = ImageReader.newInstance(reader.width, reader.height, ImageFormat.YUV_420_888, maxImages);
			
			/* Build the output surfaces list. */
			final ArrayList<Surface> surfaceList = new ArrayList<Surface>();
			// previewHolder must have been set by setPreviewDisplay before the device opens.
			final Surface previewSurface = previewHolder.getSurface();
			surfaceList.add(previewSurface);
			frameReader.setOnImageAvailableListener(new PreviewImageListener(), null);
			surfaceList.add(frameReader.getSurface());
			
			{	
				b_2.s("IPWC2", "Creating photoReader");
				Size2 photoSize = settings.getPhotoSize();
				if (photoReader != null) photoReader.close();
				photoReader = null;
				// Capacity 1 suffices because only one still is requested at a time.
				photoReader = ImageReader.newInstance(photoSize.width, photoSize.height, ImageFormat.JPEG, 1);
				
				photoReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener(){

					@Override public void onImageAvailable(ImageReader source){
						
						boolean hasJpeg = false;
						final Image image = source.acquireNextImage();
						if (image != null){
							final Image.Plane[] planes = image.getPlanes();
							// A JPEG image has exactly one plane; any other layout counts as no
							// JPEG.
							if (planes != null && planes.length == 1){
								FrameListener dataListener = jpegCallback;
								if (dataListener != null){
									hasJpeg = true;
									// The listener gets the plane buffer directly, and the image
									// is closed right after, so it must consume the buffer during
									// the call.
									dataListener.onFrame(planes[0].getBuffer());
								}
							}	
							image.close();
						}
						if (!hasJpeg){
							/* Fire capture callback with an empty array. */
							FrameListener dataListener = jpegCallback;
							if (dataListener != null){
								// A failed or empty capture still reaches the listener, as a
								// zero-length buffer.
								dataListener.onFrame(ByteBuffer.wrap(new byte[0]));
							}
						}
						/* Restart Preview. */
						startPreview();
					}
					
				}, null);
				surfaceList.add(photoReader.getSurface());
			}
			
			
			try{
				
				/* Create the capture session. */
				CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
		
					@Override public void onConfigured(final CameraCaptureSession session){
						
						/* Check if we were released while waiting. */
						CameraDevice cameraDevice = Camera2Source.this.cameraDevice;
						// The device may have been released while the session was being
						// configured; in that case the session is not kept.
						if (cameraDevice == null) return;
		
						/* Start the preview. */
						captureSession = session;
						try{
							cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
							settings.attach(Camera2Source.this);
						}catch (final UnsupportedOperationException ex){
							b_2.t(ex);
							final CameraFactory.EmptyListener cb = Camera2Source.this.callback;
							if (cb != null){
								((CamPreview)cb).scheduleRefresh();
							}
						}catch(final CameraAccessException ex){
							b_2.t(ex);
							ex.printStackTrace();
						}
		
					}
		
					@Override public void onConfigureFailed(final CameraCaptureSession session){
						b_2.s("IPWC2","Configure failed");
						
						final CameraFactory.EmptyListener cb = Camera2Source.this.callback;
						if (cb != null){
							new Exception("Capture configuration failed");
							((CamPreview)cb).scheduleRefresh();
						}
						
					}
		
				};
						
				final Surface holder = previewSurface;
				// An invalid preview surface skips session creation and goes straight to the
				// failure path, which schedules a refresh.
				if (holder.isValid()) {
					cameraDevice.createCaptureSession(surfaceList, sessionStateCallback, null);
				}
				else{
					b_2.s("IPWC2","Surface invalid");
					sessionStateCallback.onConfigureFailed(captureSession);
				}
				
			}
			catch (final CameraAccessException ex){
				b_2.t(ex);
				ex.printStackTrace();
			}
			
		}	
	}
	
	public CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

		@Override public void onDisconnected(final CameraDevice cameraDevice){
			// Closes the device and clears the session and flags. Pending callbacks see null and stop.
			cameraDevice.close();
			release();
		}

		@Override public void onError(final CameraDevice cameraDevice, final int error){
			// Only logs the error code and schedules a refresh; the device is not closed here.
			b_2.s("IPWC2", String.format("Camera2 Error: %d", error));
			final CameraFactory.EmptyListener callback = Camera2Source.this.callback;
			if (callback != null){
				new Exception("Camera2 onError");
				((CamPreview)callback).scheduleRefresh();
			}
		}

		@Override public void onOpened(final CameraDevice cameraDevice) {
			
			b_2.s("IPWC2", "Opened Camera2");
			Camera2Source.this.cameraDevice = cameraDevice;
			// Calling again with force, now with a device, builds the readers and the capture
			// session.
			openCamera(Camera2Source.this.callback, true);
		}

	};

	/** Initializes a new instance of the Camera2Source class. */
	public Camera2Source(CameraManager manager, String cameraId, CameraSettings settings) throws IOException{
		this.cameraId = cameraId;
		cameraManager = manager;
		
		/* Load camera characteristics. */
		try {
			// Any failure to read characteristics reaches the caller as an IOException.
			characteristics = manager.getCameraCharacteristics(cameraId);
		}
		catch (CameraAccessException ex) {
			b_2.t(ex);
			ex.printStackTrace();
			throw new IOException(ex);
		}
		catch (RuntimeException ex) {
			b_2.t(ex);
			throw new IOException(ex);
		}
		// Settings passed in must be Camera2Parameters or the cast throws; null builds new ones
		// from the characteristics.
		this.settings = (Camera2Parameters)settings;
		if (this.settings == null) this.settings = new Camera2Parameters(characteristics);
		
		// Settings keep a back-reference to this source.
		this.settings.cameraSource = this;
	}

	/** Returns the selected camera's settings.*/
	@Override public CameraSettings getSettings(){
		return settings;
	}
	
	@Override public void setPreviewDisplay(final SurfaceHolder holder){
		// Only stores the holder; its surface is read when the session is built.
		previewHolder = holder;
	}
	
	@Override public void stopPreview(){
		// Closes the session and the device, so the next setStateListener opens the device from
		// scratch.
		release();
	}
	
	@Override public void setStateListener(CameraFactory.EmptyListener callback){
		// Not forced, so it does nothing while an open is in progress or a preview is repeating.
		openCamera(callback, false);
		
	}
	
	@Override public void setSizeListenerRegistrar(final FrameConsumer consumer){
		frameListener = consumer;
	}
	
	@Override public void release(){
		// The flags are cleared first, so a later openCamera is not blocked; the session is closed
		// before its device.
		opening = false;
		repeating = false;
		final CameraCaptureSession session = captureSession;
		if (session != null){
			session.close();
			captureSession = null;
		}
		final CameraDevice currentDevice = cameraDevice;
		if (currentDevice != null){
			currentDevice.close();
			cameraDevice = null;
		}
	}
	
	public SurfaceHolder previewHolder;
	public boolean photoRequested = false;
	/** Whether the plane layout has been logged already. */
	public boolean sizeLogged = false;
	
	public final class PreviewImageListener implements ImageReader.OnImageAvailableListener
	{
		/**
		 * A single frame wrapper and a time offset are kept per listener and reused for every
		 * image.
		 */
		public ImageFrame frame = new ImageFrame();
		public long timeOffset;
		
		public final class ImageFrame implements CameraHandle.FrameWriter{
			public Image image;
			@Override public void onSize(int width, int height){
					// Takes three planes in Y, U, V order, as YUV_420_888 provides.
					Image.Plane[] planes = image.getPlanes();
					final Image.Plane yPlane = planes[0];
					final Image.Plane uPlane = planes[1];
					final Image.Plane vPlane = planes[2];
					
					// Set once, from the first image: elapsedRealtime in ms minus the image
					// timestamp converted from ns to ms.
					if (timeOffset == 0) timeOffset =
							SystemClock.elapsedRealtime()
							- image.getTimestamp() / 1000000;
					
					ByteBuffer y = yPlane.getBuffer();
					ByteBuffer u = uPlane.getBuffer();
					ByteBuffer v = vPlane.getBuffer();
					
					// Strides and buffer sizes are logged once per source through sizeLogged.
					if (!sizeLogged){
						sizeLogged = true;
						
						b_2.v("yrs", yPlane.getRowStride());
						b_2.v("yps", yPlane.getPixelStride());
						b_2.v("ybs", y.remaining());
						b_2.v("urs", uPlane.getRowStride());
						b_2.v("ups", uPlane.getPixelStride());
						b_2.v("ubs", u.remaining());
						b_2.v("vrs", vPlane.getRowStride());
						b_2.v("vps", vPlane.getPixelStride());
						b_2.v("vbs", v.remaining());
						
						b_2.u("cpa", false);
						
					}
					
					
					long timeAfterEpoch = image.getTimestamp() / 1000;
					// Microseconds: with an offset of 10 ms and an image timestamp of
					// 10,023,000,000 ns, now = 10,000 + 10,023,000 = 10,033,000.
					final long now = timeOffset * 1000 + timeAfterEpoch;
			
					Interop.frameData(
							width, height,
							y, yPlane.getRowStride(),
							u, uPlane.getRowStride(), uPlane.getPixelStride(),
							v, vPlane.getRowStride(), vPlane.getPixelStride(),
							now
							);
			}
		}

		@Override
		public void onImageAvailable(ImageReader source) {
			
			// The image is closed after the consumer returns, which frees a reader slot;
			// frame.image is valid only during setSizeListener.
			final Image image = source.acquireNextImage();
			if (image != null){
				final FrameConsumer callback = frameListener;
				if (callback != null){
					frame.image = image;
					callback.setSizeListener(frame);
					frame.image = null;
				}
				
				image.close();
			}
			else{
				Log.v("IPWC2","Image is null");
			}
			
		}
		
	}

}

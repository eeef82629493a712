/*
 * Wraps the legacy android.hardware.Camera API behind CameraHandle. The constructor opens the
 * camera by id and adopts or builds a CameraParameters. configure allocates the preview callback
 * buffers. setSizeListenerRegistrar installs the preview callback and queues those buffers once;
 * each frame is lent to the consumer through frameHolder and then handed back to the camera.
 * setFrameListener can write GPS EXIF parameters, then takes a picture whose JPEG bytes reach the
 * listener.
 */
package com.garbelio.webcam.utils;

import android.hardware.Camera;
import android.location.Location;
import android.os.Build;
import android.view.SurfaceHolder;

import androidx.navigation.fragment.b_2;

import com.garbelio.webcam.Interop;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import webcam.dispatch.ModuleType;
import webcam.dispatch.WebserverDispatcher;

/** Implementation of the CameraHandle interface on top of the legacy Camera API. */
public final class Camera1Source implements CameraHandle{
	
	/**
	 * Preview callback buffers, each computeFrameSize bytes; null when the count is zero or
	 * allocation failed.
	 */
	public byte[][] frameBuffers;
	
	/**
	 * Set once the buffers are handed to the camera, so later registrations do not queue them a
	 * second time.
	 */
	public boolean buffersQueued = false;
	@Override public void configure(int screenWidth, int screenHeight, int imageBufferCount){
		
		// A count of zero drops the buffers and clears buffersQueued, so the next registration
		// queues again; the allocating path leaves buffersQueued as it was.
		if (imageBufferCount == 0){
			frameBuffers = null;
			buffersQueued = false;
			return;
		}
		
		int frameSize = computeFrameSize(screenWidth, screenHeight);
		
		/* Try to allocate buffers. */
		try {
			frameBuffers = new byte[imageBufferCount][];
			for (int i = 0; i < frameBuffers.length; i++){
				frameBuffers[i] = new byte[frameSize];
			}
		} catch(OutOfMemoryError ex){
			frameBuffers = null;
		}
		
		
	}
	
	/** Size of a frame whose luma and chroma rows are aligned to 16 bytes. */
	public static int computeFrameSize(int width, int height) {
		// Rounds the luma row up to 16 bytes, then the half-width chroma row to 16 as well. For
		// 100x50: width_y = 112 and width_uv = ceil(56/16)*16 = 64, giving 112*50 + 2*64*50/2 =
		// 5600 + 3200 = 8800 bytes.
		int width_y = (int)Math.ceil((double)width / 16) * 16;
		int width_uv = (int)Math.ceil((double)(width_y/2) / 16) * 16;
		// Multiplying by 2 before dividing by 2 keeps the chroma total exact for odd heights.
		return width_y * height + 2 * width_uv * height / 2;
	}
	
	@Override public void setFrameListener(final FrameListener frameListener){
		
		// A nonzero value selects the location source to read from the webserver endpoint; zero
		// leaves the EXIF parameters untouched.
		final int location = Prefs.getInt(Prefs.IntPref.PhotoStoreExifLocation);
		if (location != 0){
			
			Camera.Parameters params = camera.getParameters();
			// Stale GPS data is cleared first, so if no location is available the picture carries
			// none.
			params.removeGpsData();
			WebserverDispatcher webserver = (WebserverDispatcher)
					Interop.getEndpoint(ModuleType.Webserver);
			if (webserver != null){
				Location sourceLocation = webserver.getLocation(location);
				if (sourceLocation != null){
					if (sourceLocation.hasAltitude()){
						params.setGpsAltitude(sourceLocation.getAltitude());
					}else{
						// A fix without altitude is written as altitude 0.
						params.setGpsAltitude(0);
					}
					String provider = sourceLocation.getProvider();
					if (provider  == null) provider = "unknown";
					params.setGpsProcessingMethod(provider.toUpperCase());
					
					params.setGpsLatitude(sourceLocation.getLatitude());
					params.setGpsLongitude(sourceLocation.getLongitude());
					
					long timeUtc = sourceLocation.getTime();
					// Location.getTime is in milliseconds and the GPS timestamp is in seconds, so
					// 5999 ms becomes 5 s.
					params.setGpsTimestamp(timeUtc/1000);
				}
			}
			camera.setParameters(params);
		}
		
		// No shutter or raw callback is given, so only the JPEG callback runs; its bytes are
		// wrapped without copying.
		camera.takePicture(null, null,new Camera.PictureCallback(){
			@Override public void onPictureTaken(byte[] data, Camera camera){
				frameListener.onFrame(ByteBuffer.wrap(data));
			}
		});
		
	}

	@Override public void setPreviewDisplay(final SurfaceHolder holder)
			throws IOException{
		camera.setPreviewDisplay(holder);
		// For any camera other than the front-facing id, on the device whose Build.DEVICE equals
		// that literal, the preview is rotated by 180 degrees.
		if (cameraId != Camera.CameraInfo.CAMERA_FACING_FRONT && Build.DEVICE.equals("bullhead")){
			camera.setDisplayOrientation(180);
		}
	}

	@Override public void stopPreview(){
		camera.stopPreview();
	}

	/**
	 * Stores the listener that reportError uses, then starts the preview.
	 */
	@Override public void setStateListener(CameraFactory.EmptyListener callback){
		this.callback = callback;
		camera.startPreview();
	}

	@Override public void startPreview(){
		camera.cancelAutoFocus();
	}
	
	/**
	 * The refresh is scheduled on the stored listener, which is cast to CamPreview; nothing
	 * happens when no listener was set.
	 */
	@Override public void reportError(Throwable error){
		final CameraFactory.EmptyListener cb = callback;
		if (cb != null){
			((CamPreview)cb).scheduleRefresh();
		}
	}

	@Override public void release(){
		camera.release();
	}

	public CameraParameters settings;

	@Override public CameraSettings getSettings(){
		return settings;
	}

	public int cameraId;
	public CameraFactory.EmptyListener callback;
	public Camera camera;

	public Camera1Source(int cameraId, CameraSettings smartSettings) throws IOException{
		/* Open the camera. */
		
		b_2.s("IPWebcam", "Creating Camera1");
		
		this.cameraId = cameraId;
		
		camera = null;
		try{
			Method colorEffectMethod = CameraParameters.getColorEffectMethod;
			// Camera.open throws a RuntimeException when the camera cannot be opened; it is
			// swallowed so that the null check below turns it into an IOException.
			camera = Camera.open(cameraId);
		}catch (RuntimeException ex){}
		if (camera == null) throw new IOException("Cannot open camera");

		/* Read capabilities if necessary. */
		if (smartSettings == null || !(smartSettings instanceof CameraParameters)){
			settings = new CameraParameters(Camera1Source.this);
		}
		else{
			settings = (CameraParameters)smartSettings;
			// A CameraParameters passed in is reused, but its capabilities are read again from
			// this camera.
			settings.readCapabilities(this);
		}
		
	}
	
	/**
	 * Holds the current preview frame only for the length of one synchronous consumer call.
	 */
	public final class ByteFrame implements CameraHandle.FrameWriter{
		public byte[] data = null;
		@Override public void onSize(int width, int height){

			CheatUtils.pushFrameData(width, height, data);
		}
	}
	
	public ByteFrame frameHolder = new ByteFrame();
	/**
	 * A null consumer removes the preview callback, but buffers are still queued on the first
	 * call.
	 */
	@Override public void setSizeListenerRegistrar(final FrameConsumer consumer){
		
		/* Register the preview callback. */
		if (consumer == null){
			camera.setPreviewCallbackWithBuffer(null);
		}
		else{
			camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback(){

				@Override	public void onPreviewFrame(byte[] data, Camera camera){
					
					// The data is exposed to the consumer only during setSizeListener and then
					// cleared, so nothing keeps a reference to a buffer the camera will overwrite.
					frameHolder.data = data;
					consumer.setSizeListener(frameHolder);
					frameHolder.data = null;
					// Returning the buffer to the camera's queue lets it be filled again;
					// with-buffer callbacks drop frames when no buffer is queued.
					camera.addCallbackBuffer(data);
					
				}

			});
		}
		
		if (!buffersQueued){
			buffersQueued = true;
			
			if (frameBuffers != null){
				for (int i = 0; i < frameBuffers.length; i++){
					camera.addCallbackBuffer(frameBuffers[i]);
				}
			}
			else{
				camera.addCallbackBuffer(null);
			}
			
		}
		
	}

	@Override public void setReadyCallback(final PreviewTask task){
		// task.onReady runs when the focus attempt ends, whether or not it succeeded.
		camera.autoFocus(new Camera.AutoFocusCallback(){
			@Override public void onAutoFocus(boolean success, Camera arg1){	task.onReady(); }
		});
	}

}

package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import com.garbelio.webcam.BackCamera;
import com.garbelio.webcam.DynReplies;
import com.garbelio.webcam.Interop;
import com.garbelio.webcam.NativeSide;
import com.garbelio.webcam.Rolling;
import com.garbelio.webcam.WebServer;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Camera1Source;
import com.garbelio.webcam.utils.H264Encoder;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.WavPlayer;
import com.garbelio.webcam.utils.WavPlayerTest;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import webcam.dispatch.ModuleType;

/** What the web server's requests make the native server ask of the Java endpoints. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DynReplies.class)
public class WebEndpointsTest {
	@After
	public void endRollings() {
		NativeSide.endRollings();
	}

	@Before
	public void fresh() {
		NativeSide.freshEndpoints();
		DynReplies.last = null;
	}

	/** A message as the native server lays it out: longs, ints, length-prefixed strings and bytes. */
	static byte[] payload(Object... args) {
		ByteBuffer b = ByteBuffer.allocate(16384).order(Interop.nativeByteOrder);
		for (Object a : args) {
			if (a instanceof Long) b.putLong((Long) a);
			else if (a instanceof Integer) b.putInt((Integer) a);
			else if (a instanceof String) Interop.writeString(b, (String) a);
			else b.putInt(((byte[]) a).length).put((byte[]) a);
		}
		return b.array();
	}

	/** Sent from the server's own thread, since the answer waits for the camera thread (the main looper). */
	static void sendFromServerThread(String name, byte[] payload) throws InterruptedException {
		Thread server = new Thread(() -> NativeSide.send(name, payload));
		server.start();
		while (server.isAlive()) {
			ShadowLooper.idleMainLooper();
			server.join(10);
		}
	}

	static WebServer startWebServer() {
		return Robolectric.buildService(WebServer.class, new Intent().putExtra("intent", new Intent()))
				.create().startCommand(0, 1).get();
	}

	@Test
	public void aSettingChangeReachesTheCameraAndPrefsAndTheStatusJson() throws Exception {
		BackCamera.install();
		Rolling rolling = BackCamera.startRolling();
		NativeSide.send("RpcSetCameraSetting", payload(0L, 0L, 0, "2")); // 0: exposure
		ShadowLooper.idleMainLooper();
		Camera camera = ((Camera1Source) rolling.endpointManager.core.camera).camera;
		assertEquals(2, camera.getParameters().getExposureCompensation());
		assertEquals(2, Prefs.getInt(Prefs.IntPref.ExposureCompensation));
		sendFromServerThread("RpcGetStatusJsonInternals", payload(0L, 0L, 0));
		assertTrue(DynReplies.text(), DynReplies.text().matches("\"curvals\":\\{.*\"exposure\":\"2\".*}"));

		// While the camera stops, a change is kept in the stored settings, and they answer (the
		// native server keeps the live value).
		rolling.endpointManager.stopVideo();
		ShadowLooper.idleMainLooper();
		NativeSide.send("RpcSetCameraSetting", payload(0L, 0L, 25, "321")); // 25: motion_limit
		assertEquals(321, Prefs.getInt(Prefs.IntPref.MotionAmount));
		sendFromServerThread("RpcGetCameraCurrentSettings", payload(0L, 0L));
		assertTrue(DynReplies.text(), DynReplies.text().contains("{\"s\":25,\"v\":"));
		rolling.endpointManager.startPreview(null);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aGpsRequestAnswersTheLocationTheSystemHolds() {
		startWebServer();
		NativeSide.send("RpcGetLocationDataJSON", payload(0L, 0L));
		assertEquals("{}", DynReplies.text());

		NativeSide.send("RpcSetLocationPinpoint", payload(1));
		ShadowLooper.idleMainLooper();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(2.25);
		fix.setAccuracy(5);
		Context app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		NativeSide.send("RpcGetLocationDataJSON", payload(0L, 0L));
		assertEquals("{\"gps\":{\"latitude\":48.5,\"longitude\":2.25,\"accuracy\":5.0},\"network\":{}}", DynReplies.text());
	}

	@Test
	public void aSensorRequestAnswersTheLoggedValues() {
		Prefs.setBool(Prefs.BoolKey.EnableSensors, true);
		Prefs.setBool(Prefs.BoolKey.MotionDetect, true);
		Prefs.setBool(Prefs.BoolKey.EnableMotionSensor, true);
		Robolectric.buildActivity(Rolling.class, new Intent()).setup();
		NativeSide.send("RpcReportMotionSensor", payload(7));
		NativeSide.send("RpcReportMotionSensor", payload(9));

		NativeSide.send("RpcGetSensorJSON", payload(0L, 0L, "", "motion"));
		assertTrue(DynReplies.text(), DynReplies.text().matches(
				"\\{\"motion\":\\{\"unit\":\"\",\"data\":\\[\\[\\d+,\\[7\\.0]],\\[\\d+,\\[9\\.0]]]}}"));
		NativeSide.send("RpcGetSensorJSON", payload(0L, 0L, "yesterday", ""));
		assertEquals("{}", DynReplies.text());
	}

	@Test
	public void aStaticFileRequestAnswersTheRawResourceAndItsType() throws Exception {
		startWebServer();
		NativeSide.send("RpcGetHttpResource", payload(0L, 0L, "/greet.html"));
		ByteBuffer reply = ByteBuffer.wrap(DynReplies.last).order(Interop.nativeByteOrder);
		byte[] body = new byte[reply.getInt()];
		reply.get(body);
		byte[] type = new byte[reply.getInt()];
		reply.get(type);
		try (InputStream raw = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.greet)) {
			assertArrayEquals(raw.readAllBytes(), body);
		}
		assertEquals("text/html\0", new String(type));

		NativeSide.send("RpcGetHttpResource", payload(0L, 0L, "/no-such-page.html"));
		assertArrayEquals("no body and no type: not found", new byte[] {0, 0, 0, 0, 1, 0, 0, 0, 0}, DynReplies.last);
	}

	@Test
	public void anAudioTalkRequestPlaysThroughWavPlayer() throws Exception {
		WebServer server = startWebServer();
		NativeSide.send("RpcAudioStart", payload(5L));
		byte[] wav = Arrays.copyOf(WavPlayerTest.wavHeader(8000, (short) 1, (short) 16), 44 + 8000);
		NativeSide.send("RpcAudioIn", payload(0L, 0L, 5L, wav));

		WavPlayer player = (WavPlayer) server.recorder.sessions.get(5L);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.track.getPlayState());
		assertEquals(8000, player.sampleRate);
		assertTrue(player.bytesWritten > 0);
		NativeSide.send("RpcAudioEnd", payload(5L));
		assertTrue(server.recorder.sessions.isEmpty());
	}

	/** The device's H.264 encoder: Baseline up to level 3.1, semi-planar input; each frame's bytes come out as its packet. */
	public static void installAvcEncoder() {
		CodecProfileLevel baseline = new CodecProfileLevel();
		baseline.profile = CodecProfileLevel.AVCProfileBaseline;
		baseline.level = CodecProfileLevel.AVCLevel31;
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc-enc").setIsEncoder(true)
				.setCapabilities(CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
						.setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 480))
						.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
						.setProfileLevels(new CodecProfileLevel[] {baseline}).build()).build());
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 64,
				(in, out) -> out.put(in.get())));
	}

	@Test
	public void videoFramesEncodeThroughTheDevicesH264Encoder() {
		installAvcEncoder();
		byte[] create = payload(640, 480, 1000000, 7L);
		NativeSide.send("RpcCreateAvcEncoder", create);
		assertEquals(1, ByteBuffer.wrap(create).order(Interop.nativeByteOrder).getInt());

		H264Encoder encoder = ((VideoEndpoint) Interop.getEndpoint(ModuleType.Encoder)).findSession(7L);
		NativeSide.send("RpcAvcDataReady", payload(1000L, 0, 0, 7L));
		assertEquals("the first frame is a key frame, and its packet came out", 1000, encoder.lastKeyFrameMs);
		assertEquals(1, encoder.frameCount);
		NativeSide.send("RpcAvcDataReady", payload(2000L, 0, 0, 7L));
		assertEquals(1000, encoder.lastKeyFrameMs);
		NativeSide.send("RpcForceVideoKeyframe", payload(7L));
		NativeSide.send("RpcAvcDataReady", payload(3000L, 0, 0, 7L));
		assertEquals(3000, encoder.lastKeyFrameMs);

		NativeSide.send("RpcDestroyAvcEncoder", payload(7L));
		assertEquals(null, ((VideoEndpoint) Interop.getEndpoint(ModuleType.Encoder)).findSession(7L));
	}
}

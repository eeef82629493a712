package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.provider.MediaStore;

import com.garbelio.webcam.DynReplies;
import com.garbelio.webcam.Interop;
import com.garbelio.webcam.NativeSide;
import com.garbelio.webcam.Rolling;
import com.garbelio.webcam.utils.Prefs;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import webcam.dispatch.ModuleType;

/** The storage messages of the native server, answered by the bridge App registers, and the cleanup task. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DynReplies.class)
public class VideoStorageBridgeTest {
	VideoStorageBridge bridge;
	File dir;

	@Before
	public void setUp() {
		NativeSide.freshEndpoints();
		bridge = (VideoStorageBridge) Interop.getEndpoint(ModuleType.Storage);
		dir = new File(bridge.getVideoDirectory(bridge.context));
	}

	/** A payload as the native server lays it out: header bytes, then ints and length-prefixed strings or bytes. */
	static byte[] payload(int header, Object... items) {
		ByteBuffer b = ByteBuffer.allocate(256).order(Interop.nativeByteOrder);
		b.position(header);
		for (Object o : items) {
			if (o instanceof Integer) b.putInt((Integer) o);
			else {
				byte[] s = o instanceof byte[] ? (byte[]) o : o.toString().getBytes();
				b.putInt(s.length).put(s);
			}
		}
		return b.array();
	}

	/** The last answer the app sent back, to read in order. */
	static ByteBuffer reply() {
		return ByteBuffer.wrap(DynReplies.last).order(Interop.nativeByteOrder);
	}

	static String text(ByteBuffer reply) {
		String s = Interop.readString(reply);
		return s.substring(0, s.length() - 1);
	}

	File write(String path, int size, long mtime) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
		f.setLastModified(mtime);
		return f;
	}

	@Test
	public void newRecordingIsNamedByTagAndNumberedPastTakenNames() throws Exception {
		NativeSide.send("RpcNewFilenameByTag", payload(16, "rec", 1, "_A", ".mp4"));
		ByteBuffer names = reply();
		assertEquals("rec/rec_A.mp4", text(names));
		assertEquals(".thumbs/rec/rec_A.mp4", text(names));

		write("rec/rec_A.mp4", 1, 0);
		NativeSide.send("RpcNewFilenameByTag", payload(16, "rec", 1, "_A", ".mp4"));
		assertEquals("rec/rec_A-1.mp4", text(reply()));

		NativeSide.send("RpcNewFilenameByTag", payload(16, "../m", 0, "_B", ".mkv"));
		assertEquals("the folder cannot climb out or hide", "m_B.mkv", text(reply()));
	}

	@Test
	public void writtenFileIsListedWithItsSizeAndItsThumbnailKept() throws Exception {
		write("rec/a.mp4", 5, 0);
		NativeSide.send("RpcPutThumb", payload(16, "rec/a.mp4", new byte[] {7, 8}));

		NativeSide.send("RpcListFiles", payload(16));
		JSONObject file = new JSONArray(text(reply())).getJSONObject(0);
		assertEquals("/rec a.mp4 5", file.get("path") + " " + file.get("name") + " " + file.get("size"));

		NativeSide.send("RpcGetThumb", payload(16, "/rec//a.mp4"));
		ByteBuffer thumb = reply();
		assertEquals(1, thumb.getInt());
		assertEquals(ByteBuffer.wrap(new byte[] {7, 8}), Interop.readBytes(thumb));
	}

	@Test
	public void removingDeletesFileAndThumbnail() throws Exception {
		File f = write("rec/a.mp4", 5, 0);
		NativeSide.send("RpcPutThumb", payload(16, "rec/a.mp4", new byte[] {7}));

		byte[] reply = payload(0, "rec/a.mp4");
		NativeSide.send("RpcRemoveStorageFile", reply);
		NativeSide.send("RpcRmThumb", payload(0, "rec/a.mp4"));

		assertEquals(1, ByteBuffer.wrap(reply).order(Interop.nativeByteOrder).getInt());
		assertFalse(f.exists());
		NativeSide.send("RpcGetThumb", payload(16, "rec/a.mp4"));
		assertEquals(0, reply().getInt());
	}

	/** One pass of the cleanup task with this many 4 KB blocks free; nothing typed on the recorder page. */
	void cleanupPass(int freeBlocks) throws Exception {
		ShadowStatFs.registerStats(dir, 1000000, freeBlocks, freeBlocks);
		ExecutorService thread = Executors.newSingleThreadExecutor();
		Rolling.StorageCleanupTask task = new Rolling.StorageCleanupTask();
		task.executeOnExecutor(thread);
		for (int i = 0; bridge.reservedBytes == 0 && i < 500; i++) Thread.sleep(10);
		task.cancel(true);
		thread.shutdown();
		assertTrue(thread.awaitTermination(5, TimeUnit.SECONDS));
	}

	@Test
	public void cleanupRemovesTheOldestRecordingOnlyWhileLessThanThe520MbKeptByDefaultIsFree() throws Exception {
		File older = write("rec/a.mp4", 5, 1000_000);
		File newer = write("rec/b.mp4", 5, 2000_000);

		cleanupPass(140000); // 573 MB free
		assertTrue(older.exists() && newer.exists());

		bridge.reservedBytes = 0;
		cleanupPass(100000); // 409.6 MB free
		assertFalse(older.exists());
		assertTrue(newer.exists());
	}

	@Test
	public void mtpUpdateIndexesNewRecordingsOnceAndDropsVanishedOnesFromTheMediaStore() throws Exception {
		Prefs.putBool(Prefs.BoolKey.EnableVideoUpdater, true);
		Prefs.putString(Prefs.PrefKey.VideoTargetDir, dir.getPath());
		File f = write("rec/a.mp4", 1, 0);
		NativeDeviceBridge device = (NativeDeviceBridge) Interop.getEndpoint(ModuleType.Util);
		for (int pass = 0; pass < 2; pass++) {
			NativeSide.send("RpcMtpUpdateVideoDir", payload(16));
			for (int i = 0; i < 300 && (device.videoDir.generation <= pass || device.videoDir.scanLock.isLocked()); i++) Thread.sleep(50);
		}
		long indexed = ShadowLog.getLogsForTag("IPWebcam").stream().filter(l -> l.msg.startsWith("Requested indexing of 1 ")).count();
		assertEquals("an unchanged file is not indexed again", 1, indexed);

		f.delete();
		NativeSide.send("RpcMtpUpdateVideoDir", payload(16));
		ContentResolver cr = bridge.context.getContentResolver();
		for (int i = 0; i < 300 && shadowOf(cr).getDeleteStatements().isEmpty(); i++) Thread.sleep(50);
		ShadowContentResolver.DeleteStatement removed = shadowOf(cr).getDeleteStatements().get(0);
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, removed.getUri());
		assertEquals(f.getAbsolutePath(), removed.getSelectionArgs()[0]);
	}
}

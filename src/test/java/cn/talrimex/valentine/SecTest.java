/*
 * Drives the Sec activity through its four ViewFlipper pages (start, frame grid, editor and
 * preview) by clicking views and answering the activities it starts with
 * shadowOf(...).receiveResult. The helpers chain together: toGrid picks a 4000x3000 red photo,
 * openEditor then taps the bundled frame at position 2, and draw2d with field reads Draw2d's
 * private state by reflection to check its scale, position, angle and frame alpha. Download tests
 * run a local HTTP server, write its address into the "frame_server" preference, and pump the main
 * looper until the progress dialog closes. Results are checked as files under the Valentine folder
 * in external storage.
 */
package cn.talrimex.valentine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.FrameServer;

@RunWith(RobolectricTestRunner.class)
public class SecTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	/**
	 * Stays null unless a test calls serve, hence the null check in stopServer.
	 */
	private HttpServer server;
	private Sec sec;
	private ViewFlipper flipper;
	private GridView grid;
	/**
	 * The folder that the camera temp file, saved and sent JPEGs and downloaded frames go into.
	 */
	private File valentine;

	@Before
	public void start() {
		sec = Robolectric.buildActivity(Sec.class).setup().get();
		flipper = sec.findViewById(R.id.viewFlipper1);
		grid = sec.findViewById(R.id.gridview);
		valentine = new File(Environment.getExternalStorageDirectory(), "Valentine");
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/** A photo file of one colour, as a gallery or camera hands it over. */
	private static File photo(File file, int width, int height, int colour) throws IOException {
		// Creates the parent folder first, since the camera test writes into Valentine before the
		// app has made it.
		file.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private void click(int id) {
		assertTrue(sec.findViewById(id).performClick());
	}

	/** Answers the picker that the last click started, as Android would. */
	private Intent pick(int resultCode, File picked) {
		// Takes the intent that the last click started and delivers the result code plus a data
		// Uri for the file to the activity's result handler.
		Intent chooser = shadowOf(sec).getNextStartedActivity();
		shadowOf(sec).receiveResult(chooser, resultCode, new Intent().setData(Uri.fromFile(picked)));
		return chooser;
	}

	private int page() {
		return flipper.getCurrentView().getId();
	}

	private void toGrid() throws IOException {
		click(R.id.start_btn);
		// The photo is large enough that the editor tests see it downsampled.
		pick(Activity.RESULT_OK, photo(new File(sec.getCacheDir(), "photo.png"), 4000, 3000, Color.RED));
	}

	/** The photo picked at the start under the bundled frame f3. */
	private Draw2d openEditor() throws IOException {
		toGrid();
		// Position 2 shows f3, one of the ten bundled frames at positions 0 to 9, so no download
		// starts.
		grid.performItemClick(null, 2, 2);
		return draw2d();
	}

	private Draw2d draw2d() {
		return (Draw2d) ((ViewGroup) sec.findViewById(R.id.Square)).getChildAt(0);
	}

	private static Object field(Draw2d d, String name) throws Exception {
		Field f = Draw2d.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(d);
	}

	private static int frameAlpha(Draw2d d) throws Exception {
		// Frame alpha at (5, 5) shows the dimming: the tests expect about 90 while the photo is
		// touched and about 200 otherwise.
		return Color.alpha(((Bitmap) field(d, "frame")).getPixel(5, 5));
	}

	private Bitmap frame(int id) {
		BitmapFactory.Options opp = new BitmapFactory.Options();
		// Turning off density scaling keeps the bitmap at the resource's pixel size, so sameAs can
		// compare it with Draw2d's origframe.
		opp.inScaled = false;
		return BitmapFactory.decodeResource(sec.getResources(), id, opp);
	}

	private static void assertNear(int expected, int actual) {
		// Compares each 8-bit channel (shifts 0, 8, 16 and 24) within 3 to absorb JPEG and
		// blending rounding; for example 0xFFFE0000 passes against Color.RED because only the red
		// channel is off, by 1.
		for (int shift = 0; shift < 32; shift += 8)
			assertEquals(expected >>> shift & 0xFF, actual >>> shift & 0xFF, 3);
	}

	private void pressBack() {
		// The assert requires onKeyDown to report the back key as consumed.
		assertTrue(sec.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void startsOnTheStartPageAndAPickedPhotoOpensTheGrid() throws IOException {
		assertEquals(4, flipper.getChildCount());
		assertEquals(R.id.layout_1, page());
		assertTrue(sec.findViewById(R.id.start_btn).isShown());

		click(R.id.start_btn);
		File photo = photo(new File(sec.getCacheDir(), "photo.png"), 10, 10, Color.RED);
		Intent chooser = pick(Activity.RESULT_CANCELED, photo);
		assertEquals(R.id.layout_1, page());
		Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());

		click(R.id.start_btn);
		pick(Activity.RESULT_OK, photo);
		assertEquals(R.id.layout_2, page());
	}

	@Test
	public void aBundledFrameOpensTheEditorWithTheDownsampledPhoto() throws Exception {
		Draw2d d = openEditor();
		assertEquals(R.id.layout_3, page());
		assertTrue(frame(R.drawable.f3).sameAs((Bitmap) field(d, "origframe")));
		Bitmap photo = (Bitmap) field(d, "photo");
		// 4000x3000 arrives as a quarter on each side.
		assertEquals(1000, photo.getWidth());
		assertEquals(750, photo.getHeight());
		// It starts fitted to the 400-px frame and centred: drawn 533x400 from x -66.
		assertEquals(750 / 400f, (Float) field(d, "photoScale"), 1e-4);
		assertEquals(new Point(66, 0), field(d, "photoPos"));
	}

	@Test
	public void zoomStaysWithinHalfToFiveTimesTheStartingScale() throws Exception {
		Draw2d d = openEditor();
		float start = (Float) field(d, "photoScale");
		ViewGroup zoom = sec.findViewById(R.id.zoomControls1);
		Resources system = Resources.getSystem();
		View in = zoom.findViewById(system.getIdentifier("zoomIn", "id", "android"));
		View out = zoom.findViewById(system.getIdentifier("zoomOut", "id", "android"));
		in.performClick();
		// Each zoom-in click divides photoScale by 1.2, so the photo is drawn larger; after four
		// clicks 1.2^-4 ≈ 0.48 would fall below the 0.5 clamp, so the remaining clicks change
		// nothing.
		assertEquals(start / 1.2f, (Float) field(d, "photoScale"), 1e-4);
		for (int i = 0; i < 20; i++)
			in.performClick();
		assertEquals(start * 0.5f, (Float) field(d, "photoScale"), 1e-4);
		for (int i = 0; i < 30; i++)
			out.performClick();
		// From 0.5, zoom-out multiplies by 1.2 and passes the 5x clamp after 13 clicks, because
		// 0.5 × 1.2^13 ≈ 5.35.
		assertEquals(start * 5f, (Float) field(d, "photoScale"), 1e-4);
	}

	@Test
	public void theSeekBarRotatesThePhoto() throws Exception {
		Draw2d d = openEditor();
		((SeekBar) sec.findViewById(R.id.seekBar1)).setProgress(270);
		assertEquals(90f, (Float) field(d, "photoAngle"), 0);
	}

	@Test
	public void draggingPansThePhotoAndDimsTheFrameWhileTouched() throws Exception {
		Draw2d d = openEditor();
		Point start = new Point((Point) field(d, "photoPos"));
		// Touching dims the frame so the photo under it shows. The 50 by 20 drag then lowers
		// photoPos by the same amounts, because photoPos is the offset the photo is drawn back
		// from.
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertEquals(90, frameAlpha(d), 1);
		d.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 120, 0));
		d.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 120, 0));
		assertEquals(new Point(start.x - 50, start.y - 20), field(d, "photoPos"));
		assertEquals(200, frameAlpha(d), 1);
	}

	@Test
	public void theGalleryReplacesThePhoto() throws Exception {
		Draw2d d = openEditor();
		click(R.id.open_gallery_btn);
		// The old photo is dropped as soon as the gallery opens, before any result comes back.
		assertNull(field(d, "photo"));
		pick(Activity.RESULT_OK, photo(new File(sec.getCacheDir(), "new.png"), 600, 800, Color.BLUE));
		Bitmap photo = (Bitmap) field(d, "photo");
		// A 600x800 photo is kept at full size, unlike the 4000x3000 one.
		assertEquals(600, photo.getWidth());
		assertEquals(Color.BLUE, photo.getPixel(300, 400));
	}

	@Test
	public void theCameraPhotoIsDecodedAndItsFileDeleted() throws Exception {
		Draw2d d = openEditor();
		click(R.id.take_photo_btn);
		Intent camera = shadowOf(sec).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File tmp = new File(valentine, "tmpPhoto.jpg");
		// The camera is told to write to Valentine/tmpPhoto.jpg; the test writes that file itself
		// and returns null data, so Sec has to read the photo from the path.
		assertEquals(Uri.fromFile(tmp), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		photo(tmp, 2000, 1000, Color.GREEN);
		shadowOf(sec).receiveResult(camera, Activity.RESULT_OK, null);
		Bitmap photo = (Bitmap) field(d, "photo");
		// The 2000x1000 photo arrives halved, and the temporary file is removed after decoding.
		assertEquals(1000, photo.getWidth());
		assertEquals(Color.GREEN, photo.getPixel(500, 250));
		assertFalse(tmp.exists());
	}

	@Test
	public void chooseFrameGoesBackToTheGrid() throws IOException {
		openEditor();
		click(R.id.select_frame_btn);
		assertEquals(R.id.layout_2, page());
	}

	@Test
	public void thePreviewShowsTheFinalRenderAndBackRestoresTheEditor() throws Exception {
		Draw2d d = openEditor();
		click(R.id.show_preview_btn);
		assertEquals(R.id.layout_4, page());
		ImageView preview = sec.findViewById(R.id.previewImgView);
		Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		// The corner pixel matches f3 within rounding, while the centre shows the red photo
		// through the frame.
		assertNear(frame(R.drawable.f3).getPixel(5, 5), shown.getPixel(5, 5));
		assertEquals(Color.RED, shown.getPixel(200, 200));

		click(R.id.back_btn);
		assertEquals(R.id.layout_3, page());
		// Returning from the preview leaves the editor's frame at its normal alpha.
		assertEquals(200, frameAlpha(d), 1);
	}

	@Test
	public void saveWritesAJpegOfTheRender() throws IOException {
		openEditor();
		click(R.id.show_preview_btn);
		click(R.id.save_btn);
		File[] saved = valentine.listFiles();
		assertEquals(1, saved.length);
		// The render is written as the only file in Valentine, named with digits and .jpg, at 400
		// px wide.
		assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(400, jpeg.getWidth());
		assertNear(Color.RED, jpeg.getPixel(200, 200));
		assertEquals(sec.getString(R.string.toast_save_ok) + " " + saved[0].getPath(),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendSharesTheJpegThroughAChooser() throws IOException {
		openEditor();
		click(R.id.show_preview_btn);
		click(R.id.send_btn);
		Intent chooser = shadowOf(sec).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(sec.getString(R.string.bemyval), send.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", stream.getScheme());
		// The shared stream is a file Uri for the one JPEG written into Valentine.
		assertEquals(Arrays.asList(new File(stream.getPath())), Arrays.asList(valentine.listFiles()));
	}

	@Test
	public void saveAndSendToastWhenTheFileCannotBeWritten() throws IOException {
		openEditor();
		click(R.id.show_preview_btn);
		// A plain file named Valentine where the folder should be makes every write under it fail.
		new FileOutputStream(valentine).close();
		click(R.id.save_btn);
		assertEquals(sec.getString(R.string.toast_save_fail), ShadowToast.getTextOfLatestToast());
		click(R.id.send_btn);
		assertEquals(sec.getString(R.string.toast_send_fail), ShadowToast.getTextOfLatestToast());
		// A failed write starts no share chooser.
		assertNull(shadowOf(sec).getNextStartedActivity());
	}

	@Test
	public void theBackKeyGoesBackOnePageAndFinishesOnTheFirst() throws Exception {
		Draw2d d = openEditor();
		click(R.id.show_preview_btn);
		pressBack();
		assertEquals(R.id.layout_3, page());
		assertEquals(200, frameAlpha(d), 1);
		pressBack();
		assertEquals(R.id.layout_2, page());
		pressBack();
		assertEquals(R.id.layout_1, page());
		// The first three back presses only move back a page; the fourth, on the start page,
		// finishes the activity.
		assertFalse(sec.isFinishing());
		pressBack();
		assertTrue(sec.isFinishing());
	}

	@Test
	public void getPathReadsTheMediaProvidersDataColumn() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "7.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = sec.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// getPath returns the provider's file path for the inserted row; only its folder, base
		// name and extension are checked.
		assertTrue(sec.getPath(uri).matches(".*/Pictures/7-[-0-9]+\\.jpg"));
	}

	/** Starts the stand-in frame server on this machine and points the app's setting at it. */
	private void serve() throws IOException {
		server = FrameServer.start(served.getRoot(), 0);
		serveAt(server.getAddress().getPort());
	}

	private void serveAt(int port) {
		// commit writes synchronously, so the setting is in place before the next tap reads it.
		PreferenceManager.getDefaultSharedPreferences(sec).edit()
				.putString("frame_server", "http://127.0.0.1:" + port + "/").commit();
	}

	private void tapAndFinishDownload(int position) throws InterruptedException {
		// Tapping a marked cell starts a download behind a dialog. The loop sleeps 10 ms and runs
		// the main looper's queued work up to 1000 times, about ten seconds, so the background
		// result can reach the UI thread and dismiss the dialog.
		grid.performItemClick(null, position, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		for (int i = 0; i < 1000 && dialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
	}

	private boolean marked(int position) {
		// Passing a null convertView builds a fresh cell, so the marker reflects whether the frame
		// file exists right now.
		return ((OverlayImageView) grid.getAdapter().getView(position, null, grid)).isChecked();
	}

	@Test
	public void theEleventhFrameIsDownloadedStoredAndApplied() throws Exception {
		serve();
		File f11 = photo(served.newFile("f11.png"), 300, 300, Color.MAGENTA);
		toGrid();
		// Position 9 (f10) is bundled and never marked; position 10 (f11) stays marked until its
		// file is downloaded.
		assertFalse(marked(9));
		assertTrue(marked(10));
		tapAndFinishDownload(10);
		File stored = new File(valentine, "Downloads/f11.png");
		assertArrayEquals(Files.readAllBytes(f11.toPath()), Files.readAllBytes(stored.toPath()));
		assertEquals(R.id.layout_3, page());
		assertTrue(BitmapFactory.decodeFile(stored.getPath()).sameAs((Bitmap) field(draw2d(), "origframe")));
		assertFalse(marked(10));

		// Once downloaded, the frame is applied at once, without the server.
		f11.delete();
		click(R.id.select_frame_btn);
		grid.performItemClick(null, 10, 10);
		assertEquals(R.id.layout_3, page());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aFrameTheServerLacksOrDropsShowsTheNetworkErrorAndLeavesNoFile() throws Exception {
		serve();
		toGrid();
		// The served folder has no f21.png, so the server answers 404.
		tapAndFinishDownload(20);
		assertEquals(sec.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertEquals(R.id.layout_2, page());
		File f21 = new File(valentine, "Downloads/f21.png");
		assertFalse(f21.exists());

		// The connection drops after the first 1000 of 5000 bytes.
		try (ServerSocket dropping = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			Thread drop = new Thread(() -> {
				try {
					while (true) {
						// The loop ends only when closing the server socket at the end of the try
						// block makes accept throw.
						Socket s = dropping.accept();
						s.getInputStream().read(new byte[4096]);
						// Announces 5000 bytes but sends 1000; a zero linger time then makes close
						// reset the connection, so the app sees a truncated body.
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n".getBytes());
						s.getOutputStream().write(new byte[1000]);
						s.setSoLinger(true, 0);
						s.close();
					}
				} catch (IOException e) {
				}
			});
			// As a daemon thread, it cannot keep the JVM running after the tests.
			drop.setDaemon(true);
			drop.start();
			serveAt(dropping.getLocalPort());
			tapAndFinishDownload(20);
		}
		// Exactly two toasts, one for each failed download, and neither failure leaves a file
		// behind.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(sec.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertFalse(f21.exists());
	}
}

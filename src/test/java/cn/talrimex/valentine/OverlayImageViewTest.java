/*
 * Checks two behaviours of the grid cell view under Robolectric: a bitmap handed to setImage is
 * shown only when its Uri equals the one last given to setImgUri, and setting the checked flag
 * makes the view draw a white download marker. JUnit builds a new test instance per method, so
 * each test starts with a fresh, unchecked cell that has no image.
 */
package cn.talrimex.valentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverlayImageViewTest {
	private final OverlayImageView cell = new OverlayImageView(RuntimeEnvironment.getApplication(), null);

	@Test
	public void showsABitmapOnlyForTheLastUri() {
		Bitmap late = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Bitmap current = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		cell.setImgUri(Uri.parse("file:///t2.png"));
		// The bitmap arrives for t1 while the cell expects t2, so it is dropped and the cell still
		// has no drawable.
		cell.setImage(Uri.parse("file:///t1.png"), late);
		assertNull(cell.getDrawable());
		cell.setImage(Uri.parse("file:///t2.png"), current);
		assertSame(current, ((BitmapDrawable) cell.getDrawable()).getBitmap());
	}

	/**
	 * Lays the cell out at 60x60, draws it into an offscreen bitmap and returns the ARGB pixel at
	 * (x, y); since no image is set, a non-transparent pixel can only come from the marker.
	 */
	private int drawnAt(int x, int y) {
		cell.layout(0, 0, 60, 60);
		Bitmap screen = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(screen));
		return screen.getPixel(x, y);
	}

	@Test
	public void aCheckedCellDrawsTheDownloadMarker() {
		// Unchecked, the sample point (22, 22) stays transparent; once checked it turns white.
		assertEquals(Color.TRANSPARENT, drawnAt(22, 22));
		cell.setCheckedFlag(true);
		assertEquals(Color.WHITE, drawnAt(22, 22));
	}
}

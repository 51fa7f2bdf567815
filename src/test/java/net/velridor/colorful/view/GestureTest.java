/*
 * Robolectric tests that drive the Gesture view inside a set-up MainActivity with made-up
 * MotionEvents. The activity's buttons switch modes, and stroke sends a down, ten moves and an up.
 * Results are read either from layer 2, through the view's scale and translation, or from a bitmap
 * the view draws into. mTime gives every event a later time, with larger gaps where taps must not
 * join into a double tap.
 */
package net.velridor.colorful.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import net.velridor.colorful.MainActivity;
import net.velridor.colorful.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The painting jobs of Gesture as MainActivity hosts it, driven by its buttons, slider and touches.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureTest
{
	private MainActivity mActivity;
	private Gesture mGesture;
	/**
	 * Event clock in milliseconds: each event adds 10, and stroke and doubleTap first add 1000 so
	 * earlier taps are not taken as half of a double tap.
	 */
	private long mTime = 1000;
	
	@Before
	public void start()
	{
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		mGesture = mActivity.findViewById(R.id.gesture);
	}
	
	@Test
	public void penStrokePaintsLayer2AndShowsTheGuideWhileDown()
	{
		mActivity.findViewById(R.id.pen).performClick();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// While the finger is down, a guide ring shows about 25 pixels to the right of the touch
		// point.
		assertTrue(ringAt(render(), 100, 100, 25));
		for( int x = 110; x <= 200; x += 10 )
			touch(MotionEvent.ACTION_MOVE, x, 100);
		touch(MotionEvent.ACTION_UP, 200, 100);
		
		assertEquals(Color.BLACK, layerPixel(100, 100));
		assertEquals(Color.BLACK, layerPixel(150, 100));
		assertEquals(Color.BLACK, layerPixel(200, 100));
		// A point 100 pixels below the line stays unpainted.
		assertEquals(Color.TRANSPARENT, layerPixel(150, 200));
	}
	
	@Test
	public void eraserStrokeClearsPaintedPixels()
	{
		stroke(100, 100, 200, 100);
		mActivity.findViewById(R.id.eraser).performClick();
		// The eraser line crosses the pen line at x = 150 and passes 50 pixels clear of its start.
		stroke(150, 50, 150, 150);
		
		assertEquals(Color.TRANSPARENT, layerPixel(150, 100));
		assertEquals(Color.BLACK, layerPixel(100, 100));
	}
	
	@Test
	public void moveModePansPinchesAndDoubleTapZooms()
	{
		// The scale right after startup, which the second double tap must bring back.
		float fit = mGesture.getScale();
		mActivity.findViewById(R.id.move).performClick();
		
		doubleTap(160, 160);
		assertEquals(4f, mGesture.getScale(), 0.001f);
		
		float before = mGesture.getTranslateX();
		stroke(160, 160, 100, 160);
		// Panning follows the finger one to one in screen pixels: a 60-pixel drag left moves
		// translateX by -60.
		assertEquals(before - 60, mGesture.getTranslateX(), 0.001f);
		
		touch(MotionEvent.ACTION_DOWN, 110, 160);
		// The second finger lands with the two pointers 100 apart; they then spread to 200 apart,
		// which must raise the scale beyond its 4x.
		pinch(MotionEvent.ACTION_POINTER_2_DOWN, 50);
		pinch(MotionEvent.ACTION_MOVE, 100);
		pinch(MotionEvent.ACTION_POINTER_2_UP, 100);
		touch(MotionEvent.ACTION_UP, 60, 160);
		assertTrue(mGesture.getScale() > 4.5f);
		
		doubleTap(160, 160);
		assertEquals(fit, mGesture.getScale(), 0.001f);
		
		// A picture smaller than the view keeps its fit scale through a layout pass.
		Bitmap small = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
		// At 160x100 in a 320-wide view, the fit scale is 320 / 160 = 2, and it must survive the
		// layout pass triggered below.
		mGesture.setBitmaps(new Bitmap[] { small, small, small }, false);
		mGesture.requestLayout();
		// Running the main looper until idle carries out the requested layout.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2f, mGesture.getScale(), 0.001f);
	}
	
	@Test
	public void penSizeSliderSetsTheWidthAndPreviewsWhileHeld()
	{
		SeekBar seekBar = mActivity.findViewById(R.id.pen_size);
		int y = seekBar.getHeight() / 2;
		touchView(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2, y);
		touchView(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 4, y);
		int size = seekBar.getProgress();
		// The range only checks that a quarter-width drag gave a middle value, not an exact one.
		assertTrue(size > 10 && size < 40);
		// The preview is a circle of diameter equal to the pen size, centred in the view.
		assertTrue(ringAt(render(), 160, mGesture.getHeight() / 2, size / 2));
		touchView(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 4, y);
		assertFalse(ringAt(render(), 160, mGesture.getHeight() / 2, size / 2));
		
		// A vertical stroke is as wide as the pen size on screen.
		stroke(160, 50, 160, 250);
		int painted = 0;
		for( int x = 100; x < 220; x++ )
		{
			if( layerPixel(x, 150) == Color.BLACK )
				painted++;
		}
		// Black pixels are counted along a row in view coordinates, so the width on screen should
		// match the pen size to within 3.
		assertEquals(size, painted, 3);
	}
	
	@Test
	public void undoRemovesTheLastStrokeOnly()
	{
		stroke(100, 80, 200, 80);
		mActivity.findViewById(R.id.eraser).performClick();
		stroke(150, 30, 150, 130);
		mActivity.findViewById(R.id.pen).performClick();
		stroke(100, 250, 200, 250);
		
		mActivity.findViewById(R.id.undo).performClick();
		// Only the last pen line goes; the replay redraws the eraser too, so the gap at (150, 80)
		// stays clear.
		assertEquals(Color.TRANSPARENT, layerPixel(150, 250));
		assertEquals(Color.BLACK, layerPixel(100, 80));
		assertEquals(Color.TRANSPARENT, layerPixel(150, 80));
		
		mActivity.findViewById(R.id.undo).performClick();
		mActivity.findViewById(R.id.undo).performClick();
		// Two more undos remove the eraser stroke and then the first line, leaving layer 2 blank.
		assertEquals(Color.TRANSPARENT, layerPixel(100, 80));
		
		Bitmap blank = layers()[2];
		mActivity.findViewById(R.id.undo).performClick();
		// With no strokes left, undo keeps the current layer object instead of replacing it.
		assertSame(blank, layers()[2]);
	}
	
	//-------------------------------------------------------------------------
	private Bitmap[] layers()
	{
		return ReflectionHelpers.getField(mActivity, "mLayers");
	}
	
	// Layer 2's pixel under a point of the view.
	private int layerPixel(float x, float y)
	{
		// View to layer: subtract the translation, then divide by the scale. For example, with
		// scale 2 and translation 0, view x 150 is layer x 75.
		float scale = mGesture.getScale();
		return layers()[2].getPixel(
			(int)((x - mGesture.getTranslateX()) / scale),
			(int)((y - mGesture.getTranslateY()) / scale));
	}
	
	private Bitmap render()
	{
		Bitmap screen = Bitmap.createBitmap(mGesture.getWidth(), mGesture.getHeight(), Bitmap.Config.ARGB_8888);
		mGesture.draw(new Canvas(screen));
		return screen;
	}
	
	// Whether a circle of radius r around (cx, cy) shows on the white paper.
	private static boolean ringAt(Bitmap screen, int cx, int cy, int r)
	{
		// Looks 3 pixels either side of the point r to the right of the centre; any non-white
		// pixel there counts as the ring.
		for( int x = cx + r - 3; x <= cx + r + 3; x++ )
		{
			if( screen.getPixel(x, cy) != Color.WHITE )
				return true;
		}
		return false;
	}
	
	private void touch(int action, float x, float y)
	{
		touchView(mGesture, action, x, y);
	}
	
	private void touchView(View view, int action, float x, float y)
	{
		mTime += 10;
		MotionEvent event = MotionEvent.obtain(mTime, mTime, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
	
	private void stroke(float x0, float y0, float x1, float y1)
	{
		mTime += 1000;
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for( int i = 1; i <= 10; i++ )
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}
	
	private void doubleTap(float x, float y)
	{
		mTime += 1000;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// The second tap comes 50 ms later, well inside the platform's double-tap timeout.
		mTime += 50;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}
	
	// Two fingers on the middle row, a given distance either side of x = 160.
	private void pinch(int action, float half)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for( int i = 0; i < 2; i++ )
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits left and pointer 1 right of x = 160, both on row 160.
			coords[i].x = 160 + (i == 0 ? -half : half);
			coords[i].y = 160;
		}
		mTime += 10;
		// Two pointers per event, so the POINTER_2 actions refer to the second pointer at index 1.
		MotionEvent event = MotionEvent.obtain(mTime, mTime, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		mGesture.dispatchTouchEvent(event);
		event.recycle();
	}
}

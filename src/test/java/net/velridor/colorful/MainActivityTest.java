/*
 * Robolectric tests that start MainActivity, press its buttons and read its private mLayers array
 * by reflection to check layer sizes and pixels. Open is simulated by clicking the button, taking
 * the recorded GET_CONTENT intent and answering it with a content uri. MediaProviderStub, created
 * under the "media" authority, maps row ids to a file written by Util.saveImageData. Save is
 * checked through the toast, whose text carries the written path.
 */
package net.velridor.colorful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import net.velridor.colorful.util.BitmapUtil;
import net.velridor.colorful.util.Util;
import net.velridor.colorful.view.Gesture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as its launcher starts it: the blank drawing screen, Open and Save.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity mActivity;
	
	@Before
	public void start()
	{
		// setup runs create, start and resume, so the views are laid out and sized before each
		// test.
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}
	
	@Test
	public void startsWithBlankPaperInPenMode()
	{
		Bitmap[] layers = layers();
		// 320x470 is the display size in this test environment, which onCreate uses for the blank
		// picture.
		assertEquals(320, layers[0].getWidth());
		assertEquals(470, layers[0].getHeight());
		assertEquals(Color.WHITE, layers[0].getPixel(160, 235));
		// The first picture is a freshly created bitmap, so it and the stroke layer are
		// transparent and only the white paper shows.
		assertEquals(Color.TRANSPARENT, layers[1].getPixel(160, 235));
		assertEquals(Color.TRANSPARENT, layers[2].getPixel(160, 235));
		
		Gesture gesture = mActivity.findViewById(R.id.gesture);
		// Reads the view's private mode field; 1 is the value onCreate and onPen set.
		assertEquals(1, (int)ReflectionHelpers.getField(gesture, "mMode"));
		Bitmap screen = Bitmap.createBitmap(gesture.getWidth(), gesture.getHeight(), Bitmap.Config.ARGB_8888);
		gesture.draw(new Canvas(screen));
		assertEquals(Color.WHITE, screen.getPixel(gesture.getWidth() / 2, gesture.getHeight() / 2));
	}
	
	@Test
	public void openLoadsThePickedPictureAsLayer1()
	{
		Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		String path = Util.saveImageData(mActivity, red, "picture");
		// Registers the stub as the provider for media uris, so lookups of the inserted row reach
		// it.
		Robolectric.buildContentProvider(MediaProviderStub.class).create("media");
		// Makes the media documents authority count as a documents provider, so the "image:" uris
		// below are treated as document uris.
		MediaProviderStub.addDocuments(mActivity, "com.android.providers.media.documents");
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		Uri row = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		
		open("content://com.android.providers.media.documents/document/image:" + row.getLastPathSegment());
		Bitmap[] layers = layers();
		// A 200x100 picture scaled to the display's width of 320 gets height 100 * 320 / 200 =
		// 160. The paper and stroke layers follow that size.
		assertEquals(320, layers[1].getWidth());
		assertEquals(160, layers[1].getHeight());
		assertEquals(Color.RED, layers[1].getPixel(160, 80));
		assertEquals(160, layers[0].getHeight());
		assertEquals(160, layers[2].getHeight());
		
		// A row that the provider doesn't hold leaves the screen as it was.
		Bitmap[] before = layers.clone();
		// Id 99 is past the stub's rows, so its query returns no row and no picture loads.
		open("content://com.android.providers.media.documents/document/image:99");
		for( int i = 0; i < 3; i++ )
			assertSame(before[i], layers()[i]);
		assertEquals(mActivity.getString(R.string.open_failed), ShadowToast.getTextOfLatestToast());
		
		// A plain media uri, as many galleries give, opens the same picture.
		open(row.toString());
		assertNotSame(before[1], layers()[1]);
		assertEquals(Color.RED, layers()[1].getPixel(160, 80));
	}
	
	@Test
	public void saveWritesTheComposedLayers()
	{
		Bitmap[] layers = layers();
		// The test writes straight into the shared stroke layer, so no touch input is needed
		// before saving.
		layers[2].setPixel(10, 10, Color.RED);
		mActivity.findViewById(R.id.save).performClick();
		
		// Formatting the saved message with an empty path gives its fixed text; removing that
		// leaves only the path.
		String path = ShadowToast.getTextOfLatestToast().replace(mActivity.getString(R.string.saved, ""), "");
		assertTrue(path.startsWith(Util.getAppDir(mActivity) + "/") && path.endsWith(".png"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(Color.RED, saved.getPixel(10, 10));
		// sameAs compares size and pixels, so the file must hold exactly the three layers
		// composed.
		assertTrue(BitmapUtil.compose(layers[0], layers[1], layers[2]).sameAs(saved));
	}
	
	@Test
	public void saveReportsAFolderThatCantBeWritten() throws Exception
	{
		File appDir = new File(Util.getAppDir(mActivity));
		appDir.getParentFile().mkdirs();
		// A plain file where the app folder should be means the folder can't be made, so saving
		// fails.
		assertTrue(appDir.createNewFile());
		
		mActivity.findViewById(R.id.save).performClick();
		assertEquals(mActivity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
	}
	
	//-------------------------------------------------------------------------
	private Bitmap[] layers()
	{
		// This is the same array the Gesture view holds, so changes made here also show in the
		// view.
		return ReflectionHelpers.getField(mActivity, "mLayers");
	}
	
	// Open, then the picker answers with the given document.
	private void open(String document)
	{
		mActivity.findViewById(R.id.open).performClick();
		// Robolectric records the request instead of launching a picker, so the intent can be
		// inspected and answered.
		Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		// Delivers RESULT_OK with the document uri to onActivityResult under the recorded
		// request's code.
		shadowOf(mActivity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse(document)));
	}
}

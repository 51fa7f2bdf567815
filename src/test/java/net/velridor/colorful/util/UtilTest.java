/*
 * Robolectric tests that pin down Util's file helpers: where saveImageData writes, the sizes that
 * getImageInfo and loadImage give, and null for a file that doesn't decode. They also cover
 * rotateBitmap's sizes and pixel mapping, getJsonString's empty default, and getRealPathFromURI
 * for download documents. Providers come from MediaProviderStub, created under the "downloads" and
 * "media" authorities. Document authorities are registered with addDocuments so their uris count
 * as document uris.
 */
package net.velridor.colorful.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import net.velridor.colorful.MediaProviderStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
	private Context mContext = RuntimeEnvironment.getApplication();
	
	@Test
	public void savedImageLoadsAtTheLimitSizeAndNoPictureAsNull() throws Exception
	{
		String path = Util.saveImageData(mContext, Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888), "wide");
		// Saving goes into a Colorful folder under external storage, with ".png" added to the
		// given name.
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Colorful/wide.png", path);
		assertEquals(300, Util.getImageInfo(mContext, path).outWidth);
		assertEquals(100, Util.getImageInfo(mContext, path).outHeight);
		
		// Asking for 120x90 from a 300x100 image gives exactly 120x90, even though the two shapes
		// differ.
		Bitmap image = Util.loadImage(mContext, path, 120, 90);
		assertEquals(120, image.getWidth());
		assertEquals(90, image.getHeight());
		
		File text = new File(mContext.getCacheDir(), "text.png");
		try (FileOutputStream out = new FileOutputStream(text))
		{
			out.write("no picture".getBytes("UTF-8"));
		}
		// The ".png" name alone does not make text load; a file that doesn't decode yields null.
		assertNull(Util.loadImage(mContext, text.getPath(), 120, 90));
	}
	
	@Test
	public void rotateBitmapKeepsTheWholePicture()
	{
		Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Marks the bottom-right corner so its new place shows the direction of rotation.
		src.setPixel(39, 29, Color.RED);
		
		Bitmap quarter = Util.rotateBitmap(src, 90);
		assertEquals(30, quarter.getWidth());
		assertEquals(40, quarter.getHeight());
		// A clockwise quarter turn sends (x, y) to (height-1-y, x). With a height of 30, the
		// corner (39, 29) goes to (0, 39).
		assertEquals(Color.RED, quarter.getPixel(0, 39));
		
		Bitmap half = Util.rotateBitmap(src, 180);
		assertEquals(40, half.getWidth());
		assertEquals(30, half.getHeight());
		// A half turn sends the bottom-right corner (39, 29) to the top-left corner (0, 0).
		assertEquals(Color.RED, half.getPixel(0, 0));
	}
	
	@Test
	public void getJsonStringGivesTheValueOrEmpty() throws Exception
	{
		JSONObject json = new JSONObject("{\"name\":\"paper\"}");
		assertEquals("paper", Util.getJsonString(json, "name"));
		// A missing key gives an empty string.
		assertEquals("", Util.getJsonString(json, "missing"));
	}
	
	@Test
	public void getRealPathFromURIFindsADownload()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		MediaProviderStub.addDocuments(activity, "com.android.providers.downloads.documents");
		String documents = "content://com.android.providers.downloads.documents/document/";
		// With no provider to ask, there is no file.
		assertEquals("", Util.getRealPathFromURI(activity, Uri.parse(documents + "1")));
		
		Robolectric.buildContentProvider(MediaProviderStub.class).create("downloads");
		// The stub numbers rows from 1, and the row id returned is used as the document id.
		Uri row = insert(activity, Uri.parse("content://downloads/public_downloads"), "/sdcard/Download/picture.png");
		assertEquals("/sdcard/Download/picture.png", Util.getRealPathFromURI(activity, Uri.parse(documents + row.getLastPathSegment())));
		
		// Newer systems name a download by its path, or by its media id.
		assertEquals("/sdcard/Download/raw.png", Util.getRealPathFromURI(activity, Uri.parse(documents + Uri.encode("raw:/sdcard/Download/raw.png"))));
		Robolectric.buildContentProvider(MediaProviderStub.class).create("media");
		Uri media = insert(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/Download/media.png");
		// An "msf:" document id is a row in the media images table, which the media stub answers.
		assertEquals("/sdcard/Download/media.png", Util.getRealPathFromURI(activity, Uri.parse(documents + "msf:" + media.getLastPathSegment())));
	}
	
	private static Uri insert(Activity activity, Uri table, String path)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		// The stub keeps only the DATA column, so each inserted row is just this path.
		return activity.getContentResolver().insert(table, values);
	}
}

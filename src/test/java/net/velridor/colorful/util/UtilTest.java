package net.velridor.colorful.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
	private Context mContext = RuntimeEnvironment.getApplication();
	
	@Test
	public void savedImageIsReadBackFromTheAppFolder()
	{
		String path = Util.saveImageData(mContext, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "saved");
		
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Colorful/saved.png", path);
		assertEquals(40, Util.getImageInfo(mContext, path).outWidth);
		assertEquals(30, Util.getImageInfo(mContext, path).outHeight);
	}
	
	@Test
	public void loadImageFromFileGivesTheLimitSizeOrNull() throws Exception
	{
		String path = Util.saveImageData(mContext, Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888), "wide");
		Bitmap image = Util.loadImage(mContext, path, 120, 90);
		assertEquals(120, image.getWidth());
		assertEquals(90, image.getHeight());
		
		File text = new File(mContext.getCacheDir(), "text.png");
		try (FileOutputStream out = new FileOutputStream(text))
		{
			out.write("no picture".getBytes("UTF-8"));
		}
		assertNull(Util.loadImage(mContext, text.getPath(), 120, 90));
	}
	
	@Test
	public void rotateBitmapKeepsTheWholePicture()
	{
		Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		src.setPixel(39, 29, Color.RED);
		
		Bitmap quarter = Util.rotateBitmap(src, 90);
		assertEquals(30, quarter.getWidth());
		assertEquals(40, quarter.getHeight());
		assertEquals(Color.RED, quarter.getPixel(0, 39));
		
		Bitmap half = Util.rotateBitmap(src, 180);
		assertEquals(40, half.getWidth());
		assertEquals(30, half.getHeight());
		assertEquals(Color.RED, half.getPixel(0, 0));
	}
	
	@Test
	public void getJsonStringGivesTheValueOrEmpty() throws Exception
	{
		JSONObject json = new JSONObject("{\"name\":\"paper\"}");
		assertEquals("paper", Util.getJsonString(json, "name"));
		assertEquals("", Util.getJsonString(json, "missing"));
	}
}

package net.velridor.colorful.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapUtil
{
	//-----------------------------------------------------------------------------------------------------------------
	// レイヤーを重ねて1枚のビットマップにする
	public static Bitmap compose(Bitmap bottom, Bitmap middle, Bitmap top)
	{
		// The result takes the first layer's size, and the layers are drawn in index order.
		Bitmap result = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bottom, 0, 0, null);
		canvas.drawBitmap(middle, 0, 0, null);
		canvas.drawBitmap(top, 0, 0, null);
		return result;
	}
}

/*
 * Builds stroke Paints through getStroke, so every one is anti-aliased, stroke-style, with round
 * joins and caps and the given width. Only the colour differs, plus a CLEAR transfer mode for the
 * eraser. Each call returns a new Paint, so a caller can change one without affecting another.
 */
package net.velridor.colorful.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class PaintSetting
{
	//-----------------------------------------------------------------------------------------------------------------
	// ペン
	public static Paint getPen(float width)
	{
		return getStroke(width, Color.BLACK);
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// 消しゴム（描いたピクセルを透明に戻す）
	public static Paint getEraser(float width)
	{
		Paint paint = getStroke(width, Color.TRANSPARENT);
		// CLEAR makes every covered pixel transparent whatever the colour, which lets the layers
		// below show through. A transparent colour drawn normally would leave the pixels
		// unchanged.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		return paint;
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// ガイドの外枠と内枠（明るい絵にも暗い絵にも見えるように2色）
	public static Paint getGuide(float width)
	{
		return getStroke(width, Color.BLACK);
	}
	
	public static Paint getGuideInner(float width)
	{
		// Meant to be drawn over the black guide, so the ring shows on both light and dark
		// pictures.
		return getStroke(width, Color.WHITE);
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// 線の共通設定
	private static Paint getStroke(float width, int color)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		// Round caps extend each end by half the width, so the start and end points of a stroke
		// are painted too.
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(width);
		return paint;
	}
}

package net.velridor.colorful.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * Strokes drawn on layer 2, oldest first. Undo forgets the last one and draws the rest again.
 */
public class GestureHistory
{
	private int mWidth;
	private int mHeight;
	private ArrayList<Path> mPaths = new ArrayList<Path>();
	private ArrayList<Paint> mPaints = new ArrayList<Paint>();
	
	public GestureHistory(Context context, int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}
	
	//-------------------------------------------------------------------------
	// 描き終わった線を記録する
	public void setPath(Path path, Paint paint, float strokeWidth)
	{
		// The caller reuses its paint for every stroke, so each stroke keeps a copy of it.
		Paint copy = new Paint(paint);
		copy.setStrokeWidth(strokeWidth);
		mPaths.add(path);
		mPaints.add(copy);
	}
	
	//-------------------------------------------------------------------------
	// 最後の線を取り消し、残りの線を描いたビットマップを返す（取り消す線が無い時はnull）
	public Bitmap undo()
	{
		if( mPaths.isEmpty() )
			return null;
		
		mPaths.remove(mPaths.size() - 1);
		mPaints.remove(mPaints.size() - 1);
		
		Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for( int i = 0; i < mPaths.size(); i++ )
		{
			canvas.drawPath(mPaths.get(i), mPaints.get(i));
		}
		return bitmap;
	}
}

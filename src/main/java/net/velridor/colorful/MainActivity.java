/*
 * Hosts the drawing screen around the Gesture view. onCreate and every successful Open go through
 * setLayers, which rebuilds one three-slot array at the picture's size: paper from a drawable at
 * index 0, the picture at 1, an empty stroke layer at 2. It then hands that array to the view and
 * redraws. The buttons pass mode numbers to the view (1 pen, 2 eraser, 3 move) or call its undo.
 * Open asks the system picker for an image and scales it to the display width. Save composes the
 * three layers into one bitmap and writes it to a file. The slider sets the pen size and shows a
 * size preview while its thumb is held.
 */
package net.velridor.colorful;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import net.velridor.colorful.util.BitmapUtil;
import net.velridor.colorful.util.Util;
import net.velridor.colorful.view.Gesture;

/**
 * The drawing screen: the Gesture view over paper, picture and stroke layers, with the pen size
 * slider and the Pen, Eraser, Move, Undo, Open and Save buttons.
 */
public class MainActivity extends Activity implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * Request code for the picker; onActivityResult ignores any other code, so only the picker's
	 * answer can replace the layers.
	 */
	private static final int REQUEST_OPEN = 1;
	
	private Gesture mGesture;
	/**
	 * Kept after onCreate so onActivityResult can scale an opened picture to the display's width.
	 */
	private Display mDisplay;
	
	// Gesture keeps this same array and puts undo's result into layer 2.
	private Bitmap[] mLayers = new Bitmap[3];
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById can find the gesture view and the slider.
		setContentView(R.layout.main);
		
		mDisplay = getWindowManager().getDefaultDisplay();
		mGesture = findViewById(R.id.gesture);
		mGesture.setDisplay(mDisplay);
		// 起動時は表示サイズの白紙
		setLayers(Bitmap.createBitmap(mDisplay.getWidth(), mDisplay.getHeight(), Bitmap.Config.ARGB_8888));
		// Mode 1 is the same value onPen sets, so the screen starts in pen mode.
		mGesture.setMode(1);
		
		((SeekBar)findViewById(R.id.pen_size)).setOnSeekBarChangeListener(this);
	}
	
	//-------------------------------------------------------------------------
	// 絵の大きさで紙と線のレイヤーを作り直して表示する
	private void setLayers(Bitmap picture)
	{
		int width = picture.getWidth();
		int height = picture.getHeight();
		// The paper is loaded at the picture's size, so all three layers match; compose takes the
		// saved image's size from this layer.
		mLayers[0] = Util.loadImage(this, R.drawable.paper, width, height);
		mLayers[1] = picture;
		mLayers[2] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mGesture.setBitmaps(mLayers, false);
		mGesture.invalidate();
	}
	
	//-------------------------------------------------------------------------
	// ボタン
	public void onPen(View view)
	{
		mGesture.setMode(1);
	}
	
	public void onEraser(View view)
	{
		mGesture.setMode(2);
	}
	
	public void onMove(View view)
	{
		mGesture.setMode(3);
	}
	
	public void onUndo(View view)
	{
		mGesture.undo();
	}
	
	public void onOpen(View view)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_OPEN);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick, or a result for another request, returns here and leaves the current
		// layers untouched.
		if( requestCode != REQUEST_OPEN || resultCode != RESULT_OK )
			return;
		
		String path = Util.getRealPathFromURI(this, data.getData());
		BitmapFactory.Options info = Util.getImageInfo(this, path);
		// The display's width, and the picture's height scaled by the same factor.
		int width = mDisplay.getWidth();
		// The float product keeps the fraction before dividing. For example, a 200x100 picture on
		// a 320-wide display gives 100 * 320 / 200 = 160.
		int height = (int)((float)info.outHeight * width / info.outWidth);
		Bitmap picture = Util.loadImage(this, path, width, height);
		// loadImage gives null for a file that does not decode as an image; the toast reports it
		// and the old layers stay.
		if( picture == null )
		{
			Toast.makeText(this, R.string.open_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		setLayers(picture);
	}
	
	public void onSave(View view)
	{
		// Layers are drawn paper, picture, strokes in that order, and the result is the size of
		// layer 0.
		Bitmap bitmap = BitmapUtil.compose(mLayers[0], mLayers[1], mLayers[2]);
		// The current time in milliseconds names the file, so each save gets a new name. A null
		// path means the write failed, for example when the app folder can't be made.
		String path = Util.saveImageData(this, bitmap, String.valueOf(System.currentTimeMillis()));
		String text = (path == null) ? getString(R.string.save_failed) : getString(R.string.saved, path);
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	//-------------------------------------------------------------------------
	// ペンサイズのスライダー（触れている間はプレビューの円を出す）
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// The slider's progress is used as the pen width unchanged; GestureTest shows a stroke
		// about that many screen pixels wide.
		mGesture.setPenSize(progress);
		mGesture.invalidate();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// The preview circle shows only between the start and the stop of a drag on the slider.
		mGesture.setPenSizePreview(true);
		mGesture.invalidate();
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		mGesture.setPenSizePreview(false);
		mGesture.invalidate();
	}
}

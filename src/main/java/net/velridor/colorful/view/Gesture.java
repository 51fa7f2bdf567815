/*
 * A zoomable ImageView on which the user paints or erases over three layered bitmaps. setDisplay
 * must come before setBitmaps, which sizes the frame from the display, builds screenCanvas on
 * layer 2 and creates the stroke history; setFrame then rebuilds mMatrix to fit the image and
 * records mMinScale. onTouchEvent maps each touch into image coordinates through mMatrix's scale
 * and translation, then by mMode either draws paths on layer 2 and stores each finished stroke in
 * GestureHistory, or pans and pinch-zooms, with cutting keeping the image inside the view. onDraw
 * composes the layers with BitmapUtil.compose, or shows a cached preview while moving, and
 * overlays pen-size circles.
 */
package net.velridor.colorful.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.velridor.colorful.util.BitmapUtil;
import net.velridor.colorful.util.PaintSetting;

public class Gesture extends ImageView implements View.OnTouchListener
{
	private static final String TAG = "Gesture";
	private boolean isScaling;

	/**
	 * Minimum movement, in image pixels, on either axis before the stroke path is extended.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private float mX;
	private float mY;
	private Path mPath = new Path();
	private Paint mPaintPen;
	private Paint mPaintEraser;
	private Paint mPaintGuide;
	private Paint mPaintGuideInner;

	
	// 移動値
	private int mPrevMoveX;
	private int mPrevMoveY;
	
	// タッチした座標値
	private PointF point = new PointF( 0, 0 );
	
	// ズーム
	private float mScale;
	
	// タッチ時のモード
	// 1 ... ペン
	// 2 ... 消しゴム
	// 3 ... 移動
	private int mMode = 0;
	
	// 消しゴムモード時、及び枠
	private boolean mDisplayGuide = false;
	
	// タッチ拡大時の距離
	private float mPrevDistance;
	
	/**
	 * The single image-to-view transform shared by drawing, touch mapping, zoom and cutting.
	 */
	private Matrix mMatrix = new Matrix();
	
	/**
	 * Held in screen pixels (size times density); it is divided by the current scale wherever an
	 * image-space width is needed.
	 */
	private float mPenSize;
	
	// ガイドの線幅
	private static final float GUIDE_STROKE_WIDTH = 2.0f;

	// ペンサイズプレビュー
	private boolean mPenSizePreview = false;
	
	private float mDensity = 1.0f;
	
	/**
	 * Index 2 is the only layer drawn on (through screenCanvas) and the one undo replaces; all
	 * three are composed for display.
	 */
	private Bitmap[] mBitmaps = new Bitmap[3];
	private GestureHistory mHistory;
	
	private Canvas screenCanvas;
	private Context mContext;
	
	/**
	 * Set to the bitmap size in setBitmaps, then overwritten by setFrame with the frame size in
	 * view pixels.
	 */
	private int mWidth;
	private int mHeight;
	
	private boolean mLandscape = false;
	private boolean mPoster = false;
	private int mIntrinsicWidth;
	private int mIntrinsicHeight;
	
	/**
	 * Upper bound on the matrix scale when zoomTo enlarges.
	 */
	private float MAX_SCALE = 8f;
	/**
	 * The fit scale computed by setFrame; zoomTo refuses to go below it.
	 */
	private float mMinScale;
	private float MAX_SCALE_DOUBLE_TAP = 4f;

	private Display mDisplay;
	private int mMaxWidth;
	private int mMaxHeight;
	
	private boolean mInit = false;
	/**
	 * A composite snapshot taken at touch-down in move mode, so that panning redraws don't
	 * recompose the layers on every frame.
	 */
	private Bitmap mBitmapPreview = null;
	
	private boolean mShortDisplay = false;
	
	/**
	 * A scratch array reused by getValue on every matrix read.
	 */
	private	final float mMatrixValues[] = new float[9];
	
	public Gesture(Context context)
	{
		super(context);
		init(context);
	}
	
	public Gesture(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec , int heightMeasureSpec)
	{
		// Takes the spec sizes as they are, so the view's size doesn't depend on the image.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec) , MeasureSpec.getSize(heightMeasureSpec));
	}
	
	/**
	 *  イメージを表示するための初期化処理
	 *  ペンのパラメータを初期化する
	 */
	public void init(Context con)
	{
		mContext = con;
		
		// mPenSize is still 0 at this point; stroke widths are set again on each touch event
		// before drawing.
		mPaintPen = PaintSetting.getPen(mPenSize);
		mPaintEraser = PaintSetting.getEraser(mPenSize);
		mPaintGuide = PaintSetting.getGuide(GUIDE_STROKE_WIDTH);
		mPaintGuideInner = PaintSetting.getGuideInner(GUIDE_STROKE_WIDTH);
		
		DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        // The MATRIX scale type makes setImageMatrix the only thing placing the image.
        setScaleType(ScaleType.MATRIX);
        
        mMatrix = new Matrix();
        
    	// イメージのタッチリスナーを設定
    	setOnTouchListener(this);
    	
    	// The size is scaled by density, so on a density of 2 the pen is 100 px.
    	setPenSize(50);
    	
    	mGestureDetector = new GestureDetector(mSimpleOnGestureListener );
	}
	
	//-------------------------------------------------------------------------
	// ビットマップを設定し表示範囲を決める
	public void setBitmaps(Bitmap[] bitmaps, boolean shortDisplay )
	{
		mBitmaps = bitmaps;
		mShortDisplay = shortDisplay;
		mInit = true;
		// Strokes are drawn into mBitmaps[2], and the frame and history take their size from
		// mBitmaps[0].
		screenCanvas = new Canvas(mBitmaps[2]);
		
		mWidth = mBitmaps[0].getWidth();
		mHeight = mBitmaps[0].getHeight();
		
		mHistory = new GestureHistory(mContext, mWidth, mHeight);
		
		int left = 0;
		int right;
		int top = 0;
		int bottom;
		
		int width = mWidth;
		int height = mHeight;
		
		mIntrinsicWidth = width;
		mIntrinsicHeight = height;
		
		//---------------------------------------------
		// 表示範囲を設定する
		int dispWidth = mDisplay.getWidth();
		int dispHeight;
		if( mShortDisplay)
		{
			// Short mode reserves 140 times the rounded-up density, for example 280 px at density
			// 1.5; otherwise it reserves 154 times density, or 231 px at 1.5.
			int h = 140;
			double dh = h * Math.ceil(mDensity);
			dispHeight = mDisplay.getHeight();
			dispHeight -= (int)dh;
		}
		else
		{
			float h = 154 * mDensity;
			dispHeight = mDisplay.getHeight();
			dispHeight -= (int)h;
		}
		// This first setFrame sets mMinScale for the whole area, and the branches below depend on
		// that value.
		setFrame(0, 0, mDisplay.getWidth(), dispHeight);
		
		//-----------------------------------
		// イメージの表示範囲を算出する
		
		// 横長の場合
		if( mIntrinsicWidth >= mIntrinsicHeight )
		{
			mLandscape = true;
			
			// For a landscape image the width is the fitted width and the height is width*4/3,
			// capped at the display height; for example, width 600 gives 800.
			width = (int)(mIntrinsicWidth * mMinScale);
			height = width * 4 / 3;
			
			// 高さがはみ出る場合は高さを制限する
			if( height > dispHeight )
			{
				height = dispHeight;
			}
			
			right = left + width;
			bottom = top + height;
		}
		
		// 縦長の場合
		else
		{
			// For a portrait image, 600x1000 gives 600*4/3 = 800, which is less than 1000, so the
			// image counts as a poster and the frame takes the whole display area; otherwise the
			// fitted size is used.
			height = mIntrinsicWidth * 4 / 3;
			
			// 3:4より縦に長い場合は表示範囲いっぱいにする
			if( height < mIntrinsicHeight )
			{
				mPoster = true;
				width = dispWidth;
				height = dispHeight;
			}
			else
			{
				width = (int)(mIntrinsicWidth * mMinScale);
				height = (int)(mIntrinsicHeight * mMinScale);
			}
			
			right = left + width;
			bottom = top + height;
		}
		
		// This extent is kept so that touch mapping and the pen preview can correct for centring
		// when the scaled image is smaller than the frame.
		mMaxWidth = right;
		mMaxHeight = bottom;
		
		setFrame(left, top, right, bottom);
		// The ratio is 1 here because setFrame has just set the scale to mMinScale; cutting then
		// clamps and centres the translation.
		float scale = mMinScale / getScale();
		zoomTo(scale, 0, 0);
		cutting();
	}

    /**
     * 表示領域の変化に伴い、画像を制御する行列もそれに合わせて変化させる
     */
	@Override
	protected boolean setFrame(int l, int t, int r, int b)
	{
		mWidth = r - l;
		mHeight = b - t;
		
		mMatrix.reset();
        // The image is fitted by width first and falls back to height if too tall; for example, an
        // image of 1000x2000 in a 500x800 frame gets 0.5, and 0.5*2000 = 1000 > 800, so the scale
        // becomes 800/2000 = 0.4.
        mScale = (float) r / (float) mIntrinsicWidth;
        
        int paddingHeight = 0;
        int paddingWidth = 0;
        if (mScale * mIntrinsicHeight > mHeight)
        {
        	mScale = (float) mHeight / (float) mIntrinsicHeight;
        	mMatrix.postScale(mScale, mScale);
        	paddingWidth = (r - mWidth) / 2;
        }
        else
        {
        	mMatrix.postScale(mScale, mScale);
        	paddingHeight = (b - mHeight) / 2;
        }
        
        mMatrix.postTranslate(paddingWidth, paddingHeight);
        setImageMatrix(mMatrix);
		
        // Whatever fit scale was just chosen becomes the lower zoom bound.
        mMinScale = mScale;
        
        zoomTo(mMinScale / getScale(), mWidth / 2, mHeight / 2);
        cutting();
        
		// Returns whether the size changed, as reported by ImageView.
		return super.setFrame(l, t, r, b);
	}
	
	protected float getValue(Matrix matrix, int whichValue)
	{
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}
	
	protected float getScale()
	{
		// Scaling is always uniform, so the X scale stands for both axes.
		return getValue(mMatrix, Matrix.MSCALE_X);
	}
	
	protected float getTranslateX()
	{
		return getValue(mMatrix, Matrix.MTRANS_X);
	}
	protected float getTranslateY()
	{
		return getValue(mMatrix, Matrix.MTRANS_Y);
	}
	
	//-------------------------------------------------------------------------
	// 2回タップ
	protected void maxZoomTo(int centerX, int centerY)
	{
		// Double tap toggles: within 0.1 of the fit scale it zooms to an absolute scale of 4, so
		// 0.4 gives a factor of 10; otherwise it returns to the fit scale.
		if( mMinScale == getScale() || getScale() - mMinScale <= 0.1f )
		{
			float multi = MAX_SCALE_DOUBLE_TAP / getScale();
			zoomTo(multi, centerX, centerY);
		}
		else
		{
			float multi = mMinScale / getScale();
			zoomTo(multi, centerX, centerY);
		}
	}
	
	//-------------------------------------------------------------------------
	// ズーム
    protected void zoomTo(float scale, int centerX, int centerY)
    {
		// scale is a factor applied to the current scale; shrinking below mMinScale is refused,
		// and growth past MAX_SCALE is refused only when the factor is at least 1.
		if (getScale() * scale < mMinScale)
			return;
		if (scale >= 1 && getScale() * scale > MAX_SCALE)
			return;
		
		mMatrix.postScale(scale, scale);
		// The first translation re-centres the scaled image on the view centre, and the next two
		// shift it so the given point moves toward the centre.
		mMatrix.postTranslate(-(mWidth * scale - mWidth) / 2, -(mHeight * scale - mHeight) / 2);
		mMatrix.postTranslate(-(centerX - mWidth / 2) * scale, 0);
		mMatrix.postTranslate(0, -(centerY - mHeight / 2) * scale);
		
		setImageMatrix(mMatrix);
    }

	//-------------------------------------------------------------------------
	// 外にはみ出さないようにイメージをカットする
	public void cutting()
	{
		// When the image is larger than the view, the translation is clamped so no gap shows; for
		// example, width 1200 in a 500 px view with tx -800 (below -700) is shifted by +100. A
		// smaller image is centred afterward.
		int width = (int) (mIntrinsicWidth * getScale());
		int height = (int) (mIntrinsicHeight * getScale());
		if (getTranslateX() < -(width - mWidth))
		{
			mMatrix.postTranslate(-(getTranslateX() + width - mWidth), 0);
		}
		if (getTranslateX() > 0)
		{
			mMatrix.postTranslate(-getTranslateX(), 0);
		}
		if (getTranslateY() < -(height - mHeight))
		{
			mMatrix.postTranslate(0, -(getTranslateY() + height - mHeight));
		}
		if (getTranslateY() > 0)
		{
			mMatrix.postTranslate(0, -getTranslateY());
		}
		
		if (width < mWidth)
		{
			mMatrix.postTranslate((mWidth - width) / 2, 0);
		}
		if (height < mHeight)
		{
			mMatrix.postTranslate(0, (mHeight - height) / 2);
		}
		
		setImageMatrix(mMatrix);
	}

	private float distance(float x0, float x1, float y0, float y1)
	{
		float x = x0 - x1;
		float y = y0 - y1;
		return FloatMath.sqrt(x * x + y * y);
	}
	
	private float dispDistance()
	{
		float x = mWidth;
		float y = mHeight;
		// The view diagonal is used to normalise pinch distance changes.
		return FloatMath.sqrt(x * x + y * y);
	}

	
	//////////////////////////////////////////////////////////
	
	public void setMode(int mode)
	{
		// Any value other than 1, 2 or 3 leaves touches doing nothing beyond updating point.
		mMode = mode;
	}
	
	public void setDisplay(Display display)
	{
		mDisplay = display;
	}
	
	public void setPenSize(int size)
	{
		// 画面密度に合わせてペンサイズを補正する
		float adjustSize = size * mDensity;
		mPenSize = adjustSize;
	}
	
	public int getPenSize()
	{
		// Returns the density-scaled size, truncated, not the argument: setPenSize(50) at density
		// 2 returns 100.
		return (int)mPenSize;
	}
	
	public void setPenSizePreview(boolean displayPenSize)
	{
		mPenSizePreview = displayPenSize;
	}

	public void undo()
	{
		// A null result leaves the layer unchanged. Otherwise screenCanvas is rebuilt so later
		// strokes land on the restored bitmap; calling this before setBitmaps throws, because
		// mHistory is unset.
		Bitmap bitmap = mHistory.undo();
		if( bitmap != null )
		{
			mBitmaps[2] = bitmap;
			screenCanvas = new Canvas(mBitmaps[2]);
		}
        invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if( mInit == false )
			return;
		
		BitmapDrawable drawable;
		Bitmap tmpBitmap;
		if( mMode == 1 || mMode == 2 || mBitmapPreview == null)
		{
			// While pen or eraser mode is on, or when there is no preview, the layers are
			// recomposed on every draw so fresh strokes show.
			tmpBitmap = BitmapUtil.compose(mBitmaps[0], mBitmaps[1], mBitmaps[2]);
			drawable = new BitmapDrawable(tmpBitmap);
			drawable.setBounds(
				0, 0,
				drawable.getBitmap().getWidth(),
				drawable.getBitmap().getHeight());
		}
		else
		{
			drawable = new BitmapDrawable(mBitmapPreview);
			drawable.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
		}

  		// Concatenating the matrix lets the bitmap and the guide circles be drawn in image
  		// coordinates.
  		canvas.concat(mMatrix);
  		drawable.draw(canvas);
		
		if( ( (mMode == 1 || mMode == 2) && mDisplayGuide == true) )
		{
			// The radius is half the pen size divided by the scale, so on screen it matches the
			// stroke; a pen of 100 at scale 2 gives 25 image px, which shows as 50 px.
			float guideSize = (mPenSize / 2) * (1 / getScale());
			float guideStroke = GUIDE_STROKE_WIDTH * (1 / getScale());
			
			mPaintGuide.setStrokeWidth(guideStroke);
			canvas.drawCircle(point.x, point.y, guideSize, mPaintGuide);
			canvas.drawCircle(point.x, point.y, guideSize, mPaintGuideInner);
			canvas.save();
		}
		else
		// 描画中でない時
		{
			// ペンサイズプレビュー
			if( mPenSizePreview == true )
			{
				float guideSize = (mPenSize / 2) * (1 / getScale());
				float guideStroke = GUIDE_STROKE_WIDTH * (1 / getScale());
				mPaintGuide.setStrokeWidth(guideStroke);
				
				// The preview circle sits at the view centre mapped into the image, using the same
				// mapping as onTouchEvent.
				float dx = (mWidth / 2.0f) * (1 / getScale());
				float dy = (mHeight / 2.0f) * (1 / getScale());
				float tx = Math.abs(getTranslateX()) * (1 / getScale());
				float ty = Math.abs(getTranslateY()) * (1 / getScale());
				
				int cx = (int)(dx + tx);
				int cy = (int)(dy + ty);
				

				// 横に小さい場合
				if( mLandscape )
				{
					// When the scaled image doesn't fill the frame, the image centre is used
					// instead.
					if( mMaxHeight > mIntrinsicHeight * getScale() )
					{
						cy = mIntrinsicHeight / 2;
					}
				}
				
				// 縦に小さい場合
				if( mPoster )
				{
					if( mMaxWidth > mIntrinsicWidth * getScale() )
					{
						cx = mIntrinsicWidth / 2;
					}
				}
				
				canvas.drawCircle(cx, cy, guideSize, mPaintGuide);
				canvas.drawCircle(cx, cy, guideSize, mPaintGuideInner);
				canvas.save();
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// Per View dispatch, the onTouchEvent override below runs only when this listener returns
		// false.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if( mInit == false )
			return true;
		
		// Screen to image: divide by the scale, then add |translation|/scale; for example, at
		// scale 2 with tx -300, a touch at x 100 maps to 50 + 150 = 200.
		float xx = event.getX() * (1 / getScale());
		float yy = event.getY() * (1 / getScale());
		float tx = Math.abs(getTranslateX()) * (1 / getScale());
		float ty = Math.abs(getTranslateY()) * (1 / getScale());
		
		float ptX = xx + tx;
		float ptY = yy + ty;
		
		if( mLandscape )
		{
			if( mMaxHeight > mIntrinsicHeight * getScale() )
			{
				// When the scaled image is shorter than the frame, the centring offset is removed
				// instead; for example, mMaxHeight 800 and an image 600 high at scale 1 give p =
				// 100, so a touch at y 150 maps to 50.
				float p = (mMaxHeight - mIntrinsicHeight * getScale()) / 2;
				ptY =
					(event.getY() * (1 / getScale())) -
					(1 / getScale()) * p;
			}
		}
		else if( mPoster )
		{
			if( mMaxWidth > mIntrinsicWidth * getScale() )
			{
				float p = (mMaxWidth - mIntrinsicWidth * getScale()) / 2;
				ptX =
					(event.getX() * (1 / getScale())) -
					(1 / getScale()) * p;
			}
		}
		
		point.set(ptX, ptY);
		
		switch( mMode )
		{
		default:
			break;
		case 1: // ペンモード
			// The width is divided by the scale so that lines look pen-sized on screen at any
			// zoom.
			float penSize = mPenSize * (1 / getScale());
			mPaintPen.setStrokeWidth(penSize);
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				touchPenStart(ptX, ptY);
			}
			else if( event.getAction() == MotionEvent.ACTION_MOVE )
			{
				touchPenMove(ptX, ptY, mPaintPen);
			}
			else if( event.getAction() == MotionEvent.ACTION_UP )
			{
				touchPenUp(mPaintPen);
			}
			invalidate();
			break;
		case 2: // 消しゴム
			float eraserSize = mPenSize * (1 / getScale());
			mPaintEraser.setStrokeWidth(eraserSize);
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				touchPenStart(ptX, ptY);
			}
			else if( event.getAction() == MotionEvent.ACTION_MOVE )
			{
				touchPenMove(ptX, ptY, mPaintEraser);
			}
			else if( event.getAction() == MotionEvent.ACTION_UP )
			{
				touchPenUp(mPaintEraser);
			}
			invalidate();
			break;
		case 3: // 移動モード
		{
			// The detector is fed every move-mode event so that double taps reach maxZoomTo.
			mGestureDetector.onTouchEvent(event);
			int touchCount = event.getPointerCount();
			
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN:
				
				mBitmapPreview = BitmapUtil.compose(mBitmaps[0], mBitmaps[1], mBitmaps[2]);
				
				if (touchCount >= 2)
				{
					// The starting pinch distance is stored so each later move can compute an
					// incremental factor.
					mPrevDistance = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
					isScaling = true;
				}

				else
				{
					mPrevMoveX = (int) event.getX();
					mPrevMoveY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				// The pointer count includes the finger being lifted, so scaling ends only when
				// the last finger leaves.
				if (event.getPointerCount() <= 1)
				{
					isScaling = false;
				}
				mBitmapPreview = null;
				break;
			case MotionEvent.ACTION_MOVE:

				// 拡大縮小処理
				if (touchCount >= 2 && isScaling)
				{
					float dis = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
					// Pinch factor: the change in distance over the diagonal, times 1.3, plus 1,
					// squared; for example, a diagonal of 1000 and +50 px give 0.065, and 1.065
					// squared is about 1.134.
					float scale = (dis - mPrevDistance) / dispDistance();
					scale *= 1.3;
					mPrevDistance = dis;
					scale += 1;
					scale *= scale;
					
					zoomTo(scale, mWidth / 2, mHeight / 2);
					cutting();
				}
				// 移動処理
				else
				{
					if (!isScaling)
					{
						int dx = mPrevMoveX - (int) event.getX();
						int dy = mPrevMoveY - (int) event.getY();
						// The compound assignment truncates back to int, so a delta of 10 becomes
						// 11.
						dx *= 1.15;
						dy *= 1.15;
						mPrevMoveX = (int) event.getX();
						mPrevMoveY = (int) event.getY();
						mMatrix.postTranslate(-dx, -dy);
						cutting();
					}
				}
				break;
			}
			invalidate();
		}
			break;
		}

		return true;
	}

	// 指でタッチした
	private void touchPenStart(float x, float y)
	{
		// Each stroke starts a fresh path at the touch point and shows the guide circle.
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		mDisplayGuide = true;
	}
	
	// 指でタッチした状態で移動
	private void touchPenMove(float x, float y, Paint paint)
	{
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
		{
			// Ending each curve at the midpoint, with the previous point as control, smooths the
			// stroke.
			mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
			mX = x;
			mY = y;
		}
		
		// The whole path is redrawn onto layer 2 on every move, even when it wasn't extended.
		screenCanvas.drawPath(mPath, paint);
		mDisplayGuide = true;
	}
	
	// 指を離した
	private void touchPenUp(Paint paint)
	{
		mPath.lineTo(mX, mY);
		
		screenCanvas.drawPath(mPath, paint);
		
		// The path is copied before reset so the history keeps the finished stroke, along with its
		// width in image pixels.
		Path path = new Path(mPath);
		float strokeWidth = mPenSize * (1 / getScale());
		mHistory.setPath(path, paint, strokeWidth);
		
		mPath.reset();
		
		mDisplayGuide = false;
	}

	//////////////////////////////////////////////////////
    private GestureDetector mGestureDetector;
	/**
	 * Only double tap is handled; the view is zoomed and then clamped.
	 */
	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener =
			new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onDoubleTap(MotionEvent event)
		{
			maxZoomTo((int)event.getX(), (int)event.getY());
			cutting();
			return super.onDoubleTap(event);
		}
	};
}

/*
 * Static image and storage helpers: they build a folder path under external storage named after
 * the app_name string, save bitmaps there as PNG, read image bounds, load resources or files at a
 * fixed size, rotate bitmaps, turn content URIs into file paths through the MediaStore data
 * column, and read JSON strings with an empty fallback. saveImageData by name builds its path with
 * getAppDir and then hands off to the path overload. Both loadImage overloads first decode bounds
 * only, pick a sample factor from the longer side, then decode and stretch to the limits, sharing
 * the static tempBytes buffer as decoding scratch space.
 */
package net.velridor.colorful.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.velridor.colorful.R;

import org.json.JSONObject;

public class Util 
{
	//-----------------------------------------------------------------------------------------------------------------
	// 変数
	//-----------------------------------------------------------------------------------------------------------------
	// テンポラリデータバッファー
	static byte[] tempBytes = new byte[16 * 1024];
	
	//-----------------------------------------------------------------------------------------------------------------
	// 関数
	//-----------------------------------------------------------------------------------------------------------------
	
	//-----------------------------------------------------------------------------------------------------------------
	// 画像の保管パスを取得
	public static String getAppDir(Context context)
	{
		// The path is the external storage root plus "/" plus the app_name string resource;
		// nothing is created here, since saveImageData makes missing folders on first write.
		String appDir = Environment.getExternalStorageDirectory().getPath() + "/" + context.getString(R.string.app_name);
		return appDir;
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// ビットマップからイメージデータファイルに保存する
	public static String saveImageData(Context context, Bitmap bmp, String dataName)
	{
		// The file is always named dataName plus ".png" inside the app folder, and the return
		// value is whatever the path overload returns.
		String filePath = Util.getAppDir(context) + "/" + dataName + ".png";
		return saveImageData(context, filePath, bmp);
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// ビットマップからイメージデータファイルに保存する
	public static String saveImageData(Context context, String filePath, Bitmap bmp)
	{
		File file = new File(filePath);
		// Parent folders are made only when the target file is absent; an existing file is simply
		// overwritten by the stream.
		if( file.exists() == false)
			file.getParentFile().mkdirs();

		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		catch(Exception e)
		{
			// Any failure while opening or writing makes the method return null rather than the
			// path, so callers can tell a failed save apart; the stream is still closed below.
			filePath = null;
		}

		if( fos != null )
		{
			try { fos.close(); } catch(IOException e) {};
		}

		return filePath;
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// 画像情報（サイズなど）を取得する
	static public BitmapFactory.Options getImageInfo(Context context, String filePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode allocates no pixels and fills outWidth, outHeight and the MIME
		// type; if the file can't be decoded, the sizes are left at -1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		return options;
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// リソースイメージをロードする
	static public Bitmap loadImage(Context context, int resId, int limitWidth, int limitHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, so a sample factor can be chosen before any pixel
		// memory is allocated.
		options.inJustDecodeBounds = true;
		options.inTempStorage = tempBytes;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		int scaleX = 0;
		int scaleY = 0;
		try
		{
			// Only the longer side is checked against its own limit; for example, 3000x2000 with
			// limitWidth 800 gives 3000/800+1 = 4, so the decode comes out at about 750x500. If
			// the longer side is already within its limit, the factor stays 0, which BitmapFactory
			// treats as 1.
			if( options.outWidth > options.outHeight )
			{
				if( options.outWidth > limitWidth )
					scaleX = options.outWidth / limitWidth +1;
			}
			else if( options.outWidth < options.outHeight )
			{
				if( options.outHeight > limitHeight )
					scaleY = options.outHeight / limitHeight +1;
			}
			else
			{
				scaleX = 1;
				scaleY = 1;
			}
		}
		catch(Exception e)
		{
			// Reached when a limit is 0 and the division throws, so the decode falls back to no
			// sampling.
			scaleX = 1;
			scaleY = 1;
		}
		
		int scale = Math.max(scaleX, scaleY);
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		
		Bitmap image = null;
		try
		{
			image = BitmapFactory.decodeResource(context.getResources(), resId, options);
			// The sampled bitmap is stretched to exactly limitWidth x limitHeight, whatever its
			// aspect ratio. If the decode returns null, createScaledBitmap throws, the catch
			// swallows it and null is returned.
			image = Bitmap.createScaledBitmap(image, limitWidth, limitHeight, true);
		}
		catch(OutOfMemoryError e)
		{
			// Running out of memory is swallowed: the caller gets null, or the unscaled sampled
			// bitmap when only the resize failed.
			e.getMessage();
		}
		catch(Exception e)
		{
		};
		
		return image;
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// ファイルイメージをロードする
	static public Bitmap loadImage(Context context, String filePath, int limitWidth, int limitHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inTempStorage = tempBytes;
		// Same two-pass scheme as the resource overload, here reading from a file path.
		BitmapFactory.decodeFile(filePath, options);
		int scaleX = 0;
		int scaleY = 0;
		try
		{
			if( options.outWidth > options.outHeight )
			{
				if( options.outWidth > limitWidth )
					scaleX = options.outWidth / limitWidth +1;
			}
			else if( options.outWidth < options.outHeight )
			{
				if( options.outHeight > limitHeight )
					scaleY = options.outHeight / limitHeight +1;
			}
			else
			{
				scaleX = 1;
				scaleY = 1;
			}
		}
		catch(Exception e)
		{
			scaleX = 1;
			scaleY = 1;
		}
		
		int scale = Math.max(scaleX, scaleY);
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		
		Bitmap image = null;
		try
		{
			image = BitmapFactory.decodeFile(filePath, options);
			image = Bitmap.createScaledBitmap(image, limitWidth, limitHeight, true);
		}
		catch(Exception e)
		{
		}
		catch(OutOfMemoryError e)
		{
			// Unlike the resource overload, memory exhaustion reaches the caller, as a new error
			// without the original message; other exceptions, such as a null decode, still yield
			// null.
			throw new OutOfMemoryError();
		}
		
		return image;
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// ビットマップを回転する
	public static Bitmap rotateBitmap(Bitmap src, int angle)
	{
		int w = src.getWidth();
		int h = src.getHeight();
		int newX = (int)(Math.abs(w * Math.cos(angle /180 *Math.PI)) +Math.abs(h * Math.sin(angle/180 *Math.PI)) +0.5);
		int newY = (int)(Math.abs(w * Math.sin(angle/180 * Math.PI)) +Math.abs(h * Math.cos(angle/180 *Math.PI)) +0.5);
		
		Matrix m = new Matrix();
		// The rotation is about the origin, and createBitmap applies it to the source region with
		// filtering on.
		m.postRotate(angle);
		Bitmap dst = null;
		try
		{
			dst = Bitmap.createBitmap(src, 0, 0, newX, newY, m, true);
		}
		catch(OutOfMemoryError e)
		{
			// Running out of memory returns null instead of throwing.
			e.getMessage();
		}
		return dst;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// URIから実パスを取得します。
	public static String getRealPathFromURI(Activity activity, Uri contentUri)
	{
		ContentResolver resolver = activity.getContentResolver();
		Cursor cursor = null;
		// Below API 19, and for a URI that isn't a document, the URI is queried directly for the data
		// column. From 19 on, document URIs are mapped to their provider first.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !DocumentsContract.isDocumentUri(activity, contentUri))
		{ 
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = resolver.query(contentUri, proj, null, null, null);
		}
		else
		{
			// Document ids have the form "type:id", for example "image:42".
			String id = DocumentsContract.getDocumentId(contentUri); 

			// A download with a media id ("msf:") is looked up like a media document.
			if ("com.android.providers.media.documents".equals(contentUri.getAuthority()) || id.startsWith("msf:"))
			{
			    // The part after the colon is matched against _id in external images; for
			    // "image:42" the query is _id=42, and an id without a colon makes the split index
			    // throw.
			    String selection = "_id=?";
			    String[] selectionArgs = new String[]{
			        id.split(":")[1]};
			    cursor = activity.getContentResolver().query(
			            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,             
			            new String[] { MediaStore.Images.Media.DATA },
			            selection,
			            selectionArgs,
			            null
			        );
			}
			else if ("com.android.providers.downloads.documents".equals(contentUri.getAuthority()))
			{
				// A raw id is the file's path itself.
				if (id.startsWith("raw:"))
				{
					return id.substring(4);
				}
			    // Other download ids must be numeric, because Long.valueOf throws on anything
			    // else; the number is appended to the public downloads URI.
			    Uri tmpUri = ContentUris.withAppendedId(
			            Uri.parse("content://downloads/public_downloads"),
			            Long.valueOf(id));
				String[] proj = { MediaStore.Images.Media.DATA };
			    cursor = resolver.query(tmpUri, proj, null, null, null);
			}
			else
			{ 
				String[] proj = { MediaStore.Images.Media.DATA };
				cursor = resolver.query(contentUri, proj, null, null, null);
			} 
		}

		// Stays empty when the query returns no cursor or no row.
		String filepath = "";
		if (cursor == null)
		{
			return filepath;
		}
		if(cursor.moveToFirst())
		{ 
			// The projection has the data column only, so column 0 is the file path from the first
			// row.
			filepath = cursor.getString(0);
		} 
		cursor.close();
		
		return filepath;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// JSONから文字列を取得（エラー時は空）
	public static String getJsonString(JSONObject jsonObject, String key)
	{
		// A missing key, a non-string failure or a null object all end up returning the empty
		// string.
		String value = "";
		try
		{
			value = jsonObject.getString(key);
		}
		catch(Exception e)
		{
		}
		return value;
	}
};

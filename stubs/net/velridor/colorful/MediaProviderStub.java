package net.velridor.colorful;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android host's media and downloads providers, which Robolectric does not serve.
 * It keeps real rows of the _data column: insert adds one, query answers the row chosen by
 * "_id=?" and its argument, or with no selection by the id at the end of the uri.
 */
public class MediaProviderStub extends ContentProvider
{
	private ArrayList<String> mRows = new ArrayList<String>();
	
	// Lists an authority as a documents provider, as the host lists its media and downloads
	// documents, so that DocumentsContract.isDocumentUri accepts its uris.
	public static void addDocuments(Context context, String authority)
	{
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		info.packageName = context.getPackageName();
		info.name = authority;
		ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
		packageManager.addOrUpdateProvider(info);
		packageManager.addIntentFilterForProvider(new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
	}
	
	@Override
	public boolean onCreate()
	{
		return true;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		mRows.add(values.getAsString(MediaStore.MediaColumns.DATA));
		return ContentUris.withAppendedId(uri, mRows.size());
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		long id = (selection == null) ? ContentUris.parseId(uri) : Long.parseLong(selectionArgs[0]);
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
		if( id >= 1 && id <= mRows.size() )
			cursor.addRow(new Object[] { mRows.get((int)id - 1) });
		return cursor;
	}
	
	@Override
	public String getType(Uri uri)
	{
		return null;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}
}

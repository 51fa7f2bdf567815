package net.velridor.colorful;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Stand-in for the Android host's media and downloads providers, which Robolectric does not serve.
 * It keeps real rows of the _data column: insert adds one, query answers the row chosen by
 * "_id=?" and its argument, or with no selection by the id at the end of the uri.
 */
public class MediaProviderStub extends ContentProvider
{
	private ArrayList<String> mRows = new ArrayList<String>();
	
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

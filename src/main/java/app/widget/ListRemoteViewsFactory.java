/*
 * Feeds a widget collection that holds at most one row, showing the bitmap given at construction.
 * The row list is built once in the constructor by populateItems and never rebuilt, since
 * onDataSetChanged does nothing. getCount is therefore 1 when a bitmap was given and 0 when it was
 * null.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

public class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	
	private ArrayList items = new ArrayList();
    private Context context;
    private Bitmap bitmap;

	public ListRemoteViewsFactory(Context ctxt, Intent intent, Bitmap updateBitmap) {
        context=ctxt;
        bitmap = updateBitmap;
        populateItems();
    }
	
	/**
	 * Adds one WidgetItem carrying the bitmap when it is non-null; otherwise leaves the list
	 * empty.
	 */
	private void populateItems(){
		if(bitmap != null) {	
		
			WidgetItem item = new WidgetItem();
	        item.title = "Heading" + 0;
	        item.content = 0 + " This is the content of the app widget listview." +
	                "Nice content though";
			item.image = bitmap;		
			items.add(item);			
		} else {
			items.clear();
		}
		
	}

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return(items.size());
    }
    
    @Override
    public RemoteViews getViewAt(int position) {
        
        // Every row ignores its position and item and shows the same image.
        RemoteViews row=new RemoteViews(context.getPackageName(), LayoutIds.list_row);
        
        Log.i("getViewAt", "ListProvider->item.nombre "+String.valueOf(position));
        
        // With a null bitmap getCount is 0, so the default-image branch is reached only if the
        // host asks for a row anyway.
        if(bitmap!=null) {	
        	row.setImageViewBitmap(ViewIds.imageView, bitmap);
        } else {
        	row.setImageViewResource(ViewIds.imageView, DrawableIds.widget_default);
        }

        return(row);
    }

    @Override
    public RemoteViews getLoadingView() {
        return(null);    
    }

    @Override
    public int getViewTypeCount() {
        return(1); 	   
    }

    @Override
    public long getItemId(int position) {
        return(position);
    }

    @Override
    public boolean hasStableIds() {
        return(true);
    }

    /**
     * No reload here, so the rows stay as populateItems built them.
     */
    @Override
    public void onDataSetChanged() {
        // this is triggered when you call AppWidgetManager notifyAppWidgetViewDataChanged
        // on the collection view corresponding to this factory.
    }    
}

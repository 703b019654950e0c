/*
 * Supplies the rows of a home-screen collection widget from a list of WordEntry objects handed in
 * at construction. getViewAt builds each row from one entry: a round letter icon colored from the
 * word, the word, an optional date and a note. It then picks a folder-back, folder or word branch
 * by the entry's type and attaches a fill-in intent whose extras name the folder or word to open.
 * The list is kept as given and onDataSetChanged reloads nothing, so rows show whatever that list
 * holds when the host asks.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

import com.amulyakhare.textdrawable.TextDrawable;
import app.model.EntryType;
import app.model.WordEntry;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import app.util.AppUtils;
import app.util.StringUtils;
import app.util.ThemeColors;

public class FavoritesRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	
	/**
	 * Raw list; getViewAt casts each element to WordEntry, so any other element type throws
	 * ClassCastException.
	 */
	private List items;
    private Context context = null;
    
    ColorGenerator colorMapper;
	Resources resources;
    /**
     * Icons are built with the same builder form the list adapters use.
     */
    TextDrawable.IBuilder iconProvider = TextDrawable.builder().beginConfig().endConfig().round();
    
	public FavoritesRemoteViewsFactory(Context ctxt, Intent intent, List data) {
        context=ctxt;
        // The caller's list itself is stored, not a copy, so later changes to it are what the
        // widget reads.
        items = data;
        colorMapper = ThemeColors.palette;
        resources =ctxt.getResources();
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
        
        RemoteViews r = new RemoteViews(context.getPackageName(),
        		LayoutIds.custom_item_fav);
        // The host passes positions from 0 to getCount() - 1.
        WordEntry item = (WordEntry) items.get(position);
        
        Log.i("getViewAt", "item.nombre "+item.word);
        
        // The color comes from the word, so the icon color follows its text.
        int color = colorMapper.getColor(item.word);
        // substring(0,1) needs a non-empty word; an empty word throws
        // StringIndexOutOfBoundsException here.
        TextDrawable drawable = iconProvider.build(item.word.substring(0,1).toUpperCase(), color);

        r.setTextViewText(ViewIds.txt_nombre, item.word);
        
        // Only timestamps strictly greater than 1516463587 are formatted; 0 or exactly 1516463587
        // leave the date text empty.
        if(item.timestamp>=0 && item.timestamp>1516463587) {
        	r.setTextViewText(ViewIds.txt_fecha_consultado, StringUtils.formatDate(context, item.timestamp));
        } else {
        	r.setTextViewText(ViewIds.txt_fecha_consultado, "");
        }        

        r.setTextViewText(ViewIds.txt_nota, item.note);
        // The remove control is hidden on every widget row.
        r.setViewVisibility(ViewIds.remove, View.GONE);
        
        
        // A folder-back entry gets the folder icon, no letter, and sends item.folder unchanged as
        // the CARPETA extra.
        if(EntryType.CARPETA_VOLVER.toString().equals(item.type)) {
        	r.setImageViewResource(ViewIds.imageView2, DrawableIds.ic_folder);
        	r.setTextViewText(ViewIds.txt_firstletter, "");
        	Bundle extras = new Bundle();
            extras.putString("CARPETA", item.folder);
                     
            Intent fillInIntent=AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
            fillInIntent.setAction(context.getPackageName()+".intent.action.ABRIRPARAMETRO"); 
            fillInIntent.putExtras(extras);
            // Fill-in intents only take effect when the collection view has a pending intent
            // template set.
            r.setOnClickFillInIntent(ViewIds.widget, fillInIntent);        	
        } else if(EntryType.CARPETA.toString().equals(item.type)) {
        	if(StringUtils.isNotEmpty(item.icon)) {
        		 // The icon string is looked up as a drawable name; getIdentifier returns 0 when
        		 // no such drawable exists.
        		 int identifier = resources.getIdentifier(item.icon, "drawable", context.getPackageName());
        		 r.setImageViewResource(ViewIds.imageView2, identifier);
			} else {
            	r.setImageViewResource(ViewIds.imageView2, DrawableIds.ic_folder);
			}
        	r.setTextViewText(ViewIds.txt_firstletter, "");
        	Bundle extras = new Bundle();
            // The folder path extends the parent path; folder "a\" with timestamp 42 gives
            // "a\42\".
            extras.putString("CARPETA", item.folder + item.timestamp +"\\");
                     
            Intent fillInIntent=AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
            fillInIntent.setAction(context.getPackageName()+".intent.action.ABRIRPARAMETRO"); 
            fillInIntent.putExtras(extras);
            r.setOnClickFillInIntent(ViewIds.widget, fillInIntent);
        } else {
        	// Word entries show the upper-cased first letter and the colored round icon, turned
        	// into a bitmap because RemoteViews cannot hold a Drawable.
        	r.setTextViewText(ViewIds.txt_firstletter, item.word.substring(0,1).toUpperCase());
        	r.setImageViewBitmap(ViewIds.imageView2, drawableToBitmap(drawable));
        
            Intent fillInIntent=AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
            fillInIntent.setAction(context.getPackageName()+".intent.action.ABRIRPARAMETRO"); 
            Bundle extras = new Bundle();
            // lookupText is sent when it is non-empty; otherwise word is sent.
            extras.putString("PALABRAWIDGET", StringUtils.isNotEmpty(item.lookupText) ? item.lookupText : item.word);
            fillInIntent.putExtras(extras);
            r.setOnClickFillInIntent(ViewIds.widget, fillInIntent);
        }

        
        return(r);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return(null);    
    }

    @Override
    public int getViewTypeCount() {
        return(1); 	   
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so with hasStableIds true an id follows the position, not the
        // entry.
        return(position);
    }

    @Override
    public boolean hasStableIds() {
        return(true);
    }

    @Override
    public void onDataSetChanged() {
        // this is triggered when you call AppWidgetManager notifyAppWidgetViewDataChanged
        // on the collection view corresponding to this factory.
    }  
    
    
    /**
     * Returns a BitmapDrawable's own bitmap when it has one; otherwise draws the drawable into a
     * new ARGB_8888 bitmap of its intrinsic size, or 1x1 when either size is zero or negative,
     * such as -1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {   
        Bitmap bitmap = null;
       
        if(drawable instanceof BitmapDrawable){   
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;   
            if (bitmapDrawable.getBitmap() != null) {   
                return bitmapDrawable.getBitmap();   
            }   
        }   
       
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0){   
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);   
        } else {   
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable   
                    .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);   
        }   
       
        Canvas canvas = new Canvas(bitmap);   
        // Bounds are set to the whole canvas so the drawable fills the bitmap instead of drawing
        // at its earlier bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());   
        drawable.draw(canvas);   
       
        return bitmap;   
    }       	

}

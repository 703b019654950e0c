/*
 * Shows saved favorites as a tree of folders whose paths are backslash-separated strings, with a
 * single backslash as the root. loadFolder is the one reload path: it reads the entries for a path
 * on a worker thread, then on the UI thread swaps them into the shared favoritesStore list, builds
 * a new adapter, sorts and attaches it. Item clicks move currentFolder down or up and reload. A
 * long click stores selectedEntry and opens the context menu, and the notes, move and icon actions
 * all act on that stored entry.
 */
package app.dictionary.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.activity.MainActivity;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.AppUtils;
import app.util.StringUtils;

import app.model.EntryType;
import app.model.ResultCallback;
import app.model.WordEntry;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment  {
	public Theme theme;
	public HistoryAdapter adapter;
	WordEntry selectedEntry;
	
	public WordHistory favoritesStore;
	/**
	 * Path of the folder on screen. It starts at the root and is changed by navigation, clearing
	 * and loadFolder.
	 */
	private String currentFolder="\\";
	MainActivity activity;
	LinearLayout tabLayout;

	private ListView list;
	/**
	 * Item ids for the context menu built in onCreateContextMenu.
	 */
	final int menuNotes=1,menuMove=2,menuIcon=3;
	

	/**
	 * Drops the last path segment. Trailing empty pieces are removed by split, and leading empty
	 * ones are skipped. Example: "\111\222\" splits to ["", "111", "222"], the loop keeps "111",
	 * and the result is "\111\". "\111\" gives "\", and the root "\" splits to an empty array and
	 * gives "\".
	 */
	public static String buildParentPath(String currentFolder) {
        StringBuilder builder = new StringBuilder();
        builder.append("\\");

        String[] parts = currentFolder.split("\\\\");
        if (parts.length > 1) {
            for (int count = 0; count < parts.length - 1; count++) {
                if (StringUtils.isNotEmpty(parts[count])) {
                    builder.append(parts[count]);
                    builder.append("\\");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Exact match only, so an empty string or a path without the backslash is not treated as root.
     */
    public static boolean isRoot(String folder) {
        return folder.equals("\\");
    }
    
	
	/**
	 * On confirmation the view resets to the root, because the folder being shown may no longer
	 * exist once favorites are cleared.
	 */
	public void askClearFavorites(){
		DialogInterface.OnClickListener pos= new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               if (which == DialogInterface.BUTTON_POSITIVE)
            	{
            	  favoritesStore.clearFavorites();   
            	  currentFolder="\\";
            	  activity.updateHeader();
            	  loadFolder(currentFolder);
            	}
            }
        };
		AppUtils.showConfirmDialog(getString(StringIds.question_text), getString(StringIds.msgAskFavoritos), activity, pos);
	}
	/**
	 * Offers a fixed set of thirteen icons. The choice is written to selectedEntry, so this relies
	 * on a long click having set that entry first.
	 */
	public void pickFolderIcon(){
		
		
		try{
			List<WordEntry> images=new ArrayList<WordEntry>();
			WordEntry folder=new WordEntry();
			folder.word="Carpeta";
			folder.icon=("ic_folder");
			images.add(folder);
		
			folder=new WordEntry();
			folder.word="Alien";
			folder.icon=("ic_alien");
			images.add(folder);
		
			folder=new WordEntry();
			folder.word="Justicia";
			folder.icon=("ic_balance");
			images.add(folder);
			
			
			
			folder=new WordEntry();
			folder.word="Regalo";
			folder.icon=("ic_gif");
			images.add(folder);
			
			
			folder=new WordEntry();
			folder.word="Logro";
			folder.icon=("ic_graduate");
			images.add(folder);
			
			
			folder=new WordEntry();
			folder.word="Planeta";
			folder.icon=("ic_language");
			images.add(folder);
			
			
			folder=new WordEntry();
			folder.word="Saturno";
			folder.icon=("ic_planet");
			images.add(folder);
			
			
			folder=new WordEntry();
			folder.word="Pasatiempo";
			folder.icon=("ic_puzzle");
			images.add(folder);
			
			folder=new WordEntry();
			folder.word="Cohete";
			folder.icon=("ic_space");
			images.add(folder);
			
			folder=new WordEntry();
			folder.word="Ciencia";
			folder.icon=("ic_science");
			images.add(folder);
			
			
			folder=new WordEntry();
			folder.word="Ganador";
			folder.icon=("ic_achievement");
			images.add(folder);

			folder=new WordEntry();
			folder.word="Viaje";
			folder.icon=("ic_travel");
			images.add(folder);
			
			folder=new WordEntry();
			folder.word="Fuego";
			folder.icon=("ic_flame");
			images.add(folder);
			
			
			
			
			
			AppUtils.showImagePicker(getString(StringIds.strSelectFolder), "", images, activity, new ResultCallback() {
				
				@Override
				public Object onResult(Object object) {
					WordEntry result=(WordEntry)object;
					// The entry is saved with updateFolder and the folder is reloaded, so the list
					// shows the new icon from storage.
					selectedEntry.icon=(result.icon);
					favoritesStore.updateFolder(selectedEntry);
					loadFolder(currentFolder);					
					return null;
				}
			});
		}catch(Exception e){e.printStackTrace();}
			

	

    	
		
		
		
	}
	/**
	 * currentFolder is updated at once, before the read finishes, so getCurrentFolder and header
	 * updates already see the new path. Read errors on the worker thread are only printed, and the
	 * old list and adapter stay on screen.
	 */
	public void loadFolder(final String path)
	{
		
			try{
				currentFolder=path;
				
				Thread runner=new Thread(new Runnable() {
		            public void run()
		            {
		            	try{
		            		
		            		// Reads through a fresh WordHistory, so the database work stays off
		            		// the UI thread. Only the result is handed to the shared store.
		            		final List<WordEntry> entries = new WordHistory(activity).getEntriesInFolder(activity.getApplicationContext(), path);
		            	
		            	
		            		// Swapping the list and the adapter, sorting and attaching it touch what
		            		// the item click handlers and views use, so they run on the UI thread.
		            		activity.runOnUiThread(new Runnable(){
							
								public void run() {
									favoritesStore.favoriteEntries = entries;
									adapter = new HistoryAdapter(activity,favoritesStore.favoriteEntries, MainActivity.searchLogic, favoritesStore,theme);
									// Sorting runs before setAdapter, using the key and direction
									// kept in the store, so a reloaded folder keeps the user's
									// chosen order.
									applySort(favoritesStore.favoritesSortAscending, favoritesStore.favoritesSortKey);
									list.setAdapter(adapter);

								}
		            		});
		            		
		            	}catch(Exception ex){ex.printStackTrace();}
		            }
		        });
				runner.start();
				
						
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	// Items are added only for the favorites list. The icon item is offered only for folders,
    	// and it reads selectedEntry, which the long-click listener sets before opening this menu.
    	if (v.getId()==ViewIds.lista_favoritos) {
    		   menu.add(Menu.NONE, menuNotes, Menu.NONE, StringIds.strNotas);
    		   if (Theme.allowMove) {
    			   menu.add(Menu.NONE, menuMove, Menu.NONE, "Mover");
    		   }
    		   
    		   if (EntryType.CARPETA.toString().equals(selectedEntry.type)) {
    			   menu.add(Menu.NONE, menuIcon, Menu.NONE, "Cambiar Icono");
    		   }
    	}  
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The store, the activity and the theme come from MainActivity's static fields, so
		// MainActivity must have set them before this view is created.
		favoritesStore=MainActivity.favoritesStore;
		activity=MainActivity.activeInstance;
		View root = inflater.inflate( LayoutIds.favoritos, container, false);
		theme=   MainActivity.themeSettings;
		list=root.findViewById(ViewIds.lista_favoritos);	
		tabLayout=root.findViewById(ViewIds.tab3);
		currentFolder="\\";
		
		registerForContextMenu(list);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes favoritesStore.favoriteEntries, which is the list the
				// current adapter was built on in loadFolder.
				WordEntry item= favoritesStore.favoriteEntries.get(position);	
				if(EntryType.CARPETA.toString().equals(item.type)){
					// A folder's own path is its parent path plus its timestamp. Example:
					// folder \111\ with timestamp 222 gives \111\222\.
					currentFolder=item.folder+item.timestamp+"\\";
					activity.updateHeader();
					loadFolder(currentFolder);
				}else if(EntryType.CARPETA_VOLVER.toString().equals(item.type)){
					currentFolder=item.folder;
					activity.updateHeader();
					loadFolder(currentFolder);
				}						
				else{						
					// Entries with no lookup text fall back to their word. That value is then
					// searched, and the first tab is shown.
					if(!StringUtils.isNotEmpty(item.lookupText)){
						item.lookupText=item.word;
					}
					activity.startLookup(item.lookupText,null);
					activity.selectTab(0);
				}
			}

		});
		// Returning true consumes the long click, so the item click handler does not also fire.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, 
					final View view,final int position,
					final long id) {
				selectedEntry= favoritesStore.favoriteEntries.get(position);
                activity.openContextMenu(list);
				return true;

			}
		});
	
		list.setEmptyView(root.findViewById(ViewIds.empty_view_fav));

		
		applyBackground();
		return root;
	}   
		
	@Override
	public void onResume(){
		super.onResume();

		// The activity reference is read again, because MainActivity.activeInstance may point to a
		// new instance since onCreateView.
		activity=MainActivity.activeInstance;
		
		// Skips reloading while a backup is being restored.
		if(!MainActivity.restoringBackup){
			loadFolder(getCurrentFolder());
		}
		
	}
	public String getCurrentFolder()
	{
		return currentFolder;
	}
	
	/**
	 * Names that are empty or contain anything but letters, digits, spaces and underscores are
	 * dropped without a message. The creation time becomes the timestamp that forms the folder's
	 * own path segment.
	 */
	public void createFolder(){
		ResultCallback okListener= new ResultCallback() {
			@Override
			public Object onResult(Object o) {
				String text=(String)o;				
				if (!StringUtils.isNotEmpty(text)) return null;
				if (!text.matches("[a-zA-Z0-9 _]+")) return null;
				WordEntry result=new WordEntry();				
				result.setHtml("");				
				result.word=text;
				result.lookupText=text;
				result.timestamp=System.currentTimeMillis();
				result.type=EntryType.CARPETA.toString();
				result.folder=currentFolder;
				result.note="";
				try{
					favoritesStore.addFolder(result);
				}catch(Exception ex){ex.printStackTrace();}				
				adapter.notifyDataSetChanged();
				return null;
			}
		};		
		AppUtils.showInputDialog(activity, getString(StringIds.strCarpetaNueva), okListener, "");
	}

	/**
	 * The dialog is pre-filled with the current note. Whatever text comes back, including empty
	 * text, replaces the note and is saved.
	 */
	public void editNotes()
	{
		ResultCallback okListener= new ResultCallback() {
			@Override
			public Object onResult(Object o) {
				String text=(String)o;
				selectedEntry.note=text;
				favoritesStore.updateFavorite(selectedEntry);
				adapter.notifyDataSetChanged();
				return null;
			}
		};
		AppUtils.showInputDialog(activity, getString(StringIds.strNotas), okListener, selectedEntry.note);
	}

    public void moveFavorite(){
		try {
			// Only folders inside currentFolder are candidates. Each candidate's folder field is
			// rewritten below to its inner path, so choosing one gives the destination directly.
			// Example: at "\111\", a folder with timestamp 222 becomes "\111\222\".
			List<WordEntry> folders = favoritesStore.getFolders(activity, currentFolder);
			WordEntry toMove = null;
			if (folders != null) {
				for (WordEntry entry : folders) {
					// Matches on word and type, and the last match wins. Removing it keeps a
					// folder from being offered as a destination for itself.
					if (entry.word.equals(selectedEntry.word) && entry.type.equals(selectedEntry.type)) {
						toMove = entry;
					}
					// Each folder path is rewritten to the path inside that folder, so the picked
					// entry's folder is the move destination.
					entry.folder = entry.folder + entry.timestamp + "\\";

					if (!StringUtils.isNotEmpty(entry.icon)) {
						entry.icon = ("ic_folder");
					}
				}
			}

			if (toMove != null) {
				folders.remove(toMove);
			}
            // Outside the root, a parent entry built with buildParentPath is added, so an item can
            // be moved up one level. Example: "\111\" gives "\".
            if (StringUtils.isNotEmpty(currentFolder) && currentFolder.length() > 1) {
                WordEntry parent = new WordEntry();
                parent.folder = buildParentPath(currentFolder);
                parent.word = getString(StringIds.strCarpetaAnterior);
                parent.lookupText = "";
                parent.type = EntryType.CARPETA.toString();
                parent.icon = ("ic_folder");
                folders.add(parent);
            }
			folders = WordHistory.sortEntries(folders, favoritesStore.favoritesSortAscending, favoritesStore.favoritesSortKey);
            if (folders == null || folders.isEmpty()) {
                AppUtils.showMessageDialog("", getString(StringIds.strNoFolders), activity);
                return;
            }
			AppUtils.showImagePicker(getString(StringIds.strSelectFolder), "", folders, activity, new ResultCallback() {
                @Override
                public Object onResult(Object object) {
                    WordEntry result = (WordEntry) object;
                    // Moves the entry, then reloads the current folder so the moved item leaves
                    // the view.
                    favoritesStore.updateEntryCategory(selectedEntry, result.folder);
                    loadFolder(currentFolder);
					return null;
				}
			});
		} catch(Exception e){e.printStackTrace();}
	}
	public void refresh()
	{	
		 if (adapter != null) adapter.notifyDataSetChanged();
	}
	/**
	 * Sorts through the store and then redraws the adapter. Errors are printed and leave the
	 * current order.
	 */
	public void applySort(boolean ascending,String field){
		try{					
			favoritesStore.getSortedFavorites(this.activity.getApplicationContext(), ascending,field);
    		if(adapter!=null) adapter.notifyDataSetChanged();
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Sort key chosen in showSortDialog, either "fecha" or "nombre". It is shared by the dialog's
	 * listeners and is written to the store only when a button is pressed.
	 */
	String sortOrder;
	
	
	public void showSortDialog(){		
		final String dateOpt = getString( StringIds.opcOrdenarFecha);
		final String nameOpt = getString( StringIds.opcOrdenarNombre);

		final CharSequence[] items = new CharSequence[2];
		items[0]=dateOpt;
		items[1]=nameOpt;

		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		builder.setTitle( getString(StringIds.menuOrdenarFavoritos));		

		// The preselected option follows the stored key. Any non-null key other than "fecha"
		// selects the name option (index 1), and a null key selects date.
		sortOrder="fecha";	
		int idx=0;
		if(favoritesStore.favoritesSortKey!=null  && !"fecha".equals(favoritesStore.favoritesSortKey))
		{
			sortOrder="nombre";
			idx=1;
		}


		DialogInterface.OnClickListener click =new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking a row only updates sortOrder. Nothing is saved or sorted until a button
				// is pressed.
				if(which==0)sortOrder="fecha";
				else sortOrder="nombre";
			}
		};
		
		builder.setSingleChoiceItems(items,idx,click);

		builder.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {						
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}

		});

		DialogInterface.OnClickListener positivo= new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The positive button, "Ascendente", saves the chosen key with ascending set to
				// true. The negative button, "Descendente", saves it with ascending set to false.
				favoritesStore.favoritesSortKey=sortOrder;
				favoritesStore.favoritesSortAscending=true;
				applySort(true,sortOrder);

			}
		};
		
		builder.setPositiveButton(getString(StringIds.txtOrderAsc),positivo);
		
		DialogInterface.OnClickListener negativo= new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {								
				favoritesStore.favoritesSortKey=sortOrder;
				favoritesStore.favoritesSortAscending=false;
				
				applySort(false,sortOrder);						

			}
		};	

		
		builder.setNegativeButton(getString(StringIds.txtOrderDesc),negativo);
		builder.show();		
	}
	/**
	 * Does nothing without a theme. Otherwise the theme's color string is parsed, so it must be in
	 * a format that Color.parseColor accepts.
	 */
	public void applyBackground(){	
		if(theme==null)return;
		tabLayout.setBackgroundColor(Color.parseColor(theme.backgroundColor));
	}
}

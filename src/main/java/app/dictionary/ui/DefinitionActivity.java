package app.dictionary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.activity.SearchFragment;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.html.ImageGetter;

import com.bravero.diccionario.BLogicaBuscar;
import com.bravero.utilidades.MyWebHTML;

import app.model.ResultCallback;
import app.model.WordEntry;

/**
 * The {@code DefinitionActivity} manages the display of the
 * definition lookup results for text selected in other applications.
 * <p>
 * The lookup is started from an {@link android.content.Intent}
 * carrying the <b>{@code ACTION_PROCESS_TEXT}</b> extra, which other apps
 * deliver when the user selects text and chooses this application from
 * the system's text processing menu.
 * <p>
 * Main responsibilities include:
 * <ul>
 *   <li>Initializing the user interface and its core components (definition view, buttons, etc.).</li>
 *   <li>Handling different intent types (e.g., {@code ACTION_PROCESS_TEXT}).</li>
 *   <li>Initiating a search for the processed text.</li>
 *   <li>Displaying formatted results in the definition view.</li>
 * </ul>
 */

public abstract class DefinitionActivity extends Activity {

	/**
	 * Loads the formatted result HTML; showDefinition fills it on the UI thread.
	 */
	public MyWebHTML definitionView;		
	Button okButton;
	BLogicaBuscar searcher;

	/**
	 * Also loads the favorites list into its favoriteEntries field before a lookup starts.
	 */
	WordHistory store;

	ImageView shareButton,favButton,dicButton;

	/** Controls the visibility of the loading indicator during data processing. */
	ProgressBar progressBar;

	/** Text received for processing, handed on when the main app is opened. */
	String processText;

	/**
	 * Updates the UI to display the dictionary lookup results.
	 * UI updates are run on the main thread.
	 */
	public void showDefinition(final WordEntry entry){
		// The lookup runs on a worker thread, and its result and error callbacks call this method,
		// so view changes have to be posted to the main thread.
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar.setVisibility(View.GONE);
				// The entry is formatted first, because the HTML loaded below comes from it.
				searcher.formatResult(entry);
				definitionView.loadHtml(entry.getHtml(), new ImageGetter(definitionView));
			}
		});
	}

	/**
	 * Starts a background thread that does nothing.
	 */
	public void stopPending(){
		Thread runner=new Thread(new Runnable() {
			@Override
			public void run() {

			}
		});
		runner.start();
	}
	/**
	 * Processes the activity's {@code Intent} to extract text.
	 * {@code ACTION_SEND} intents are accepted but nothing is done with them; on API 23+ any other
	 * intent is treated as {@code ACTION_PROCESS_TEXT} and its text is looked up.
	 */
	public void handleIntent(Intent intent)
	{
		// Reads the intent it is given, so a new intent from onNewIntent is looked up too.

		if (intent != null)
		{
		    String action=intent.getAction();
		    final String type=intent.getType();


	 		// A non-null type is needed before the MIME check.
	 		if (Intent.ACTION_SEND.equals(action) && type != null)
		    {
		        if ("text/plain".equals(type))
		        {

		        }
		    }	 			 		
	 		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	 				    
	 			// The worker thread reads this text, so it is captured as final.
	 			CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
	 			// An intent without text has nothing to look up.
	 			if (text == null) return;
	 			searcher.showHeader=true;
	 			// Loading favorites and starting the lookup both run off the UI thread.
	 			Thread lookupThread=new Thread(new Runnable() {
                    public void run() {
                      try{
	                      // Waits 700 ms before loading favorites. Sleep or load failures are only
	                      // printed, so the lookup below still starts.
	                      Thread.sleep(700);
	                	  store.favoriteEntries  = store.getEntriesInFolder(DefinitionActivity.this, "%");
                      }catch(Exception e)
                      {
                    	  e.printStackTrace();
                      }
	                  searcher.startLookup(text.toString(),null);
	                }
	            });
	 			lookupThread.start();
	 			// Kept so the dictionary button can pass the same text on to the main app.
	 			processText=text.toString();
	 		}
		 		              
		}	 	
	 }
	 @Override
		public void finish ()
		{		
		    Intent data = getIntent();
		    // The result must be set before super.finish() for the caller to receive it. The
		    // incoming intent is returned as the data.
		    setResult(RESULT_OK, data);	
		    super.finish();
		    stopPending();

		}
	 
	 


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activity_definicion);

		definitionView = findViewById(ViewIds.webDefinicion);
		okButton = findViewById(ViewIds.btnOK);
		
		
		// The searcher and store have to exist before handleIntent runs at the end of onCreate,
		// since it uses both.
		searcher=new BLogicaBuscar(this,false,true);
        store= new WordHistory(this);
		shareButton=findViewById(ViewIds.widget_button_share);
		favButton=findViewById(ViewIds.widget_button_fav);
		dicButton=findViewById(ViewIds.widget_button_dic);
		
		progressBar=findViewById(ViewIds.progressBar);
		
		shareButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(searcher.currentResult!=null){
					// The HTML is built only when sharing needs it. The formatted entry replaces
					// currentResult, so it is built once.
					if(searcher.currentResult.getHtml()==null){
						searcher.currentResult=searcher.formatResult(searcher.currentResult);
					}
					ShareDialog shareDialog=new ShareDialog(DefinitionActivity.this,searcher.currentResult);
					shareDialog.showFullWidth();
				}
				
			}
		});
		dicButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Context context = getApplicationContext();
				// Launch intent for this app's own package. CLEAR_TOP brings an existing main
				// activity to the front instead of stacking a new one.
				Intent intent= context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				stopPending();
				Bundle bundle = new Bundle();
				
				// The extra is added only when text was received through ACTION_PROCESS_TEXT.
				if(processText!=null){
					bundle.putString("PROCESS_TEXT",processText);
				}
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		
		favButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(searcher.currentResult!=null){				
					// Only words not already saved are added. The star icon changes only if
					// addFavorite does not throw.
					if(!store.isFavorite(DefinitionActivity.this, searcher.currentResult.word)){
						try{
							store.addFavorite(searcher.currentResult,true);
						    favButton.setImageResource(Theme.starOnIcon);							
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}				
			}
		});
		
	
		
		okButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) 
			{
				DefinitionActivity.this.finish();					
			}
		});		
		
		// Both listeners are set before handleIntent, so a lookup can't finish before they exist.
		searcher.setResultListener(new ResultCallback() {
			
			@Override
			public Object onResult(Object result) {
				// A null result is ignored, so the progress bar stays visible. Otherwise
				// currentResult is shown, not the callback argument.
				if(result==null)return null;
				showDefinition(searcher.currentResult );
				return null;
			}
		});
		
		searcher.setErrorListener(new ResultCallback() {
			
			@Override
			public Object onResult(Object result) {
				WordEntry  notFoundEntry = new WordEntry();
				String txt=getString( StringIds.txtNotFoundDef);					
				// The placeholder in the not-found HTML is replaced with the localized message.
				// The empty word marks the entry as having no real match.
				notFoundEntry.setHtml(SearchFragment.notFoundHtml.replaceAll("@txtNotFoundDef@", txt));					
				notFoundEntry.word="";
				showDefinition(notFoundEntry);
				return null;
			}
		});

		
		handleIntent(getIntent());
	}
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);

        // Handles the new intent the same way as a first launch.
        handleIntent(intent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		stopPending();
	}
 
}

/*
 * Shows a dictionary search screen: a search field with suggestions, a result list, and a text
 * view holding the definition of the current word. Lookups go through the shared searchLogic; the
 * result and error callbacks registered in setupListeners either show and save the found entry or
 * fall back to an online query, a missing-word report or a not-found page. After a definition is
 * shown, WordScanTask walks its words in the background and adds spans for abbreviations,
 * favorites and history words; highlightRanges, filled by those spans, later limits what
 * extractWordAt returns. A single tap on a word either prompts a search or opens a popup of color
 * buttons that save the word as a favorite. onCreateView must run first, since it binds every
 * view, the popup and the callbacks that the other methods use.
 */
package app.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.widget.ViewUtils;

import app.dictionary.ui.StatsUploader;
import app.dictionary.ui.Theme;
import app.dictionary.ui.ThemeListener;
import app.dictionary.ui.WordHistory;
import app.res.BuildInfo;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.AppUtils;
import app.util.ConfigCodec;
import app.util.NoUnderlineSpan;
import app.util.StringUtils;

import com.bravero.diccionario.BLogicaBuscar;
import com.bravero.diccionario.EditAutoComplete;
import com.bravero.utilidades.MyWebHTML;

import app.model.EntryType;
import app.model.ResultCallback;
import app.model.WordEntry;

import java.net.URLEncoder;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SearchFragment extends Fragment implements TextToSpeech.OnInitListener {
    /**
     * Each of these three endpoints gets "&app=" plus the package name and "&qc=" plus the encoded
     * word appended before the request; the suggestions endpoint also gets the build time.
     */
    private static String reportMissingUrl = "https://www.dict-server.example/getdefhtmlV5.php?noexiste=1";
    private static String suggestionsUrl = "https://www.dict-server.example/getDefinicionPalabraSugeridas.php?noexiste=1";
    private static String reportUrl = "https://www.dict-server.example/getdefhtmlV5.php?r=1";
    // Scheme, host and port of the three URLs come from the setting dict.server (a system
    // property), read at each request; the address above is the default.
    private static String serverUrl(String url) {
        // Only the default prefix is replaced, so when the property is unset the URL comes back
        // unchanged.
        return url.replace("https://www.dict-server.example", System.getProperty("dict.server", "https://www.dict-server.example"));
    }
    /**
     * Copy of the definition text taken before a selection background is added; restoreHighlight
     * puts it back, and null means there is nothing to restore.
     */
    Spannable highlightedText;
    ImageView orangeButton;
    ImageView yellowButton;
    ImageView greenButton;
    ImageView blueButton;
    ImageView searchButton;
    ImageView favoritesButton;
    ImageView speakButton;
    ImageView translateButton;
    public static int speechMode;
    /**
     * The scan currently spanning the page; startWordScan flags it cancelled before replacing it,
     * so only the newest page is spanned.
     */
    WordScanTask wordTask;
    /**
     * Static flag, set to false by resetView and loadCurrentWord once a definition has been shown.
     */
    public static boolean initialState = true;
    public static String packageName;
    TextToSpeech tts;
    public StatsUploader statsUploader;
    MainActivity activity;
    public WordHistory repository;
    public BLogicaBuscar searchLogic;
    public TextWatcher textWatcher;
    // Attributes
    public static EditAutoComplete searchField;
    public ListView definitionList;
    public MyWebHTML definitionView;
    public LinearLayout webContainer;
    private ImageView clearButton;
    public TextView reportWordView;
    public static String notFoundHtml = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\"></head><body><h2>@txtNotFoundDef@</h2>\r\n</body>";
    public AdapterView.OnItemClickListener itemClickListener;
    private String selectedText;
    String displayedWord = "";
    /**
     * Word of the displayed result, used for the favorite check in resetView and for reportWord;
     * loadCurrentWord and searchOnline store it lowercased, reloadWord stores it as is.
     */
    public static String currentWord;
    private ImageView favoriteButton;
    /**
     * Holds Integer[]{start, end} pairs for the abbreviation spans of the current page; each new
     * WordScanTask clears it and extractWordAt rejects taps inside any pair.
     */
    List highlightRanges = new ArrayList();
    int tapOffset;
    GestureDetector gestureDetector;
    public Theme theme;
    private ImageView voiceSearchIcon;
    LinearLayout tabLayout;

    /**
     * Reverts the selection background by setting back the copy saved in highlightRange;
     * invalidate makes the view redraw right away.
     */
    private void restoreHighlight() {
        if (this.highlightedText != null) {
            definitionView.setText(this.highlightedText);
            this.definitionView.invalidate();
        }
    }

    private void highlightRange(int s, int e) {
        Spannable buffer = (Spannable) definitionView.getText();
        // The copy is taken before the span is set, so it holds the text without this selection
        // and restoreHighlight can undo it.
        highlightedText = SpannableStringBuilder.valueOf(buffer);
        BackgroundColorSpan bgspan = new BackgroundColorSpan(Color.parseColor("#336699"));
        // The span goes into the view's own buffer, so the selection appears without resetting the
        // text; the cast needs the view text to be Spannable.
        buffer.setSpan(bgspan, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void scanText(String query) {
        // The history and favorite flags come from searchLogic, so it decides which word kinds are
        // colored; the query is used by the scan to skip the header.
        startWordScan(definitionView, searchLogic.highHistory, searchLogic.highFavorites, query);
    }

    private void speakModern(String text) {
        // The fragment's hash code as a string serves as the utterance id; a repeated call reuses
        // the same id.
        String utteranceId = this.hashCode() + "";
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    private void speakLegacy(String text) {
        HashMap<String, String> params = new HashMap();
        // Older engines take the utterance id through the params map instead of a separate
        // argument.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    private void startWordScan(final MyWebHTML tv, boolean hist, boolean fav, String query) {
        if (wordTask != null) {
            // cancel only sets a flag; the old task stops at its next word and drops any updates
            // already queued, so its spans never land on the new page.
            wordTask.cancel();
        }
        wordTask = new WordScanTask(activity, tv, hist, fav, query);
        wordTask.execute();
    }

    /**
     * Reused for every result of computePopupPosition, so a caller must read it before the next
     * call.
     */
    private final Point offsetPoint = new Point();

    /**
     * Works out the popup offset relative to anchorPoint, the on-screen center of the popup
     * content measured in showPopupFor. Example with no scroll, anchor y 300 and visible height
     * 100: a selection spanning 400–440 is not above the anchor, so y = 400 - 300 = 100; one
     * spanning 200–240 is, so y = 240 - 300 + 100 = 40.
     */
    private Point computePopupPosition(int start, int end) {
        View target = this.definitionView;
        Layout layout = this.definitionView.getLayout();
        ScrollView parent = (ScrollView) target.getParent();
        // Orders the two offsets and clamps them at zero, so a reversed or negative range still
        // gives a valid selection path.
        int selStart = Math.max(0, Math.min(end, start));
        int selEnd = Math.max(0, Math.max(end, start));
        RectF bounds = new RectF();
        Path selection = new Path();
        // The path covers the selected glyphs in layout coordinates; its bounds give the selection
        // rectangle used below.
        layout.getSelectionPath(selStart, selEnd, selection);
        selection.computeBounds(bounds, true);
        Point anchor = this.anchorPoint;
        int touchX = anchor.x;
        int touchY = anchor.y;
        int visibleHeight = this.visibleRect.height();
        int padding = target.getPaddingLeft();
        int roughTop = Math.round(bounds.top - touchY);
        int roughBottom = Math.round(bounds.bottom - (touchY - visibleHeight));
        int scrollY = parent.getScrollY();
        // Horizontal offset that lines up the popup center with the selection center, including
        // the view's left padding.
        int x = Math.round(bounds.centerX() + padding - touchX);
        int y = (bounds.top - scrollY < touchY) ? roughBottom : roughTop;
        // The scroll is subtracted again here, so the result is relative to what is visible on
        // screen.
        this.offsetPoint.set(x, y - scrollY);
        return this.offsetPoint;
    }

    /**
     * The Handler binds to the looper of the calling thread, so this must be called from a looper
     * thread such as the UI thread. Earlier posts are not removed, so each keystroke still filters
     * once, after the delay, in order.
     */
    public void filterDelayed(final CharSequence cs, long delay) {
        Handler handler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (searchLogic != null && searchLogic.adapter != null) {
                    searchLogic.adapter.getFilter().filter(cs);
                }
            }
        };
        handler.postDelayed(run, delay);
    }

    public void resetView() {
        this.initialState = false;
        // The star icon is chosen only when a result exists; otherwise favIconRes keeps whatever
        // value it last had.
        if (searchLogic != null && searchLogic.currentResult != null) {
            if (StringUtils.isNotEmpty(currentWord) && repository.isFavorite(this.activity, currentWord)) {
                favIconRes = Theme.starOnIcon;
            } else {
                favIconRes = Theme.starOffIcon;
            }
        }
        // View changes run on the UI thread because resetView is reached from showDefinition's
        // posted runnable and may be called from elsewhere.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ScrollView) definitionView.getParent()).scrollTo(0, 0);
                if (favIconRes > 0) {
                    favoriteButton.setImageResource(favIconRes);
                }
                if (!Theme.fullScreenList)
                    searchField.dismissDropDown();
                // Passing false leaves the definition visible in both layouts.
                toggleResults(false);
            }
        });
    }

    public void checkSpeechAvailable() {
        // The package query runs on a worker thread; only hiding the mic icon goes back to the UI
        // thread.
        new Thread(new Runnable() {
            public void run() {
                boolean speechAvailable = false;
                PackageManager pm = activity.getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
                if (activities.size() != 0) {
                    speechAvailable = true;
                }
                // The icon is hidden only when no installed activity handles speech recognition;
                // otherwise it keeps its layout visibility.
                if (!speechAvailable) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            voiceSearchIcon.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    public void setupListeners() {
        searchLogic.themeListener = new ThemeListener() {

        };
        // A successful lookup shows a copy of the result, adds it to history and clears the
        // progress dialog through loadCurrentWord.
        searchLogic.setResultListener(new ResultCallback() {
            @Override
            public Object onResult(Object result) {
                loadCurrentWord();
                // Posted to the search field with a 100 ms delay; the report link is shown only
                // when missing words are reported.
                searchField.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchField.dismissDropDown();
                        if (Theme.reportMissingWords)
                            reportWordView.setVisibility(View.VISIBLE);
                    }
                }, 100);

                return null;
            }
        });
        // A failed lookup first asks the activity to show an interstitial ad, then picks the
        // online and report path or the not-found page.
        searchLogic.setErrorListener(new ResultCallback() {
            @Override
            public Object onResult(Object result) {
                activity.showInterstitialAd();
                if (Theme.reportMissingWords) {
                    // Both searchOnline and reportMissingWord act only while currentResult is
                    // null, the case a failed lookup leaves.
                    searchOnline();
                    reportMissingWord(false);
                } else {
                    showNotFound();
                }
                searchField.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchField.dismissDropDown();
                        if (Theme.reportMissingWords)
                            reportWordView.setVisibility(View.VISIBLE);
                    }
                }, 100);

                return null;
            }
        });


        if (searchLogic != null) {
            // In full-screen mode the adapter feeds the list; otherwise onCreateView attaches it
            // to the field's drop-down.
            if (Theme.fullScreenList)
                definitionList.setAdapter(searchLogic.adapter);

        }
    }

    /**
     * Expects AppUtils.scheme followed by the Base64 of a word, the form built by WordTapListener.
     * Example: the tapped word "casa" becomes scheme + Base64("casa"), and the decoded text is
     * unescaped by Html.fromHtml and cleaned by cleanTerm before it is offered for search.
     */
    public void handleHtmlQuery(String htmlQuery) {
        String[] data = htmlQuery.split(AppUtils.scheme);
        // Text without the scheme is ignored; data[1] is the part after the first occurrence of
        // the scheme.
        if (!(data.length > 0 && htmlQuery.contains(AppUtils.scheme)))
            return;
        try {
            String b64word = data[1];
            String query = StringUtils.cleanTerm(Html.fromHtml(new String(Base64.decode(b64word.getBytes(), Base64.DEFAULT))).toString());
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Neutral speaks the word, positive copies it into the field and searches it,
                    // negative only closes the dialog.
                    switch (which) {
                        case DialogInterface.BUTTON_NEUTRAL:
                            speak(query);
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            try {
                                // setSearchText is used so that filling the field here starts no
                                // suggestion filtering.
                                setSearchText(query);
                                AppUtils.showToastOnMain(activity, "Buscar: " + query);
                                search(query, null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };
            // showSearchPrompt is used when the Spanish voice is available, so the neutral speak
            // choice applies to it; otherwise a plain confirm dialog is shown.
            if (spanishTtsAvailable) {
                AppUtils.showSearchPrompt(getString(StringIds.pregunta_buscar), query, activity, listener, null);
            } else {
                AppUtils.showConfirmDialog(getString(StringIds.pregunta_buscar), query, activity, listener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With the full-screen list, true shows the list and false shows the definition. Without it
     * the argument is ignored: the list stays hidden and the definition stays visible.
     */
    public void toggleResults(boolean showList) {
        Log.e("","var->"+showList);
        if(!Theme.fullScreenList){
            // Visibility is changed only when it differs, so a repeated call does not set it
            // again.
            if (definitionList.getVisibility() != View.GONE)
                definitionList.setVisibility(View.GONE);


            if (webContainer.getVisibility() != View.VISIBLE) {
                webContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if(showList){
                definitionList.setVisibility(View.VISIBLE);
                webContainer.setVisibility(View.GONE);
            }else{
                definitionList.setVisibility(View.GONE);
                webContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies currentResult so that saveWord's rewrite of word and formatResult in showDefinition
     * work on the copy rather than the stored result.
     */
    public void loadCurrentWord() {
        if (searchLogic.currentResult != null) {
            highlightedText = null;
            // The star starts off for each new word; resetView, run later through showDefinition,
            // switches it on if the word is a favorite.
            favoriteButton.setImageResource(Theme.starOffIcon);
            currentWord = searchLogic.currentResult.word.toLowerCase();
            WordEntry newResult = new WordEntry();
            newResult.setHtml(searchLogic.currentResult.getHtml());
            newResult.word = searchLogic.currentResult.word;
            newResult.query = searchLogic.currentResult.query;
            newResult.timestamp = searchLogic.currentResult.timestamp;
            newResult.type = searchLogic.currentResult.type;
            newResult.folder = searchLogic.currentResult.folder;
            // showDefinition formats the copy and posts the display, then saveWord stores the same
            // copy in history.
            showDefinition(newResult);
            saveWord(newResult);
            initialState = false;
            // Closes the progress dialog, which is also dismissed at the end of searchOnline.
            AppUtils.dismissProgress(activity);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token selects the keyboard to hide; the drop-down is closed too so no
        // suggestions stay over the definition.
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        searchField.dismissDropDown();
    }

    private PopupWindow actionPopup;

    /**
     * The highlight is restored even when the popup is not showing, so it is also safe to call
     * when the fragment pauses.
     */
    public void dismissPopup() {
        restoreHighlight();
        if (actionPopup != null) {
            if (actionPopup.isShowing())
                actionPopup.dismiss();
        }
    }

    /**
     * Shows the current result again, e.g. after a theme change so the new colors are applied.
     * Unlike loadCurrentWord it neither saves history nor copies the query, and it keeps the
     * word's case.
     */
    public void reloadWord() {
        Log.i("PrincipalFragment", "mRecargarpalabra");
        if (searchLogic != null && searchLogic.currentResult != null) {
            currentWord = searchLogic.currentResult.word;
            WordEntry newResult = new WordEntry();
            newResult.setHtml(searchLogic.currentResult.getHtml());
            newResult.word = searchLogic.currentResult.word;
            newResult.timestamp = searchLogic.currentResult.timestamp;
            newResult.type = searchLogic.currentResult.type;
            newResult.folder = searchLogic.currentResult.folder;
            showDefinition(newResult);
        }
    }

    /**
     * Words already reported while this fragment exists; reporting one again only shows the thanks
     * message.
     */
    List reportedWords = new ArrayList();
    /**
     * True while a report request is running; further calls return after the "reporting" message
     * until it clears in the finally block.
     */
    boolean reporting = false;

    public void reportWord(final String word) {
        if (reportedWords.contains(word)) {
            AppUtils.showToastOnMain(activity, getString(StringIds.strThanksReport));
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This message is shown even when another report is already running and the call
                // returns right after.
                AppUtils.showToastOnMain(activity, getString(StringIds.strReporting));
            }
        });
        if (reporting) return;
        reporting = true;
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // The word is encoded with the search key, each int is cut to its low byte,
                    // then Base64 and URL encoding make it safe for the query string;
                    // Base64.DEFAULT adds a line break that URL encoding turns into %0A.
                    int[] code = ConfigCodec.encode(word, BLogicaBuscar.key);
                    byte[] encodedBytes = new byte[code.length];
                    for (int k = 0; k < code.length; k++) {
                        encodedBytes[k] = (byte) code[k];
                    }
                    String encWord = URLEncoder.encode(Base64.encodeToString(encodedBytes, Base64.DEFAULT), "UTF-8");
                    String url = serverUrl(reportUrl) + "&app=" + packageName + "&qc=" + encWord;
                    AppUtils.httpGet(url, "");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToastOnMain(activity, getString(StringIds.strThanksReport));
                        }
                    });
                    // The word is recorded only after the request returns without an exception, so
                    // a failed report can be retried.
                    reportedWords.add(word);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } finally {
                    // Cleared in finally so a failing request does not block later reports.
                    reporting = false;
                }
            }
        }).start();
    }

    public void reportMissingWord(final boolean showMessage) {
        // Sends the last typed query, not currentWord, and only when no result is loaded; the
        // thanks message appears only when showMessage is true.
        if (searchLogic.currentResult == null) {
            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {


                        int[] code = ConfigCodec.encode(searchLogic.lastQuery, BLogicaBuscar.key);
                        byte[] encodedBytes = new byte[code.length];
                        for (int k = 0; k < code.length; k++) {
                            encodedBytes[k] = (byte) code[k];
                        }
                        String encWord = URLEncoder.encode(Base64.encodeToString(encodedBytes, Base64.DEFAULT), "UTF-8");
                        String url = serverUrl(reportMissingUrl) + "&app=" + packageName + "&qc=" + encWord;
                        AppUtils.httpGet(url, "");
                        if (showMessage) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showToastOnMain(activity, getString(StringIds.strThanksReport));
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * The selected word is stored as both word and query, with the chosen color, the current
     * folder and the favorite type.
     */
    public void saveFavorite(String word, String color) {
        WordEntry entry = new WordEntry();
        entry.word = word;
        entry.query = word;
        entry.timestamp = System.currentTimeMillis();
        entry.color = color;
        entry.folder = activity.getCurrentFolder();
        entry.type = EntryType.FAVORITO.toString();
        try {
            repository.addFavorite(entry, false);
            // Rescans the page with the selection as query so the new favorite gets its color
            // span, then refreshes the favorites list.
            scanText(selectedText);
            activity.refreshFavoritesList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setTextSizeLevel(int tamano) {
        // The stored level is shifted by 10; the default level "7" from onCreateView gives a size
        // of 17.
        if (definitionView != null)
            definitionView.setTextSize(tamano + 10);
    }

    public void search(String term, WordEntry entry) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        searchLogic.startLookup(term, entry);
    }

    /**
     * Written by resetView before it posts its runnable and read inside that runnable to set the
     * star.
     */
    int favIconRes = Theme.starOffIcon;
    /**
     * On-screen center of the popup content, measured once when the popup is first shown and
     * reused by computePopupPosition.
     */
    private final Point anchorPoint = new Point();
    private final Rect visibleRect = new Rect();

    /**
     * Highlights the range and stores the word for the popup buttons. A popup already showing is
     * moved at once; a new one is shown at the top first, and its position is computed only after
     * its content is laid out.
     */
    public void showPopupFor(String text, final int start, final int end) {
        selectedText = text;
        highlightRange(start, end);
        final View contentView = actionPopup.getContentView();
        if (actionPopup.isShowing()) {
            Point topLeft = computePopupPosition(start, end);
            this.actionPopup.update(topLeft.x, topLeft.y, -1, -1);
        } else {
            this.actionPopup.showAtLocation(this.definitionView, Gravity.TOP, 0, 0);
            ViewUtils.runWhenLaidOut(contentView, new Runnable() {
                public void run() {
                    Rect frame = new Rect();
                    int[] offset = new int[2];
                    contentView.getLocationOnScreen(offset);
                    contentView.getLocalVisibleRect(visibleRect);
                    contentView.getWindowVisibleDisplayFrame(frame);
                    // The activity's available height is added to the vertical screen position
                    // before the toolbar offset and scroll are subtracted below.
                    offset[1] += activity.getAvailableHeight();
                    View parent = (View) definitionView.getParent();
                    int scrollY = parent.getScrollY();
                    int[] windowOffset = new int[2];
                    definitionView.getLocationInWindow(windowOffset);
                    int topStatusHeight = frame.top;
                    // Distance between the definition view's top in the window and the status
                    // bar's bottom edge, so the toolbar and search bar height are taken out of the
                    // anchor.
                    int toolbarOffset = windowOffset[1] - topStatusHeight;
                    int x = offset[0] + visibleRect.centerX();
                    int y = offset[1] + visibleRect.centerY() - toolbarOffset - scrollY;
                    anchorPoint.set(x, y);
                    Point topLeft = computePopupPosition(start, end);
                    actionPopup.update(topLeft.x, topLeft.y, -1, -1);
                }
            });
        }
	}

    /**
     * Looks up text sent by another app or a widget; a non-empty PALABRAWIDGET value overrides the
     * PROCESS_TEXT text.
     */
    public void processIntent(Intent data) {
        if (data == null) return;
        CharSequence text = data.getCharSequenceExtra("PROCESS_TEXT");
        Bundle extras = data.getExtras();
        if (extras != null) {
            String value = extras.getString("PALABRAWIDGET");
            data.removeExtra("PALABRAWIDGET");
            Log.i("procesarIntent", "value " + value);
            if (StringUtils.isNotEmpty(value))
                text = value;
        }
        if (text != null) {
            // Extras are removed once used, so the same intent seen again in a later onResume
            // starts no second search.
            data.removeExtra("PROCESS_TEXT");
            searchField.setText(text.toString());
            search(text.toString(), null);
            // Switches to the first tab so the result is visible.
            activity.selectTab(0);
        }
    }

    public void speak(String text) {
        // Acts as a toggle: a call while speech is playing stops it instead of starting new text.
        if (!tts.isSpeaking()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                speakModern(text);
            } else {
                speakLegacy(text);
            }
        } else tts.stop();
    }

    /**
     * Applies the theme colors to the list divider, texts, icons and the popup, then shows the
     * current word again so its spans are rebuilt with the new colors.
     */
    void applyTheme() {
        if (this.theme == null) return;
        int[] colors = {10, Color.parseColor(this.theme.hintColor), 0};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        definitionList.setDivider(gd);
        definitionList.setDividerHeight(1);
        definitionView.setTextColor(Color.parseColor(this.theme.contentTextColor));
        this.reportWordView.setTextColor(Color.parseColor(this.theme.contentTextColor));
        searchField.setTextColor(Color.parseColor(this.theme.contentTextColor));
        tabLayout.setBackgroundColor(Color.parseColor(this.theme.barColor));
        searchButton.setColorFilter(Color.parseColor(this.theme.contentTextColor));
        favoritesButton.setColorFilter(Color.parseColor(this.theme.contentTextColor));
        speakButton.setColorFilter(Color.parseColor(this.theme.contentTextColor));
        translateButton.setColorFilter(Color.parseColor(this.theme.contentTextColor));

        // reloadWord reruns showDefinition, which triggers a new word scan using the new theme
        // colors.
        reloadWord();

        if (searchLogic != null && searchLogic.adapter != null)
            searchLogic.adapter.notifyDataSetChanged();

        // The popup is styled only after it exists; onCreateView creates it before calling
        // applyTheme.
        if (actionPopup == null) return;
        this.actionPopup.getContentView().setBackgroundColor(Color.parseColor(this.theme.barColor));
        this.orangeButton.setBackgroundColor(Color.parseColor(this.theme.barColor));
        this.yellowButton.setBackgroundColor(Color.parseColor(this.theme.barColor));
        this.greenButton.setBackgroundColor(Color.parseColor(this.theme.barColor));
        this.blueButton.setBackgroundColor(Color.parseColor(this.theme.barColor));
        this.searchButton.setBackgroundColor(Color.parseColor(this.theme.barColor));
        this.speakButton.setBackgroundColor(Color.parseColor(this.theme.barColor));
        this.favoritesButton.setBackgroundColor(Color.parseColor(this.theme.barColor));
        this.translateButton.setBackgroundColor(Color.parseColor(this.theme.barColor));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            actionPopup.setElevation(10.0f);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the voice search started from voiceSearchIcon; cancelled or empty
        // results are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != data) {
            ArrayList result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (result.get(0) == null) return;
            if (((String) result.get(0)).equals("")) return;
            setSearchText((String) result.get(0));
            // The lowercase first recognition result is searched on a worker thread, after the
            // field shows it as spoken.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    search(((String) result.get(0)).toLowerCase(), null);
                }
            }).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the view for this fragment
        View rootView = inflater.inflate(
                LayoutIds.activity_principal, container, false);
        // The activity, theme, favorites store and search logic all come from MainActivity
        // statics, which must be set before this view is created.
        activity = MainActivity.activeInstance;
        theme = MainActivity.themeSettings;
        searchField = rootView.findViewById(ViewIds.edit_search);
        this.clearButton = rootView.findViewById(ViewIds.img_clear);
        this.favoriteButton = rootView.findViewById(ViewIds.img_favorito);
        definitionList = rootView.findViewById(ViewIds.lsdefiniciones);
        voiceSearchIcon = rootView.findViewById(ViewIds.btnSpeak);

        ImageView searchIcon = rootView.findViewById(ViewIds.img_buscar);
        webContainer = rootView.findViewById(ViewIds.webviewcontenedor);
        definitionView = rootView.findViewById(ViewIds.webview1);
        tabLayout = rootView.findViewById(ViewIds.tab1);
        repository = MainActivity.favoritesStore;
        searchLogic = MainActivity.searchLogic;
        statsUploader = new StatsUploader(activity, searchLogic, repository);
        reportWordView = rootView.findViewById(ViewIds.txtReportWord);
        // Hidden until a lookup finishes; the result and error callbacks show it when missing
        // words are reported.
        reportWordView.setVisibility(View.GONE);
        // The package name is sent as the app parameter of every server request.
        packageName = this.activity.getApplicationContext().getPackageName();
        if (!Theme.reportMissingWords)
            reportWordView.setVisibility(View.GONE);
        reportWordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showConfirmDialog(getString(StringIds.strReportWord), getString(StringIds.strQuestionReport), activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (searchLogic.currentResult == null) {
                                reportMissingWord(true);
                            } else {
                                // A loaded result is reported by its word; otherwise the last
                                // query is reported as missing with a thanks message.
                                reportWord(currentWord);
                            }
                        }
                    }
                });
            }
        });
        // A recreated view binds a new engine, so the previous one is shut down first.
        if (tts != null) tts.shutdown();
        // onInit, called later by the engine, sets spanishTtsAvailable.
        tts = new TextToSpeech(this.activity, this);
        searchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field brings the suggestion list back in full-screen mode;
                // returning false lets the field handle the touch normally.
                toggleResults(true);
                return false;
            }
        });
        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i("","arg1->"+keyCode);
                // Enter on key down runs a search; any other key event except Enter's key up shows
                // the list.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    toggleResults(false);
                    // The lowercased field text is searched, so case in the field does not change
                    // the lookup.
                    search(searchField.getText().toString().toLowerCase(), null);
                }else if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    if (Theme.fullScreenList)
                        definitionList.setSelectionAfterHeaderView();
                    toggleResults(true);
                }
                return false;
            }
        });
        textWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("","afterTextChanged->"+s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                Log.e("","onTextChanged->"+cs.toString());
                // An emptied field shows the list, and every change filters the suggestions after
                // 300 ms.
                if(cs.length()==0)
                    toggleResults(true);
                filterDelayed(cs, 300);
            }

        };
        searchField.addTextChangedListener(textWatcher);
        voiceSearchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                speechMode = 1;
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Recognition is requested in the en-US language; a missing recognizer is ignored,
                // and checkSpeechAvailable normally hides the icon then.
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
                try {
                    startActivityForResult(i, 1);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });
        // Rows are cursor rows: column 1 is the word, columns 2 and 3 are its offset and length,
        // passed with the word to the lookup in a WordEntry.
        itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView av, View v, int pos, long id) {
                try {
                    Cursor cursor = (Cursor) av.getItemAtPosition(pos);
                    String word = cursor.getString(1);
                    WordEntry dictEntry = new WordEntry();
                    dictEntry.offset = cursor.getLong(2);
                    dictEntry.length = cursor.getLong(3);
                    search(word, dictEntry);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        searchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field does nothing; otherwise the search runs on a worker thread.
                if (!searchField.getText().toString().equals("")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            search(searchField.getText().toString().toLowerCase(), null);
                        }
                    }).start();
                }
            }
        });
        this.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("", "Favorito");
                // Unlike saveFavorite, the stored result itself is changed and saved, so its
                // folder and type stay changed in searchLogic.
                WordEntry entry = searchLogic.currentResult;
                if (entry != null) {
                    try {
                        searchLogic.currentResult.folder = activity.getCurrentFolder();
                        searchLogic.currentResult.type = EntryType.FAVORITO.toString();
                        repository.addFavorite(searchLogic.currentResult, false);
                        activity.refreshHistoryList();
                        favoriteButton.setImageResource(Theme.starOnIcon);
                        activity.refreshFavoritesList();
                        // Stats are uploaded after each saved favorite; any failure is printed and
                        // the star stays as it was.
                        statsUploader.uploadStats();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        this.clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which also shows the list for the empty
                // field.
                searchField.setText("");
                searchField.requestFocus();
                toggleResults(true);
            }
        });

        // WordTapListener turns confirmed single taps on the definition into word selections; all
        // touches on the view are passed to the detector.
        gestureDetector = new GestureDetector(activity, new WordTapListener());

        definitionView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        definitionList.setOnItemClickListener(itemClickListener);

        View barView = inflater.inflate(LayoutIds.popupseleccion, null);
        // The bar is measured with unspecified sizes so it has its natural size before the popup
        // shows it.
        barView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        actionPopup = new PopupWindow();
        actionPopup.setContentView(barView);
        actionPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        actionPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        actionPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Outside touches reach the interceptor below as ACTION_OUTSIDE, which dismisses the popup
        // and restores the text.
        actionPopup.setOutsideTouchable(true);
        actionPopup.setTouchable(true);
        this.favoritesButton = barView.findViewById(ViewIds.view_action_mode_popup_favoritos);


        this.favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button saves with the same green that the scan uses for favorites without a
                // color; each color button below differs only in its color.
                saveFavorite(selectedText, Theme.colorGreen);
                dismissPopup();
            }
        });

        this.orangeButton = barView.findViewById(ViewIds.view_action_mode_popup_orange);
        this.orangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFavorite(selectedText, Theme.colorOrange);
                dismissPopup();
            }
        });

        this.yellowButton = barView.findViewById(ViewIds.view_action_mode_popup_yellow);
        this.yellowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFavorite(selectedText, Theme.colorHighlight);
                dismissPopup();
            }
        });
        this.greenButton = barView.findViewById(ViewIds.view_action_mode_popup_green);
        this.greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFavorite(selectedText, Theme.colorMintGreen);
                dismissPopup();
            }
        });
        this.blueButton = barView.findViewById(ViewIds.view_action_mode_popup_blue);
        this.blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFavorite(selectedText, Theme.colorSkyBlue);
                dismissPopup();
            }
        });
        ImageView pinkButton = barView.findViewById(ViewIds.view_action_mode_popup_pink);
        pinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFavorite(selectedText, Theme.colorPink);
                dismissPopup();
            }
        });
        this.searchButton = barView.findViewById(ViewIds.view_action_mode_popup_search);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchText(selectedText);
                search(selectedText, null);
                dismissPopup();
            }
        });
        this.speakButton = barView.findViewById(ViewIds.view_action_mode_hablar);
        this.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speak(selectedText);
                dismissPopup();
            }
        });

        this.translateButton = barView.findViewById(ViewIds.view_action_mode_popup_translate);
        this.translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.translateText(activity, selectedText);
                dismissPopup();
            }
        });

        // The translate button is shown only when AppUtils reports a translation app is available.
        translateButton.setVisibility(!AppUtils.isTranslateAvailable(activity) ? View.GONE : View.VISIBLE);

        actionPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                        dismissPopup();
                        break;
                }
                return false;
            }
        });
        // Listeners are set after all views are bound, since the callbacks reach the field, the
        // report link and the list.
        setupListeners();
        checkSpeechAvailable();
        if (!Theme.fullScreenList) {
            if (searchField != null) {
                // The drop-down shows suggestions only once three characters have been typed.
                searchField.setThreshold(3);
                if (searchLogic != null)
                    searchField.setAdapter(searchLogic.adapter);
            }
            if (searchField != null)
                searchField.setOnItemClickListener(itemClickListener);
        }
        // Integer.valueOf throws if the stored level is not a number, which would stop view
        // creation.
        setTextSizeLevel(Integer.valueOf(AppUtils.getStringPrefOrDefault(activity, "LETRATAMANIO", "7")));
        applyTheme();
        // With nothing loaded yet the list is shown and filled with an unfiltered query after 100
        // ms.
        if (searchLogic != null && searchLogic.currentResult == null) {
            toggleResults(true);
            filterDelayed("", 100);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Don't forget to shutdown tts!
        if (tts != null) {
            // stop ends any speech before shutdown releases the engine.
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Decides in handleHtmlQuery which dialog is shown; stays false until onInit succeeds.
     */
    boolean spanishTtsAvailable = false;

    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                Locale loc = new Locale("es");
                // The locale is checked before setLanguage so a missing voice is detected without
                // changing the engine language.
                int isAvailable = this.tts.isLanguageAvailable(loc);
                if (isAvailable == TextToSpeech.LANG_MISSING_DATA || isAvailable == TextToSpeech.LANG_NOT_SUPPORTED) {
                    spanishTtsAvailable = false;
                    return;
                }
                int result = this.tts.setLanguage(loc);

                spanishTtsAvailable = true;
                // setLanguage can still report missing data, so the flag is cleared again in that
                // case.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    spanishTtsAvailable = false;
                }

            } else {
                Log.e("TTS", "Initilization Failed!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            spanishTtsAvailable = false;
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Closing the popup also restores the text that had a selection background.
        dismissPopup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is read again because MainActivity.activeInstance may have changed while
        // paused.
        activity = MainActivity.activeInstance;
        processIntent(activity.getIntent());
    }

    /**
     * Hyphens and non-breaking spaces are not delimiters, so "bien-estar" is treated as one word
     * here.
     */
    public boolean isDelimiter(char ch) {
        boolean isDelim = false;
        if (ch == '\n' || ch == ' ' || ch == ';' || ch == ',' || ch == ':' || ch == '.' || ch == '¡' || ch == '!' || ch == '\'' || ch == '"' || ch == '(' || ch == ')' || ch == '[' || ch == ']' || ch == '"' || ch == '\'' || ch == '\t' || ch == '/' || ch == '?' || ch == '¿')
            isDelim = true;
        return isDelim;
    }

    /**
     * Walks left and right from the offset to the nearest delimiters and stores the range in sel.
     * Example: in "la casa, azul" with offset 4, the walk stops at the space at 2 and the comma at
     * 7, giving "casa" and sel {3, 7}; offset 7, the comma, gives the same word.
     */
    public String extractWordAt(String str, int offset, int[] sel) {
        if (str == null || str.length() == 0)
            return null;
        // A tap past the last character maps to the last character.
        if (str.length() == offset)
            offset--;
        // Tapping the delimiter right after a word selects that word. When two delimiters are
        // adjacent, or the text starts with the tapped one, start ends up past end and "" is
        // returned below.
        if (offset > 0 && isDelimiter(str.charAt(offset)))
            offset--;
        int start;
        try {
            for (start = offset; !isDelimiter(str.charAt(start)); start--) ;
            start++;
        } catch (StringIndexOutOfBoundsException e) {
            start = 0;
        }

        int end;
        try {
            for (end = offset; !isDelimiter(str.charAt(end)); end++) ;
        } catch (StringIndexOutOfBoundsException e) {
            end = str.length();
        }

        // Drops one trailing punctuation character if the one before end is in this set.
        if (end > 0) {
            char curChar = str.charAt(end - 1);
            if (curChar == ',' || curChar == '.' || curChar == '!' || curChar == '?' || curChar == ':'
                    || curChar == ';' || curChar == '¡' || curChar == '(' || curChar == ')' || curChar == '[' || curChar == ']' || curChar == '"' || curChar == '\'')
                end--;

        }
        if (start > str.length() || start > end) return "";
        String word = str.substring(start, end);
        // Brackets, parentheses and the diamond are removed and non-breaking spaces become spaces;
        // sel keeps the untrimmed range.
        word = word.replace("[", "");
        word = word.replace("]", "");
        word = word.replace("(", "");
        word = word.replace(")", "");
        word = word.replace("♦", "");
        word = word.replace('\u00A0', ' ');
        word = word.trim();
        sel[0] = start;
        sel[1] = end;
        // words covered by an abbreviation link are not selectable
        if (!highlightRanges.isEmpty()) {
            for (Object obj : highlightRanges) {
                Integer[] ranges = (Integer[]) obj;
                if (start >= ranges[0] && end <= ranges[1]) return null;
            }
        }
        return word;

    }

    /**
     * A single tap is confirmed only after the double-tap window passes, so a double tap selects
     * nothing.
     */
    class WordTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            try {
                tapOffset = definitionView.getOffsetForPosition(e.getX(), e.getY());
                int indexes[] = new int[]{0, 0};
                String text = definitionView.getText().toString();
                String word = extractWordAt(text, tapOffset, indexes);
                if (word != null && word.length() > 0) {
                    if (!Theme.showSuggestions){
                        // With suggestions off, the word is encoded in the same scheme + Base64
                        // form that handleHtmlQuery decodes, which opens the search prompt
                        // directly.
                        handleHtmlQuery(AppUtils.scheme + Base64.encodeToString(word.trim().getBytes(), Base64.DEFAULT));
                    }else
                        showPopupFor(word, indexes[0], indexes[1]);
                    // Returning true consumes the tap; a tap on no word dismisses the popup and
                    // returns false.
                    return true;
                } else {
                    dismissPopup();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Returning false leaves double taps to the view's default handling.
            return false;
        }
    }

    /**
     * Sets the text without triggering the watcher's filtering. The adapter is detached during
     * setText so no suggestions appear for it. It is reattached only without the full-screen
     * list, since the field's drop-down is then the one that uses it.
     */
    public void setSearchText(String q) {
        this.searchField.removeTextChangedListener(textWatcher);
        this.searchField.setAdapter(null);
        this.searchField.setText(q);
        if (!Theme.fullScreenList)
            this.searchField.setAdapter(searchLogic.adapter);
        this.searchField.addTextChangedListener(textWatcher);
    }

    /**
     * Adds the entry to history only if it is not already there. The word is stripped of HTML first,
     * so the existence check and the stored word both use plain text.
     */
    public void saveWord(WordEntry entry) {
        try {
            entry.word = Html.fromHtml(entry.word).toString();
            boolean existInHistory = this.repository.existsInHistory(activity, entry.word, true);
            if (!existInHistory) {
                this.repository.addToHistory(entry);
                // The history is sorted again after each new entry, before the list refresh below.
                this.repository.getSortedHistory();
                // The list refresh is posted to the UI thread because saveWord may be reached off
                // it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.refreshHistoryList();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The placeholder in notFoundHtml is replaced with the localized message. The empty word
     * leaves the search field untouched in showDefinition.
     */
    public void showNotFound() {
        WordEntry notFoundWord = new WordEntry();
        String message = this.activity.getString(StringIds.txtNotFoundDef);
        String html = notFoundHtml.replaceAll("@txtNotFoundDef@", message);
        notFoundWord.setHtml(html);
        notFoundWord.word = "";
        showDefinition(notFoundWord);
    }

    public void showDefinition(WordEntry word) {
        // An entry without HTML is ignored, so nothing changes on screen.
        if (word == null) return;
        if (word.getHtml() == null) return;
        // formatResult runs on the calling thread before the display step is posted.
        searchLogic.formatResult(word);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty word leaves the field text alone; otherwise the field gets the plain
                // text of the word without filtering.
                if (StringUtils.isNotEmpty(word.word.trim()))
                    setSearchText(Html.fromHtml(word.word.trim()).toString());
                if ("dios".equals(word.word))
                    word.word = "Dios";
                // The copy saved for a selection belongs to the page being replaced.
                highlightedText = null;
                // Setting the HTML replaces the text, so spans from the previous scan disappear
                // with it.
                definitionView.setHtml(word.getHtml());
                displayedWord = word.word;
                resetView();

                // Only a valid definition page is scanned for abbreviations, favorites and history
                // words.
                if (AppUtils.isValidDefinitionText(word.getHtml())) {
                    scanText(displayedWord);
                }

            }
        });
    }

    public void searchOnline() {
        // Runs only while no result is loaded; the progress dialog stays up until the worker ends.
        if (this.searchLogic.currentResult == null) {
            AppUtils.showProgress(activity, StringIds.text_searching, true);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String word = searchLogic.lastQuery;

                        int[] code = ConfigCodec.encode(word, BLogicaBuscar.key);
                        byte[] encodedBytes = new byte[code.length];
                        for (int k = 0; k < code.length; k++) {
                            encodedBytes[k] = (byte) code[k];
                        }


                        String encWord = URLEncoder.encode(Base64.encodeToString(encodedBytes, Base64.DEFAULT), "UTF-8");

                        // The build time is sent along with the encoded last query.
                        final String url = serverUrl(suggestionsUrl) + "&app=" + packageName + "&time=" + BuildInfo.creationDate.getTime() + "&qc=" + encWord;
                        String content = AppUtils.httpGet(url, "");

                        WordEntry onlineEntry = new WordEntry();
                        onlineEntry.setHtml(content);
                        onlineEntry.word = word.toLowerCase();

                        if (AppUtils.isValidDefinitionPage(content)) {
                            WordEntry newResult = new WordEntry();
                            newResult.setHtml(content);
                            newResult.word = word.toLowerCase();
                            // The stored result and the displayed entry are separate objects, so
                            // formatting the displayed one leaves currentResult unchanged.
                            searchLogic.currentResult = newResult;
                            currentWord = newResult.word;
                            showDefinition(onlineEntry);

                        } else {
                            // A page that is not a valid definition clears the result and shows
                            // the not-found page.
                            searchLogic.currentResult = null;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNotFound();
                                }
                            });
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNotFound();
                            }
                        });
                    }
                    // Reached after both the normal and exception paths, so the progress dialog
                    // always closes.
                    AppUtils.dismissProgress(activity);
                }
            }).start();
        }
    }

    /**
     * Colors words of the shown definition: the constructor captures the text on the calling
     * thread and clears highlightRanges, the background loop classifies each word, and
     * onProgressUpdate adds spans to the view's current text on the UI thread. Each word is
     * checked first as an abbreviation, then as a favorite, then as a history word.
     */
    class WordScanTask extends AsyncTask<Context, Object, Void> {
        Spannable wordToSpan;
        private MyWebHTML sourceView;
        String query;
        boolean showHistory, showFavorites, cancelled;
        String text;

        public WordScanTask(Context ctx, MyWebHTML v, boolean hist, boolean fav, String q) {
            this.sourceView = v;
            this.query = q;
            this.showHistory = hist;
            this.showFavorites = fav;
            cancelled = false;
            // Snapshot of the text used for word boundaries; offsets published later refer to this
            // snapshot.
            text = this.sourceView.getText().toString();
            wordToSpan = (Spannable) sourceView.getText();
            highlightRanges.clear();
        }

        protected Void scanInBackground(Context... params) {
            // A TEMA value of "0", or no value, gives background spans; any other value gives
            // foreground spans.
            String colorTipo = AppUtils.getStringPref(activity.getApplicationContext(), "TEMA");
            if(colorTipo==null || colorTipo.length()==0) colorTipo = "0";
            // The word iterator also returns spaces and punctuation as segments; the
            // first-character check below keeps only words and numbers.
            BreakIterator boundary = BreakIterator.getWordInstance(Locale.US);
            boundary.setText(text);
            int start = boundary.first();
            for (int end = boundary.next();
                 end != BreakIterator.DONE;
                 start = end, end = boundary.next()) {
                if (cancelled) return null;
                String possibleWord = text.substring(start, end);
                if (Character.isLetterOrDigit(possibleWord.charAt(0))) {
                    // With the header shown, words starting at or before offset query.length() are
                    // skipped; for the query "casa" that is offsets 0 to 4.
                    if (searchLogic.showHeader && start <= query.length()) continue;
                    String[] shortcutDef = searchLogic.getShortcutDefinition(activity, possibleWord.trim());
                    if (shortcutDef != null) {
                        // Each update carries the color mode, the word range, its kind, the
                        // abbreviation text and the favorite entry, in the order onProgressUpdate
                        // reads them.
                        publishProgress(colorTipo, start, end, "ABREV", shortcutDef, null);

                    } else {
                        WordEntry favorite = repository.getFavorite(activity, possibleWord.trim());
                        if (showFavorites && favorite != null) {
                            publishProgress(colorTipo, start, end, "FAV", null, favorite);

                        } else if (showHistory && repository.isInHistory(activity, possibleWord.trim())) {
                            publishProgress(colorTipo, start, end, "HIST", null, null);
                        }

                    }
                    Log.i("", "possibleWord->" + possibleWord);
                }
            }
            return null;
        }

        /**
         * Only a flag checked by the loop and by onProgressUpdate; AsyncTask.cancel is not called.
         */
        void cancel() {
            this.cancelled = true;
        }

        /**
         * Only forwards to the base onPostExecute; nothing is done when the scan finishes.
         */
        protected void handleResult(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Context... params) {
            return scanInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            handleResult(result);
        }

        @Override
        protected void onProgressUpdate(Object... params) {
            super.onProgressUpdate(params);
            // Updates queued before a cancel would span offsets of a page no longer shown.
            if (cancelled) return;

            String colorTipo = (String) params[0];
            int start = (Integer) params[1];
            int end = (Integer) params[2];
            String type = (String) params[3];

            // For an abbreviation, element 0 and element 1 become the title and message of the
            // dialog shown on click.
            String[] abbrDef = (params[4] != null) ? (String[]) params[4] : new String[0];
            WordEntry favorite = (params[5] != null) ? (WordEntry) params[5] : null;

            int color;
            if ("FAV".equals(type)) {
                // A favorite shows its own saved color, or green when none was saved; history
                // words are yellow.
                if (favorite != null && StringUtils.isNotEmpty(favorite.color)) {
                    color = Color.parseColor(favorite.color);
                } else {
                    color = Color.parseColor(Theme.colorGreen);
                }

            } else if ("HIST".equals(type)) {
                color = Color.parseColor(Theme.colorYellow);
            } else {
                color = Color.parseColor(theme.contentTextColor);
            }
            // The text is read again for each update because the view text may have been replaced
            // since the scan started.
            wordToSpan = (Spannable) sourceView.getText();
            try {
                // Only words strictly inside the text are spanned, so a word at offset 0 or one
                // ending at the last character gets no span.
                if (start > 0 && end < text.length()) {
                    if ("ABREV".equals(type)) {
                        final String[] abbrDefCopy = abbrDef;
                        NoUnderlineSpan clickableSpan = new NoUnderlineSpan() {

                            @Override
                            public void onClick(View view) {
                                AppUtils.showMessageDialog(abbrDefCopy[0], abbrDefCopy[1], activity);
                            }
                        };
                        wordToSpan.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The range is recorded so a tap inside the abbreviation is not treated as
                        // a word selection.
                        highlightRanges.add(new Integer[]{start, end});
                    } else {
                        if ("0".equals(colorTipo)) {
                            BackgroundColorSpan bgspan = new BackgroundColorSpan(color);
                            wordToSpan.setSpan(bgspan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            ForegroundColorSpan fgspan = new ForegroundColorSpan(color);
                            wordToSpan.setSpan(fgspan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // Requests a new layout so the added span is shown.
                    definitionView.requestLayout();


                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

}

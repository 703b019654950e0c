/*
 * Shows the word history as a list tab. A background thread reads the entries from a new
 * WordHistory into the shared store, and then binds a new ListHistoryAdapter on the UI thread. The
 * store, search logic, theme and activity come from MainActivity's static fields in onCreateView,
 * so that method must run before the others here. A tap looks up the entry and switches to tab 0,
 * and a long press edits the entry's note. The clear and sort dialogs change historyStore and then
 * notify the adapter.
 */
package app.dictionary.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.activity.MainActivity;
import app.model.ResultCallback;
import app.model.WordEntry;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.AppUtils;
import app.util.StringUtils;

import com.bravero.diccionario.BLogicaBuscar;

public class HistoryFragment extends Fragment {
    /**
     * Static adapter set on the list in onCreateView, before loadHistory binds its own adapter in
     * its place.
     */
    public static ListHistoryAdapter sharedAdapter;
    MainActivity activity;
    /**
     * The same object as MainActivity.favoritesStore. The click handlers index its historyEntries
     * list by list position.
     */
    public WordHistory historyStore;
    public BLogicaBuscar searcher;
    /**
     * Null until loadHistory's UI-thread step has run. refreshAdapter, reloadHistory and the clear
     * dialog check for null before notifying it.
     */
    public ListHistoryAdapter adapter;
    private ListView historyList;
    public Theme theme;
    LinearLayout tabLayout;
    /**
     * The key picked in the sort dialog, either "fecha" or "nombre". It is a field so the choice
     * listener and both button listeners share it.
     */
    String sortOrder;

    public HistoryFragment() {
    }

    /**
     * The listener is built first and passed to AppUtils.showConfirmDialog. After clearHistory,
     * the bound adapter, if there is one, is notified so the list redraws from the store.
     */
    public void showClearDialog() {
        DialogInterface.OnClickListener dialogCallback = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The history is cleared only on confirmation.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    historyStore.clearHistory();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        };

        AppUtils.showConfirmDialog(getString(StringIds.question_text), getString(StringIds.msgAskHistorial), activity, dialogCallback);
    }

    /**
     * Reads the entries off the UI thread, using the store's current sort direction and key, and
     * writes them into historyStore.historyEntries. Two UI-thread posts follow, and they run in
     * the order posted: reloadHistory re-sorts and notifies, then a new adapter is built and set
     * on the list. If the read throws, the exception is printed and the previous list stays in
     * place.
     */
    public void loadHistory() {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        historyStore.historyEntries = new WordHistory(activity).getHistoryEntries(activity.getApplicationContext(), historyStore.historySortAscending, historyStore.historySortKey);
                        reloadHistory(historyStore.historySortAscending, historyStore.historySortKey);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter = new ListHistoryAdapter(activity, historyStore.historyEntries, searcher, historyStore, MainActivity.themeSettings);
                                // Replaces any adapter set earlier, including sharedAdapter.
                                historyList.setAdapter(adapter);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing while no adapter has been bound.
     */
    public void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Callers set historyStore.historySortKey and historySortAscending before calling, as both
     * sort buttons do. The work is posted to the UI thread, so the adapter is notified there even
     * when loadHistory calls this from its background thread.
     */
    public void reloadHistory(final boolean ascending, final String key) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                historyStore.getSortedHistory();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Offers two sort keys as single-choice items and the two directions as buttons, with the
     * store's current key checked when the dialog opens.
     */
    public void showSortDialog() {
        String byDate = getString(StringIds.opcOrdenarFecha);
        String byName = getString(StringIds.opcOrdenarNombre);
        CharSequence[] options = {byDate, byName};
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(getString(StringIds.menuOrdenarHistorial));
        // The first item and "fecha" are the defaults. Any non-null key other than "fecha" checks
        // item 1 and picks "nombre". For example, a stored key "nombre" opens with item 1 checked,
        // and a null key keeps item 0.
        int checkedItem = 0;
        sortOrder = "fecha";
        if (historyStore.historySortKey != null)
            if (!"fecha".equals(historyStore.historySortKey)) {
                sortOrder = "nombre";
                checkedItem = 1;
            }
        // the chosen key is only applied when one of the order buttons is pressed
        alertDialog.setSingleChoiceItems(options, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the first option string (opcOrdenarFecha) and maps to "fecha". Every
                // other index maps to "nombre".
                if (which == 0)
                    sortOrder = "fecha";
                else
                    sortOrder = "nombre";
            }
        });

        // Both callbacks are empty, so this listener changes nothing.
        alertDialog.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
            }

            public void onNothingSelected(AdapterView parent) {
            }
        });

        // "Ascendente" stores the picked key with ascending set to true and re-sorts. The negative
        // button, "Descendente", does the same with false.
        alertDialog.setPositiveButton(getString(StringIds.txtOrderAsc), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                historyStore.historySortKey = sortOrder;
                historyStore.historySortAscending = true;
                reloadHistory(true, sortOrder);
            }
        });

        alertDialog.setNegativeButton(getString(StringIds.txtOrderDesc), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                historyStore.historySortKey = sortOrder;
                historyStore.historySortAscending = false;
                reloadHistory(false, sortOrder);
            }
        });

        alertDialog.show();
    }

    /**
     * Does nothing until theme is set. barColor must be a string Color.parseColor accepts, or
     * it throws IllegalArgumentException.
     */
    public void applyBackgroundColor() {
        if (theme == null)
            return;
        tabLayout.setBackgroundColor(Color.parseColor(theme.barColor));
    }

    /**
     * Takes the shared state from MainActivity's static fields before anything reads it.
     * loadHistory and the click handlers rely on historyStore, searcher, activity and theme being
     * set here.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        historyStore = MainActivity.favoritesStore;
        searcher = MainActivity.searchLogic;


        View rootView = inflater.inflate(LayoutIds.historial, container, false);
        activity = MainActivity.activeInstance;
        tabLayout = rootView.findViewById(ViewIds.tab2);
        historyList = rootView.findViewById(ViewIds.lista_historial);
        historyList.setAdapter(sharedAdapter);
        theme = MainActivity.themeSettings;
        // loadHistory returns at once. The list keeps sharedAdapter until the background read
        // finishes and the new adapter is bound.
        loadHistory();
        applyBackgroundColor();
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The position is looked up in historyStore.historyEntries, the same list that
                // loadHistory builds the adapter from.
                WordEntry selectedEntry = historyStore.historyEntries.get(position);
                // An empty lookupText falls back to the bare word, and the fallback is written
                // back onto the entry.
                if (!StringUtils.isNotEmpty(selectedEntry.lookupText))
                    selectedEntry.lookupText = selectedEntry.word;
                // Starts a lookup of that text in the activity and brings tab 0 to the front.
                activity.startLookup(selectedEntry.lookupText, null);
                activity.selectTab(0);
            }
        });
        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                // Declared final so the input callback below can reach the entry when the typed
                // text comes back.
                final WordEntry selectedEntry = historyStore.historyEntries.get(position);

                ResultCallback onTextEnteredCallback = new ResultCallback() {
                    @Override
                    public Object onResult(Object userText) {
                        // The typed text becomes the note, is saved through updateHistoryEntry,
                        // and the list is redrawn.
                        selectedEntry.note = (String) userText;
                        historyStore.updateHistoryEntry(selectedEntry);
                        adapter.notifyDataSetChanged();
                        return null;

                    }
                };

                AppUtils.showInputDialog(activity, getString(StringIds.strNotas),
                        onTextEnteredCallback, selectedEntry.note);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        // The ListView shows this view while the adapter has no items.
        historyList.setEmptyView(rootView.findViewById(ViewIds.empty_view_historial));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads MainActivity.activeInstance on each resume, so later dialogs and lookups use
        // whatever instance it holds at that point.
        this.activity = MainActivity.activeInstance;
    }

}

/*
 * Binds a list of WordEntry rows to the custom_hitorial row layout, showing words and folders with
 * a per-type icon, an optional highlight dot, a note, a date and a remove button. getView reuses
 * row views through a ViewHolder kept in each view's tag, so every branch must set each widget it
 * touches, or a recycled row keeps the previous entry's state. Display switches come from the
 * static Theme.showSuggestions and from the search object's highFavorites and showDate flags, and
 * colours come from the Theme. The remove button hands the entry to WordHistory, which edits the
 * shared items list, then refreshes the list, and once it is empty clears the cached favourites
 * bitmap and updates the widgets.
 */
package app.dictionary.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravero.diccionario.BLogicaBuscar;

import java.io.File;
import java.util.List;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import app.model.EntryType;
import app.model.WordEntry;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.AppUtils;
import app.util.StringUtils;
import app.util.ThemeColors;
import app.util.WidgetUpdater;

public class HistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * Holds WordEntry objects; a null list counts as empty in getCount, but getView still expects
     * a list.
     */
    List items;

    WordHistory store;

    Resources resources;
    Context context;
    Theme theme;
    BLogicaBuscar search;
    /**
     * Shared palette; each word row's letter icon takes its colour from it, keyed by initials.
     */
    private ColorGenerator palette = ThemeColors.palette;
    /**
     * One round builder reused for every row's letter icon; only the text and colour change per
     * build.
     */
    TextDrawable.IBuilder iconBuilder = TextDrawable.builder().beginConfig().endConfig().round();


    public HistoryAdapter(Context context, List items, BLogicaBuscar search, WordHistory store, Theme theme) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.store = store;
        this.resources = context.getResources();
        this.theme = theme;
        this.search = search;
    }

    /**
     * Returns the first two characters upper-cased, or the whole string when it has one character
     * or none; "casa" gives "CA". The result is the palette key, so words sharing their first two
     * letters get the same icon colour.
     */
    String initials(String w) {
        if (w.length() > 1) {
            return w.substring(0, 2).toUpperCase();
        } else {
            return w;
        }
    }

    @Override
    public int getCount() {

        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the entry; getView reads entries from items directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its child views looked up once; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.custom_hitorial, null);
            holder = new ViewHolder();
            holder.nameText = convertView.findViewById(ViewIds.txt_nombre);
            holder.iconView = convertView.findViewById(ViewIds.imageView2);
            holder.highlightView = convertView.findViewById(ViewIds.colorSubrayado);
            holder.dateText = convertView.findViewById(ViewIds.txt_fecha_consultado);
            holder.noteText = convertView.findViewById(ViewIds.txt_nota);
            holder.separator = convertView.findViewById(ViewIds.idseparador);
            holder.removeButton = convertView.findViewById(ViewIds.remove);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final WordEntry entry = (WordEntry) items.get(position);
        holder.nameText.setText(entry.word);
        holder.noteText.setText(entry.note);

        // Used when entry.color is empty; any non-empty entry.color must be a string
        // Color.parseColor accepts.
        String color = "#FF00FF00";


        if (StringUtils.isNotEmpty(entry.color)) {
            color = entry.color;
        }

        // Built for every row but only shown on word rows while highFavorites is on, as a round
        // dot with a border of thickness 1.
        TextDrawable iconHighlight = TextDrawable.builder().beginConfig().withBorder(1).endConfig().buildRound("", Color.parseColor(color));


        // Base visibility of the highlight; word rows then override it from search.highFavorites,
        // while folder rows keep it but with no drawable and a transparent background.
        if (!Theme.showSuggestions) {
            holder.highlightView.setVisibility(View.GONE);
        } else {
            holder.highlightView.setVisibility(View.VISIBLE);
        }


        // Folder-back rows draw their icon as a background, not an image drawable, and make the
        // remove button INVISIBLE so the row keeps its layout space without being removable.
        if (EntryType.CARPETA_VOLVER.toString().equals(entry.type)) {
            holder.iconView.setImageDrawable(null);
            if (StringUtils.isNotEmpty(entry.icon)) {
                // getIdentifier looks up a drawable by the name stored in entry.icon; an unknown
                // name gives 0.
                int drawableID = resources.getIdentifier(entry.icon, "drawable", context.getPackageName());
                holder.iconView.setBackgroundResource(drawableID);
            } else {
                holder.iconView.setBackgroundResource(DrawableIds.ic_folder);
            }

            holder.highlightView.setImageDrawable(null);
            holder.highlightView.setBackgroundColor(Color.TRANSPARENT);
            holder.removeButton.setVisibility(View.INVISIBLE);
        } else if (EntryType.CARPETA.toString().equals(entry.type)) {
            holder.iconView.setImageDrawable(null);

            if (StringUtils.isNotEmpty(entry.icon)) {
                int drawableID = resources.getIdentifier(entry.icon, "drawable", context.getPackageName());
                holder.iconView.setBackgroundResource(drawableID);
            } else {
                holder.iconView.setBackgroundResource(DrawableIds.ic_folder);
            }
            holder.highlightView.setImageDrawable(null);
            holder.highlightView.setBackgroundColor(Color.TRANSPARENT);
            holder.removeButton.setVisibility(View.VISIBLE);
        } else {

            // Word rows get a round icon showing the word's first letter on the colour for its
            // initials, so the word must be non-empty; "casa" shows "C" on the colour for "CA".
            int iconColor = palette.getColor(initials(entry.word));
            TextDrawable icon = iconBuilder.build(entry.word.substring(0, 1).toUpperCase(), iconColor);
            holder.iconView.setImageDrawable(icon);

            // Clears any folder background left on a recycled row.
            holder.iconView.setBackgroundColor(Color.TRANSPARENT);


            if (search.highFavorites) {
                holder.highlightView.setImageDrawable(iconHighlight);
                holder.highlightView.setBackgroundColor(Color.TRANSPARENT);

                holder.highlightView.setVisibility(View.VISIBLE);
            } else {
                holder.highlightView.setVisibility(View.GONE);
            }


            holder.removeButton.setVisibility(View.VISIBLE);
        }


        // A colour parse failure is only printed; the texts then keep whatever colour they had,
        // which on a recycled row is the previous row's.
        try {
            holder.nameText.setTextColor(Color.parseColor(theme.contentTextColor));
            holder.noteText.setTextColor(Color.parseColor(theme.contentTextColor));

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (search.showDate) {
            holder.dateText.setVisibility(View.VISIBLE);
        } else {
            holder.dateText.setVisibility(View.GONE);
        }


        holder.separator.setBackgroundColor(Color.parseColor(theme.hintColor));
        // Dates are shown only when showDate is on and the timestamp is above 1516463587;
        // otherwise the text is emptied so a recycled row shows no stale date.
        if (search.showDate && entry.timestamp > 1516463587) {
            holder.dateText.setText(StringUtils.formatDate(context, entry.timestamp));
            holder.dateText.setTextColor(Color.parseColor(theme.contentTextColor));
        } else {
            holder.dateText.setText("");
        }


        // Folder rows call removeFolder and other rows call deleteFavoriteEntry. items is not
        // edited here; the store removes the entry from its favoriteEntries, which items is.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Separate WordHistory instance, used only for clearLastRandom below.
                WordHistory db = new WordHistory(context);
                if (EntryType.CARPETA.toString().equals(entry.type)) {
                    store.removeFolder(entry);
                } else {
                    store.deleteFavoriteEntry(entry);
                }
                // Refreshes the list after the store has already removed the entry from items.
                notifyDataSetChanged();

                // When the list is empty, the cached favourites bitmap and the "FAV" last-random
                // record are cleared, and the widgets are refreshed.
                if (items.isEmpty()) {
                    String bitmapPath = AppUtils.getFavBitmapCachePath(context);
                    File bitmapFile = new File(bitmapPath);

                    // The "FAV" record is cleared only when the cached bitmap file exists; the
                    // widgets are updated either way.
                    if (bitmapFile.exists()) {
                        db.clearLastRandom(context,"FAV");
                        bitmapFile.delete();
                    }

                    WidgetUpdater updater = new WidgetUpdater();
                    updater.updateFavWidgets(context);
                }

            }
        });

        return convertView;
    }
}

/*
 * Binds history WordEntry rows to the same custom_hitorial layout and ViewHolder as
 * HistoryAdapter, with simpler rules: the highlight dot is always hidden, folder rows show an add
 * icon and other rows a coloured letter icon. The adapter keeps its own items list instead of
 * handing one to ArrayAdapter, so getCount and getItemId are overridden to use it. The remove
 * button asks WordHistory to remove the entry from history and then refreshes the list.
 */
package app.dictionary.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bravero.diccionario.BLogicaBuscar;

import java.util.List;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import app.model.EntryType;
import app.model.WordEntry;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.StringUtils;
import app.util.ThemeColors;

public class ListHistoryAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    private List items;

    WordHistory store;
    Theme theme;
    BLogicaBuscar search;

    TextDrawable.IBuilder iconBuilder = TextDrawable.builder().beginConfig().endConfig().round();

    public ListHistoryAdapter(Context context, List items, BLogicaBuscar search, WordHistory store, Theme theme) {
        // Only the layout id goes to ArrayAdapter, not the list; the row count and rows come from
        // items.
        super(context, LayoutIds.custom_hitorial);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.store = store;
        this.theme = theme;
        this.search = search;
    }


    /**
     * First two characters upper-cased, or the whole word when shorter; the result is the palette
     * key, so "sol" and "solo" get the same colour.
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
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

        // Hidden on every row, fresh or recycled, so no highlight from another adapter's state
        // shows.
        holder.highlightView.setVisibility(View.GONE);


        holder.nameText.setText(entry.word);
        holder.noteText.setText(entry.note);

        if (search.showDate) {
            holder.dateText.setVisibility(View.VISIBLE);
        } else {

            holder.dateText.setVisibility(View.GONE);
        }


        holder.separator.setBackgroundColor(Color.parseColor(theme.hintColor));
        ColorGenerator paleta = ThemeColors.palette;
        // Dates are formatted only when showDate is on and the timestamp exceeds 1516463587;
        // otherwise the text is emptied so a recycled row keeps no old date.
        if (search.showDate && entry.timestamp > 1516463587) {
            holder.dateText.setTextColor(Color.parseColor(theme.contentTextColor));
            holder.dateText.setText(StringUtils.formatDate(getContext(), entry.timestamp));
        } else {
            holder.dateText.setText("");
        }

        // Folder rows get the add icon as a background; other rows get a letter icon as the image
        // drawable. Each clears the other, since rows are recycled.
        if (EntryType.CARPETA.toString().equals(entry.type)) {
            holder.iconView.setImageDrawable(null);
            holder.iconView.setBackgroundResource(DrawableIds.ic_action_add);
        } else {
            holder.iconView.setBackgroundColor(Color.TRANSPARENT);
            int color = paleta.getColor(initials(entry.word));
            // Takes the first letter upper-cased, so the word must be non-empty; "luz" gets "L" on
            // the colour for "LU".
            TextDrawable icon = iconBuilder.build(entry.word.substring(0, 1).toUpperCase(), color);
            holder.iconView.setImageDrawable(icon);
        }

        // A failed parse is only printed, and the texts keep their earlier colour.
        try {
            holder.nameText.setTextColor(Color.parseColor(theme.contentTextColor));
            holder.noteText.setTextColor(Color.parseColor(theme.contentTextColor));

        } catch (Exception e) {
            e.printStackTrace();
        }


        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is checked against the list size at click time, since items may
                // have shrunk after earlier removals; out of range, nothing is removed but the
                // list still refreshes.
                if (position < items.size()) {
                    store.removeFromHistory(entry);
                }
                notifyDataSetChanged();
            }
        });


        return convertView;
    }


}

/*
 * Renders favourite lines. For each position it reuses or inflates the given layout and fills its
 * favorite_name and favorite_sub views from the Linha at that position.
 */
package com.synetix.onibus.sp.metropolitanos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.model.Linha;

import java.util.List;

/**
 * The favourite lines, each row showing "textual id - name" and, when present, the sub name or
 * the via. getItem gives the row's Linha.
 */
public class FavoritesAdapter extends ArrayAdapter<Linha> {

    private int layout;

    public FavoritesAdapter(Context context, int layout, List<Linha> lines) {
        super(context, layout, lines);
        // Kept for getView, which inflates rows itself instead of using ArrayAdapter's default
        // view.
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        TextView name = convertView.findViewById(R.id.favorite_name);
        TextView sub = convertView.findViewById(R.id.favorite_sub);
        Linha line = getItem(position);
        // A line whose data file is missing comes as null: its row stays blank.
        if (line == null) {
            // Both views are reset because a recycled row may still carry another line's text.
            name.setText("");
            sub.setVisibility(View.GONE);
            return convertView;
        }
        name.setText(line.getTextualId() + " - " + line.getName());
        // The sub name wins over the via. For example, a null sub name and a via of Centro shows
        // Centro.
        String detail = line.getSubName() != null ? line.getSubName() : line.getVia();
        sub.setText(detail);
        // A blank or whitespace-only detail hides the second line instead of leaving a gap. It is
        // set visible again explicitly because the row may be recycled from one where it was
        // hidden.
        sub.setVisibility(detail == null || detail.trim().isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}

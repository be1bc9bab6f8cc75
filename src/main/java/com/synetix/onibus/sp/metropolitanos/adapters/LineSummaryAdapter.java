/*
 * Backs the lines list with two lists. allLines is the caller's list, kept as given; visibleLines
 * is what the rows show, which starts as a copy and is replaced wholesale each time LineFilter
 * publishes. Filtering builds its result on a worker thread from copies of allLines and streets.
 * publishResults swaps the result in on the UI thread and notifies the list. Each star carries its
 * LinhaSummary as a tag, so one listener per inflated row flips the favourite state of whatever
 * line the row shows through setFavorite.
 */
package com.synetix.onibus.sp.metropolitanos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.model.LinhaSummary;
import com.synetix.onibus.sp.metropolitanos.model.RuasLinhas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The list of lines, filterable by a line's name or by a street it runs through. Filtering
 * works on a copy, so the list handed in is never changed. Each row's star shows and toggles
 * the line's favourite state.
 */
public class LineSummaryAdapter extends BaseAdapter implements Filterable {

    /**
     * Holds the row's views so findViewById runs once per inflated row, not on every bind.
     */
    private static class LineViewHolder {
        TextView name, sub;
        ImageView star;
    }

    private Context context;
    private int layout;
    private List<LinhaSummary> allLines;
    /**
     * Counts, items and rows all come from this list, never from allLines.
     */
    private List<LinhaSummary> visibleLines;
    private List<RuasLinhas> streets;
    private Filter filter;

    public LineSummaryAdapter(Context context, int layout, List<LinhaSummary> lines, List<RuasLinhas> streets) {
        this.context = context;
        this.layout = layout;
        this.allLines = lines;
        // A copy, so reading or replacing visibleLines never touches the caller's list.
        this.visibleLines = new ArrayList<LinhaSummary>(lines);
        this.streets = streets;
    }

    @Override
    public int getCount() {
        return visibleLines.size();
    }

    @Override
    public LinhaSummary getItem(int position) {
        return visibleLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current filtered list, so it changes whenever the filter
        // does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LineViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            holder = new LineViewHolder();
            holder.name = convertView.findViewById(R.id.line_name);
            holder.sub = convertView.findViewById(R.id.line_sub);
            holder.star = convertView.findViewById(R.id.line_favorite);
            // A focusable child would take the row's click away from the list.
            holder.star.setFocusable(false);
            // Set once per inflated row. The line is read from the tag at click time, and only
            // this star is redrawn after the toggle, not the whole list.
            holder.star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinhaSummary line = (LinhaSummary) view.getTag();
                    line.setFavorite(!line.isFavorite(), context);
                    showStar((ImageView) view, line);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (LineViewHolder) convertView.getTag();
        }
        LinhaSummary line = visibleLines.get(position);
        holder.name.setText(line.getName());
        // As in FavoritesAdapter, the sub wins over the via, and a whitespace-only detail hides
        // the second line.
        String detail = line.getSub() != null ? line.getSub() : line.getVia();
        holder.sub.setText(detail);
        holder.sub.setVisibility(detail == null || detail.trim().isEmpty() ? View.GONE : View.VISIBLE);
        // Re-tagged on every bind so the click listener sees the line the row shows now.
        holder.star.setTag(line);
        showStar(holder.star, line);
        return convertView;
    }

    private void showStar(ImageView star, LinhaSummary line) {
        star.setImageResource(line.isFavorite() ? R.drawable.ic_star_on_24dp : R.drawable.ic_star_off_24dp);
    }

    @Override
    public Filter getFilter() {
        // Made lazily and reused, so every caller of getFilter gets the same LineFilter.
        if (filter == null)
            filter = new LineFilter();
        return filter;
    }

    /**
     * A line matches when its name contains the needle, or when a street containing the needle
     * lists the line's id. Case is ignored; an empty needle gives every line.
     */
    private class LineFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Trimmed and lowercased once, and a null constraint counts as empty. For example, "
            // Centro " becomes "centro".
            String needle = constraint == null ? "" : constraint.toString().trim().toLowerCase();
            // Copies, because filtering runs off the UI thread.
            List<LinhaSummary> lines = new ArrayList<LinhaSummary>(allLines);
            List<LinhaSummary> results;
            if (needle.isEmpty()) {
                results = lines;
            } else {
                // First gathers the ids of every line listed under a matching street, so that each
                // line then needs only one set lookup. For example, with the needle "paulista",
                // every street whose name contains it adds all of its line ids.
                Set<String> streetLineIds = new HashSet<String>();
                for (RuasLinhas street : new ArrayList<RuasLinhas>(streets)) {
                    // Streets missing a name or a line list are skipped rather than failing.
                    if (street.getRua() != null && street.getLinhas() != null
                            && street.getRua().toLowerCase().contains(needle))
                        streetLineIds.addAll(street.getLinhas());
                }
                results = new ArrayList<LinhaSummary>();
                for (LinhaSummary line : lines) {
                    // A line matching both by name and by street is still added only once, and the
                    // lines keep the order of allLines.
                    if (line.getName().toLowerCase().contains(needle) || streetLineIds.contains(line.getId()))
                        results.add(line);
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = results;
            filterResults.count = results.size();
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, where the new list replaces the old one before the list is
            // told to redraw.
            visibleLines = (List<LinhaSummary>) results.values;
            notifyDataSetChanged();
        }
    }
}

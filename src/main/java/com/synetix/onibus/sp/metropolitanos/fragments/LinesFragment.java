/*
 * Lists every line summary with a text filter and opens the times screen for the chosen line.
 * setupAdapter builds the adapter from the line summaries and street lines in LineDataManager. It
 * runs when the view is created and again whenever LineDataManager reports loaded data.
 * filterLines passes a search string to the adapter's filter, and tapping a row expands the
 * summary into a full Linha before navigating.
 */
package com.synetix.onibus.sp.metropolitanos.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.activities.TimesActivity;
import com.synetix.onibus.sp.metropolitanos.adapters.LineSummaryAdapter;
import com.synetix.onibus.sp.metropolitanos.model.Linha;
import com.synetix.onibus.sp.metropolitanos.model.LinhaSummary;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

/**
 * A {@link Fragment} subclass.
 */
public class LinesFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        LineDataManager.DataLoadListener {

    private LineSummaryAdapter adapter;
    private ListView listView;

    private void setupAdapter(Context ctxt) {
        // Called again on each data load, and each call binds a fresh adapter and click listener
        // to the list.
        this.adapter = new LineSummaryAdapter(ctxt,
                R.layout.line_list_item,
                LineDataManager.getInstance().getLineSummaries(ctxt),
                LineDataManager.getInstance().getStreetLines(ctxt));
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
    }

    public void filterLines(String needle) {
        // May be called before the fields are set, so the list and adapter are looked up from the
        // view on demand; with no view yet, the filter text is ignored.
        if (this.adapter == null) {
            if (this.listView == null) {
                if (getView() == null || getView().findViewById(R.id.frag_lines_listview) == null) return;
                this.listView = getView().findViewById(R.id.frag_lines_listview);
            }
            this.adapter = (LineSummaryAdapter)this.listView.getAdapter();
        }
        // Android's Filter does the matching asynchronously and publishes the result on the UI
        // thread.
        this.adapter.getFilter().filter(needle);
    }

    @Override
    public void onDataLoaded() {
        // Takes the first context available, in the order view, fragment, activity; with none the
        // fragment is detached and the reload is skipped.
        Context ctxt = null;
        if (getView() != null) {
            ctxt = getView().getContext();
        }
        else if (getContext() != null) {
            ctxt = getContext();
        }
        else if (getActivity() != null) {
            ctxt = getActivity();
        }
        else {
            return;
        }
        this.setupAdapter(ctxt);
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LinesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_lines_list, container, false);
        LineDataManager.getInstance().addListener(this);
        this.listView = v.findViewById(R.id.frag_lines_listview);

        View emptyView = v.findViewById(R.id.nolines);
        // The empty view shows whenever the adapter has no rows, including after a filter that
        // matches nothing.
        this.listView.setEmptyView(emptyView);

        setupAdapter(v.getContext());

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LinhaSummary lineSummary = (LinhaSummary) parent.getItemAtPosition(position);
        // Rows hold only summaries; the full Linha is loaded for the tapped one and made current
        // before TimesActivity starts.
        Linha line = lineSummary.getFullLineInfo(getContext());
        LineDataManager.getInstance().setCurrentLine(line);
        Intent intent = new Intent(getActivity(), TimesActivity.class);
        startActivity(intent);
    }

    // A line's star may have changed on another screen: rebind the rows when the main screen is back.
    @Override
    public void onResume() {
        super.onResume();
        if (this.adapter != null) this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        LineDataManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen is recorded in analytics only while visible and attached to an activity.
        if (isVisibleToUser && getActivity() != null) {
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "LinesFragment", "LinesFragment");
        }
    }
}

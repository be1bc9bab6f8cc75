/*
 * Shows the user's favorite lines in a list, or an empty-state view when there are none, and opens
 * the times screen for a tapped line. loadFavorites reads the favorites on a background thread and
 * posts the result through the fragment's Handler to showFavorites on the main thread. Loads start
 * when the view is created, when the tab becomes visible or resumes while visible, and when
 * LineDataManager reports loaded data. The fragment registers with LineDataManager in onCreateView
 * and unregisters in onDestroy.
 */
package com.synetix.onibus.sp.metropolitanos.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.activities.TimesActivity;
import com.synetix.onibus.sp.metropolitanos.adapters.FavoritesAdapter;
import com.synetix.onibus.sp.metropolitanos.model.Linha;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * A simple {@link Fragment} subclass.
 */
public class FavoritesFragment extends BaseFragment implements LineDataManager.DataLoadListener {

    private ListView listView;
    private View emptyView;
    /**
     * Last value given to setUserVisibleHint; onResume reloads only while it is true, and
     * onActivityCreated replays it.
     */
    private boolean visibleToUser;
    /**
     * Created on the main thread in onCreateView, so work the loader thread posts to it runs on
     * the UI thread.
     */
    private Handler handler;

    /**
     * Show the list of favorites on the UI
     * @param favorites the list of favorites as a list of {@link Linha}
     */
    private void showFavorites(final List<Linha> favorites) {

        // A posted result may arrive after the view is gone, in which case the views are left
        // alone.
        if (getView() == null || listView == null) {
            return;
        }

        // A null list and an empty list both end in the empty state.
        if (favorites != null && favorites.size() > 0) {
            FavoritesAdapter adapter = new FavoritesAdapter(getContext(),
                    R.layout.favorites_list_item,
                    favorites);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Linha line = (Linha) parent.getItemAtPosition(position);
                    // The tapped line is made current before TimesActivity starts.
                    LineDataManager.getInstance().setCurrentLine(line);
                    Intent intent = new Intent(view.getContext(), TimesActivity.class);
                    startActivity(intent);
                }
            });
            listView.findViewById(R.id.favoritesListView).setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.nofavorites).setVisibility(View.GONE);
        }
        else {
            listView.findViewById(R.id.favoritesListView).setVisibility(View.GONE);
            emptyView.findViewById(R.id.nofavorites).setVisibility(View.VISIBLE);
        }
    }

    public void loadFavorites() {
        // Only logs when called off the main thread; the load still goes ahead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("HoraDoOnibus", "Not on UI Thread");
        }
        if (handler == null) {
            handler = new Handler();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached by the time the thread runs; then nothing is read
                // or posted.
                if (getActivity() == null) return;
                final List<Linha> favorites = LineDataManager.getInstance().getFavoriteLines(getActivity());
                // A null result is posted as an empty list, so the empty view still appears.
                if (favorites != null && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showFavorites(favorites);
                        }
                    });
                }
                else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showFavorites(new ArrayList<Linha>());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays the stored visibility once the activity exists. A hint that arrived earlier then
        // still loads favorites and records the screen in analytics, which needs getActivity.
        this.setUserVisibleHint(this.visibleToUser);
    }

    @Override
    public void onDataLoaded() {
        // Reloads through the handler or, failing that, the view's queue, so loadFavorites starts
        // from the main thread; with neither, the event is dropped.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadFavorites();
                }
            });
        }
        else if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    loadFavorites();
                }
            });
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FavoritesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        LineDataManager.getInstance().addListener(this);
        this.emptyView = view.findViewById(R.id.nofavorites);
        this.listView = view.findViewById(R.id.favoritesListView);
        // The handler must exist before loadFavorites, whose thread posts through it.
        this.handler = new Handler();
        loadFavorites();
        return view;
    }

    // Favorites may have changed on another screen: reload when the main screen is back on this tab.
    @Override
    public void onResume() {
        super.onResume();
        if (this.visibleToUser) loadFavorites();
    }

    @Override
    public void onDestroy() {
        LineDataManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // May run before the view exists; showFavorites then returns early.
            loadFavorites();
        }
        if (isVisibleToUser && getActivity() != null) {
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "FavoritesFragment", "FavoritesFragment");
        }
    }
}

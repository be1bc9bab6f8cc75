/*
 * Keeps one shared holder of bus line data, favorites and small app preferences. getLineSummaries
 * and getFavoriteLines start a background LoadDataTask when summaries are missing and return an
 * empty list at once. The task reads two raw resources, XOR-decodes them with a key from string
 * resources, parses them with Gson, sorts the summaries by name and numbers them, then notifies
 * registered DataLoadListeners on the main thread. Favorites live in a map mirrored to
 * SharedPreferences as one comma-joined string, and loadFavorites must run to fill that map from
 * storage. The class also saves news and card numbers and sends Firebase Analytics events.
 */
package com.synetix.onibus.sp.metropolitanos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.model.Linha;
import com.synetix.onibus.sp.metropolitanos.model.LinhaSummary;
import com.synetix.onibus.sp.metropolitanos.model.RuasLinhas;
import com.synetix.onibus.sp.metropolitanos.model.news.NewsContent;
import com.synetix.onibus.sp.metropolitanos.util.news.NewsContentStore;
import com.synetix.onibus.sp.metropolitanos.util.news.RemoteFetcher;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LineDataManager {
    /**
     * Created lazily by getInstance, so every caller shares the same lists, favorites and
     * listeners.
     */
    private static LineDataManager instance;

    private Linha currentLine;
    private Linha lastLine;
    private List<LinhaSummary> lineSummaries;
    private List<RuasLinhas> streetLines;
    /**
     * Only the keys matter, and every value put is the empty string, so the map acts as a set of
     * favorite line names.
     */
    private HashMap<String, String> favorites;
    /**
     * Non-null while a load runs; loadData checks it so no second task starts, and onPostExecute
     * or onCancelled resets it.
     */
    private LoadDataTask loadTask;
    private List<DataLoadListener> listeners;

    private LineDataManager() {
        currentLine = null;
        lastLine = null;
        lineSummaries = null;
        streetLines = null;
        favorites = new HashMap<String, String>();
        loadTask = null;
        // Wrapped with Collections.synchronizedList, so each single add, remove or contains call
        // is synchronized on the list.
        listeners = Collections.synchronizedList(new ArrayList<DataLoadListener>());
    }

    public static LineDataManager getInstance() {
        // The constructor is private, so this lazy path is the only way to get the instance.
        if ( instance == null ) {
            instance = new LineDataManager();
        }

        return instance;
    }

    private void loadData(Context c) {
        // A null context and a running task both fall through to the log branch, so repeated calls
        // during a load start nothing new.
        if ( c != null && loadTask == null ) {
            loadTask = new LoadDataTask(c);
            // Runs on the shared thread pool instead of the default serial executor, so it does
            // not queue behind other AsyncTasks.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.d("HoraDoOnibus", "Data loading already in place...");
        }
    }

    public void saveNews(Context ctx, String newsContent) {
        if ( ctx != null ) {
            // The same name serves as both preference file and key, and getNewsContent reads it
            // back from here.
            SharedPreferences preferences = ctx.getSharedPreferences("com.synetix.onibus.sp.metropolitanos.news", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("com.synetix.onibus.sp.metropolitanos.news", newsContent);
            // apply writes in the background, unlike saveCard and saveFavorites, which use commit.
            editor.apply();
        }
    }

    public void removeListener(DataLoadListener l) {
        listeners.remove(l);
    }

    public void addFavorite(String line, Context c) {
        // Nothing happens for a line that is already a favorite or for a null context, so storage
        // is written only when the set changes.
        if ( !isFavorite(line) && c != null) {
            favorites.put(line, "");
            saveFavorites(c);
        }
    }

    /**
     * XORs each character of data with the key, cycling through the key, so applying it twice with
     * the same key gives back the input; with a two-character key, data positions 0, 1 and 2 use
     * key positions 0, 1 and 0.
     */
    public String xorDecode(String data, Context c) {
        String key = c.getResources().getString(R.string.action_time_close);
        int posKey = 0;
        StringBuffer buffer = new StringBuffer(data);
        int l1 = data.length();
        int l2 = key.length();

        // Iterate over the data
        for (int i=0; i<l1; i++) {
            // Wraps the key index so the key repeats over data longer than itself.
            if ( posKey >= l2 ) {
                // Starts over
                posKey = 0;
            }

            int c1 = data.charAt(i);
            int c2 = key.charAt(posKey++);
            buffer.setCharAt(i, (char)(c1 ^ c2));
        }

        return buffer.toString();
    }

    /**
     * Returns the favorite lines, starting the data load if it's not loaded yet.
     */
    public List<Linha> getFavoriteLines(Context ctx) {
        List<Linha> output = new ArrayList<Linha>();

        // With no summaries loaded or no context, an empty list is returned; a load is started
        // only when a context exists, and callers learn it finished through DataLoadListener.
        if ( lineSummaries == null || ctx == null ) {
            if ( lineSummaries == null && ctx != null ) {
                loadData(ctx);
            }
            return output;
        }

        // Convert the summaries to full lines now
        for ( LinhaSummary s: lineSummaries ) {
            // Favorite status comes from each summary here, not from the favorites map.
            if ( s.isFavorite() ) {
                output.add(s.getFullLineInfo(ctx));
            }
        }

        return output;
    }

    /**
     * Returns the last line viewed
     */
    public Linha getLastLine() {
        return lastLine;
    }

    /**
     * Returns all the lines without the extra information
     */
    public List<LinhaSummary> getLineSummaries(Context ctx) {
        if ( lineSummaries != null ) {
            return lineSummaries;
        }

        // ctx must not be null; the task keeps its context for the whole load, so the application
        // context is passed instead of ctx itself.
        loadData(ctx.getApplicationContext());

        // A new empty list each call, not a cached field, until the load finishes.
        return new ArrayList<LinhaSummary>();
    }

    /**
     * Return the street lists of the lines, or an empty list if they're not loaded yet
     */
    public List<RuasLinhas> getStreetLines(Context c) {
        // Unlike getLineSummaries this never starts a load, so it stays empty until another call
        // has loaded the data.
        if ( streetLines != null ) {
            return streetLines;
        }

        return new ArrayList<RuasLinhas>();
    }

    /**
     * Returns the current line.
     */
    public Linha getCurrentLine() {
        return currentLine;
    }

    /**
     * Returns true if the given line is a favorite.
     * @param line Target line
     */
    public boolean isFavorite(String line) {
        // Reads only the in-memory map, which stays empty until loadFavorites or addFavorite fill
        // it.
        return favorites.containsKey(line);
    }

    public void logEvent(Context ctx, String action) {
        logAction(ctx, action, action);
    }

    public void logAction(Context ctx, String action, String page) {
        // action becomes the event name and ITEM_NAME, page goes into ITEM_ID, and the content
        // type is fixed to action.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ctx);
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, page);
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "action");
        analytics.logEvent(action, b);
    }

    public void addListener(DataLoadListener l) {
        // Will add the listener only if its unique
        if ( !listeners.contains(l) ) {
            listeners.add(l);
        }
    }

    public void removeFavorite(String line, Context c) {
        // Mirrors addFavorite: only an existing favorite with a non-null context is removed and
        // saved.
        if ( isFavorite(line) && c != null ) {
            favorites.remove(line);
            saveFavorites(c);
        }
    }

    public void reportProblem(Context ctx, String topic, String comment, String lineHint) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ctx);
        Bundle b = new Bundle();
        b.putString("comment", comment);
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, topic);
        b.putString("reported_on", lineHint);
        b.putString(FirebaseAnalytics.Param.ITEM_ID, lineHint);
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "problem");
        // Logged under the fixed event name problem, with lineHint placed in both reported_on and
        // ITEM_ID.
        analytics.logEvent("problem", b);
    }

    public String getSavedCard(Context ctx) {
        // Gives the empty string when no card has been saved.
        return ctx.getSharedPreferences("com.synetix.onibus.sp.metropolitanos.cards", Context.MODE_PRIVATE).getString("card", "");
    }

    /**
     * Loads the list of liked lines.
     */
    public int loadFavorites(Context ctx) {
        // Clearing first makes the map match storage exactly instead of merging with entries added
        // before.
        favorites.clear();
        SharedPreferences preferences = ctx.getSharedPreferences("com.synetix.onibus.sp.metropolitanos.favorites", Context.MODE_PRIVATE);
        String fav = preferences.getString("favorites", "");
        // The stored form ends with a comma, so "A,B," splits to A and B; the length check below
        // skips empty pieces, such as the one from a missing preference.
        String[] list = fav.split(",");
        for ( int i =0; i < list.length; i++ ) {
            if ( list[i].length() > 0 ) {
                favorites.put(list[i], "");
            }
        }

        // Count of distinct favorites now in memory.
        return favorites.size();
    }

    public NewsContent getNewsContent(Context ctx) {
        if (ctx == null) {
            return null;
        }
        SharedPreferences preferences = ctx.getSharedPreferences("com.synetix.onibus.sp.metropolitanos.news", Context.MODE_PRIVATE);

        String content = preferences.getString("com.synetix.onibus.sp.metropolitanos.news", "");
        // Only parse is used here; this path never calls the store's save.
        RemoteFetcher.ContentStore<NewsContent> parser = new NewsContentStore(ctx);

        return parser.parse(content);
    }

    public void setCurrentLine(Linha l) {
        // Null clears the current line but leaves lastLine, so getLastLine keeps the last non-null
        // line set.
        currentLine = l;

        // Store the last line to access it later
        if ( l != null ) {
            this.lastLine = l;
        }
    }

    /**
     * ctx is not read; the result depends only on the device SDK level.
     */
    public boolean isJellyBeanOrLater(Context ctx) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public void saveCard(Context ctx, String number) {
        SharedPreferences preferences = ctx.getSharedPreferences("com.synetix.onibus.sp.metropolitanos.cards", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("card", number);

        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Save all the lines to watch as a single long string.
     */
    public void saveFavorites(Context c) {
        if ( c == null ) {
            return;
        }
        String output = "";

        // Each name is followed by a comma, so the set {A, B} becomes "A,B," in HashMap iteration
        // order, which loadFavorites reads back.
        for ( String st: favorites.keySet() ) {
            output += st +",";
        }

        SharedPreferences preferences = c.getSharedPreferences("com.synetix.onibus.sp.metropolitanos.favorites", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("favorites", output);
        editor.commit();
    }


    /**
     * Called on the main thread after every completed load, including one whose parsing failed.
     */
    public interface DataLoadListener {
        public void onDataLoaded();
    }

    /**
     * An inner class, so it writes the outer manager's lineSummaries, streetLines and loadTask
     * directly.
     */
    public class LoadDataTask extends AsyncTask<Void, Float, Void> {
        private Context appContext;

        LoadDataTask(Context c) {
            appContext = c;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            loadAllData();

            return null;
        }

        private void loadAllData() {
            // Only the street file reports progress, and onProgressUpdate ignores it.
            final String descriptionFile = readRawText(R.raw.line_names, false);
            final String streetLinesFile = readRawText(R.raw.ruas_linhas, true);

            try {
                Gson gson = new Gson();

                java.lang.reflect.Type linesType = new com.google.gson.reflect.TypeToken<ArrayList<LinhaSummary>>() {}.getType();
                java.lang.reflect.Type streetLinesType = new com.google.gson.reflect.TypeToken<ArrayList<RuasLinhas>>() {}.getType();
                // If either parse or the sort below throws, the catch leaves both fields as they
                // were and listeners are still notified.
                final List<LinhaSummary> summaries = gson.fromJson(descriptionFile, linesType);
                final List<RuasLinhas> ruasLinhas = gson.fromJson(streetLinesFile, streetLinesType);

                // Sorting by name fixes the order before each summary receives its position.
                Collections.sort(summaries, new Comparator<LinhaSummary>() {
                    @Override
                    public int compare(LinhaSummary o1, LinhaSummary o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });
                for ( int i = 0; i < summaries.size(); i++ ) {
                    // Stores each summary's index in the sorted list, so the third name
                    // alphabetically gets 2.
                    summaries.get(i).setMainDataIndex(i);
                }

                // Assigned only after sorting and indexing, so an earlier failure keeps the
                // previous values.
                lineSummaries = summaries;
                streetLines = ruasLinhas;
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
        }

        private String readRawText(int res, boolean hasProgress) {
            AssetFileDescriptor afd = appContext.getResources().openRawResourceFd(res);
            StringBuffer out = new StringBuffer("");
            int nRead;
            // 256 KB read buffer.
            byte[] b = new byte[1024 * 256];
            FileInputStream fis;

            try {
                // Read the raw data into the buffer, then decode it below
                fis = afd.createInputStream();
                int total = 0;
                while ((nRead = fis.read(b)) != -1) {
                    // ISO-8859-1 maps each byte to one char from 0 to 255, so byte values reach
                    // xorDecode unchanged and a chunk boundary cannot split a character.
                    out.append(new String(b, 0, nRead, "ISO-8859-1"));
                    total += nRead;

                    if ( hasProgress ) {
                        // Fraction of the file read so far, so 131072 of 524288 bytes gives 0.25.
                        float pct = (float) total / afd.getLength();
                        publishProgress(pct);
                    }
                }

                fis.close();
            } catch ( IOException ioEx ) {
                ioEx.printStackTrace();
            }

            // After a read error, whatever text was read so far is still decoded and returned.
            return xorDecode(out.toString(), appContext);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared before notifying, so a listener that calls loadData can start a new load.
            loadTask = null;

            // Dispatch the load event to all listeners
            for ( DataLoadListener l: listeners ) {
                l.onDataLoaded();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute does not run after cancellation, so the field is reset here to let a
            // later loadData start again.
            loadTask = null;
        }
    }
}

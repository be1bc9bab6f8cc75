/*
 * Lists recharge points in a ListView; they are loaded once in the background from a raw resource
 * and narrowed by a text filter. The constructor starts LoadRechargePointsTask, which reads the
 * resource, parses it with Gson and sorts it. Its onPostExecute then fills allPoints, the full
 * list, and visiblePoints, the shown subset. RechargePointFilter copies allPoints off the UI
 * thread and publishes the matches into visiblePoints. setLocation recomputes distances on both
 * lists and sorts them by distance, then by name. The listener hears of the new visiblePoints
 * after loading and after each filter run.
 */
package com.synetix.onibus.sp.metropolitanos.adapters;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.model.RechargePoint;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RechargePointAdapter extends BaseAdapter implements Filterable {

    public interface OnRechargePointsChangedListener {
        void onPointsChanged(List<RechargePoint> points);
    }

    /**
     * Stays null until setLocation is called; while it is null, points carry distance -1 and no
     * distance text.
     */
    private Location lastLocation = null;
    /**
     * Marked volatile because the filter reads it on a worker thread while the UI thread replaces
     * it.
     */
    private volatile List<RechargePoint> allPoints = new ArrayList<>();
    private List<RechargePoint> visiblePoints = new ArrayList<>();
    private Filter filter;
    private OnRechargePointsChangedListener listener;
    private Context context;

    public RechargePointAdapter(Context context, OnRechargePointsChangedListener listener) {
        this.listener = listener;
        this.context = context;
        new LoadRechargePointsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Formats d to precision decimal places by truncation. For d = 2.345 and precision 1, preMul
     * is 10 and postMul is (int) 23.45 % 10 = 3, giving "2.3".
     */
    private String dec2(float d, int precision) {
        int preMul = (int) (Math.pow(10, precision));
        int postMul = (int) Math.abs(d * preMul) % preMul;
        return "" + ((int) d) + "." + postMul;
    }

    /**
     * Below 1 km it shows whole meters (850.7 gives "850m"). Below 10 km it shows one truncated
     * decimal (2345 gives "2.3km"). Otherwise it shows whole kilometers (15800 gives "15km").
     */
    private String formatDistance(float dist_in_m) {
        if (dist_in_m < 1000f) {
            return "" + ((int) dist_in_m) + "m";
        } else if (dist_in_m < 10000f) {
            return dec2(dist_in_m / 1000f, 1) + "km";
        } else {
            return "" + ((int) (dist_in_m / 1000f)) + "km";
        }
    }

    /**
     * Sets each point's distance from lastLocation, then sorts the given list in place, nearest
     * first, with ties broken by name. With no location every distance is -1, so the order falls
     * to name alone.
     */
    private void updateDistances(List<RechargePoint> points) {
        for (RechargePoint point : points) {
            String distanceString;
            if (lastLocation != null) {
                float dist = lastLocation.distanceTo(point.getLocation());
                distanceString = formatDistance(dist);
                point.setDistance(dist);
                point.setDistanceString(distanceString);
            } else {
                point.setDistance(-1);
                point.setDistanceString(null);
            }
        }
        java.util.Collections.sort(points, new Comparator<RechargePoint>() {
            @Override
            public int compare(RechargePoint o1, RechargePoint o2) {
                if (o1.getDistance() < o2.getDistance()) return -1;
                else if (o1.getDistance() > o2.getDistance()) return 1;
                else return o1.getName().compareTo(o2.getName());
            }
        });
    }

    /**
     * Cached in each row view's tag, so a reused row skips findViewById.
     */
    private static class RechargePointViewHolder {
        TextView name, neighborhood, distance, address, schedule;
    }

    @Override
    public int getCount() {
        return visiblePoints.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) filter = new RechargePointFilter();
        return filter;
    }

    @Override
    public RechargePoint getItem(int position) {
        return visiblePoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change whenever filtering or sorting reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        RechargePointViewHolder holder = null;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.pos_list_item, null);
            holder = new RechargePointViewHolder();
            holder.name = v.findViewById(R.id.pos_name);
            holder.neighborhood = v.findViewById(R.id.pos_neigh);
            holder.distance = v.findViewById(R.id.pos_distance);
            holder.address = v.findViewById(R.id.pos_address);
            holder.schedule = v.findViewById(R.id.pos_times);
            v.setTag(holder);
        } else {
            holder = (RechargePointViewHolder) v.getTag();
        }
        String name = visiblePoints.get(position).getName();
        holder.name.setText(name);
        String neigh = visiblePoints.get(position).getBairro();
        holder.neighborhood.setText(neigh);
        String address = visiblePoints.get(position).getAddress();
        holder.address.setText(address);
        String schedule = visiblePoints.get(position).getHorario();
        holder.schedule.setText(schedule);
        String dist = visiblePoints.get(position).getDistanceString();
        holder.distance.setText(dist);
        return v;
    }

    /**
     * Returns the live list, which the filter replaces and setLocation reorders.
     */
    public List<RechargePoint> getVisiblePoints() {
        return visiblePoints;
    }

    public class LoadRechargePointsTask extends AsyncTask<Void, Float, List<RechargePoint>> {
        /**
         * Runs on the background thread. Any failure while parsing or sorting yields an empty
         * list, so the adapter shows no points instead of failing.
         */
        private List<RechargePoint> parsePoints() {
            String points = readRawResource(R.raw.recharge_points, false);
            List<RechargePoint> pointsResult;
            try {
                com.google.gson.Gson g = new com.google.gson.Gson();
                pointsResult = g.fromJson(points, new com.google.gson.reflect.TypeToken<ArrayList<RechargePoint>>() {}.getType());
                // Uses lastLocation as it stands during loading.
                updateDistances(pointsResult);
            } catch (Exception e) {
                e.printStackTrace();
                pointsResult = new ArrayList<RechargePoint>();
            }
            return pointsResult;
        }

        /**
         * Reads the whole resource in 256 KiB chunks. ISO-8859-1 maps each byte to one char, so a
         * chunk boundary never splits a character. With reportProgress, the fraction read so far
         * is published, but this class passes false. On IOException the text read so far is still
         * passed on. The collected text is returned through LineDataManager's xorDecode.
         */
        private String readRawResource(int resource, boolean reportProgress) {
            AssetFileDescriptor d = context.getResources().openRawResourceFd(resource);
            StringBuffer buffer = new StringBuffer("");
            byte[] segment = new byte[(256 << 10)];
            try {
                FileInputStream stream = d.createInputStream();
                int total = 0;
                int read;
                while ((read = stream.read(segment)) != -1) {
                    buffer.append(new String(segment, 0, read, "ISO-8859-1"));
                    total += read;
                    if (reportProgress)
                        publishProgress((float) total / (d.getLength()));
                }
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return LineDataManager.getInstance().xorDecode(buffer.toString(), context);
        }

        @Override
        protected List<RechargePoint> doInBackground(Void... nu) {
            return parsePoints();
        }

        /**
         * Runs on the UI thread and replaces both lists. visiblePoints is a separate copy, so
         * filtering never edits allPoints, and any earlier filter result is dropped.
         */
        @Override
        protected void onPostExecute(List<RechargePoint> result) {
            allPoints = result;
            visiblePoints = new ArrayList<RechargePoint>(allPoints);
            notifyDataSetChanged();
            if (listener != null) listener.onPointsChanged(visiblePoints);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Float... progress) {
        }
    }

    public class RechargePointFilter extends Filter {
        /**
         * Replaces only four lowercase accented letters, so callers lowercase first. Other
         * accents, such as ç or õ, stay and must match as typed.
         */
        public String normalize(String original) {
            return original
                    .replace("ã", "a")
                    .replace("é", "e")
                    .replace("á", "a")
                    .replace("ó", "o");
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // Text shorter than two characters after normalizing returns all points. Otherwise a
            // point matches if its name, address or neighborhood contains the text; for example
            // "sé" becomes "se" and matches a name "Sé Centro".
            String filterString = normalize(constraint.toString().toLowerCase());
            if (filterString == null || filterString.length() < 2) {
                final ArrayList<RechargePoint> results = new ArrayList<RechargePoint>(allPoints);
                result.values = results;
                result.count = results.size();
            } else {
                // Works on a snapshot of allPoints, since this runs on the Filter's worker thread
                // while allPoints may be replaced.
                final ArrayList<RechargePoint> list = new ArrayList<RechargePoint>(allPoints);
                final ArrayList<RechargePoint> results = new ArrayList<>();

                final int count = list.size();

                for (int i = 0; i < count; i++) {
                    final RechargePoint point = list.get(i);
                    final String nameValue = normalize(point.getName().toLowerCase());
                    final String addressValue = normalize(point.getAddress().toLowerCase());
                    final String neighborhoodValue = normalize(point.getBairro().toLowerCase());
                    if (nameValue.contains(filterString) || addressValue.contains(filterString)
                            || neighborhoodValue.contains(filterString)) {
                        results.add(point);
                    }
                }
                result.values = results;
                result.count = results.size();
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The listener sees the new list before the view is told to
            // redraw.
            visiblePoints = (ArrayList<RechargePoint>) results.values;
            if (listener != null)
                listener.onPointsChanged(visiblePoints);
            notifyDataSetChanged();
        }
    }

    public void setLocation(Location location) {
        lastLocation = location;
        // A sorted copy takes allPoints' place, since a filter may be copying allPoints off the UI thread.
        List<RechargePoint> sortedPoints = new ArrayList<RechargePoint>(allPoints);
        updateDistances(sortedPoints);
        allPoints = sortedPoints;
        // visiblePoints is sorted in place. A later filter run draws from allPoints, which is
        // already in distance order, so its results keep that order.
        updateDistances(visiblePoints);
        notifyDataSetChanged();
    }

}

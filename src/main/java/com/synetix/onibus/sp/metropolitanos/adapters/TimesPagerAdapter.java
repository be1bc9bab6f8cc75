/*
 * Pages through a route's schedules, one page per Horarios entry. Each page holds a
 * TimeGridAdapter grid, the schedule's type and a countdown to its next time. Tapping a time turns
 * it into a Calendar for its next occurrence, which goes to the OnTimeSelectedListener together
 * with the text. Pages are rebuilt on every data change because getItemPosition reports
 * POSITION_NONE.
 */
package com.synetix.onibus.sp.metropolitanos.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.model.Horarios;
import com.synetix.onibus.sp.metropolitanos.model.Itinerarios;

import java.util.Calendar;

public class TimesPagerAdapter extends PagerAdapter {

    public interface OnTimeSelectedListener {
        public void onTimeSelected(Calendar cal, String time);
    }

    private Itinerarios itinerarios;
    /**
     * Maps a page position to an index in itinerarios' schedules. The constructor fills it with 0,
     * 1, 2 and so on, so page i shows schedule i.
     */
    private int[] order;
    private OnTimeSelectedListener listener;

    public TimesPagerAdapter(Itinerarios itinerarios, OnTimeSelectedListener listener) {
        this.itinerarios = itinerarios;
        this.order = new int[this.itinerarios.getHorarios().size()];
        for (int i = 0; i < itinerarios.getHorarios().size(); i++)
            order[i] = i;
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return itinerarios.getHorarios().size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Turns the milliseconds to the next time into Portuguese text. For example, 3,900,000 ms is
     * 3900 s, so h = 1 and m = 5, giving "Próximo em 01:05". Under an hour, 0 or 1 minute gives "1
     * minuto!" and 7 minutes gives "07 minutos!". A negative value, meaning no selected time,
     * gives the no-next-time message.
     */
    private String formatRemaining(TimeGridAdapter adapter) {
        long nextMillis = adapter.getNextMillis();
        if (nextMillis < 0) return "Não há próximo horário!";
        long next = nextMillis / 1000;
        long h = next / 3600;
        long m = (next % 3600) / 60;

        String hm;

        if (h > 0) {
            // hh:mm
            hm = String.format("%02d", h) + ":"
                    + String.format("%02d", m);
        } else if (m <= 1) {
            // 1 minuto!
            hm = "1 minuto!";
        } else {
            // MM minutos!
            hm = String.format("%02d", m) + " minutos!";
        }

        return "Próximo em " + hm;
    }

    private void notifySelected(Calendar cal, String time) {
        if (listener != null) listener.onTimeSelected(cal, time);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.times_detail_page, null);
        GridView gridView = layout.findViewById(R.id.timeTable);
        final Horarios horarios = itinerarios.getHorarios().get(order[position]);
        // The grid adapter is built even when there is no grid view, because the countdown text
        // reads its selected time.
        final TimeGridAdapter adapter = new TimeGridAdapter(container.getContext(), R.layout.time_grid_item, horarios);
        if (gridView != null) {
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    final String time = (String) adapterView.getItemAtPosition(i);
                    final Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    // Uses the same roll-forward as TimeGridAdapter: at 22:00, tapping "06:15"
                    // yields 06:15 tomorrow.
                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
                    cal.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);

                    if (System.currentTimeMillis() > cal.getTimeInMillis()) {
                        cal.setTimeInMillis(cal.getTimeInMillis() + DateUtils.DAY_IN_MILLIS);
                    }

                    notifySelected(cal, time);
                }
            });
            // The notimes view shows in place of an empty grid.
            gridView.setEmptyView(layout.findViewById(R.id.notimes));
        }
        TextView tipoText = layout.findViewById(R.id.timeType);
        if (tipoText != null)
            tipoText.setText(horarios.getTipo());
        TextView remainingText = layout.findViewById(R.id.remainingTime);
        if (remainingText != null)
            remainingText.setText(formatRemaining(adapter));

        // The page view itself is returned as the key object, which is why isViewFromObject
        // compares by identity.
        layout.setTag(position);
        container.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

/*
 * Shows one set of departure times, as "H:mm" strings, in a grid and highlights the one coming up
 * soonest. The constructor finds that index once by measuring each time's distance from now, with
 * past times rolled to tomorrow. getNextMillis measures again from the current moment for that
 * same entry.
 */
package com.synetix.onibus.sp.metropolitanos.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.model.Horarios;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeGridAdapter extends ArrayAdapter<String> {

    private class TimeViewHolder {
        TextView timeText;

        TimeViewHolder(View v) {
            timeText = v.findViewById(R.id.hora);
        }
    }

    /**
     * Holds -1 when there are no times. It is set only once, so the highlight does not move as the
     * clock passes.
     */
    private int selectedIndex = -1;
    private int unselectedColor = Color.parseColor("#828282");

    Horarios horarios;

    public TimeGridAdapter(Context context, int resource, Horarios horarios) {
        super(context, resource, horarios.getHora());
        this.horarios = horarios;
        selectedIndex = findNearestIndex();
    }

    /**
     * Gives the milliseconds from now until the next occurrence of "H:mm", today or tomorrow if it
     * has already passed. At 14:30, "14:45" gives 15 minutes and "14:10" gives 23 h 40 min; a time
     * equal to now gives 0.
     */
    private long timeToMillis(String time) {
        String[] splitted = time.split(":");
        Calendar timeCal = new GregorianCalendar();
        timeCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splitted[0]));
        timeCal.set(Calendar.MINUTE, Integer.parseInt(splitted[1]));
        timeCal.set(Calendar.SECOND, 0);
        timeCal.set(Calendar.MILLISECOND, 0);

        Calendar now = new GregorianCalendar();
        long timeDist = timeCal.getTimeInMillis() - now.getTimeInMillis();
        if (timeDist < 0) {
            timeCal.add(Calendar.DAY_OF_MONTH, 1);
            timeDist = timeCal.getTimeInMillis() - now.getTimeInMillis();
        }

        return timeDist;
    }

    private int findNearestIndex() {
        // Starts above the 86,400,000 ms in a day, so a non-empty list gets some entry picked. The
        // strict comparison makes the first of equal distances win.
        float minDist = 90000000;
        int minDistIndex = -1;
        for (int i = 0; i < horarios.getHora().size(); i++) {
            float timeDist = timeToMillis(horarios.getHora().get(i));
            if (timeDist < minDist) {
                minDist = timeDist;
                minDistIndex = i;
            }
        }
        return minDistIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns -1 when nothing is selected; TimesPagerAdapter reads any negative value as no next
     * time.
     */
    public long getNextMillis() {
        if (selectedIndex == -1) return selectedIndex;
        return timeToMillis(horarios.getHora().get(selectedIndex));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeViewHolder h;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.time_grid_item, null);
            h = new TimeViewHolder(convertView);
            convertView.setTag(h);
        } else {
            h = (TimeViewHolder) convertView.getTag();
        }
        if (h != null) {
            if (h.timeText != null) {
                String time = horarios.getHora().get(position);
                // Only the selected cell gets the highlight background and white text. The other
                // cells are reset because cells are recycled.
                if (position == selectedIndex) {
                    h.timeText.setBackgroundResource(R.drawable.times_item_background);
                    h.timeText.setTextColor(Color.WHITE);
                } else {
                    h.timeText.setBackgroundResource(0);
                    h.timeText.setTextColor(unselectedColor);
                }
                h.timeText.setText(time);
            }
        }
        return convertView;
    }
}

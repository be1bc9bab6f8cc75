/*
 * Shows the timetable of one bus line, taken from LineDataManager at creation, with a dropdown of
 * its named itineraries and a ViewPager of time grids for the selected one. onCreate fixes the
 * line, toolbar and fare; each onResume rebuilds the pager, the banner ad and the itinerary list,
 * then reselects selectedIndex, so the chosen itinerary survives a pause. Choosing an itinerary
 * installs a new TimesPagerAdapter and, when it has three timetables, moves to the page for today.
 * The menu opens the map and street route, toggles the favourite and opens a report dialog;
 * tapping a time opens a reminder dialog.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.adapters.TimeGridAdapter;
import com.synetix.onibus.sp.metropolitanos.adapters.TimesPagerAdapter;
import com.synetix.onibus.sp.metropolitanos.dialogs.ReminderDialog;
import com.synetix.onibus.sp.metropolitanos.dialogs.ReportDialog;
import com.synetix.onibus.sp.metropolitanos.model.Itinerarios;
import com.synetix.onibus.sp.metropolitanos.model.Linha;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimesActivity extends BaseActivity implements TimesPagerAdapter.OnTimeSelectedListener {
	
	private Linha                    line             = null;
	private CoordinatorLayout        coordinatorLayout;
	private View                     dropdownContainer;
	private TextView                 itinerarySpinnerText;
	private ListView                 dropdownList;
	private Itinerarios              selectedItinerary;
	private List<Itinerarios>        itineraries;
	/**
	 * Position in both itineraries and the dropdown names; reset to 0 in onCreate and kept across
	 * onResume rebuilds.
	 */
	private int                      selectedIndex    = 0;
	private TextView                 fareText;
	private ViewPager                pager;
	private Toolbar                  toolbar;
	
	private boolean checkPlayServices()
	{
		// A result of 0 means Play services are usable; any other code shows the library's error
		// dialog and returns false, so the map is not opened.
		int resultCode = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		if (resultCode != 0)
		{
			com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1).show();
			return false;
		}
		return true;
	}
	
	private void setupItinerarySpinner()
	{
		final List<String> names = new ArrayList<String>();
		itineraries = new ArrayList<Itinerarios>();
		
		// With no line or no itineraries the screen closes before any view is wired.
		if (line == null || line.getItinerarios() == null || line.getItinerarios().size() == 0)
		{
			finish();
			return;
		}
		
		for (int i = 0; i < line.getItinerarios().size(); i++)
		{
			// Null entries and null names are skipped, and a blank name is shown as "Sem Nome".
			// Only the entries that pass end up in names, and in itineraries at the same positions.
			if (line.getItinerarios().get(i) != null && line.getItinerarios().get(i).getName() != null)
			{
				itineraries.add(line.getItinerarios().get(i));
				names.add(line.getItinerarios().get(i).getName().trim().length() > 0 ? line.getItinerarios().get(i).getName() : "Sem Nome");
			}
		}
		
		itinerarySpinnerText = findViewById(R.id.iti_spinner);
		
		findViewById(R.id.iti_spinner_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Tapping the spinner toggles the dropdown between shown and gone.
				dropdownContainer.setVisibility(dropdownContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		
		// Setup dropdown container
		dropdownContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Any touch reaching the container itself hides the dropdown and consumes the
				// event, so a tap outside the list dismisses it.
				dropdownContainer.setVisibility(View.GONE);
				return true;
			}
		});
		
		// Setup dropdown list
		ArrayAdapter<String> dropdownAdapter = new ArrayAdapter<String>(this, R.layout.time_spinner_dropdown_item, names);
		dropdownList.setAdapter(dropdownAdapter);
		dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectItinerary(position, names);
			}
		});
		
		// Initial selection
		selectItinerary(selectedIndex, names);
	}
	
	private void setupPager()
	{
		pager = findViewById(R.id.pager);
		TabLayout pagerTabIndicator = findViewById(R.id.pagerIndicator);
		// Passing true makes the tab strip repopulate when the adapter changes, which matters
		// because selectItinerary replaces the adapter.
		pagerTabIndicator.setupWithViewPager(pager, true);
		// Runs on every resume, so the banner is recreated each time the screen comes back.
		loadAd(R.id.adPlaceHolder);
		setupItinerarySpinner();
	}
	
	private boolean isHoliday(Calendar calendar)
	{
		// Calendar.MONTH is zero-based, so day 1 with month 0 is the first of January; the year is
		// ignored, so the same ten day-month pairs match in every year.
		int day       = calendar.get(Calendar.DAY_OF_MONTH);
		int month     = calendar.get(Calendar.MONTH);
		
		if ((day == 1 && month == 0) || (day == 21 && month == 3) ||
				(day == 1 && month == 4) || (day == 9 && month == 6) ||
				(day == 7 && month == 8) || (day == 12 && month == 9) ||
				(day == 2 && month == 10) || (day == 15 && month == 10) ||
				(day == 20 && month == 10) || (day == 25 && month == 11))
			return true;
		
		return false;
	}
	
	private void showReportDialog()
	{
		try
		{
			// The opening is logged first; any exception while building or showing the dialog is
			// swallowed, leaving the screen as it was.
			LineDataManager.getInstance().logEvent(this, "report_error_open");
			ReportDialog.newInstance(line, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					dialog.dismiss();
				}
			}, new ReportDialog.ReportListener() {
				@Override
				public void onReportSubmitted()
				{
					Snackbar.make(coordinatorLayout, "Obrigado por reportar este problema e contribuir para a melhoria do aplicativo.", Snackbar.LENGTH_LONG).show();
				}
			}) .show(getSupportFragmentManager(), "report");
		}
		catch(Exception e)
		{
			// Prevent crash
		}
	}
	
	private void scrollToToday()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		final int tab;
		// Sunday or any date isHoliday accepts selects page 2, Saturday page 1, every other day
		// page 0; a holiday on Saturday still gives 2 because that test comes first.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isHoliday(calendar))
			tab = 2;
		else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			tab = 1;
		else
			tab = 0;
		
		// The switch and scroll run 300 ms later on the main thread, giving the newly set adapter
		// time to create its pages; if no page has a tag equal to the index, only the page switch
		// happens.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run()
			{
				pager.setCurrentItem(tab, true);
				
				View current = pager.findViewWithTag(tab);
				if (current != null)
				{
					GridView grid = current.findViewById(R.id.timeTable);
					TimeGridAdapter adapter = (TimeGridAdapter) grid.getAdapter();
					
					// Scrolls only when the grid marks a selected time (not -1) and that index
					// lies inside the grid's item count.
					if(adapter.getSelectedIndex() != -1 && adapter.getSelectedIndex() < adapter.getCount())
						grid.smoothScrollToPosition(adapter.getSelectedIndex());
				}
			}
		}, 300);
	}
	
	private void selectItinerary(int position, List<String> names)
	{
		// position indexes the filtered itineraries list, which lines up with names because both
		// are filled together.
		selectedItinerary = itineraries
				.get(position);
		TimesPagerAdapter adapter = new TimesPagerAdapter(selectedItinerary, this);
		pager.setAdapter(adapter);
		
		// Jumping to today is done only when the itinerary has exactly three timetables, matching
		// the three page indexes scrollToToday can choose.
		if(itineraries.get(position).getHorarios().size() == 3)
			scrollToToday();
		
		selectedIndex = position;
		String selectedValue = names.get(position);
		// Hiding the dropdown here also closes it after a pick from the list.
		dropdownContainer.setVisibility(View.GONE);
		itinerarySpinnerText.setText(selectedValue);
	}
	
	@Override
	public void onTimeSelected(Calendar calendar, String time)
	{
		try
		{
			// Same pattern as the report dialog: logged, then shown, exceptions swallowed; on
			// success a snackbar shows the alarm time as hours and minutes in the default locale.
			LineDataManager.getInstance().logEvent(this, "time_notification_open");
			ReminderDialog.newInstance(calendar, time, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					dialog.dismiss();
				}
			}, new ReminderDialog.ReminderListener() {
				@Override
				public void onReminderSet(long alarmTime)
				{
					SimpleDateFormat fmtTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
					String alarmTimeText = fmtTime.format(alarmTime);
					Snackbar.make(coordinatorLayout, "Notificação agendada para " + alarmTimeText, Snackbar.LENGTH_SHORT).show();
				}
			}).show(getSupportFragmentManager(), "notification");
		}
		catch(Exception e)
		{
			// Prevent crash
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Recreated (a rotation), the screen takes the line it was opened on: the current line was
		// cleared at the first creation.
		line = savedInstanceState == null ? LineDataManager.getInstance().getCurrentLine() : LineDataManager.getInstance().getLastLine();
		
		if (line == null)
		{
			finish();
			return;
		}
		
		// Clearing the current line after reading it means a later fresh creation with no new line
		// set finds null and closes.
		LineDataManager.getInstance().setCurrentLine(null);
		
		setContentView(R.layout.time_main);
		
		// Format title
		String title = "Linha " + line.getTextualId().trim();
		// Titles over 25 characters keep their first 25 and gain an ellipsis, 28 characters in
		// all.
		if (title.length() > 25)
			title = title.substring(0, 25) + "...";
		
		// Setup toolbar
		coordinatorLayout = findViewById(R.id.times_coordinatorLayout);
		toolbar = findViewById(R.id.times_toolbar);
		setSupportActionBar(toolbar);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		// Setup spinner dropdown
		dropdownContainer = findViewById(R.id.times_page_dropdown_list_container);
		dropdownList = findViewById(R.id.times_page_dropdown_list);
		
		// Tariff
		fareText = findViewById(R.id.txtTarifario);
		
		// The fare is shown only when present and non-empty; otherwise the view keeps its layout
		// visibility.
		if (line.getTarifa() != null && !line.getTarifa().isEmpty())
		{
			fareText.setText("TARIFA: R$" + line.getTarifa());
			fareText.setVisibility(View.VISIBLE);
		}
		
		// Each creation starts on the first itinerary; later resumes keep whatever was picked
		// since.
		selectedIndex = 0;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.time_activity_actions, menu);
		// The star icon reflects the line's favourite state at the time the menu is built.
		boolean isFavourite = line.isFavorite();
		menu.findItem(R.id.action_line_favorite).setIcon(isFavourite ? R.drawable.ic_star_on_24dp : R.drawable.ic_star_off_24dp);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_bus_map:
				// Without usable Play services the item is consumed and no map opens.
				if(!checkPlayServices())
					return true;
				
				// Map and route need a selected itinerary, set by the first selectItinerary call;
				// the map URL itself comes from the line, not the itinerary.
				if (selectedItinerary != null)
				{
					LineDataManager.getInstance().logEvent(this, "view_map");
					String mapURL = line.getMap();
					Intent busMap = new Intent(this, BusMapActivity.class);
					busMap.putExtra("mapUrl", mapURL);
					startActivity(busMap);
				}
				break;
			case R.id.action_bus_route:
				if (selectedItinerary != null)
				{
					LineDataManager.getInstance().logEvent(this, "view_route");
					Intent route = new Intent(this, BusRouteActivity.class);
					// Streets are copied into an ArrayList, the type putStringArrayListExtra
					// requires.
					ArrayList<String> streets = new ArrayList<String>(selectedItinerary.getRuas());
					route.putStringArrayListExtra(BusRouteActivity.EXTRA_ITEMS, streets);
					route.putExtra(BusRouteActivity.EXTRA_LINE, "Linha " + line.getTextualId().trim());
					route.putExtra(BusRouteActivity.EXTRA_ITINERARY, selectedItinerary.getName());
					startActivity(route);
				}
				break;
			case R.id.action_line_favorite:
				// The new state is the inverse of the current one; it is passed to setFavorite
				// with this context, and the icon and snackbar then follow the new state.
				boolean favorite = !line.isFavorite();
				line.setFavorite(favorite, this);
				
				if (favorite)
				{
					item.setIcon(R.drawable.ic_star_on_24dp);
					Snackbar.make(coordinatorLayout, "Adicionado aos favoritos!", Snackbar.LENGTH_SHORT).show();
				}
				else
				{
					item.setIcon(R.drawable.ic_star_off_24dp);
					Snackbar.make(coordinatorLayout, "Removido dos favoritos!", Snackbar.LENGTH_SHORT).show();
				}
				break;
			case R.id.action_report:
				showReportDialog();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// A null line closes the screen instead of building the pager.
		if (line != null)
			setupPager();
		else
			finish();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
}

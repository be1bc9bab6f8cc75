package com.synetix.onibus.sp.metropolitanos.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import c.a.b.a.f.d_2;
import c.a.b.a.f.i;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.e_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.g;
import com.google.android.gms.maps.model.h;
import com.google.android.material.snackbar.Snackbar;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.adapters.RechargePointAdapter;
import com.synetix.onibus.sp.metropolitanos.model.RechargePoint;

import java.util.HashMap;
import java.util.List;

/**
 * Screen with a searchable list of recharge points and a map. Filtering the list drives marker
 * visibility through onPointsChanged. Markers are built once and after that are only shown or
 * hidden.
 */
public class POSActivity extends BaseActivity implements SearchView.l,
		MenuItem.OnActionExpandListener, e_2,
		RechargePointAdapter.OnRechargePointsChangedListener {

	private CoordinatorLayout coordinatorLayout;
	private Toolbar toolbar;
	private SearchView searchView;

	private c_2 map;
	private RechargePointAdapter adapter;
	private ListView listView;
	private LinearLayout listContainer;
	// Markers keyed by "latitude;longitude;name"
	private HashMap<String, g> markers;
	private com.google.android.gms.location.a locationClient;
	private LocationRequest locationRequest;
	private com.google.android.gms.location.b_2 locationCallback;
	/**
	 * Both intervals are in milliseconds: updates every 30 s, never faster than every 15 s.
	 */
	private long locationIntervalMs = 30000;
	private long fastestIntervalMs = 15000;
	private final LatLng defaultLocation = new LatLng(-22.9090325, -47.0624005);
	private boolean hasLocationPermission = false;
	private boolean markersAdded = false;

	/**
	 * Acts only when there is text to clear, so collapsing an empty search leaves the list
	 * untouched.
	 */
	private void clearSearchQuery() {
		if (searchView != null && searchView.getQuery() != null && searchView.getQuery().length() > 0) {
			searchView.d0("", false);
		}
	}

	private void checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
		if (!isConnected) {
			Snackbar.W(coordinatorLayout, "Sem internet pode não ser possível exibir o mapa",
					Snackbar.LENGTH_LONG).M();
		}
	}
	/**
	 * When permission is missing, the task fails or no last location exists, this falls back to
	 * defaultLocation and gives the adapter null.
	 */
	private void requestLastLocation() {
		try {
			if (hasLocationPermission)
			{
				 locationClient.l()
						.b(this, new d_2<Location>() {
							@Override
							public void a(@NonNull i<Location> task) {
								if (task.n()) {
									// Set the map's camera position to the current location of the device.
									Location lastKnownLocation = task.k();
									if (lastKnownLocation != null) {
										map.e(com.google.android.gms.maps.b_2.a(
												new LatLng(lastKnownLocation.getLatitude(),
														lastKnownLocation.getLongitude()), 15));
										if (adapter != null) {
											adapter.setLocation(lastKnownLocation);
										}
									} else {
										Log.d("HoraDoOnibus", "Current location is null. Using defaults.");
										map.e(com.google.android.gms.maps.b_2.a(defaultLocation, 15));
										if (adapter != null) {

											adapter.setLocation(null);
										}
									}
								} else {
									Log.d("HoraDoOnibus", "Current location is null. Using defaults.");
									Log.e("HoraDoOnibus", "Exception: %s", task.j());
									map.e(com.google.android.gms.maps.b_2.a(defaultLocation, 15));
									map.h()
											.a(false);
									if (adapter != null) {
										adapter.setLocation(null);
									}
								}
							}
						});
			} else {
				// This can run from onRequestPermissionsResult before k has set map, hence the
				// guard.
				if (map != null && adapter != null)
				{
					map.e(com.google.android.gms.maps.b_2.a(defaultLocation, 15));
					if (adapter != null) {
						adapter.setLocation(null);
					}
				}
			}
		} catch(SecurityException e) {
			Log.e("Exception: %s", e.getMessage());
		}
	}

	/**
	 * The granted path runs the same three steps as onRequestPermissionsResult. Request code 99
	 * must match the case handled there.
	 */
	private void checkLocationPermission() {
		int result = b.g.d.a.a(getApplicationContext(),
				Manifest.permission.ACCESS_FINE_LOCATION);
		if (result == PackageManager.PERMISSION_GRANTED)
		{
			hasLocationPermission = true;
			updateMyLocationEnabled();
			requestLastLocation();
			startLocationUpdates();
		}
		else
		{
			androidx.core.app.a.l(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					99);
		}
	}
	/**
	 * locationRequest and locationCallback must be set before the permission check at the end,
	 * because that check may start updates right away.
	 */
	private void setupLocationClient() {
		locationClient = com.google.android.gms.location.d_2.a(this);
		locationRequest = new LocationRequest();
		locationRequest.i(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.h(locationIntervalMs);
		locationRequest.g(fastestIntervalMs);
		com.google.android.gms.location.e_2.a builder = new com.google.android.gms.location.e_2.a();
		builder.a(locationRequest);
		com.google.android.gms.location.e_2 locationSettingsRequest = builder.b();
		com.google.android.gms.location.d_2.b(this).l(locationSettingsRequest);
		locationCallback = new com.google.android.gms.location.b_2() {
			@Override
			public void b(LocationResult locationResult) {
				if (adapter != null)
				{
					adapter.setLocation(locationResult.d());
				}
			}
		};
		// Must stay last: it may call startLocationUpdates, which uses locationRequest and
		// locationCallback built above.
		checkLocationPermission();
	}
	@SuppressLint({"MissingPermission"})
	private void startLocationUpdates() {
		if (hasLocationPermission)
		{
			locationClient
					.n(locationRequest, locationCallback, null);
		}
	}

	private void stopLocationUpdates() {
		locationClient.m(locationCallback);
	}

	private void updateMyLocationEnabled() {
		if (map == null) {
			return;
		}
		try {
			if (hasLocationPermission) {
				map.j(true);
				map.h().a(true);
			} else {
				map.j(false);
				map.h().a(false);
			}
		} catch (SecurityException e)  {
			Log.e("Exception: %s", e.getMessage());
		}
	}

	@Override
	public void k(c_2 googleMap) {
		map = googleMap;
		updateMyLocationEnabled();
		requestLastLocation();
		onPointsChanged(adapter.getVisiblePoints());
	}

	@Override
	public boolean l(String query) {
		if (adapter != null) {
			adapter.getFilter().filter(query);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_activity);
		coordinatorLayout = findViewById(R.id.pos_coordinatorLayout);
		toolbar = findViewById(R.id.pos_toolbar);
		N(toolbar);
		ActionBar supportActionBar = G();
		supportActionBar.r(true);
		supportActionBar.s(true);

		listView = findViewById(R.id.pos_list);
		View emptyView = findViewById(R.id.pos_list_empty);
		listView.setEmptyView(emptyView);
		listContainer = findViewById(R.id.pos_list_container);
		adapter = new RechargePointAdapter(this, this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// markers stays null until onPointsChanged runs with the map set, so clicks made
				// earlier do nothing.
				if (adapter != null && map != null && markers != null && markers.size() > 0) {
					RechargePoint point = adapter.getVisiblePoints().get(position);
					// Must match the key built in onPointsChanged, e.g. -23.5, -46.6 and "X" give
					// "-23.5;-46.6;X". Points equal in all three fields share one marker.
					String key = point.getLatitude() + ";" + point.getLongitude() + ";" + point.getName();
					g marker = markers.get(key);
					if (marker != null)
					{
						map.e(com.google.android.gms.maps.b_2.a(marker.a(), 15.0f));
						if (!marker.d())
						{
							marker.l();
						}
						hideKeyboard(getCurrentFocus());
					}
				}
			}
		});

		// Runs before the map is requested, so locationClient exists when k calls
		// requestLastLocation.
		setupLocationClient();

		SupportMapFragment mapFragment =
				(SupportMapFragment) x().c(R.id.pos_map);
		mapFragment.B1(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);
		final MenuItem item = menu.findItem(R.id.action_search);
		searchView = (SearchView) item.getActionView();
		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint("Nome, Endereço ou Bairro");
		searchView.setMaxWidth(Integer.MAX_VALUE);
		LinearLayout ll = searchView.findViewById(R.id.search_edit_frame);
		if (ll != null) {
			LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) ll.getLayoutParams();
			l.leftMargin = 0;
		}
		item.setOnActionExpandListener(this);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		clearSearchQuery();
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopLocationUpdates();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Reset first so a denial or an unknown request code leaves permission off. The three
		// calls below run for every result.
		hasLocationPermission = false;
		switch (requestCode) {
			case 99: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					hasLocationPermission = true;
				} else {
					Snackbar.W(coordinatorLayout, "Sem a sua localização não é possivel determinar os pontos mais próximos",
							Snackbar.LENGTH_LONG).M();
				}
			}
		}
		updateMyLocationEnabled();
		requestLastLocation();
		startLocationUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAd(R.id.adPlaceHolder);
		startLocationUpdates();
		updateMyLocationEnabled();
		checkInternetConnection();
	}

	@Override
	public boolean p(String query) {
		hideKeyboard(getCurrentFocus());
		return true;
	}

	@Override
	public void onPointsChanged(List<RechargePoint> visiblePoints) {
		// The first non-empty list seen with the map set creates every marker. Points missing from
		// that list never get a marker, so later lists cannot show them.
		if (map != null && visiblePoints != null && visiblePoints.size() > 0 && !markersAdded)
		{
			markers = new HashMap<>();
			for(RechargePoint point : visiblePoints) {
				h options = new h();
				options.Q(new LatLng(point.getLatitude(), point.getLongitude()));
				options.V(point.getName());
				options.U(point.getBairro());
				options.I(com.google.android.gms.maps.model.b_2.a(79f));
				g marker = map.b(options);
				String key = point.getLatitude() + ";" + point.getLongitude() + ";" + point.getName();
				markers.put(key, marker);
			}
			map.k(new c_2.d_2() {
				@Override
				public boolean onMarkerClick(g marker) {
					if (adapter != null)
					{
						List<RechargePoint> points = adapter.getVisiblePoints();
						// Matches by exact coordinates. If no visible point matches, the list
						// jumps to index 0.
						int index = 0;
						for(int i=0; i<points.size(); i++) {
							if (marker.a().b == points.get(i).getLatitude() && marker.a().c == points.get(i).getLongitude()) {
								index = i;
								break;
							}
						}
						listView.setSelection(index);
						hideKeyboard(getCurrentFocus());
					}
					return false;
				}
			});
			markersAdded = true;
		} else {
			// Hide all, then show only the listed points. An empty list hides every marker.
			if (map != null && visiblePoints != null && markersAdded) {
				for (g existingMarker : markers.values())
				{
					existingMarker.j(false);
				}

				for(RechargePoint point : visiblePoints) {
					String key = point.getLatitude() + ";" + point.getLongitude() + ";" + point.getName();
					g marker = markers.get(key);
					if (marker != null)
					{
						marker.j(true);
					}
				}
			}
		}
	}
}

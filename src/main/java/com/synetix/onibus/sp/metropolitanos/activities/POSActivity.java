/*
 * Shows recharge points both as a filterable list and as map markers, and ties both to the device
 * location. onCreate builds the list and adapter, then setupLocationClient prepares fused location
 * and checks permission, and only then asks for the map asynchronously. Because the map arrives
 * later, onMapReady replays location and the adapter's current points. The adapter gets each fix
 * through setLocation and reports its visible points to onPointsChanged, which creates markers
 * once and afterwards only shows or hides them. List taps find markers by a
 * latitude;longitude;name key, while marker taps find the list row by comparing positions.
 */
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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.adapters.RechargePointAdapter;
import com.synetix.onibus.sp.metropolitanos.model.RechargePoint;

import java.util.HashMap;
import java.util.List;

public class POSActivity extends BaseActivity implements SearchView.OnQueryTextListener,
		MenuItem.OnActionExpandListener, OnMapReadyCallback,
		RechargePointAdapter.OnRechargePointsChangedListener {

	private CoordinatorLayout coordinatorLayout;
	private Toolbar toolbar;
	private SearchView searchView;

	/**
	 * Null until onMapReady, so every method that can run earlier checks it before use.
	 */
	private GoogleMap map;
	private RechargePointAdapter adapter;
	private ListView listView;
	private LinearLayout listContainer;
	// Markers keyed by "latitude;longitude;name"
	private HashMap<String, Marker> markers;
	private com.google.android.gms.location.FusedLocationProviderClient locationClient;
	private LocationRequest locationRequest;
	private com.google.android.gms.location.LocationCallback locationCallback;
	/**
	 * Fixes are asked for every 30 s, but the provider may deliver them as often as every 15 s.
	 */
	private long locationIntervalMs = 30000;
	private long fastestIntervalMs = 15000;
	/**
	 * Camera target used whenever no device location is available: permission denied, no last fix,
	 * or a failed request.
	 */
	private final LatLng defaultLocation = new LatLng(-22.9090325, -47.0624005);
	/**
	 * Set by checkLocationPermission or onRequestPermissionsResult; it gates every location call
	 * and the map's location layer.
	 */
	private boolean hasLocationPermission = false;
	/**
	 * Becomes true once the first non-empty points list has produced markers; after that
	 * onPointsChanged never adds markers, it only toggles their visibility.
	 */
	private boolean markersAdded = false;

	private void clearSearchQuery() {
		// Clearing the text lets the adapter filter run again with an empty query, so collapsing
		// the search shows all points; an already empty query is left alone.
		if (searchView != null && searchView.getQuery() != null && searchView.getQuery().length() > 0) {
			searchView.setQuery("", false);
		}
	}

	/**
	 * Only warns; the activity still goes on and tries to load the map.
	 */
	private void checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
		if (!isConnected) {
			Snackbar.make(coordinatorLayout, "Sem internet pode não ser possível exibir o mapa",
					Snackbar.LENGTH_LONG).show();
		}
	}
	/**
	 * Centres the map at zoom 15 on the last known fix and hands that fix to the adapter, or falls
	 * back to defaultLocation and a null location when permission is missing, no fix exists or the
	 * task fails. It runs from onMapReady, checkLocationPermission and onRequestPermissionsResult,
	 * so map or adapter may still be null.
	 */
	private void requestLastLocation() {
		try {
			if (hasLocationPermission)
			{
				 locationClient.getLastLocation()
						.addOnCompleteListener(this, new OnCompleteListener<Location>() {
							@Override
							public void onComplete(@NonNull Task<Location> task) {
								if (task.isSuccessful()) {
									// Set the map's camera position to the current location of the device.
									Location lastKnownLocation = task.getResult();
									if (lastKnownLocation != null) {
										// The answer may come before onMapReady, which asks again with the map set.
										if (map != null) map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
												new LatLng(lastKnownLocation.getLatitude(),
														lastKnownLocation.getLongitude()), 15));
										if (adapter != null) {
											adapter.setLocation(lastKnownLocation);
										}
									} else {
										Log.d("HoraDoOnibus", "Current location is null. Using defaults.");
										if (map != null) map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(defaultLocation, 15));
										if (adapter != null) {

											adapter.setLocation(null);
										}
									}
								} else {
									// On failure the my-location button is also hidden, although
									// the location layer itself stays as updateMyLocationEnabled
									// set it.
									Log.d("HoraDoOnibus", "Current location is null. Using defaults.");
									Log.e("HoraDoOnibus", "Exception: %s", task.getException());
									if (map != null) map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(defaultLocation, 15));
									if (map != null) map.getUiSettings()
											.setMyLocationButtonEnabled(false);
									if (adapter != null) {
										adapter.setLocation(null);
									}
								}
							}
						});
			} else {
				// This can run from onRequestPermissionsResult before onMapReady has set map, hence the
				// guard.
				if (map != null && adapter != null)
				{
					map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(defaultLocation, 15));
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
	 * When permission is already granted it enables the map's location layer, centres the camera
	 * and starts periodic updates at once; otherwise the system dialog opens and
	 * onRequestPermissionsResult runs the same three steps whatever the answer.
	 */
	private void checkLocationPermission() {
		int result = androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(),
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
			// Request code 99 is the one onRequestPermissionsResult matches.
			androidx.core.app.ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					99);
		}
	}
	private void setupLocationClient() {
		locationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);
		locationRequest = new LocationRequest();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(locationIntervalMs);
		locationRequest.setFastestInterval(fastestIntervalMs);
		com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
		builder.addLocationRequest(locationRequest);
		com.google.android.gms.location.LocationSettingsRequest locationSettingsRequest = builder.build();
		com.google.android.gms.location.LocationServices.getSettingsClient(this).checkLocationSettings(locationSettingsRequest);
		// Forwards only the newest fix of each delivered batch to the adapter.
		locationCallback = new com.google.android.gms.location.LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				if (adapter != null)
				{
					adapter.setLocation(locationResult.getLastLocation());
				}
			}
		};
		// Must come after locationCallback is assigned, because a granted permission starts
		// updates with that callback immediately.
		checkLocationPermission();
	}
	/**
	 * The lint warning is suppressed because updates are only requested once hasLocationPermission
	 * is true.
	 */
	@SuppressLint({"MissingPermission"})
	private void startLocationUpdates() {
		if (hasLocationPermission)
		{
			locationClient
					.requestLocationUpdates(locationRequest, locationCallback, null);
		}
	}

	/**
	 * Paired with startLocationUpdates in onResume, so fixes only arrive while the activity is in
	 * the foreground.
	 */
	private void stopLocationUpdates() {
		locationClient.removeLocationUpdates(locationCallback);
	}

	/**
	 * Returns early before onMapReady; onMapReady calls it again once the map exists.
	 */
	private void updateMyLocationEnabled() {
		if (map == null) {
			return;
		}
		try {
			if (hasLocationPermission) {
				map.setMyLocationEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(true);
			} else {
				map.setMyLocationEnabled(false);
				map.getUiSettings().setMyLocationButtonEnabled(false);
			}
		} catch (SecurityException e)  {
			Log.e("Exception: %s", e.getMessage());
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		updateMyLocationEnabled();
		requestLastLocation();
		// Points the adapter loaded before the map existed were skipped by onPointsChanged;
		// passing them again here creates the markers.
		onPointsChanged(adapter.getVisiblePoints());
	}

	@Override
	public boolean onQueryTextChange(String query) {
		if (adapter != null) {
			// Each change of the text refilters the adapter's points.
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
		setSupportActionBar(toolbar);
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		supportActionBar.setDisplayShowHomeEnabled(true);

		listView = findViewById(R.id.pos_list);
		View emptyView = findViewById(R.id.pos_list_empty);
		listView.setEmptyView(emptyView);
		listContainer = findViewById(R.id.pos_list_container);
		// The activity is passed both as context and as the listener the adapter reports visible
		// points to.
		adapter = new RechargePointAdapter(this, this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// markers stays null until the first marker creation, hence the size check. The
				// position indexes the adapter's filtered list, and the key must be built exactly
				// as in onPointsChanged or the lookup misses.
				if (adapter != null && map != null && markers != null && markers.size() > 0) {
					RechargePoint point = adapter.getVisiblePoints().get(position);
					String key = point.getLatitude() + ";" + point.getLongitude() + ";" + point.getName();
					Marker marker = markers.get(key);
					if (marker != null)
					{
						map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15.0f));
						if (!marker.isInfoWindowShown())
						{
							marker.showInfoWindow();
						}
						hideKeyboard(getCurrentFocus());
					}
				}
			}
		});

		// Runs before the map is requested, so locationClient exists when onMapReady calls
		// requestLastLocation.
		setupLocationClient();

		SupportMapFragment mapFragment =
				(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.pos_map);
		mapFragment.getMapAsync(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);
		final MenuItem item = menu.findItem(R.id.action_search);
		searchView = (SearchView) item.getActionView();
		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint("Nome, Endereço ou Bairro");
		searchView.setMaxWidth(Integer.MAX_VALUE);
		// Zeroing the left margin of the search field's frame lets the text start at the toolbar
		// edge.
		LinearLayout ll = searchView.findViewById(R.id.search_edit_frame);
		if (ll != null) {
			LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) ll.getLayoutParams();
			l.leftMargin = 0;
		}
		// Needed so collapsing the search item reaches onMenuItemActionCollapse and clears the
		// filter.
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
		// Stops fix delivery while paused; onResume restarts it.
		stopLocationUpdates();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Reset first so any other request code, or an empty or denied result, leaves location
		// off. The three calls below run in every case; without permission they switch off the
		// location layer and centre on defaultLocation.
		hasLocationPermission = false;
		switch (requestCode) {
			case 99: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					hasLocationPermission = true;
				} else {
					Snackbar.make(coordinatorLayout, "Sem a sua localização não é possivel determinar os pontos mais próximos",
							Snackbar.LENGTH_LONG).show();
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
		// Restarts the updates removed in onPause; does nothing without permission.
		startLocationUpdates();
		updateMyLocationEnabled();
		checkInternetConnection();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		hideKeyboard(getCurrentFocus());
		return true;
	}

	@Override
	public void onPointsChanged(List<RechargePoint> visiblePoints) {
		// The first call with the map ready and a non-empty list adds one marker per point and
		// stores it under its latitude;longitude;name key, so points sharing all three keep only
		// the last marker in the map. An empty list before that adds nothing.
		if (map != null && visiblePoints != null && visiblePoints.size() > 0 && !markersAdded)
		{
			markers = new HashMap<>();
			for(RechargePoint point : visiblePoints) {
				MarkerOptions options = new MarkerOptions();
				options.position(new LatLng(point.getLatitude(), point.getLongitude()));
				options.title(point.getName());
				options.snippet(point.getBairro());
				options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(79f));
				Marker marker = map.addMarker(options);
				String key = point.getLatitude() + ";" + point.getLongitude() + ";" + point.getName();
				markers.put(key, marker);
			}
			// Scrolls the list to the first visible point at the marker's exact position; with no
			// match index stays 0 and the list goes to the top. Returning false keeps the map's
			// default of centring on the marker and opening its info window.
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					if (adapter != null)
					{
						List<RechargePoint> points = adapter.getVisiblePoints();
						int index = 0;
						for(int i=0; i<points.size(); i++) {
							if (marker.getPosition().latitude == points.get(i).getLatitude() && marker.getPosition().longitude == points.get(i).getLongitude()) {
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
			if (map != null && visiblePoints != null && markersAdded) {
				// Filtering hides every marker, then shows those whose key is in the new list;
				// e.g. a query matching two points leaves exactly their two markers visible.
				for (Marker existingMarker : markers.values())
				{
					existingMarker.setVisible(false);
				}

				for(RechargePoint point : visiblePoints) {
					String key = point.getLatitude() + ";" + point.getLongitude() + ";" + point.getName();
					Marker marker = markers.get(key);
					if (marker != null)
					{
						marker.setVisible(true);
					}
				}
			}
		}
	}
}

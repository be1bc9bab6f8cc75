/*
 * Recharge location record: short-named fields back getName, getAddress, getBairro and getHorario,
 * alongside latitude, longitude and a distance with its display text. getLocation turns the
 * coordinates into an android Location on first use.
 */
package com.synetix.onibus.sp.metropolitanos.model;

import android.location.Location;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class RechargePoint {
	private String n;
	private String a;
	private String b;
	// distance and distanceString change only through their setters; no method in this class
	// derives them from the coordinates.
	private float distance;
	private String distanceString;
	private String h;
	private double lat;
	private double lon;
	// Transient, so serializers that honour the modifier skip it; getLocation rebuilds it from lat
	// and lon.
	private transient Location location;

	public String getAddress() {
		return a;
	}

	public String getBairro() {
		return b;
	}

	public float getDistance() {
		return distance;
	}

	public String getDistanceString() {
		return distanceString;
	}

	public String getHorario() {
		return h;
	}

	public double getLatitude() {return lat;}

	public Location getLocation() {
		// Created once; later setLatitude or setLongitude calls do not update a Location that
		// already exists.
		if(location == null) {
			location = new Location("Recharge");
			location.setLatitude(lat);
			location.setLongitude(lon);
		}
		return location;
	}

	public double getLongitude() {return lon;}

	public String getName() {
		return n;
	}

	public void setAddress(String address) {
		this.a = address;
	}

	public void setBairro(String bairro) {
		this.b = bairro;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setDistanceString(String distanceString) {
		this.distanceString = distanceString;
	}

	public void setHorario(String horario) {
		this.h = horario;
	}

	public void setLatitude(double latitude) {this.lat = latitude;}

	public void setLongitude(double longitude) {this.lon = longitude;}

	public void setName(String name) {
		this.n = name;
	}

}

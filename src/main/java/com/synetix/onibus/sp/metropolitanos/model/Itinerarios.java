/*
 * Holds one route variant: a name, the ordered streets it passes, and its schedule groups. The
 * JSON constructor reads "n" as the name and "r" as a string array of streets. It reads "h" as an
 * array of objects, handing each to the Horarios JSON constructor.
 */
package com.synetix.onibus.sp.metropolitanos.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Itinerarios {
	private String name;
	private List<String> ruas;
	private List<Horarios> horarios;

	public Itinerarios() {
		this.name = null;
		this.ruas = null;
		this.horarios = null;
	}

	public Itinerarios(String name, List<String> ruas, List<Horarios> horarios, String obs) {
		this.name = name;
		this.ruas = ruas;
		this.horarios = horarios;
	}

	public Itinerarios(JSONObject json) {
		try {
			this.name = json.getString("n");

			List<String> ruas = new ArrayList<>();
			JSONArray arr = json.getJSONArray("r");
			for (int i = 0; i < arr.length(); i++)
				ruas.add(arr.getString(i));
			this.ruas = ruas;

			List<Horarios> horarios = new ArrayList<>();
			arr = json.getJSONArray("h");
			for (int i = 0; i < arr.length(); i++)
				horarios.add(new Horarios((JSONObject) arr.get(i)));

			this.horarios = horarios;
		} catch (JSONException e) {
			this.name = null;
			this.ruas = null;
			this.horarios = null;
		}
	}

	public List<Horarios> getHorarios() {
		return horarios;
	}

	public String getName() {
		return name;
	}

	public List<String> getRuas() {
		return ruas;
	}

	public void setHorarios(List<Horarios> horarios) {
		this.horarios = horarios;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRuas(List<String> ruas) {
		this.ruas = ruas;
	}
}

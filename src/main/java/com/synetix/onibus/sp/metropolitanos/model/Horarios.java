/*
 * Holds one schedule group as a type string plus a list of time strings. It can be built empty,
 * from given values, or from a JSON object whose "t" string and "h" string array fill the two
 * fields.
 */
package com.synetix.onibus.sp.metropolitanos.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Horarios {
	private String tipo;
	private List<String> hora;

	public Horarios() {
		this.tipo = null;
		this.hora = null;
	}

	public Horarios(String tipo, List<String> hora) {
		this.tipo = tipo;
		this.hora = hora;
	}

	/**
	 * If "t" is read but "h" is missing or malformed, the catch still resets both fields, so a
	 * failed parse never leaves a half-filled object and callers must check for null.
	 */
	public Horarios(JSONObject json) {
		try {
			this.tipo = json.getString("t");
			List<String> hora = new ArrayList<>();
			JSONArray arr = json.getJSONArray("h");
			for (int i = 0; i < arr.length(); i++)
				hora.add(arr.getString(i));
			this.hora = hora;
		} catch (JSONException e) {
			this.tipo = null;
			this.hora = null;
		}
	}

	public List<String> getHora() {
		return hora;
	}

	public String getTipo() {
		return tipo;
	}

	public void setHora(List<String> hora) {
		this.hora = hora;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

}

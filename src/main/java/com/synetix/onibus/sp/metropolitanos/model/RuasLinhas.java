/*
 * Pairs a street name with the line identifiers that serve it, parsed from the JSON keys "rua" and
 * "linhas".
 */
package com.synetix.onibus.sp.metropolitanos.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class RuasLinhas {
	private String rua;
	private List<String> linhas;

	/**
	 * Starts with an empty list, whereas the JSON constructor's failure path leaves linhas null.
	 */
	public RuasLinhas() {
		this.rua = null;
		this.linhas = new ArrayList<>();
	}

	public RuasLinhas(String rua, List<String> linhas) {
		this.rua = rua;
		this.linhas = linhas;
	}

	public RuasLinhas(JSONObject json) {
		try {
			this.rua = json.getString("rua");
			List<String> linhas = new ArrayList<>();
			JSONArray arr = json.getJSONArray("linhas");

			for (int i = 0; i < arr.length(); i++)
				linhas.add(arr.get(i).toString());
			this.linhas = linhas;
		} catch (JSONException e) {
			this.rua = null;
			this.linhas = null;
		}
	}

	public List<String> getLinhas() {
		return linhas;
	}

	public String getRua() {
		return rua;
	}

	public void setLinhas(List<String> linhas) {
		this.linhas = linhas;
	}

	public void setRua(String rua) {
		this.rua = rua;
	}

}

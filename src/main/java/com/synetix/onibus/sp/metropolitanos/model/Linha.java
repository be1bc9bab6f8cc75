/*
 * Full description of one bus line, parsed from a JSON object into ids, a name, optional sub-name,
 * via and fare strings, and a list of Itinerarios built from the "it" array. The caller's
 * mainDataIndex is stored alongside. Favorite state is not kept here: isFavorite and setFavorite
 * pass the line id to the LineDataManager singleton, so id must be set first.
 */
package com.synetix.onibus.sp.metropolitanos.model;

import android.content.Context;

import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Linha implements Serializable {
	private static final long serialVersionUID = 4021501675737457898L;
	private String id;
	private String name;
	private List<Itinerarios> itinerarios;
	private String subName = null;
	private String via = null;
	private String textualId = null;
	private String tarifa = null;
	/**
	 * -1 means no index; it is also restored when the JSON constructor fails.
	 */
	private int mainDataIndex = -1;
	
	public Linha() {
		id = null;
		name = null;
		itinerarios = null;
		subName = null;
		via = null;
		textualId = null;
		tarifa = null;
		this.mainDataIndex = -1;
	}

	/**
	 * Keys "id", "n", "tid" and "it" are required. "sn", "via" and "t" are read only when present;
	 * otherwise subName, via and tarifa keep their null defaults.
	 */
	public Linha(JSONObject json, int mainDataIndex) {
		try {
			this.mainDataIndex = mainDataIndex;
			this.id = json.getString("id");
			this.name = json.getString("n");
			if (json.has("sn"))
				this.subName = json.getString("sn");
			if (json.has("via"))
				this.via = json.getString("via");
			this.textualId = json.getString("tid");
			if (json.has("t"))
				this.tarifa = json.getString("t");

			List<Itinerarios> itinerarios = new ArrayList<>();
			JSONArray arr = json.getJSONArray("it");
			for (int i = 0; i < arr.length(); i++)
				itinerarios.add(new Itinerarios((JSONObject) arr.get(i)));
			this.itinerarios = itinerarios;
		} catch (JSONException e) {
			this.id = null;
			this.name = null;
			this.itinerarios = null;
			this.mainDataIndex = -1;
		}
	}

	public String getId() {
		return id;
	}

	public List<Itinerarios> getItinerarios() {
		return itinerarios;
	}

	public int getMainDataIndex() {
		return mainDataIndex;
	}

	/**
	 * Built from textualId, which the JSON constructor fills from "tid".
	 */
	public String getMap() {
		return "https://bustime.noxxonsat.com.br/emtu/emtu.html?linha=" + textualId;
	}

	public String getName() {
		return name;
	}

	public String getSubName() {
		return subName;
	}

	public String getTarifa() {
		return tarifa;
	}

	public String getTextualId() {
		return textualId;
	}

	public String getVia() {
		return via;
	}

	/**
	 * The answer comes from the manager's current favorite set keyed by id, so it can change
	 * without this object changing.
	 */
	public boolean isFavorite() { return LineDataManager.getInstance().isFavorite(getId()); }

	/**
	 * The Context is handed to LineDataManager for both adding and removing.
	 */
	public void setFavorite(boolean favorite, Context context) {
		if (favorite)
			LineDataManager.getInstance().addFavorite(getId(), context);
		else
			LineDataManager.getInstance().removeFavorite(getId(), context);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setItinerarios(List<Itinerarios> itinerarios) {
		this.itinerarios = itinerarios;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.getName().toLowerCase();
	}

}

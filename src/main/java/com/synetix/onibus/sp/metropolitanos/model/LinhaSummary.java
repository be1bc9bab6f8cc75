/*
 * Lightweight line entry with id, names and index that loads the full Linha only on request.
 * getFullLineInfo turns the id into a raw resource name and reads that resource as ISO-8859-1
 * text. It runs the text through LineDataManager's xorDecode and parses the result as a JSON
 * object into a Linha. Favorite handling forwards the id to LineDataManager, as Linha does.
 */
package com.synetix.onibus.sp.metropolitanos.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class LinhaSummary implements Serializable {
	private static final long serialVersionUID = 4021501675737457898L;
	private String id = null;
	private String name = null;
	private String sub = null;
	private String via = null;
	private String textualId = null;
	private int mainDataIndex = -1;
	
	public LinhaSummary() {
		this.mainDataIndex = -1;
	}

	/**
	 * Reads in 16 KiB chunks. Decoding each chunk on its own is fine because ISO-8859-1 maps every
	 * byte to exactly one char, so no character is split between reads.
	 */
	private String readTxt(Context context, int resid) {
		AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
		StringBuffer buffer = new StringBuffer("");
		byte[] b = new byte[1 << 14];// buffer size
		try {
			FileInputStream inputStream = afd.createInputStream();
			int data = 0;
			while ((data = inputStream.read(b)) != -1) {
				String str = new String(b, 0, data, "ISO-8859-1");
				buffer.append(str);
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return LineDataManager.getInstance().xorDecode(buffer.toString(), context);
	}

	public Linha getFullLineInfo(Context context) {
		if (context == null) {
			return null;
		}

		// Example: id "ABC-12" looks up the raw resource line_abc_12. getIdentifier returns 0 when
		// no such resource exists, hence the fileR > 0 check.
		int fileR = context.getResources().getIdentifier("line_" + this.id.toLowerCase().replace("-", "_"), "raw", context.getPackageName());
		if (fileR > 0) {
			try {
				String text = this.readTxt(context, fileR);
				JSONObject json = new JSONObject(text);
				// Passes -1, so the resulting Linha has no main data index, whatever this
				// summary's own mainDataIndex is.
				return new Linha(json, -1);
			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}

	public String getId() {
		return id;
	}

	public int getMainDataIndex() {
		return mainDataIndex;
	}

	/**
	 * Joins textualId and name as "T - N"; either half prints as "null" while unset, since both
	 * start null.
	 */
	public String getName() {
		return textualId + " - " + name;
	}

	public String getSub() {
		return sub;
	}

	public String getTextId() {
		return textualId;
	}

	public String getVia() {
		return via;
	}

	public boolean isFavorite() { return LineDataManager.getInstance().isFavorite(getId()); }

	public void setFavorite(boolean favorite, Context context) {
		if (favorite)
			LineDataManager.getInstance().addFavorite(getId(), context);
		else
			LineDataManager.getInstance().removeFavorite(getId(), context);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMainDataIndex(int mainDataIndex) { this.mainDataIndex = mainDataIndex; }

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.getName().toLowerCase();
	}


}

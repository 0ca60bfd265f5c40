/*
 * Base entity holding the row id and two timestamp strings that AbstractDao sets directly on load
 * and save, with Parcel support and conversion of the stored strings back into Date.
 */
package com.solvoria.android.sdk.common.core.db;

import android.os.Parcel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AbstractEntity {
	public static final boolean DEBUG = true;

	public static final String DB_DATE_FORMAT = "yyyyMMddHHmmss";

	/**
	 * -1 marks an entity not yet stored; AbstractDao writes _id only when this is >= 0.
	 */
	long id = -1;
	String update_date;
	String insert_date;

	public AbstractEntity() {
	}

	/**
	 * Reads in the same order writeToParcel writes (id, insert date, update date), so changing one
	 * requires changing the other.
	 */
	public AbstractEntity(Parcel in) {
		this.id = in.readLong();
		this.insert_date = in.readString();
		this.update_date = in.readString();
	}

	protected void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(insert_date);
		dest.writeString(update_date);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String insertDate() {
		return insert_date;
	}

	public Date parseInsertDate() {
		Date date = null;
		// A new formatter per call avoids sharing a non-thread-safe instance. The method returns
		// null if the text does not parse.
		SimpleDateFormat sdf = new SimpleDateFormat(DB_DATE_FORMAT, Locale.getDefault());
		try {
			date = sdf.parse(insert_date);
		} catch (ParseException e) {
			if (DEBUG)
				e.printStackTrace();
		}
		return date;
	}

	public String updateDate() {
		return update_date;
	}

	public Date parseUpdateDate() {
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat(DB_DATE_FORMAT, Locale.getDefault());
		try {
			date = sdf.parse(update_date);
		} catch (ParseException e) {
			if (DEBUG)
				e.printStackTrace();
		}
		return date;
	}
}

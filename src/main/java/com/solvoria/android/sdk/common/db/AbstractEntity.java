/*
 * A base entity that holds a database row id, which is -1 until it is assigned. The id can be
 * written to and read from a Parcel, and toString prints every field by reflection.
 */
package com.solvoria.android.sdk.common.db;

import android.os.Parcel;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class AbstractEntity {

    long _id = -1;

    public AbstractEntity() {
        super();
    }

    /**
     * Reads _id first because writeToParcel writes it first, so a subclass must read its own
     * fields after this in the same order it writes them.
     */
    public AbstractEntity(Parcel parcel) {

        this._id = parcel.readLong();
    }

    protected void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(this._id);
    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this);
    }
}

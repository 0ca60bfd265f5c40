/*
 * Serializable holder for one log record: id, message, time, creation and update values, plus a
 * list of nested message/time entries.
 */
package com.solvoria.android.sdk.common.core;

import java.io.Serializable;
import java.util.List;

public class SolvoriaCustomLog implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public long id;
	
	public String message;
	
	public String time;
	
	public long createDate;
	
	public long updateDate;
	
	public List<ServerLog> data;
	
	/**
	 * An inner class, not static, so an instance is created through an enclosing
	 * SolvoriaCustomLog, as outer.new ServerLog().
	 */
	public class ServerLog {
		
		public String message;
		
		public String time;

	}

}

/*
 * Stores one ticket string per user id in the ticket table. It converts Ticket objects to and from
 * column maps and cursors for AbstractDao, whose select, replace, delete and selectAll do the
 * queries. The user-id methods ignore a null or empty id: the getter returns "", replace does
 * nothing and delete returns false.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;

import com.solvoria.android.sdk.common.core.db.AbstractDao;
import com.solvoria.android.sdk.common.core.db.SimpleCursor;
import com.solvoria.android.sdk.common.core.sso.Ticket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TicketDao extends AbstractDao<Ticket> {

	private static final String TABLE_NAME = "ticket";
	private static final String USER_ID = "user_id";
	private static final String TICKET = "ticket";

	/**
	 * Declares only two TEXT columns with no key or unique constraint. Several rows can therefore
	 * share a user id, and the lookups below use the first row returned.
	 */
	public static final String CREATE_TABLE = createTable(TABLE_NAME,
		USER_ID + " TEXT,"
				+ TICKET + " TEXT"
				);

	TicketDao(Context context) {
		super(SolvoriaTicketDbHelper.getInstance(context));
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected HashMap<String, Object> toMap(Ticket object) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put(USER_ID, object.getUserId());
		values.put(TICKET, object.getTicket());
		return values;
	}
	@Override
	protected Ticket toEntity(SimpleCursor cursor) {
		Ticket entity = new Ticket();
		entity.setUserId(cursor.getString(USER_ID));
		entity.setTicket(cursor.getString(TICKET));
		return entity;
	}

	/**
	 * 指定userIDに紐づいたチケットを取得する
	 *
	 * @param userId ユーザーID
	 * @return チケット
	 */
	String getTicketByUserId(String userId) {
		// Stays "" when userId is null or empty or when no row matches.
		String retString = "";

		if (userId != null && !"".equals(userId)) {
			List<Ticket> list = select(USER_ID + " = ?", new String[] {userId});
			if (list != null && list.size() > 0) {
				Ticket ticket = list.get(0);
				retString = ticket.getTicket();
			}
		}

		return retString;
	}

	/**
	 * 該当するチケットがDBに存在すれば更新、存在しなければ追加する。
	 * @param userId ユーザID
	 * @param ticketStr チケット
	 */
	void replaceTicketByUserId(String userId, String ticketStr) {
		if (userId != null && !"".equals(userId)) {
			List<Ticket> list = select(USER_ID + " = ?", new String[] {userId});

			Ticket ticket;
			// Reuses the first matching row if there is one; otherwise it creates a new Ticket
			// with only userId set, and the ticket is filled in just below.
			if (list != null && list.size() > 0) {
				ticket = list.get(0);
			} else {
				ticket = new Ticket();
				ticket.setUserId(userId);
			}

			ticket.setTicket(ticketStr);
			replace(ticket);
		}
	}

	/**
	 * チケットをDBから削除する
	 * @param userId ユーザーID
	 * @return 削除の振り分け
	 */
	boolean deleteTicketByUserId(String userId) {
		if (userId != null && !"".equals(userId)) {
			return delete(USER_ID + " = ?", new String[] {userId});
		}
		return false;
	}

	/**
	 * チケットテーブルに保存されたユーザ、ティケット情報をMapに格納
	 * @return　Map<userId, ticket>
	 */
	Map<String, String> getAllTickets() {
		List<Ticket> list = selectAll();

		Map<String,String> map = new HashMap<String,String>();
		// HashMap.put keeps the last value, so if one user has several rows, the last row listed
		// wins.
		for(Ticket ticket : list) {
			map.put(ticket.getUserId(), ticket.getTicket());
		}
		return map;
	}
}

/*
 * Stores an SSO ticket string in the ssoticket table through the generic AbstractDao, mapping only
 * the ticket column in both directions. Reads take the first row returned by selectAll, and writes
 * reuse that row when one exists, so callers see one current ticket.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;

import com.solvoria.android.sdk.common.core.db.AbstractDao;
import com.solvoria.android.sdk.common.core.db.SimpleCursor;
import com.solvoria.android.sdk.common.core.sso.SSOTicket;

import java.util.HashMap;
import java.util.List;

class SSOTicketDao extends AbstractDao<SSOTicket> {

    private static final String TABLE_NAME = "ssoticket";

    private static final String TICKET = "ticket";

    /**
     * SQL for the table with one TEXT column named ticket, built by the inherited createTable
     * helper.
     */
    public static final String CREATE_TABLE = createTable(TABLE_NAME,

    TICKET + " TEXT");

    SSOTicketDao(Context context) {
        super(SolvoriaTicketDbHelper.getInstance(context));
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected HashMap<String, Object> toMap(SSOTicket object) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put(TICKET, object.getTicket());
        return values;
    }

    @Override
    protected SSOTicket toEntity(SimpleCursor c) {
        SSOTicket entity = new SSOTicket();
        entity.setTicket(c.getString(TICKET));
        return entity;
    }

    /**
     * Returns the empty string, never null, when no ticket row is found.
     */
    String getSSOTicket() {
        List<SSOTicket> list = selectAll();
        // レコードが空orテーブルが存在しない場合 list.size()が0直で帰ってくる
        return list != null && list.size() > 0 ? list.get(0).getTicket() : "";
    }

    void replaceSSOTicket(String ssoTicket) {
        List<SSOTicket> list = selectAll();
        // レコードが空orテーブルが存在しない場合 list.size()が0直で帰ってくる
        SSOTicket ticket = list != null && list.size() > 0 ? list.get(0) : new SSOTicket();
        ticket.setTicket(ssoTicket);
        replace(ticket);
    }

}

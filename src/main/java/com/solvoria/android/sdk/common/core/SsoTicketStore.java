package com.solvoria.android.sdk.common.core;

import android.content.Context;

/**
 * The shared SSO ticket, kept in the ticket database (SSOTicketDao).
 */
class SsoTicketStore {

    private final SSOTicketDao mDao;

    SsoTicketStore(Context context) {
        mDao = new SSOTicketDao(context);
    }

    /**
     * Saving goes through the DAO's replace call, so there is one shared ticket and not one per
     * user.
     */
    void saveTicket(String ticket) {
        mDao.replaceSSOTicket(ticket);
    }

    String getTicket() {
        return mDao.getSSOTicket();
    }

    void deleteAll() {
        mDao.deleteAll();
    }
}

/*
 * Wraps one TicketDao built from the given context and passes each call straight through, using
 * the user id as the key.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;

import java.util.Map;

/**
 * Tickets per user id, kept in the ticket database (TicketDao).
 */
class TicketStore {

    private final TicketDao mDao;

    TicketStore(Context context) {
        mDao = new TicketDao(context);
    }

    void saveTicket(String userId, String ticket) {
        mDao.replaceTicketByUserId(userId, ticket);
    }

    String getTicket(String userId) {
        return mDao.getTicketByUserId(userId);
    }

    void removeTicket(String userId) {
        mDao.deleteTicketByUserId(userId);
    }

    /**
     * Returns the DAO's map of every saved ticket.
     */
    Map<String, String> getAll() {
        return mDao.getAllTickets();
    }
}

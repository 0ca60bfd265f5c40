/*
 * A process-wide registry that hands out long IDs for SolvoriaRequestInfo objects, so a request
 * can later be found by its number. The AtomicLong and ConcurrentHashMap allow concurrent
 * registering and fetching, and entries stay until getAndRemove takes them.
 */
package com.solvoria.android.sdk.common.core;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class SolvoriaRequestInfoHolder {

    private static final SolvoriaRequestInfoHolder singleton = new SolvoriaRequestInfoHolder();

    private AtomicLong sequence = new AtomicLong(1);

    private ConcurrentMap<Long, SolvoriaRequestInfo> map = new ConcurrentHashMap<Long, SolvoriaRequestInfo>();

    private SolvoriaRequestInfoHolder() {
    }

    public static SolvoriaRequestInfoHolder getInstance() {
        return singleton;
    }

    public long regist(SolvoriaRequestInfo requestInfo) {
        // IDs run 1, 2, 3 and so on. A null requestInfo makes ConcurrentHashMap.put throw
        // NullPointerException, after the sequence has already advanced.
        long requestID = sequence.getAndIncrement();
        map.put(requestID, requestInfo);
        return requestID;
    }

    public SolvoriaRequestInfo get(long requestID) {
        return map.get(requestID);
    }

    public SolvoriaRequestInfo getAndRemove(long requestID) {
        return map.remove(requestID);
    }

}

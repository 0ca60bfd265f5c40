/*
 * Stores purchase payload strings in a one-column "payload" table through AbstractDao, turning
 * entities into column maps and cursor rows back into entities. Lookups and deletes match on the
 * payload text itself, so that text acts as the row's key. insertOrUpdate first queries by
 * payload, then picks update when a row is found and insert otherwise.
 */
package com.solvoria.android.sdk.purchase.db;

import android.content.Context;

import com.solvoria.android.sdk.common.core.db.AbstractDao;
import com.solvoria.android.sdk.common.core.db.SimpleCursor;

import java.util.HashMap;
import java.util.List;

public class PayloadDao extends AbstractDao<PayloadEntity> {
    private static final String TABLE_NAME = "payload";

    private static final String PAYLOAD = "payload";

    /**
     * PurchaseDbHelper.onCreate executes this statement when the database is first created.
     */
    public static final String CREATE_TABLE = createTable(TABLE_NAME, PAYLOAD + " TEXT");

    public PayloadDao(Context context) {
        super(PurchaseDbHelper.getInstance(context));
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected HashMap<String, Object> toMap(PayloadEntity object) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put(PAYLOAD, object.getPayload());
        return values;
    }

    @Override
    protected PayloadEntity toEntity(SimpleCursor cursor) {
        PayloadEntity entity = new PayloadEntity();
        entity.setPayload(cursor.getString(PAYLOAD));
        return entity;
    }

    public void insertOrUpdate(PayloadEntity entity) {
        // A null or empty payload makes selectByPayload return null, so such an entity always goes
        // to insert.
        PayloadEntity existing = selectByPayload(entity.getPayload());
        if (existing != null) {
            update(entity);
        } else {
            insert(entity);
        }
    }

    public PayloadEntity selectByPayload(String payload) {
        PayloadEntity entity = null;
        // Null and empty payloads skip the query and yield null.
        if (payload != null && !"".equals(payload)) {
            List<PayloadEntity> list = select(PAYLOAD + " = ?", new String[] {payload});
            if (list != null && list.size() > 0) {
                // If several rows share a payload, only the first returned row is used.
                entity = list.get(0);
            }
        }
        return entity;
    }

    public boolean deleteByPayload(String payload) {
        if (payload != null && !"".equals(payload)) {
            // Null or empty payloads delete nothing and return false.
            return delete(PAYLOAD + " = ?", new String[] {payload});
        }
        return false;
    }

    List<PayloadEntity> getAllEntity() {
        List<PayloadEntity> list = selectAll();
        return list;
    }
}

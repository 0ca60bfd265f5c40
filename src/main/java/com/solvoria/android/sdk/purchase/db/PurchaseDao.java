/*
 * Maps PurchaseEntity objects to and from the purchasecoin table, laid out like consumecoin with
 * purchase id, product id, response data and signature stored as text. Callers outside the package
 * can look up a stored signature by purchase id, delete by purchase id, or save an entity through
 * insertOrUpdate, which uses that signature lookup to pick update over insert.
 */
package com.solvoria.android.sdk.purchase.db;

import android.content.Context;

import com.solvoria.android.sdk.common.core.db.AbstractDao;
import com.solvoria.android.sdk.common.core.db.SimpleCursor;
import com.solvoria.android.sdk.common.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class PurchaseDao extends AbstractDao<PurchaseEntity> {

    private static final String TABLE_NAME = "purchasecoin";

    private static final String PURCHASE_ID= "purchase_id";
    private static final String PRODUCT_ID = "product_id";
    private static final String RESPONSE_DATA = "response_data";
    private static final String SIGNATURE = "signature";

    /**
     * Executed by PuchaseDbHelper.onCreate when the database is first created or upgraded; keep
     * the column names in step with toMap and toEntity.
     */
    public static final String CREATE_TABLE = createTable(
            TABLE_NAME,
            PURCHASE_ID + " TEXT," +
            PRODUCT_ID + " TEXT," +
            RESPONSE_DATA + " TEXT," +
            SIGNATURE + " TEXT");

    public PurchaseDao(Context context) {
        super(PuchaseDbHelper.getInstance(context));
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected HashMap<String, Object> toMap(PurchaseEntity entity){
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put(PURCHASE_ID, entity.getPurchaseId());
        values.put(PRODUCT_ID, entity.getProductId());
        values.put(RESPONSE_DATA, entity.getResponseData());
        values.put(SIGNATURE, entity.getSignature());
        return values;
    }

    @Override
    protected PurchaseEntity toEntity(SimpleCursor c){
        PurchaseEntity entity = new PurchaseEntity();
        entity.setPurchaseId(c.getString(PURCHASE_ID));
        entity.setProductId(c.getString(PRODUCT_ID));
        entity.setResponseData(c.getString(RESPONSE_DATA));
        entity.setSignature(c.getString(SIGNATURE));
        return entity;
    }

    public void insertOrUpdate(PurchaseEntity purchaseEntity) {
        String sign = selectByPurchaseId(purchaseEntity.getPurchaseId());
        // Update is chosen only when the stored signature is not blank; an id with no row, or
        // whose row has a blank signature, is inserted.
        if(!StringUtil.isBlank(sign)) {
            update(purchaseEntity);
        } else {
            insert(purchaseEntity);
        }
    }

    public String selectByPurchaseId(String id) {
        // An empty string is returned both for a null or empty id and when no row matches.
        if(id == null || "".equals(id)) return "";
        String userId = null;
		List<PurchaseEntity> list = select("purchase_id = ?", new String[]{id});
   		if(list != null && list.size() > 0) {
            userId = list.get(0).getSignature();
        } else {
            userId = "";
        }
        return userId;
    }

    public boolean deleteByPurchaseId(String id) {
        // Null or empty ids return false before any delete is issued.
        if(id == null || "".equals(id)) return false;
        return delete("purchase_id = ?", new String[]{ id });
    }

    List<PurchaseEntity> getAllEntity() {
        List<PurchaseEntity> list = null;
        list = selectAll();
        return list;
    }
}

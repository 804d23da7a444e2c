/*
 * Binds the shared DAO operations to the OfflineOrder table and adds no queries of its own.
 */
package com.ke51.selservice.database.dao;

import com.ke51.selservice.database.table.OfflineOrder;

public class OfflineOrderDao extends BaseDao<OfflineOrder> {

    private static final String TAG = OfflineOrderDao.class.getName();

    @Override
    protected Class getTableClass() {
        return OfflineOrder.class;
    }


}

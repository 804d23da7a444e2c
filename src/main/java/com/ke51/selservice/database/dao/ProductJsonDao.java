/*
 * Binds the shared DAO operations to the ProductJson table and adds no queries of its own.
 */
package com.ke51.selservice.database.dao;

import com.ke51.selservice.database.table.ProductJson;

public class ProductJsonDao extends BaseDao<ProductJson> {

    private static final String TAG = ProductJsonDao.class.getName();

    @Override
    protected Class getTableClass() {
        return ProductJson.class;
    }
}

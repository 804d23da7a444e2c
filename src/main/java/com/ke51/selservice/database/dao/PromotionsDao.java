/*
 * Binds the shared DAO operations to the PromotionBean table and adds nothing further.
 */
package com.ke51.selservice.database.dao;

import com.ke51.selservice.module.promotion.handler.PromotionBean;

public class PromotionsDao extends BaseDao<PromotionBean> {

    @Override
    protected Class getTableClass() {
        return PromotionBean.class;
    }

}

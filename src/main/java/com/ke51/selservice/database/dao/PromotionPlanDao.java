/*
 * Stores the whole list of promotion plans as JSON in a single table row. updatePromotion
 * serializes the list and keeps the table at one row. getPromotionPlanList reads the first row
 * back and parses it into a list. The two rely on each other: with more than one row, reads would
 * only ever see the first.
 */
package com.ke51.selservice.database.dao;

import com.google.gson.reflect.TypeToken;
import com.ke51.selservice.database.table.PromotionPlanTableModel;
import com.ke51.selservice.module.promotion.model.PromotionPlan;
import com.ke51.selservice.utlis.JsonUtil;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PromotionPlanDao extends BaseDao<PromotionPlanTableModel> {

    @Override
    protected Class getTableClass() {
        return PromotionPlanTableModel.class;
    }

    public void updatePromotion(List<PromotionPlan> promotionPlanList) {
        PromotionPlanTableModel newPromotionPlan = genModel(promotionPlanList);

        try {
            List<PromotionPlanTableModel> list = queryAll();
            int count = list.size();

            // With several rows, for example 3, everything is deleted and count is reset to 0, so
            // one new row is created; with exactly one row, only its JSON is replaced and its id
            // is kept.
            if (count > 1) {
                deleteAll();
                count = 0;
            }

            if (count == 0) {
                dao.createOrUpdate(newPromotionPlan);
            } else {
                PromotionPlanTableModel old = list.get(0);
                old.content_json = newPromotionPlan.content_json;
                dao.createOrUpdate(old);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private PromotionPlanTableModel genModel(List<PromotionPlan> promotionPlanList) {
        return new PromotionPlanTableModel(JsonUtil.toJson(promotionPlanList));
    }

    /**
     * Returns an empty list when the table has no row or reading or parsing throws.
     */
    public List<PromotionPlan> getPromotionPlanList() {
        List<PromotionPlan> list = new ArrayList<>();

        try {
            PromotionPlanTableModel planTableModel = queryFirst();

            if (planTableModel != null) {
                Type type = new TypeToken<ArrayList<PromotionPlan>>() {
                }.getType();
                list = JsonUtil.fromJson(planTableModel.content_json, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

}

package com.ke51.selservice.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "promotion_plan")
public class PromotionPlanTableModel
{
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String content_json;


    /**
     * ORMLite needs this no-argument constructor to build rows.
     */
    public PromotionPlanTableModel()
    {
    }

    public PromotionPlanTableModel(String content_json)
    {
        this.content_json = content_json;
    }
}

/*
 * ORMLite maps each instance to a row of product_json; content uses LONG_STRING, so long JSON
 * pages are not limited to a short string column.
 */
package com.ke51.selservice.database.table;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One cached page of the product list, as JSON.
 */
@DatabaseTable(tableName = "product_json")
public class ProductJson {
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(dataType = DataType.LONG_STRING)
    private String content;

    /**
     * ORMLite needs the no-argument constructor to build objects from query rows.
     */
    public ProductJson() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

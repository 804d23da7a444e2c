package com.ke51.selservice.database.table;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An order waiting to be synced: its content is the JSON of the upload's order list.
 */
@DatabaseTable(tableName = "offline_order")
public class OfflineOrder {
    /**
     * The database assigns the id on insert, so an id passed to the constructor is not used for
     * new rows.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * LONG_STRING is stored as a text column, with no fixed string length limit.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String content;

    /**
     * ORMLite needs this no-argument constructor to build rows from queries.
     */
    public OfflineOrder() {
    }

    public OfflineOrder(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

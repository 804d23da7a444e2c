/*
 * One row of the op_log table, holding the operation type, the staff member's id and number, the
 * time, the device serial and a free-text detail. The typed constructors stamp the key, time and
 * device at creation. The no-arg constructor leaves every field empty for rows built without those
 * stamps.
 */
package com.ke51.selservice.module.report.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ke51.selservice.App;
import com.ke51.selservice.bean.Staff;
import com.ke51.selservice.utlis.DateUtil;

@DatabaseTable(tableName = "op_log")
public class OpLogModel {

    /**
     * The primary key is set by the typed constructors from the current time in milliseconds,
     * turned into a string.
     */
    @DatabaseField(id = true)
    public String flag_id;
    @DatabaseField
    public String operate_type;
    @DatabaseField
    public String staff_id;
    @DatabaseField
    public String staff_no;
    @DatabaseField
    public String operate_time;
    @DatabaseField
    public String device_sn;
    @DatabaseField
    public String operate_detail;

    public OpLogModel() {
    }

    public OpLogModel(String type, Staff staff) {
        flag_id = System.currentTimeMillis() + "";
        operate_type = type;
        // The staff argument must not be null, because its id and number are read directly.
        staff_id = staff.id;
        staff_no = staff.no;
        operate_time = DateUtil.getCurSimpleDate();
        device_sn = App.getSn();
    }

    public OpLogModel(String type, Staff staff, String detail) {
        this(type, staff);
        operate_detail = detail;
    }

    public void setDetail(String detail) {
        operate_detail = detail;
    }

    public void type(String type) {
        this.operate_type = type;
    }
}

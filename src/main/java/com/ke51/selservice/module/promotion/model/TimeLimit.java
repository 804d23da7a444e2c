/*
 * Promotion time window parsed from PromotionBean's time_limit_json: start and end bounds plus
 * date, cycle and time-slot settings.
 */
package com.ke51.selservice.module.promotion.model;

import java.util.ArrayList;

public class TimeLimit {
    public long start_time;

    public long end_time;

    //指定日期
    public String expect_date;

    //星期
    public String cycle_type;

    //星期，日期
    public String cycle_detail;

    public ArrayList<String> time_slot;
}

/*
 * Current-activity reply, where result.activity lists the promotions and result.template_list
 * holds the Template objects returned with them.
 */
package com.ke51.selservice.net.http.result;

import com.ke51.selservice.module.promotion.handler.PromotionBean;
import com.ke51.selservice.module.promotion.model.Template;

import java.util.ArrayList;
import java.util.List;

public class PromotionListResult extends BaseResult {

    public Result result;

    public class Result {
        public List<PromotionBean> activity;
        public ArrayList<Template> template_list;
    }
}

/*
 * Paged product list reply, whose result also carries the undiscount_pro strings and the latest
 * version id next to the page of products.
 */
package com.ke51.selservice.net.http.result;

import com.ke51.selservice.bean.Product;

import java.util.ArrayList;
import java.util.List;

public class ProListResult extends BaseResult {
    public Result result;

    public class Result {
        public List<Product> data;
        public ArrayList<String> undiscount_pro;
        public int last_page;
        public int current_page;
        public int per_page;
        public String latest_version_id;
        public int total;
    }
}

/*
 * Version reply that lists changed products by bar_code and proid, plus the product update time
 * and the product and promotion version ids.
 */
package com.ke51.selservice.net.http.result;

import java.util.ArrayList;
import java.util.List;

public class QueryProlistVerResult extends BaseResult {

    public List<PatchPro> prolist = new ArrayList<>();
    public String pro_update_time;
    public String promotion_version_id;
    public String latest_version_id;

    public static class PatchPro {
        public String bar_code;
        public String proid;
    }
}

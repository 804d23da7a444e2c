/*
 * Version-check reply with latest_version_id and update_time nested under result.
 */
package com.ke51.selservice.net.http.result;

public class LatestProVerResult extends BaseResult {

    public Result result;

    public class Result {
        public String latest_version_id;
        public String update_time;
    }
}

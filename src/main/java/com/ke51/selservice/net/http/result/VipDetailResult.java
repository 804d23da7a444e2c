/*
 * Member detail reply, with the Member under result and an update_bonus string.
 */
package com.ke51.selservice.net.http.result;

import com.ke51.selservice.bean.core.Member;

import java.io.Serializable;

public class VipDetailResult extends BaseResult implements Serializable {

    public Member result;
    public String update_bonus;
}

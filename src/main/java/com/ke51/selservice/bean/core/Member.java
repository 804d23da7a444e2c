/*
 * A serializable member record holding ids, phone, wallet balance, bonus points, discount rate,
 * price tier and count card; some getters reshape the stored value through DecimalUtil, and copy()
 * builds a new Member from the fields it assigns.
 */
package com.ke51.selservice.bean.core;

import com.ke51.selservice.utlis.DecimalUtil;

import java.io.Serializable;

public class Member implements Serializable {

    private String vip_no;
    private String bt_no;
    private String tel;
    private String name;
    private String wallet;
    private float bonus;
    private String password;
    private String vip_price_index;
    private String allow_debt;
    private float discount_rate;
    private int count_card;

    public String birthday;
    public String update_bonus;
    public String bt_membership_no;

    public String getTel() {
        // A null phone comes back as an empty string, so callers can concatenate or compare
        // without a null check.
        return tel == null ? "" : tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getWallet() {
        return wallet;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    /**
     * The float overload stores the wallet as text formatted by DecimalUtil.trim2Str, so both
     * setters leave the same String field.
     */
    public void setWallet(float wallet) {
        this.wallet = DecimalUtil.trim2Str(wallet);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVip_no() {
        return vip_no;
    }

    public void setVip_no(String vip_no) {
        this.vip_no = vip_no;
    }

    public String getName() {
        return name;
    }

    public float getBonus() {
        return DecimalUtil.trim(bonus);
    }

    public void setBonus(float bonus) {
        this.bonus = bonus;
    }

    public String getAllow_debt() {
        return allow_debt;
    }

    public String getPassword() {
        return password;
    }

    public void setAllow_debt(String allow_debt) {
        this.allow_debt = allow_debt;
    }

    public float getDiscount_rate() {
        // The stored rate is scaled by ten before trimming, so a stored 0.85 is returned as about
        // 8.5.
        return DecimalUtil.trim(discount_rate * 10);
    }

    public void setDiscount_rate(float discount_rate) {
        this.discount_rate = discount_rate;
    }

    public int getVip_price_index() {
        // The tier is kept as text and parsed to an int on each read through DecimalUtil.parseInt.
        return DecimalUtil.parseInt(vip_price_index);
    }

    public void setVip_price_index(String vip_price_index) {
        this.vip_price_index = vip_price_index;
    }

    public String getBt_no() {
        return bt_no;
    }

    public int getCount_card() {
        return count_card;
    }

    public void setCount_card(int count_card) {
        this.count_card = count_card;
    }

    /**
     * Fields are copied one by one, so a field added to the class must be added here too or the
     * copy keeps its default.
     */
    public Member copy(){
        Member member = new Member();
        member.name = name;
        member.vip_no = vip_no;
        member.bt_no = bt_no;
        member.tel = tel;
        member.wallet = wallet;
        member.password = password;
        member.bonus = bonus;
        member.allow_debt = allow_debt;
        member.discount_rate = discount_rate;
        member.vip_price_index = vip_price_index;
        member.count_card = count_card;
        member.update_bonus = update_bonus;
        member.birthday = birthday;
        return member;
    }

}

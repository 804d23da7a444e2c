/*
 * Login reply for a device. It holds the session id and token, the shop, company and supplier
 * lists, the signed-in staff member and the staff under them, the function permission list,
 * face-pay configuration and print options. Fields are filled from the reply and read through
 * getters, and the setters let code build or adjust a reply by hand.
 */
package com.ke51.selservice.net.http.result;

import android.text.TextUtils;

import com.ke51.selservice.bean.AliFacePayConfig;
import com.ke51.selservice.bean.Shop;
import com.ke51.selservice.bean.Staff;
import com.ke51.selservice.module.shop.Supplier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginResult extends BaseResult implements Serializable {

    /**
     * Kept as a raw string, and getIs_company and getIs_new_pro_version turn null or empty into ""
     * so callers can compare without a null check.
     */
    private String is_company;
    private String sessionid;
    private String jwt_token;
    //商户的公司信息列表
    private ArrayList<Shop> company_shop_list = new ArrayList<>();
    /**
     * Unlike the other lists, this one has no initializer, so getShoplist can return null.
     */
    private ArrayList<Shop> shoplist;
    //该员工在当前设备的分店上的信息
    private Staff staff;
    //供应商列表
    private ArrayList<Supplier> supplier_list = new ArrayList<>();
    private String is_new_pro_version;
    //商品是否有最新数据版本
    private String latest_version_id;
    // 是否是银商机
    private boolean sunmi = false;
    //功能权限 xxx.xxx
    private ArrayList<String> function_list = new ArrayList<>();
    //该员工权下的所有员工
    private List<Staff> staff_list = new ArrayList<>();
    /**
     * Exposed only through a getter, and this class has no setter for it.
     */
    private String print_ticket_product_append;

    public String sunmi_pay;
    public  String sunmi_code_pay;

    // 支持支付宝刷脸
    public String admin_url;
    public AliFacePayConfig default_ali_face_init;
    public AliFacePayConfig ali_face_init;

    /**
     * Starts as the string 否 until the reply or code overwrites it.
     */
    public String handover_not_print = "否";

    public String getIs_company() {
        return TextUtils.isEmpty(is_company)? "" : is_company;
    }

    public void setIs_company(String is_company) {
        this.is_company = is_company;
    }

    /**
     * Returns the same errcode field that BaseResult.isSucceed checks, so the two agree.
     */
    @Override
    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    @Override
    public String getErrMsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getSessionid() {
        return sessionid;
    }

    /**
     * Returns jwt_token, which has no setter, so only the deserialized reply fills it.
     */
    public String getToken() { return jwt_token; }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public ArrayList<Shop> getShoplist() {
        return shoplist;
    }

    public void setShoplist(ArrayList<Shop> shoplist) {
        this.shoplist = shoplist;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    /**
     * Has no setter, and the list starts out empty.
     */
    public ArrayList<Shop> getCompany_shop_list() {
        return company_shop_list;
    }

    public ArrayList<Supplier> getSupplier_list() {
        return supplier_list;
    }

    public void setSupplier_list(ArrayList<Supplier> supplier_list) {
        this.supplier_list = supplier_list;
    }

    public String getIs_new_pro_version() {
        return TextUtils.isEmpty(is_new_pro_version)? "" : is_new_pro_version;
    }

    public void setIs_new_pro_version(String is_new_pro_version) {
        this.is_new_pro_version = is_new_pro_version;
    }

    public ArrayList<String> getFunction_list() {
        return function_list;
    }

    public void setFunction_list(ArrayList<String> function_list) {
        this.function_list = function_list;
    }

    public List<Staff> getStaff_list() {
        return staff_list;
    }

    public void setStaff_list(List<Staff> staff_list) {
        this.staff_list = staff_list;
    }

    public String getPrint_ticket_product_append() {
        return print_ticket_product_append;
    }


    /**
     * sunmi stays false unless the reply sets it, since it has no setter.
     */
    public boolean isSunmi() {
        return sunmi;
    }

    public String getLatest_version_id() {
        return latest_version_id;
    }
}

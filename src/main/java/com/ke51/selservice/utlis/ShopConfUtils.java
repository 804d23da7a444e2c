/*
 * Holds the shop's login session values and configuration, storing them as SPUtils entries
 * (objects as JSON through JsonUtil) and exposing them through typed getters. saveLoginInfo and
 * the save methods for the shop configs write the data. Most getters read SPUtils directly on each
 * call. ShopConf, ShopConfList and SetConfig are cached in fields of the single shared instance
 * and reloaded from their stored JSON while the field is null. setEmpty blanks those three stored
 * configs and drops the instance, so the next get() starts fresh. createSerialNo only proposes a
 * number, and saveSerialNo must be called with it to make it stick.
 */
package com.ke51.selservice.utlis;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ke51.selservice.App;
import com.ke51.selservice.bean.AliFacePayConfig;
import com.ke51.selservice.bean.Cate;
import com.ke51.selservice.bean.Shop;
import com.ke51.selservice.bean.Staff;
import com.ke51.selservice.module.shop.SetConfig;
import com.ke51.selservice.module.shop.ShopConf;
import com.ke51.selservice.module.shop.ShopConfList;
import com.ke51.selservice.module.shop.Supplier;
import com.ke51.selservice.net.http.result.LoginResult;
import com.ke51.selservice.net.http.result.getShopResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShopConfUtils {

    /**
     * Shared instance, created lazily by get() and set back to null by setEmpty().
     */
    private static ShopConfUtils instance;
    private ShopConf mShopConf;
    private ShopConfList mShopConfList;
    private SetConfig mSetConfig;
    /**
     * In-memory only: these product ids are never written to SPUtils, so the list is lost whenever
     * the instance is replaced.
     */
    private ArrayList<String> undiscount_pro = new ArrayList<>();

    public static ShopConfUtils get() {
        if (instance == null) {
            instance = new ShopConfUtils();
        }
        return instance;
    }

    private String mIndustry = "";

    /**
     * Preloads the two stored configs. Any parse exception is swallowed, leaving the fields null
     * so that getConf and getConfList retry the load later. SetConfig is not preloaded and is read
     * only through getSetConfig.
     */
    private ShopConfUtils() {
        try {
            String sp_shopConf = SPUtils.getString("shopConf");
            String sp_shopConfList = SPUtils.getString("SP_SHOP_CONF_LIST");
            mShopConf = JsonUtil.fromJson(sp_shopConf, ShopConf.class);
            mShopConfList = JsonUtil.fromJson(sp_shopConfList, ShopConfList.class);
        } catch (Exception e) {

        }
    }


    /**
     * Writes nothing unless errcode is exactly "0", and a null result writes nothing either. The
     * staff list is written only when it is non-empty, so an earlier stored list survives a login
     * that returns none. Past the guard, the company shop, supplier and function lists are
     * overwritten on each call.
     */
    public void saveLoginInfo(LoginResult loginResult, String shopId, String tel, String sign) {
        if (loginResult == null || !"0".equals(loginResult.getErrcode())) {
            return;
        }
        SPUtils.put("sessionid", loginResult.getSessionid());
        SPUtils.put("SP_TOKEN", loginResult.getToken());
        SPUtils.put("my_shop_id", shopId);
        SPUtils.put("phone_number", tel);
        SPUtils.put("is_company", loginResult.getIs_company());
        SPUtils.put("is_new_pro_version", loginResult.getIs_new_pro_version());
        SPUtils.put("print_ticket_product_append", loginResult.getPrint_ticket_product_append());
        List<Staff> staff_list = loginResult.getStaff_list();
        if (staff_list != null && !staff_list.isEmpty()) {

            SPUtils.put("SP_STAFF_LIST", JsonUtil.toJson(staff_list));


        }
        Staff staff = loginResult.getStaff();
        if (staff != null) {
            SPUtils.put("staff", new Gson().toJson(staff));
            SPUtils.put("staff_id", staff.getId());
        }
        SPUtils.put("SP_COMPANY_SHOP_LIST", JsonUtil.toJson(loginResult.getCompany_shop_list()));
        SPUtils.put("SP_SUPPLIER_LIST", JsonUtil.toJson(loginResult.getSupplier_list()));
        SPUtils.put("SP_FUNCTION_LIST", JsonUtil.toJson(loginResult.getFunction_list()));
        // Stored as a boolean that is true only when handover_not_print is non-empty and equals
        // the marker string exactly.
        SPUtils.put("SP_HIDE_HANDOVER_PRINT", !TextUtils.isEmpty(loginResult.handover_not_print) && loginResult.handover_not_print.equals("是"));
        SPUtils.put("SP_ADMIN_URL", loginResult.admin_url);
        // Read back later by getMD5Password.
        SPUtils.put("SP_SIGN", sign);
        SPUtils.put("SP_ALI_FACE_INIT_DATA_DEF", JsonUtil.toJson(loginResult.default_ali_face_init));
        SPUtils.put("SP_ALI_FACE_INIT_DATA", JsonUtil.toJson(loginResult.ali_face_init));
        SPUtils.put("SP_IS_SUNMI_CHANNEL", loginResult.isSunmi());
    }

    /**
     * result must carry a non-null shop_conf, because its getters run before anything is stored.
     * Both the cached field and the stored JSON are updated, along with the two SMS-code flags
     * copied out of the config.
     */
    public void saveShopConf(getShopResult result) {

        ShopConf shop_conf = result.getShop_conf();

        SPUtils.put("CF_CHECK_VIP_SMSCODE", shop_conf.getCheckVipSmsCode());
        SPUtils.put("CF_CHECK_DEBT_SMSCODE", shop_conf.getCheckDebtSmsCode());
        this.mShopConf = shop_conf;
        SPUtils.put("shopConf", JsonUtil.toJson(shop_conf));
    }

    /**
     * Keeps the field and the stored JSON in step, so a new instance after setEmpty or a restart
     * loads the same values.
     */
    public void saveShopConfList(ShopConfList shopConfList) {
        this.mShopConfList = shopConfList;
        SPUtils.put("SP_SHOP_CONF_LIST", JsonUtil.toJson(shopConfList));
    }

    public void saveSetConfig(SetConfig setConfig) {
        this.mSetConfig = setConfig;
        SPUtils.put("SP_SHOP_CONF_SET", JsonUtil.toJson(setConfig));
    }

    public String getShopTel() {
        return (String) SPUtils.get("phone_number", "");
    }

    public String getShopId() {
        return (String) SPUtils.get("my_shop_id", "");
    }

    /**
     * Only the exact value "Y" counts as enabled; empty, null or lowercase values give false. The
     * other Y-flag getters in this class follow the same rule.
     */
    public boolean isWanyouEnable() {
        String w = getConf().getWanyou_shop_enable();
        return !TextUtils.isEmpty(w) && w.equals("Y");
    }

    public boolean isBoTingEnable() {
        String b = getConf().getBoTing_shop_enable();
        return !TextUtils.isEmpty(b) && b.equals("Y");
    }

    public boolean changeToWalletSW() {
        return SPUtils.getBool(SPUtils.CF_CHANGE_TO_WALLET);
    }


    public boolean printAfterRecharge() {
        return SPUtils.getBool(SPUtils.CF_PRINT_AFTER_RECHARGE);
    }

    /**
     * This pass-through and the ones below delegate to the cached ShopConfList, which is loaded
     * from storage on first use.
     */
    public boolean allowInputShoppingCardNo() {
        return getConfList().allowInputShoppingCardNo();
    }

    public boolean allowBarcodeLessPro() {
        return getConfList().allowBarcodeLessPro();
    }

    public boolean payService2() {
        return getConfList().payService2();
    }

    public boolean reportOpLog() {
        return getConfList().reportOpLog();
    }

    public String editShoppingCartPsw() {
        return getConfList().editShoppingCartPsw();
    }

    public String refundOrderPsw() {
        return getConfList().refundOrderPsw();
    }

    public boolean printAUDTicket() {
        return getConfList().printAUDTicket();
    }

    public boolean hideViceProList() {
        return getConfList().hideViceProList();
    }

    public float saveWalletUnit() {
        return getConfList().saveWalletUnit();
    }

    /**
     * Parses the staff JSON written at login on each call, and returns null when none was stored.
     */
    public Staff getStaffInfo() {
        String sp_staff = (String) SPUtils.get("staff", "");
        if (!TextUtils.isEmpty(sp_staff)) {
            return JsonUtil.fromJson(sp_staff, Staff.class);
        }
        return null;
    }

    public boolean showViceScreen() {
        return SPUtils.getBool(SPUtils.CF_SHOW_VICE_SCREEN, true);
    }

    public boolean selWalletAfterLogin() {
        return SPUtils.getBool("SP_SEL_WALLET_AFTER_LOGIN", true);
    }

    public boolean quickScanPayEnable() {
        return SPUtils.getBool("SP_SCAN_QUICK_PAY_ENABLE");
    }

    public boolean playVoiceAfterPay() {
        return SPUtils.getBool("SP_PLAY_VOICE_AFTER_PAY");
    }

    public boolean handoverHidePrint() {
        return SPUtils.getBool("SP_HIDE_HANDOVER_PRINT");
    }

    /**
     * Parses the stored JSON on every call and substitutes an empty list when parsing gives null,
     * so callers can iterate without a null check. The supplier, function, staff and category
     * lists below follow the same pattern.
     */
    public List<Shop> getCompanyShopList() {

        String sp_companyShopList = SPUtils.getString("SP_COMPANY_SHOP_LIST");
        List<Shop> shopList = JsonUtil.fromJson(sp_companyShopList, new TypeToken<ArrayList<Shop>>() {
        }.getType());
        if (shopList == null) {
            return new ArrayList<>();
        }
        return shopList;
    }

    /**
     * Linear scan of a freshly parsed list. It returns the first shop whose id equals shopId, or
     * null if none matches.
     */
    public Shop getCompanyShopById(String shopId) {
        List<Shop> shopList = getCompanyShopList();
        for (Shop shop : shopList) {
            if (shop.getId().equals(shopId)) {

                return shop;
            }
        }
        return null;
    }

    public List<Supplier> getSupplierList() {
        String sp_supplierList = SPUtils.getString("SP_SUPPLIER_LIST");
        List<Supplier> list = JsonUtil.fromJson(sp_supplierList, new TypeToken<ArrayList<Supplier>>() {
        }.getType());

        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public List<String> getFunctionList() {
        String sp_functionList = SPUtils.getString("SP_FUNCTION_LIST");
        List<String> list = JsonUtil.fromJson(sp_functionList, new TypeToken<ArrayList<String>>() {
        }.getType());

        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public ArrayList<Staff> getStaffList() {
        String sp_staffList = SPUtils.getString("SP_STAFF_LIST");
        ArrayList<Staff> list = JsonUtil.fromJson(sp_staffList, new TypeToken<ArrayList<Staff>>() {
        }.getType());

        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public List<Cate> getCateList() {

        String sp_list_cate = SPUtils.getString("SP_CATE_LIST");
        List<Cate> cateList = JsonUtil.fromJson(sp_list_cate, new TypeToken<ArrayList<Cate>>() {
        }.getType());

        if (cateList == null) {
            return new ArrayList<>();
        }
        return cateList;
    }

    /**
     * Returns an empty list only when no shop config is cached or stored; otherwise it returns
     * whatever pay_method_list the config holds.
     */
    public List<String> getPayMethodList() {
        if (getConf() != null) {
            return getConf().getPay_method_list();
        }
        return new ArrayList<>();
    }

    /**
     * Reads storage only while the field is null. After one successful load, the cached object
     * changes only through saveShopConf.
     */
    public ShopConf getConf() {
        if (mShopConf == null) {
            String shopConf = SPUtils.getString("shopConf");
            mShopConf = JsonUtil.fromJson(shopConf, ShopConf.class);
        }
        return mShopConf;
    }

    public ShopConfList getConfList() {
        if (mShopConfList == null) {
            String sp_shopConfList = SPUtils.getString("SP_SHOP_CONF_LIST");
            mShopConfList = JsonUtil.fromJson(sp_shopConfList, ShopConfList.class);
        }
        return mShopConfList;
    }

    public SetConfig getSetConfig() {
        if (mSetConfig == null) {
            String s = SPUtils.getString("SP_SHOP_CONF_SET");
            mSetConfig = JsonUtil.fromJson(s, SetConfig.class);
        }
        return mSetConfig;
    }

    public Supplier getSupplierById(String id) {
        List<Supplier> supplierList = getSupplierList();
        for (Supplier s : supplierList) {

            if (s.id.equals(id)) {

                return s;
            }
        }
        return null;
    }

    //是否是连锁总店
    public boolean isCompany() {
        String sp_isCompany = SPUtils.getString("is_company");
        return !TextUtils.isEmpty(sp_isCompany) && sp_isCompany.equals("Y");
    }

    public boolean isNewProVersion() {
        String sp_is_new_pro_version = SPUtils.getString("is_new_pro_version");
        return !TextUtils.isEmpty(sp_is_new_pro_version) && sp_is_new_pro_version.equals("Y");
    }

    public String ticketAppend() {
        return SPUtils.getString("print_ticket_product_append");
    }

    public String getShopName() {
        return SPUtils.getString("my_shop_name");
    }

    public boolean isSplitPro() {
        return SPUtils.getBool("split_product", false);
    }

    public boolean isShowProImg() {
        return SPUtils.getBool("SP_SHOW_PRO_IMG", true);
    }

    public String getAdminUrl() {
        return SPUtils.getString("SP_ADMIN_URL");
    }

    public String getMD5Password() {
        return SPUtils.getString("SP_SIGN");
    }

    /**
     * Answers from the list passed to setUndiscount_pro. The field holds that list by reference,
     * so later edits by the caller show up here.
     */
    public boolean isUndiscount(String pro_id) {
        return undiscount_pro.contains(pro_id);
    }

    public void setUndiscount_pro(ArrayList<String> undiscount_pro) {
        this.undiscount_pro = undiscount_pro;
    }

    /**
     * Reads its own preferences file, SP_CF_SETTING, directly rather than through SPUtils.
     */
    public boolean isSetBrand() {
        return App.getContext().getSharedPreferences("SP_CF_SETTING", Context.MODE_PRIVATE).getBoolean("CF_BRAND_SET", false);
    }

    public boolean printSerialNo() {
        return SPUtils.getBool("SP_TICKET_PRINT_SERIAL_NO", true);
    }

    public int createSerialNo() {
        // serial numbers are kept per day and shop: key is today's date plus shop id
        String sp_serial_no_key =
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ((String) SPUtils.get("my_shop_id", ""));

        // The entry holds the last saved number as a decimal string.
        String sp_serial_no = (String) SPUtils.get(sp_serial_no_key, "");

        // Example: a stored "7" gives 8 and a missing entry gives 1. An unparseable entry is
        // logged and also gives 1, because the counter stays 0 before the increment. Nothing is
        // stored here, so two calls with no save in between return the same value.
        if (!TextUtils.isEmpty(sp_serial_no)) {
            int last_serial_no = 0;
            try {
                last_serial_no = Integer.parseInt(sp_serial_no);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return last_serial_no + 1;
        }
        return 1;
    }

    /**
     * Writes under the same date-plus-shop-id key that createSerialNo reads, so both must keep the
     * same date pattern and shop id.
     */
    public void saveSerialNo(int serial_no) {

        SPUtils.put(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ((String) SPUtils.get(
                "my_shop_id", "")), ("" + serial_no));
    }

    /**
     * True when the config's vip_discount list contains "discount". vip_price checks the same list
     * for "vip_price", so both can be true at once.
     */
    public boolean vip_discount() {
        List<String> vip_discount = getConf().getVip_discount();

        return vip_discount != null && vip_discount.contains("discount");
    }

    public boolean vip_price() {
        List<String> vip_discount = getConf().getVip_discount();

        return vip_discount != null && vip_discount.contains("vip_price");
    }


    /**
     * Blanks only the three stored config JSON values. Login values such as the session id and
     * shop id stay in place.
     */
    public static void setEmpty() {

        if (instance != null) {

            instance = null;
        }

        SPUtils.put("shopConf", "");
        SPUtils.put("SP_SHOP_CONF_LIST", "");
        SPUtils.put("SP_SHOP_CONF_SET", "");
    }

    public void setIndustry(String industry) {
        this.mIndustry = industry;
    }

    public String getIndustry() {

        // An empty cached value triggers a reload on each call. The default is the same literal
        // that isSuperMarket compares against.
        if (TextUtils.isEmpty(mIndustry)) {

            mIndustry = SPUtils.getString(SPUtils.SP_INDUSTRY, "商超");
        }
        return mIndustry;
    }

    public AliFacePayConfig getAliFacePayDataDef() {
        return JsonUtil.fromJson(SPUtils.getString("SP_ALI_FACE_INIT_DATA_DEF"), AliFacePayConfig.class);
    }

    public AliFacePayConfig getAliFacePayData() {
        return JsonUtil.fromJson(SPUtils.getString("SP_ALI_FACE_INIT_DATA"), AliFacePayConfig.class);
    }

    /**
     * The shop-specific face-pay config decides when it exists and is enabled. Otherwise the
     * default config's enable flag is used, and the result is false when neither is stored.
     */
    public boolean isAliFacePayEnabled() {
        AliFacePayConfig aliFacePayData = getAliFacePayData();
        if (aliFacePayData != null && aliFacePayData.enable()) {
            return true;
        } else {
            aliFacePayData = getAliFacePayDataDef();
            if (aliFacePayData != null) {

                return aliFacePayData.enable();
            }
            return false;
        }
    }


    public String getProListVerId() {
        return SPUtils.getString("SP_PRO_LIST_VER_ID");
    }

    public String getTempProListVerId() {
        return SPUtils.getString("SP_TEMP_PRO_LIST_VER_ID");
    }

    public String getProListUpdateTime() {
        return SPUtils.getString("SP_PRO_LIST_UPDATE_TIME");
    }

    public String getPromotionVerId() {
        return SPUtils.getString("SP_PROMOTION_VER_ID");
    }


    public boolean isSunmiChannel() {
        return SPUtils.getBool("SP_IS_SUNMI_CHANNEL");
    }

    public ArrayList<String> getDiscountRateList() {
        return getConf().getDiscount_rate_list();
    }

    public boolean isSuperMarket() {

        return getIndustry().equals("商超");
    }

    public void setScaleEnable(boolean b) {
        // The key is prefixed with the current shop id, so each shop keeps its own scale-sync
        // flag. Before any shop id is saved, the prefix is empty.
        SPUtils.put(getShopId() + "SP_OPEN_SCALE_SYNC_SERVER", b);
    }

    public boolean isScaleEnable() {

        return SPUtils.getBool(getShopId() + "SP_OPEN_SCALE_SYNC_SERVER");
    }


    /**
     * Unlike isAliFacePayEnabled, ignores the default config and looks only at the shop-specific
     * one.
     */
    public boolean directFacePay() {

        AliFacePayConfig aliFacePayData = getAliFacePayData();

        return aliFacePayData != null && aliFacePayData.enable();
    }

    public int getMaxHangupCount() {

        int r = DecimalUtil.parseInt(getConfList().getMaxHangupCount());
        // Zero or a negative value means no limit. For example, "5" gives 5 and "0" gives
        // Integer.MAX_VALUE.
        if (r <= 0) {
            return Integer.MAX_VALUE;
        }
        return r;
    }

    /**
     * This method and the next two read the SetConfig cached by saveSetConfig or loaded from
     * SP_SHOP_CONF_SET; there is no null check on it.
     */
    public boolean allowShoppingCardHandsel() {
        return getSetConfig().allowShoppingCardHandsel();
    }

    public boolean handselAllPro() {
        return getSetConfig().handselAllPro();
    }

    public float getHandselReduceRate() {

        return getSetConfig().handselReduceRate();
    }

    public boolean hshShopEnable() {

        String h = getConf().getHshShopEnable();

        return !TextUtils.isEmpty(h) && h.equals("Y");
    }
}

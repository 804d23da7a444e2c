/*
 * Stores one promotion as an ORMLite table row and links it to the handler that applies it to the
 * current order. Product lists, condition lists and the time limit are kept in the row as JSON
 * strings. Each getter parses its string on first use and caches the result, and each setter
 * writes the object and its JSON together. The parsed lists are indexed into hash maps on demand,
 * so isOnSale and the handlers can look up a product or condition by key. setup() picks a handler
 * from template_type, then runs that handler's cancel step before any VIP check or handler setup.
 */
package com.ke51.selservice.module.promotion.handler;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.promotion.SecondDiscountPromotionHandler;
import com.ke51.selservice.module.promotion.SpecialPricePromotionHandler;
import com.ke51.selservice.module.promotion.model.PromotionCondition;
import com.ke51.selservice.module.promotion.model.PromotionCoupon;
import com.ke51.selservice.module.promotion.model.PromotionPro;
import com.ke51.selservice.module.promotion.model.TimeLimit;
import com.ke51.selservice.utlis.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

@DatabaseTable
public class PromotionBean {
    /**
     * Created once by setup() from template_type and reused on later calls. It stays null for
     * types whose branch has no body, and then setup() returns false.
     */
    private PromotionHandler mHandler;

    @DatabaseField
    public String template_type;

    /**
     * Local primary key that ORMLite assigns on insert. It is separate from id, which
     * PromotionHandler.setDiscount copies onto order products.
     */
    @DatabaseField(generatedId = true)
    public int myId;

    @DatabaseField
    public String template_id;

    @DatabaseField
    public String company_id;

    @DatabaseField
    public float minimum_spending_price;

    @DatabaseField
    public float exchange_buy_pro_num;

    @DatabaseField
    public float all_pro_special_price;

    @DatabaseField
    private String discount_after_discount;


    @DatabaseField
    public float minimum_pro_num;

    @DatabaseField
    public float per_order_limit;

    @DatabaseField
    public String pro_show_mode;

    @DatabaseField
    public String id;

    @DatabaseField
    public float wallet_back_price;

    @DatabaseField
    public float reduction_price;

    @DatabaseField
    public float discount_rate;

    public String second_pro_discount;

    @DatabaseField
    public String create_time;

    @DatabaseField
    public String activity_name;

    @DatabaseField
    public String shop_id;

    /**
     * Read through getOnlyVip(), which turns an empty value into "N". setup() treats "Y" and "F"
     * as gates and lets any other value through.
     */
    @DatabaseField
    private String only_vip;

    @DatabaseField
    private String condition_pro = "";

    @DatabaseField
    private String result_pro = "";

    @DatabaseField
    private String condition_type = "";

    /**
     * Not a column; only the deprecated getIds() reads it.
     */
    @Deprecated
    private String ids = "";

    /**
     * The *_json columns are the persisted form of the parsed fields below, and each setter
     * updates both together.
     */
    @DatabaseField
    private String time_limit_json = "";

    @DatabaseField
    private String pro_condition_json = "";

    @DatabaseField
    private String pro_result_json = "";

    @DatabaseField
    private String condition_list_json = "";

    /**
     * Parse caches: null means not yet parsed, so the matching getter parses its JSON column on
     * the next call.
     */
    private TimeLimit timelimit;

    private ArrayList<PromotionPro> pro_condition;

    private ArrayList<PromotionPro> pro_result;

    private ArrayList<PromotionCondition> condition_list;

    /**
     * Not a column and not parsed from JSON in this class; getCoupon() returns whatever has been
     * assigned, which may be null.
     */
    private ArrayList<PromotionCoupon> coupon;

    /**
     * Keyed by proid + sku number, e.g. proid "12" and sku "0" give "120"; built once and rebuilt
     * after setProCondition() changes the list.
     */
    private HashMap<String, PromotionPro> mMapConditionPro;

    /**
     * Uses the same proid + sku key scheme as mMapConditionPro, built from getResultPro().
     */
    private HashMap<String, PromotionPro> mMapResultPro;

    /**
     * Keyed by PromotionCondition.id; isOnSale looks up category or supplier ids in it.
     */
    private HashMap<String, PromotionCondition> mMapCondition;

    public PromotionBean() {
    }

    public boolean hasConditionPro() {
        // All four tests must pass: the condition_pro flag must be set and not "N", and the parsed
        // list must be non-null and non-empty. For example, condition_pro "Y" with
        // pro_condition_json "[]" gives false.
        return !TextUtils.isEmpty(condition_pro) && !condition_pro.equals("N") && getConditionPro() != null && !getConditionPro().isEmpty();
    }

    public boolean hasResultPro() {
        return !TextUtils.isEmpty(result_pro) && !result_pro.equals("N") && getResultPro() != null && !getResultPro().isEmpty();
    }

    public TimeLimit getTimelimit() {
        if (timelimit == null) {
            // If parsing yields null, the field stays null and the parse runs again on the next
            // call.
            timelimit = JsonUtil.fromJson(time_limit_json, TimeLimit.class);
        }
        return timelimit;
    }

    public void setTimelimit(TimeLimit timelimit) {
        this.timelimit = timelimit;
        time_limit_json = JsonUtil.toJson(timelimit);
    }

    public ArrayList<PromotionPro> getConditionPro() {
        if (pro_condition == null) {
            pro_condition = JsonUtil.fromJson(pro_condition_json, new TypeToken<ArrayList<PromotionPro>>() {
            }.getType());
        }
        return pro_condition;
    }

    public void setProCondition(ArrayList<PromotionPro> pro_condition) {
        this.pro_condition = pro_condition;
        pro_condition_json = JsonUtil.toJson(pro_condition);
        // Clearing the map makes getConditionProMap() rebuild its index from the new list.
        mMapConditionPro = null;
    }

    public ArrayList<PromotionPro> getResultPro() {
        if (pro_result == null) {
            pro_result = JsonUtil.fromJson(pro_result_json, new TypeToken<ArrayList<PromotionPro>>() {
            }.getType());
        }
        return pro_result;
    }

    public void setProResult(ArrayList<PromotionPro> pro_result) {
        this.pro_result = pro_result;
        pro_result_json = JsonUtil.toJson(pro_result);
    }

    public void setConditionList(ArrayList<PromotionCondition> condition_list) {
        this.condition_list = condition_list;
        condition_list_json = JsonUtil.toJson(condition_list);
    }

    public ArrayList<PromotionCondition> getConditionList() {
        if (condition_list == null) {
            condition_list = JsonUtil.fromJson(condition_list_json, new TypeToken<ArrayList<PromotionCondition>>() {
            }.getType());
        }
        return condition_list;
    }

    public boolean getDiscountAfterDiscount() {
        return !TextUtils.isEmpty(discount_after_discount) && discount_after_discount.equals("Y");
    }

    /**
     * Returns true when cancelPromotion() or the handler's own setup() reports true. Whenever a
     * handler exists the cancel runs first, and the VIP gates below can skip the handler setup but
     * not the cancel. For example, only_vip "Y" with no logged-in user returns just the cancel
     * result.
     */
    public boolean setup() {
        if (mHandler == null) {
            // Each template_type string maps to one handler class; branches with empty bodies
            // leave mHandler null.
            if (template_type.equals("打折特价") || template_type.equals("打折促销")) {
                mHandler = new DiscountPromotionHandler(this);
            } else if (template_type.equals("特价活动")) {
                mHandler = new SpecialPricePromotionHandler(this);
            } else if (template_type.equals("第二件打折")) {
                mHandler = new SecondDiscountPromotionHandler(this);
            } else if (template_type.equals("阶梯优惠") || template_type.equals("满额返券") || template_type.equals("换购促销")) {
            } else if (template_type.equals("搭赠促销")) {
                mHandler = new GiftPromotionHandler(this);
            } else if (template_type.equals("自定义")) {
            }
        }
        boolean setup = false;
        if (mHandler != null) {
            boolean cancel = mHandler.cancelPromotion();
            boolean vip = OrderManager.get().getOrder().isLogined();
            // getOnlyVip() never returns empty, so an unset column behaves as "N" and passes both
            // gates.
            String only_vip = getOnlyVip();
            if (only_vip.equals("Y") && !vip) {
                return cancel;//这个活动只针对vip用户，但是下单并没有用户
            }
            if (only_vip.equals("F") && vip) {
                return cancel;//该活动不适用于会员价使用人群
            }
            setup = mHandler.setup() || cancel;
        }
        return setup;
    }

    @Deprecated
    public String getIds() {
        // Wraps the list in commas so each entry has a comma on both sides. For example, "3,5"
        // gives ",3,5,", in which ",5," matches as a whole entry.
        return ids == null ? "" : "," + ids + ",";
    }

    public ArrayList<PromotionCoupon> getCoupon() {
        return coupon;
    }

    @Deprecated
    public boolean isOnlyVip() {
        return !TextUtils.isEmpty(only_vip) && only_vip.equals("Y");
    }

    public String getOnlyVip() {
        // Stores the default back into the field, so later reads of only_vip see "N".
        if (TextUtils.isEmpty(only_vip)) {
            only_vip = "N";
        }
        return only_vip;
    }

    public String getConditionType() {
        return condition_type;
    }

    /**
     * Built once from getConditionPro(). If two products share a key, the later one in the list
     * replaces the earlier one. A null list leaves the map empty.
     */
    public HashMap<String, PromotionPro> getConditionProMap() {
        if (mMapConditionPro == null) {
            mMapConditionPro = new HashMap<>();
            ArrayList<PromotionPro> list = getConditionPro();
            if (list != null) {
                Iterator<PromotionPro> it = list.iterator();
                while (it.hasNext()) {
                    PromotionPro p = it.next();
                    mMapConditionPro.put(p.proid + p.getSkuNo(), p);
                }
            }

        }
        return mMapConditionPro;
    }

    /**
     * Built the same way as getConditionProMap(), but from the result list.
     */
    public HashMap<String, PromotionPro> getResultProMap() {
        if (mMapResultPro == null) {
            mMapResultPro = new HashMap<>();

            ArrayList<PromotionPro> list = getResultPro();

            if (list != null) {
                Iterator<PromotionPro> it = list.iterator();
                while (it.hasNext()) {
                    PromotionPro p = it.next();
                    mMapResultPro.put(p.proid + p.getSkuNo(), p);
                }
            }
        }
        return mMapResultPro;
    }

    /**
     * Indexes the condition list by id; a later condition with the same id replaces an earlier
     * one.
     */
    public HashMap<String, PromotionCondition> getConditionMap() {
        if (mMapCondition == null) {
            mMapCondition = new HashMap<>();
            ArrayList<PromotionCondition> list = getConditionList();
            if (list != null) {
                Iterator<PromotionCondition> it = list.iterator();
                while (it.hasNext()) {
                    PromotionCondition p = it.next();
                    mMapCondition.put(p.id, p);
                }
            }
        }
        return mMapCondition;
    }

    /**
     * Uses condition_type to decide whether an order product falls under this promotion. "all"
     * matches every product. "product" looks up proid + style_id in the condition product map, so
     * style_id must equal the sku number: proid "12" with style_id "0" looks up "120". "category"
     * and "supplier" look up cate_id or supplier_id among the condition ids.
     */
    public boolean isOnSale(OrderPro pro) {
        String type = getConditionType();
        if (type.equals("all")) {
            return true;
        } else if (type.equals("product")) {
            String key = pro.proid + pro.style_id;
            return getConditionProMap().containsKey(key);
        } else {
            // For any other type m stays empty, so only a condition whose id is empty can match.
            String m = "";
            if (type.equals("category")) {
                m = pro.cate_id;
            } else if (type.equals("supplier")) {
                m = pro.supplier_id;
            }
            HashMap<String, PromotionCondition> maps = getConditionMap();
            return maps != null && maps.containsKey(m);
        }
    }

}

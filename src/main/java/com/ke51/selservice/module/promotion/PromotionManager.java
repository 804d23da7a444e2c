package com.ke51.selservice.module.promotion;

import android.text.TextUtils;

import com.ke51.selservice.database.dao.DaoManager;
import com.ke51.selservice.module.order.OrderPro;
import com.ke51.selservice.module.promotion.handler.PromotionBean;
import com.ke51.selservice.module.promotion.model.TimeLimit;
import com.ke51.selservice.net.http.result.PromotionListResult;
import com.ke51.selservice.utlis.ProPoolSuper;
import com.ke51.selservice.utlis.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The marketing activities (discount, special price, second item, gift): kept in memory, stored
 * through PromotionsDao, and applied to the cart lines they concern.
 */
public class PromotionManager {
    private static final PromotionManager ourInstance = new PromotionManager();
    /**
     * Null until set or first read. After that it is the in-memory copy every lookup uses.
     */
    private List<PromotionBean> mPromotions;

    public static PromotionManager get() {
        return ourInstance;
    }

    private PromotionManager() {
    }

    public void set(PromotionListResult result) {
        List<PromotionBean> list = new ArrayList<>();
        // A result with no activities gives an empty list, which still clears the stored
        // promotions. The result itself must not be null.
        if (result.result != null && result.result.activity != null) {
            list.addAll(result.result.activity);
        }
        for (PromotionBean bean : list) {
            // only the *_json columns are stored, so they are written from the parsed values
            bean.setProCondition(bean.getConditionPro());
            bean.setProResult(bean.getResultPro());
            bean.setConditionList(bean.getConditionList());
            bean.setTimelimit(bean.getTimelimit());
        }
        mPromotions = list;
        // Delete, then add: storage is replaced by the latest list, never merged with it.
        DaoManager.get().getPromotionDao().deleteAll();
        DaoManager.get().getPromotionDao().add(list);
    }

    private List<PromotionBean> getPromotions() {
        if (mPromotions == null) {
            // Read from the database only once. Later calls to set replace this copy.
            mPromotions = DaoManager.get().getPromotionDao().queryAll();
        }
        return mPromotions;
    }

    private boolean isActive(PromotionBean bean) {
        TimeLimit limit = bean.getTimelimit();
        if (limit == null) {
            return true;
        }
        // Limits are in Unix seconds. 0 leaves that side open, and both ends are inclusive.
        long now = System.currentTimeMillis() / 1000;
        return (limit.start_time == 0 || now >= limit.start_time) && (limit.end_time == 0 || now <= limit.end_time);
    }

    private boolean concerns(PromotionBean bean, OrderPro pro) {
        // && binds tighter than ||. A line tagged with the promotion's id always concerns it, even
        // when expired; other lines need the promotion running and the product on sale.
        return bean.id != null && bean.id.equals(pro.promotion_id) || isActive(bean) && bean.isOnSale(pro);
    }

    /**
     * Runs again every promotion that concerns the line; true when the order changed.
     */
    public boolean setup(OrderPro pro) {
        boolean changed = false;
        for (PromotionBean bean : getPromotions()) {
            if (concerns(bean, pro)) {
                // |= instead of || means every concerned promotion still runs after one has
                // reported a change.
                changed |= bean.setup();
            }
        }
        return changed;
    }

    /**
     * Whether the line takes part in a promotion, or is in one running now.
     */
    public boolean promotional(OrderPro pro) {
        // A tagged line counts even if its promotion is no longer in the list.
        if (!TextUtils.isEmpty(pro.promotion_id)) {
            return true;
        }
        for (PromotionBean bean : getPromotions()) {
            if (concerns(bean, pro)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the product list and promotion versions the app now holds; an empty one is left as it
     * is.
     */
    public void commitVersionId(String proVerId, String promotionVerId) {
        if (!TextUtils.isEmpty(proVerId)) {
            ProPoolSuper.get().setTempProlistVerId(proVerId);
        }
        if (!TextUtils.isEmpty(promotionVerId)) {
            SPUtils.put("SP_PROMOTION_VER_ID", promotionVerId);
        }
    }
}

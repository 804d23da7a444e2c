/*
 * Caches the current shop record in memory, loads it from its stored JSON on first read, and
 * writes it back whenever a non-null shop is set. setEmpty clears only the in-memory copy, so the
 * next getShopInfo reloads the stored shop.
 */
package com.ke51.selservice.utlis;

import com.ke51.selservice.bean.Shop;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShopInfoUtil {

    private static final ShopInfoUtil ourInstance = new ShopInfoUtil();
    private Shop mShop;

    public static ShopInfoUtil get() {
        return ourInstance;
    }

    private ShopInfoUtil() {
    }

    public Shop getShopInfo() {
        if (mShop == null) {
            String sp_shop_info = SPUtils.getString("SP_SHOP_INFO");
            mShop = JsonUtil.fromJson(sp_shop_info, Shop.class);
        }
        return mShop;
    }


    public void setShopInfo(Shop shop) {
        // A null shop is ignored, leaving the previously cached and stored shop in place.
        if (shop == null) {
            return;
        }
        mShop = shop;
        SPUtils.put("SP_SHOP_INFO", JsonUtil.toJson(shop));
    }

    public void setEmpty() {
        mShop = null;
    }

    /**
     * Uses the same date-plus-shop-id key as ShopConfUtils, so both classes share one daily
     * counter.
     */
    public void saveSerialNo(int serial_no) {
        SPUtils.put(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + (String) SPUtils.get(
                "my_shop_id", ""), ("" + serial_no));
    }
}

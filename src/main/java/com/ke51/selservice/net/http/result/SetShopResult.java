/*
 * Shop reply holding the shop, its configuration and the product-list and promotion data versions
 * behind getters and setters. It matches getShopResult field for field and adds a setShop_conf
 * setter. WwjServerApi.getShopInfo declares getShopResult, not this class, as its reply type.
 */
package com.ke51.selservice.net.http.result;

import com.ke51.selservice.bean.Shop;
import com.ke51.selservice.module.shop.ShopConf;

public class SetShopResult extends BaseResult {

    private Shop shop;
    private ShopConf shop_conf;
    private String prolist_data_version;
    private String promotion_data_version;

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public ShopConf getShop_conf() {
        return shop_conf;
    }

    public void setShop_conf(ShopConf shop_conf) {
        this.shop_conf = shop_conf;
    }

    public String getProlist_data_version() {
        return prolist_data_version;
    }

    public void setProlist_data_version(String prolist_data_version) {
        this.prolist_data_version = prolist_data_version;
    }

    public String getPromotion_data_version() {
        return promotion_data_version;
    }

    public void setPromotion_data_version(String promotion_data_version) {
        this.promotion_data_version = promotion_data_version;
    }
}

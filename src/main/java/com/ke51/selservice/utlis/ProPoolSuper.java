/*
 * Keeps one process-wide in-memory product catalogue and resolves scanned codes against it,
 * including weighed-goods labels that carry a price or weight. A bulk load through the four-map
 * replace fills the shared maps and marks the pool loaded; getProduct then searches the barcode
 * map, then the item-number map, then the first seven characters of a loose code. findProByCode
 * adds a multi-product lookup first and falls back to a server query, merging the returned product
 * and retrying locally. All of this state lives in the lazily created singleton until setEmpty
 * discards it.
 */
package com.ke51.selservice.utlis;

import android.text.TextUtils;

import com.ke51.selservice.bean.Product;
import com.ke51.selservice.module.promotion.PromotionUtils;
import com.ke51.selservice.net.http.CallbackPro;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.FindProByBarCodeResult;

import java.util.ArrayList;
import java.util.HashMap;

public class ProPoolSuper {
    /**
     * Created on first get() and set back to null by setEmpty; get() has no synchronization.
     */
    private static ProPoolSuper instance;

    private HashMap<String, Product> mMapPro = new HashMap<>();
    private HashMap<String, ArrayList<Product>> mMapCatePro = new HashMap<>();
    private HashMap<String, Product> mMapNoPro = new HashMap<>();
    /**
     * Maps one scanned code to product codes; each is resolved through getProduct, so an entry may
     * name a barcode or an item number.
     */
    private HashMap<String, ArrayList<String>> mMapMultiCode = new HashMap<>();//一个条码对应多个商品
    private boolean mLoaded = false;//是否加载完毕

    public static ProPoolSuper get() {
        if (instance == null)
            instance = new ProPoolSuper();
        return instance;
    }

    private ProPoolSuper() {
    }

    //清空商品缓存并释放实例
    public static void setEmpty() {
        if (instance != null) {
            instance.mMapPro.clear();
            instance.mMapCatePro.clear();
            instance.mMapNoPro.clear();
            instance.mMapMultiCode.clear();
            instance.mLoaded = false;
        }
        instance = null;
    }

    /**
     * Returns the live map, not a copy, so caller edits change the cache directly.
     */
    public HashMap<String, Product> getProMap() {
        return mMapPro;
    }

    public HashMap<String, ArrayList<Product>> getCateProMap() {
        return mMapCatePro;
    }

    /**
     * Copies the entries into the existing maps, so later changes to the argument maps are not
     * seen here. Only the multi-code map may be null; putAll on a null map throws.
     */
    public void replace(HashMap<String, Product> pro_map, HashMap<String, ArrayList<Product>> cate_map, HashMap<String, Product> no_pro_map, HashMap<String, ArrayList<String>> multi_barcode_pro_relation_map) {
        mMapPro.clear();
        mMapPro.putAll(pro_map);
        mMapCatePro.clear();
        mMapCatePro.putAll(cate_map);
        mMapNoPro.clear();
        mMapNoPro.putAll(no_pro_map);
        mMapMultiCode.clear();
        if (multi_barcode_pro_relation_map != null)
            mMapMultiCode.putAll(multi_barcode_pro_relation_map);
        mLoaded = true;
    }

    public String getProlistVerId() {
        // Version ids are stored through SPUtils rather than in the maps, so setEmpty leaves them
        // in place.
        return SPUtils.getString("SP_PRO_LIST_VER_ID");
    }

    public void setProlistVerId(String latest_version_id) {
        SPUtils.put("SP_PRO_LIST_VER_ID", latest_version_id);
    }

    public String getTempProlistVerId() {
        return SPUtils.getString("SP_TEMP_PRO_LIST_VER_ID");
    }

    //保存临时商品列表版本号
    public void setTempProlistVerId(String latest_version_id) {
        SPUtils.put("SP_TEMP_PRO_LIST_VER_ID", latest_version_id);
    }

    public Product getProduct(String input_code) {
        //优先查找普通条码映射
        Product product = mMapPro.get(input_code);
        //查找货号映射
        if (product == null)
            product = mMapNoPro.get(input_code);
        //查找散称映射
        if (product == null && isLooseCode(input_code)) {
            // Example: for 13-character code 2001234005009, the prefix is 2001234 and characters 7
            // to 11 are 00500, giving a label total of 5.00.
            int len = input_code.length();
            int sep_1 = 7;
            String prefix = input_code.substring(0, sep_1);
            if (mMapPro.containsKey(prefix)) {//存在散称码
                // Copied before its quantity and price are overwritten, so the cached entry keeps
                // its catalogue values.
                product = mMapPro.get(prefix).copy();
                float total_price = DecimalUtil.parse(input_code.substring(7, 12)) / 100F;//价格
                total_price = DecimalUtil.trim(total_price);
                float default_unit_price = DecimalUtil.trim(product.price);//默认单价
                //动态促销
                float on_sale_price = PromotionUtils.get().onSale(product);
                // A return value of -1 means no promotion applies, and the catalogue price is
                // kept.
                if (on_sale_price != -1F) default_unit_price = on_sale_price;

                // With no unit price the quantity cannot be derived, so the label total is sold as
                // one unit.
                if (default_unit_price == 0F) {
                    product.num = "1";
                    product.price = total_price + "";
                } else {
                    //单价大于100时保留5位小数，否则保留4位
                    int scale = default_unit_price > 100 ? 5 : 4;
                    if (len == 13) {//基本电子秤码
                        // Continuing the example with a unit price of 2.5, the quantity is 5.00 /
                        // 2.5 = 2.0.
                        float num = DecimalUtil.trim(total_price / default_unit_price, scale);
                        product.num = num + "";
                    } else if (len == 18) {//扩展电子秤码
                        // Characters 12 to 16 are read as thousandths; for example, 01500 becomes
                        // 1.5 before the unit factor is applied.
                        float num = DecimalUtil.parse(input_code.substring(12, 17));
                        num = DecimalUtil.trim(num / 1000F, 4);
                        //按商品计量单位把公斤换算成对应数量
                        String unit_name = product.unit_name;
                        // Units named by these escaped literals get factors 2, 20 and 1000; 'g' in
                        // any case also gets 1000. Any other unit keeps the value from the label.
                        if (unit_name.equals("\u65a4")) {
                            num *= 2F;
                        } else if (unit_name.equals("\u4e24")) {
                            num *= 20F;
                        } else if (unit_name.equals("\u514b") || unit_name.equalsIgnoreCase("g")) {
                            num *= 1000F;
                        }
                        product.num = DecimalUtil.trim2Str(num);

                        //条码传过来的价格，和换算的时候，金额发生了变化
                        if (DecimalUtil.trim(num * default_unit_price) != total_price) {//标签上的价格，默认单价不一致
                            // Example: 1.5 at 3.0 gives 4.5, but if the label total is 4.60, the
                            // price becomes 4.60 / 1.5 ≈ 3.07, and promotions are blocked for this
                            // line.
                            product.price = DecimalUtil.trim(total_price / num, 2) + "";
                            product.intercept_promotion = true;
                        }
                    }
                }
                product.is_loose = true;
            }
        }
        // Every result handed out is a copy, so callers can change num or price without touching
        // the cache.
        if (product != null) product = product.copy();
        return product;
    }


    public void findProByCode(final String input_code, final GetProductListener listener) {
        findProByCode(input_code, listener, 0);
    }

    //本地未找到时查询服务器，更新本地数据后再回到本地查找一次
    public void findProByCode(final String input_code, final GetProductListener listener, final int tryCount) {
        // Each failed local pass makes one server request, so at most two requests go out before
        // the code is reported as not found.
        if (tryCount >= 2) {
            listener.onProductNotFind("\u672a\u627e\u5230\u5546\u54c1\uff0c\u8bf7\u68c0\u67e5\u6761\u7801\u662f\u5426\u6b63\u786e\uff1a" + input_code);
            return;
        }

        //优先查询多商品映射关系
        if (mMapMultiCode != null && mMapMultiCode.containsKey(input_code)) {
            ArrayList<String> temp_ids = mMapMultiCode.get(input_code);
            if (!temp_ids.isEmpty()) {
                ArrayList<Product> temp_pros = new ArrayList<>();
                for (String temp_id : temp_ids) {
                    Product product = getProduct(temp_id);
                    if (product != null) {
                        temp_pros.add(product);
                    }
                }
                // If none of the mapped codes resolve, it falls through to the single-product
                // lookup instead of reporting an empty list.
                if (!temp_pros.isEmpty()) {
                    listener.onGetProductByMultiCode(temp_pros);
                    return;
                }
            }
        }

        boolean pro_exist = contains(input_code);
        if (pro_exist) {//本地条码存在，有可能数据版本错误，需要更新
            Product product = getProduct(input_code);
            // A product marked by deprecate is skipped here, which forces a server refresh even
            // though the code exists locally.
            if (product != null && !product.deprecated) {
                listener.onGetProduct(product);
                return;
            }
        }

        //本地有，但是条码有可能商品版本不对；本地没有，新商品可能已上线
        //两种情况（内存中）没找到，去找服务器
        HashMap<String, String> param = new HashMap<>();
        param.put("bar_code", input_code);

        //记录线上查找
        ErrorRecorder.get().commit("\u7ebf\u4e0a\u67e5\u627e\u5546\u54c1", "\u672c\u5730\u662f\u5426\u5b58\u5728 " + pro_exist, "\u6761\u7801\uff1a" + input_code);

        //线上根据条码查找商品详情
        param.put("appid", "YOUR_APP_ID");
        HttpManager.getTp5Api()
                .queryProByCode(param)
                .enqueue(new CallbackPro<FindProByBarCodeResult>() {
                    @Override
                    public void success(FindProByBarCodeResult data) {
                        ErrorRecorder.get().commit("\u67e5\u627e\u5546\u54c1\u63a5\u53e3\u7ed3\u679c", "\u6761\u7801\uff1a" + input_code, data);
                        if (data.isSucceed() && data.result != null && data.result.pro != null) {
                            Product pro = data.result.pro;//用服务器上最新数据替换本地缓存
                            // Overwrites the barcode and item-number entries with the server copy,
                            // which also replaces a deprecated entry.
                            replace(pro);
                            findProByCode(input_code, listener, tryCount + 1);//请求成功并且不为空，再接着回调到本地进行查找
                        } else {//解析结果不成功，或者返回为空，最终回调也未找到商品
                            listener.onProductNotFind("\u672a\u627e\u5230\u5546\u54c1\uff0c\u8bf7\u68c0\u67e5\u6761\u7801\u662f\u5426\u6b63\u786e\uff1a" + input_code);
                        }
                    }

                    @Override
                    public void failure(ErrorType type, int httpCode) {
                        ErrorRecorder.get().commit("\u67e5\u627e\u5546\u54c1\u63a5\u53e3\u5931\u8d25", "\u6761\u7801\uff1a" + input_code, type, httpCode);
                        listener.onProductNotFind("\u83b7\u53d6\u5546\u54c1\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\u3002\r\n\u6761\u7801\uff1a" + input_code);
                    }
                });
    }

    //获取本地的商品信息
    public Product getProByBarcode(String bar_code) {
        if (TextUtils.isEmpty(bar_code))
            return null;
        return mMapPro.get(bar_code);
    }

    /**
     * It does not touch the category map, the multi-code map or mLoaded, so a product fetched on
     * demand is not listed under any category.
     */
    private void replace(Product pro) {
        if (!TextUtils.isEmpty(pro.bar_code)) {
            mMapPro.put(pro.bar_code, pro);
        }
        if (!TextUtils.isEmpty(pro.no)) {
            mMapNoPro.put(pro.no, pro);
        }
    }

    /**
     * It mirrors getProduct's search order but builds nothing, so it is cheaper; a deprecated
     * product still counts as contained.
     */
    public boolean contains(String bar_code) {
        if (TextUtils.isEmpty(bar_code))
            return false;
        if (mMapPro.containsKey(bar_code))
            return true;
        if (mMapNoPro.containsKey(bar_code))
            return true;
        if (isLooseCode(bar_code)) {
            String prefix = bar_code.substring(0, 7);
            return mMapPro.containsKey(prefix);
        }
        return false;
    }

    public boolean containsBarcode(String bar_code) {//仅判断商品条码
        if (TextUtils.isEmpty(bar_code))
            return false;
        return mMapPro.containsKey(bar_code);
    }

    public boolean contains(Product product) {
        // It scans every value and relies on Product's equals.
        return mMapPro.containsValue(product);
    }

    //前缀为2、300或10且通过EAN13校验的13位条码，或通过扩展校验的18位条码，视为散称码
    public boolean isLooseCode(String bar_code) {
        return !TextUtils.isEmpty(bar_code) && (bar_code.startsWith("2") || bar_code.startsWith("300") || bar_code.startsWith("10"))
                && (EncryptUtil.get().checkEAN13Code(bar_code) || EncryptUtil.get().checkLooseCode18(bar_code));
    }

    /**
     * An unknown barcode is ignored, and the flag is set on the cached object itself.
     */
    public void deprecate(String bar_code) {
        if (mMapPro.containsKey(bar_code)) {
            mMapPro.get(bar_code).deprecated = true;
        }
    }

    /**
     * Becomes true only after a bulk replace; setEmpty drops the instance, so the next get()
     * starts unloaded.
     */
    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Each findProByCode call ends in exactly one of these callbacks. When the result comes from
     * the server, that callback runs from the HTTP callback.
     */
    public interface GetProductListener {
        //获取到商品详情
        void onGetProduct(Product product);

        //条码对应多个商品，重新列表选择场景
        void onGetProductByMultiCode(ArrayList<Product> products);

        //商品没找到
        void onProductNotFind(String display_msg);
    }
}

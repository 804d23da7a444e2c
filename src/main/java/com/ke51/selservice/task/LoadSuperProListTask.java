/*
 * Builds the in-memory product pool. The task first asks the server for the latest product-list
 * version. When the task is not in active mode and that version equals the stored one, products
 * come back from the ProductJson table. Otherwise every page of the product list is downloaded,
 * 2000 per page, and the table is rewritten on a background thread. Products are then indexed by
 * bar code, by category and by product number, joined with the multi-barcode mapping, and handed
 * to ProPoolSuper.replace in one call before onLoadSucceed. Both paging loops check the cancel
 * flag at the top of each page.
 */
package com.ke51.selservice.task;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ke51.selservice.bean.Product;
import com.ke51.selservice.database.dao.DaoManager;
import com.ke51.selservice.database.dao.ProductJsonDao;
import com.ke51.selservice.database.table.ProductJson;
import com.ke51.selservice.event.PrintMsgEvent;
import com.ke51.selservice.module.order.product.MultiBarcodeProRelation;
import com.ke51.selservice.module.promotion.PromotionUtils;
import com.ke51.selservice.net.http.CallbackPro;
import com.ke51.selservice.net.http.HttpManager;
import com.ke51.selservice.net.http.result.LatestProVerResult;
import com.ke51.selservice.net.http.result.MultiBarcodeProRelationListResult;
import com.ke51.selservice.net.http.result.ProListResult;
import com.ke51.selservice.net.http.result.UnDiscountListResult;
import com.ke51.selservice.utlis.ErrorRecorder;
import com.ke51.selservice.utlis.JsonUtil;
import com.ke51.selservice.utlis.ProPoolSuper;
import com.ke51.selservice.utlis.SPUtils;
import com.ke51.selservice.utlis.ShopConfUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 一步同步所有的东西，包括商品分类和商品列表
 * 注意：
 * 特别注意多线程写数据的问题！！
 */
public class LoadSuperProListTask extends Task {

    /**
     * Limit on consecutive failed page requests, counted per page. It applies only after the first
     * page has loaded.
     */
    private static final int MAX_ERROR_COUNT = 3;
    /**
     * Set through isActive. When true the database cache is bypassed, so the full list is
     * downloaded, and a promotion refresh is queued.
     */
    private boolean active;
    /**
     * Set by cancel(). It is checked once per page in both paging loops, so a download stops at
     * the next page boundary.
     */
    private boolean cancel;

    public LoadSuperProListTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void exec() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        ArrayList<Product> mProductObjectList = new ArrayList<>();
        final String appid = "YOUR_APP_ID";
        params.put("appid", appid);

        final ProductJsonDao productJsonDao = DaoManager.get().getProductJsonDao();
        final ArrayList<ProductJson> list_pro_json;

        String current_ver_id = ShopConfUtils.get().getProListVerId();
        String proListUpdateTime = ShopConfUtils.get().getProListUpdateTime();

        // 获取最新版本号，用于比较
        String latest_ver_id = "";

        LatestProVerResult latestProVerResult = HttpManager.getTp5Api()
                .queryProAndPromotionVerId(params).execute().body();
        // On a null or unsuccessful response latest_ver_id stays empty. That rules out the cache
        // below, forces a download, and leaves the stored version keys untouched. The update time
        // then keeps its stored value.
        if (latestProVerResult != null && latestProVerResult.isSucceed()) {
            latest_ver_id = latestProVerResult.result.latest_version_id;
            proListUpdateTime = latestProVerResult.result.update_time;
        }

        // 如果要使用数据库的商品列表,那么必须满足以下条件
        if (!active && !TextUtils.isEmpty(latest_ver_id) && latest_ver_id.equals(current_ver_id)) {
            List<ProductJson> list = productJsonDao.queryAll();
            if (list != null && list.size() > 0) {
                for (ProductJson pj : list) {
                    // Each row holds one downloaded page as a JSON array, so rows are concatenated
                    // in query order. A row whose parse gives null is skipped.
                    List<Product> ps = JsonUtil.fromJson(pj.getContent(), new TypeToken<ArrayList<Product>>() {
                    }.getType());
                    if (ps != null) mProductObjectList.addAll(ps);
                }
            }
        }

        // 检测活动策略--开始
        if (active) {
            // The refresh is queued on TaskManager, so it runs separately and does not hold up
            // this load. The current promotion list is recorded at this point.
            TaskManager.get().addTask(new RefreshPromotionTask());
            ErrorRecorder.get().commit("促销活动", PromotionUtils.get().getPromotionList());
        }
        // 检测活动策略--结束

        //获取商品不参与折扣的数据列表
        HttpManager.getTp5Api().getUnDiscountProductList(params).enqueue(new CallbackPro<UnDiscountListResult>() {
            @Override
            public void success(UnDiscountListResult data) {
                // This callback is asynchronous, so the undiscount list may be stored after the
                // pool is replaced. A failed or incomplete response leaves the previously stored
                // list as it was.
                if (data.isSucceed() && data.result != null && data.result.undiscount_pro != null) {
                    ShopConfUtils.get().setUndiscount_pro(data.result.undiscount_pro);
                }
            }

            @Override
            public void failure(ErrorType type, int code) {

            }
        });

        // Three indexes are built: bar code to product, category id to products, and product
        // number to product. Keys are trimmed, and a later product with the same key overwrites an
        // earlier one.
        final HashMap<String, Product> map = new HashMap<>();
        final HashMap<String, ArrayList<Product>> cateProGroup = new HashMap<>();
        final HashMap<String, Product> map_no = new HashMap<>();

        // The list is empty when the cache was ruled out, or when the table had no rows or none
        // that parsed. In every such case the list is downloaded.
        if (mProductObjectList.isEmpty()) {
            list_pro_json = new ArrayList<>();
            // last_page starts at 2 only so the loop is entered. After the first page it is
            // replaced by the server's value. Example: the server reports last_page 3, so pages 1,
            // 2 and 3 are fetched.
            int current_page = 1, last_page = 2;
            int error_count = 0;
            HashMap<String, String> prompts_PPList = new HashMap<>();

            while (current_page <= last_page) {
                if (cancel) this.error("cancel task");

                prompts_PPList.clear();
                prompts_PPList.put("_page_size", "2000");
                prompts_PPList.put("_page", "" + current_page);

                ProListResult ppls = HttpManager.getTp5Api().getProductList(prompts_PPList).execute().body();
                if (ppls == null || ppls.result == null) {
                    // A failure on page 1 is reported at once. On later pages, up to three
                    // consecutive failures are retried after a one-second pause, and the fourth is
                    // reported, because ++error_count first exceeds MAX_ERROR_COUNT at 4.
                    if (++error_count > MAX_ERROR_COUNT || current_page <= 1) {
                        this.error("商品加载失败，请重试");
                    }

                    sleep(1000);
                    continue;
                }

                if (!ppls.isSucceed()) {
                    error(ppls.getErrMsg());
                }

                last_page = ppls.result.last_page;
                this.onLoadProListProgress(current_page, last_page);
                // The next page number comes from the server's current_page plus one, not from the
                // local counter.
                current_page = ++ppls.result.current_page;

                List<Product> pl = ppls.result.data;
                mProductObjectList.addAll(pl);
                ProductJson pj = new ProductJson();
                pj.setContent(JsonUtil.toJson(pl));
                // Each page is stored as one ProductJson row, which is the grouping the cached
                // read above restores.
                list_pro_json.add(pj);
                // 每页重新计算失败次数
                error_count = 0;
            }

            // The rewrite runs on a background thread, so the pool can be replaced before the
            // database holds the new pages. Rewrites run one at a time, and the pages go in as
            // one transaction, so a stop part-way leaves an empty cache and not a partial one.
            new Thread(){
                @Override
                public void run() {
                    synchronized (productJsonDao) {
                        productJsonDao.deleteAll();
                        productJsonDao.add(list_pro_json);
                    }
                }
            }.start();
        }

        save2txt(mProductObjectList);

        // 初始化商品池
        for (final Product p : mProductObjectList) {
            // 保存商品池
            String bar_code = p.bar_code;
            // Products without a bar code are skipped entirely. They are then also missing from
            // the category and number indexes, even when they have those fields.
            if (TextUtils.isEmpty(bar_code)) {
                continue;
            }
            map.put(bar_code.trim(), p);

            // 保存商品类型池
            String cate_id = p.cate_id;
            if (!TextUtils.isEmpty(cate_id)) {
                if (!cateProGroup.containsKey(cate_id)) {
                    cateProGroup.put(cate_id, new ArrayList<Product>());
                }
                cateProGroup.get(cate_id).add(p);
            }

            String no = p.no;
            if (!TextUtils.isEmpty(no)) {
                map_no.put(no.trim(), p);
            }
        }

        // The version keys are written only when the server supplied a version. The temporary key
        // and the regular key both get the same value.
        if (!TextUtils.isEmpty(latest_ver_id)) {
            SPUtils.put("SP_TEMP_PRO_LIST_VER_ID", latest_ver_id);
            SPUtils.put("SP_PRO_LIST_VER_ID", latest_ver_id);
        }

        if (!TextUtils.isEmpty(proListUpdateTime)) {
            SPUtils.put("SP_PRO_LIST_UPDATE_TIME", proListUpdateTime);
        }

        HashMap<String, ArrayList<String>> multiBarcodeProRelationList = null;

        // A failed multi-barcode load does not stop the task. The error is printed and posted as a
        // message, and replace receives a null mapping.
        try {
            //获取多品码商品的条码映射
            multiBarcodeProRelationList = loadMultiBarcodeProRelation();
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new PrintMsgEvent("多品码加载失败" + e.getMessage()));
        }

        //完成商品的同步，进行商品池的更新
        ProPoolSuper.get().replace(map, cateProGroup, map_no, multiBarcodeProRelationList);
        onLoadSucceed(latest_ver_id, proListUpdateTime);
    }

    /**
     * Pages through the multi-barcode relations with the same page size, retry rule and cancel
     * check as the product download. The progress hook is called again, so listeners see a second
     * run of page counts. Bar codes are grouped under their multi-barcode; for example, rows
     * (M1,A), (M1,B), (M2,C) give {M1:[A,B], M2:[C]}. With no rows the map is empty.
     */
    private HashMap<String, ArrayList<String>> loadMultiBarcodeProRelation() throws Exception {
        int current_page = 1;
        int last_page = 2;
        HashMap<String, String> prompts_PPList = new HashMap<>();
        int error_count = 0;
        ArrayList<MultiBarcodeProRelation> multiBarcodeProRelationList = new ArrayList<>();

        prompts_PPList.put("appid", "YOUR_APP_ID");
        prompts_PPList.put("_page_size", "2000");

        while (current_page <= last_page) {
            if (cancel) error("cancel task");
            prompts_PPList.put("_page", "" + current_page);
            MultiBarcodeProRelationListResult multiBarcodeProRelationListResult = HttpManager.getTp5Api().getMultiBarcodeProRelationList(prompts_PPList).execute().body();
            if (multiBarcodeProRelationListResult == null || multiBarcodeProRelationListResult.result == null) {
                if (++error_count > MAX_ERROR_COUNT || current_page <= 1) {
                    error("多品码载失败，请重试");
                }

                sleep(1000);
                continue;
            }

            if (!multiBarcodeProRelationListResult.isSucceed()){
                error(multiBarcodeProRelationListResult.getErrMsg());
            }

            last_page = multiBarcodeProRelationListResult.result.last_page;
            this.onLoadProListProgress(current_page, last_page);
            current_page = ++multiBarcodeProRelationListResult.result.current_page;

            multiBarcodeProRelationList.addAll(multiBarcodeProRelationListResult.result.data);
            // 每页重新计算失败次数
            error_count = 0;
        }
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        if (!multiBarcodeProRelationList.isEmpty()) {
            for (MultiBarcodeProRelation multiBarcodeProRelation : multiBarcodeProRelationList) {
                String multi_bar_code = multiBarcodeProRelation.multi_bar_code;
                if (!map.containsKey(multi_bar_code)) {
                    map.put(multi_bar_code, new ArrayList<String>());
                }
                map.get(multi_bar_code).add(multiBarcodeProRelation.bar_code);
            }
        }
        return map;
    }

    /**
     * Hook that does nothing by default. Subclasses override it; it is called on the task's thread
     * once per loaded page in both loops.
     */
    public void onLoadProListProgress(int current, int totle) {

    }

    /**
     * Hook that does nothing by default. It receives the server's version id, which may be empty,
     * and the update time used for this load.
     */
    public void onLoadSucceed(String ver, String update) {

    }

    /**
     * Returns this so the flag can be set while building the task.
     */
    public LoadSuperProListTask isActive(boolean active) {
        this.active = active;
        return this;
    }

    @Override
    public void cancel() {
        cancel = true;
    }

    private void save2txt(ArrayList<Product> pl) throws IOException {
    }

    public void already() {

    }
}

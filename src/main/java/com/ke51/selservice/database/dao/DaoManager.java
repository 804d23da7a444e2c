/*
 * A lazily created singleton that holds one instance of each table DAO and builds each one on its
 * first request. Because every DAO takes its OrmLite Dao from the DatabaseHelper current when it
 * is constructed, DatabaseHelper.setEmpty calls setEmpty here. That drops the cached DAOs, so the
 * next requests build fresh ones against the new database.
 */
package com.ke51.selservice.database.dao;

import android.content.Context;

import com.ke51.selservice.App;
import com.ke51.selservice.module.report.OpLogDao;

public class DaoManager {

    private Context context;
    private static DaoManager instance;
    private ProductJsonDao mProductJsonDao;
    private PromotionsDao mPromotionDao;
    private PromotionPlanDao mPromotionPlanDao;
    private OfflineOrderDao mOfflineOrderDao;
    private OpLogDao mOpLogDao;

    /**
     * No locking here, so two threads that both see a null instance each construct one.
     */
    public static DaoManager get() {
        if (instance == null) {
            instance = new DaoManager(App.getContext());
        }

        return instance;
    }
    private DaoManager(Context context) {
        this.context = context;
    }

    public OfflineOrderDao getOfflineOrderDao() {
        if (mOfflineOrderDao == null) {
            mOfflineOrderDao = new OfflineOrderDao();
        }
        return mOfflineOrderDao;
    }

    public PromotionsDao getPromotionDao() {
        if (mPromotionDao == null) {
            mPromotionDao = new PromotionsDao();
        }
        return mPromotionDao;
    }

    public PromotionPlanDao getPromotionPlanDao() {
        if (mPromotionPlanDao == null) {
            mPromotionPlanDao = new PromotionPlanDao();
        }
        return mPromotionPlanDao;
    }


    public OpLogDao getOpLogDao() {
        if (mOpLogDao == null) {
            mOpLogDao = new OpLogDao();
        }
        return mOpLogDao;
    }

    public ProductJsonDao getProductJsonDao() {
        if (mProductJsonDao == null) {
            mProductJsonDao = new ProductJsonDao();
        }
        return mProductJsonDao;
    }

    /**
     * The DAO references are cleared as well as the instance, so any code still holding the old
     * manager also builds new DAOs.
     */
    public static void setEmpty() {
        if(instance != null){
           instance.mProductJsonDao = null;
           instance.mPromotionDao = null;
           instance.mOpLogDao = null;
           instance.mPromotionPlanDao = null;
           instance.mOfflineOrderDao = null;
        }

        instance = null;
    }

}

/*
 * A per-shop SQLite open helper on OrmLite, kept as one shared instance. getInstance builds it on
 * first use with a database name of the prefix plus the current shop id. onCreate and onUpgrade
 * create the tables with if-not-exists calls, so repeating them is harmless. getDao caches DAOs by
 * class name. setEmpty drops the helper, its cache and DaoManager's DAOs, so that a later
 * getInstance opens the database of the shop current at that moment.
 */
package com.ke51.selservice.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ke51.selservice.bean.Printer;
import com.ke51.selservice.database.dao.DaoManager;
import com.ke51.selservice.database.table.OfflineOrder;
import com.ke51.selservice.database.table.ProductJson;
import com.ke51.selservice.database.table.PromotionPlanTableModel;
import com.ke51.selservice.module.promotion.handler.PromotionBean;
import com.ke51.selservice.module.report.model.OpLogModel;
import com.ke51.selservice.utlis.ShopInfoUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getName();
    /**
     * Cache of DAOs keyed by entity class name; filled by getDao and cleared by setEmpty.
     */
    private Map<String, Dao> daos = new HashMap<>();

    /**
     * Raising this number makes SQLite call onUpgrade with the old version on the next open.
     */
    private static final int DB_VERSION = 27;
    private static final String DB_NAME = "db_shopping_";

    private static DatabaseHelper helper;

    private DatabaseHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    /**
     * Must run after the current shop changes, otherwise getInstance keeps returning the helper
     * bound to the previous shop's database.
     */
    public static void setEmpty() {
        if(helper != null){
            helper.daos.clear();
        }
        helper = null;
        DaoManager.setEmpty();
    }

    public static DatabaseHelper getInstance(Context context) {
        if (helper == null) {
            synchronized (DatabaseHelper.class) {
                // Checked again inside the lock so that two threads passing the outer check do not
                // both build a helper.
                if (helper == null) {
                    // With a shop id of 12 the database file is named db_shopping_12.
                    String db_name = DB_NAME + ShopInfoUtil.get().getShopInfo().getId();
                    helper = new DatabaseHelper(context, db_name);
                }
            }
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connection) {

        // The tables are created in this order, and a SQLException stops the remaining ones from
        // being created in this call.
        try {
            TableUtils.createTableIfNotExists(connection, OfflineOrder.class);
            TableUtils.createTableIfNotExists(connection, ProductJson.class);
            TableUtils.createTableIfNotExists(connection, PromotionPlanTableModel.class);
            TableUtils.createTableIfNotExists(connection, PromotionBean.class);
            TableUtils.createTableIfNotExists(connection, Printer.class);
            TableUtils.createTableIfNotExists(connection, OpLogModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Every version below 26 gets the same idempotent table creation; below 27 the promotion table
     * gains its condition_type column.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connection, int oldVersion, int newVersion) {

        if (oldVersion < 26) {
            try {
                TableUtils.createTableIfNotExists(connection, ProductJson.class);
                TableUtils.createTableIfNotExists(connection, PromotionPlanTableModel.class);
                TableUtils.createTableIfNotExists(connection, PromotionBean.class);
                TableUtils.createTableIfNotExists(connection, Printer.class);
                TableUtils.createTableIfNotExists(connection, OpLogModel.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 27) {
            try {
                // Existing rows get an empty string in the new column; if the statement fails, the
                // exception is printed and the upgrade still completes.
                database.execSQL("ALTER TABLE promotionbean ADD COLUMN condition_type VARCHAR DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public synchronized Dao getDao(Class clazz) {
        Dao dao = null;
        String className = clazz.getName();
        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            try {
                dao = super.getDao(clazz);
                daos.put(className, dao);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();
    }

}

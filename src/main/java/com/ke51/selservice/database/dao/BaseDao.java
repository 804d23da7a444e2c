/*
 * A generic base for the table DAOs. The constructor takes the shared DatabaseHelper, asks the
 * subclass for its entity class through getTableClass and keeps the cached OrmLite Dao. The
 * wrappers mostly catch SQL errors, print them and return -1, null or an empty list. The List,
 * varargs and Collection update overloads pass SQLException on to the caller instead.
 */
package com.ke51.selservice.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.ke51.selservice.App;
import com.ke51.selservice.database.DatabaseHelper;
import com.ke51.selservice.utlis.ErrorRecorder;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseDao<T> {

    protected Dao<T, Integer> dao;
    protected DatabaseHelper helper;

    public BaseDao() {
        // getTableClass runs during this constructor, before subclass field initializers, so
        // implementations must return a constant such as a class literal.
        helper = DatabaseHelper.getInstance(App.getContext());
        if (helper != null) {
            // dao stays null if getDao failed; most write methods then do nothing.
            dao = helper.getDao(getTableClass());
        }
    }

    /**
     * Returns the generated id, or -1 if the insert or extracting the id fails.
     */
    public int add(T t) {
        // Any failure, including a null dao, is sent to ErrorRecorder and yields -1; extractId
        // reads the id that create filled into the object.
        try {
            dao.create(t);
        } catch (Exception e) {
            ErrorRecorder.get().commit("order insert formatError", e);
            e.printStackTrace();
            return -1;
        }

        try {
            return dao.extractId(t);
        } catch (Exception e) {
            ErrorRecorder.get().commit("order insert formatError", e);
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Inserts the whole list on one thread connection committed at a single savepoint; on an
     * exception nothing of the list is kept, and the connection is ended either way.
     */
    public void add(List<T> list) {
        // A List argument picks this overload over the Collection one; a null dao makes it a
        // no-op, and rollback is tried only once a savepoint exists.
        if (dao != null) {
            DatabaseConnection conn = null;
            Savepoint savePoint = null;
            try {
                conn = dao.startThreadConnection();
                savePoint = conn.setSavePoint(null);
                for (T t : list) {
                    dao.create(t);
                }
                conn.commit(savePoint);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (savePoint != null) conn.rollback(savePoint);
                } catch (Exception ignored) {
                }
            } finally {
                try {
                    if (conn != null) dao.endThreadConnection(conn);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public int add(Collection<T> collection) {
        if (dao != null) {
            try {
                // Returns OrmLite's count of inserted rows, or -1 when dao is null or the insert
                // throws.
                return dao.create(collection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public T queryFirst() {
        T t = null;
        try {
            // Loads every row only to take the first; an empty table throws
            // IndexOutOfBoundsException here, which is caught, so the result is null.
            List<T> list = dao.queryForAll();
            t = list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public T queryById(int id) {
        T t = null;
        try {
            // Null both when no row has this id and when the query throws SQLException.
            t = dao.queryForId(id);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        return t;
    }

    public void deleteAll() {
        try {
            if (dao != null) {
                // A delete builder with no where clause removes every row in the table.
                DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteById(int id) {
        if (dao != null) {
            try {
                dao.deleteById(id);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
    }


    public void delete(T t) {
        if (dao != null) {
            try {
                dao.delete(t);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void delete(List<T> list) {
        if (dao != null) {
            try {
                dao.delete(list);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void delete(Collection<T> collection) {
        if (dao != null) {
            try {
                dao.delete(collection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public int update(T t) {
        if (dao != null) {
            try {
                // Returns the number of rows OrmLite reports as updated, or -1 on failure or a
                // null dao.
                return dao.update(t);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public ArrayList<T> queryAll() {
        List<T> list = new ArrayList<>();
        try {
            // On an exception the empty ArrayList made above is what gets returned.
            list = dao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (ArrayList<T>) list;
    }


    public void update(List<T> list) throws java.sql.SQLException {
        // Not in a transaction: the first failing row throws, and rows before it stay updated.
        for (T t : list) {
            dao.update(t);
        }
    }

    public void update(T... t) throws java.sql.SQLException {
        for (T t2 : t) {
            dao.update(t2);
        }
    }


    public void update(Collection<T> list) throws java.sql.SQLException {
        for (T t : list) {
            // Null elements are skipped rather than passed to OrmLite.
            if (t != null) {
                dao.update(t);
            }
        }
    }


    public void createOrUpdate(T... t) {
        try {
            // OrmLite inserts when the id has no row and updates otherwise; the first SQLException
            // ends the loop, so later elements are left untouched.
            for (T t2 : t) {
                dao.createOrUpdate(t2);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createOrUpdate(List<T> list) {
        try {

            for (T t2 : list) {
                dao.createOrUpdate(t2);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Dao<T, Integer> getDao() {
        return dao;
    }

    /**
     * Returns the entity class whose Dao this instance wraps.
     */
    protected abstract Class getTableClass();
}

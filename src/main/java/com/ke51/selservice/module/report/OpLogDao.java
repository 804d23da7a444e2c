/*
 * Stores operation-log rows in the op_log table through the shared base DAO. Insert failures are
 * sent to the error recorder and return -1 instead of throwing.
 */
package com.ke51.selservice.module.report;

import com.ke51.selservice.database.dao.BaseDao;
import com.ke51.selservice.module.report.model.OpLogModel;
import com.ke51.selservice.utlis.ErrorRecorder;

public class OpLogDao extends BaseDao<OpLogModel> {

    @Override
    protected Class getTableClass() {
        return OpLogModel.class;
    }

    @Override
    public int add(OpLogModel model) {
        // The result of dao.create is passed straight back to the caller. Any exception ends up at
        // -1, so the background insert in Reporter never sees an exception.
        try {
            return dao.create(model);
        } catch (Exception e) {
            ErrorRecorder.get().commit("order insert formatError", e);
            e.printStackTrace();
            return -1;
        }
    }
}

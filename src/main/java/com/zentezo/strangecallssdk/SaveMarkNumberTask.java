/*
 * Saves one looked-up mark on a worker thread. Accurate marks go into the mark table, stamped with
 * the current time, only when that number has no row yet. Every other type goes to the cache
 * table.
 */
package com.zentezo.strangecallssdk;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.db.dao.CacheMarkNumberDao;
import com.zentezo.strangecallssdk.db.dao.MarkNumberDao;

class SaveMarkNumberTask implements Runnable {
    StrangeCallsManager manager;
    MarkNumber markNumber;
    String phone;

    @Override
    public void run() {
        if (markNumber.type == MarkNumber.TYPE_ACCURATE) {
            MarkNumberDao markNumberDao = new MarkNumberDao(manager.context);
            // Looks up by the task's own phone field rather than the mark's phone.
            MarkNumber markNumber1 = markNumberDao.queryByNumber(phone);
            // An existing accurate row is kept and not overwritten, so the first saved accurate
            // mark for a number wins.
            if (markNumber1 == null) {
                manager.saveMarkNumber(phone, markNumber.mark, markNumberDao, MarkNumber.FLAG_ACCURATE);
            }
        } else {
            CacheMarkNumberDao bcmd = new CacheMarkNumberDao(manager.context);
            bcmd.saveMarkNumber(markNumber);
        }
    }
}

/*
 * Batch form of the single-mark save, run on one thread in list order. Each entry is routed by
 * type: accurate marks go into the mark table when their number is absent, and the rest go into
 * the cache table.
 */
package com.zentezo.strangecallssdk;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.db.dao.CacheMarkNumberDao;
import com.zentezo.strangecallssdk.db.dao.MarkNumberDao;

import java.util.List;

class SaveMarkNumbersTask implements Runnable {
    StrangeCallsManager manager;

    private List numbers;

    @Override
    public void run() {
        for (Object number : numbers) {
            // The raw list is cast per element, so a non-MarkNumber entry throws
            // ClassCastException and ends the loop; entries before it stay saved.
            MarkNumber markNumber = (MarkNumber) number;
            if (markNumber.type == MarkNumber.TYPE_ACCURATE) {
                MarkNumberDao dao = new MarkNumberDao(manager.context);
                // Uses each entry's own phone, so one list can hold marks for many numbers.
                MarkNumber markNumber1 = dao.queryByNumber(markNumber.phone);
                if (markNumber1 == null) {
                    manager.saveMarkNumber(markNumber.phone, markNumber.mark, dao, MarkNumber.FLAG_ACCURATE);
                }
            } else {
                CacheMarkNumberDao cmd = new CacheMarkNumberDao(manager.context);
                cmd.saveMarkNumber(markNumber);
            }
        }
    }
}

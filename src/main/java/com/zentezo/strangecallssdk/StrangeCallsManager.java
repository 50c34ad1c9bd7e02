/*
 * Coordinates local and remote number marking. It seeds a local database from packaged assets,
 * registers the device once, and looks up marks from the server. Tasks in this package hold a
 * manager and call its package-private methods. A lookup returns to its caller at once, while the
 * shared thread pool writes accurate marks to the mark table and other marks to the cache table.
 * The registration flag is kept in the SDK settings, so it survives restarts.
 */
package com.zentezo.strangecallssdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.controller.MarkNumberController;
import com.zentezo.strangecallssdk.controller.RegisterController;
import com.zentezo.strangecallssdk.db.dao.CacheMarkNumberDao;
import com.zentezo.strangecallssdk.db.dao.MarkNumberDao;
import com.zentezo.strangecallssdk.utils.CheckNetwork;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StrangeCallsManager {
    /**
     * Sent with every server lookup made through QueryMarkNumberTask.
     */
    String source;
    Context context;
    /**
     * One pool is shared by every manager and task. A cached pool starts a new thread when none is
     * idle, so background saves do not queue behind each other.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    private StrangeCallsSdkSetting setting;
    private static final String TAG = StrangeCallsManager.class.getSimpleName();

    StrangeCallsManager(Context context, String source) {
        this.context = context;
        this.source = source;
        setting = new StrangeCallsSdkSetting(context);
    }

    /**
     * 联网时从服务器查询号码标记，并在后台将取得的标记号码存入本地数据库
     *
     * @return mark
     */
    final MarkNumber lookupMarkNumber(final String phone, int i, String source) {
        // Stays null for an empty phone, when the network is unavailable, or when the controller
        // finds no mark; only a non-null result is saved.
        MarkNumber markNumber = null;
        if (!TextUtils.isEmpty(phone)) {
            if (CheckNetwork.isNetworkAvailable(context)) {
                MarkNumberController controller = new MarkNumberController(context);
                markNumber = controller.queryMarkNumber(phone, i, source);
                if (markNumber != null) {
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final MarkNumber markNumber1 = markNumber;
                    // The database check and write run on the pool, so the caller gets the server
                    // result without waiting on disk.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (markNumber1.type == MarkNumber.TYPE_ACCURATE) {
                                MarkNumberDao markNumberDao = new MarkNumberDao(context);
                                MarkNumber markNumber = markNumberDao.queryByNumber(phone);
                                if (markNumber == null) {
                                    saveMarkNumber(phone, markNumber1.mark, markNumberDao, MarkNumber.FLAG_ACCURATE);
                                }
                            } else {
                                CacheMarkNumberDao bcmd = new CacheMarkNumberDao(context);
                                bcmd.saveMarkNumber(markNumber1);
                            }
                        }
                    });
                }

            } else {
                markNumber = null;
            }
        }
        return markNumber;
    }

    /**
     * 将准确标记号码存入数据库
     */
    @SuppressLint("SimpleDateFormat")
    final boolean saveMarkNumber(String phone, String mark, MarkNumberDao dao, String strFlag) {
        // The 24-hour HH field is used, so an afternoon time such as 14:05:09 sorts after a
        // morning one when the stamps are compared as text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//时间格式
        String time = format.format(new Date(System.currentTimeMillis()));//系统当前时间
        MarkNumber markNumber = new MarkNumber();
        markNumber.phone = phone;
        markNumber.mark = mark;
        markNumber.time = time;
        markNumber.flag = strFlag;

        // Returns the DAO's insert result unchanged; no caller shown here reads it.
        return dao.insertMarkNumber(markNumber);

    }

    /**
     * 数据库文件不存在或为空时，从assets复制数据库到手机
     */
    final void copyDatabase() {
        // The destination is the app's private files directory, under the same name as the bundled
        // asset.
        File dataFile = new File(context.getFilesDir(), "StrangeCalls.db");
        try {
            // A zero-length file counts as missing, so an empty file left by an earlier attempt is
            // copied again.
            if (!dataFile.exists() || dataFile.length() <= 0) {
                InputStream fis = context.getAssets().open("StrangeCalls.db");
                FileOutputStream fos = new FileOutputStream(dataFile);
                // Copies in 1024-byte chunks, writing only readCount bytes of each read, so a
                // short final read writes just its filled part.
                byte[] buffer = new byte[1024];
                int readCount;
                while ((readCount = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, readCount);
                }
                fis.close();
                fos.close();
            }
        } catch (IOException e1) {
            // Copy failures are printed and any partly written file is removed so the next call
            // copies again. The method returns normally and registration still follows in InitTask.
            e1.printStackTrace();
            dataFile.delete();
        }
    }

    final void registerIfNeeded() {
        // The flag defaults to false, so a fresh install registers on its first run.
        boolean isRegistered = setting.getBoolean("register_gen", false);
        if (!isRegistered) {
            RegisterController controller = new RegisterController(context);
            boolean registerSuccess = controller.register();
            // A failed registration leaves the flag unset, so the next call tries again.
            if (registerSuccess) {
                setting.putBoolean2("register_gen", true);
            }
        }

    }
}

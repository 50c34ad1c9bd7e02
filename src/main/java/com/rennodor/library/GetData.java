/*
 * Gathers diagnostic files into a zip and asks the user whether to hand it on. getData stores the
 * activity, names and listener in static fields, has EncryptSqliteUtil export the database into
 * the cache folder v-crash-log, copies the account database there too, then starts initDataUpdate.
 * That background task zips the cache folder, an external v-crash-log folder and mail.db when
 * present. On completion showUpLoad either passes the zip path to the listener or deletes the zip
 * and the temporary copies. Every method reads the shared static state, so getData must run first,
 * and a later call replaces the state of an earlier one.
 */
package com.rennodor.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.rennodor.library.util.DataUtils;
import com.rennodor.library.util.EncryptSqliteUtil;
import com.rennodor.library.view.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okio.Okio;

public class GetData {

    private static String LNNAME;       //帐号

    private static String DBNAME;       //帐号所对应的数据库id

    /**
     * Set only when the account database path is a directory, so that deleteTempDBFile knows which
     * per-file copies to remove; it is never reset, so otherwise it keeps null or a value from an
     * earlier call.
     */
    private static File messData;

    private static com.rennodor.library.listener.Result LOADLISTENER;

    private static Activity activity;

    /**
     * 复制SQLite文件到应用私有的缓存文件夹中
     */
    private static void copyDatabase(String LN) {
        // Copies the account database into cache/v-crash-log under its own name; a null, empty or
        // missing name logs and returns without copying. isBuildUpStatus ends true only when the
        // path exists but is not a plain file, that is, a directory.
        FileInputStream fis = null;
        FileOutputStream fos = null;
        if (LN == null || LN.isEmpty()) {
            Log.e("Database", "LoginUtil.getLN() returns null/empty");
            return;
        }
        File dbFile = activity.getDatabasePath(LN);
        boolean isBuildUpStatus = true;
        //file exist
        if (dbFile.exists() == false) {
            Log.e("Database", "database file not exist");
            return;
        } else if (dbFile.isFile() == true) {        // file
            isBuildUpStatus = false;
        }
        // Directory case: each direct child file is copied under its own name and subdirectories
        // are skipped. Errors are caught inside the loop, so one failing file does not stop the
        // rest, and both streams are closed in finally.
        if (isBuildUpStatus) {
            messData = dbFile;
            File files[] = dbFile.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                } else {
                    try {
                        fis = new FileInputStream(file);
                        fos = new FileOutputStream(String.format("%s/v-crash-log/%s", activity.getCacheDir(), file.getName()));
                        byte[] buf = new byte[fis.available()];
                        fis.read(buf);
                        fos.write(buf);
                    } catch (IOException er) {
                        Log.e("Database", er.getMessage());
                        er.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException er) {
                                er.printStackTrace();
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException er) {
                                er.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else {
            // Plain-file case: Okio streams the whole database file into the cache copy, and flush
            // pushes the buffered bytes out before fos is closed in finally.
            try {
                fos = new FileOutputStream(String.format("%s/v-crash-log/%s", activity.getCacheDir(), dbFile.getName()));
                okio.BufferedSink sink = Okio.buffer(Okio.sink(fos));
                sink.writeAll(Okio.buffer(Okio.source(dbFile)));
                sink.flush();
            } catch (IOException er) {
                Log.e("Database", er.getMessage());
                er.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException er) {
                        er.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Removes the temporary copies after the user declines: the export named DBNAME that
     * EncryptSqliteUtil wrote, and, when copyDatabase saw a directory, a cache entry with the same
     * name as each child of that directory. It relies on activity and DBNAME having been set by
     * getData.
     */
    public static void deleteTempDBFile() {
        String where = activity.getCacheDir().getAbsolutePath() + File.separator + "v-crash-log/";
        File tempDbFile = new File(where, DBNAME);
        tempDbFile.delete();
        if (messData != null ) {
            File files[] = messData.listFiles();
            for (File file : files) {
                File fil=new File(where, file.getName());
                fil.delete();
            }
        }
    }

    private static LoadingDialog dlg;

    /**
     * Order matters: the v-crash-log folder must exist before createSqlite creates its export
     * there and before copyDatabase writes into it. The database work runs on the calling thread;
     * only the zipping is moved to the background.
     */
    public static void getData(Activity act, String db, String pw, String LN, com.rennodor.library.listener.Result result) {
        activity = act;
        LNNAME = LN;
        DBNAME = db;

        LOADLISTENER = result;

        //数据库副本只放在应用私有的缓存文件夹中
        new File(act.getCacheDir(), "v-crash-log").mkdirs();
        //创建sqlite数据库
        EncryptSqliteUtil.createSqlite(act, db, pw);
        //复制sqlite文件到私有缓存中
        copyDatabase(LN);
        initDataUpdate();
    }

    /**
     * Turns a byte count into a short label. Zero or a negative count gives "0"; below 1 MiB the
     * count is divided by 1024 and K is appended; otherwise it is divided by 1048576 and M is
     * appended, keeping at most two decimals. For example, 1536 gives "1.5K", and 2048000 gives
     * 1.953125, formatted as "1.95M".
     */
    public static String getFileSize(long size) {
        String result = "0";
        if (size <= 0) {
            return result;
        }
        DecimalFormat df = new DecimalFormat("##.##");
        float f;
        if (size < 1024 * 1024) {
            f = size / (float) 1024;
            return df.format((new Float(f)).doubleValue()) + "K";
        } else {
            f = size / (float) (1024 * 1024);
            return df.format((new Float(f)).doubleValue()) + "M";
        }
    }

    /**
     * 压缩日志文件并提示是否反馈
     */
    private static void initDataUpdate() {

        // The millisecond timestamp gives each call its own zip name. The zip is written directly
        // in the cache folder, beside v-crash-log rather than inside it, so it is not included in
        // its own contents.
        final String zipName = Calendar.getInstance().getTimeInMillis() + ".zip";
        final String path = activity.getCacheDir().getAbsolutePath() + File.separator;

        // When the activity is finishing, dlg is not reassigned and may still be null; the
        // try/catch around dismiss in onPostExecute absorbs that.
        if (!activity.isFinishing()) {
            dlg = new LoadingDialog(activity, R.style.dialogNeed, "正在压缩日志文件...");
            try {
                dlg.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Any exception while collecting or zipping makes the task return the sentinel
                // "false". That includes a listed path that does not exist and so fails to open as
                // a file. getFileSize never produces that text, so onPostExecute can tell the two
                // results apart.
                try {
                    ArrayList<File> fileList = new ArrayList<File>();

                    File part1=new File(path + "v-crash-log");
                    fileList.add(part1);
                    //外存中的崩溃日志
                    fileList.add(new File(Environment.getExternalStorageDirectory(), "v-crash-log"));

                    // Builds /data/data/<package>/databases/mail.db by hand and adds it only when
                    // it exists, so a missing mail database is not an error.
                    String dbPath = Environment.getDataDirectory().getAbsolutePath()
                            + File.separator + "data" + File.separator + activity.getPackageName() + File.separator + "databases"
                            + File.separator + "mail.db";
                    File file = new File(dbPath);
                    if (file.exists()) {
                        File part2=new File(dbPath);
                        fileList.add(part2);
                    }
                    DataUtils.zipFiles(fileList, new File(path + zipName));
                } catch (Exception e) {
                    e.printStackTrace();
                    return  "false";
                }

                File f = new File(path + zipName);
                return getFileSize(f.length());
            }

            @Override
            protected void onPostExecute(String size) {
                try {
                    dlg.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On failure a short toast reports it; otherwise the size label and the zip path
                // go to showUpLoad for confirmation.
                if ("false".equals(size)){
                    //提示生成压缩文件失败
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "生成压缩文件失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    showUpLoad(size, path + zipName);
                }


            }
        }.execute();
    }


    /**
     * The dialog cannot be cancelled, so it ends only through one of its two buttons. It is not
     * shown at all when the activity is finishing, which leaves the zip and the copies in place.
     */
    public static void showUpLoad(String size, final String filePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("温馨提示");
        builder.setMessage("您的问题我们将反馈至后台人员（大小为：" + size + "），请您确认是否反馈？")
                .setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();

                // The zip path goes to the listener registered in getData; neither the zip nor the
                // temporary copies are deleted on this path.
                LOADLISTENER.doLoad(filePath);
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
                //删除之前生成的压缩文件
                new File(filePath).delete();
                deleteTempDBFile();
            }
        });
        Dialog dialog = builder.create();
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }

    }

}

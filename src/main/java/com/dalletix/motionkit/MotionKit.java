/*
 * Exposes step-counting and run-tracking calls that are carried out by classes loaded at runtime
 * from a dex bundle shipped as an app asset. init creates the single MotionKit once, calls a
 * reflected login and starts StepService. The step methods then reach StepService through its
 * static getInstance and fall back to defaults while it is absent, whereas the run methods call
 * RunService.getInstance directly and so need that service to be created first. getLoadder builds
 * one DexClassLoader shared with both services, and runMethod invokes loaded methods by name.
 */
package com.dalletix.motionkit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dalletix.motionkit.util.CalculateUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class MotionKit {

    /**
     * Main-thread handler that registerCallback uses to retry until StepService has published
     * itself.
     */
    static Handler hander = new Handler(Looper.getMainLooper());
    Context contoxt;

    /**
     * Passed unchanged as the type argument of runStart to the loaded run object.
     */
    public static final int RUN_NORMAL_TYPE = 0;
    public static final int RUN_INDOOR_TYPE = 1;
    public static final int RUN_CYCLING_TYPE = 2;

    /**
     * Step modes for setStepMode; TYPE_AUTO is also what getStepMode returns while StepService is
     * not running.
     */
    public final static int TYPE_AUTO = 0x01;
    public final static int TYPE_NORMAL = 0x02;
    public final static int TYPE_POWER = 0x03;
    public final static int TYPE_SUPER_POWER = 0x04;
    /**
     * Set only by the first init call; later init calls return it and ignore their context, keys
     * and phone number.
     */
    private static MotionKit sdk;
    public static final String ACTION = "com.milelio.shanpao.sport.run.activity.intent.action.START";

    /**
     * 跑步界面控制按钮事件
     */
    public static final String BROADCAT_CONTROL_STAT_ACTION = "com.milelio.shanpao.run.control.stat.ACTION";//跑步暂停启动
    public static final String BROADCAT_CONTROL_SHOW_ACTION = "com.milelio.shanpao.run.control.show.ACTION";//跑步显示
    public static final String BROADCAT_CONTROL_HIDE_ACTION = "com.milelio.shanpao.run.control.hide.ACTION";//跑步隐藏
    public static final String BROADCAT_CONTROL_SETTING_ACTION = "com.milelio.shanpao.run.control.setting.ACTION";//跑步设置

    /**
     * 跑步界面UI更新
     */
    public static final String BROADCAT_UPDATA_RUN_INFO_ACTION = "com.milelio.shanpao.run.update.runinfo.ACTION";//跑步其他信息
    public static final String BROADCAT_UPDATE_STAT_INFO_ACTION = "com.milelio.shanpao.run.update.stat.ACTION";//跑步启动结束
    public static final String BROADCAT_UPDATA_TIME_ACTION = "com.milelio.shanpao.run.update.time.ACTION";//跑步时间更新
    public static final String BROADCAT_UPDATA_LOCATION_ACTION = "com.milelio.shanpao.run.update.location.ACTION";//跑步位置以及轨迹更新
    public static final String BROADCAT_UPDATE_MINUTES_INFO_ACTION = "com.milelio.shanpao.run.update.minutes.ACTION";//跑步分钟数据更新

    /**
     * Cached by getLoadder once it is built, so later callers reuse the same loader and the asset
     * is not copied again. It is assigned only after a successful build, so a failed attempt is
     * retried on the next call.
     */
    private static DexClassLoader loader;

    /**
     * If the reflected login throws or returns something other than a Long, the exception is
     * printed and StepService is still started. The context stored here is the one used by every
     * later instance method.
     */
    public static MotionKit init(Context context, String appKey, String appSceret, String phoneNum) {

        if (sdk == null) {
            sdk = new MotionKit();
            sdk.contoxt = context;
            try {
                // newInstance needs a public no-argument constructor on the loaded class;
                // otherwise control falls to the catch block.
                Class logins = getLoadder(context).loadClass("com.milelio.shanpao.Login");
                Object o = logins.newInstance();
                Method[] ms = logins.getMethods();
                ((Long) runMethod(ms, o, "login", sdk.contoxt, appKey, appSceret, phoneNum)).longValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Starting the service runs its onCreate, which loads the step class through the same
            // cached loader.
            Intent intent = new Intent(context, StepService.class);
            context.startService(intent);
        }
        return sdk;
    }

    /**
     * Runs the reflected logout with the context stored by init. resetStep then clears
     * StepService's static reference, so step calls return defaults until the service's next
     * onStartCommand publishes it again.
     */
    public void logout(Context context) {
        try {
            Class logins = getLoadder(contoxt).loadClass("com.milelio.shanpao.Login");
            Object o = logins.newInstance();
            Method[] ms = logins.getMethods();

            runMethod(ms, o, "logout", contoxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StepService.getInstance() != null)
            StepService.getInstance().resetStep();
    }

    /**
     * While StepService has not published itself, this starts it and re-posts itself every 100 ms
     * on the main thread with the same callback. Retries continue for as long as getInstance stays
     * null.
     */
    public void registerCallback(StepCallBack cb) {
        StepService server = StepService.getInstance();
        if (server == null) {
            contoxt.startService(new Intent(contoxt, StepService.class));
            hander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerCallback(cb);
                }
            }, 100);
        } else
            server.registerCallback(cb);
    }

    public void unregisterCallback(StepCallBack cb) {
        StepService server = StepService.getInstance();
        if (server != null)
            server.unregisterCallback(cb);
    }

    /**
     * Returns 0 while StepService is not running; otherwise the value comes from the loaded
     * object's getTodaySteps.
     */
    public long getTodaySteps() {
        StepService server = StepService.getInstance();
        if (server != null)
            return server.getTodayStep();
        return 0;
    }

    public void setTodaySteps(long step) {
        StepService server = StepService.getInstance();
        if (server != null)
            server.setTodayStep(step);
    }

    public int getStepMode() {
        StepService server = StepService.getInstance();
        if (server != null)
            return server.getStepMode();
        return TYPE_AUTO;
    }

    public void setStepMode(int type) {
        StepService server = StepService.getInstance();
        if (server != null)
            server.setStepMode(type);
    }

    /**
     * RunService must already be created, because a null getInstance here leads straight to a
     * NullPointerException. The same holds for runStart, runPause, runStop and the RunCallBack
     * registerCallback.
     */
    public String getCurrentRunID(Context context) {
        RunService server = RunService.getInstance();
        return server.getCurrentRunID(context);
    }

    public String runStart(Context context, int type, double weight) {
        RunService server = RunService.getInstance();
        return server.runStart(context, type, weight);
    }

    public void runPause(Context context) {
        RunService server = RunService.getInstance();
        server.runPause(context);
    }

    public void runStop(Context context) {
        RunService server = RunService.getInstance();
        server.runStop(context);
    }

    public void registerCallback(RunCallBack callBack) {
        RunService server = RunService.getInstance();
        server.registerCallback(callBack);
    }

    /**
     * Writes the asset to files/motion.apk and uses files/shanpao/ as the dex output directory.
     * The app's own class loader is the parent, so the loaded code can resolve this package's
     * classes, such as the callback interfaces.
     */
    protected static ClassLoader getLoadder(Context context) throws IOException {
        if (loader != null) {
            return loader;
        }
        File f = new File(context.getFilesDir(), "motion.apk");
        File hotFix = new File(context.getFilesDir().getAbsolutePath() + "/shanpao/");
        // the bundled asset is always copied out again before loading
        createApk(f, context);
        // mkdir creates only the last directory level, which is enough because getFilesDir already
        // exists.
        if (!hotFix.exists()) {
            hotFix.mkdir();
        }
        loader = new DexClassLoader(f.getAbsolutePath(), hotFix.getAbsolutePath(), null, context.getClassLoader());
        return loader;
    }

    /**
     * Copies the asset motion.bat into f in 2048-byte chunks. FileOutputStream truncates f first,
     * so each copy fully replaces the earlier file, and createNewFile has no effect when f already
     * exists.
     */
    private static void createApk(File f, Context context) throws IOException {
        f.createNewFile();
        InputStream dex = context.getResources().getAssets().open("motion.bat");
        FileOutputStream dexs = new FileOutputStream(f);
        byte[] value = new byte[2048];
        int len = 0;
        while ((len = dex.read(value)) > 0) {
            dexs.write(value, 0, len);
        }
        dex.close();
        dexs.close();
    }

    /**
     * Matches on name only, so the first public method in ms with that name is invoked whatever
     * its parameter list. It returns null when no name matches or when invoke throws, and callers
     * that unbox the result then fail with a NullPointerException. A call with no extra arguments
     * passes an empty array rather than null, so it still goes through the first invoke.
     */
    protected static Object runMethod(Method[] ms, Object object, String method, Object... objs) {
        for (int i = 0; i < ms.length; i++) {
            if (ms[i].getName().equals(method)) {
                try {
                    // Makes invoke work even when the declaring class of a public method is itself
                    // not public.
                    ms[i].setAccessible(true);
                    if (objs != null) {
                        return ms[i].invoke(object, objs);
                    }
                    return ms[i].invoke(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return null;
    }

    /**
     * 使用默认的体重及身高计算消耗热量
     *
     * @param steps 步数
     * @param isMan 是否男性
     */
    public static double stepToCalorie(long steps, boolean isMan) {

        return stepToCalorie(0, 0, steps, isMan);
    }

    /**
     * 计算步数消耗的热量
     *
     * @param weight 体重
     * @param height 身高
     * @param steps  步数
     * @param isMan  是否男性
     */
    public static double stepToCalorie(double weight, int height, long steps, boolean isMan) {

        return CalculateUtil.stepToCalorie(weight, height, steps, isMan);
    }

    /**
     * 步数换算成里程
     *
     * @param height 身高
     * @param steps  步数
     * @param isMan  是否男性
     */
    public static double stepToDistances(int height, long steps, boolean isMan) {

        return CalculateUtil.stepToDistances(height, steps, isMan);
    }
}

// The host's part only: under Robolectric it creates the Application from the manifest, installs what the app
// ships beside its code (the pedometer plugin package, lib/libpedometer.so, as an install unpacks it), starts
// the launcher activity (GuideActivity), prints what each screen shows and passes the screens as a user would -
// swipes the guide, sets the server address in the login screen's hidden dialog (6 taps on the head picture: the
// app's own setting, ACache "sysUrl"), agrees to the service terms (which fetches the captcha), logs in
// with a stored user - until the main screen with its tabs shows; then, as the system does, it runs the IM
// connection job the app queued.
// Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false (README).
// -DsysUrl=http://127.0.0.1:18080/ uses a running stand-in, -DsysSocket= its upload port (its log names it; the
// app's setting "sysSocket", typed in the same dialog). The captcha is then typed in from its log: add
// -DforkCount=0 -Drobolectric.usePreinstrumentedJars=false so the terminal reaches it. Without -DsysUrl a stand-in
// is started here. -Dtel / -Dpassword pick the user (13800000001 / 123456). The video meetings' cloud (ACache
// "ysxUrl") is {sysUrl}c20/meeting/, or -DysxUrl=.
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
        TabHostShadows.ChildActivities.class})
public class AppLauncher {
    private StubServer server;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sysUrl = System.getProperty("sysUrl");
        if (sysUrl == null) {
            server = StubServer.start(0);
            sysUrl = server.url();
        }
        try {
            walk(app, sysUrl);
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** The install's part: the pedometer plugin package the app ships as a library goes to the app's lib folder. */
    public static void install(Application app) throws IOException {
        File lib = new File(app.getDataDir(), "lib/libpedometer.so");
        lib.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/plugin/libpedometer.so"), lib.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private void walk(Application app, String sysUrl) throws Exception {
        install(app);
        // The video meetings' cloud: the app's setting ACache "ysxUrl", which no screen sets; the stand-in serves it.
        com.bramero.vwechat.netty.util.ACache.get(app).put("ysxUrl", System.getProperty("ysxUrl", sysUrl + "c20/meeting/"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity guide = start(launch);
        // The guide pages: swipe to the last one and once more past its end.
        ViewPager pager = (ViewPager) find(guide.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        pager.beginFakeDrag();
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        idle();

        Activity login = start(next(app));
        Dialog agreement = ShadowDialog.getLatestDialog();
        System.out.println("> tap the head picture six times: the server address dialog");
        View head = login.findViewById(id(app, "login_toxiang_iv"));
        for (int i = 0; i < 6; i++) {
            head.performClick();
        }
        android.app.AlertDialog serverDialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) serverDialog.findViewById(id(app, "ip_edit"))).setText(sysUrl);
        ((EditText) serverDialog.findViewById(id(app, "socket_edit"))).setText(server != null   // the upload port
                ? String.valueOf(stubserver.im.Im.of(server).uploadPort()) : System.getProperty("sysSocket", ""));
        print("server address", serverDialog.getWindow().getDecorView());
        serverDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        if (agreement != null && agreement.isShowing()) {
            System.out.println("> agree to the service terms");
            ((android.app.AlertDialog) agreement).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        Await.waitFor(() -> ((android.widget.ImageView) login.findViewById(id(app, "identify_img"))).getDrawable() != null, 30);

        String tel = System.getProperty("tel", "13800000001");
        String password = System.getProperty("password", "123456");
        type(login, "user_name", tel);
        type(login, "user_pwd", password);
        type(login, "identify_code", captcha());
        print("login", login.getWindow().getDecorView());
        System.out.println("> log in");
        login.findViewById(id(app, "login_submit")).performClick();
        Await.waitFor(() -> {
            Intent started = Shadows.shadowOf(app).peekNextStartedActivity();
            return started != null && started.getComponent() != null
                    && started.getComponent().getClassName().endsWith("HomeTabHostAcitivity");
        }, 30);
        Activity home = start(next(app));
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        System.out.println("main screen: " + tabs.getTabWidget().getTabCount() + " tabs");
        Await.waitFor(() -> {                   // the system runs the IM connection job that the login queued
            Await.runQueuedConnectionJob();
            return com.bramero.vwechat.netty.connection.ChatConnection.getInstance().isConnected();
        }, 30);
        System.out.println("IM connected");
    }

    /** Starts the activity the intent names, as the system would, and prints what it shows. */
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        print(cls.getSimpleName(), activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print(cls.getSimpleName() + " dialog", dialog.getWindow().getDecorView());
        }
        return activity;
    }

    private static Intent next(Application app) {
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = Shadows.shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("no screen was opened");
        }
        return intent;
    }

    private String captcha() throws Exception {
        if (server != null) {
            JSONObject row = server.store.rows("captchas").get(server.store.rows("captchas").size() - 1);
            return row.getString("code");
        }
        System.out.print("captcha (the stand-in's log prints it): ");
        return new BufferedReader(new InputStreamReader(System.in)).readLine().trim();
    }

    private static void type(Activity activity, String name, String text) {
        ((EditText) activity.findViewById(id(activity.getApplication(), name))).setText(text);
        System.out.println("> type " + name + ": " + text);
    }

    private static int id(Application app, String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }


    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the text of every shown text view (and the hint of an empty field). */
    static void print(String title, View root) {
        List<String> lines = new ArrayList<>();
        collect(root, lines);
        System.out.println("== " + title + ": " + String.join(" | ", lines));
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.toString().trim().length() > 0) {
                lines.add(shown.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }
}

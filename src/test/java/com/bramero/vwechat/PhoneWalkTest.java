package com.bramero.vwechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.Await.nextStarted;
import static host.Await.settle;
import static host.Await.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabWidget;

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.AddressSearchActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.theother.MoreActivity;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import host.TabHostShadows;
import stubserver.StubServer;

/**
 * A user's walk from the launcher on a phone of 360x740 dp (720x1480 px): through the guide and the login to the
 * main screen's four tabs and a screen a touch into each (start a chat, search, app store, settings). On every
 * screen each control the code listens on that shows has a size, lies in the window (or in the list or scrolling
 * view that holds it) and is what a touch at its middle reaches; each step is a touch at the middle of what it taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
public class PhoneWalkTest {
    private static final int WIDTH = 720, HEIGHT = 1480;
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(HttpUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(CommonReq.class, "instance", null);
        server = StubServer.start(0);
        ACache.get(app).put("sysUrl", server.url());
        DeviceUtil.getOrCreateUuid(app);
    }

    @After
    public void tearDown() {
        settle();
        new LoginSharedPre(app).removeLogin();
        server.stop();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "netty_server".equals(t.getName())));
    }

    @Test
    public void fromTheLauncherToEachTabEveryControlShowsAndTakesATouch() throws Exception {
        Activity guide = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ViewPager pages = find(guide.getWindow().getDecorView(), ViewPager.class);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        check("guide", guide.getWindow().getDecorView());
        pages.beginFakeDrag();                                   // a swipe past the last page
        pages.fakeDragBy(-200);
        pages.endFakeDrag();
        idle();

        Activity login = open(nextStarted(LoginActivity.class));
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
            check("terms", terms.getWindow().getDecorView());
            tap(terms.getButton(DialogInterface.BUTTON_NEGATIVE));
        }
        waitFor(() -> ((ImageView) login.findViewById(R.id.identify_img)).getDrawable() != null);
        check("login", login.getWindow().getDecorView());
        ((EditText) login.findViewById(R.id.user_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.user_pwd)).setText("123456");
        ((EditText) login.findViewById(R.id.identify_code)).setText(
                server.store.rows("captchas").get(server.store.rows("captchas").size() - 1).getString("code"));
        tap(login.findViewById(R.id.login_submit));

        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class,
                nextStarted(HomeTabHostAcitivity.class)).setup().get();
        settle();
        TabWidget tabs = home.getTabHost().getTabWidget();
        assertEquals(4, tabs.getTabCount());
        int[] ways = {R.id.ll_fasong, R.id.ll_topsearch, R.id.tv_wor_grid_manager, R.id.me_set_relayout};
        Class<?>[] screens = {CallMemPickAndStartActivity.class, AddressSearchActivity.class, WorkAppStoreActivity.class,
                MoreActivity.class};
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tap(tabs.getChildTabViewAt(i));
            settle();
            assertEquals(i, home.getTabHost().getCurrentTab());
            check("tab" + i, home.getWindow().getDecorView());
            tap(home.getLocalActivityManager().getCurrentActivity().findViewById(ways[i]));     // a way in from the tab
            Activity screen = open(nextStarted(screens[i]));
            settle();
            check("tab" + i + "-" + screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
            screen.finish();
        }
    }

    /** The next screen the app starts, started as the system would. */
    private Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch (down and up) at the middle of the view, given to its window, once the view shows and takes it. */
    private static void tap(View view) {
        View root = layOut(view.getRootView());
        List<String> faults = new ArrayList<>();
        fault(view, root, faults);
        assertTrue(name(view) + ": " + faults, faults.isEmpty());
        Rect rect = shown(view);
        assertTrue(name(view) + " is scrolled out of sight", rect != null);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        idle();
    }

    /** Every control the code listens on that shows in the window: fails on one 0 px, off the screen or covered. */
    private static void check(String screen, View root) throws Exception {
        layOut(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File shots = new File("target/phone-walk");
        shots.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(shots, screen + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> faults = new ArrayList<>();
        controls(root, root, faults);
        assertTrue(screen + ": " + faults, faults.isEmpty());
    }

    private static void controls(View view, View root, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.hasOnClickListeners() && view.isEnabled()) {
            fault(view, root, faults);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            controls(((ViewGroup) view).getChildAt(i), root, faults);
        }
    }

    /** Why a user can't tap the view, if so: 0 px, off the screen (or off the list that holds it), or covered. */
    private static void fault(View view, View root, List<String> faults) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            faults.add(name(view) + " is " + view.getWidth() + "x" + view.getHeight());
            return;
        }
        Rect rect = onScreen(view);
        Rect shown = shown(view);
        if (shown == null) {
            return;                                               // a row or page the user scrolls or swipes to
        }
        if (shown.equals(rect) ? !new Rect(0, 0, root.getWidth(), root.getHeight()).contains(rect)
                : !shown.intersect(0, 0, root.getWidth(), root.getHeight())) {
            faults.add(name(view) + " is off the screen at " + rect.toShortString());
            return;
        }
        View reached = hit(root, shown.centerX(), shown.centerY());
        if (reached != null && reached != view && !isAncestor(view, reached) && !isAncestor(reached, view)) {
            faults.add(name(view) + " is covered by " + name(reached));
        }
    }

    /** The part of the view its scrolling parents (lists, pagers, scroll views) show; null if they show none of it. */
    private static Rect shown(View view) {
        Rect shown = onScreen(view);
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if ((p instanceof ScrollView || p instanceof NestedScrollView || p instanceof HorizontalScrollView
                    || p instanceof AbsListView || p instanceof RecyclerView || p instanceof ViewPager)
                    && !shown.intersect(onScreen((View) p))) {
                return null;
            }
        }
        return shown;
    }

    /** The view a touch at (x, y) of the root reaches: the topmost that takes touches. */
    private static View hit(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        Rect rect = onScreen(view);
        if (!rect.contains(x, y)) {
            return null;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = hit(((ViewGroup) view).getChildAt(i), x, y);
            if (found != null) {
                return found;
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean isAncestor(View ancestor, View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The window laid out as a phone's: a dialog's wraps its content up to the screen's size. */
    private static View layOut(View root) {
        boolean wraps = root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                && root.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
        int mode = wraps ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, mode), View.MeasureSpec.makeMeasureSpec(HEIGHT, mode));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    private static String name(View view) {
        String id = "(no id)";
        try {
            id = view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            // a view with no id, or one the code gave it
        }
        return view.getClass().getSimpleName() + " " + id;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

// The host's part for screens made of child activities (TabActivity, ActivityGroup): Robolectric's own
// TabHost shadow keeps the tabs as a list and starts no tab activity, and the framework's LocalActivityManager
// needs system services Robolectric doesn't have. These shadows let the framework's TabHost run and start
// each tab's activity (with the host as its getParent()) through Robolectric's activity controller.
// Use: @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
// TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
package host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TabHostShadows {
    private TabHostShadows() {}

    public static final Class<?>[] ALL = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class,
            RealActivityGroup.class, ChildActivities.class};

    /** The framework's TabHost itself (replaces Robolectric's list-keeping shadow). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    /** Starts, shows and ends the child activities of an ActivityGroup as the system would. */
    @Implements(LocalActivityManager.class)
    public static class ChildActivities {
        private Activity parent;
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
        private String current;
        private boolean resumed;

        @Implementation
        protected void __constructor__(Activity parent, boolean singleMode) {
            this.parent = parent;
        }

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends Activity> child = started.get(id);
            // A started id keeps its activity whatever the new intent, while the framework's
            // manager destroys and recreates it when the intent differs.
            if (child == null) {
                try {
                    child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("no activity " + intent.getComponent(), e);
                }
                Shadows.shadowOf(child.get()).setParent(parent);
                started.put(id, child);
                child.create().start().postCreate(null);
            }
            if (current != null && !current.equals(id) && resumed) {
                started.get(current).pause();
            }
            current = id;
            if (resumed) {
                child.resume();
            }
            return child.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : started.get(current).get();
        }

        @Implementation
        protected String getCurrentId() {
            return current;
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> child = started.get(id);
            return child == null ? null : child.get();
        }

        /**
         * Empty, while the framework's manager restores its children's saved states from this
         * bundle.
         */
        @Implementation
        protected void dispatchCreate(Bundle state) {
        }

        @Implementation
        protected Bundle saveInstanceState() {
            return null;
        }

        @Implementation
        protected void dispatchResume() {
            resumed = true;
            if (current != null) {
                started.get(current).resume();
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (resumed && current != null) {
                started.get(current).pause();
            }
            resumed = false;
        }

        @Implementation
        protected void dispatchStop() {
            for (ActivityController<? extends Activity> child : started.values()) {
                child.stop();
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> child : started.values()) {
                child.destroy();
            }
            started.clear();
        }
    }
}

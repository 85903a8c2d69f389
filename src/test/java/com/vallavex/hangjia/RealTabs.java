package com.vallavex.hangjia;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's default shadows of TabHost, its TabSpec, TabActivity and ActivityGroup only record the tabs; these
 * put the platform's own code back, and start each tab's activity as a child of its group through Robolectric's
 * ActivityController (the platform's LocalActivityManager needs a device's ActivityThread), so a tab screen starts and
 * shows its child activities as on a device.
 */
public class RealTabs {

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

    @Implements(LocalActivityManager.class)
    public static class TabChildren {
        @RealObject
        private LocalActivityManager manager;
        private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
        private ActivityController<? extends Activity> current;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends Activity> child = children.get(id);
            if (child == null) {
                Class<? extends Activity> cls;
                try {
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                child = Robolectric.buildActivity(cls, intent);
                Shadows.shadowOf(child.get()).setParent((Activity) ReflectionHelpers.getField(manager, "mParent"));
                if (current != null) {
                    current.pause();
                }
                child.create().start().postCreate(null).resume();
                children.put(id, child);
            } else if (child != current) {
                if (current != null) {
                    current.pause();
                }
                child.resume();
            }
            current = child;
            return child.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> child = children.get(id);
            return child == null ? null : child.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : current.get();
        }
    }
}

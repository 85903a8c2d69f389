/*
 * Gives tab screens in tests the platform's TabHost, TabActivity and ActivityGroup behaviour
 * through shadows with no methods of their own, while TabChildren replaces just the
 * LocalActivityManager calls a tab host makes. startActivity creates each tab's child once per id,
 * pauses the tab it leaves and keeps per-manager state in children and current, which getActivity
 * and getCurrentActivity read back. Embed hooks the child's creation so its window is nested in
 * the parent's.
 */
package com.vallavex.hangjia;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /**
     * Shadows only the three methods below; every other LocalActivityManager method runs its own
     * code.
     */
    @Implements(LocalActivityManager.class)
    public static class TabChildren {
        /**
         * The manager this shadow belongs to; its private mParent is the group activity read
         * below.
         */
        @RealObject
        private LocalActivityManager manager;
        /**
         * Controllers by tab id, so going back to a tab resumes the same activity instead of
         * creating a new one.
         */
        private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
        /**
         * The resumed child, or null before the first tab starts; at most one child is left
         * resumed.
         */
        private ActivityController<? extends Activity> current;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends Activity> child = children.get(id);
            if (child == null) {
                Class<? extends Activity> cls;
                try {
                    // Only the intent's explicit component is used; a class that is not an
                    // Activity fails the asSubclass cast.
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                child = Robolectric.buildActivity(cls, intent);
                // Read by reflection because the manager keeps its parent private.
                Activity parent = (Activity) ReflectionHelpers.getField(manager, "mParent");
                // With the group set as parent, the child's getParent calls reach the group.
                Shadows.shadowOf(child.get()).setParent(parent);
                // The tab being left is paused before the new child starts.
                if (current != null) {
                    current.pause();
                }
                Embed embed = new Embed(child.get(), parent.getWindow());
                // Registered only around this child's start so Embed sees its pre-create callback,
                // and removed at once so later activities are untouched.
                RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(embed);
                // Driven up to resume only; children are never stopped or destroyed here.
                child.create().start().postCreate(null).resume();
                RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(embed);
                children.put(id, child);
            } else if (child != current) {
                if (current != null) {
                    current.pause();
                }
                child.resume();
            }
            current = child;
            // The caller gets the child's window to show as the tab content.
            return child.get().getWindow();
        }

        /** Puts the child's window into its parent's before onCreate, as Activity.attach does on a device (an embedded window has no title bar). */
        private static class Embed implements Application.ActivityLifecycleCallbacks {
            private final Activity child;
            private final Window container;

            Embed(Activity child, Window container) {
                this.child = child;
                this.container = container;
            }

            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                // The callback fires for every activity created while registered, so it acts only
                // for this child.
                if (activity == child) {
                    activity.getWindow().setContainer(container);
                }
            }

            /**
             * The remaining callbacks are required by the interface and do nothing.
             */
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> child = children.get(id);
            // null for an id that startActivity has not created.
            return child == null ? null : child.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // null before any tab has started.
            return current == null ? null : current.get();
        }
    }
}

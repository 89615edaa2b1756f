package com.talvera.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Host glue: starts an activity group's children inside Robolectric, where the real
 * LocalActivityManager cannot. Each child is created, started and resumed with the group as its
 * parent; a child started again under the same id replaces the earlier one.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManagerRunner {

    @RealObject
    private LocalActivityManager real;
    private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
    private Activity current;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> earlier = children.remove(id);
        if (earlier != null) {
            earlier.pause().stop().destroy();
        }
        Activity activity;
        try {
            activity = (Activity) Class.forName(intent.getComponent().getClassName())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = ActivityController.of(activity, intent);
        shadowOf(activity).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
        controller.create().start().postCreate(null).resume();
        children.put(id, controller);
        current = activity;
        return activity.getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> controller = children.get(id);
        return controller == null ? null : controller.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current;
    }
}

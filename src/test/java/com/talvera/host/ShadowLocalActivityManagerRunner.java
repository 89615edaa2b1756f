/*
 * Keeps one ActivityController per child id, along with the child shown and whether it is resumed.
 * startActivity either shows a matching child again or destroys it and builds a new one from the
 * intent's class. show, pauseCurrent and dispatchResume work together so that at most one child is
 * resumed at a time.
 */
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
 * LocalActivityManager cannot. As the real one does, it shows an existing child again when the
 * same intent comes without FLAG_ACTIVITY_CLEAR_TOP and otherwise creates it anew, with the group
 * as its parent; only the child shown is resumed, and the group's pause and resume reach it.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManagerRunner {

    @RealObject
    private LocalActivityManager real;
    /**
     * Entries are replaced when their child is started anew and are never removed.
     */
    private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
    private ActivityController<? extends Activity> current;
    /**
     * Keeps a pause or resume from being sent twice to the same child.
     */
    private boolean currentResumed;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> earlier = children.get(id);
        // filterEquals ignores extras, so an intent that differs only in its extras still shows
        // the earlier child.
        if (earlier != null && earlier.getIntent().filterEquals(intent)
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            show(earlier);
            return earlier.get().getWindow();
        }
        if (earlier != null) {
            // The shown child is paused before it is stopped, which keeps the lifecycle order.
            if (earlier == current) {
                pauseCurrent();
                current = null;
            }
            earlier.stop().destroy();
        }
        Activity activity;
        try {
            // The child class must have a no-argument constructor that can be reached.
            activity = (Activity) Class.forName(intent.getComponent().getClassName())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = ActivityController.of(activity, intent);
        // The group's parent is read from the manager's private field, so the child's getParent()
        // points to the same activity.
        shadowOf(activity).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
        // The old child is paused before the new one starts.
        pauseCurrent();
        controller.create().start().postCreate(null);
        children.put(id, controller);
        current = controller;
        // Cleared so that dispatchResume resumes the new child.
        currentResumed = false;
        dispatchResume();
        return activity.getWindow();
    }

    private void show(ActivityController<? extends Activity> child) {
        if (child != current) {
            pauseCurrent();
            current = child;
        }
        dispatchResume();
    }

    private void pauseCurrent() {
        if (current != null && currentResumed) {
            current.pause();
            currentResumed = false;
        }
    }

    @Implementation
    protected void dispatchResume() {
        if (current != null && !currentResumed) {
            current.resume();
            currentResumed = true;
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        // The finishing flag is ignored; only the shown child is paused.
        pauseCurrent();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> controller = children.get(id);
        // Null for an id that was never started.
        return controller == null ? null : controller.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }
}

package com.talvera.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host glue: lets the real TabActivity run instead of Robolectric's recording shadow.
 */
@Implements(TabActivity.class)
public class ShadowTabActivityRunner extends ShadowActivity {
}

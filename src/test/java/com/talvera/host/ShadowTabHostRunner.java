package com.talvera.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host glue: lets the real TabHost run, so that tab contents are started.
 */
@Implements(TabHost.class)
public class ShadowTabHostRunner extends ShadowViewGroup {
}

package com.talvera.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host glue: lets the real TabHost.TabSpec run.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpecRunner {
}

/*
 * Keeps map markers in a list that the map overlay base class reads through size and createItem,
 * and calls populate after each change so the base class rebuilds its items from that list. A tap
 * opens an alert, built with the context given at construction, showing the marker's title and
 * snippet.
 */
package com.talvera.map.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Markers of one profile's location or of a searched place; a tap shows the marker's title and
 * snippet.
 */
public class UserProfileCustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {

    private final ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
    private final Context context;

    public UserProfileCustomItemizedOverlay(Drawable defaultMarker, Context context) {
        // boundCenterBottom sets the marker's bounds so its bottom centre sits on the point.
        super(boundCenterBottom(defaultMarker));
        this.context = context;
        populate();
    }

    public void addOverlay(OverlayItem overlay) {
        overlays.add(overlay);
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return overlays.get(i);
    }

    @Override
    public int size() {
        return overlays.size();
    }

    @Override
    protected boolean onTap(int index) {
        OverlayItem item = overlays.get(index);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(item.getTitle());
        dialog.setMessage(item.getSnippet());
        dialog.show();
        return true;
    }
}

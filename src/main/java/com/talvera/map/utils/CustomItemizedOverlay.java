/*
 * Keeps a list of markers that ItemizedOverlay reads back through size and createItem each time
 * populate runs. A tap on a marker opens a screen inside the Search tab's group. That screen is
 * the profile when a user is logged in, and otherwise the login screen with redirectTabId 2. Both
 * carry the marker's profile id and search user type.
 */
package com.talvera.map.utils;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.talvera.LoginActivity;
import com.talvera.SearchActivityGroup;
import com.talvera.TalveraApplicationContext;
import com.talvera.UserProfileActivity;

import java.util.ArrayList;

/**
 * Search result markers of one user type. A tap opens the profile in the Search tab, through the
 * login screen when nobody is logged in, as a tap on a result row does.
 */
public class CustomItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

    private final ArrayList<Item> overlays = new ArrayList<Item>();
    private final MapView mapView;

    public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        // boundCenterBottom sets the drawable's bounds so its bottom centre sits on the marker's
        // point.
        super(boundCenterBottom(defaultMarker));
        this.mapView = mapView;
        // ItemizedOverlay needs populate before it is drawn or tapped, even while the list is
        // still empty.
        populate();
    }

    public void addOverlay(Item overlay) {
        overlays.add(overlay);
        // Each add calls populate again to rebuild the overlay's items, so adding n markers this
        // way rebuilds n times.
        populate();
    }

    @Override
    protected Item createItem(int i) {
        return overlays.get(i);
    }

    @Override
    public int size() {
        return overlays.size();
    }

    @Override
    protected boolean onTap(int index) {
        // The cast requires every marker added to be a CustomOverlayItem; any other OverlayItem
        // throws ClassCastException here on tap.
        CustomOverlayItem item = (CustomOverlayItem) overlays.get(index);
        Intent intent;
        String id;
        if (TalveraApplicationContext.getTalveraApplicationContext().isUserLoggedIn()) {
            intent = new Intent(mapView.getContext(), UserProfileActivity.class);
            id = "userProfileActivity";
        } else {
            intent = new Intent(mapView.getContext(), LoginActivity.class);
            intent.putExtra("redirectTabId", 2);
            id = "loginActivity";
        }
        intent.putExtra("userProfileId", item.getProfileId());
        intent.putExtra("searchUserType", item.getSearchUserType());
        // Needs the Search tab group to have been created, since its static field is set only in
        // that group's onCreate.
        SearchActivityGroup.searchActivityGroup.startChildActivity(id, intent);
        // Returning true marks the tap as handled.
        return true;
    }
}

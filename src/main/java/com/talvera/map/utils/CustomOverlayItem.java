/*
 * An OverlayItem that also keeps the profile id and search user type, which CustomItemizedOverlay
 * puts into the intent it starts when this marker is tapped.
 */
package com.talvera.map.utils;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * A search result's marker: it knows the profile it stands for.
 */
public class CustomOverlayItem extends OverlayItem {

    private final String profileId;
    /**
     * Boxed, so it may be null, and it is passed on unchanged.
     */
    private final Integer searchUserType;

    public CustomOverlayItem(GeoPoint point, String title, String snippet, String imageUrl,
            String profileId, Integer searchUserType) {
        super(point, title, snippet);
        this.profileId = profileId;
        this.searchUserType = searchUserType;
    }

    public String getProfileId() {
        return profileId;
    }

    public Integer getSearchUserType() {
        return searchUserType;
    }
}

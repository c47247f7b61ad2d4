/*
 * Keeps a static list of addresses that tests add through name. getFromLocation answers with those
 * lying within 0.01 degree of the asked point, newest first, and the resetter empties the list
 * between tests.
 */
package com.belrelix.testing;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host's geocoder: it names the places given to it (Device.locate) for their location, and
 * nothing elsewhere, whichever Geocoder instance asks.
 */
@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {

    private static final List<Address> places = new ArrayList<>();

    /** A place at that location: its province, city and district (a city alone is its own province). */
    static void name(double latitude, double longitude, String... names) {
        Address place = new Address(Locale.CHINA);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.setAdminArea(names[0]);
        // With one name, that name is both province and city and there is no district: name(lat,
        // lng, "A") sets admin area A and locality A. With two names, the second is the city.
        place.setLocality(names[Math.min(1, names.length - 1)]);
        place.setSubLocality(names.length > 2 ? names[2] : null);
        // Inserting at the front means a place named later for the same spot comes back before
        // earlier ones.
        places.add(0, place);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            // Both coordinates must differ by less than 0.01 degree. Matches are taken in list
            // order until maxResults is reached, and a maxResults of zero or less gives an empty
            // list.
            if (found.size() < maxResults && Math.abs(place.getLatitude() - latitude) < 0.01
                    && Math.abs(place.getLongitude() - longitude) < 0.01) {
                found.add(place);
            }
        }
        return found;
    }

    @Resetter
    public static void reset() {
        places.clear();
    }
}

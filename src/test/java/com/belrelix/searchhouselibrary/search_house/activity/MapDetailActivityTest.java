/*
 * Opens MapDetailActivity for a latitude and longitude and reads the place rows under R.id.map as
 * one newline-joined string, so a whole list is compared at once. The first test uses a point in
 * Beijing. Its first tab lists three places nearest first, a tapped row toasts its name and
 * address, and the entertainment tab recolours the tab labels and lists two places. The second
 * test uses a point in Shanghai, where that tab has no place and a not-found toast shows.
 */
package com.belrelix.searchhouselibrary.search_house.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrelix.searchhouselibrary.R;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * H4: the map of a house's surroundings, from its launch intent; each tab lists the places near the house for its
 * keyword (the POI search stand-in asks the stand-in server's seeded places), "not found" where there are none; a
 * tapped place shows its name and address.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDetailActivityTest {

    static MapDetailActivity map(String latitude, String longitude) throws Exception {
        // Started before setup(), because the first tab's results are awaited without any tap, so
        // the search runs as the screen comes up.
        StubBackend.start();
        Intent launch = new Intent().setClassName(RuntimeEnvironment.getApplication(), MapDetailActivity.class.getName())
                .putExtra("latitude", latitude).putExtra("longitude", longitude);
        return Robolectric.buildActivity(MapDetailActivity.class, launch).setup().get();
    }

    /** The places the map shows, a row each. */
    private static String places(MapDetailActivity map) {
        ViewGroup rows = map.findViewById(R.id.map);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The newline goes only between titles, so one row gives its title alone and no rows
            // give an empty string.
            titles.append(i > 0 ? "\n" : "").append(((TextView) rows.getChildAt(i)).getText());
        }
        return titles.toString();
    }

    @Test
    public void h4TheMapListsThePlacesNearTheHouseByKind() throws Exception {
        MapDetailActivity map = map("39.9960", "116.4700");
        Wait.until(() -> places(map).equals("望京小馆\n花园川菜\n国贸美食广场")); // nearest first; not Shanghai's
        map.<ViewGroup>findViewById(R.id.map).getChildAt(1).performClick();
        Wait.until(() -> "花园川菜: 北京市朝阳区阜通东大街6号".equals(ShadowToast.getTextOfLatestToast()));
        // The selected tab's label takes main_color, and the one left goes back to black, as
        // checked after switching.
        int selected = map.getResources().getColor(R.color.main_color);
        assertEquals(selected, map.<TextView>findViewById(R.id.tv_canyin).getCurrentTextColor());

        map.findViewById(R.id.ll_map_entertainment).performClick();
        assertEquals(selected, map.<TextView>findViewById(R.id.tv_yule).getCurrentTextColor());
        assertEquals(map.getResources().getColor(R.color.black), map.<TextView>findViewById(R.id.tv_canyin).getCurrentTextColor());
        Wait.until(() -> places(map).equals("望京KTV\n国贸影城"));
    }

    @Test
    public void aKindWithNoPlaceNearIsNotFound() throws Exception {
        map("31.2235", "121.4500").findViewById(R.id.ll_map_entertainment).performClick();
        Wait.until(() -> "未找到结果".equals(ShadowToast.getTextOfLatestToast()));
    }
}

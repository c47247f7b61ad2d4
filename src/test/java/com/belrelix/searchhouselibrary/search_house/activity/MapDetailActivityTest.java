package com.belrelix.searchhouselibrary.search_house.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belrelix.searchhouselibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * H4: the map of a house's surroundings, from its launch intent; the POI search stand-in finds no
 * places.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDetailActivityTest {

    @Test
    public void h4TheMapSearchesAroundTheHouseByKind() {
        Intent launch = new Intent().setClassName(RuntimeEnvironment.getApplication(), MapDetailActivity.class.getName())
                .putExtra("latitude", "39.9960").putExtra("longitude", "116.4700");
        MapDetailActivity map = Robolectric.buildActivity(MapDetailActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
        int selected = map.getResources().getColor(R.color.main_color);
        assertEquals(selected, map.<TextView>findViewById(R.id.tv_canyin).getCurrentTextColor());

        ShadowToast.reset();
        map.findViewById(R.id.ll_map_entertainment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(selected, map.<TextView>findViewById(R.id.tv_yule).getCurrentTextColor());
        assertEquals(map.getResources().getColor(R.color.black), map.<TextView>findViewById(R.id.tv_canyin).getCurrentTextColor());
        assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
    }
}

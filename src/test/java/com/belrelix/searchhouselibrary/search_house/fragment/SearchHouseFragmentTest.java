/*
 * Tests the house search tab from a real launch. setUp makes StubBackend show the find-house tab,
 * drops the guide, sets the house secret and puts the device at a Beijing position. openTab starts
 * LaunchActivity, follows the intent it starts to HomeActivity and keeps the SearchHouseFragment's
 * view in tab, which every helper reads from. The tests check the located city with its rooms and
 * apartments and the request's sign. They also cover a chosen city handed back as an activity
 * result, the filter, detail and map screens, a refused sign, and Beijing when location is denied.
 */
package com.belrelix.searchhouselibrary.search_house.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.pay.home.activity.HomeActivity;
import com.belrelix.pay.home.activity.LaunchActivity;
import com.belrelix.searchhouselibrary.R;
import com.belrelix.searchhouselibrary.search_house.activity.ChooseCityActivity;
import com.belrelix.searchhouselibrary.search_house.activity.FilterActivity;
import com.belrelix.searchhouselibrary.search_house.activity.HouseDetailActivity;
import com.belrelix.searchhouselibrary.search_house.activity.MapDetailActivity;
import com.belrelix.searchhouselibrary.search_house.adapter.MyLinearLayoutForListAdapter;
import com.belrelix.testing.Device;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * H1 the house search tab and H2 the screens it starts, from the app's launch (the tab is the
 * home screen's first when the server shows it).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHouseFragmentTest {

    /**
     * Denied in the last test before the tab opens.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private HomeActivity home;
    private View tab;

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        StubBackend.set("guide", "null");
        StubBackend.set("globalconfig.show.findhouse", "1");
        StubBackend.set("globalconfig.show.pdl", "0");
        // The value is a JSON string, so it carries its own quotes; the first test rebuilds the
        // sign from it.
        StubBackend.set("house.secret", "\"YOUR_APP_SECRET\"");
        PrefrenceUtils.put("checked", true);
        Device.locate(39.99, 116.47, "北京市");
    }

    /** Launch -> HomeActivity, whose first tab is the house search. */
    private void openTab() throws Exception {
        // The package's launcher intent, so the run starts where a user would.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belrelix.pay");
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        Intent[] next = new Intent[1];
        // The array carries the started intent out of the lambda; the wait ends once
        // LaunchActivity has started its next screen.
        Wait.until(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null);
        home = open(next[0], HomeActivity.class);
        // The house search button being checked shows the tab is the selected one.
        assertTrue(home.<RadioButton>findViewById(com.belrelix.pay.R.id.rb_search).isChecked());
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Keeps the view of the SearchHouseFragment among all fragments; other fragments leave
            // tab unchanged, and JUnit's fresh instance per test starts it at null.
            tab = f instanceof SearchHouseFragment ? f.getView() : tab;
        }
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // Checks the intent names the expected screen before building it, so a wrong target fails
        // here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private MyLinearLayoutForListAdapter rooms() {
        return tab.findViewById(R.id.mian_house_lv);
    }

    private int apartments() {
        GridView grid = tab.findViewById(R.id.recommed_lv);
        // -1 while the grid has no adapter, so a wait can tell "not loaded" from "loaded with
        // none".
        return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Two lowercase hex digits per byte, so the digest becomes 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static float pref(String key) {
        // -1 when the key is absent; the position is stored as floats in the "config" preferences.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getFloat(key, -1);
    }

    @Test
    public void h1TheTabLocatesAndListsTheCitysRoomsAndApartments() throws Exception {
        openTab();
        Wait.until(() -> rooms().getChildCount() > 0 && apartments() >= 0);
        assertEquals(39.99f, pref("latitude"), 0.001);
        assertEquals(116.47f, pref("longitude"), 0.001);
        assertEquals("北京", text(tab, R.id.city_tv));
        assertEquals("1", PrefrenceUtils.getString("cityId", ""));   // the located city found in the city list
        assertEquals(4, rooms().getChildCount());
        assertEquals("望京花园3居室主卧", text(rooms().getChildAt(0), R.id.tv_house_address));
        assertEquals("3200", text(rooms().getChildAt(0), R.id.tv_house_price_rmb));
        assertEquals(3, apartments());
        JSONObject sent = new JSONObject(StubBackend.state()).getJSONObject("last").getJSONObject("/c/hzfapi/house/getRecommendHouse/");
        assertEquals("1", sent.getString("cityId"));
        // The sign is the lowercase SHA-256 hex of "110000", the request's appver, "1", the secret
        // and the request's ts, joined with no separator; the values are taken from what was
        // actually sent.
        assertEquals(sha256("110000" + sent.getString("appver") + "1YOUR_APP_SECRET" + sent.getString("ts")), sent.getString("sign"));
    }

    /** Picks a city in ChooseCityActivity and hands its result back to the tab. */
    private void chooseCity(int position, String name) throws Exception {
        tab.findViewById(R.id.city_tv).performClick();
        // Started for a result; its intent is kept to hand the result back to home.
        ShadowActivity.IntentForResult toCity = shadowOf(home).getNextStartedActivityForResult();
        // The default of 0 in the read makes a missing extra fail, not pass.
        assertEquals(-1, toCity.intent.getIntExtra("selectPosition", 0));
        ChooseCityActivity cities = open(toCity.intent, ChooseCityActivity.class);
        ListView list = cities.findViewById(R.id.llistview_choice_city);
        Wait.until(() -> list.getAdapter() != null);
        // The position is passed as the item id too; position 1 must be 上海市, as checked on the
        // result.
        list.performItemClick(null, position, position);
        assertTrue(cities.isFinishing());
        assertEquals(name, shadowOf(cities).getResultIntent().getStringExtra("cityName"));
        // The two activities were built separately, so the city screen's code and intent are
        // handed to home through its shadow.
        shadowOf(home).receiveResult(toCity.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
    }

    @Test
    public void h2ACityTheSharedRoomsOfItsFilterAHouseAndItsMap() throws Exception {
        openTab();
        Wait.until(() -> rooms().getChildCount() == 4);
        chooseCity(1, "上海市");
        // Shanghai has two rooms and one apartment; both lists must have reloaded.
        Wait.until(() -> rooms().getChildCount() == 2 && apartments() == 1);
        assertEquals("上海市", text(tab, R.id.city_tv));
        assertEquals("2", PrefrenceUtils.getString("cityId", ""));

        tab.findViewById(R.id.sigleroom_linear).performClick();
        FilterActivity filter = open(shadowOf(home).getNextStartedActivity(), FilterActivity.class);
        RecyclerView found = filter.findViewById(R.id.recyclerView_house_filter);
        // Waits for the adapter count and for a laid-out row, since getChildAt(0) needs the row
        // itself.
        Wait.until(() -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1);
        assertEquals("静安公寓2居室主卧", text(found.getChildAt(0), R.id.tv_house_address));
        found.getChildAt(0).performClick();

        HouseDetailActivity detail = open(shadowOf(filter).getNextStartedActivity(), HouseDetailActivity.class);
        assertEquals("R4001", detail.getIntent().getStringExtra("roomId"));
        // The detail fills in after its request returns, so the price is awaited; the fields are
        // read from the decor view.
        Wait.until(() -> text(detail.getWindow().getDecorView(), R.id.tv_house_room_price).equals("4500"));
        assertEquals("上海市静安区南京西路1000号", text(detail.getWindow().getDecorView(), R.id.tv_house_address));
        ListView nearby = detail.findViewById(R.id.listview_nearby_house_resource);
        Wait.until(() -> nearby.getChildCount() == 1); // its row shows below the rooms of the same suite
        detail.findViewById(R.id.rl_house_baidu_map).performClick();
        Intent toMap = shadowOf(detail).getNextStartedActivity();
        assertEquals(MapDetailActivity.class.getName(), toMap.getComponent().getClassName());
        // The latitude travels as a string extra.
        assertEquals("31.2235", toMap.getStringExtra("latitude"));
    }

    @Test
    public void aWrongSignIsRefused() throws Exception {
        // A different secret than the one the sign is built with, so the backend refuses the
        // request.
        StubBackend.set("house.secret", "\"another secret\"");
        openTab();
        Wait.until(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the content is gone and the load-fail layout shows.
        assertEquals(View.GONE, tab.findViewById(R.id.content_linea).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.load_fail_layout).getVisibility());
    }

    @Test
    public void withTheLocationDeniedTheTabShowsBeijing() throws Exception {
        // Denied before openTab, so the tab meets the denial when it first asks for a location.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        openTab();
        Wait.until(() -> rooms().getChildCount() == 4);
        assertEquals("北京", text(tab, R.id.city_tv));
        // pref gives -1 when absent, so 0 means a zero was stored and not the Beijing fix from
        // setUp.
        assertEquals(0f, pref("latitude"), 0);
    }
}

/*
 * Loads one room's details with a signed request and fills the screen from the response. load
 * reads the ids held in sellId and roomId, so tapping another room of the listing changes roomId
 * and calls load again, rebuilding every section in place; a nearby room instead starts a new
 * instance of this activity. latitude, longitude, rooms and nearby are set only by the success
 * callback, and the click handlers read them at tap time.
 */
package com.belrelix.searchhouselibrary.search_house.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.searchhouselibrary.R;
import com.belrelix.searchhouselibrary.search_house.adapter.HouseDetailNearByAdapter;
import com.belrelix.searchhouselibrary.search_house.adapter.NextRoomAdapter;
import com.belrelix.searchhouselibrary.search_house.adapter.RoomTagsAdapter;
import com.belrelix.searchhouselibrary.search_house.encrypt.Sha256;
import com.belrelix.searchhouselibrary.search_house.http.HfqSearchHouseRequestCallBack;
import com.belrelix.searchhouselibrary.search_house.modle.ReferHouseBean;
import com.belrelix.searchhouselibrary.search_house.modle.SearchHouseModel;
import com.belrelix.searchhouselibrary.search_house.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * 房源详情: one room (extras sellId, roomId): its title, rent, area, floor, address and tags, the
 * other rooms of its listing (a tap shows that room), the rooms nearby (a tap opens theirs) and
 * the map of its surroundings (MapDetailActivity).
 */
public class HouseDetailActivity extends BaseActivity {

    private String sellId;
    private String roomId;
    /**
     * The coordinates come from the last loaded response; they are kept as strings and forwarded
     * as extras to the map screen.
     */
    private String latitude;
    private String longitude;
    /**
     * Replaced on each load; the room adapter's click positions index into it.
     */
    private List<ReferHouseBean> rooms;
    private List<SearchHouseModel> nearby;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_detail);
        sellId = getIntent().getStringExtra("sellId");
        roomId = getIntent().getStringExtra("roomId");
        // The map button sends whatever coordinates the latest load stored.
        findViewById(R.id.rl_house_baidu_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, MapDetailActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                startActivity(intent);
            }
        });
        ((ListView) findViewById(R.id.listview_nearby_house_resource)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A nearby room opens a new detail screen on top of this one instead of reloading
                // this one.
                Intent intent = new Intent(instance, HouseDetailActivity.class);
                intent.putExtra("sellId", nearby.get(position).getSellId());
                intent.putExtra("roomId", nearby.get(position).getRoomId());
                startActivity(intent);
            }
        });
        ((RecyclerView) findViewById(R.id.recyclerView_house_other)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The list listener and the horizontal layout manager are set once here, while the
        // adapters are rebuilt on every load.
        load();
    }

    /**
     * Posts the detail request for the current ids. It can run many times in one activity, and
     * each run overwrites the views and fields.
     */
    private void load() {
        String cityId = PrefrenceUtils.getString("cityId", "1");
        HfqParams params = new HfqParams();
        params.addParameter("cityId", cityId);
        params.addParameter("sellId", sellId);
        params.addParameter("roomId", roomId);
        Sha256.sign(params, cityId);
        hfqSearchHouseHttp.post("http://www.rentals.example/c/hzfapi/house/getHouseDetail/", params, new HfqSearchHouseRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                JSONObject house = jsonObject.optJSONObject("house");
                latitude = house.optString("latitude");
                longitude = house.optString("longitude");
                ((TextView) findViewById(R.id.tv_house_detail_title)).setText(house.optString("title"));
                // The price arrives in cents; only the text before the first dot of the formatted
                // value is shown, so e.g. a formatted 3500.00 displays as 3500.
                String price = UnitUtils.cent2Yen(house.optInt("price"));
                ((TextView) findViewById(R.id.tv_house_room_price)).setText(price.substring(0, price.indexOf(".")));
                ((TextView) findViewById(R.id.tv_house_area)).setText(house.optString("area") + "㎡");
                ((TextView) findViewById(R.id.tv_house_floor)).setText(house.optString("floor"));
                ((TextView) findViewById(R.id.tv_house_address)).setText(house.optString("address"));
                RoomTagsAdapter tags = new RoomTagsAdapter(instance);
                // houseTag is a comma-separated string; an empty one passes null to the adapter,
                // otherwise e.g. "a,b" becomes the list [a, b].
                tags.setData(house.optString("houseTag").isEmpty() ? null : Arrays.asList(house.optString("houseTag").split(",")));
                ((GridView) findViewById(R.id.gridView_room_tags)).setAdapter(tags);

                rooms = JsonUtils.parseList(jsonObject, "rooms", new TypeToken<List<ReferHouseBean>>() {}.getType());
                NextRoomAdapter roomAdapter = new NextRoomAdapter(instance, false, rooms);
                roomAdapter.setSameRoomId(roomId);
                roomAdapter.setOnItemClickListener(new NextRoomAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Switching rooms swaps only roomId; sellId stays, so the same listing is
                        // queried again with the new room.
                        roomId = rooms.get(position).getRoomId();
                        load();
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                });
                ((RecyclerView) findViewById(R.id.recyclerView_house_other)).setAdapter(roomAdapter);

                nearby = JsonUtils.parseList(jsonObject, "nearby", new TypeToken<List<SearchHouseModel>>() {}.getType());
                // A fresh nearby adapter is built on each load rather than updating the old one.
                HouseDetailNearByAdapter nearbyAdapter = new HouseDetailNearByAdapter(instance);
                nearbyAdapter.setData(nearby);
                ((ListView) findViewById(R.id.listview_nearby_house_resource)).setAdapter(nearbyAdapter);
            }
        });
    }
}

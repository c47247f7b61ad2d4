/*
 * Fetches the matching rooms once in onCreate and shows them in a RecyclerView. The search is
 * built from the intent: the presence of completeHouse or singleHouse picks the rent type,
 * key_words supplies the text, and the city comes from preferences. The response replaces houses
 * and is handed to the adapter. The click handler reads houses at tap time, so it passes the
 * tapped room's sellId and roomId on.
 */
package com.belrelix.searchhouselibrary.search_house.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.searchhouselibrary.R;
import com.belrelix.searchhouselibrary.search_house.adapter.HouseFilterAdapter;
import com.belrelix.searchhouselibrary.search_house.encrypt.Sha256;
import com.belrelix.searchhouselibrary.search_house.http.HfqSearchHouseRequestCallBack;
import com.belrelix.searchhouselibrary.search_house.modle.SearchHouseModel;
import com.belrelix.searchhouselibrary.search_house.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 房源筛选: the rooms of the chosen city (prefs cityId) that are whole flats (extra completeHouse),
 * single rooms (extra singleHouse) or match the words of extra key_words; a tap opens the room's
 * HouseDetailActivity.
 */
public class FilterActivity extends BaseActivity {

    private List<SearchHouseModel> houses = new ArrayList<SearchHouseModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Intent intent = getIntent();
        // Only the presence of an extra counts, not its value. completeHouse wins if both are set,
        // giving 1; singleHouse alone gives 2; with neither, no rent type is chosen.
        String rentType = intent.hasExtra("completeHouse") ? "1" : intent.hasExtra("singleHouse") ? "2" : "";
        String keyWords = intent.hasExtra("key_words") ? intent.getStringExtra("key_words") : "";
        ((TextView) findViewById(R.id.tv_title)).setText("1".equals(rentType) ? "整租" : "2".equals(rentType) ? "合租" : keyWords);
        final View notFound = findViewById(R.id.search_notfound_linear);
        final HouseFilterAdapter adapter = new HouseFilterAdapter(this);
        adapter.setOnItemClickListener(new HouseFilterAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent detail = new Intent(instance, HouseDetailActivity.class);
                detail.putExtra("sellId", houses.get(position).getSellId());
                detail.putExtra("roomId", houses.get(position).getRoomId());
                startActivity(detail);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });
        RecyclerView houseRv = (RecyclerView) findViewById(R.id.recyclerView_house_filter);
        houseRv.setLayoutManager(new LinearLayoutManager(this));
        houseRv.setAdapter(adapter);

        // The city id defaults to 1 when none was ever stored, and the same id is passed to
        // Sha256.sign.
        String cityId = PrefrenceUtils.getString("cityId", "1");
        HfqParams params = new HfqParams();
        params.addParameter("cityId", cityId);
        params.addParameter("rentType", rentType);
        params.addParameter("keyWords", keyWords);
        Sha256.sign(params, cityId);
        hfqSearchHouseHttp.post("http://www.rentals.example/c/hzfapi/house/searchHouse/", params, new HfqSearchHouseRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                // The TypeToken carries the element type, SearchHouseModel, to the parser.
                houses = JsonUtils.parseList(jsonObject, "houseList", new TypeToken<List<SearchHouseModel>>() {}.getType());
                adapter.setData(houses);
                adapter.setLastPosition(houses.size());
                // An empty result shows the not-found panel, and any other result hides it.
                notFound.setVisibility(houses.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}

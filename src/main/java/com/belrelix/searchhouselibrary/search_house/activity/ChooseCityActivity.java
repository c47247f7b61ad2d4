/*
 * Shows the city list fetched from the server and returns the tapped city to its caller. onCreate
 * first wires the click handler, then posts the signed request. The success callback replaces
 * cities and builds a plain name adapter from it in the same order, so a row's position indexes
 * the same city in both. The click handler reads cities at tap time, so it sees the parsed list.
 */
package com.belrelix.searchhouselibrary.search_house.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.searchhouselibrary.R;
import com.belrelix.searchhouselibrary.search_house.encrypt.Sha256;
import com.belrelix.searchhouselibrary.search_house.fragment.SearchHouseFragment;
import com.belrelix.searchhouselibrary.search_house.http.HfqSearchHouseRequestCallBack;
import com.belrelix.searchhouselibrary.search_house.modle.CityChoiceModel;
import com.belrelix.searchhouselibrary.search_house.utils.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市: the cities of the house search; the one picked goes back to SearchHouseFragment
 * (result CITY_SELECT_RESULT_CODE with cityName, cityId and its selectPosition). The extra
 * selectPosition marks the city picked last time (-1: none).
 */
public class ChooseCityActivity extends BaseActivity {

    private ListView cityLv;
    /**
     * Starts empty and is replaced whole by the parsed response; until then there is no row to
     * tap.
     */
    private List<CityChoiceModel> cities = new ArrayList<CityChoiceModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        cityLv = (ListView) findViewById(R.id.llistview_choice_city);
        cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("cityName", cities.get(position).getCityName());
                data.putExtra("cityId", cities.get(position).getCityId());
                // The position is sent back so that the next opening can mark this row again.
                data.putExtra("selectPosition", position);
                setResult(SearchHouseFragment.CITY_SELECT_RESULT_CODE, data);
                finish();
            }
        });
        HfqParams params = new HfqParams();
        Sha256.sign(params, "");
        hfqSearchHouseHttp.post("http://www.rentals.example/c/hzfapi/loaction/city/getallcity/", params, new HfqSearchHouseRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                // Each response replaces the whole list rather than adding to it, and the names
                // below are built from it in the same order.
                cities = JsonUtils.parseCityChoiceList(jsonObject);
                List<String> names = new ArrayList<String>();
                for (CityChoiceModel city : cities) {
                    names.add(city.getCityName());
                }
                cityLv.setAdapter(new ArrayAdapter<String>(instance, R.layout.item_choice_city, R.id.tv_choice_city, names));
                cityLv.setItemChecked(getIntent().getIntExtra("selectPosition", -1), true);
            }
        });
    }
}

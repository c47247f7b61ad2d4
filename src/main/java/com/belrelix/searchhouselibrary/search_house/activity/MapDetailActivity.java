/*
 * Shows a map centred on a coordinate passed as two string extras and lets the user switch between
 * nearby keyword searches from three bottom tabs. onCreate parses the coordinate, wires the tabs,
 * registers this activity as the POI search listener and fires a first restaurant search. Results
 * arrive asynchronously in onGetPoiResult, which redraws the result markers and the house marker.
 * Tapping a result marker starts a detail search, whose answer appears as a toast. The map and
 * search objects exist only when both extras are non-empty, so the lifecycle methods null-check
 * them.
 */
package com.belrelix.searchhouselibrary.search_house.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.belrelix.commonlibrary.commonutil.DisplayUtil;
import com.belrelix.searchhouselibrary.R;
import com.belrelix.searchhouselibrary.search_house.mapapi.overlayutil.PoiOverlay;
import com.belrelix.searchhouselibrary.search_house.utils.SystemUtils;
import com.belrelix.searchhouselibrary.search_house.widget.MDviews.ButtonIcon;
import com.belrelix.searchhouselibrary.search_house.widget.SystemBarTintManager;

import java.util.ArrayList;

/**
 * 地图详情
 */
public class MapDetailActivity extends BaseFragmentActivity implements OnGetPoiSearchResultListener, View.OnClickListener {
    /**
     * Keywords sent to the nearby search, one per bottom tab.
     */
    private static final String RESTAURANT = "餐馆";
    private static final String ENTERTAINMENT = "娱乐";
    private static final String TRAFFIC = "公交";
    /**
     * bdA and bdB are the two frames of the animated house marker, built when the activity is
     * constructed and recycled in onDestroy.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_location_small_2); // 引导旗帜图标
    BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_location_small_1);//目的地旗帜图标
    /**
     * 25 dp converted to pixels and used as the title bar's top margin on KitKat and later, so the
     * title sits below the transparent status bar.
     */
    private int topHeight; //顶部高度
    private double latitude;
    private double longitude;
    private PoiSearch mPoiSearch = null;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    private GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用

    private LinearLayout llRestaurant;
    private LinearLayout llEntertainment;
    private LinearLayout llTraffic;
    private TextView tvCanyin;
    private TextView tvJiaotong;
    private TextView tvYule;
    private ImageView ivCanyin;
    private ImageView ivYule;
    private ImageView ivJiaotong;
    private ButtonIcon ivBack;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_detail);
        setTranslucentStatus(true);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);// 激活状态栏设置,使用状态栏透明的时候必须设置，不然布局出不来。
        tintManager.setStatusBarTintResource(R.color.title_transparent);// 设置颜色透明
        Intent pointIntent = getIntent();
        // Returning here leaves mMapView and mPoiSearch null and the tabs without listeners, so
        // the screen shows the bare layout.
        if (pointIntent == null || TextUtils.isEmpty(pointIntent.getStringExtra("latitude"))
                || TextUtils.isEmpty(pointIntent.getStringExtra("longitude"))
                ) {
            return;
        }
        // If parsing fails the trace is printed and the fields keep their current values (0.0 on
        // first creation), so the search below still runs around that point.
        try {
            latitude = Double.parseDouble(pointIntent.getStringExtra("latitude"));
            longitude = Double.parseDouble(pointIntent.getStringExtra("longitude"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        initView();
        initListener();
        // 初始化搜索模块，注册搜索事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        mMapView = (MapView) findViewById(R.id.map);
        mBaiduMap = mMapView.getMap();
        // Zoom 16 is set before the first search; centring on the house happens later, when a
        // successful result calls initSetAddressPoint.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);//设置缩放参数
        mBaiduMap.setMapStatus(msu);
        //先搜索出餐馆
        nearbySearch(latitude, longitude, RESTAURANT, 0);
        //默认选择餐饮
        clearStatus();
        tvCanyin.setTextColor(getResources().getColor(R.color.main_color));
        ivCanyin.setImageResource(R.mipmap.map_restaurant_pressed);
    }

    private void initListener() {
        llRestaurant.setOnClickListener(this);
        llEntertainment.setOnClickListener(this);
        llTraffic.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab starts a fresh page-0 search and moves the highlight at once; the map keeps the
        // previous markers until the asynchronous result arrives.
        if (v == llRestaurant) {
            nearbySearch(latitude, longitude, RESTAURANT, 0);
            clearStatus();
            tvCanyin.setTextColor(getResources().getColor(R.color.main_color));
            ivCanyin.setImageResource(R.mipmap.map_restaurant_pressed);
        } else if (v == llEntertainment) {
            nearbySearch(latitude, longitude, ENTERTAINMENT, 0);
            clearStatus();
            tvYule.setTextColor(getResources().getColor(R.color.main_color));
            ivYule.setImageResource(R.mipmap.map_entertainment_pressed);
        } else if (v == llTraffic) {
            nearbySearch(latitude, longitude, TRAFFIC, 0);
            clearStatus();
            tvJiaotong.setTextColor(getResources().getColor(R.color.main_color));
            ivJiaotong.setImageResource(R.mipmap.map_traffic_pressed);
        } else if (v == ivBack) {
            finish();
        }
    }

    /**
     * 画出房屋标记
     */
    private void initSetAddressPoint() {
        // Runs after mBaiduMap.clear() in onGetPoiResult, so the house marker is redrawn after
        // every successful search instead of vanishing with the old results.
        LatLng llA = new LatLng(latitude, longitude);
        ArrayList<BitmapDescriptor> giflist = new ArrayList<>();
        giflist.add(bdA);
        giflist.add(bdB);
        // Both frames are given to one marker with period 20, so the icon alternates between them;
        // zIndex 0 sets its drawing order against other overlays.
        MarkerOptions markerOptions1 = new MarkerOptions().position(llA).icons(giflist).zIndex(0).period(20);
        // Anchor (0.5, 1) places the bottom centre of the icon on the coordinate, so the pin's tip
        // marks the house.
        markerOptions1.anchor(0.5f, 1f);//设置图层中心
        mBaiduMap.addOverlay(markerOptions1);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(llA));
    }

    /**
     * Bottom条目的状态
     */
    private void clearStatus() {
        tvCanyin.setTextColor(getResources().getColor(R.color.black));
        ivCanyin.setImageResource(R.mipmap.map_restaurant_normal);
        tvYule.setTextColor(getResources().getColor(R.color.black));
        ivYule.setImageResource(R.mipmap.map_entertainment_normal);
        tvJiaotong.setTextColor(getResources().getColor(R.color.black));
        ivJiaotong.setImageResource(R.mipmap.map_traffic_normal);
    }

    private void initView() {
        DisplayUtil.init(this.instance);
        topHeight = DisplayUtil.dp2px(25.0f);
        RelativeLayout title_layout = (RelativeLayout) findViewById(R.id.title_layout);

        // Below KitKat no top margin is added; from KitKat on, the layout extends under the
        // transparent status bar and needs the topHeight offset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            SystemUtils.setMargins(title_layout, 0, 0, 0, 0);
        } else {
            SystemUtils.setMargins(title_layout, 0, topHeight, 0, 0);
        }
        tvCanyin = (TextView) findViewById(R.id.tv_canyin);
        tvJiaotong = (TextView) findViewById(R.id.tv_jiaotong);
        tvYule = (TextView) findViewById(R.id.tv_yule);
        ivCanyin = (ImageView) findViewById(R.id.iv_canyin_icon);
        ivJiaotong = (ImageView) findViewById(R.id.iv_jiaotong_icon);
        ivYule = (ImageView) findViewById(R.id.iv_yule_icon);
        llRestaurant = (LinearLayout) findViewById(R.id.ll_map_restaurant);
        llEntertainment = (LinearLayout) findViewById(R.id.ll_map_entertainment);
        llTraffic = (LinearLayout) findViewById(R.id.ll_map_traffic);
        ivBack = (ButtonIcon) findViewById(R.id.iv_map_detail_back);
    }


    /**
     * Forwarding lifecycle calls to the MapView is guarded because the view is never looked up
     * when onCreate returned early.
     */
    @Override
    protected void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The search and the map are released first; the marker bitmaps are recycled last, after
        // the map that draws them is destroyed.
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
        bdA.recycle();
        bdB.recycle();
    }

    /**
     * Nothing extra is saved; after recreation the coordinate is read again from the same intent
     * in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // A null or not-found result shows a toast and leaves the current markers in place; other
        // error codes fall through both checks and change nothing.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Clearing removes the previous category's markers and the house marker, and each new
            // overlay replaces the marker click listener.
            mBaiduMap.clear();
            PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result);
            overlay.addToMap();
            initSetAddressPoint();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // Failed detail lookups show an apology toast; successful ones show "name: address".
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, result.getName() + ": " + result.getAddress(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Searches within 10000 metres of the point, at most 30 results per page; every caller asks
     * for page 0, so only the first 30 matches are ever drawn.
     */
    private void nearbySearch(double latitude, double longitude, String keyWords, int page) {
        PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
        nearbySearchOption.location(new LatLng(latitude, longitude));
        nearbySearchOption.keyword(keyWords);
        nearbySearchOption.radius(10000);
        nearbySearchOption.pageNum(page);
        nearbySearchOption.pageCapacity(30);
        mPoiSearch.searchNearby(nearbySearchOption);
    }

    /**
     * Overlay that turns a tap on a result marker into a detail search for that place.
     */
    private class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            // index points into the result list the overlay was built from, and that entry's uid
            // selects which place the detail search looks up.
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            mPoiSearch.searchPoiDetail((new PoiDetailSearchOption())
                    .poiUid(poi.uid));
            // Returning true reports the marker tap as handled.
            return true;
        }
    }
}

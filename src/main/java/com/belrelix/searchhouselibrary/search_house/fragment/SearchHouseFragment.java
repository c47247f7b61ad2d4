/*
 * Drives a house-search tab that locates the device, resolves the city to a server city id, then
 * loads recommended houses and hot apartments for it. After the views are wired, the Baidu
 * location client is started, and its callback sets the city labels and calls getCityList. The
 * city-list callback matches the located name to a city id, saves it in preferences, then fires
 * GetHouseListData and setupSimpleList, whose callbacks fill the vertical list and the horizontal
 * grid. Picking a city in ChooseCityActivity, pull-to-refresh and the retry button rerun the two
 * house requests with the shared cityId. A scroll listener keeps a floating copy of the search bar
 * pinned at the top.
 */
package com.belrelix.searchhouselibrary.search_house.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belrelix.commonlibrary.commonbase.SearchHouseConstants;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqSearchHouseHttp;
import com.belrelix.commonlibrary.commonutil.DisplayUtil;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.XProgressDialog;
import com.belrelix.searchhouselibrary.R;
import com.belrelix.searchhouselibrary.search_house.activity.ChooseCityActivity;
import com.belrelix.searchhouselibrary.search_house.activity.FilterActivity;
import com.belrelix.searchhouselibrary.search_house.activity.HouseDetailActivity;
import com.belrelix.searchhouselibrary.search_house.activity.SearchActivity;
import com.belrelix.searchhouselibrary.search_house.adapter.MyLinearLayoutForListAdapter;
import com.belrelix.searchhouselibrary.search_house.adapter.NearbyHouseReasourceAdapter;
import com.belrelix.searchhouselibrary.search_house.adapter.RecommenditemAdapter;
import com.belrelix.searchhouselibrary.search_house.encrypt.Sha256;
import com.belrelix.searchhouselibrary.search_house.http.HfqSearchHouseRequestCallBack;
import com.belrelix.searchhouselibrary.search_house.modle.CityChoiceModel;
import com.belrelix.searchhouselibrary.search_house.modle.HotHouseModel;
import com.belrelix.searchhouselibrary.search_house.modle.RecommendHouseModel;
import com.belrelix.searchhouselibrary.search_house.utils.JsonUtils;
import com.belrelix.searchhouselibrary.search_house.utils.SystemUtils;
import com.belrelix.searchhouselibrary.search_house.widget.MDviews.LayoutRipple;
import com.belrelix.searchhouselibrary.search_house.widget.MyScrollView_For_Main;
import com.belrelix.searchhouselibrary.search_house.widget.swipeview.SwipeRefreshLayout;
import com.belrelix.searchhouselibrary.search_house.widget.swipeview.SwipeRefreshLayoutDirection;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 找房（Tab）
 */
@Route(path = "/fragment/search/house")
public class SearchHouseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MyScrollView_For_Main.OnScrollListener {

    /**
     * Registered with the location client in setLocationOption; its callback is what starts the
     * first network load.
     */
    public MyLocationListener myListener = new MyLocationListener();

    /**
     * Coordinates from the most recent location fix, also saved to preferences under "longitude"
     * and "latitude".
     */
    private double lat, lng;

    private SwipeRefreshLayout mSwipeLayout;

    //标题栏

    private List<RecommendHouseModel> recommendHouseModelList;

    /**
     * Wraps the loading layout; its retry click reruns both house requests with the current
     * cityId, without reloading the city list.
     */
    private LoadViewUtils mLoadView;

    private RecommenditemAdapter adapter;

    private MyScrollView_For_Main main_sv;

    private EditText seach_tv;

    /**
     * Copy of seach_tv placed in the floating bar linear_for_scroll; both fields open the search
     * screen.
     */
    private EditText seach_tv_for_scroll;

    private TextView city_tv;
    private TextView city_tv_for_scroll;
    private LocationClient client = null;

    /**
     * Floating bar that onScroll moves and shows once the scroll offset passes 40 px.
     */
    private LinearLayout linear_for_scroll;

    private LinearLayout content_linea;

    private NearbyHouseReasourceAdapter houseListAdapter;

    private ViewGroup.LayoutParams params;

    private LinearLayout search_linear;

    private LinearLayout content_linear;

    private View view_line;

    /**
     * 25 dp converted to pixels, used as the top margin of the refresh layout.
     */
    private int topHeight;

    //热门房源

    private MyLinearLayoutForListAdapter mian_house_lv;

    private GridView recommed_lv;

    private LayoutRipple apartment_linear;

    private LayoutRipple sigleroom_linear;

    /**
     * Parsed hot apartments; the grid click handler reads apartment names from this field by
     * position.
     */
    private List<HotHouseModel> hotHouseModels;

    /**
     * 可选城市列表
     */
    private List<CityChoiceModel> cityChoiceModels;

    private String province, city, districe; //省份 、城市、 地区

    /**
     * Server city id sent with both house requests; when it is empty those methods send "1" and
     * also write "1" back here.
     */
    private String cityId; //城市ID

    /**
     * Result code that onActivityResult requires before it applies a city choice.
     */
    public final static int CITY_SELECT_RESULT_CODE = 100;//选择返回时
    /**
     * Request code used when opening ChooseCityActivity.
     */
    public final static int CITY_SELECT_REQUEST_CODE = 101;//选择请求时

    private XProgressDialog xProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_searchhouse, null);
        recommendHouseModelList = new ArrayList<RecommendHouseModel>();
        // Shown by getCityList and dismissed by callbackCity on both success and failure.
        xProgressDialog = new XProgressDialog(getActivity());
        initView(view);
        // Must run after initView, because the location callback writes into the city label views.
        setLocationOption();
        return view;
    }

    private void initView(View view) {
        // 刷新和加载控件
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh_container);
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        mSwipeLayout.setSize(1);
        mSwipeLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
        mSwipeLayout.setOnRefreshListener(this);
        linear_for_scroll = (LinearLayout) view.findViewById(R.id.linear_for_scroll);
        search_linear = (LinearLayout) view.findViewById(R.id.search_linear);
        content_linear = (LinearLayout) view.findViewById(R.id.content_linear);
        content_linea = (LinearLayout) view.findViewById(R.id.content_linea);
        view_line = (View) view.findViewById(R.id.view_line);
        city_tv = (TextView) view.findViewById(R.id.city_tv);
        city_tv.setCompoundDrawablePadding(10);
        city_tv.setOnClickListener(clickListener);
        seach_tv = (EditText) view.findViewById(R.id.seach_tv);
        // TYPE_NULL keeps the soft keyboard from opening, so the field behaves as a button that
        // opens SearchActivity.
        seach_tv.setInputType(InputType.TYPE_NULL);
        seach_tv.setOnClickListener(clickListener);
        city_tv_for_scroll = (TextView) view.findViewById(R.id.city_tv_for_scroll);
        city_tv_for_scroll.setCompoundDrawablePadding(15);
        city_tv_for_scroll.setOnClickListener(clickListener);
        seach_tv_for_scroll = (EditText) view.findViewById(R.id.seach_tv_for_scroll);
        seach_tv_for_scroll.setInputType(InputType.TYPE_NULL);
        seach_tv_for_scroll.setOnClickListener(clickListener);
        // Retry handler for the failure layout shown when the city list request fails.
        mLoadView = new LoadViewUtils(getActivity(), (RelativeLayout) view.findViewById(R.id.loading_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetHouseListData();
                setupSimpleList();
            }
        });
        main_sv = (MyScrollView_For_Main) view.findViewById(R.id.main_sv);
        main_sv.setOnScrollListener(this);
        // Runs after every layout pass, so the floating bar is placed for the current scroll
        // offset even before the user scrolls; the listener is never removed.
        view.findViewById(R.id.parent_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScroll(main_sv.getScrollY());// 初始就主动调用一次onScroll
                System.out.println(main_sv.getScrollY());
            }
        });
        apartment_linear = (LayoutRipple) view.findViewById(R.id.apartment_linear);
        sigleroom_linear = (LayoutRipple) view.findViewById(R.id.sigleroom_linear);
        apartment_linear.setOnClickListener(clickListener);
        sigleroom_linear.setOnClickListener(clickListener);
        recommed_lv = (GridView) view.findViewById(R.id.recommed_lv);
        mian_house_lv = (MyLinearLayoutForListAdapter) view.findViewById(R.id.mian_house_lv);
        mian_house_lv.setFocusable(false);
        DisplayUtil.init(getActivity());
        topHeight = DisplayUtil.dp2px(25);
        // Below API 19 the top margin is 0, otherwise topHeight.
        SystemUtils.setMargins(mSwipeLayout, 0, Build.VERSION.SDK_INT < 19 ? 0 : topHeight, 0, 0);
    }

    /**
     * 调用百度地图定位
     */
    private void setLocationOption() {
        // Builds the location client, registers myListener and starts it; onDestroy stops it.
        client = new LocationClient(getActivity());
        client.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Coordinates come back in the bd09ll system, so lat and lng are stored in that system.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Address data is requested so that getCity can return a name; without it the Beijing
        // fallback branch is taken.
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        client.setLocOption(option);
        client.start();
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                if (!TextUtils.isEmpty(location.getCity())) {
                    // Drops the last character of the city name, for example "北京市" becomes "北京",
                    // so it can be matched with contains against the server city names.
                    city = location.getCity().substring(0, location.getCity().length() - 1);
                }
                lat = location.getLatitude();
                lng = location.getLongitude();
                // If this fix has no city name, city keeps any earlier value.
                if (!TextUtils.isEmpty(city)) {
                    city_tv_for_scroll.setText(city);
                    city_tv.setText(city);
                    getCityList();
                } else {
                    city_tv_for_scroll.setText("北京");
                    city_tv.setText("北京");
                    // Fallback path: the label shows Beijing and cityId is read from preferences,
                    // defaulting to "1".
                    cityId = PrefrenceUtils.getString("cityId", String.valueOf(1));
                    getCityList();
                }
                // Coordinates are saved on every non-null fix, whether or not a city was found.
                PrefrenceUtils.put("longitude", lng);
                PrefrenceUtils.put("latitude", lat);
            }
        }

        /**
         * Empty handler; POI results are ignored.
         */
        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    /**
     * Shared by all clickable views and dispatches on view identity; both city labels and both
     * search fields have the same behaviour.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == city_tv) {
                Intent intent = new Intent(getActivity(), ChooseCityActivity.class);
                // Passes the last position returned by the city picker, or -1 when there is none.
                intent.putExtra("selectPosition", mSelectPosition);
                startActivityForResult(intent, CITY_SELECT_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
            } else if (v == city_tv_for_scroll) {
                Intent intent = new Intent(getActivity(), ChooseCityActivity.class);
                intent.putExtra("selectPosition", mSelectPosition);
                startActivityForResult(intent, CITY_SELECT_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);

            } else if (v == seach_tv) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Request code 0; onActivityResult ignores this result unless its resultCode
                // equals CITY_SELECT_RESULT_CODE.
                startActivityForResult(intent, 0);
            } else if (v == seach_tv_for_scroll) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivityForResult(intent, 0);
            } else if (v == apartment_linear) {
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                // The extra key and its value are the same string; the whole-apartment mode is
                // marked by which key is present.
                intent.putExtra("completeHouse", "completeHouse");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else if (v == sigleroom_linear) {
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                intent.putExtra("singleHouse", "singleHouse");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    };

    /**
     * 查询可选城市列表
     */
    private void getCityList() {
        // The list created here is replaced by the parsed result in callbackCity.
        xProgressDialog.show();
        cityChoiceModels = new ArrayList<CityChoiceModel>();
        String TIMESTAMP = String.valueOf(System.currentTimeMillis());
        String aptyp = "110000";
        // Signature is the SHA-256 of aptyp, app version, the fixed secret and the timestamp
        // joined with no separators; cityId is not part of it here, unlike the two house requests.
        // The same timestamp is sent as ts.
        String SIGN = aptyp + SearchHouseConstants.appver + "YOUR_APP_SECRET" + TIMESTAMP;
        String sign = Sha256.Encode("sha256", SIGN);
        HfqParams params = new HfqParams();
        params.addParameter("ts", TIMESTAMP);
        params.addParameter("sign", sign);
        hfqHotHouseHttp.post("http://www.rentals.example/c/hzfapi/loaction/city/getallcity/", params, callbackCity);
    }

    /**
     * 推荐房源请求
     */
    private void GetHouseListData() {
        HfqParams params = new HfqParams();
        // An empty cityId falls back to "1", which is also stored back into the field before it is
        // signed.
        if (!TextUtils.isEmpty(cityId)) {
            params.addParameter("cityId", cityId);
        } else {
            cityId = "1";
            params.addParameter("cityId", String.valueOf(1));
        }
        String TIMESTAMP = String.valueOf(System.currentTimeMillis());
        String aptyp = "110000";
        // cityId sits between the app version and the secret, so the field and the parameter must
        // hold the same value or the signature will not match.
        String SIGN = aptyp + SearchHouseConstants.appver + cityId + "YOUR_APP_SECRET" + TIMESTAMP;
        String sign = Sha256.Encode("sha256", SIGN);
        params.addParameter("ts", TIMESTAMP);
        params.addParameter("sign", sign);
        hfqHotHouseHttp.post("http://www.rentals.example/c/hzfapi/house/getRecommendHouse/", params, requestRecommendHouseCallBack);
    }

    /**
     * 动态设置GridView的显示长度
     */
    private void setGridView(GridView gv, int length, int size) {
        // Lays the grid out as one horizontal row. Example: length 158, size 3, density 2.0 gives
        // width (158+4)*3*2 = 972 px and column width 316 px; the extra 4 dp per column leaves
        // room beyond the column width. When size is 0 the width is 0.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;// 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        int gridviewWidth = (int) ((length + 4) * size * density);
        int itemWidth = (int) (length * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gv.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
        gv.setColumnWidth(itemWidth); // 设置列表项宽
        gv.setHorizontalSpacing(5); // 设置列表项水平间距
        gv.setStretchMode(GridView.NO_STRETCH);
        // One column per item keeps every item on a single row that scrolls sideways.
        gv.setNumColumns(size); // 设置列数量=列表集合数
    }

    /**
     * 热门公寓请求
     */
    private void setupSimpleList() {
        HfqParams params = new HfqParams();
        if (!TextUtils.isEmpty(cityId)) {
            params.addParameter("cityId", cityId);
        } else {
            cityId = "1";
            params.addParameter("cityId", String.valueOf(1));
        }
        String TIMESTAMP = String.valueOf(System.currentTimeMillis());
        String aptyp = "110000";
        String SIGN = aptyp + SearchHouseConstants.appver + cityId + "YOUR_APP_SECRET" + TIMESTAMP;
        String sign = Sha256.Encode("sha256", SIGN);
        params.addParameter("ts", TIMESTAMP);
        params.addParameter("sign", sign);
        hfqHotHouseHttp.post("http://www.rentals.example/c/hzfapi/house/getHotApartment/", params, requestHotHouseCallBack);
    }

    /**
     * One HTTP helper shared by the city, recommended-house and hot-apartment requests.
     */
    protected HfqSearchHouseHttp hfqHotHouseHttp = new HfqSearchHouseHttp();

    /**
     * 热门房源请求
     */
    private RequestCallBack requestHotHouseCallBack = new HfqSearchHouseRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // Showing the content and clearing the loading layout here lets this request alone
            // reveal the page after a retry.
            content_linea.setVisibility(View.VISIBLE);
            mLoadView.clearLoadingLayout();
            hotHouseModels = new ArrayList<HotHouseModel>();
            // The empty list assigned just above is replaced by the parsed one.
            hotHouseModels = JsonUtils.parseHotHouseModelList(jsonObject);
            adapter = new RecommenditemAdapter(getActivity());
            adapter.setData(hotHouseModels);
            // The grid width is recalculated on each response from the new item count, at 158 dp
            // per item.
            setGridView(recommed_lv, 158, hotHouseModels.size());
            recommed_lv.setAdapter(adapter);
            recommed_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), FilterActivity.class);
                    // Reads the current hotHouseModels field at click time, so a refresh that
                    // replaces the field changes what each position maps to.
                    String KEY_WORDS = hotHouseModels.get(position).getApartmentName();
                    intent.putExtra("key_words", KEY_WORDS);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // On failure the page is left as it is; no fail layout is shown.
            super.onFailure(e, s);
        }
    };

    /**
     * 可选城市列表请求
     */

    private RequestCallBack callbackCity = new HfqSearchHouseRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // Dismisses the dialog that getCityList opened.
            xProgressDialog.dismiss();
            mLoadView.clearLoadingLayout();
            content_linea.setVisibility(View.VISIBLE);
            // Hidden here; onScroll shows it again once the scroll offset passes 40 px.
            linear_for_scroll.setVisibility(View.GONE);
            cityChoiceModels = JsonUtils.parseCityChoiceList(jsonObject);
            // When parsing returns null, no house requests are sent and the page stays as it is.
            if (null != cityChoiceModels) {
                for (int i = 0; i < cityChoiceModels.size(); i++) {
                    // Every city whose name contains the located name sets cityId, so the last
                    // match wins. For example "北京" matches "北京市". With no located name, only the
                    // labels change and cityId keeps its fallback value.
                    if (!TextUtils.isEmpty(city)) {
                        if (cityChoiceModels.get(i).getCityName().contains(city)) {
                            city_tv_for_scroll.setText(city);
                            city_tv.setText(city);
                            cityId = cityChoiceModels.get(i).getCityId();
                            PrefrenceUtils.put("cityId", cityId);
                        }
                    } else {
                        city_tv_for_scroll.setText("北京");
                        city_tv.setText("北京");
                    }
                }
                // Both house requests run after the loop, with the matched cityId or, if nothing
                // matched, the earlier value.
                GetHouseListData();
                setupSimpleList();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            xProgressDialog.dismiss();
            // Hides the content and shows the fail layout; its retry reruns only the house
            // requests.
            linear_for_scroll.setVisibility(View.GONE);
            content_linea.setVisibility(View.GONE);
            mLoadView.showFailLayout();
        }
    };

    /**
     * 推荐房源请求回调
     */
    private RequestCallBack requestRecommendHouseCallBack = new HfqSearchHouseRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            mLoadView.clearLoadingLayout();
            content_linea.setVisibility(View.VISIBLE);
            // The cleared list is then replaced by the newly parsed one.
            recommendHouseModelList.clear();
            recommendHouseModelList = JsonUtils.parseRecommendHouseModelList(jsonObject);
            houseListAdapter = new NearbyHouseReasourceAdapter(getActivity());
            houseListAdapter.notifyDataSetChanged();
            houseListAdapter.setData(null);
            // Clears the existing rows before the new adapter is attached.
            mian_house_lv.removeAllViews();
            houseListAdapter.setData(recommendHouseModelList);
            mian_house_lv.setAdapter(houseListAdapter);
            mian_house_lv.setOnItemClickListener(new MyLinearLayoutForListAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(View v, Object obj, int position) {
                    Intent intent = new Intent(getActivity(), HouseDetailActivity.class);
                    // Reads ids from recommendHouseModelList by position when the row is clicked.
                    String sellId = recommendHouseModelList.get(position).getSellId();
                    String roomId = recommendHouseModelList.get(position).getRoomId();
                    intent.putExtra("sellId", sellId);
                    intent.putExtra("roomId", roomId);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
        }
    };

    /**
     * Last position returned by ChooseCityActivity, or -1; it is sent back to the picker on the
     * next open.
     */
    private int mSelectPosition = -1;

    /**
     * 城市选择的返回处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result without data, such as backing out of either screen, resets the saved
        // selection to -1.
        if (data == null) {
            //返回或退出程序时
            mSelectPosition = -1;
            return;
        }

        // Only resultCode is checked, so a result from SearchActivity with this code would be
        // handled the same way.
        if (resultCode == CITY_SELECT_RESULT_CODE) {
            //城市的选择返回时的
            String cityName = data.getStringExtra("cityName");
            cityId = data.getStringExtra("cityId");
            mSelectPosition = data.getIntExtra("selectPosition", -1);
            city_tv.setText(cityName);
            city_tv_for_scroll.setText(cityName);
            // With an empty cityId the labels still change, but nothing is saved or reloaded.
            if (!TextUtils.isEmpty(cityId)) {
                PrefrenceUtils.put("cityId", cityId);
                // "version" is reset to 0 on every city change.
                PrefrenceUtils.put("version", 0);
                GetHouseListData();
                setupSimpleList();
            }
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // Waits 2 s, sends both requests, then stops the spinner without waiting for their
        // responses.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupSimpleList();
                GetHouseListData();
                mSwipeLayout.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onScroll(int scrollY) {
        // Pins the floating bar. Example: with search_linear top at 200, scrollY 50 gives 200 and
        // scrollY 300 gives 300, so once its original position scrolls away the bar follows the
        // scroll offset.
        int mBuyLayout2ParentTop = Math.max(scrollY, search_linear.getTop());
        linear_for_scroll.layout(0, mBuyLayout2ParentTop, linear_for_scroll.getWidth(), mBuyLayout2ParentTop + linear_for_scroll.getHeight());
        // Above 40 px the floating bar and divider are shown; at 40 px or below both are hidden.
        if (scrollY > 40) {
            view_line.setVisibility(View.VISIBLE);
            linear_for_scroll.setVisibility(View.VISIBLE);
        } else {
            view_line.setVisibility(View.GONE);
            linear_for_scroll.setVisibility(View.GONE);
        }
    }

    /**
     * 获取传入字符串在数组中的位置
     */
    private int getPosition(String[] arr, String value) {
        // Returns the last index whose element equals value, or 0 when none does, which looks the
        // same as a match at index 0; value must not be null.
        int p = 0;
        for (int i = 0; i < arr.length; i++) {
            if (value.equals(arr[i])) {
                p = i;
            }
        }
        return p;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location client that onCreateView started.
        client.stop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the tab is hidden, the refresh layout gets the topHeight top margin on every API
        // level; nothing changes when the tab is shown.
        if (hidden) {
            if (Build.VERSION.SDK_INT > 19) {
                SystemUtils.setMargins(mSwipeLayout, 0, topHeight, 0, 0);
            } else {
                SystemUtils.setMargins(mSwipeLayout, 0, topHeight, 0, 0);
            }
        }
    }
}

/*
 * Shows and edits a user's work information: job status, title, income band, company name, area,
 * street address, email and phone. On create it first asks for the province/city/district list.
 * Only after that reply or its failure is handled does it fetch the saved job info and fill the
 * form, so the area picker is usually built before setData positions it. The area picker, the
 * saved job data and the device location all go through setOptionAddress, which writes the shared
 * p/c/d positions and the area text. Submitting checks each field in turn, splits the area text on
 * spaces into three parts and posts the form.
 */
package com.belrelix.pay.business.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.StringUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.ClearEditText;
import com.belrelix.pay.R;
import com.belrelix.pay.business.dialog.BusinessDialog;
import com.belrelix.pay.business.dialog.IncomeDialog;
import com.belrelix.pay.business.model.AddressModel;
import com.belrelix.pay.business.model.JobModel;
import com.belrelix.pay.business.model.UserAuthModel;
import com.belrelix.pay.business.pickerview.OptionsPickerView;
import com.belrelix.pay.business.utils.ArrayListUtils;
import com.belrelix.pay.business.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Handles every click on the screen itself and receives the income dialog's choice through
 * onOptionsSelect.
 */
public class WorkAuthActivity extends BaseActivity implements View.OnClickListener, IncomeDialog.OnOptionsSelectListener {

    private TextView tvTitle;
    private TextView tvOnJob;// 在职
    private TextView tvWaitJob;// 待业
    private ClearEditText etJob; // 工作职位
    private TextView tvIncome; // 税后收入
    private LinearLayout llIncome; // 收入选择
    private ClearEditText etCompany; // 公司全称
    private LinearLayout llPosition; // 所在地区
    private TextView etPostion;
    private ClearEditText etCompanyPos; // 公司地址
    private ClearEditText etMaile;// 公司邮箱
    private ClearEditText etPhone;// 公司电话
    private Button btnCommit;
    private OptionsPickerView addressOptions;

    // 提交 信息
    private boolean isSelect = true;
    /**
     * Value sent as job_status: 1 for on-job and 0 for waiting. It is always set together with
     * isSelect, which drives the button styling in updateState.
     */
    private int selectStr = 1;

    // 回显
    private UserAuthModel mUserModel;
    private JobModel mJobModel;

    private IncomeDialog incomeDialog;
    /**
     * Income labels shown to the user. A picker index is a position in this list; the server's
     * code for that band is kept separately in mIncomIndex.
     */
    private ArrayList<String> mList = ArrayListUtils.crateArrayList("1000元以下",
            "1000 ~ 2000 元", "2000 ~ 3000 元", "3000 ~ 4000 元", "4000 ~ 6000 元", "6000 ~ 10000 元", "10000元以上");

    // 收入标记
    private int mIncomIndex;
    // 地址
    private ArrayList<String> ProvinceList = new ArrayList<String>();
    /**
     * Parallel to ProvinceList: CitiesList.get(i) holds the city names of province i, in the same
     * order.
     */
    private ArrayList<ArrayList<String>> CitiesList = new ArrayList<ArrayList<String>>();
    /**
     * DistrictList.get(i).get(j) holds the district names of city j in province i, so all three
     * lists share the first index.
     */
    private ArrayList<ArrayList<ArrayList<String>>> DistrictList = new ArrayList<ArrayList<ArrayList<String>>>();

    /**
     * Current picker positions, shared by the picker listener, setData and setOptionAddress. They
     * start at 0 and are only set to indexes found in the three lists.
     */
    private int p_position = 0;
    private int c_position = 0;
    private int d_position = 0;

    /**
     * Form container, hidden while the load-failure layout is shown and shown again after the job
     * info loads.
     */
    private ScrollView llRootView;
    private LoadViewUtils mLoadView;

    public static void toIntent(Context context) {
        Intent intent = new Intent(context, WorkAuthActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_auth);
        initView();
        // Only the area request starts here; the job info request is chained from its callback.
        reqAddress();
    }

    private void reqGetJobInfos() {
        HfqParams params = new HfqParams();
        params.addParameter("api_url", "/v1/api/user/credit/company/detail/");
        hfqHttp.get("https://gateway.pay.example/c/pdl", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                loadSuccess();
                mJobModel = JsonUtils.parseJobAuth(jsonObject);
                setData();
            }
            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                loadFailed();
            }
        });
    }

    private void reqAddress() {
        HfqParams params = new HfqParams();
        // Sends the stored area-list version, 0 when none is stored, so the reply's needUpdate
        // flag can tell whether the cached list is still current.
        int version = PrefrenceUtils.getInt("address_version", 0);
        params.addParameter("district_version", version + "");
        params.addParameter("api_url", "/v1/api/user/location/areainfo/");
        hfqHttp.get("https://gateway.pay.example/c/pdl", params, addressCallBack);
    }

    private HfqRequestCallBack addressCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            hiddenXProgressBar();
            JSONObject json = jsonObject.optJSONObject("province_citys");
            // The new version is stored before needUpdate is checked, so the next request reports
            // this reply's version.
            PrefrenceUtils.put("address_version", json.optInt("version"));
            // When needUpdate is 1, the whole reply is cached under addressStr, parsed, and
            // location lookup is started. Otherwise the cached copy from an earlier reply is
            // parsed, if one exists.
            if (json.optInt("needUpdate") == 1) {
                PrefrenceUtils.put("addressStr", jsonObject.toString());
                String addressStr = PrefrenceUtils.getString("addressStr", "");
                if (!TextUtils.isEmpty(addressStr)) {
                    initAddressStr(addressStr);
                    setLocationOption();
                }
            } else {
                String addressStr = PrefrenceUtils.getString("addressStr", "");
                if (!addressStr.equals("")) {
                    initAddressStr(addressStr);
                }
            }
            // Requested only after the area lists are built, so setData can match the saved area
            // against them.
            reqGetJobInfos();
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // On failure, the cached list from an earlier run is used if present, and the job info
            // is still requested.
            hiddenXProgressBar();
            String addressStr = PrefrenceUtils.getString("addressStr", "");
            if (!addressStr.equals("")) {
                initAddressStr(addressStr);
                setLocationOption();
            }
            reqGetJobInfos();
        }
    };

    /**
     * Parses the cached reply into the three parallel name lists and builds a new picker over
     * them. Any parse error is swallowed, so the picker may stay null, and showAddressDialog then
     * does nothing.
     */
    private void initAddressStr(String jsonStr){
        if(!TextUtils.isEmpty(jsonStr)){
            try {
                JSONObject json = new JSONObject(jsonStr);
                AddressModel model = JsonUtils.parseAddressDetails(json);
                ArrayList<AddressModel.ProvinceModel> plp = model.getProvinces();
                // The lists are cleared first, so parsing again after a retry replaces the entries
                // instead of appending to them.
                ProvinceList.clear();
                CitiesList.clear();
                DistrictList.clear();
                // Example: a province with two cities adds one name to ProvinceList, a two-name
                // list to CitiesList and a list of two district lists to DistrictList.
                for (AddressModel.ProvinceModel pitem : plp) {
                    ArrayList<ArrayList<String>> dll = new ArrayList<ArrayList<String>>();
                    ProvinceList.add(pitem.getProvinceName());
                    ArrayList<String> cl = new ArrayList<String>();
                    ArrayList<AddressModel.CityModel> clp = pitem.getCities();
                    for (AddressModel.CityModel citem : clp) {
                        cl.add(citem.getCityName());
                        ArrayList<String> dl = new ArrayList<String>();
                        ArrayList<AddressModel.DistrictModel> dlp = citem.getDistricts();
                        for (AddressModel.DistrictModel ditem : dlp) {
                            dl.add(ditem.getDistrictName());
                        }
                        dll.add(dl);
                    }
                    CitiesList.add(cl);
                    DistrictList.add(dll);
                }
                //三级联动效果
                addressOptions = new OptionsPickerView<String>(this);
                //设置三级联动效果
                addressOptions.setPicker(ProvinceList, CitiesList, DistrictList, true);
                addressOptions.setCyclic(false);
                addressOptions.setCancle(true);
                //监听确定选择按钮
                addressOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int provincePosition, int cityPosition,
                                                int districtPosition) {
                        try {
                            p_position = provincePosition;
                            c_position = cityPosition;
                            d_position = districtPosition;
                            // Writes "province city district" with single spaces; reqPostJobInfos
                            // later splits on those spaces to get the three submitted fields.
                            etPostion.setText(ProvinceList.get(provincePosition)
                                    + " " + CitiesList.get(provincePosition).get(cityPosition)
                                    + " " + DistrictList.get(provincePosition).get(cityPosition).get(districtPosition));
                            etPostion.setTextColor(getResources().getColor(R.color.app_font_333));
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Copies the fetched job info into the form. If the model could not be parsed (null), the form
     * is left as it is.
     */
    private void setData() {
        if (mJobModel != null) {
            // Any status other than 1 is shown as waiting.
            if (mJobModel.getJob_status() == 1) {
                selectStr = 1;
                isSelect = true;
                updateState();
            } else {
                selectStr = 0;
                isSelect = false;
                updateState();
            }
            etJob.setText(mJobModel.getJob_title());
            // Keeps the server's income code as it arrived; it is posted back unchanged unless the
            // user picks another band. StringUtils.getIncomItem maps the code to an index in
            // mList.
            mIncomIndex = mJobModel.getJob_income();
            int option = StringUtils.getIncomItem(mJobModel.getJob_income());
            tvIncome.setText(mList.get(option));
            incomeDialog.setSelectOptions(option);
            etCompany.setText(mJobModel.getCompany_name());
            // The saved area is shown only when all three parts are non-blank. Otherwise the
            // positions go back to the first entries and the placeholder is shown, which
            // reqPostJobInfos treats as empty.
            if (!TextUtils.isEmpty(mJobModel.getCompany_address_province().toString().trim())
                    &&!TextUtils.isEmpty(mJobModel.getCompany_address_city().trim())
                    && !TextUtils.isEmpty(mJobModel.getCompany_address_district().trim())) {
                etPostion.setText(mJobModel.getCompany_address_province() + " " + mJobModel.getCompany_address_city() + " " + mJobModel.getCompany_address_district());
                etPostion.setTextColor(getResources().getColor(R.color.app_font_333));
            } else {
                p_position = 0;
                c_position = 0;
                d_position = 0;
                if (addressOptions != null) {
                    addressOptions.setSelectOptions(p_position, c_position, d_position);
                }
                etPostion.setText("请选择");
                etPostion.setTextColor(getResources().getColor(R.color.app_font_999));
            }
            etCompanyPos.setText(mJobModel.getCompany_address_detail());
            etMaile.setText(mJobModel.getCompany_email());
            etPhone.setText(mJobModel.getCompany_telephone());
            // Runs only when a saved area was written above, not when the placeholder is showing.
            if(!TextUtils.isEmpty(etPostion.getText().toString().trim())&&!"请选择".equals(etPostion.getText().toString().trim())){
                // setOptionAddress rewrites the field with the area list's names and moves the picker
                // to the saved positions.
                setOptionAddress(mJobModel.getCompany_address_province().trim(), mJobModel.getCompany_address_city().trim(), mJobModel.getCompany_address_district().trim());
                if(addressOptions!=null){
                    addressOptions.setSelectOptions(p_position, c_position, d_position);
                }
            }
        }
    }

    /**
     * Binds the views and sets up the income dialog over mList, opening on the first band until
     * setData selects the saved one.
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("工作信息认证");
        findViewById(R.id.iv_back).setOnClickListener(this);
        Button btnCall = (Button) findViewById(R.id.edit_btn);
        btnCall.setVisibility(View.VISIBLE);
        btnCall.setText("联系客服");
        tvOnJob = (TextView) findViewById(R.id.tv_onjob);
        tvOnJob.setOnClickListener(this);
        tvWaitJob = (TextView) findViewById(R.id.tv_waitjob);
        tvWaitJob.setOnClickListener(this);
        etJob = (ClearEditText) findViewById(R.id.et_job);
        etJob.setOnClickListener(this);
        tvIncome = (TextView) findViewById(R.id.tv_income);
        llIncome = (LinearLayout) findViewById(R.id.llincome);
        llIncome.setOnClickListener(this);
        etCompany = (ClearEditText) findViewById(R.id.et_company);
        etCompany.setOnClickListener(this);
        llPosition = (LinearLayout) findViewById(R.id.ll_position);
        llPosition.setOnClickListener(this);
        etPostion = (TextView) findViewById(R.id.et_postion);
        etCompanyPos = (ClearEditText) findViewById(R.id.et_companypos);
        etCompanyPos.setOnClickListener(this);
        etMaile = (ClearEditText) findViewById(R.id.et_maile);
        etMaile.setOnClickListener(this);
        etPhone = (ClearEditText) findViewById(R.id.et_phone);
        etPhone.setOnClickListener(this);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        incomeDialog = new IncomeDialog<String>(this);
        incomeDialog.setPicker(mList);

        incomeDialog.setSelectOptions(0);
        incomeDialog.setCyclic(false);
        incomeDialog.setCancle(true);
        incomeDialog.setOnoptionsSelectListener(this);

        llRootView = (ScrollView) findViewById(R.id.ll_rootView);
        // The retry action on the failure layout starts both requests again. The address callback
        // also requests the job info when it finishes.
        mLoadView = new LoadViewUtils(this, (LinearLayout) findViewById(R.id.ll_load), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqAddress();
                reqGetJobInfos();
            }
        });
    }

    /**
     * Hides the form and shows the load view's failure layout, which carries the retry action.
     */
    private void loadFailed() {
        hiddenXProgressBar();
        mLoadView.showFailLayout();
        llRootView.setVisibility(View.GONE);
    }

    /**
     * Clears the load view and shows the form. It is called before setData fills the fields.
     */
    private void loadSuccess() {
        hiddenXProgressBar();
        mLoadView.clearLoadingLayout();
        llRootView.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches on view id; ids not listed here, including the other text fields, do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_onjob) {// 在职
            selectStr = 1;
            isSelect = true;
            updateState();
        } else if (v.getId() == R.id.tv_waitjob) {// 待业
            selectStr = 0;
            isSelect = false;
            updateState();
        } else if (v.getId() == R.id.llincome) {
            // The keyboard bound to etCompany is hidden while the income dialog opens.
            incomeDialog.show();
            SystemUtils.hide_keyboard_from(this, etCompany);
        } else if (v.getId() == R.id.et_company) {
            ;
        } else if (v.getId() == R.id.ll_position) {
            showAddressDialog();
        } else if (v.getId() == R.id.btn_commit) {
            reqPostJobInfos();
        }
    }

    /**
     * Does nothing until an area list has been parsed. When a saved province exists it is matched
     * again, so the picker opens on the saved area instead of the last scrolled position.
     */
    private void showAddressDialog(){
        if (addressOptions != null) {
            if (mJobModel != null && !TextUtils.isEmpty(mJobModel.getCompany_address_province().trim()))
                setOptionAddress(mJobModel.getCompany_address_province(), mJobModel.getCompany_address_city(), mJobModel.getCompany_address_district());
            addressOptions.setSelectOptions(p_position, c_position, d_position);
            addressOptions.show();
        }
    }
    /**
     * Checks the fields in screen order and shows a message for the first empty one only. The area
     * placeholder counts as empty. The request is sent only when all fields are filled.
     */
    private void reqPostJobInfos() {
        final String mJob = getString(etJob);
        String mInCome = tvIncome.getText().toString().trim();
        String mCompany = getString(etCompany);
        String mPositon = etPostion.getText().toString().trim();
        String mCompanypos = getString(etCompanyPos);
        String mEmail = getString(etMaile);
        String mCompayPhone = getString(etPhone);
        if (TextUtils.isEmpty(mJob)) {
            ToastTools.showToast("请输入工作职位");
        } else if (TextUtils.isEmpty(mInCome)) {
            ToastTools.showToast("请输入税后收入");
        } else if (TextUtils.isEmpty(mCompany)) {
            ToastTools.showToast("请输入公司全称");
        } else if (TextUtils.isEmpty(mPositon) || "请选择".equals(mPositon)) {
            ToastTools.showToast("请输入所在地区");
        } else if (TextUtils.isEmpty(mCompanypos)) {
            ToastTools.showToast("请输入公司地址");
        } else if (TextUtils.isEmpty(mEmail)) {
            ToastTools.showToast("请输入公司邮箱");
        } else if (TextUtils.isEmpty(mCompayPhone)) {
            ToastTools.showToast("请输入公司电话");
        } else {
            if (!TextUtils.isEmpty(mJob) && !TextUtils.isEmpty(mInCome) && !TextUtils.isEmpty(mCompany)
                    && !TextUtils.isEmpty(mCompanypos) && !TextUtils.isEmpty(mEmail) && !TextUtils.isEmpty(mCompayPhone)) {
                btnCommit.setEnabled(true);
            } else {
                btnCommit.setEnabled(false);
            }
            showXProgressBar();
            // The area text is expected to be "province city district", so indexes 0 to 2 become
            // the three address fields.
            String[] postion = StringUtils.getIndextStr(mPositon, " ");
            HfqParams params = new HfqParams();
            params.addParameter("job_status", selectStr + "");
            params.addParameter("job_title", mJob);
            // Sends the income code from mIncomIndex, not the label shown in tvIncome.
            params.addParameter("job_income", mIncomIndex + "");
            params.addParameter("company_name", mCompany);
            params.addParameter("company_address_province", postion[0]);
            params.addParameter("company_address_city", postion[1]);
            params.addParameter("company_address_district", postion[2]);
            params.addParameter("company_address_detail", mCompanypos);
            params.addParameter("company_email", mEmail);
            params.addParameter("company_telephone", mCompayPhone);
            params.addParameter("api_url", "/v1/api/user/credit/company/update/");
            // The method name is passed as a parameter along with api_url.
            params.addParameter("method", "post");
            hfqHttp.post("https://gateway.pay.example/c/pdl", params,new HfqRequestCallBack(){
                @Override
                public void onCallSuccess(JSONObject jsonObject) {
                    super.onCallSuccess(jsonObject);
                    hiddenXProgressBar();
                    ToastTools.showToast("提交成功");
                    // On success the screen closes. On failure it stays open with the entered
                    // values.
                    finish();
                }
                @Override
                public void onFailure(HttpException e, String s) {
                    super.onFailure(e,s);
                    hiddenXProgressBar();
                }
            });
        }
    }

    private String getString(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Gives the selected status button the highlighted border and text color, and the other button
     * the normal border and a grey text color.
     */
    private void updateState() {
        if (isSelect) {
            tvOnJob.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.text_view_border));
            tvOnJob.setTextColor(Color.parseColor("#3cd1c1"));
            tvWaitJob.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.text_view_border_normal));
            tvWaitJob.setTextColor(Color.parseColor("#DCDCDC"));
        } else {
            tvWaitJob.setTextColor(Color.parseColor("#3cd1c1"));
            tvWaitJob
                    .setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.text_view_border));
            tvOnJob.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.text_view_border_normal));
            tvOnJob.setTextColor(Color.parseColor("#DCDCDC"));
        }
    }

    /**
     * Opens the phone-call dialog from BusinessDialog.
     */
    public void click$Edit(View view) {
        BusinessDialog.showCallPhoneDialog(this);
    }

    @Override
    public void onOptionsSelect(int options1, int option2, int options3) {
        // options1 is the index in mList. StringUtils.getInComOption turns it into the code that
        // is submitted, and the label comes from the same index.
        mIncomIndex = StringUtils.getInComOption(options1);
        tvIncome.setText(mList.get(options1));
    }

    // 定位
    private LocationClient client;
    public MyLocationListenner myListener = new MyLocationListenner();
    private String mCity, mDistrict, mProvince;

    /**
     * Stops any running client first, so only one client and listener exist at a time. Address
     * details are requested, so the location result carries province, city and district names.
     */
    private void setLocationOption() {
        stopLocation();
        client = new LocationClient(this);
        client.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        client.setLocOption(option);
        client.start();
    }

    /**
     * Clears the reference after stopping, so a second call does nothing.
     */
    private void stopLocation() {
        if (client != null) {
            client.stop();
            client = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The location client is stopped before the activity is torn down, so no more location
        // results arrive afterwards.
        stopLocation();
        super.onDestroy();
    }

    /**
     * Receives location results and, when no company area is saved yet, uses the reported names to
     * preselect the area.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Exceptions from matching are ignored, so a location with missing names leaves the
            // field unchanged. A saved company area is kept, as the picker keeps it in
            // showAddressDialog, even when the fix comes after the job info.
            if (location != null && (mJobModel == null || TextUtils.isEmpty(mJobModel.getCompany_address_province().trim()))) {
                try {
                    String province = location.getProvince();
                    String city = location.getCity();
                    String districe = location.getDistrict();
                    setOptionAddress(province, city, districe);
                } catch (Exception e) {

                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    /**
     * Finds picker positions for the given names and writes "province city district" into the area
     * field, unless the area lists are empty. Names match in either direction by substring, so a
     * short name and the same name with a suffix still match. Cities are searched only under a
     * matched province, and districts only under a matched city. A later match overwrites an earlier one. A province that matches nothing
     * keeps the position from the previous selection, which starts at 0; an unmatched city or
     * district under a matched province falls back to the first entry.
     */
    private void setOptionAddress(String province, String city, String districe) {
        // Returns before touching the area field, so the get calls below never index an empty
        // list.
        if (ProvinceList.isEmpty()) {
            return;
        }
        for (int i = 0; i < ProvinceList.size(); i++) {
            // Example: a list entry "Hubei Province" and an argument "Hubei" match because the
            // entry contains the argument. A null argument throws here, and the location listener
            // swallows that exception.
            if (ProvinceList.get(i).contains(province)|| province.contains(ProvinceList.get(i))) {
                p_position = i;
                // City and district are reset for each matching province, so a city match from an
                // earlier province is not carried into this one.
                c_position = 0;
                d_position = 0;
                ArrayList<String> cl = CitiesList.get(i);
                for (int j = 0; j < cl.size(); j++) {
                    if (cl.get(j).contains(city) || city.contains(cl.get(j))) {
                        c_position = j;
                        d_position = 0;
                        ArrayList<String> dl = DistrictList.get(i).get(j);
                        for (int z = 0; z < dl.size(); z++) {
                            if (dl.get(z).contains(districe)||districe.contains(dl.get(z))) {
                                d_position = z;
                            }
                        }
                    }
                }
            }
        }
        // Example: if no province matches, all three positions keep their earlier values, so the
        // field shows the previous selection, or the first province, city and district when
        // nothing was selected before.
        etPostion.setText(ProvinceList.get(p_position)
                + " " + CitiesList.get(p_position).get(c_position)
                + " " + DistrictList.get(p_position).get(c_position).get(d_position));
    }
}

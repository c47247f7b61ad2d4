/*
 * Drives an identity-verification screen: the user photographs both sides of an ID card, completes
 * a liveness check, picks a province, city and district, fills in the address fields, and submits
 * everything in one request. Each card photo goes from camera to file, then storage token,
 * compression, object-storage upload and an OCR request, whose reported side decides whether the
 * uploaded key is kept. The liveness result is saved as two JPG files, uploaded in parallel with
 * one token, and counted in mLiveHandler until both finish. Address options come from a server
 * list cached in preferences; setData and the location listener both map names onto picker
 * indices, so the list must be parsed first. Fields such as mImageType, the photo keys and
 * live_auth_states carry state between these asynchronous steps, and reqCommit checks them.
 */
package com.belrelix.pay.business.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.Constants;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.CompressInterface;
import com.belrelix.commonlibrary.commonutil.CompressUtils;
import com.belrelix.commonlibrary.commonutil.FileUtils;
import com.belrelix.commonlibrary.commonutil.ImageLoaderUtils;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.LoaderConfig;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.StringUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.ClearEditText;
import com.belrelix.pay.R;
import com.belrelix.pay.business.dialog.BusinessDialog;
import com.belrelix.pay.business.model.AddressModel;
import com.belrelix.pay.business.model.Bucket;
import com.belrelix.pay.business.model.OSSToken;
import com.belrelix.pay.business.model.OcrIdCardModel;
import com.belrelix.pay.business.model.UserAuthModel;
import com.belrelix.pay.business.pickerview.OptionsPickerView;
import com.belrelix.pay.business.utils.JsonUtils;
import com.belrelix.pay.business.utils.OSSRequest;
import com.lidroid.xutils.exception.HttpException;
import com.makeramen.roundedimageview.RoundedImageView;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.LivenessActivity;
import com.megvii.livenesslib.util.ConUtil;
import com.megvii.livenesslib.util.SharedUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class IdentityAuthActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText etIdcard;
    private ClearEditText etName;
    private LinearLayout llPosition;
    private ClearEditText etAddres;
    private ClearEditText etTower;
    private ClearEditText etUnit;
    private ClearEditText etHouseNo;
    private ClearEditText etFloor;
    private Button btnCommit;
    private TextView tvTitle;
    private RoundedImageView ivFront;
    private RoundedImageView ivReverse;
    private RoundedImageView ivFaceid;
    /**
     * Request code for the camera capture, kept apart from PAGE_INTO_LIVENESS (100) so
     * onActivityResult can tell the two results apart.
     */
    public final int PHOTO_RESULT_CODE = 120;
    /**
     * The three address lists are parallel by index: CitiesList.get(p) holds the cities of
     * ProvinceList.get(p), and DistrictList.get(p).get(c) holds the districts of that city.
     */
    private ArrayList<String> ProvinceList = new ArrayList<String>();
    private ArrayList<ArrayList<String>> CitiesList = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> DistrictList = new ArrayList<ArrayList<ArrayList<String>>>();
    private OptionsPickerView addressOptions;
    private ScrollView llRootView;
    private LoadViewUtils mLoadView;
    /**
     * Storage object keys of the accepted front and back card photos, set only when OCR reports
     * the matching side; reqCommit refuses to submit while either is empty.
     */
    private String user_id_pos_photo;
    private String user_id_neg_photo;
    /**
     * Validity date read by OCR from the back of the card, or restored from the saved profile; it
     * is required for submission.
     */
    private String valid_date;
    /**
     * Picker indices into the three address lists, written by the picker listener and by
     * setOptionAddress, and read whenever the picker is shown.
     */
    private int p_position = 0;
    private int c_position = 0;
    private int d_position = 0;
    private TextView etPostion;
    /**
     * Path the camera writes to; kept in a field because the capture result carries no path when
     * EXTRA_OUTPUT is set.
     */
    private String mImagePath;
    /**
     * 0 means the front of the card is being captured and 1 the back; it is read again when the
     * upload finishes to pick the OCR call.
     */
    private int mImageType = 0;
    /**
     * Object keys of the uploaded liveness images, sent with reqCommit; image_best is cleared
     * whenever a new front photo is accepted.
     */
    private String image_best;
    private String image_en;
    /**
     * Delta string returned by the liveness screen, passed through unchanged in the submit
     * request.
     */
    private String mDelta;
    /**
     * Sum of upload completions: the best image adds 1 and the environment image adds 2, so 3
     * means both arrived.
     */
    private int mSuccessNum;
    /**
     * 1 means the liveness check is complete; any other value blocks submission and shows the
     * plain face icon.
     */
    private int live_auth_states;
    private UserAuthModel mUserModel;
    private String mBestImagPath;
    private String mEnImagePath;
    private LocationClient client;
    private SharedUtil mSharedUtil;
    private String uuid;
    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Convenience launcher; the screen needs no extras because all its data is loaded from the
     * server.
     */
    public static void toIntent(Context context) {
        Intent intent = new Intent(context, IdentityAuthActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initFace must run before onResume, since onResume reads mSharedUtil, and the two
        // requests run concurrently, so the address list and the user profile can arrive in either
        // order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_auth);
        initView();
        initFace();
        reqAddress();
        reqUserCredit();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("身份认证");
        findViewById(R.id.iv_back).setOnClickListener(this);
        Button btnCall = (Button) findViewById(R.id.edit_btn);
        btnCall.setVisibility(View.VISIBLE);
        btnCall.setText("联系客服");
        ivFront = (RoundedImageView) findViewById(R.id.iv_front);
        ivFront.setOnClickListener(this);
        ivReverse = (RoundedImageView) findViewById(R.id.iv_reverse);
        ivReverse.setOnClickListener(this);
        ivFaceid = (RoundedImageView) findViewById(R.id.iv_faceid);
        ivFaceid.setOnClickListener(this);
        etName = (ClearEditText) findViewById(R.id.et_name);
        etIdcard = (ClearEditText) findViewById(R.id.et_idcard);
        llPosition = (LinearLayout) findViewById(R.id.ll_position);
        llPosition.setOnClickListener(this);
        etPostion = (TextView) findViewById(R.id.et_postion);
        etAddres = (ClearEditText) findViewById(R.id.et_address);
        etTower = (ClearEditText) findViewById(R.id.et_tower);
        etUnit = (ClearEditText) findViewById(R.id.et_Unit);
        etFloor = (ClearEditText) findViewById(R.id.et_floor);
        etHouseNo = (ClearEditText) findViewById(R.id.et_houseno);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        llRootView = (ScrollView) findViewById(R.id.ll_rootView);

        // The retry action on the failure layout repeats the whole initial load from onCreate,
        // showing the progress bar first.
        mLoadView = new LoadViewUtils(this, (LinearLayout) findViewById(R.id.ll_load), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showXProgressBar();
                initFace();
                reqAddress();
                reqUserCredit();

            }

        });
    }

    private void initFace() {
        // SharedUtil holds the saved language, and the UUID identifies this device when the
        // liveness licence is fetched in netWorkWarranty.
        mSharedUtil = new SharedUtil(this);
        uuid = ConUtil.getUUIDString(this);

    }

    //加载区域
    private void reqAddress() {
        HfqParams params = new HfqParams();
        // The cached version number is sent so the server can report whether its area list has
        // changed; 0 on first run.
        int version = PrefrenceUtils.getInt("address_version", 0);
        params.addParameter("district_version", version + "");
        params.addParameter("api_url", "/v1/api/user/location/areainfo/");
        params.addParameter("method", "get");
        // All calls go through one gateway URL, and the real endpoint and HTTP method travel as
        // the api_url and method parameters.
        hfqHttp.post("https://gateway.paycorp.example/c/pdl", params, addressCallBack);
    }

    //回调地址
    private HfqRequestCallBack addressCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            hiddenXProgressBar();
            JSONObject json = jsonObject.optJSONObject("province_citys");
            // The version is saved on every success so the next launch sends the newest number.
            PrefrenceUtils.put("address_version", json.optInt("version"));
            //值为1表示需要更新
            if (json.optInt("needUpdate") == 1) {
                // The whole response is cached as a string and read back, so fresh data and cached
                // data go through the same parsing path.
                PrefrenceUtils.put("addressStr", jsonObject.toString());
                String addressStr = PrefrenceUtils.getString("addressStr", "");
                if (!TextUtils.isEmpty(addressStr)) {
                    initAddressStr(addressStr);
                    // Device location is started only when fresh data arrived or on the failure
                    // fallback; on an unchanged list only the picker is built.
                    setLocationOption();
                }
            } else {
                String addressStr = PrefrenceUtils.getString("addressStr", "");
                if (!addressStr.equals("")) {
                    initAddressStr(addressStr);
                }
            }

        }

        @Override
        public void onFailure(HttpException e, String message) {
            hiddenXProgressBar();
            // On network failure the screen falls back to the last cached list; with no cache the
            // picker stays null and the address row does nothing.
            String addressStr = PrefrenceUtils.getString("addressStr", "");
            if (!addressStr.equals("")) {
                initAddressStr(addressStr);
                setLocationOption();
            }
        }
    };


    //设置地址
    private void initAddressStr(String jsonStr) {
        // Parses the cached response into the three parallel lists and builds a new three-level
        // picker over them.
        boolean empty = TextUtils.isEmpty(jsonStr);
        try {
            if (!empty) {
                JSONObject json = new JSONObject(jsonStr);
                AddressModel model = JsonUtils.parseAddressDetails(json);
                ArrayList<AddressModel.ProvinceModel> plp = model.getProvinces();
                // The lists are cleared before filling, so repeated calls from retries rebuild
                // them instead of appending duplicates.
                ProvinceList.clear();
                CitiesList.clear();
                DistrictList.clear();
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
                // addressOptions is assigned only after every list is filled, so onClick and
                // setData see either no picker or a complete one.
                addressOptions = new OptionsPickerView(this);
                //三级联动
                addressOptions.setPicker(ProvinceList, CitiesList, DistrictList, true);
                addressOptions.setCyclic(false);
                addressOptions.setCancle(true);
                //设置选中的省市区
                addressOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int option1, int option2, int option3) {
                        try {
                            p_position = option1;
                            c_position = option2;
                            d_position = option3;
                            // The text is the three names joined by single spaces, for example "A
                            // B C"; reqCommit later splits it on spaces to get the three parts
                            // back.
                            etPostion.setText(ProvinceList.get(option1) + " " + CitiesList.get(option1).get(option2) + " " + DistrictList.get(option1).get(option2).get(option3));
                            etPostion.setTextColor(getResources().getColor(R.color.app_font_333));

                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }


    /**
     * Loads the saved profile; success reveals the form through loadSuccess, and failure hides it
     * and shows the retry layout.
     */
    private void reqUserCredit() {
        HfqParams params = new HfqParams();
        params.addParameter("api_url", "/v1/api/user/credit/detail/");
        hfqHttp.get("https://gateway.paycorp.example/c/pdl", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                loadSuccess();
                if (jsonObject != null) {
                    mUserModel = JsonUtils.parseUserAuthState(jsonObject);
                    setData();
                }
            }

            @Override
            public void onFailure(HttpException e, String message) {
                super.onFailure(e, message);
                loadFailed();
            }
        });
    }

    /**
     * Fills the form from the saved profile so the user can resubmit without redoing steps that
     * are already stored.
     */
    private void setData() {
        if (mUserModel != null) {
            etName.setText(mUserModel.getUser_name());
            etIdcard.setText(mUserModel.getUser_id_no());
            // If any one of the three parts is missing, the placeholder is shown; reqCommit treats
            // the placeholder the same as an empty selection.
            if (TextUtils.isEmpty(mUserModel.getAddress_province()) || TextUtils.isEmpty(mUserModel.getAddress_city()) || TextUtils.isEmpty(mUserModel.getAddress_district())) {
                etPostion.setText("请选择");
                etPostion.setTextColor(getResources().getColor(R.color.app_font_999));
            } else {
                etPostion.setText(mUserModel.getAddress_province() + " " + mUserModel.getAddress_city() + " " + mUserModel.getAddress_district());
                etPostion.setTextColor(getResources().getColor(R.color.app_font_333));
            }


            etAddres.setText(mUserModel.getAddress_community());
            etTower.setText(mUserModel.getAddress_building_no());
            etUnit.setText(mUserModel.getAddress_unit_no());
            etFloor.setText(mUserModel.getAddress_floor_no());
            etHouseNo.setText(mUserModel.getAddress_house_no());
            ImageLoaderUtils.displayImage(mUserModel.getUser_id_pos_photo_url(), ivFront, LoaderConfig.getOCRFontOptions());
            ImageLoaderUtils.displayImage(mUserModel.getUser_id_neg_photo_url(), ivReverse, LoaderConfig.getOCRbackOptions());
            //加载城市选项
            if (!TextUtils.isEmpty(etPostion.getText().toString().trim()) && !"请选择".equals(etPostion.getText().toString().trim())) {
                //设置选中的地址
                setOptionAddress(mUserModel.getAddress_province().trim(), mUserModel.getAddress_city().trim(), mUserModel.getAddress_district().trim());
                //选项
                if (addressOptions != null) {
                    addressOptions.setSelectOptions(p_position, c_position, d_position);
                }
            }
            // The stored photo keys and validity date are copied into the fields reqCommit checks,
            // so a resubmission passes those checks without new photos.
            user_id_pos_photo = mUserModel.getUser_id_pos_photo();
            user_id_neg_photo = mUserModel.getUser_id_neg_photo();
            valid_date = mUserModel.getValid_date();
            // 面庞识别
            image_best = mUserModel.getImage_best();
            live_auth_states = mUserModel.getLive_auth_status();
            // Only status 1 shows the completed face icon; a null model also shows the plain icon.
            if (mUserModel.getLive_auth_status() != 1) {
                ivFaceid.setImageResource(R.mipmap.icon_faceid_nomal);
            } else {
                ivFaceid.setImageResource(R.mipmap.icon_faceid_presed);
            }
        } else {
            ivFaceid.setImageResource(R.mipmap.icon_faceid_nomal);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String language_save = mSharedUtil.getStringValueByKey("language");
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (!language.equals(language_save)) {
            showLanguage(language);
        }
    }

    /**
     * "zh" selects simplified Chinese and every other code selects English; the resources are
     * updated in place and the choice is saved.
     */
    protected void showLanguage(String language) {
        Resources resources = getResources();//获得res对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        if (language.equals("zh")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            config.locale = Locale.ENGLISH;
        }
        resources.updateConfiguration(config, dm);
        mSharedUtil.saveStringValue("language", language);
    }

    /**
     * Fetches the liveness licence on a background thread because it needs the network, then posts
     * the outcome to mHandler so the UI work runs on the main thread.
     */
    private void netWorkWarranty() {
        /**
         *<p>调用网络授权</p>
         *<p>获得Licence文件</p>
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(IdentityAuthActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(IdentityAuthActivity.this);
                manager.registerLicenseManager(licenseManager);
                manager.takeLicenseFromNetwork(uuid);
                // A positive cached-licence value counts as success and opens the liveness screen;
                // otherwise a failure toast is shown.
                if (licenseManager.checkCachedLicense() > 0)
                    mHandler.sendEmptyMessage(1);
                else
                    mHandler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * Message 1 opens the liveness screen and message 2 shows the licence failure toast; other
     * codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    enterNextPage();
                    break;
                case 2:
                    ToastTools.showToast(R.string.meglive_auth_failed);
                    break;
            }
        }
    };

    private void enterNextPage() {
        Intent in = new Intent(this, LivenessActivity.class);
        // The result comes back in onActivityResult under PAGE_INTO_LIVENESS.
        startActivityForResult(in, PAGE_INTO_LIVENESS);
    }
    private static final int PAGE_INTO_LIVENESS = 100;

    /**
     * Tapping the face icon always starts a new licence check and liveness run, even when the
     * check was already completed.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.btn_commit) {
            reqCommit();
        } else if (v.getId() == R.id.ll_position) {
            // The picker is null until address data has been parsed, so tapping the row does
            // nothing before that; it reopens at the current indices.
            if (addressOptions != null) {
                addressOptions.setSelectOptions(p_position, c_position, d_position);
                addressOptions.show();
            }
        } else if (v.getId() == R.id.iv_front) {
            // mImageType must be set before capture, because every later step of the upload chain
            // reads it to decide which side is being handled.
            mImageType = 0;
            takePhoto();
        } else if (v.getId() == R.id.iv_reverse) {
            mImageType = 1;
            takePhoto();
        } else if (v.getId() == R.id.iv_faceid) {
            netWorkWarranty();
        }
    }


    /**
     * Checks run in order and only the first failure is shown: photos, name, ID number, region,
     * street address, liveness, then validity date.
     */
    private void reqCommit() {
        String mName = etName.getText().toString().trim();
        String mCardNum = etIdcard.getText().toString().trim();
        String mAddres = etAddres.getText().toString().trim();
        if (TextUtils.isEmpty(user_id_pos_photo)) {
            ToastTools.showToast("请上传身份证正面文件");
        } else if (TextUtils.isEmpty(user_id_neg_photo)) {
            ToastTools.showToast("请上传身份证反面文件");
        } else if (TextUtils.isEmpty(mName)) {
            ToastTools.showToast("请入姓名");
        } else if (TextUtils.isEmpty(mCardNum)) {
            ToastTools.showToast("请输入身份证号");
        } else if (TextUtils.isEmpty(etPostion.getText().toString().trim()) || "请选择".equals(etPostion.getText().toString().trim())) {
            ToastTools.showToast("请选择地址");
        } else if (TextUtils.isEmpty(mAddres)) {
            ToastTools.showToast("请输入常住地址");
        } else if (live_auth_states != 1) {
            ToastTools.showToast("请进行活体认证");
        } else if (TextUtils.isEmpty(valid_date)) {
            ToastTools.showToast("身份证国徽面信息无法识别，请重新上传");
        } else {
            String address_building_no = etTower.getTrimmedString();
            String address_unit_no = etUnit.getTrimmedString();
            String address_floor_no = etFloor.getTrimmedString();
            String address_house_no = etHouseNo.getTrimmedString();
            // The region text is split back into its parts, for example "A B C" gives province A,
            // city B and district C.
            String[] result = StringUtils.getIndextStr(etPostion.getText().toString(), " ");
            String address_province = result[0];
            String address_city = result[1];
            String address_district = result[2];
            showXProgressBar();
            HfqParams params = new HfqParams();
            params.addParameter("user_id_type", "1");
            params.addParameter("user_id_no", mCardNum);
            params.addParameter("user_name", mName);
            params.addParameter("user_id_pos_photo", user_id_pos_photo);
            params.addParameter("user_id_neg_photo", user_id_neg_photo);
            params.addParameter("valid_date", valid_date);
            params.addParameter("address_province", address_province);
            params.addParameter("address_city", address_city);
            params.addParameter("address_district", address_district);
            params.addParameter("address_community", mAddres);
            params.addParameter("address_building_no", address_building_no);
            params.addParameter("address_unit_no", address_unit_no);
            params.addParameter("address_floor_no", address_floor_no);
            params.addParameter("address_house_no", address_house_no);
            //活体验证
            params.addParameter("delta", mDelta);
            params.addBodyParameter("image_best", image_best);
            params.addBodyParameter("image_env", image_en);

            params.addParameter("api_url", "/v1/api/user/credit/update/");
            params.addParameter("method", "post");
            hfqHttp.post("https://gateway.paycorp.example/c/pdl", params, new HfqRequestCallBack() {
                @Override
                public void onCallSuccess(JSONObject jsonObject) {
                    // On success the screen closes; on failure only the progress bar is hidden,
                    // and the form keeps its values.
                    super.onCallSuccess(jsonObject);
                    hiddenXProgressBar();
                    ToastTools.showToast("提交成功");
                    finish();
                }

                @Override
                public void onFailure(HttpException e, String message) {
                    super.onFailure(e, message);
                    hiddenXProgressBar();
                }
            });
        }

    }

    /**
     * Creates the photo folder if needed and gives each capture a timestamped file name, so
     * earlier captures are not overwritten.
     */
    private void takePhoto() {
        File file = new File(Constants.FOLDER_NAME);
        if (!file.exists()) {
            boolean creatSuccess = file.mkdirs();
            // The mkdirs result is only printed; capture goes ahead either way.
            System.out.print(creatSuccess);
        }
        //创建File对象，用于存储拍照后的图片
        mImagePath = Constants.FOLDER_NAME + System.currentTimeMillis() + ".jpg";
        File out = new File(mImagePath);
        Uri uri = Uri.fromFile(out);
        //调用相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera writes straight to mImagePath, and onActivityResult picks the file up from
        // there.
        startActivityForResult(intent, PHOTO_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 is a cancelled activity; it skips all handling, including the superclass
        // call.
        if (resultCode != 0) { // 0 为取消
            if (requestCode == PHOTO_RESULT_CODE) {
                if (!FileUtils.checkSdState()) {
                    ToastTools.showToast("sd卡不可用");
                    return;
                }
                // Front and back both start the same token request; which side it is gets settled
                // later from mImageType.
                if (mImagePath != null) {
                    if (mImageType == 0) {
                        reqGetOssToken(mImagePath);
                    } else if (mImageType == 1) {
                        reqGetOssToken(mImagePath);
                    }
                } else {
                    ToastTools.showToast("发生错误请重新拍照");
                }

            } else if (requestCode == PAGE_INTO_LIVENESS && resultCode == RESULT_OK) {
                // The liveness screen returns its result string, the delta and the images;
                // parseFaceIDData hands back the best and environment images as bytes.
                String result = data.getStringExtra("result");
                mDelta = data.getStringExtra("delta");
                Serializable images = data.getSerializableExtra("images");
                JsonUtils.parseFaceIDData(result, images, new JsonUtils.FaceIDCallBack() {
                    @Override
                    public void onFaceIDResult(byte[] bestImg, byte[] enImage) {
                        mBestImagPath = ConUtil.saveJPGFile(IdentityAuthActivity.this, bestImg, "bestImg");
                        mEnImagePath = ConUtil.saveJPGFile(IdentityAuthActivity.this, enImage, "enImage");
                        // The counter is reset before the two uploads start, so only completions
                        // from this run can reach 3.
                        mSuccessNum = 0;
                        reqGetLiveToken();
                    }
                });
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //正面身份证
    private void reqVerifyOcrFont(final String imagePath) {
        HfqParams params = new HfqParams();
        params.addParameter("file", imagePath);
        params.addParameter("method", "post");
        params.addParameter("id_side", "1");
        params.addParameter("api_url", "/v1/api/user/ocr_id_card/");
        hfqHttp.post("https://gateway.paycorp.example/c/pdl", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                hiddenXProgressBar();
                if (jsonObject != null) {
                    // 加载sd卡照片
                    ImageLoaderUtils.loadFromSDcardImage(mImagePath, ivFront);
                    OcrIdCardModel orcModel = JsonUtils.parseOCRidCard(jsonObject);
                    if (orcModel != null) {
                        String side = orcModel.getOcr_result().getSide();
                        if (!TextUtils.isEmpty(side)) {
                            if ("front".equals(side)) {
                                updateIDcardInfo(orcModel);
                                // Accepting a new front photo clears the liveness result, so the
                                // face check has to be redone for the new card before submitting.
                                user_id_pos_photo = imagePath;
                                //面庞识别
                                image_best = "";
                                live_auth_states = 0;
                                ivFaceid.setImageResource(R.mipmap.icon_faceid_nomal);
                                ToastTools.showToast("身份证正面照片识别成功");
                            } else {
                                ToastTools.showToast("身份证人像面信息无法识别，请重新上传");
                            }
                        } else {
                            ToastTools.showToast("身份证人像面信息无法识别，请重新上传");
                        }
                    } else {
                        ToastTools.showToast("身份证人像面信息无法识别，请重新上传");
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String message) {
                super.onFailure(e, message);
                hiddenXProgressBar();
            }
        });
    }


    //反面身份证
    private void reqVerifyOcrBack(final String imagePath) {
        showXProgressBar();
        HfqParams params = new HfqParams();
        params.addParameter("file", imagePath);
        params.addParameter("method", "post");
        params.addParameter("id_side", "2");
        params.addParameter("api_url", "/v1/api/user/ocr_id_card/");
        hfqHttp.post("https://gateway.paycorp.example/c/pdl", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                hiddenXProgressBar();
                if (jsonObject != null) {
                    ImageLoaderUtils.loadFromSDcardImage(mImagePath, ivReverse);
                    OcrIdCardModel orcModel = JsonUtils.parseOCRidCard(jsonObject);
                    if (orcModel != null) {
                        String side = orcModel.getOcr_result().getSide();
                        if (!TextUtils.isEmpty(side)) {
                            if ("back".equals(side)) {
                                // Only an OCR result reporting the back side stores the key and
                                // the validity date; otherwise the previous values stay.
                                user_id_neg_photo = imagePath;
                                ToastTools.showToast("身份证反面照片识别成功");
                                valid_date = orcModel.getOcr_result().getValid_date();
                            } else {
                                ToastTools.showToast("身份证国徽面信息无法识别，请重新上传");
                            }
                        } else {
                            ToastTools.showToast("身份证国徽面信息无法识别，请重新上传");
                        }
                    } else {
                        ToastTools.showToast("身份证国徽面信息无法识别，请重新上传");
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String message) {
                super.onFailure(e, message);
                hiddenXProgressBar();
            }
        });
    }

    /**
     * Overwrites the name and ID number fields with the OCR values, replacing anything typed or
     * loaded before.
     */
    private void updateIDcardInfo(OcrIdCardModel model) {
        etName.setText(model.getOcr_result().getName());
        etIdcard.setText(model.getOcr_result().getId_card_number());
    }

    private void setLocationOption() {
        // Any earlier client is stopped first, so only one location client is registered at a
        // time.
        stopLocation();
        client = new LocationClient(this);
        client.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // Asks for GPS, coordinates of type bd09ll, address details and device direction in
        // high-accuracy mode; the address details supply the names the listener matches.
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        client.setLocOption(option);
        client.start();
    }

    /**
     * Nulling the client after stopping lets setLocationOption and onDestroy both call this safely
     * in any order.
     */
    private void stopLocation() {
        if (client != null) {
            client.stop();
            client = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopLocation();
        super.onDestroy();
    }

    /**
     * Receives location fixes and moves the picker to the reported province, city and district.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location == null)
                return;
            try {
                String province = location.getProvince();
                String city = location.getCity();
                String districe = location.getDistrict();
                // A fix lacking one of the names makes the contains checks throw, and the catch
                // ignores that fix.
                setOptionAddress(province, city, districe);
            } catch (Exception e) {
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * setData and the location listener both call this; whichever runs last sets the indices and
     * the displayed text.
     */
    private void setOptionAddress(String province, String city, String district) {
        // A province, city or district matches when either name contains the other, so "北京" and
        // "北京市" match. Loops do not stop on a match, so the last match wins; a province with no
        // match keeps its earlier index, and an unmatched city or district falls back to the first.
        for (int i = 0; i < ProvinceList.size(); i++) {
            if (ProvinceList.get(i).contains(province) || province.contains(ProvinceList.get(i))) {
                p_position = i;
                c_position = 0;
                d_position = 0;
                ArrayList<String> cl = CitiesList.get(i);
                for (int j = 0; j < cl.size(); j++) {
                    if (cl.get(j).contains(city) || city.contains(cl.get(j))) {
                        c_position = j;
                        d_position = 0;
                        ArrayList<String> dl = DistrictList.get(i).get(j);
                        for (int z = 0; z < dl.size(); z++) {
                            if (dl.get(z).contains(district) || district.contains(dl.get(z))) {
                                d_position = z;
                            }
                        }
                    }
                }
            }
        }

        // The guard avoids indexing empty lists before the address data has loaded; the current
        // indices are then shown as the selection.
        if (ProvinceList.size() > 0) {
            etPostion.setText(ProvinceList.get(p_position) + " " + CitiesList.get(p_position).get(c_position) + " " + DistrictList.get(p_position).get(c_position).get(d_position));
            etPostion.setTextColor(getResources().getColor(R.color.app_font_333));
        }
    }

    public void click$Edit(View view) {
        // Opens the dialog for calling customer service.
        BusinessDialog.showCallPhoneDialog(this);
    }

    /**
     * 按条件拉取数据失败
     */
    private void loadFailed() {
        // Hides the form and shows the retry layout, whose action repeats the initial load.
        hiddenXProgressBar();
        mLoadView.showFailLayout();
        llRootView.setVisibility(View.GONE);
    }

    /**
     * 按条件拉取数据成功
     */
    private void loadSuccess() {
        // Removes the loading layout and shows the form; it is called before the response is
        // parsed.
        hiddenXProgressBar();
        mLoadView.clearLoadingLayout();
        llRootView.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches one storage token and starts both liveness uploads with it; each key is the bucket
     * path plus the local file name, for example path "p/" and "x.jpg" give "p/x.jpg".
     */
    private void reqGetLiveToken() {
        HfqParams params = new HfqParams();
        params.addParameter("api_url", "/v1/api/file/get_security_token/");
        hfqHttp.get("https://gateway.paycorp.example/c/pdl", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                OSSToken ossToken = JsonUtils.parseOssToken(jsonObject);
                Bucket bucket = JsonUtils.parseBucket(jsonObject);
                String fileName = FileUtils.getFileName(mBestImagPath);
                String enFileName = FileUtils.getFileName(mEnImagePath);
                String objectKey = bucket.getFile_path() + fileName;
                String enObjectKey = bucket.getFile_path() + enFileName;
                // The uploads run in parallel, and their completions are combined in mLiveHandler.
                uploadOSSClient(ossToken, bucket, objectKey, 0);
                uploadOSSClient(ossToken, bucket, enObjectKey, 1);
            }

            @Override
            public void onFailure(HttpException e, String message) {
                super.onFailure(e, message);
            }
        });
    }

    /**
     * Builds a new storage client for each upload from the given token; isBest 0 uploads the best
     * image and any other value the environment image.
     */
    private void uploadOSSClient(OSSToken ossToken, Bucket bucket, String objeckKey, int isBest) {
        OSSRequest ossRequest = new OSSRequest(ossToken, bucket);
        OSSClient oss = ossRequest.getOssClient();
        if (isBest == 0) {
            uploadBestOSSFile(oss, bucket.getBucket_name(), objeckKey, mBestImagPath);
        } else {
            uploadEnOSSFile(oss, bucket.getBucket_name(), objeckKey, mEnImagePath);
        }
    }


    //获取TOKEN
    private void reqGetOssToken(final String filePath) {
        showXProgressBar();
        HfqParams params = new HfqParams();
        params.addParameter("api_url", "/v1/api/file/get_security_token/");
        hfqHttp.get("https://gateway.paycorp.example/c/pdl", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                if (jsonObject != null) {
                    OSSToken ossToken = JsonUtils.parseOssToken(jsonObject);
                    final Bucket bucket = JsonUtils.parseBucket(jsonObject);
                    final OSSRequest ossRequest = new OSSRequest(ossToken, bucket);
                    final OSSClient oss = ossRequest.getOssClient();
                    String fileName = FileUtils.getFileName(filePath);
                    // The object key is the bucket path plus the capture's file name, and it is
                    // also the value later sent to OCR.
                    final String objectKey = bucket.getFile_path() + fileName;
                    // Both branches compress and upload the same way; the upload completion reads
                    // mImageType again to choose the front or back OCR call.
                    if (mImageType == 0) {
                        CompressUtils.startCompressImage(IdentityAuthActivity.this, filePath, new CompressInterface() {
                            @Override
                            public void onSuccess(File file) {
                                uploadFrontOSSFile(oss, bucket.getBucket_name(), objectKey, file.getAbsolutePath());
                            }
                        });
                    } else if (mImageType == 1) {
                        CompressUtils.startCompressImage(IdentityAuthActivity.this, filePath, new CompressInterface() {
                            @Override
                            public void onSuccess(File file) {
                                uploadFrontOSSFile(oss, bucket.getBucket_name(), objectKey, file.getAbsolutePath());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String message) {
                super.onFailure(e, message);
                hiddenXProgressBar();
            }
        });
    }

    // 上传身份证照片（正反面）
    private void uploadFrontOSSFile(OSSClient oss, String buckent_name, final String objectKey, String uploadFilePath) {
        PutObjectRequest putObjectRequest = new PutObjectRequest(buckent_name, objectKey, uploadFilePath);
        oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (mImageType == 0) {
                    reqVerifyOcrFont(objectKey);
                } else {
                    reqVerifyOcrBack(objectKey);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Failure ends the chain: the progress bar is hidden and a side-specific prompt
                // asks for a new upload.
                hiddenXProgressBar();
                if (mImageType == 0) {
                    ToastTools.showToast("身份证人像面上传失败，请重新上传");
                } else {
                    ToastTools.showToast("身份证国徽面上传失败，请重新上传");
                }
                // 请求异常
                if (clientException != null) {
                    // 本地异常，如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    // 两张活体照片上传成功后（1 + 2 = 3）认证完成
    Handler mLiveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int number = (Integer) msg.obj;
            mSuccessNum += number;
            if (mSuccessNum == 3) {
                // The counter resets on completion so a later liveness run starts from zero.
                mSuccessNum = 0;
                ToastTools.showToast("人脸认证成功");
                ivFaceid.setImageResource(R.mipmap.icon_faceid_presed);
                live_auth_states = 1;
            }
        }
    };

    /**
     * Uploads the best liveness image; success stores its key and reports 1 to mLiveHandler, and
     * failure resets the counter.
     */
    private void uploadBestOSSFile(OSSClient oss, String buckent_name, final String objectKey, final String uploadFilePath) {
        PutObjectRequest putObjectRequest = new PutObjectRequest(buckent_name, objectKey, uploadFilePath);
        oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                image_best = objectKey;
                Message msg = new Message();
                msg.obj = 1;
                mLiveHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Resetting the counter means that if only the environment upload later succeeds,
                // its 2 alone cannot reach 3.
                mSuccessNum = 0;
                if (clientException != null) {
                    // 本地异常，如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    // 上传环境照片
    private void uploadEnOSSFile(OSSClient oss, String buckent_name, final String objectKey, final String uploadFilePath) {
        PutObjectRequest putObjectRequest = new PutObjectRequest(buckent_name, objectKey, uploadFilePath);
        oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                image_en = objectKey;
                // The status is cleared here and set back to 1 only when mLiveHandler reaches 3.
                live_auth_states = 0;
                Message msg = new Message();
                msg.obj = 2;
                mLiveHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Failure hides the progress bar and resets the counter, so this run cannot
                // complete and the face check has to be repeated.
                hiddenXProgressBar();
                mSuccessNum = 0;
                if (clientException != null) {
                    // 本地异常，如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }
}

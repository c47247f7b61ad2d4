/*
 * Parses server JSON into app model objects, and interprets face-liveness results. Each model
 * parser pulls one named child object or array from the given JSONObject and hands its text to a
 * shared Gson instance. A TypeToken carries the full generic target type. The face parser reads a
 * numeric result code and, on success, passes two captured images to a callback; on failure it
 * shows a toast instead.
 */
package com.belrelix.pay.business.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.pay.R;
import com.belrelix.pay.business.model.AddressModel;
import com.belrelix.pay.business.model.BorrowDetailModel;
import com.belrelix.pay.business.model.BorrowRecordModel;
import com.belrelix.pay.business.model.Bucket;
import com.belrelix.pay.business.model.JobModel;
import com.belrelix.pay.business.model.OSSToken;
import com.belrelix.pay.business.model.OcrIdCardModel;
import com.belrelix.pay.business.model.PhoneAuthModel;
import com.belrelix.pay.business.model.UserAuthModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json的解析工具
 */

public class JsonUtils {

    /**
     * One Gson instance is shared by every parser in this class.
     */
    static Gson gson = new Gson();

    public interface FaceIDCallBack {
        void onFaceIDResult(byte[] bestImage, byte[] envImage);
    }

    /**
     * The result code is compared with R.string resource ids, so the JSON must carry the resource
     * id number itself, not message text.
     */
    public static void parseFaceIDData(String jsonResult, Serializable image, FaceIDCallBack callBack) {
        try {
            JSONObject object = new JSONObject(jsonResult);
            int resID = object.getInt("resultcode");
            if (resID == R.string.verify_success) {
                // This cast checks only that image is a Map; the values are assumed to be byte
                // arrays.
                Map<String, byte[]> images = (Map<String, byte[]>) image;
                if (images.containsKey("image_best") && images.containsKey("image_env")) {
                    byte[] bestImg = images.get("image_best");
                    byte[] envImg = images.get("image_env");
                    // Both images must be present and non-empty before the callback runs. A null
                    // callback skips delivery without a toast.
                    if (bestImg != null && bestImg.length > 0 && envImg != null && envImg.length > 0) {
                        if (callBack != null) {
                            callBack.onFaceIDResult(bestImg, envImg);
                        }
                    } else {
                        ToastTools.showToast("活体检测失败");
                    }
                } else {
                    ToastTools.showToast("活体检测失败");
                }
            } else if (resID == R.string.liveness_detection_failed_not_video) {
                ToastTools.showToast("活体检测连续性检测失败");
            } else if (resID == R.string.liveness_detection_failed_timeout) {
                ToastTools.showToast("活体检测超时失败");
            } else if (resID == R.string.liveness_detection_failed) {
                ToastTools.showToast("活体检测失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optJSONObject returns null when "province_citys" is absent or not an object, and toString
     * then throws NullPointerException. The same rule holds for each key-based parser below.
     */
    public static AddressModel parseAddressDetails(JSONObject object) {
        AddressModel addressModel = gson.fromJson(object.optJSONObject("province_citys").toString(),
                new TypeToken<AddressModel>(){}.getType());
        return addressModel;
    }

    public static PhoneAuthModel parsePhoneAuth(JSONObject object) {
        PhoneAuthModel model = gson.fromJson(object.optJSONObject("user_contact").toString(),
                new TypeToken<PhoneAuthModel>(){}.getType());
        return model;
    }

    public static JobModel parseJobAuth(JSONObject object) {
        JobModel model = gson.fromJson(object.optJSONObject("job_detail").toString(),
                new TypeToken<JobModel>(){}.getType());
        return model;
    }

    public static UserAuthModel parseUserAuthState(JSONObject object) {
        UserAuthModel model = gson.fromJson(object.optJSONObject("user_detail").toString(),
                new TypeToken<UserAuthModel>(){}.getType());
        return model;
    }

    /**
     * Unlike the other parsers, this one maps the whole object rather than a named child.
     */
    public static OcrIdCardModel parseOCRidCard(JSONObject object) {
        String jsonStr = object.toString();
        OcrIdCardModel model = gson.fromJson(jsonStr, new TypeToken<OcrIdCardModel>(){}.getType());
        return model;
    }

    public static BorrowDetailModel parseBorrowDetail(JSONObject object) {
        BorrowDetailModel model = gson.fromJson(object.optJSONObject("contract").toString(),
                new TypeToken<BorrowDetailModel>(){}.getType());
        return model;
    }

    /**
     * The "contracts" entry must be a JSON array. The TypeToken keeps the element type, so Gson
     * builds BorrowRecordModel items instead of maps.
     */
    public static ArrayList<BorrowRecordModel> parseBorrowList(JSONObject object) {
        ArrayList<BorrowRecordModel> model = gson.fromJson(object.optJSONArray("contracts").toString(),
                new TypeToken<ArrayList<BorrowRecordModel>>(){}.getType());
        return model;
    }

    public static OSSToken parseOssToken(JSONObject object) {
        OSSToken model = gson.fromJson(object.optJSONObject("token").toString(),
                new TypeToken<OSSToken>(){}.getType());
        return model;
    }

    public static Bucket parseBucket(JSONObject object) {
        Bucket model = gson.fromJson(object.optJSONObject("bucket").toString(),
                new TypeToken<Bucket>(){}.getType());
        return model;
    }
}

/*
 * Asks a remote server whether a newer app version exists and shows an update dialog. forceUpdate
 * decides from a saved postponement date whether to call requestUpdate, which POSTs the platform,
 * app id, version code and channel. The shared updateCallBack turns the reply into an
 * HFQUpdateBean and shows a dialog through HFQDialogHelper. Choosing later saves a new date under
 * the "dayNeedUpdate" preference, which the next forceUpdate call compares against today.
 */
package com.belrelix.pay.utils.hfqupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.utils.hfqupdate.dialog.HFQClientUpdateDialog;
import com.belrelix.pay.utils.hfqupdate.dialog.HFQDialogHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class HFQUpdateAgent {
    private Gson gson=new Gson();
    private Context mcontext;
    public HFQUpdateAgent(Context context){
        mcontext=context;
    }
    /**
     * An empty saved date means no postponement is pending, so the server is asked at once;
     * otherwise the request waits until today reaches the saved date.
     */
    public void forceUpdate(){
        String todayDate=DateUtils.getTodayDate();
        String updateDate=PrefrenceUtils.getString("dayNeedUpdate","");
        Log.i("i","-->"+todayDate);
        Log.i("i","-->"+updateDate);
        if(updateDate.equals("")){
            requestUpdate();
        }else {
            // Both strings are zero-padded yyyy-MM-dd, so text order equals date order; the saved
            // date is cleared before requesting so a new later choice can replace it.
            if(todayDate.compareTo(updateDate)>=0){
                PrefrenceUtils.put("dayNeedUpdate","");
                requestUpdate();
            }
        }
    }


    private RequestCallBack updateCallBack=new HFQUpdateCallBack(){
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);

            // HFQUpdateCallBack passes the reply's "result" object here only after a status code
            // of "0".
            final HFQUpdateBean bean=gson.fromJson(jsonObject.toString(),  new TypeToken<HFQUpdateBean>() {}.getType());
            int need_update=bean.getNeed_update();
            if(need_update==1){
                // Forced only when need_force_update is exactly 1; any other value keeps the later
                // option.
                boolean mustUpdate=true;
                int need_force_update=bean.getNeed_force_update();
                if(need_force_update==1) mustUpdate=true;
                else mustUpdate=false;

                String newversion =bean.getApp_name()+"v"+bean.getNew_version_name();
                String size=""+bean.getApp_size();
                String content=bean.getUpdate_log();
                final  boolean ifmustupdate=mustUpdate;
                HFQDialogHelper.showUpdateDialog(mcontext, mustUpdate, newversion, size, content, new HFQClientUpdateDialog.ClickListener() {
                    @Override
                    public void updateClicked() {
                        EventUtils.updateNow(mcontext);
                        // A forced dialog stays on screen after the browser is launched, and it
                        // cannot be cancelled.
                        if(!ifmustupdate){
                            HFQDialogHelper.dismissDialog(HFQDialogHelper.updateDialogId);
                        }
                        // A null URL is treated as empty, and an empty URL opens nothing.
                        String upurl=bean.getApp_download_url()==null?"":bean.getApp_download_url();
                        if(!upurl.equals("")){
                            Intent intent=new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content =Uri.parse(upurl);
                            intent.setData(content);
                            mcontext.startActivity(intent);
                        }
                    }

                    @Override
                    public void laterClicked() {
                        EventUtils.updateLater(mcontext);
                        // Example: check_update_days of 3 saves the date three days ahead, so
                        // forceUpdate sends no request until that day.
                        String date=DateUtils.getSomedaydate(bean.getCheck_update_days());
                        PrefrenceUtils.put("dayNeedUpdate",date);
                        HFQDialogHelper.dismissDialog(HFQDialogHelper.updateDialogId);
                    }

                });
            }
        }
        @Override
        public void onFailure(HttpException e, String s) {
        }
    };

    private void requestUpdate(){
        HttpUtils http =new HttpUtils();
        RequestParams params=new RequestParams();
        params.addBodyParameter("app_platform", "2");
        params.addBodyParameter("appid", "YOUR_APP_ID");
        params.addBodyParameter("version_code",SystemUtils.getAppVersionCode());
        // The channel lookup casts mcontext to Activity, so this agent must be built with an
        // Activity context.
        params.addBodyParameter("app_channel",HFQGetchannelHelper.getChannelName((Activity)mcontext));
        String url = "https://www.update-server.example/appmgr/api/client/app/update/fetch/";
        http.send(HttpRequest.HttpMethod.POST,url, params, updateCallBack);

    }
}

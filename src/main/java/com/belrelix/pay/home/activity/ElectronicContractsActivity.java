/*
 * Contract screen that fetches the contract list for the "contract_no" extra and reveals an entry
 * row once at least one contract is known. On a tap it either opens a web page or shows the PDFs,
 * downloading any missing files first. Downloads run as a chain of AsyncTasks: each task fetches
 * needDownLoadPath at currentIndex, advances the index on success, and on completion starts the
 * next task until the index reaches the list size. currentIndex and ISDOWNLOADING are shared
 * between the worker and main threads, and an "action_priview_finish" broadcast closes the screen.
 */
package com.belrelix.pay.home.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.InternetUtil;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.MyListView;
import com.belrelix.pay.R;
import com.belrelix.pay.home.model.ContractModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.download.DownloadListener;
import com.belrelix.pay.utils.download.Downloader;
import com.belrelix.pay.utils.downloadpf.pdfDownUtils;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 主页面电子合同模块
 */
public class ElectronicContractsActivity extends BaseActivity  {

    private MyListView listView;
    private RelativeLayout check_contract_rela;
    private ProgressDialog progressDialog;
    private DownloadTask mDownloadTask = null;
    private String contract_no;
    private ArrayList<ContractModel> contractModels;
    private TextView contract_name_tv;
    private String main_eleContract_name;
    private String main_eleContract_url;
    /**
     * Entries still to download, set by downPdfContract(ArrayList) and read by index for the whole
     * chain.
     */
    private ArrayList<String> needDownLoadPath;
    private boolean mIsPause = true;
    /**
     * Index of the next entry in needDownLoadPath to fetch. It is incremented in doInBackground
     * only after a file succeeds, and read on the main thread for the progress value and for
     * deciding whether the chain goes on.
     */
    private int currentIndex = 0;
    /**
     * Set at the start of each task's background work and cleared when the chain finishes or
     * fails; while it is true, download() shows the dialog but starts no new task.
     */
    private boolean ISDOWNLOADING = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electroniccontract_layout);
        initView();
        registerBroadCastReceiver();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name here must match the one in onPause for the analytics pair.
        MobclickAgent.onPageStart("ElectrionicContractsActivity");
    }

    private void initView() {
        Intent intent =getIntent();
        // Read before requestElectronicContracts, which sends it as the contract_no parameter.
        contract_no = intent.getStringExtra("contract_no");
        progressDialog = new ProgressDialog(instance);
        check_contract_rela = (RelativeLayout) findViewById(R.id.check_contract_rela);
        contract_name_tv = (TextView)findViewById(R.id.contract_name_tv);
        listView = (MyListView)findViewById(R.id.listView);
        requestElectronicContracts();
        check_contract_rela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkElectricContract();
            }
        });
    }

    /**
     * The first contract's URL decides the path. A URL not ending in ".pdf" opens in
     * WebViewActivity with that URL and name, and the other entries are ignored. Otherwise
     * pdfDownUtils.isLocalHavePdfFiles returns the entries still to fetch: an empty result opens
     * CheckPDFActivity with every model's local path, and a non-empty one starts the download
     * chain, after which the user taps again to view. A null list means no successful response
     * yet, so only a toast appears.
     */
    private void checkElectricContract(){
if (contractModels != null && contractModels.size() >= 0 && !contractModels.get(0).getEleContract_url().endsWith(".pdf")){
    Intent intent = new Intent(this,WebViewActivity.class);
    intent.putExtra("url",contractModels.get(0).getEleContract_url());
    intent.putExtra("title",contractModels.get(0).getEleContract_name());
    startActivity(intent);
}else if (contractModels != null && contractModels.size() >= 0){
    ArrayList<String> pathArray= pdfDownUtils.isLocalHavePdfFiles(contractModels);
    if (pathArray.size() == 0){
        ArrayList<String> localPath = new ArrayList<>();
        for (ContractModel model : contractModels){
            localPath.add(model.getLocalPath());
        }
        Intent intent = new Intent(this,CheckPDFActivity.class);
        intent.putStringArrayListExtra("pdfPaths",localPath);
        startActivity(intent);
    }else{
        downPdfContract(pathArray);
    }

}else {
    ToastTools.showToast("电子合同获取失败");
}



    }



    //注册广播事件
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is registered, so matching it closes the screen.
            if (intent.getAction().equals("action_priview_finish")) {
                finish();
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, which keeps the pair balanced over the
     * activity's life.
     */
    public void registerBroadCastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_priview_finish");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    //获取电子合同
    private void requestElectronicContracts() {

        HfqParams hfqParams = new HfqParams();
        hfqParams.addParameter("contract_no",contract_no);
        hfqHttp.post("https://www.paysite.example/c/pay/api/reqElectronicContracts/", hfqParams, electronicContractCallBack);
    }

    //获取电子合同的回调
    private HfqRequestCallBack electronicContractCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // Starts from the parsed contracts, or an empty list when parsing gives null, and
            // appends the main contract last only when both its name and URL are non-empty.
            contractModels = JsonUtils.parseContractList(jsonObject);
            main_eleContract_name =jsonObject.optString("main_eleContract_name");
            main_eleContract_url = jsonObject.optString("main_eleContract_url");
            if (contractModels == null){
                contractModels = new ArrayList<>();
            }
            if(!TextUtils.isEmpty(main_eleContract_name)&& !TextUtils.isEmpty(main_eleContract_url)){
                ContractModel model = new ContractModel();
                model.setEleContract_name(main_eleContract_name);
                model.setEleContract_url(main_eleContract_url);
                contractModels.add(model);
            }
            // With nothing to show, a failure toast appears and the row's visibility is left
            // unchanged; otherwise every entry gets a local path and the row becomes visible.
            if (contractModels.size() == 0){
                ToastTools.showToast("获取失败");
            }else {

                for (int i=0;i<contractModels.size();i++) {
                    String netUrl = contractModels.get(i).getEleContract_url();
                    contractModels.get(i).setLocalHave(false);
                    // The local path is the external storage root, then hfq_contract_pay, then the
                    // URL's last segment with its slash. For example, .../docs/a1.pdf maps to
                    // <root>/hfq_contract_pay/a1.pdf, so two URLs ending in the same file name
                    // share one path.
                    contractModels.get(i).setLocalPath(Environment.getExternalStorageDirectory().toString() + File.separator + "hfq_contract_pay" + netUrl.substring(netUrl.lastIndexOf("/")));
                }


                check_contract_rela.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
        }
    };

    /**
     * Resets the chain to the first entry. On Wi-Fi the download starts at once, otherwise only
     * after the user confirms; cancelling leaves needDownLoadPath set but starts nothing.
     */
    private void downPdfContract(ArrayList<String> pathArray){
        needDownLoadPath = pathArray;
        currentIndex = 0;
        if (InternetUtil.getNet(this).equals("WIFI")) {
            download(needDownLoadPath.get(0));
        } else {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("当前网络不是WIFI,您确定下载吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download(needDownLoadPath.get(0));
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }


    private void downPdfContract(final String pdfUrl, String contractNo){
        if (pdfDownUtils.isLocalHavePdfFile(contractNo,this)){
            if (InternetUtil.getNet(this).equals("WIFI")) {
                download(pdfUrl);
            } else {
                final String downUrl = pdfUrl;
                new AlertDialog.Builder(this).setTitle("提示").setMessage("当前网络不是WIFI,您确定下载吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                download(downUrl);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }

        }


    }

    /**
     * Resets and shows the horizontal 0–100 progress dialog on every call, and setCancelable lets
     * Back close the dialog without stopping any task. A task is created only when no chain is
     * running, so a repeated tap just shows the dialog again over the running download.
     */
    private void download(String url) {
        progressDialog.setMessage("电子合同下载中:) ");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.show();
        if (!ISDOWNLOADING){
            // Its onCompleted hands control to downNextPdf, so the chain advances only through
            // onPostExecute.
            mDownloadTask = new DownloadTask() {
                @Override
                public void onCompleted() {
                    downNextPdf();
                }
            };
            mDownloadTask.execute(url, pdfDownUtils.CONTRACT_DOWN_PATH);
        }
    }



    //下载下一个协议书pdf文件
    private void downNextPdf(){
        // A fresh task is built for each file because an AsyncTask instance can run only once. It
        // overwrites mDownloadTask, so onDestroy always cancels the task that is current.
        mDownloadTask = new DownloadTask() {
            @Override
            public void onCompleted() {
                downNextPdf();
            }
        };

        // currentIndex was already advanced by the previous task, so this fetches the next entry.
        mDownloadTask.execute(needDownLoadPath.get(currentIndex), pdfDownUtils.CONTRACT_DOWN_PATH);
    }




    // 异步下载文件
    private abstract class DownloadTask extends AsyncTask<String, Integer, String> {

        private Downloader mmDownloader = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            ISDOWNLOADING = true;
            // The first parameter is the entry to fetch, and the target File is built from the
            // second, CONTRACT_DOWN_PATH.
            mmDownloader = new Downloader(ElectronicContractsActivity.this, params[0], new File(params[1]),
                    null, 4, true);
            DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void onDownloadSize(int totalSize, int downloadedSize) {
                    publishProgress(totalSize, downloadedSize);
                }
            };
            try {
                mmDownloader.download(downloadListener);
                // Only reached when download returns without throwing. After a failure the index
                // stays put and onPostExecute ends the chain.
                currentIndex++;
                result = "下载成功";
            } catch (Exception e) {
                e.printStackTrace();
                if (currentIndex > needDownLoadPath.size()){
                    result = "下载成功";
                }

            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Overall percent is this file's share of 100/n plus 100/n for each finished file,
            // where 100/n uses integer division. For example, with n = 3, index 1 and the file
            // half done, 50/3 = 16.67 plus 33 gives 49.67, shown as 49.
            float percent = (float) ((float)values[1] / values[0] *100/needDownLoadPath.size() +100/needDownLoadPath.size()*currentIndex);
            progressDialog.setProgress((int)percent);

        }

        public void pause() {
            if (mmDownloader != null) {
                mmDownloader.stop();
                mIsPause = true;
                DownloadTask.this.cancel(true);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed file ends the chain at once. Once the index passes the last entry, the
            // chain ends. The success toast and dismissal happen only if the final file
            // succeeded, but ISDOWNLOADING is cleared either way.
            if (result == null) {
                ToastTools.showToast("下载失败");
                progressDialog.setProgress(0);
                progressDialog.dismiss();
                ISDOWNLOADING = false;
            } else if (currentIndex >= needDownLoadPath.size()){
                if (result != null) {
                    ToastTools.showToast("下载成功，再次点击即可查看");
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();
                    mIsPause = true;
                }
                ISDOWNLOADING = false;
            }else if (currentIndex <= needDownLoadPath.size()){
                onCompleted();
            }



        }

        public abstract void onCompleted();

    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("ElectrionicContractsActivity");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }
}

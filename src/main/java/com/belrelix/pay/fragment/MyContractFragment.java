/*
 * Shows the user's payment list as contracts and downloads a tapped contract's PDF. onCreateView
 * binds the views, posts the list request and sets the item click listener. The response callback
 * either fills the adapter or shows the empty image and text, and it re-posts the request when
 * parsing fails. A click decodes the contract URL and passes it, with the contract number, to
 * downPdfContract, which sets up the shared progress dialog and starts a DownloadTask. The task
 * runs the Downloader off the main thread, feeds progress into the dialog and reports the outcome
 * by toast; onDestroy dismisses the dialog and cancels the latest task.
 */
package com.belrelix.pay.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.adapter.MyContractListAdapter;
import com.belrelix.pay.http.HfqHttp;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.utils.FileUtils;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.ToastTools;
import com.belrelix.pay.utils.download.DownloadListener;
import com.belrelix.pay.utils.download.Downloader;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class MyContractFragment extends Fragment {
	private ListView listview;
	private HfqHttp hfqHttp = new HfqHttp();
	private MyContractListAdapter adapter;
	private ImageView img;//付款记录已付款下无数据
	private TextView tv;//付款记录已付款下无数据

	private DownloadTask mDownloadTask = null;
	private ProgressDialog progressDialog;
	
	private boolean mIsPause = true;
	private java.lang.String contractNo = "";
	private ArrayList<PayModel> mPayModels;
	private PayModel payModelBean;

	/**
	 * Counts how many times the request was re-posted after a parse failure; it is set to 0 in
	 * initView and again once the retries are used up.
	 */
	private int retryTimes;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycontract, null);
		initView(view);
		// The list request goes out before the click listener exists, but clicks are still
		// guarded, because mPayModels stays null until a response has been parsed.
		initData();
		initListener();
		return view;
	}

	private void initView(View view) {
		listview = (ListView) view.findViewById(R.id.listview);
		adapter = new MyContractListAdapter(getActivity());
		listview.setAdapter(adapter);
		retryTimes = 0;
		img = (ImageView) view.findViewById(R.id.if_have);
		tv = (TextView) view.findViewById(R.id.if_have_tv);
		progressDialog = new ProgressDialog(getActivity());
	}

	private void initData() {
		requestPayList();
		
		
	}
	
	private void requestPayList(){
		hfqHttp.post("https://www.installment.example/c/pay/api/list/", payListCallBack);
	}

	private RequestCallBack payListCallBack = new HfqRequestCallBack() {

		public void onCallSuccess(org.json.JSONObject result){
			super.onCallSuccess(result);
			
			try {
				// A parse exception re-posts the request while retryTimes is 0, 1 or 2, so at most
				// three extra requests are made; on the fourth failure the list becomes empty and
				// the counter goes back to 0.
				mPayModels = (ArrayList<PayModel>) JsonUtils.parsePayList(result);
			} catch (Exception e) {
				 if (retryTimes < 3) {
					requestPayList();
					retryTimes ++;
					return ;
				}
				mPayModels = new ArrayList<PayModel>();
				retryTimes = 0;
			}

			// An empty list shows the placeholder and leaves the adapter unchanged, so it keeps
			// whatever rows it already had.
			if (mPayModels.size() == 0) {
				
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.voucher_none);
				
				tv.setVisibility(View.VISIBLE);
				return;
			} else {
				
				img.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				adapter.setData(mPayModels);
			}

		};

		// Failure only delegates to the base callback, so nothing on screen changes here.
		public void onFailure(HttpException error, java.lang.String msg){
			super.onFailure(error, msg);
		}
	};

	private void initListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores clicks before any list has been parsed or when the list is empty.
				if(mPayModels == null || mPayModels.size()<=0){
					return ;
				}
				
				// The position indexes mPayModels directly, which works because this same list was
				// handed to adapter.setData.
				payModelBean = mPayModels.get(position);
				if(payModelBean==null || TextUtils.isEmpty(payModelBean.getContract_url())){
					return;
				}
				
				try {
				// The contract URL arrives URL-encoded and is decoded as UTF-8 before it is
				// downloaded.
				java.lang.String contractUrl = 	URLDecoder.decode(payModelBean.getContract_url(), "UTF-8");
				   // The contractNo field is overwritten on every valid click; an empty contract
				   // number means no download starts.
				   contractNo = payModelBean.getContract_no();
				 if(!TextUtils.isEmpty(contractNo)){
					 downPdfContract(contractUrl,contractNo);
				 }
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				

			}
		});
	}

	private void downPdfContract(java.lang.String pdfUrl,java.lang.String contractNo) {
		if (FileUtils.isLocalHavePdfFile(contractNo,
				getActivity())) {
			
			// The dialog is created once in initView and reused on every download; its 0 to 100
			// range matches the percent computed in onProgressUpdate.
			progressDialog.setMessage("\u7535\u5b50\u5408\u540c\u4e0b\u8f7d\u4e2d:) ");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMax(100);
			progressDialog.setProgress(0);
			progressDialog.show();
			download(pdfUrl);
		}

	}
	private void download(java.lang.String url) {
		// Each download creates a new task and replaces the reference, so onDestroy cancels only
		// the most recent one.
		mDownloadTask = new DownloadTask();
		// The two values reach doInBackground as params[0], the source URL, and params[1], the
		// destination path.
		mDownloadTask.execute(url, FileUtils.CONTRACT_DOWN_PATH);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
			progressDialog = null;
		}
		if(mDownloadTask!=null){
			// cancel(true) also interrupts the background thread if the download is still running.
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}
	}
	
	private class DownloadTask extends AsyncTask<java.lang.String, Integer, java.lang.String> {
		
		private Downloader mmDownloader = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected java.lang.String doInBackground(java.lang.String... params) {

			java.lang.String result = null;
			
			// The Downloader is built inside doInBackground from the URL and destination path
			// passed to execute.
			mmDownloader = new Downloader(getActivity(),
					params[0], new File(params[1]), null, 4,
					true);
			// publishProgress hands the sizes to onProgressUpdate on the main thread, where the
			// dialog can safely be updated.
			DownloadListener downloadListener = new DownloadListener() {
				@Override
				public void onDownloadSize(int totalSize, int downloadedSize) {
					publishProgress(totalSize, downloadedSize);
				}
			};
			try {
				mmDownloader.download(downloadListener);
				
				// result stays null if download() throws. onPostExecute then dismisses the dialog
				// and reports the failure.
				result = "\u4e0b\u8f7d\u6210\u529f";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// For example, a total of 2000 with 500 downloaded gives 500/2000 = 0.25, times 100,
			// so the progress is set to 25.
			float percent = (float) ((float) values[1] / (float) values[0]) * 100;
			progressDialog.setProgress((int) percent);
		}

		/**
		 * 下载暂停
		 */
		public void pause() {
			// This has an effect only after doInBackground has created the Downloader; because the
			// task is cancelled, AsyncTask calls onCancelled instead of onPostExecute.
			if (mmDownloader != null) {
				mmDownloader.stop();
				mIsPause = true;
				this.cancel(true);
			}
		}

		@Override
		protected void onPostExecute(java.lang.String result) {
			super.onPostExecute(result);
			// Both branches dismiss the dialog and set mIsPause back to true; only the toast text
			// differs.
			if (result != null) {
				Log.i("SUCCESS", result);
				ToastTools.showToast(result);
				progressDialog.setProgress(0);
				progressDialog.dismiss();
				mIsPause = true;
			} else {
				progressDialog.dismiss();
				ToastTools.showToast("\u4e0b\u8f7d\u5931\u8d25");
				mIsPause = true;
			}
		}
	}
	
}

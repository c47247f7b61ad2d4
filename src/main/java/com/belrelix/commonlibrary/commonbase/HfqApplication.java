/*
 * Application subclass that runs once per process. onCreate sets up UmengUtil and crash reporting,
 * loads the preference file, restores which contracts have already shown the bond or breach
 * prompt, calls Utils.init and registers a connectivity receiver. The prompt records live in two
 * static lists, mirrored by an append-only, tab-separated bond.txt in the app's external Downloads
 * files directory. initBondAndBreachRecord reads the file into the lists without rewriting it,
 * while the add methods append to it when needToFile is true. The static application field is set
 * in onCreate, so getHfqApplication returns null before that.
 */
package com.belrelix.commonlibrary.commonbase;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.belrelix.pay.home.broadcast.NetWorkBroadcastReceiver;
import com.belrelix.commonlibrary.commonutil.FileUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.pay.utils.UmengUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.zallario.log.send.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class HfqApplication extends Application {

	public static HfqApplication application;

	private NetWorkBroadcastReceiver mNetWorkBroadcastReceiver;

	public static ArrayList<String> displayedBreachConList;
	public static ArrayList<String> displayedBondConList;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		UmengUtil.initUmentConfig(this);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID",true);
		initData();
		Utils.init(this, Constants.APP_NAME);
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		if(mNetWorkBroadcastReceiver == null) {
			mNetWorkBroadcastReceiver = new NetWorkBroadcastReceiver();
		}
		
		registerReceiver(mNetWorkBroadcastReceiver, mFilter);
	}

	public static synchronized HfqApplication getHfqApplication() {
		return application;
	}

	/**
	 * 初始化基础数据
	 */
	private void initData() {
		// The new instance is not stored; only the constructor's effect with the config name and
		// private mode is relied on.
		new PrefrenceUtils(this, Constants.prefrence_config,Context.MODE_PRIVATE);
		initBondAndBreachRecord();
	}

	/**
	 * 第一次加载的时候读取本地文件来判断是否弹出过保证金or毁约金弹框
	 */
	private void initBondAndBreachRecord() {
		if (FileUtils.isExternalStorageWritable()) {
			File bondFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "bond.txt");
			if(bondFile.exists()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(bondFile);
					InputStreamReader inputStream = new InputStreamReader(fis);
					BufferedReader bufferedReader = new BufferedReader(inputStream);
					String line = "";
					while ((line = bufferedReader.readLine()) != null) {
						// Records end in a tab rather than a newline, so the file is typically one
						// line. The line A1bond\tB2brea\t splits into A1bond and B2brea, adding A1
						// to the bond list and B2 to the breach list.
						String record[] = line.split("\t");
						for(String conId : record) {
							// 每条记录为合同号加4位后缀 "bond" 或 "brea"
							if(conId.contains("bond")) {
								// false stops the restore from appending the same records back to
								// bond.txt.
								addDisplayedBondCon(conId.substring(0, conId.length()-4), false);
							}
							if(conId.contains("brea")) {
								addDisplayedBreachCon(conId.substring(0, conId.length()-4), false);
							}
						}
					}
					bufferedReader.close();
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Creates the list on first use so callers never get null; the returned object is the same
	 * list the add methods fill.
	 */
	public static ArrayList<String> getDisplayedBreachConList() {
		if(displayedBreachConList == null) {
			displayedBreachConList = new ArrayList<>();
		}
		return displayedBreachConList;
	}

	public static ArrayList<String> getDisplayedBondConList() {
		if(displayedBondConList == null) {
			displayedBondConList = new ArrayList<>();
		}
		return displayedBondConList;
	}

	/**
	 * Duplicates are skipped in memory, but with needToFile true the record is appended to
	 * bond.txt even if the id was already there.
	 */
	public void addDisplayedBreachCon(String breachConId, boolean needToFile) {
		if(displayedBreachConList == null) {
			displayedBreachConList = new ArrayList<>();
		}
		if(!displayedBreachConList.contains(breachConId)) {
			displayedBreachConList.add(breachConId);
		}
		if(needToFile) {
			recordToBondOrBreach(breachConId,false);
		}
	}

	public void addDisplayedBondCon(String bondConId,boolean needToFile) {
		if(displayedBondConList == null) {
			displayedBondConList = new ArrayList<>();
		}
		if(!displayedBondConList.contains(bondConId)) {
			displayedBondConList.add(bondConId);
		}
		if(needToFile) {
			recordToBondOrBreach(bondConId,true);
		}
	}

	/**
	 * Clears only the in-memory lists; bond.txt is untouched, so the next process start restores
	 * every recorded id.
	 */
	public void clearBondAndBreach() {
		if(displayedBondConList != null) {
			displayedBondConList.clear();
		}
		if(displayedBreachConList != null) {
			displayedBreachConList.clear();
		}
	}

	/**
	 * 记录该合同有弹出过毁约金 或者 保证金
	 */
	public void recordToBondOrBreach(String contractId, boolean isBond) {
		if (FileUtils.isExternalStorageWritable()) {
			File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
			if(! file.exists() ) {
				file.mkdirs();
			}
			File bondFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "bond.txt");
				FileOutputStream fos = null;
				try{
					// Append mode adds one record per call: the id, a 4-character suffix and a
					// tab, matching what initBondAndBreachRecord splits and trims.
					fos = new FileOutputStream(bondFile, true);
					if(isBond) {
						fos.write((contractId + "bond" + "\t").getBytes());
					} else {
						fos.write((contractId + "brea" + "\t").getBytes());
					}
				} catch(Exception e) {
					e.printStackTrace();
				}finally {
					if(fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		}
	}
}

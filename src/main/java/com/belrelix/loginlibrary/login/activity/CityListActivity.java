/*
 * Shows a fast-scrolling list of cities from CityData and lets the user narrow it by typing in a
 * search box; tapping a row returns the chosen city name to the caller and closes the screen. Each
 * text change cancels any unfinished search and starts a SearchListTask. That task builds a
 * filtered list off the UI thread and then, back on the UI thread, swaps a new CityAdapter into
 * the list view. onPostExecute sets filterList and inSearchMode, and the click handler reads both
 * to decide which list a tapped position refers to.
 */
package com.belrelix.loginlibrary.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonutil.RegexUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.citylist.adapter.CityAdapter;
import com.belrelix.commonlibrary.commonwidget.customizeview.citylist.data.CityData;
import com.belrelix.commonlibrary.commonwidget.customizeview.citylist.model.CityItem;
import com.belrelix.commonlibrary.commonwidget.customizeview.citylist.widget.ContactItemInterface;
import com.belrelix.commonlibrary.commonwidget.customizeview.citylist.widget.ContactListViewImpl;
import com.belrelix.loginlibrary.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
 * 显示城市列表
 */
public class CityListActivity extends BaseActivity implements TextWatcher {
	private static final String TAG = "CityListActivity";
	/**
	 * Guards the swap of filterList and inSearchMode in onPostExecute.
	 */
	private final Object searchLock = new Object();
	private ContactListViewImpl listView;
	private EditText searchBox;
	List<ContactItemInterface> contactList;
	List<ContactItemInterface> filterList;
	private Context context_ = this;
	private String searchString;
	private String cityName;
	/**
	 * The most recent search task, kept so the next keystroke can cancel it before it posts stale
	 * results.
	 */
	private SearchListTask curSearchTask = null;

	/** Set to true if the user is searching for a contact */
	boolean inSearchMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.citylist);

		filterList = new ArrayList<ContactItemInterface>();

		contactList = CityData.getSampleContactList();

		CityAdapter adapter = new CityAdapter(this, R.layout.city_item,
				contactList);

		listView = (ContactListViewImpl) findViewById(R.id.listview);
		listView.setFastScrollEnabled(true);

		listView.setAdapter(adapter);

		searchBox = (EditText) findViewById(R.id.input_search_query);

		searchBox.addTextChangedListener(this);

		/**
		 * Handle item click events
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v, int position,
					long id) {

				// The position indexes whichever list the current adapter shows, so the filtered
				// list must be used while a search is active; otherwise a tap maps to the wrong
				// city.
				List<ContactItemInterface> list;
				if (inSearchMode) {
					list = filterList;
				} else {
					list = contactList;
				}

				cityName = RegexUtils.StringFilter(list.get(position)
						.getDisplayInfo());
				searchBox.setText(cityName);
				Intent intent = new Intent();
				intent.putExtra("city", cityName);
				// The caller receives result code 0 with the chosen name under the "city" extra.
				setResult(0, intent);

				hintKbTwo();
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page start and end are paired in onResume and onPause under the TAG name.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}

	/**
	 * When the user modifies the filter text that is displayed in the search
	 * box, we will immediately filter the contents of the list.
	 */
	public void afterTextChanged(Editable s) {
		searchString = searchBox.getText().toString();

		// Trimmed and upper-cased so matching ignores case against upper-cased full names; for
		// example, " bei " becomes "BEI".
		searchString = searchString.trim();
		searchString = searchString.toUpperCase();

		// Cancelling an unfinished task stops an older, slower search from overwriting the newer
		// result.
		if (curSearchTask != null
				&& curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
			try {
				curSearchTask.cancel(true);
			} catch (Exception e) {
				Log.i(TAG, "Fail to cancel running search task");
			}

		}

		curSearchTask = new SearchListTask();

		curSearchTask.execute(searchString);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private class SearchListTask extends AsyncTask<String, Void, String> {
		private List<ContactItemInterface> resultList;
		private boolean resultSearchMode;

		@Override
		protected String doInBackground(String... params) {
			List<ContactItemInterface> newList = new ArrayList<ContactItemInterface>();

			String keyword = params[0];
			// An empty keyword, for example after the box is cleared, produces an empty list and
			// leaves search mode, so onPostExecute restores the full list.
			boolean searching = (keyword.length() > 0);

			if (searching) {
				for (ContactItemInterface item : contactList) {
					CityItem contact = (CityItem) item;

					// The full name is upper-cased before comparing, so "Beijing" matches the
					// keyword "BEI". The nick name is compared as it is, so its characters must
					// match exactly.
					boolean isPinyin = contact.getFullName().toUpperCase()
							.indexOf(keyword) > -1;
					boolean isHan = contact.getNickName().indexOf(keyword) > -1;

					if (isPinyin || isHan) {
						newList.add(item);
					}
				}
			}

			// Results are parked in fields and null is returned; onPostExecute reads these fields
			// on the UI thread.
			resultList = newList;
			resultSearchMode = searching;
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			synchronized (searchLock) {
				filterList = resultList;
				inSearchMode = resultSearchMode;
				// A fresh adapter is built each time instead of updating the old one, and both the
				// adapter and the list view receive the search flag.
				if (inSearchMode) {

					CityAdapter adapter = new CityAdapter(context_,
							R.layout.city_item, filterList);
					adapter.setInSearchMode(true);

					listView.setInSearchMode(true);

					listView.setAdapter(adapter);
				} else {
					CityAdapter adapter = new CityAdapter(context_,
							R.layout.city_item, contactList);
					adapter.setInSearchMode(false);
					listView.setInSearchMode(false);
					listView.setAdapter(adapter);
				}
			}
		}
	}

	@Override
	public void click$Back(View view) {
		hintKbTwo();
		finish();
	}

	// 收软键盘
	private void hintKbTwo() {
		// Hides the soft keyboard only when the input method is active and a focused view with a
		// window token exists, so there is a window to hide it from.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()
				&& getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}

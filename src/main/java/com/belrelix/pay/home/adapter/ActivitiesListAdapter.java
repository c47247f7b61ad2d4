/*
 * Shows promotional activity images in a list, each scaled to the screen width and opening a
 * WebViewActivity when tapped. setData swaps the backing list and refreshes it, with a null list
 * meaning no rows. getView recycles rows through an itemHolder tag, loads each image through
 * xUtils BitmapUtils, and recomputes the image size on every bind.
 */
package com.belrelix.pay.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrelix.pay.R;
import com.belrelix.pay.home.activity.WebViewActivity;
import com.belrelix.pay.home.model.ActivityModel;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 活动列表
 */
public class ActivitiesListAdapter extends BaseAdapter {
	private BitmapUtils bitmapUtils;
	private Context mContext;
	private final LayoutInflater mInflater;
	private ArrayList<ActivityModel> activityModels;

	public ActivitiesListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);

		// One BitmapUtils instance is shared by all rows of this adapter.
		bitmapUtils = new BitmapUtils(mContext);
	}

	public void setData(ArrayList<ActivityModel> models) {
		this.activityModels = models;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return activityModels == null ? 0 : activityModels.size();
	}

	@Override
	public Object getItem(int position) {
		return activityModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		itemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_activities_list, null);
			holder = new itemHolder();
			holder.ac_img = (ImageView) convertView.findViewById(R.id.ac_img);
			convertView.setTag(holder);
		} else {
			holder = (itemHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture the model for this position.
		final ActivityModel activityModel = activityModels.get(position);
		bitmapUtils.display(holder.ac_img, activityModel.getAc_img());
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Width is the screen width minus 20 dp, and height is 0.44 of that width; e.g. a 1080 px
		// screen where dip2px returns 60 gives 1020 × 448 px, as the int cast truncates 448.8.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width - SystemUtils.dip2px(mContext, 20), (int) ((width - SystemUtils.dip2px(mContext, 20)) * 0.44));
		// Centers the image, which assumes its parent is a RelativeLayout.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		holder.ac_img.setLayoutParams(params);
		// A new listener is set on every bind, so a recycled row opens the item it currently shows
		// rather than an earlier one.
		holder.ac_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				// The web screen receives the activity url, an "activity" marker, the image url
				// and the comefrom value.
				intent.putExtra("url", activityModel.getAc_url());
				intent.putExtra("activity", "activity");
				intent.putExtra("img",activityModel.getAc_img());
				intent.putExtra("comefrom",activityModel.getComefrom());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Caches the row's image view so rebinding skips findViewById.
	 */
	private class itemHolder{
		ImageView ac_img;

	}
}

/*
 * Shows message rows in a RecyclerView, followed by one footer row that asks for the next page.
 * The footer sits at position arrayList.size(), so getItemCount reports one more row than the data
 * holds. Tapping the footer sets loading, spins an indicator and calls the LoadMoreInterface. The
 * caller then appends rows with addDataResource, reports the result through setLOADSTATE and stops
 * the spinner with loadOver. LOADSTATE decides which footer text the next bind shows.
 */
package com.belrelix.pay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.belrelix.pay.R;
import com.belrelix.pay.model.MyMessageModel;
import com.belrelix.pay.viewholder.LoadMoreHolder;
import com.belrelix.pay.viewholder.MyMessageHolder;

import java.util.ArrayList;

public class MessageListAdapterInPer extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public final int CONTENTTYPE = 1;
	public final int FOOTTYPE = 2;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ArrayList<MyMessageModel> arrayList;
	private boolean HASMORE = true;
	private LoadMoreInterface mLoadMoreInterface;
	public final int LOADMORE = 1;
	public final int LOADFAILER = 2;
	public final int NOMORE = 3;
	private Animation rotateAnim;
	private boolean loading = false;
	/**
	 * Spinner of the most recently created footer holder; loadOver stops whichever spinner this
	 * points to.
	 */
	private ImageView iv_circle;
	public int LOADSTATE = LOADMORE;
	/**
	 * Only the getter and setter use this value; nothing else in this adapter reads or changes it.
	 */
	public int currentPage = 0;

	public MessageListAdapterInPer(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);

	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view;
		if (viewType == CONTENTTYPE) {
			view = mLayoutInflater.inflate(R.layout.item_mymessage, null);
			holder = new MyMessageHolder(view);

		}else {
			view = mLayoutInflater.inflate(R.layout.item_loadmore, null);
			holder = new LoadMoreHolder(view);
			iv_circle = ((LoadMoreHolder) holder).iv_circle;
			final RecyclerView.ViewHolder vh = holder;
			((LoadMoreHolder) vh).rl_loadMore
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Once the list is used up, the footer ignores taps.
							if (LOADSTATE == NOMORE) {
								return;
							}
							// A tap while a page is loading is ignored, so that page is not asked
							// for twice.
							if (loading) {
								return;
							}
							loading = true;
							iv_circle.setVisibility(View.VISIBLE);
							// The animation is built once and then reused: one full turn per
							// second at a steady speed, repeating until loadOver cancels it.
							if (rotateAnim == null) {
								rotateAnim = new RotateAnimation(0, 360,
										Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f);
								rotateAnim.setDuration(1000);

								rotateAnim
										.setInterpolator(new LinearInterpolator());
								rotateAnim.setFillAfter(true);
								rotateAnim.setRepeatCount(-1);
							}
							iv_circle.startAnimation(rotateAnim);
							((LoadMoreHolder) vh).tv_loadMore.setText("正在加载");
							// The listener receives the footer text that was just set, which is
							// the loading caption.
							if (mLoadMoreInterface != null) {
								mLoadMoreInterface
										.loadMore(((LoadMoreHolder) vh).tv_loadMore
												.getText().toString());

							}

						}
					});
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == CONTENTTYPE) {
			// create_time must be at least 16 characters long. For the form yyyy-MM-dd HH:mm:ss,
			// characters 5 to 15 are MM-dd HH:mm, which is shown as MM.dd HH:mm. Each footer bind
			// also hides the spinner, so only a tap makes it visible.
			MyMessageModel myMessageModel = arrayList.get(position);
			((MyMessageHolder) holder).tv_messageTitle.setText(myMessageModel
					.getMsg_title());
			((MyMessageHolder) holder).tv_content.setText(myMessageModel
					.getMsg_content());
			((MyMessageHolder) holder).tv_Date.setText(myMessageModel
					.getCreate_time().substring(5, 16).replace("-", "."));
		} else {
			((LoadMoreHolder) holder).iv_circle.setVisibility(View.GONE);
			if (LOADSTATE == LOADMORE) {
				((LoadMoreHolder) holder).tv_loadMore.setText("查看更多");
				// With fewer than five messages, the footer text is made invisible.
				if (arrayList.size() < 5) {
					((LoadMoreHolder) holder).tv_loadMore
							.setVisibility(View.INVISIBLE);
				}

			}
			if (LOADSTATE == LOADFAILER) {
				((LoadMoreHolder) holder).tv_loadMore.setText("查看失败");
			}
			if (LOADSTATE == NOMORE) {
				((LoadMoreHolder) holder).tv_loadMore.setText("已经到底了");
			}
		}

	}

	public void setLOADSTATE(int loadstate) {
		// Clears loading so the footer accepts another tap. The new footer text appears only after
		// the footer is bound again.
		loading = false;
		this.LOADSTATE = loadstate;
	}

	@Override
	public int getItemCount() {
		// The list is created here if it is missing. getItemViewType and onBindViewHolder rely on
		// this, because they read arrayList without a null check.
		if (arrayList == null) {
			arrayList = new ArrayList<MyMessageModel>();
		}
		// one extra row for the load-more footer
		return arrayList.size() + 1;
	}

	public void loadOver() {
		loading = false;
		if (rotateAnim != null) {
			rotateAnim.cancel();
		}
		if(iv_circle !=null){
			iv_circle.clearAnimation();
			iv_circle.setVisibility(View.GONE);
		}
		
	}

	@Override
	public int getItemViewType(int position) {
		// Only the position equal to the data size is the footer, so with no data, position 0 is
		// the footer.
		return position == arrayList.size() ? FOOTTYPE : CONTENTTYPE;
	}

	/**
	 * Appends the items in order but does not notify the RecyclerView, so the caller must request
	 * a refresh. A null argument throws.
	 */
	public void addDataResource(ArrayList<MyMessageModel> dataResource) {
		if (arrayList == null) {
			arrayList = new ArrayList<MyMessageModel>();
		}
		for (MyMessageModel messageModel : dataResource) {
			arrayList.add(messageModel);
		}
	}

	public void setLoadMoreInterface(LoadMoreInterface loadMoreInterface) {
		this.mLoadMoreInterface = loadMoreInterface;
	}

	public interface LoadMoreInterface {
		public void loadMore(String loadstring);
	}

}

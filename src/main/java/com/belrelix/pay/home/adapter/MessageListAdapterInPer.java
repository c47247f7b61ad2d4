/*
 * Shows message rows in a RecyclerView followed by one footer row that loads more. Clicking the
 * footer sets a loading flag, spins its icon, changes the text and calls the registered
 * LoadMoreInterface. The host then calls setLOADSTATE to choose the footer text and loadOver to
 * stop the spinner, and each of these clears the flag. addDataResource only appends rows and calls
 * no notify method, so the caller must refresh the list itself.
 */
package com.belrelix.pay.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.belrelix.commonlibrary.commonmodel.MyMessageModel;
import com.belrelix.commonlibrary.commonviewholder.LoadMoreHolder;
import com.belrelix.commonlibrary.commonviewholder.MyMessageHolder;
import com.belrelix.pay.R;

import java.util.ArrayList;

public class MessageListAdapterInPer extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * View types: every message row is CONTENTTYPE, and the single trailing row is FOOTTYPE.
	 */
	public final int CONTENTTYPE = 1;
	public final int FOOTTYPE = 2;
	/**
	 * Footer states held in LOADSTATE. Each one picks the footer text in onBindViewHolder, and
	 * NOMORE also stops footer clicks.
	 */
	public final int LOADMORE = 1;
	public final int LOADFAILER = 2;
	public final int NOMORE = 3;
	public int LOADSTATE = LOADMORE;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Kept only for the caller to track paging through the getter and setter; the adapter never
	 * reads it.
	 */
	public int currentPage = 0;
	private boolean HASMORE = true;
	private ArrayList<MyMessageModel> arrayList;
	/**
	 * Spinner of the most recently created footer holder, kept so loadOver can stop it from
	 * outside the click listener.
	 */
	private ImageView iv_circle;
	private Animation rotateAnim;
	/**
	 * True from a footer click until setLOADSTATE or loadOver, so repeated taps send only one
	 * loadMore request.
	 */
	private boolean loading = false;
	
	public MessageListAdapterInPer(Context context) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View mView;
		RecyclerView.ViewHolder viewHolder;
		if (viewType == CONTENTTYPE) {
			mView = mLayoutInflater.inflate(R.layout.item_mymessage, null);
			viewHolder = new MyMessageHolder(mView);
		} else {
			mView = mLayoutInflater.inflate(R.layout.item_loadmore, null);
			viewHolder = new LoadMoreHolder(mView);
			// Captured here because loadOver has no holder to reach the spinner through.
			iv_circle = ((LoadMoreHolder)viewHolder).iv_circle;
			final RecyclerView.ViewHolder holder = viewHolder;
			((LoadMoreHolder)viewHolder).rl_loadMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores the click when there is nothing more to load or a request is still
					// pending.
					if (LOADSTATE != NOMORE && !loading) {
						loading = true;
						iv_circle.setVisibility(View.VISIBLE);
						if (rotateAnim == null) {
							// Built once on first click and then reused: one full turn around the
							// icon's centre every 1000 ms, linear and repeating until cancelled.
							rotateAnim = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							rotateAnim.setDuration(1000);
							rotateAnim.setInterpolator(new LinearInterpolator());
							rotateAnim.setFillAfter(true);
							rotateAnim.setRepeatCount(Animation.INFINITE);
						}
						iv_circle.startAnimation(rotateAnim);
						((LoadMoreHolder)holder).tv_loadMore.setText("正在加载");
						if (mLoadMoreInterface != null) {
							// Passes the text that was just set, so the callback receives the
							// in-progress text.
							mLoadMoreInterface.loadMore(((LoadMoreHolder)holder).tv_loadMore.getText().toString());
						}
					}
				}
			});
		}
		return viewHolder;
	}

	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == CONTENTTYPE) {
			MyMessageModel myMessageModel = arrayList.get(position);
			((MyMessageHolder)holder).tv_messageTitle.setText(myMessageModel.getMsg_title());
			((MyMessageHolder)holder).tv_content.setText(myMessageModel.getMsg_content());
			((MyMessageHolder)holder).tv_Date.setText((myMessageModel.getCreate_time().substring(5,16)).replace("-","."));
		} else {
			((LoadMoreHolder)holder).iv_circle.setVisibility(View.GONE);
			if (LOADSTATE == LOADMORE) {
				((LoadMoreHolder)holder).tv_loadMore.setText("查看更多");
				// With fewer than 5 messages loaded, the footer text is made INVISIBLE, which
				// keeps its space in the layout.
				if(arrayList.size() < 5) {
					((LoadMoreHolder)holder).tv_loadMore.setVisibility(View.INVISIBLE);
				}
			}
			if (LOADSTATE == LOADFAILER) {
				((LoadMoreHolder)holder).tv_loadMore.setText("查看失败");
			}
			if (LOADSTATE == NOMORE) {
				((LoadMoreHolder)holder).tv_loadMore.setText("已经到底了");
			}
		}
	}

	/**
	 * Only stores the state. The footer text changes when the footer is next bound.
	 */
	public void setLOADSTATE(int LOADSTATE) {
		loading = false;
		this.LOADSTATE = LOADSTATE;
	}

	
	public int getItemCount() {
		if (arrayList == null) {
			arrayList = new ArrayList<>();
		}
		// The extra 1 is the footer, so an empty adapter still has one row: 0 messages gives a
		// count of 1.
		return arrayList.size()+1;
	}
	
	/**
	 * Clears the pending flag, stops and hides the spinner, and skips both steps if no click has
	 * run yet.
	 */
	public void loadOver() {
		loading = false;
		if (rotateAnim != null) {
			rotateAnim.cancel();
		}
		if (iv_circle != null) {
			iv_circle.clearAnimation();
			iv_circle.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// The footer sits at index size. With 3 messages, positions 0 to 2 are content and 3 is
		// the footer.
		return position == arrayList.size() ?  FOOTTYPE : CONTENTTYPE ;
	}
	
	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	//添加数据源
    public void addDataResource(ArrayList<MyMessageModel> addArray) {
    	if (arrayList == null) {
    		arrayList = new ArrayList<>();
    	}
    	// Appends in order after the rows already present, and keeps duplicates.
    	for (MyMessageModel messageModel : addArray) {
    		arrayList.add(messageModel);
    	}
    }
    
    
    //回调接口
    private LoadMoreInterface mLoadMoreInterface;
    
    public void setLoadMoreInterface(LoadMoreInterface loadMoreInterface) {
    	this.mLoadMoreInterface = loadMoreInterface;
    }
    
    public interface LoadMoreInterface {
    	public void loadMore(String text);
    }

}

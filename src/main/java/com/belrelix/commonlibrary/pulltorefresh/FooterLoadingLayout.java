/*
 * Inflates its layout once and maps each state to the spinner's visibility and the hint text. The
 * state is stored so that callers can read it back through getState.
 */
package com.belrelix.commonlibrary.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.R;

/**
 * The footer of PullToRefreshListView (written from its callers): a spinner and a hint that follow
 * the load state.
 */
public class FooterLoadingLayout extends FrameLayout implements ILoadingLayout {

    /**
     * The inner content view; getContentSize reports its height, not the frame's.
     */
    private final View mContent;
    private final View mProgressBar;
    private final TextView mHintView;
    /**
     * NONE only until the constructor switches it to RESET.
     */
    private State mState = State.NONE;

    public FooterLoadingLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, this);
        mContent = findViewById(R.id.pull_to_load_footer_content);
        mProgressBar = findViewById(R.id.pull_to_load_footer_progressbar);
        mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
        // Sets the first hint and hides the spinner before the footer is shown.
        setState(State.RESET);
    }

    @Override
    public void setState(State state) {
        mState = state;
        // The spinner shows only while REFRESHING; every other state hides it.
        mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
        switch (state) {
            case REFRESHING:
                mHintView.setText(R.string.pushmsg_center_load_more_ongoing_text);
                break;
            case NO_MORE_DATA:
                mHintView.setText(R.string.pushmsg_center_no_more_msg);
                break;
            case LOAD_FAILED:
                mHintView.setText(R.string.pushmsg_center_load_failed);
                break;
            // RESET, NONE and any other state show the ready hint.
            default:
                mHintView.setText(R.string.pull_to_refresh_footer_hint_ready);
        }
    }

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public int getContentSize() {
        // 0 before the first layout pass.
        return mContent.getHeight();
    }

    @Override
    public void onPull(float scaleOfLayout) {
    }
}

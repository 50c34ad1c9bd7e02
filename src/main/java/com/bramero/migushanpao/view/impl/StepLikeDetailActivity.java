/*
 * Lists the friends who liked the user, with data supplied by StepLikeDetailPresenter through
 * setLikeList. The presenter is created after initView, so the list, adapter and scroll listener
 * exist before it can deliver data. Scrolling to the bottom asks the presenter for more, and the
 * back arrow closes the screen.
 */
package com.bramero.migushanpao.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bramero.migushanpao.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.migushanpao.bean.StepLikeShowBean;
import com.bramero.migushanpao.presenter.IStepLikeDetailPrenenter;
import com.bramero.migushanpao.presenter.impl.StepLikeDetailPresenter;
import com.bramero.migushanpao.utils.RecycleViewDivider;
import com.bramero.migushanpao.view.IStepLikeDetailView;
import com.bramero.migushanpao.view.StepLikeAdapter;

import java.util.ArrayList;
import java.util.List;

/*
赞我的好友列表
*/
public class StepLikeDetailActivity extends Activity implements IStepLikeDetailView,View.OnClickListener {
	private Context ctx = this;
	private TextView mLeftIcon, mTitleTxt, mNofriendTxt;
	private RecyclerView mLikeRecycView;
	/**
	 * Created with the field, so initView can attach the adapter to the RecyclerView before any
	 * data arrive.
	 */
	private StepLikeAdapter mLikeAdapter = new StepLikeAdapter();
	private LinearLayoutManager layoutManager;
	private IStepLikeDetailPrenenter mLikePresenter;
	

	public static void Start(Context context){
		Intent intent = new Intent(context, StepLikeDetailActivity.class);
		context.startActivity(intent);
	}
	
	private void initView() {
		mTitleTxt = (TextView) findViewById(R.id.toolbar_title);
		mNofriendTxt = (TextView) findViewById(R.id.nofriendlike);
		mLeftIcon = (TextView) findViewById(R.id.toolbar_left);
		mLeftIcon.setOnClickListener(this);
		mTitleTxt.setText("赞我的朋友");
				
		mLikeRecycView = (RecyclerView) findViewById(R.id.person_like_recycleview);
		layoutManager = new LinearLayoutManager(ctx);
		mLikeRecycView.setLayoutManager(layoutManager);
		// Passes a 0.5dp size, converted to pixels, and the divider colour to the decoration.
		mLikeRecycView.addItemDecoration(new RecycleViewDivider(ctx, LinearLayoutManager.HORIZONTAL, (int)getResources().getDimension(R.dimen.value_0_5_dp), getResources().getColor(R.color.listview_divider_line)));
		mLikeRecycView.addOnScrollListener(new LoadListener());
		mLikeRecycView.setAdapter(mLikeAdapter);

	}
	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left:
			onBack();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.step_person_likelist_layout);
		new TitleBar().getTitleBarColor(this);
		
		initView();
		mLikePresenter = new StepLikeDetailPresenter(this);

	}



	@Override
	public void refresh() {
		
	}
	@Override
	public void setLikeList(List<StepLikeShowBean> srbs) {
		// The entries are copied into a new list before posting, so later changes the caller makes
		// to its own list do not reach the adapter.
		final List<StepLikeShowBean> list = new ArrayList<StepLikeShowBean>();
		list.addAll(srbs);
		try {
			// This may be called off the main thread. The adapter's data, the view changes and
			// notify are posted to the UI thread.
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mLikeAdapter.setLikeBeanList(list);
					// Any delivered list, empty or not, hides the no-friend text and shows the
					// list.
					mNofriendTxt.setVisibility(View.GONE);
					mLikeRecycView.setVisibility(View.VISIBLE);
					mLikeAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	private class LoadListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Loads more once scrolling stops with the last adapter item in view. With an empty
			// list, findLastVisibleItemPosition gives -1 and the count minus one is also -1, so an
			// idle scroll still calls loadMore.
			if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
				mLikePresenter.loadMore();
			}

		}
	}

}

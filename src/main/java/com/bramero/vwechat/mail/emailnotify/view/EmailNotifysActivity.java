/*
 * Hosts the notification list: it builds the toolbar and RecyclerView, creates the presenter,
 * forwards taps, long-press deletes and scroll-to-top paging to it, and applies the presenter's
 * list updates to the adapter. A registered broadcast marked as coming from email triggers a
 * refresh, which is deferred until onStart while the screen is stopped.
 */
package com.bramero.vwechat.mail.emailnotify.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.MailSetupActivity;
import com.bramero.vwechat.mail.emailnotify.presenter.EmailNotifysPresenter;
import com.bramero.vwechat.mail.emailnotify.presenter.IEmailNotifysPresenter;
import com.bramero.vwechat.mail.emailnotify.presenter.OnItemClickListener;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.model.ChatEntity;

import java.util.List;

public class EmailNotifysActivity extends BaseActivity implements
		IEmailNotifysView, View.OnClickListener, OnItemClickListener {

	private LinearLayoutManager layoutManager;

	private RecyclerView recyclerView;

	private EmailNotifysAdpter adapter = new EmailNotifysAdpter();

	private IEmailNotifysPresenter presenter;

	/**
	 * Set in onStart and cleared in onStop, so it means the screen is visible rather than resumed.
	 */
	private boolean resumed;

	/**
	 * Remembers an email broadcast that arrived while stopped so onStart can refresh once.
	 */
	private boolean needRefresh;

	public static void start(Context context) {
		context.startActivity(new Intent(context, EmailNotifysActivity.class));
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			if ("email".equals(from)) {
				if (resumed) {
					presenter.refresh();
				}
				// Cleared whenever a broadcast is handled while visible, so only an unseen update
				// is carried over.
				needRefresh = !resumed;
			}
		}
	};

	/**
	 * Reaching the top row (first visible position 0) when scrolling stops asks for an older page;
	 * the presenter ignores it once the end is reached.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				int position = layoutManager.findFirstVisibleItemPosition();
				if (position == 0) {
					presenter.loadMore();
				}
			}
		}
	};

	private OnItemClickListener longClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(View view, Object item) {
			// Long-press delete path; the adapter passes a null view here, and it is not used.
			presenter.deleteEntity((ChatEntity) item);
		}
	};

	@Override
	public void showEntities(List<ChatEntity> entities) {
		adapter.setEntities(entities);
		// Scrolls to the last row, where the newest notifications sit.
		recyclerView.scrollToPosition(adapter.getItemCount() - 1);
	}

	@Override
	public void onItemClick(View view, Object item) {
		presenter.handleEntityClick((ChatEntity) item);
	}

	@Override
	public void onMoreLoaded(int insertCount) {
		adapter.notifyDataSetChanged();
		// The inserted rows occupy indices 0 to insertCount-1, so position insertCount is the row
		// that was on top before, keeping the reading position.
		recyclerView.scrollToPosition(insertCount);
	}

	@Override
	public void showLoginError() {
		// Not cancelable, so the user must pick either setup or cancel.
		new MyAlertDialog.Builder(this)
				.setTitle("账号安全验证")
				.setCancelable(false)
				.setMessage(
						String.format(
								"%s验证失败。请检查账号密码是否正确。",
								MailConfigModel.getUserName()))
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(EmailNotifysActivity.this, MailSetupActivity.class));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.toolbar_left:
			onBackPressed();
			break;
		case R.id.toolbar_right:
			presenter.startLogin();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_notifys);
		TextView addMail = (TextView) findViewById(R.id.toolbar_right);
		findViewById(R.id.toolbar_left).setOnClickListener(this);
		addMail.setOnClickListener(this);
		addMail.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.enter_the_email_address_icon, 0);
		((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.v_email_notify));
		recyclerView = (RecyclerView) findViewById(R.id.email_notifys);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);
		adapter.setItemClickListener(this);
		adapter.setLongClickListener(longClickListener);
		// Created only after the adapter and RecyclerView are wired, because the presenter
		// constructor immediately calls refresh and showEntities.
		presenter = new EmailNotifysPresenter(this, this);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, new IntentFilter("com.bramero.vwechat.V2"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		resumed = true;
		if (needRefresh) {
			try {
				presenter.refresh();
				// Only cleared when refresh does not throw, so a failed refresh is retried on the
				// next onStart.
				needRefresh = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		resumed = false;
	}
}

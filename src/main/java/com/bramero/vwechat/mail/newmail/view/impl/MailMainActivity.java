/*
 * Main mail screen that shows the inbox, outbox or drafts fragment in one container, and switches
 * between them from a side drawer. currentFolder records which fragment is showing. cancel, delete
 * and search act on that folder, search by comparing the title text. MailMainPresenter supplies
 * each fragment's argument bundle and the drawer labels. The fragments report refresh progress
 * through OnRefreshEvent, which drives the loading animation, error toasts and a credential
 * dialog. A broadcast with the CONNECT_FINISH action closes the screen.
 */
package com.bramero.vwechat.mail.newmail.view.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchControler;
import com.bramero.vwechat.mail.EmailSearchActivity;
import com.bramero.vwechat.mail.MailEditActivity;
import com.bramero.vwechat.mail.MailSetupActivity;
import com.bramero.vwechat.mail.adapter.MailDrawerListAdapter;
import com.bramero.vwechat.mail.control.SearchControlerDraftboxImpl;
import com.bramero.vwechat.mail.control.SearchControlerInboxImpl;
import com.bramero.vwechat.mail.control.SearchControlerOutBoxImpl;
import com.bramero.vwechat.mail.fragment.MailDraftboxFragment;
import com.bramero.vwechat.mail.fragment.MailInboxFragment;
import com.bramero.vwechat.mail.fragment.MailOutboxFragment;
import com.bramero.vwechat.mail.fragment.OnRefreshEvent;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.presenter.impl.MailMainPresenter;
import com.bramero.vwechat.mail.newmail.view.IMailMainView;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;

public class MailMainActivity extends BaseActivity implements View.OnClickListener, IMailMainView, OnRefreshEvent {
   private MailInboxFragment inboxFragment;
   private MailOutboxFragment outboxFragment;
   private MailDraftboxFragment draftboxFragment;
   private Context context = this;
   private DrawerLayout drawerLayout;
   private ListView drawerList;

   private MailDrawerListAdapter drawerAdapter;
   private TextView titleText;
   /**
    * One of "fragInBox", "fragOutBox" or "fragDraftBox", or null before the first switch. The show
    * methods set it, and the button handlers dispatch on it.
    */
   private String currentFolder;
   private ImageView loadingImage;
   private AnimationDrawable loadingAnimation;
   private AlertDialog alertDialog;

   private MailMainPresenter presenter;
   /**
    * Package-private so ShowSearchRunnable and HideSearchRunnable can toggle them.
    */
   RelativeLayout titleLayout;
   CommonSearchLayout searchLayout;

   private TextView cancelText;
   private TextView deleteText;

   /**
    * Shared by the text and voice entries of the search layout; the clicked view's id decides the
    * voice flag. The controller is chosen from the title text: inbox, outbox or drafts.
    */
   private View.OnClickListener searchListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         SearchControler searchControler = null;
         // 根据当前文件夹选择搜索控制器
         if (titleText.getText().toString().equals("收件箱")) {
             searchControler = new SearchControlerInboxImpl();
         } else if (titleText.getText().toString().equals("发件箱")) {
             searchControler = new SearchControlerOutBoxImpl();
         } else if (titleText.getText().toString().equals("草稿箱")) {
             searchControler = new SearchControlerDraftboxImpl();
         }
         //是否语音搜索
         searchControler.setActive(v.getId() == R.id.common_search_voice);
         EmailSearchActivity.start(MailMainActivity.this, searchControler);
      }
   };

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.mail_activity);
      // Temporary decrypted files are removed on every entry to this screen.
      CommonUtils.clearDecryptedTempFiles();
      initViews();
      bindClickListeners();
      initDrawerList();
      setupDrawerItemClick();
      CommonReq.getInstance(this).reqLogIntf("34");
      "false".equals(ACache.get().getAsString("is_email_login_success"));
      // The presenter must exist before switchFolder, because showInbox asks it for the fragment
      // bundle.
      presenter = new MailMainPresenter(this,this);
      switchFolder(1);
      registerConnectReceiver();
   }

   private void initViews() {
      drawerLayout = findViewById(R.id.drawer_layout);
      drawerList = findViewById(R.id.lv_drawer);
      loadingImage = findViewById(R.id.welcomeLoading);
      // The loading view's background must be an AnimationDrawable, or this cast fails.
      loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
      titleText = findViewById(R.id.btn_title);
      titleLayout =  findViewById(R.id.rlTitle);
      searchLayout =  findViewById(R.id.search_layout);
      cancelText = findViewById(R.id.cancel_textview);
      deleteText = findViewById(R.id.delete_textview);
      searchLayout.setInputListener(searchListener);
      searchLayout.setVoiceListener(searchListener);
   }

   private void bindClickListeners() {
      findViewById(R.id.btn_menu).setOnClickListener(this);
      findViewById(R.id.btn_edit).setOnClickListener(this);
      cancelText.setOnClickListener(this);
      deleteText.setOnClickListener(this);

   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.btn_menu:
            toggleDrawer();
            break;
         case R.id.btn_edit:
            MailEditActivity.startCompose(ctx);
            break;
         case R.id.cancel_textview:
            // Inbox and drafts toggle their check mode, while outbox resets it; only the fragment
            // for currentFolder is touched.
            if ("fragInBox".equals(currentFolder)) {
            inboxFragment.toggleCheckMode();
            }else if ("fragOutBox".equals(currentFolder)) {
            outboxFragment.resetCheckMode();
            }else if ("fragDraftBox".equals(currentFolder)) {
               draftboxFragment.toggleCheckMode();
            }
            break;
         case R.id.delete_textview:
            if ("fragInBox".equals(currentFolder)) {
               inboxFragment.deleteSelected();
            }else if ("fragOutBox".equals(currentFolder)) {
               outboxFragment.deleteSelected();
            }else if ("fragDraftBox".equals(currentFolder)) {
               draftboxFragment.deleteSelected();
            }
            break;
      }
   }

   private void initDrawerList() {
      drawerAdapter = new MailDrawerListAdapter(context);
      drawerList.setAdapter(drawerAdapter);
   }

   private void setupDrawerItemClick() {
      drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions 2 to 4 map to folders 1 to 3. Position 5 removes the mail account via the
            // presenter, and 6 closes the screen. Other positions only close the drawer.
            switch (position) {
               case 2:
                  drawerList.setSelection(position);
                  switchFolder(1);
                  break;
               case 3:
                  drawerList.setSelection(position);
                  switchFolder(2);
                  break;
               case 4:
                  drawerList.setSelection(position);
                  switchFolder(3);
                  break;
               case 5:
                  presenter.deleteMailUser();
                  break;
               case 6:
                  finish();
                  break;
            }
            drawerLayout.closeDrawer(drawerList);
         }
      });
   }

   /**
    * Only opens the drawer; closing happens after an item click.
    */
   private void toggleDrawer() {
      drawerLayout.openDrawer(drawerList);
   }

   private BroadcastReceiver connectReceiver;

   private void registerConnectReceiver() {
      connectReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
               case "com.bramero.vwechat.mail.constant.CONNECT_FINISH":
                  finish();
                  break;
            }
         }
      };
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.bramero.vwechat.mail.constant.CONNECT_FINISH");
      // Registered once in onCreate and unregistered in onDestroy; the two calls must stay paired.
      registerReceiver(connectReceiver, filter);
   }

   /**
    * Refresh callbacks may arrive off the main thread, so view changes are posted to the UI
    * thread.
    */
   @Override
   public void onRefresh() {
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            loadingAnimation.start();
            loadingImage.setVisibility(View.VISIBLE);
         }
      });
   }

   @Override
   public void onRefreshStatus(int refreshStatus) {
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            loadingAnimation.stop();
            loadingImage.setVisibility(View.INVISIBLE);
         }
      });
      // Status 1 asks the user to recheck the credentials, 2 shows a connection-failed toast, and
      // 3 shows a timeout toast. Any other value only stops the animation.
      if (refreshStatus == 1) {
         showAccountVerifyDialog();
      } else if (refreshStatus == 2) {
         showToastOnUiThread("连接失败，请稍后再试");
      } else if (refreshStatus == 3) {
         showToastOnUiThread("连接超时，请稍后再试");
      }
   }

   private void showToastOnUiThread(final String text) {
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
         }
      });
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      unregisterReceiver(connectReceiver);
   }

   /**
    * Update the drawer item
    * */
   @Override
   public void updateDrawerList(final String[] listStr) {
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            drawerAdapter.setItems(listStr);
         }
      });

   }

   /**
    * Does nothing if drafts are already showing; otherwise a new fragment with fresh presenter
    * arguments replaces the current one. The title change keeps the search listener's folder check
    * in step.
    */
   public void showDraftbox() {
      if (!"fragDraftBox".equals(currentFolder)) {
         draftboxFragment = new MailDraftboxFragment();
         draftboxFragment.setArguments(presenter.getMailBundle());
         getSupportFragmentManager().beginTransaction()
                 .replace(R.id.container, draftboxFragment)
                 .commit();
         currentFolder = "fragDraftBox";
         titleText.setText("草稿箱");
      }
   }

   public void showInbox() {
      if (!"fragInBox".equals(currentFolder)) {
         inboxFragment = new MailInboxFragment();
         inboxFragment.setArguments(presenter.getMailBundle());
         getSupportFragmentManager().beginTransaction()
                 .replace(R.id.container, inboxFragment)
                 .commit();
         currentFolder = "fragInBox";
         titleText.setText("收件箱");
      }
   }

   public void showOutbox() {
      if (!"fragOutBox".equals(currentFolder)) {
         outboxFragment = new MailOutboxFragment();
         outboxFragment.setArguments(presenter.getMailBundle());
         getSupportFragmentManager().beginTransaction()
                 .replace(R.id.container, outboxFragment)
                 .commit();
         currentFolder = "fragOutBox";
         titleText.setText("发件箱");
      }
   }

   /**
    * 1 is inbox, 2 outbox and 3 drafts; any other value changes nothing.
    */
   private void switchFolder(int marked) {
      switch (marked) {
         case 1:
            showInbox();
            break;
         case 2:
            showOutbox();
            break;
         case 3:
            showDraftbox();
            break;
      }
   }

   /**
    * Built on the UI thread and skipped while the activity is finishing. The dialog cannot be
    * cancelled. "Settings" opens MailSetupActivity and closes this screen, while "Cancel" only
    * dismisses the dialog.
    */
   public void showAccountVerifyDialog() {
      ((Activity) ctx).runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (!((Activity) ctx).isFinishing()) {
               alertDialog = new MyAlertDialog.Builder(ctx).setTitle("账号安全验证").setCancelable(false).setMessage(String.format(String.format("%s验证失败。请检查账号密码是否正确。", MailConfigModel.getUserName()), MailConfigModel.getUserName())).setPositiveButton("设置", new DialogInterface.OnClickListener() { // 跳转到邮箱设置
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                     ctx.startActivity(new Intent(ctx, MailSetupActivity.class));
                     ((Activity) ctx).finish();
                  }
               }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                  public void onClick(DialogInterface dialog, int which) {

                     dialog.dismiss();
                  }
               }).create();
               alertDialog.show();
            }
         }
      });
   }

   /**
    * true shows the cancel and delete actions in place of the menu and compose buttons; false
    * restores them.
    */
   public void setSearchMode(final boolean search) {

      runOnUiThread(new Runnable() {
          @Override
          public void run() {
              if(search){
                  cancelText.setVisibility(View.VISIBLE);
                  deleteText.setVisibility(View.VISIBLE);
                  findViewById(R.id.btn_menu).setVisibility(View.GONE);
                  findViewById(R.id.btn_edit).setVisibility(View.GONE);
              }else {
                  cancelText.setVisibility(View.GONE);
                  deleteText.setVisibility(View.GONE);
                  findViewById(R.id.btn_menu).setVisibility(View.VISIBLE);
                  findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
              }
          }
      });
    }
}

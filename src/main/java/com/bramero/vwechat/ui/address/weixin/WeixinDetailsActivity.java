/*
 * Shows one directory member's profile and the actions on it: calling, texting, opening a chat,
 * sending their card, saving to phone contacts, inviting by SMS, error correction, deleting one's
 * own account, and adding a general contact. onCreate registers a close receiver, then
 * loadMemberDetail fetches the member through WeixinService and fills the views. It also builds
 * the popup menu through initPopupMenu, and only after that does bindClickListeners wire the
 * buttons. The member record and ruleLevel are shared state that every later handler reads.
 * ruleLevel decides which fields and menu entries stay visible, and which number saveToContacts
 * and sendSms use.
 */
package com.bramero.vwechat.ui.address.weixin;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.utils.Handler;
import com.bramero.vwechat.managecompany.utils.HelpHandler;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.netty.util.PinYinUtils;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.model.ReserveField;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.util.MyListView;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.CallVoipDiloag;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeixinDetailsActivity extends BaseActivity {
   private TextView titleView;
   private TextView nameView;
   private ImageButton longPhoneButton;
   private ImageButton longMsgButton;
   private ImageButton shortPhoneButton;
   private ImageButton shortMsgButton;
   private TextView dutyView;
   private TextView phoneView;
   private TextView shortNumView;
   private TextView jobNumView;
   private TextView emailView;
   private View departmentView;
   private LinearLayout editButton;
   private LinearLayout sendSmsLayout;
   LinearLayout sendCarteLayout;
   LinearLayout sendMessageLayout;
   LinearLayout popupLayout;
   private ImageView avatarView;
   private View smsView;
   PopupWindow popupWindow;
   LinearLayout functionLayout1;
   LinearLayout functionLayout2;
   LinearLayout functionLayout3;
   LinearLayout functionLayout4;
   LinearLayout addGeneralContactLayout;
   LoadingDialog loadingDialog;
   private WeixinInfo memberInfo;
   private ImageView voipCallIcon;
   LinearLayout linearPhone;
   LinearLayout linearShortNum;
   LinearLayout linearJobNum;
   LinearLayout linearDuty;
   LinearLayout linearEmail;
   /**
    * ReserveField definitions for the member's corp, parsed from the CUSTOM_FIELD preferences; a
    * non-empty list is what makes the custom section and its divider appear.
    */
   List customFields=new ArrayList();
   private MyListView customList;
   /**
    * Visibility level from LoginUtil.getRuleInfo: 0 shows everything, 1 hides the long phone
    * number, 2 hides all contact details, and 3 closes the screen unless the member is the viewer;
    * it is reset to 0 on one's own profile.
    */
   int ruleLevel=0;
   private View lastLine;
   ACache cache;

   /**
    * Reads the current corp id from the ACache set in onCreate, so it needs cache and memberInfo
    * to be set; a member from any other corp loses the whole operation bar.
    */
   private void hideOperationBarIfOtherCorp() {
      String currentCorpId = LoginUtil.getCurrentCorpId(cache);
      if (!this.memberInfo.getCorpId().equals(currentCorpId)) {
         this.findViewById(R.id.operation_bar).setVisibility(View.GONE);
      }
   }

   /**
    * Runs the delete request off the main thread because HttpUtil blocks, then posts each toast
    * back through runOnUiThread, since views and toasts may only be touched on the UI thread.
    */
   private void submitDeleteRequest() {
      new Thread(new Runnable() {
         public void run() {
            HashMap params = new HashMap();
            params.put("user_id", WeixinDetailsActivity.this.memberInfo.getId());

            String result;
            // The member id is sent under "user_id" with request code "130501"; the call returns
            // the raw response text, or null.
            result = HttpUtil.getInstance().requestAES(params, "130501");

            // Success is judged only by "0000" appearing anywhere in the text; a null or empty
            // result counts as failure, and the screen stays open either way.
            if (result != null && !result.isEmpty() && result.contains("0000")) {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     Toast.makeText(WeixinDetailsActivity.this, WeixinDetailsActivity.this.getString(R.string.request_submitted_wait_for_admin_review), Toast.LENGTH_SHORT).show();
                  }
               });
            } else {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     Toast.makeText(WeixinDetailsActivity.this, WeixinDetailsActivity.this.getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();

                  }
               });
            }

         }
      }).start();
   }

   /**
    * Closes this screen when a "com.bramero.sendCarte" broadcast arrives with type 0. Other types,
    * and a missing extra (read as -1), are ignored.
    */
   public class Broad extends BroadcastReceiver {
      public Broad() {
      }

      public void onReceive(Context context, Intent intent) {
         int intExtra = intent.getIntExtra("type", -1);
         if (intExtra == 0) {
            WeixinDetailsActivity.this.finish();
         }
      }
   }

   WeixinService weixinService = new WeixinService();

   Broad receiver;
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.address_details_qy);
      // shareUrl must be set here, because the popup invite message built later appends to it.
      shareUrl= URLConnect.getShareUrl(this);
      cache= ACache.get(this);
      // The receiver is registered before loadMemberDetail can call finish, so onDestroy always
      // has a registered receiver to remove.
      receiver=new Broad();
      IntentFilter intentFilter=new IntentFilter("com.bramero.sendCarte");
      // From API 33, a receiver registered at runtime must state whether it is exported;
      // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
         registerReceiver(receiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
      }else {
         registerReceiver(receiver,intentFilter);
      }

      getSharedPreferences("OFFLINE_INFO", Context.MODE_PRIVATE);

      loadMemberDetail();
      // When no member was found, loadMemberDetail has already called finish; returning here keeps
      // bindClickListeners from touching views and a record that were never set up.
      if (memberInfo == null) return;

      bindClickListeners();
      hideOperationBarIfOtherCorp();
   }
   /**
    * Pairs with the registration in onCreate, so the receiver does not outlive the activity.
    */
   protected void onDestroy() {
      super.onDestroy();
      unregisterReceiver(receiver);
   }

   /**
    * Looks up the member by the "memberId" intent extra, then fills every field, hides what
    * ruleLevel or the member's state forbids, and chooses the avatar and VoIP icon.
    */
   private void loadMemberDetail() {
      this.memberInfo = this.weixinService.getMemberInfoDetail(getIntent().getStringExtra("memberId"), this);
      if (this.memberInfo == null) {
         finish();
         return;
      }

      // The level comes from the member's corp, role auth and visit auth; the branches below read
      // it to hide rows and popup entries.
      ruleLevel = LoginUtil.getRuleInfo(this.memberInfo.getCorpId(), this.memberInfo.getRoleAuth(), this.memberInfo.getVisitAuth(), this.memberInfo);
      // level 3: the member is hidden from everyone but themselves
      if (ruleLevel == 3 && !this.memberInfo.getId().equals(LoginUtil.getMemberID(this.ctx))) {
         showToast("此成员已隐藏");
         finish();
      }

      // The field definitions are stored per corp id as a JSON array; the empty default skips
      // parsing, so the custom list is never created.
      String customFieldsJson = getSharedPreferences("CUSTOM_FIELD", Context.MODE_PRIVATE).getString(this.memberInfo.getCorpId(), "");
      if (StringUtils.isNotEmpty(customFieldsJson)) {
         try {
            // JSON that cannot be parsed throws before addAll and is swallowed, leaving
            // customFields empty, so the divider below is hidden as if no fields existed.
            this.customFields.addAll(JSON.parseArray(customFieldsJson, ReserveField.class));
            if (this.customFields.size() > 0) {
               this.customList = (MyListView)this.findViewById(R.id.list_custom);
               MyListViewAdapter adapter = new MyListViewAdapter(this, this.customFields);
               this.customList.setAdapter(adapter);
               // The custom list sits inside the scrolling page, so its height is fixed to the sum
               // of its rows here, right after the adapter is set.
               this.setListViewHeight(this.customList);
            }
         } catch (Exception e) {
         }
      }

      this.lastLine = this.findViewById(R.id.v_last_line);
      if (this.customFields.size() > 0)
         this.lastLine.setVisibility(View.VISIBLE);
      else
         this.lastLine.setVisibility(View.GONE);


      // Must run before the ruleLevel checks below, because it creates popupLayout and
      // functionLayout1/2, which those checks hide.
      this.initPopupMenu();

      this.sendCarteLayout = this.findViewById(R.id.send_im_carte_ll);
      this.sendMessageLayout = this.findViewById(R.id.send_im_message_ll);
      this.sendSmsLayout = this.findViewById(R.id.send_SMS_ll);
      this.editButton = this.findViewById(R.id.btn_edit);
      this.titleView = this.findViewById(R.id.detail_title);
      this.nameView = this.findViewById(R.id.detail_name);
      this.departmentView = this.findViewById(R.id.detail_bumen);
      this.dutyView = this.findViewById(R.id.detail_zhiwu);
      this.emailView = this.findViewById(R.id.detail_email);
      this.phoneView = this.findViewById(R.id.detail_phone);
      this.jobNumView = this.findViewById(R.id.detail_job_num);
      this.shortNumView = this.findViewById(R.id.detail_short_num);
      this.smsView = this.findViewById(R.id.send_SMS_ll);
      // The chat entry starts visible and is hidden again further down for one's own profile or an
      // inactive member.
      this.sendMessageLayout.setVisibility(View.VISIBLE);
      this.linearPhone=this.findViewById(R.id.detail_linear_phone);
      linearShortNum=this.findViewById(R.id.detail_linear_short_num);
      linearJobNum=this.findViewById(R.id.detail_linear_job_num);
      linearDuty=this.findViewById(R.id.detail_linear_zhiwu);
      linearEmail=this.findViewById(R.id.detail_linear_email);

      this.titleView.setText(R.string.personal_info);
      this.titleView.setVisibility(View.VISIBLE);
      this.nameView.setText(StringUtils.defaultIfEmpty(this.memberInfo.getMemberName()));
      this.dutyView.setText(StringUtils.defaultIfEmpty(this.memberInfo.getDuty()));
      this.longPhoneButton = this.findViewById(R.id.changhao_phone);
      this.longMsgButton = this.findViewById(R.id.changhao_msg);
      this.shortPhoneButton = this.findViewById(R.id.duanhao_phone);
      this.shortMsgButton = this.findViewById(R.id.duanhao_msg);
      // The stripped department path goes into the view's tag, so long-press copy and error
      // correction use the whole path while showOrgPath shows a shortened form.
      String fullPartName = PinYinUtils.stripPrefixBeforeSlash(this.memberInfo.getPartFullName());
      this.departmentView.setTag(fullPartName);
      showOrgPath(fullPartName);
      this.phoneView.setText(StringUtils.defaultIfEmpty(this.memberInfo.getTelNum()));
      this.jobNumView.setText(StringUtils.defaultIfEmpty(this.memberInfo.getJobNum()));
      this.shortNumView.setText(StringUtils.defaultIfEmpty(this.memberInfo.getShortNum()));
      this.emailView.setText(StringUtils.defaultIfEmpty(this.memberInfo.getEmail()));

      // Without a short number, the short-number call and SMS buttons would dial an empty number,
      // so both are hidden.
      if (StringUtils.isEmpty(this.memberInfo.getShortNum())) {
         this.shortPhoneButton.setVisibility(View.GONE);
         this.shortMsgButton.setVisibility(View.GONE);
      }

      // On one's own profile, the level is forced to 0 so saving to contacts uses the full number;
      // chatting with oneself and the SMS invite entry (function 1) are removed.
      if (this.memberInfo.getId().equals(LoginUtil.getMemberID(this.ctx))) {
         ruleLevel = 0;
         this.sendMessageLayout.setVisibility(View.GONE);
         this.functionLayout1.setVisibility(View.GONE);
         this.popupLayout.findViewById(R.id.line_1_2).setVisibility(View.GONE);
      } else {
         // Level 1 hides only the long phone row; if the short number is also empty, the invite
         // and save-to-contacts entries go too, since at level 1 both depend only on the short
         // number.
         if (ruleLevel == 1) {
            linearPhone.setVisibility(View.GONE);
            if (StringUtils.isEmpty(this.memberInfo.getShortNum())) {
               this.functionLayout1.setVisibility(View.GONE);
               this.popupLayout.findViewById(R.id.line_1_2).setVisibility(View.GONE);
               this.functionLayout2.setVisibility(View.GONE);
               this.popupLayout.findViewById(R.id.line_2_3).setVisibility(View.GONE);
            }
         } else if (ruleLevel == 2) {
            linearPhone.setVisibility(View.GONE);
            linearJobNum.setVisibility(View.GONE);
            linearShortNum.setVisibility(View.GONE);
            linearEmail.setVisibility(View.GONE);
            findViewById(R.id.list_custom).setVisibility(View.GONE);
            lastLine.setVisibility(View.GONE);
            functionLayout1.setVisibility(View.GONE);
            popupLayout.findViewById(R.id.line_1_2).setVisibility(View.GONE);
            functionLayout2.setVisibility(View.GONE);
            popupLayout.findViewById(R.id.line_2_3).setVisibility(View.GONE);
         }
      }

      this.avatarView = this.findViewById(R.id.detail_touxiang_image);
      // A default head drawn from phone and name is shown first; when an avatar address exists,
      // HeadIconLoader then loads it into the same view.
      DefaultHeadUtil.getInstance().showHeadWithName(this.memberInfo.getTelNum(), this.memberInfo.getMemberName(), this.avatarView);
      if (StringUtils.isNotEmpty(this.memberInfo.getAvatar())) {
         HeadIconLoader.getInstance().load(this.memberInfo.getAvatar(), this.avatarView);
      }

      voipCallIcon = this.findViewById(R.id.voip_call);
      if (StringUtils.defaultIfEmpty(this.memberInfo.getTelNum()).equals("") || LoginUtil.getLN(this.ctx).equals(memberInfo.getTelNum())) {
         this.findViewById(R.id.voip_call_ll).setVisibility(View.GONE);
      }
      findViewById(R.id.voip_call_ll).setVisibility(View.GONE);

      // The same per-login-number flag is checked by the VoIP click handler; false means the help
      // has not been shown yet, so the icon_ip_new icon is used.
      if (this.getSharedPreferences(VWeChatApplication.getInstance().checkToOle(HelpHandler.class.getName()),Context.MODE_PRIVATE).getBoolean("TYPE_VOIPCALL_STEP_1" + LoginUtil.getLN(), false)) {
         voipCallIcon.setBackgroundResource(R.drawable.icon_ip);
      } else {
         voipCallIcon.setBackgroundResource(R.drawable.icon_ip_new);
      }
      EnterpriseInfo enterpriseInfo = LoginUtil.getEnterpriseInfo();
      // With enterprise info present, a member whose activation is empty or "0" cannot be chatted
      // with; the SMS invite button appears instead, but only when getInternetManager is true.
      if (enterpriseInfo != null&&(StringUtils.isEmpty(this.memberInfo.getActivation())||"0".equals(this.memberInfo.getActivation()))) {
         sendMessageLayout.setVisibility(View.GONE);
         if (enterpriseInfo.getInternetManager()) {
            smsView.setVisibility(View.VISIBLE);
         }
      }
   }

   /**
    * Shows at most two leading and two trailing path segments, for example "A/B/C" as "A/B" and
    * "C", and "A/B/C/D/E" as "A/B" and "D/E", dropping "C". A path of one or two segments goes
    * whole into the first view, and the second view is hidden.
    */
   private void showOrgPath(String path) {
      TextView orgFirstView = (TextView)this.findViewById(R.id.org_first);
      TextView orgEndView = (TextView)this.findViewById(R.id.org_end);
      String[] nameList = path.split("/");
      if (nameList.length > 2) {
         orgFirstView.setText(nameList[0] + "/" + nameList[1]);
         if (nameList.length == 3) {
            orgEndView.setText(nameList[(nameList.length - 1)]);
         } else {
            orgEndView.setText(nameList[(nameList.length - 2)] + "/" + nameList[(nameList.length - 1)]);
         }
      } else {
         orgFirstView.setText(path);
         orgEndView.setVisibility(View.GONE);
      }
   }

   /**
    * Wires the profile's buttons and long-press copy actions; it runs only after loadMemberDetail
    * has found every view it uses.
    */
   private void bindClickListeners() {
      this.findViewById(R.id.ll_more).setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            if (popupWindow != null && popupWindow.isShowing()) {
               popupWindow.dismiss();
            } else {
               // popupWindow was created by initPopupMenu during loadMemberDetail, so it exists
               // when the button is tapped.
               popupWindow.showAsDropDown(view);
            }

         }
      });
      editButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            WeixinDetailsActivity.this.finish();
         }
      });
      this.findViewById(R.id.voip_call_ll).setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            SharedPreferences tips = WeixinDetailsActivity.this.getSharedPreferences(VWeChatApplication.getInstance().checkToOle(HelpHandler.class.getName()),Context.MODE_PRIVATE);
            // While the help flag is unset, a tap shows help and switches to the plain icon
            // instead of calling; once the flag is set, the call dialog opens with the displayed
            // name, number and full department.
            if (!tips.getBoolean("TYPE_VOIPCALL_STEP_1" + LoginUtil.getLN(), false)) {
               WeixinDetailsActivity.this.voipCallIcon.setBackgroundResource(R.drawable.icon_ip);
               WeixinDetailsActivity.this.helpHandler.showHelp();
            } else {

               CallVoipDiloag.newInstance()
                       .setDisplayName(WeixinDetailsActivity.this.nameView.getText().toString())
                       .setNumber(WeixinDetailsActivity.this.phoneView.getText().toString())
                       .setDepartment(WeixinDetailsActivity.this.memberInfo.getPartFullName())
                       .makeCall(WeixinDetailsActivity.this, 2);
            }
         }
      });
      this.sendMessageLayout.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // Announces the chat through a local broadcast with type 4 first. The layout is then
            // disabled, so a second tap cannot open a second chat before this screen finishes.
            Intent intent = new Intent("com.bramero.vwechat.V1");
            intent.putExtra("type", 4);
            LocalBroadcastManager.getInstance(WeixinDetailsActivity.this).sendBroadcast(intent);
            WeixinDetailsActivity.this.sendMessageLayout.setEnabled(false);
            WeixinDetailsActivity.this.openChatMessage();
         }
      });
      this.longPhoneButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // Without CALL_PHONE permission the tap only asks for it and does not call; the user
            // has to tap again after granting.
            if (!PhoneRightsUtils.hasCallPhonePermission(WeixinDetailsActivity.this)) {
               PhoneRightsUtils.checkCallPhonePermission(WeixinDetailsActivity.this);
            } else {
               // Dials the displayed text, which holds the defaultIfEmpty value of the member's
               // number.
               Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + WeixinDetailsActivity.this.phoneView.getText()));
               try {
                  WeixinDetailsActivity.this.startActivity(intent);
               } catch (Exception e) {
                  LogFileUtil.getInstance().logException(e);
               }
            }

         }
      });
      this.longMsgButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // SENDTO with an smsto: URI only opens the SMS app on that number, so no permission is
            // checked; a missing app is caught and logged.
            Uri uri = Uri.parse("smsto:" + WeixinDetailsActivity.this.phoneView.getText());
            Intent intent = new Intent("android.intent.action.SENDTO", uri);

            try {
               WeixinDetailsActivity.this.startActivity(intent);
            } catch (Exception e) {
               LogFileUtil.getInstance().logException(e);
            }
         }
      });
      this.shortPhoneButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            if (!PhoneRightsUtils.hasCallPhonePermission(WeixinDetailsActivity.this)) {
               PhoneRightsUtils.checkCallPhonePermission(WeixinDetailsActivity.this);
            } else {
               Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + WeixinDetailsActivity.this.shortNumView.getText()));
               try {
                  WeixinDetailsActivity.this.startActivity(intent);
               } catch (Exception e) {
                  LogFileUtil.getInstance().logException(e);
               }
            }

         }
      });
      this.shortMsgButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            Uri uri = Uri.parse("smsto:" + WeixinDetailsActivity.this.shortNumView.getText());
            Intent intent = new Intent("android.intent.action.SENDTO", uri);

            try {
               WeixinDetailsActivity.this.startActivity(intent);
            } catch (Exception e) {
               LogFileUtil.getInstance().logException(e);
            }
         }
      });
      // Returning false leaves the long click unconsumed, so default long-press handling on the
      // view can still run after the copy.
      this.jobNumView.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(View view) {
            WeixinDetailsActivity.this.copyToClipboard(WeixinDetailsActivity.this.jobNumView.getText().toString());
            return false;
         }
      });
      this.phoneView.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(View view) {
            WeixinDetailsActivity.this.copyToClipboard(WeixinDetailsActivity.this.phoneView.getText().toString());
            return false;
         }
      });
      this.shortNumView.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(View view) {
            WeixinDetailsActivity.this.copyToClipboard(WeixinDetailsActivity.this.shortNumView.getText().toString());
            return false;
         }
      });
      this.departmentView.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(View view) {
            // Copies the department path from the tag, not the shortened text that showOrgPath
            // displays.
            WeixinDetailsActivity.this.copyToClipboard(WeixinDetailsActivity.this.departmentView.getTag().toString());
            return false;
         }
      });
      this.dutyView.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(View view) {
            WeixinDetailsActivity.this.copyToClipboard(WeixinDetailsActivity.this.dutyView.getText().toString());
            return false;
         }
      });
      this.emailView.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(View view) {
            WeixinDetailsActivity.this.copyToClipboard(WeixinDetailsActivity.this.emailView.getText().toString());
            return false;
         }
      });
      // Opens the selector to pick who receives this member's card, under request code 123; the
      // card is passed as "name#phone#id".
      this.sendCarteLayout.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            Intent intent = new Intent(WeixinDetailsActivity.this, AddressMainSelectorActivity.class);
            intent.putExtra("initCount", 1);
            intent.putExtra("isSendCarte", true);
            String listID = WeixinDetailsActivity.this.getIntent().getStringExtra("listID");
            // Forwards this screen's own "listID" extra, using "" when it is missing or empty.
            intent.putExtra("listID", StringUtils.isEmpty(listID) ? "" : listID);
            intent.putExtra("sendNames", WeixinDetailsActivity.this.memberInfo.getMemberName() + "#" + WeixinDetailsActivity.this.memberInfo.getTelNum() + "#" + WeixinDetailsActivity.this.memberInfo.getId());
            WeixinDetailsActivity.this.startActivityForResult(intent, 123);
         }
      });
      // The SMS invite button shares its handler with popup entry 1; that handler tells the two
      // apart by view id.
      this.smsView.setOnClickListener(this.menuClickListener);

   }

   // Shared by the popup's invite entry and the SMS invite button; asks before sending a chargeable SMS.
   private final View.OnClickListener menuClickListener = new View.OnClickListener() {
      public void onClick(View view) {
         // The popup is closed first so the dialog does not open on top of it.
         if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
         }

         // Captured as final so the positive-button handler, which runs later, can still pick the
         // message by the same view id.
         final int id = view.getId();
         android.app.AlertDialog.Builder builder = new MyAlertDialog.Builder(WeixinDetailsActivity.this);
         builder.setTitle(WeixinDetailsActivity.this.getString(R.string.friendly_reminder));
         String dialogMsg = "";
         // Popup entry 1 warns of two chargeable messages and the SMS button of one; any other id
         // would show an empty message.
         if (id == R.id.ll_function_1) {
            dialogMsg = getString(R.string.invite_sms_charge_two_messages);
         } else if (id == R.id.send_SMS_ll) {
            dialogMsg = getString(R.string.invite_sms_charge_one_message);
         }

         builder.setMessage(dialogMsg).setCancelable(false).setPositiveButton(WeixinDetailsActivity.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id1) {

               WeixinService wx = new WeixinService();
               String msg = "";
               if (id == R.id.ll_function_1) {
                  msg = "正在参加" + VWeChatApplication.getApplication().getString(R.string.app_name) + "邀请有礼活动，邀您一起注册" + VWeChatApplication.getApplication().getString(R.string.app_name) + "，分享链接 " + shareUrl + "4";
               } else if (id == R.id.send_SMS_ll) {
                  msg = "在" + VWeChatApplication.getApplication().getString(R.string.app_name) + "上创建了一个体验团队，邀请您的加入。http://203.0.113.10:10016/v/";
               }
               msg = "您的好友【" + wx.getWeixinMenberNameByID((LoginUtil.getMemberID(ctx)), ctx) + "】" + msg;
               // sendSms picks the member's number by ruleLevel, so at level 2 or higher
               // confirming sends nothing.
               sendSms(msg);
               dialog.dismiss();
            }
         }).setNegativeButton(WeixinDetailsActivity.this.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id1) {
               dialog.cancel();
               dialog.dismiss();
            }
         });
         android.app.AlertDialog builder1 = builder.create();
         builder1.show();
      }
   };

   // Gives the list the full height of its rows so it can sit inside a scrolling page.
   public void setListViewHeight(ListView listView) {
      Adapter adapter = listView.getAdapter();
      if (adapter == null) {
         return;
      }
      int totalHeight = 0;
      // Each row is built fresh and measured with a zero spec, which means unspecified size, so it
      // reports its natural height.
      for (int index = 0; index < adapter.getCount(); index++) {
         View item = adapter.getView(index, null, listView);
         item.measure(0, 0);
         totalHeight += item.getMeasuredHeight();
      }
      ViewGroup.LayoutParams params = listView.getLayoutParams();
      // Dividers only fall between rows; for example, three rows of 40 px with a 1 px divider give
      // 120 + 1 × 2 = 122 px.
      params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
      listView.setLayoutParams(params);
   }

   /**
    * Opens the chat session keyed by IMUtil.toSessionKey of the member id; "taskPhone" carries the
    * member id, not a phone number. CLEAR_TOP reuses a chat screen already in the back stack, and
    * this screen finishes so back does not return to it.
    */
   void openChatMessage() {
      Intent intent = new Intent(this, MsgDetailActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("taskId", IMUtil.toSessionKey(this.memberInfo.getId()));
      intent.putExtra("taskName", this.memberInfo.getMemberName());
      intent.putExtra("taskPhone", this.memberInfo.getId());
      intent.putExtra("type", "1");
      startActivity(intent);
      WeixinDetailsActivity.this.finish();
      WeixinDetailsActivity.this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
   }


   /**
    * The popup is not focusable, so back presses reach the activity; the first press only closes
    * an open popup and returns false, a later one finishes the screen.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
         if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            return false;
         }

         finish();
         return true;
      }

      // Keys other than a first back press get the default handling.
      return super.onKeyDown(keyCode, event);
   }

   /**
    * Replaces the clipboard with plain text through ClipboardManager.setText, then shows a
    * "copied" toast.
    */
   void copyToClipboard(String content) {
      ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setText(content);
      this.showToast("复制成功");
   }

   /**
    * Lists the corp's custom fields as label-and-value rows; each row's value is read from
    * memberInfo through getReserveFieldValue.
    */
   class MyListViewAdapter extends BaseAdapter {
      List items = new ArrayList();
      Context context;
      private LayoutInflater inflater = null;

      /**
       * Keeps its own list copied from the one passed in, so later changes to customFields do not
       * change the rows.
       */
      public MyListViewAdapter(Context context, List list) {
         this.inflater = LayoutInflater.from(context);
         this.context = context;
         items.clear();
         items.addAll(list);
      }

      @Override
      public int getCount() {
         return items.size();
      }

      @Override
      public Object getItem(int position) {
         return null;
      }

      @Override
      public long getItemId(int position) {
         return 0;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         ChatHolder holder;
         View view;

         // A recycled row keeps its ChatHolder in the tag, so findViewById runs only once per
         // inflated view.
         if (convertView == null) {
            holder = new ChatHolder();
            view = inflater.inflate(R.layout.address_details_item, null);
            holder.labelView = view.findViewById(R.id.tv_field);
            holder.valueView = view.findViewById(R.id.tv_value);
            holder.callButton = view.findViewById(R.id.changhao_phone);
            view.setTag(holder);
         } else {
            holder = (ChatHolder) convertView.getTag();
            view = convertView;
         }

         final ReserveField reserveField = (ReserveField) items.get(position);

         holder.labelView.setText(reserveField.getReserveName());
         reserveField.getReserveName().equals("家庭住址");
         // Only fields whose label contains "固话" (landline) show the call button; all other rows
         // hide it.
         if (reserveField.getReserveName().contains("固话")) {
            holder.callButton.setVisibility(View.VISIBLE);
         } else {
            holder.callButton.setVisibility(View.GONE);
         }

         // The value is looked up by the field's input name, so a name with no matching getter
         // shows "".
         final String value = getReserveFieldValue(reserveField.getInputName());
         holder.valueView.setText(value);

         // A one-line label keeps the value to one line, and anything else allows two; the full
         // value stays reachable through the tap dialog below.
         if (holder.labelView.getLineCount() == 1) {
            holder.valueView.setMaxLines(1);
         } else {
            holder.valueView.setMaxLines(2);
         }
         // Values can be cut off by the line limit, so a tap shows "label：value" in full in a
         // dialog with one confirm button.
         holder.valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               android.app.AlertDialog.Builder builder = new MyAlertDialog.Builder(WeixinDetailsActivity.this);
               builder.setMessage(reserveField.getReserveName() + "：" + value);
               builder.setPositiveButton(WeixinDetailsActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id1) {
                     return;
                  }
               });
               android.app.AlertDialog builder1 = builder.create();
               builder1.show();
            }
         });
         // Unlike the profile fields, this long-press returns true and consumes the event after
         // copying.
         holder.valueView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
               copyToClipboard(value);
               return true;
            }
         });
         // Dials the field value and follows the same permission flow as the profile call buttons:
         // the first tap without permission only asks for it.
         holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (!PhoneRightsUtils.hasCallPhonePermission(WeixinDetailsActivity.this)) {
                  PhoneRightsUtils.checkCallPhonePermission(WeixinDetailsActivity.this);
               } else {
                  Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + value));
                  try {
                     startActivity(intent);
                  } catch (Exception e) {
                     LogFileUtil.getInstance().logException(e);
                  }
               }
            }
         });

         return view;
      }

      private class ChatHolder {
         private TextView labelView;
         private TextView valueView;
         private ImageButton callButton;
      }
   }

   /**
    * Maps the input names "reserveField1" to "reserveField10" onto the matching getters, for
    * example "reserveField3" to getReserveField3(); any other name returns "".
    */
   String getReserveFieldValue(String fieldName) {
      if ("reserveField1".equals(fieldName)) {
         return memberInfo.getReserveField1();
      } else if ("reserveField2".equals(fieldName)) {
         return memberInfo.getReserveField2();
      } else if ("reserveField3".equals(fieldName)) {
         return memberInfo.getReserveField3();
      } else if ("reserveField4".equals(fieldName)) {
         return memberInfo.getReserveField4();
      } else if ("reserveField5".equals(fieldName)) {
         return memberInfo.getReserveField5();
      } else if ("reserveField6".equals(fieldName)) {
         return memberInfo.getReserveField6();
      } else if ("reserveField7".equals(fieldName)) {
         return memberInfo.getReserveField7();
      } else if ("reserveField8".equals(fieldName)) {
         return memberInfo.getReserveField8();
      } else if ("reserveField9".equals(fieldName)) {
         return memberInfo.getReserveField9();
      } else if ("reserveField10".equals(fieldName)) {
         return memberInfo.getReserveField10();
      }
      return "";
   }

   /**
    * Builds the "more" popup once per screen and decides which entries it offers: 1 is the SMS
    * invite, 2 saves to contacts, 3 is error correction, 4 deletes one's own account, plus
    * add-general-contact. It is also the source of popupLayout and the functionLayout fields that
    * loadMemberDetail hides afterwards.
    */
   public void initPopupMenu() {
      this.popupLayout = (LinearLayout) View.inflate(this, R.layout.popuwindow_layout_address_detail, null);
      this.popupWindow = new PopupWindow(this.popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // A non-focusable popup leaves key events with the activity, which is why onKeyDown closes
      // it on back.
      this.popupWindow.setFocusable(false);
      this.popupWindow.setOutsideTouchable(true);
      this.popupWindow.update();
      this.popupLayout.setFocusableInTouchMode(true);
      this.functionLayout1 = (LinearLayout) this.popupLayout.findViewById(R.id.ll_function_1);
      this.functionLayout2 = (LinearLayout) this.popupLayout.findViewById(R.id.ll_function_2);
      this.functionLayout3 = (LinearLayout) this.popupLayout.findViewById(R.id.ll_function_3);
      this.functionLayout4 = (LinearLayout) this.popupLayout.findViewById(R.id.ll_function_4);

      // Account deletion is offered only on one's own profile, together with its divider line.
      if (LoginUtil.getMemberID().equals(memberInfo.getId())) {
         this.functionLayout4.setVisibility(View.VISIBLE);
         this.popupLayout.findViewById(R.id.line_4_4).setVisibility(View.VISIBLE);
      } else {
         this.functionLayout4.setVisibility(View.GONE);
         this.popupLayout.findViewById(R.id.line_4_4).setVisibility(View.GONE);
      }

      addGeneralContactLayout = (LinearLayout) this.popupLayout.findViewById(R.id.ll_function_add_general_contact);
      // Add-general-contact is hidden when the member belongs to another corp, is the viewer, is
      // not activated (activation empty or "0"), or is already stored as a general contact.
      if (!LoginUtil.getCorpID().equals(this.memberInfo.getCorpId()) || LoginUtil.getMemberID(this ).equals(this.memberInfo.getId()) || StringUtils.isEmpty(this.memberInfo.getActivation()) || "0".equals(this.memberInfo.getActivation()) || VWeChatApplication.getInstance().getSpUtil().isGeneralContact(this.memberInfo.getId())) {
         this.addGeneralContactLayout.setVisibility(View.GONE);
         this.popupLayout.findViewById(R.id.line_3_4).setVisibility(View.GONE);
      }

      this.functionLayout1.setOnClickListener(this.menuClickListener);
      this.functionLayout2.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            if (WeixinDetailsActivity.this.popupWindow != null && WeixinDetailsActivity.this.popupWindow.isShowing()) {
               WeixinDetailsActivity.this.popupWindow.dismiss();
            }

            String memberName = StringUtils.defaultIfEmpty(WeixinDetailsActivity.this.memberInfo.getMemberName());
            String telNum = StringUtils.defaultIfEmpty(WeixinDetailsActivity.this.memberInfo.getTelNum());
            String shortNum = StringUtils.defaultIfEmpty(WeixinDetailsActivity.this.memberInfo.getShortNum());
            // Level 0 saves both numbers and level 1 only the short number; at any other level the
            // tap only closes the popup.
            if (ruleLevel == 0) {
               WeixinDetailsActivity.this.saveToContacts(telNum, shortNum, memberName);
            } else if (ruleLevel == 1) {
               WeixinDetailsActivity.this.saveToContacts("", shortNum, memberName);
            }

         }
      });
      this.functionLayout3.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            if (WeixinDetailsActivity.this.popupWindow != null && WeixinDetailsActivity.this.popupWindow.isShowing()) {
               WeixinDetailsActivity.this.popupWindow.dismiss();
            }

            // Passes the full department path from the tag, plus the displayed name, phone and
            // member id, to the error-correction screen.
            Intent intent = new Intent(WeixinDetailsActivity.this, ErrorCorrectionActivity.class);
            intent.putExtra("department", WeixinDetailsActivity.this.departmentView.getTag().toString());
            intent.putExtra("name", WeixinDetailsActivity.this.nameView.getText());
            intent.putExtra("telephone", WeixinDetailsActivity.this.phoneView.getText());
            intent.putExtra("memberId", WeixinDetailsActivity.this.memberInfo.getId());
            WeixinDetailsActivity.this.startActivity(intent);
         }
      });
      this.functionLayout4.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            if (WeixinDetailsActivity.this.popupWindow != null && WeixinDetailsActivity.this.popupWindow.isShowing()) {
               WeixinDetailsActivity.this.popupWindow.dismiss();
            }

            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(WeixinDetailsActivity.this);
            // The delete request runs only after the user confirms; cancel just closes the dialog.
            builder.setMessage(WeixinDetailsActivity.this.getString(R.string.delete_account_confirm)).setPositiveButton(WeixinDetailsActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
                  WeixinDetailsActivity.this.submitDeleteRequest();
               }
            }).setNegativeButton(WeixinDetailsActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
               }
            }).show();
         }
      });
      this.addGeneralContactLayout.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            if (WeixinDetailsActivity.this.popupWindow != null && WeixinDetailsActivity.this.popupWindow.isShowing()) {
               WeixinDetailsActivity.this.popupWindow.dismiss();
            }

            // onPreExecute shows the loading dialog on the UI thread, doInBackground sends request
            // "5007" with "toUserId", and onPostExecute closes the dialog and reads the result.
            new AsyncTask<String, Integer, String>() {
               protected String doInBackground(String... params) {
                  HashMap paraMap = new HashMap();
                  paraMap.put("toUserId", memberInfo.getId());
                  return HttpUtil.getInstance().requestAES(paraMap, "5007");
               }

               protected void onPostExecute(String result) {
                  if (loadingDialog != null && loadingDialog.isShowing()) {
                     loadingDialog.dismiss();
                  }

                  try {
                     // A null or malformed result throws here or at getString and ends in the
                     // server-error toast.
                     JSONObject jo = JSON.parseObject(result);
                     if ("0000".equals(jo.getString("response_code"))) {
                        showToast("添加成功");
                        // Records the member locally, so the next visit hides this entry through
                        // the check in initPopupMenu.
                        VWeChatApplication.getInstance().getSpUtil().addGeneralContact(memberInfo.getId());
                     } else {
                        showToast("添加失败");
                     }
                  } catch (Exception e) {
                     showToast("服务器响应异常");
                  }

               }

               protected void onPreExecute() {
                  loadingDialog = new LoadingDialog(WeixinDetailsActivity.this, R.style.dialogNeed, "正在添加...");
                  loadingDialog.show();
                  super.onPreExecute();
               }
            }.execute(new String[0]);
         }
      });
   }

   /**
    * Opens the system contact editor prefilled through an INSERT intent, and the user still saves
    * it there. The extra keys are the contact app's insert keys; the mobile and short-number
    * labels go in as custom phone types. An empty number is left out with its label, and a missing
    * editor app is caught and logged.
    */
   private void saveToContacts(String telNum, String shortNum, String memberName) {
      Intent intent = new Intent("android.intent.action.INSERT", Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
      intent.putExtra("name", memberName);
      if (!StringUtils.isEmpty(telNum)) {
         intent.putExtra("phone", telNum);
         intent.putExtra("phone_type", "手机");
      }

      if (!StringUtils.isEmpty(shortNum)) {
         intent.putExtra("secondary_phone", shortNum);
         intent.putExtra("secondary_phone_type", "短号");
      }

      try {
         startActivity(intent);
      } catch (Exception e) {
         LogFileUtil.getInstance().logException(e);
      }
   }

   /**
    * Opens the SMS app prefilled with smsBody, and the user still has to send it. Level 0 targets
    * the long number and level 1 the short number; other levels do nothing.
    */
   public void sendSms(String smsBody) {
      if (this.ruleLevel == 0 || this.ruleLevel == 1) {
         String tel = this.ruleLevel == 0 ? this.memberInfo.getTelNum() : this.memberInfo.getShortNum();
         Intent intent = new Intent("android.intent.action.SENDTO");
         intent.setData(Uri.parse("smsto:" + tel));
         intent.putExtra("sms_body", smsBody);
         try {
            startActivity(intent);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   private Handler helpHandler;
   /**
    * Replaced in onCreate with URLConnect.getShareUrl; the popup invite appends to it.
    */
   String shareUrl="";

}

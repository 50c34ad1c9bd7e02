/*
 * Lets the user pick a group (model 1) or a chat (other models), then either forwards the
 * builder's chat entity there or, when the builder's callback is enabled, opens
 * SelectMembersActivity to pick members from it. Options come from a static ContactsBuilder that
 * start() stores before launching, so onCreate relies on start having run. Picks come back through
 * onActivityResult as ids, which refreshBottomSelected turns into WeixinInfo rows for the bottom
 * strip. Confirm passes those rows to the callback on a worker thread. Local broadcasts close this
 * and the other contact screens.
 */
package com.bramero.vwechat.contact.select.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.select.presenter.ISelectCahtOrGroupPresenter;
import com.bramero.vwechat.contact.select.presenter.SelectChatOrGroupPresenter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contactwithgeneral.view.IGeneralMemberDeletedListener;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SelectChatOrGroupActivity extends BaseActivity implements ISelectChatOrGroupActivity,
    OnItemClick, View.OnClickListener, TextWatcher {

  /**
   * Static so start() can hand the builder over before the activity exists; every later instance
   * reads whichever builder was stored last.
   */
  private static ContactsBuilder contactsBuilder;
  private  Boolean isLatch;
  WeixinService weixinService;
  private RecyclerView groupsList;
  private RecyclerView selectedMembersList;
  private TextView confirmButton;
  private ISelectCahtOrGroupPresenter presenter;
  /**
   * 1 selects group mode; any other value selects chat mode.
   */
  private int model = 1;
  private SelecteGroupAdapter groupAdapter;
  private SelecteChatAdapter chatAdapter;
  private BottomSelectedAdapter bottomAdapter;

  private boolean isSingle;
  /**
   * Ids of members fixed by the builder; they appear in the strip but cannot be removed there.
   */
  private List disabledIds;
  /**
   * Bit 1 means single select, bit 2 multi select, bit 0x40 latch; for example flags 0x42 give
   * multi and latch but not single.
   */
  private int modeFlags;
  private RelativeLayout searchBackground;
  private TextView cancelSearch;
  private EditText searchInput;
  private LinearLayout bottomSelectedLayout;
  private TextView toolbarTitle;
  private TextView toolbarLeft;

  private SelectGroupBroadCast broadcastReceiver;
  private int limit;
  private boolean isHy;
  private boolean isEmail;

  /**
   * WeixinInfo rows shown in the bottom strip, with disabled members first and then picked ones.
   */
  private List selectedMembers;

  /**
   * Ids picked in this flow; after a refresh they no longer include disabled ids.
   */
  private List<String> selectedIds;

  private void goBackWithSelection() {
    // Sends the current picks back to the contacts screen in the "selected" extra before closing.
    Intent i = new Intent("com.bramero.vwechat.ui.contact.ContactsActivity.back");
    i.putStringArrayListExtra("selected", (ArrayList<String>) selectedIds);
    LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(i);
    finish();
  }

  private void readBuilderOptions() {
    // Each option keeps its default (false or 0) unless the builder carries that extra.
    if (contactsBuilder == null) return;
    if (contactsBuilder.getExtra("isHY") != null) {
      isHy = (boolean) contactsBuilder.getExtra("isHY");
    }
    if (contactsBuilder.getExtra("mLimit") != null) {
      limit = (int) contactsBuilder.getExtra("mLimit");
    }
    if (contactsBuilder.getExtra("isEmail") != null) {
      isEmail = (boolean) contactsBuilder.getExtra("isEmail");
    }
  }

  private void initViews() {

    weixinService = new WeixinService(this);
    presenter = new SelectChatOrGroupPresenter(this);
    bottomSelectedLayout = this.findViewById(R.id.ll_selected_bottom);
    groupsList = findViewById(R.id.groups);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
    groupsList.setLayoutManager(layoutManager);
    selectedMembersList = findViewById(R.id.selected_members);
    RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(this);
    selectedMembersList.setLayoutManager(layoutManager2);
    toolbarTitle = findViewById(R.id.tv_at_select_toolbar_title);
    toolbarLeft = findViewById(R.id.tv_at_toolbar_left);
    toolbarLeft.setOnClickListener(this);
    confirmButton = findViewById(R.id.btn_confirm);
    searchBackground = findViewById(R.id.search_background);
    searchInput = findViewById(R.id.search);
    cancelSearch = findViewById(R.id.cancel_search);

    // Only group mode wires up the search box; chat mode hides the search area.
    if (model == 1) {
      initGroupMode();
    } else {
      initChatMode();
    }
    confirmButton.setOnClickListener(this);
    this.findViewById(R.id.search_voice).setOnClickListener(this);
    // The strip is shown only when the callback is enabled and the multi-select bit is set, so
    // bottomAdapter exists only in that case.
    if (contactsBuilder.callback.isEnabled() && isMultiSelect()) {
      bottomSelectedLayout.setVisibility(View.VISIBLE);
      initBottomSelected();
    } else {
      bottomSelectedLayout.setVisibility(View.GONE);
    }
  }

  private void initBottomSelected() {
    // Replaces the vertical manager set in initViews with a horizontal one for the icon row.
    selectedMembersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    bottomAdapter = new BottomSelectedAdapter();
    bottomAdapter.setDeletedListener(new GeneralMemberDeletedListener());
    selectedMembersList.setAdapter(bottomAdapter);
    refreshBottomSelected();
  }


  private void initChatMode() {
    this.setTitle(R.string.select_group_chat_text);
    searchBackground.setVisibility(View.GONE);
    chatAdapter = new SelecteChatAdapter();
    groupsList.setAdapter(chatAdapter);
    chatAdapter.setOnItemClickListener(this);
    presenter.loadChatGroups();
  }

  private void initGroupMode() {
    this.setTitle(R.string.select_group_title);
    groupAdapter = new SelecteGroupAdapter();
    groupsList.setAdapter(groupAdapter);
    groupAdapter.setOnItemClickListener(this);
    cancelSearch.setOnClickListener(this);
    searchInput.addTextChangedListener(this);
    searchInput.setOnClickListener(this);
    resetSearch();

    presenter.loadAllGroups();
  }

  private void hideCancelSearch() {
    cancelSearch.setVisibility(View.GONE);
  }

  public static void start(
      Activity context, int model, ArrayList selectedIds, ContactsBuilder builder) {
    Intent intent = new Intent(context, SelectChatOrGroupActivity.class);
    intent.putExtra("idList", selectedIds);
    intent.putExtra("model", model);
    contactsBuilder = builder;
    // Request code 513 is this screen's; 514 is used when it starts SelectMembersActivity.
    context.startActivityForResult(intent, 513);
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Every edit, including the clearing done by resetSearch, goes straight to the presenter as a
    // new query.
    presenter.search(s.toString());
  }

  @Override
  public void showChats(List list) {
    // In group mode chatAdapter is null, so chat results are dropped.
    if (list != null && chatAdapter != null) {
      chatAdapter.setData(list);
      chatAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {}

  public void resetSearch() {
    searchInput.setText("");
    searchInput.setEnabled(false);
    searchInput.setEnabled(true);
    cancelSearch.setVisibility(View.GONE);
  }

  @Override
  public void onItemClick2(Object object) {

    // Without an enabled callback a tap forwards at once and closes both this screen and the
    // general contact screen.
    if (contactsBuilder.callback == null || !contactsBuilder.callback.isEnabled()) {
      if (model == 1) {
        presenter.forwardToGroup((GroupBean) object, contactsBuilder.chatEntity);
      } else {
        presenter.forwardToChat((ChatListInfo) object, contactsBuilder.chatEntity);
      }
      finish();

      Intent intent2 = new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close");
      LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(intent2);
    } else {
      // The builder is handed over statically, the same way start() hands it to this screen.
      SelectMembersActivity.setContactsBuilder(contactsBuilder);
      Intent intent = new Intent(SelectChatOrGroupActivity.this, SelectMembersActivity.class);
      ArrayList<String> isSelectedMembers = new ArrayList<>();
      // Turns the current WeixinInfo picks back into ids so the members screen can mark them.
      if (selectedMembers != null) {
        for (Object object1 : selectedMembers) {
          WeixinInfo weixinInfo = (WeixinInfo) object1;
          isSelectedMembers.add(weixinInfo.getId());
        }
      }

      intent.putExtra("ids1", (ArrayList<String>) disabledIds);
      intent.putExtra("ids2", isSelectedMembers);
      intent.putExtra("isSingle", isSingle);
      intent.putExtra("mModel", model);

      if (model==1) {
        // Removes the blue font tag markup so the title shows the plain group name.
        String title = ((GroupBean)object).getGroupName().replaceAll("<font color='#39adff'>", "").replaceAll("</font>","");
        intent.putExtra("members", ((GroupBean)object).getGroupMembers());
        intent.putExtra("title", title);
      }else {
        intent.putExtra("members", ((ChatListInfo)object).getReserve1());
        intent.putExtra("title", ((ChatListInfo)object).getSenderName());
      }

      intent.putExtra("HY",isHy);
      intent.putExtra("mLimit",limit);
      intent.putExtra("email",isEmail);
      intent.putExtra("isLatch", isLatch);
      startActivityForResult(intent, 514);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_confirm: {
        // Captures the list at click time so the runnable keeps it even if selectedMembers is
        // later reassigned.
        List members = this.selectedMembers;
        CountDownLatch latch = new CountDownLatch(1);
        Executor service = Executors.newFixedThreadPool(5);
        if (service != null && contactsBuilder.callback != null) {
          service.execute(new Runnable() {
            @Override
            public void run() {
              try {
                // A false return or an exception from the callback leaves every screen open.
                if (!contactsBuilder.callback.processWithLatch(members, latch, ctx)) {
                  return;
                }
              } catch (Exception e) {
                Log.e("ContactsPresenter", "contact pick complete, but callback has exception");
                return;
              }
              try {
                // On success it closes the general contact screen and the contacts screen, then
                // this activity through ctx.
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ctx);
                Intent finishIntent =
                        new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close");
                manager.sendBroadcast(finishIntent);
                finishIntent = new Intent("com.bramero.vwechat.ui.contact.ContactsActivity");
                manager.sendBroadcast(finishIntent);
                ((Activity) ctx).finish();
              } catch (Exception e2) {
                // finish exception 什么也不做就行了
              }
            }
          });
        }
        break;
      }
      case R.id.tv_at_toolbar_left:
        goBackWithSelection();
        break;
      case R.id.search_voice:
        hideCancelSearch();
        break;
      case R.id.cancel_search:
        resetSearch();
        break;
      case R.id.search:
        cancelSearch.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
  }

  boolean isMultiSelect() {
    return (modeFlags & 2) != 0;
  }

  boolean isSingleSelect() {
    return (modeFlags & 1) != 0;
  }

  @Override
  public void showGroups(List list) {
    // A null result leaves the current group list as it is.
    if (list == null) return;

    groupAdapter.setData(list);

    groupAdapter.notifyDataSetChanged();
  }

  boolean isLatchEnabled() {
    final int mask = 0x40;
    final int entry = modeFlags;
    return (entry & mask) != 0;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_group_chat);
    Intent intent = getIntent();
    model = intent.getIntExtra("model", 1);
    selectedIds = intent.getStringArrayListExtra("idList");
    // Reading the builder here needs start() to have stored one first.
    modeFlags = contactsBuilder.flags;
    disabledIds = contactsBuilder.selectedMembers;
    isSingle = isSingleSelect();
   isLatch = isLatchEnabled();

   readBuilderOptions();
    // 监听一个action，用于关闭当前页面
    IntentFilter filter = new IntentFilter();
    // Any broadcast with this action finishes the activity through SelectGroupBroadCast.
    filter.addAction("com.bramero.vwechat.contact.select.view.selectChatOrGroupActivity");
    broadcastReceiver = new SelectGroupBroadCast();

    //注册广播接收者
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // From Android 13 on, the receiver must state its export mode; it is registered as not
      // exported.
      registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(broadcastReceiver, filter);
    }
    initViews();
  }

  public void refreshBottomSelected() {
    // An empty selection clears any earlier picks from the strip and selectedMembers.
    if (selectedIds == null || selectedIds.isEmpty()) {
      // no selected ids, drop earlier picks
      if (selectedMembers != null) {
        selectedMembers.clear();
        bottomAdapter.setItems(selectedMembers);
      }
    } else {
      //selectedIds是初始进入时所选择的人员 remove去除已禁止选择的人员

      if(disabledIds!=null){
        // Changes selectedIds in place. For example, disabled [a] and selected [a, b] leave
        // selectedIds as [b] and the strip as a, b, with a fixed.
        selectedIds.removeAll(disabledIds);
      }
      // Disabled members are loaded first so they lead the strip.
      selectedMembers = weixinService.getGroupMemberByIds(disabledIds);
      selectedMembers.addAll(weixinService.getGroupMemberByIds(selectedIds));
      bottomAdapter.setDisabledIds(disabledIds);
      bottomAdapter.setItems(selectedMembers);
    }
  }



  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only results from the members screen in multi-select mode with data are applied.
    if (requestCode == 514 && isMultiSelect() && data != null) {
      try {
        Bundle dataBundle = data.getBundleExtra("data");
        //清除选中的数据
        if (selectedIds != null) {
          selectedIds.clear();
        }
        // If the "data" bundle is missing, the exception is only printed, and the old picks stay
        // cleared without a refresh of the strip.
        selectedIds = dataBundle.getStringArrayList("idList");
        refreshBottomSelected();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onBackPressed() {
    goBackWithSelection();
    super.onBackPressed();
  }

  @Override
protected void onDestroy() {
  unregisterReceiver(broadcastReceiver);
  super.onDestroy();
}

  public class SelectGroupBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      finish();
    }
  }

  /**
   * Receives taps from the bottom strip; disabled members never reach it because their icons are
   * not clickable.
   */
  private class GeneralMemberDeletedListener implements IGeneralMemberDeletedListener {

    @Override
    public void onMemberDeleted(WeixinInfo weixinInfo) {
      // Removes the member by equals and redraws the strip. The change is also written back to
      // selectedIds.
      selectedMembers.remove(weixinInfo);
      if (selectedIds != null) {
        selectedIds.remove(weixinInfo.getId());
      }
      bottomAdapter.setItems(selectedMembers);
    }
  }
}

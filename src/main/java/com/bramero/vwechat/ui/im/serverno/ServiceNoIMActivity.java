/*
 * Runs the chat screen for one service account, keyed by taskId from the "app_id" extra.
 * onBeforeInitViews registers a receiver for broadcasts whose action is this class's name, then
 * reads the extras; initViews loads the newest page of messages and builds the bottom menu bar
 * from cached JSON. Menu items either open a browser activity or post a click request and report
 * it. onEntitySent sends or uploads each outgoing message on a worker thread, then finishes on a
 * Handler that stores the result and broadcasts a preview. onResume sets serviceNoId, which
 * decides whether menu URLs get extra parameters.
 */
package com.bramero.vwechat.ui.im.serverno;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.im.BaseIMActivity;
import com.bramero.vwechat.ui.im.BaseIMAdapter;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.serverno.model.MenuModel;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.util.Base64;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.UtilTest;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务号聊天界面
 */

public class ServiceNoIMActivity extends BaseIMActivity {


    /**
     * The same instance as messageStore, both set in onBeforeInitViews. onResume reaches it through a cast of
     * messageStore.
     */
    public MessageManager messageManager;
    String appUrl;
    ImageView msgServerIcon;
    /**
     * Raw "SN_TYPE" extra; "1" and "2" replace the input bar with the footer button, and at click
     * time choose between watch and openHTML5.
     */
    String snType;
    /**
     * Bar (ll_show3) holding top-level menu items and their dividers; shown in turn with
     * textInputLayout, as listMode tracks.
     */
    LinearLayout menuContainer;
    /**
     * Registered in onBeforeInitViews and unregistered in onDestroy; reacts to the int extra
     * "type" with the values 2, 555 and 3, and ignores any other value, including the default 0.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int dataType = intent.getIntExtra("type", 0);
            // 如果消息类型是2那么就关闭聊天窗口
            if (dataType == 2) {
                ServiceNoIMActivity.this.finish();
            }
            // 推送关闭已服务的聊天窗口
            if (dataType == 555) {
                // The extra is expected to end with one trailing separator, which is cut off
                // before splitting: "a1,b2," becomes "a1,b2" and then ["a1","b2"]. The screen
                // finishes if any id equals taskId.
                String sa = intent.getStringExtra("taskId");
                if (sa.length() > 0) {
                    sa = sa.substring(0, sa.length() - 1);
                    String[] backWorks = sa.split(",");
                    for (String bw : backWorks) {
                        if (bw.equals(taskId)) {
                            ServiceNoIMActivity.this.finish();
                        }
                    }
                }
            }

            if (dataType == 3) {
                // Transcript mode 0 stops the list from jumping by itself, so the scroll only
                // happens through the isAtBottom check below.
                chatListView.setTranscriptMode(0);
                // Reloads page 1 with one more row than now held, so the new message is included
                // without losing rows already shown.
                chatEntities = messageManager.getDetailInfos(taskId, currentUser, 1,
                        chatEntities.size() + 1);
                chatAdapter.setDataList(chatEntities);
                chatListView.onLoadComplete();
                chatAdapter.notifyDataSetChanged();
                // 如果列表在底部，那么就滚动到底部
                if (isAtBottom()) {
                    scrollToBottom();
                }

                // Marks this conversation read, then, if the cached entry under key 2 holds a
                // number, resets it and passes that number as "nums" in a "com.bramero.vwechat.V1"
                // broadcast of type 3. A non-numeric value makes parseInt throw.
                messageManager.updateDetailInfoUnRead(ServiceNoIMActivity.this, taskId,
                        currentUser);
                Map<Integer, String> map = IMService.getCachedInfo(taskId, ServiceNoIMActivity.this);
                if (map == null || map.isEmpty()) {
                    return;
                }
                if (map.get(2) != null && !"".equals(map.get(2))) {
                    int nu = Integer.parseInt(map.get(2));
                    IMService.getAndResetUnread(taskId, ServiceNoIMActivity.this);
                    Intent intentV1 = new Intent("com.bramero.vwechat.V1");
                    intentV1.putExtra("type", 3);
                    intentV1.putExtra("nums", nu);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentV1);
                }
            }
        }

    };
    /**
     * 0 while the menu bar is shown, 1 while the text input is shown; initViews starts in menu
     * mode and the llServer click flips it.
     */
    int listMode = 0;
    LinearLayout llServer;
    /**
     * Inflated again on every showPopupMenu call; popupMenuContainer is the ll_server_no child
     * that receives the sub-menu items.
     */
    LinearLayout popupContentView;
    LinearLayout popupMenuContainer;
    /**
     * Holds only the most recently shown sub-menu popup; each showPopupMenu replaces it, and
     * dismissPopups and menu clicks close it.
     */
    public PopupWindow popupWindow;
    /**
     * Id of the last clicked top-level menu that has sub-items; lets a second click on the same
     * item close its popup instead of reopening it. Starts empty.
     */
    String lastClickedMenuId = "";
    LoadingDialog loadingDialog;
    private String serviceType;
    protected LinearLayout appOrH5Bottom;
    private Button footerButton;
    /**
     * Set to "" when the extra is absent, so later uses as title, footer text and name checks
     * never see null.
     */
    String appName = "";

    /**
     * Called last in initViews, so for snType "1" or "2" it overrides the bottomLayout visibility
     * set just before; other values leave it unchanged.
     */
    private void updateEnterAppButton() {
        if ("1".equals(snType) || "2".equals(snType)) {
            appOrH5Bottom.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            footerButton.setText(String.format(getString(R.string.enter_app_with_name), appName));
        }
    }

    /**
     * Treats null, "" and "0" alike as "no id" when matching child menu entries to their parent.
     */
    private boolean isEmptyOrZero(String value) {
        return TextUtils.isEmpty(value) || "0".equals(value);
    }

    /**
     * 请求菜单点击消息
     */
    private void requestMenuClick(final String menuId) {
        // The dialog is created on each call and dismissed first thing in onPostExecute. The
        // request runs on the AsyncTask worker thread with clickType "0", unlike the "1" used for
        // typed messages. It uses code "1913" when isFunction(taskId) holds and "1906" otherwise.
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "消息获取中");
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String, String> params = new HashMap<>();
                params.put("menuId", menuId);
                params.put("appId", IMServiceNoUtil.decode(taskId));
                params.put("corpId", LoginUtil.getCorpID());
                params.put("clickType", "0");
                params.put("userId", LoginUtil.getMemberID(ServiceNoIMActivity.this));
                String message;
                if (WorkBeachModelImpl.isFunction(taskId)) {
                    message = HttpUtil.getInstance().requestAES(params, "1913");
                } else {
                    message = HttpUtil.getInstance().requestAES(params, "1906");
                }
                return message;
            }

            @Override
            protected void onPostExecute(String s) {
                // Dismissed before any check so the dialog closes on every return path, including
                // the silent one below.
                loadingDialog.dismiss();
                try {
                    // When detect fails the method returns with no toast.
                    if (!detect(ServiceNoIMActivity.this)) {
                        return;
                    }
                    if (StringUtils.isEmpty(s)) {
                        UIHelper.showToast(ServiceNoIMActivity.this, "连接异常，请检查网络！");
                        return;
                    }
                    JSONObject jsonObject = JSON.parseObject(s);
                    String responseCode = jsonObject.getString("response_code");
                    // Only "0000" counts as success; success changes nothing on screen and only
                    // sends a report with action "3". A body that fails to parse lands in the
                    // catch below.
                    if (responseCode.equals("0000")) {
                        // 发送上报
                        checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(ServiceNoIMActivity.this), "服务号",
                                "3", reqType, IMServiceNoUtil.decode(taskId));
                    } else {
                        showToast("获取失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("获取失败");
                }
            }
        }.execute();

    }


    /**
     * 根据获取的数据显示菜单
     */
    void addMenuLayouts(List<MenuModel> menuList) {
        // Creates one layout per list entry, but only top-level entries (parent id empty or "-1")
        // are set up and added to menuContainer. Tags carry the data for onMenuItemClick: tag_1
        // id, tag_2 lastmenutype, tag_3 menuconn, tag_4 URL, tag_5 child list, tag_6 name, tag_7
        // menutype. The list is expected to be sorted already, as initViews does.
        try {
            int count = menuList.size();
            LinearLayout[] menuLayouts = new LinearLayout[count];
            for (int i = 0; i < menuList.size(); i++) {
                MenuModel e = menuList.get(i);
                menuLayouts[i] = new LinearLayout(this);
                // 只处理父级为空的顶级菜单
                if (StringUtils.isEmpty(e.getParentid()) || "-1".equals(e.getParentid())) {
                    String menuid = e.getMenuid();
                    menuLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
                    menuLayouts[i].setGravity(Gravity.CENTER);
                    menuLayouts[i].setBackgroundResource(R.drawable.item_im_server);
                    menuLayouts[i].setTag(R.id.tag_1, e.getMenuid());
                    menuLayouts[i].setTag(R.id.tag_2, e.getLastmenutype());
                    menuLayouts[i].setTag(R.id.tag_3, e.getMenuconn());
                    menuLayouts[i].setTag(R.id.tag_4, e.getUrladdress());
                    List<MenuModel> children = new ArrayList<>();
                    // Only lastmenutype "2" gathers children, by scanning the whole list for
                    // entries whose parent id equals this menu's id; e.g. top item "10" collects
                    // every entry with parent id "10" and a non-empty id. Any other type keeps an
                    // empty list.
                    if ("2".equals(e.getLastmenutype())) {
                        for (int j = 0; j < menuList.size(); j++) {
                            MenuModel kid = menuList.get(j);
                            // 收集当前菜单的子节点
                            if (!isEmptyOrZero(kid.getParentid()) && menuid.equals(kid.getParentid()) && !isEmptyOrZero(kid.getMenuid())) {
                                // Clears menusortone on each child before addPopupMenuItems sorts
                                // the child list.
                                kid.setMenusortone("");
                                children.add(kid);
                            }
                        }
                    }
                    menuLayouts[i].setTag(R.id.tag_5, children);
                    menuLayouts[i].setTag(R.id.tag_6, e.getMenuname());
                    menuLayouts[i].setTag(R.id.tag_7, e.getMenutype());
                    ImageView img = new ImageView(this);
                    LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    img.setBackgroundResource(R.drawable.im_server_sign);
                    imgParam.setMargins(0, 0, 5, 0);
                    // The sub-menu indicator icon shows only when at least one child was found.
                    if (children.size() > 0) {
                        img.setVisibility(View.VISIBLE);
                    } else {
                        img.setVisibility(View.GONE);
                    }
                    menuLayouts[i].addView(img, imgParam);
                    TextView tv = new TextView(this);
                    LinearLayout.LayoutParams menuNameParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tv.setPadding(5, 0, 5, 0);
                    tv.setText(e.getMenuname());
                    tv.setTextColor(Color.parseColor("#2A2A2A"));
                    menuLayouts[i].addView(tv, menuNameParam);
                    // Width 0 with weight 1 gives every top-level item an equal share of the bar.
                    LinearLayout.LayoutParams menuLayoutsParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    menuContainer.addView(menuLayouts[i], menuLayoutsParam);

                    // 分割线
                    LinearLayout splitDiv = new LinearLayout(this);
                    splitDiv.setBackgroundResource(R.drawable.line_info1);
                    // The check uses the index in the full list, so the divider after an item is
                    // skipped only when that item is the final list entry.
                    if (i != count - 1) {
                        menuContainer.addView(splitDiv, new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 0.5f), LinearLayout.LayoutParams.MATCH_PARENT));
                    }
                }

            }
            // Listeners go on every created layout, including ones for child entries that were
            // never added to the bar.
            for (int j = 0; j < count; j++) {
                menuLayouts[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onMenuItemClick(view);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while building is printed and swallowed; items already added stay in the
            // bar.
            e.printStackTrace();
        }
    }


    /**
     * 显示次级目录
     */
    int addPopupMenuItems(List<MenuModel> menuList) {
        // Sorts the list in place using MenuModel's own ordering. Tags here differ from the
        // top-level layout: tag_1 id, tag_2 menutype, tag_3 URL, tag_4 name. Returns the list size
        // even if building stopped partway.
        try {
            Collections.sort(menuList);
            int count = menuList.size();
            TextView[] menuLayouts = new TextView[count];
            for (int i = 0; i < menuList.size(); i++) {
                MenuModel e = menuList.get(i);
                menuLayouts[i] = new TextView(this);
                menuLayouts[i].setGravity(Gravity.CENTER);
                menuLayouts[i].setBackgroundResource(R.drawable.item_im_server);
                menuLayouts[i].setTag(R.id.tag_1, e.getMenuid());
                menuLayouts[i].setTag(R.id.tag_2, e.getMenutype());
                menuLayouts[i].setTag(R.id.tag_3, e.getUrladdress());
                menuLayouts[i].setTag(R.id.tag_4, e.getMenuname());
                menuLayouts[i].setText(e.getMenuname());
                menuLayouts[i].setSingleLine(true);
                menuLayouts[i].setEllipsize(TextUtils.TruncateAt.END);
                menuLayouts[i].setTextColor(Color.parseColor("#2A2A2A"));
                menuLayouts[i].setPadding(10, 15, 10, 15);
                LinearLayout.LayoutParams v = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                v.setMargins(5, 2, 5, 2);
                popupMenuContainer.addView(menuLayouts[i], v);

                // 分割线
                LinearLayout splitDiv = new LinearLayout(this);
                splitDiv.setBackgroundResource(R.drawable.line_info1);
                // Horizontal 0.5dp dividers go between items, not after the last one.
                if (i != count - 1) {
                    LinearLayout.LayoutParams linearManager11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 0.5f));
                    linearManager11.setMargins(10, 0, 10, 0);
                    popupMenuContainer.addView(splitDiv, linearManager11);
                }
            }
            for (int j = 0; j < count; j++) {
                menuLayouts[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String menuIdPopup = view.getTag(R.id.tag_1) + "";
                        // menutype "1" or "4" opens the URL in UnifiedBrowserActivity; any other
                        // type posts a click request. The popup is closed on both paths.
                        if ("1".equals(view.getTag(R.id.tag_2)) || "4".equals(view.getTag(R.id.tag_2))) {
                            // 发送上报
                            checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(ServiceNoIMActivity.this), "服务号",
                                    "3", reqType, IMServiceNoUtil.decode(taskId));

                            Intent intent = new Intent(ServiceNoIMActivity.this, UnifiedBrowserActivity.class);
                            String url = view.getTag(R.id.tag_3) + "";
                            // serviceNoId is set in onResume; "0" means the URL is used as stored,
                            // and anything else has the ServiceNoUtil parameters appended.
                            if (!serviceNoId.equals("0")) {
                                url += ServiceNoUtil.buildUrlParams(ServiceNoIMActivity.this, serviceNoId, url, taskId);
                            }
                            intent.putExtra("url", url);
                            intent.putExtra("app_name", view.getTag(R.id.tag_4) + "");
                            intent.putExtra("hideRight", true);
                            startActivity(intent);
                        } else {
                            requestMenuClick(menuIdPopup);
                        }
                        dismissPopups();
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return menuList.size();
    }

    @Override
    protected void onBeforeInitViews() {
        // Must run before initViews, which reads messageManager, taskId and appName. The base
        // messageStore field gets the same MessageManager instance.
        super.onBeforeInitViews();
        messageStore = messageManager = MessageManager.getInstance(this);
        refreshFilter = new IntentFilter(ServiceNoIMActivity.class.getName());
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // this app reach it. Senders must use a context broadcast with this class's name as the
        // action, not LocalBroadcastManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, refreshFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, refreshFilter);
        }

        // listId and taskId both come from the "app_id" extra.
        listId = taskId = getIntent().getStringExtra("app_id");
        appName = getIntent().getStringExtra("app_name");
        appUrl = getIntent().getStringExtra("app_url");
        appName = appName == null ? "" : appName;
        snType = getIntent().getStringExtra("SN_TYPE");
        // reqType comes from the base class; the entry report (action "1") is sent only when it is
        // non-empty.
        if (!StringUtils.isEmpty(reqType)) {
            // 发送上报 入口
            checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(ServiceNoIMActivity.this), "服务号",
                    "1", reqType, IMServiceNoUtil.decode(taskId));
        }
        // Clearing the unread state runs on a new thread so the caller is not blocked; errors are
        // only printed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    messageManager.updateDetailInfoUnRead(ServiceNoIMActivity.this, taskId, currentUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * tag_2 is lastmenutype. For "2": the first click shows the item's popup; clicking the same
     * item again closes a showing popup or reopens a closed one; clicking another item swaps
     * popups and records it. E.g. A → A shown; A → closed; B → B shown and last = B. For any other
     * type, tag_7 (menutype) chooses between the browser and a click request.
     */
    void onMenuItemClick(View view) {
        String menuId = view.getTag(R.id.tag_1) + "";
        if ("2".equals(view.getTag(R.id.tag_2))) {
            if (StringUtils.isEmpty(lastClickedMenuId)) {
                lastClickedMenuId = menuId;
                dismissAndShowSubMenu(view);
            } else if (lastClickedMenuId.equals(menuId)) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    dismissAndShowSubMenu(view);
                }
            } else {
                dismissAndShowSubMenu(view);
                lastClickedMenuId = menuId;
            }
        } else {
            // Items without lastmenutype "2" carry an empty child list, so this only closes any
            // open popup.
            dismissAndShowSubMenu(view);
            if ("1".equals(view.getTag(R.id.tag_7)) || "4".equals(view.getTag(R.id.tag_7))) {
                // 发送上报
                checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(), "服务号",
                        "3", reqType, IMServiceNoUtil.decode(taskId));
                Intent intent = new Intent(this, UnifiedBrowserActivity.class);
                String url = view.getTag(R.id.tag_4) + "";
                if (!serviceNoId.equals("0")) {
                    url += ServiceNoUtil.buildUrlParams(this, serviceNoId, url, taskId);
                }
                intent.putExtra("url", url);
                intent.putExtra("app_name", view.getTag(R.id.tag_6) + "");
                intent.putExtra("hideRight", true);
                startActivity(intent);
            } else {
                requestMenuClick(menuId);
            }
        }
    }

    /**
     * Expects a view from addMenuLayouts, whose tag_5 is always a list, possibly empty. Any
     * showing popup is closed first so at most one sub-menu is visible.
     */
    void dismissAndShowSubMenu(View view) {
        List<MenuModel> children = (List<MenuModel>) view.getTag(R.id.tag_5);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // 切换菜单
        if (children.size() > 0) {
            showPopupMenu(children, view);
        }
    }

    @Override
    protected void bindListeners() {
        // Runs the base bindings first, then replaces the more, toggle, cancel, footer and
        // text-watcher behaviour for this screen.
        super.bindListeners();

        moreIcon.setBackgroundResource(R.drawable.gengduo);

        moreLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopups();
                // The detail screen receives taskId as "appId" with flag "1".
                Intent intent = new Intent(ServiceNoIMActivity.this, AppDetailActivity.class);
                intent.putExtra("flag", "1");
                intent.putExtra("appId", taskId);
                startActivity(intent);
            }

        });
        llServer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopups();
                // Mode 0 (menu) switches to the text input; mode 1 switches back to the menu and
                // hides the soft keyboard, since the input is being hidden.
                if (listMode == 0) {

                    textInputLayout.setVisibility(View.VISIBLE);
                    menuContainer.setVisibility(View.GONE);
                    listMode = 1;
                    msgServerIcon.setBackgroundResource(R.drawable.im_server_list);
                } else {
                    textInputLayout.setVisibility(View.GONE);
                    menuContainer.setVisibility(View.VISIBLE);
                    listMode = 0;
                    msgServerIcon.setBackgroundResource(R.drawable.im_server_jp);
                    inputMethodManager.hideSoftInputFromWindow(messageInput
                            .getWindowToken(), 0);
                }

            }

        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // overridePendingTransition after finish sets the exit animation of this closing
                // screen.
                ServiceNoIMActivity.this.finish();
                inputMethodManager.hideSoftInputFromWindow(messageInput
                        .getWindowToken(), 0);
                overridePendingTransition(R.anim.push_in, R.anim.push_out);

            }
        });
        findViewById(R.id.footer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account info is looked up by taskId at click time; null shows a retry toast,
                // and any snType other than "1" or "2" does nothing.
                CollectionAppDTO snInfo = SNManage.getInstance().getSNInfo(taskId);
                if (snInfo == null) {
                    showToast(getString(R.string.app_not_found_retry_later));
                } else if ("1".equals(snType)) {
                    SNManage.getInstance().watch(ServiceNoIMActivity.this, snInfo);
                } else if ("2".equals(snType)) {
                    SNManage.getInstance().openHTML5(ServiceNoIMActivity.this, snInfo);
                }
            }
        });
        // 发送按钮
        messageInput.removeTextChangedListener(this);
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
                if (s.length() > 0) {
                    submitButton.setClickable(true);
                    addButton.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setClickable(false);
                    addButton.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
                // Runs with the text before the edit, but onTextChanged runs after it with the new
                // text and wins: deleting the last character of "a" first shows the button, then
                // hides it.
                if (s.length() > 0) {
                    submitButton.setClickable(true);
                    addButton.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setClickable(false);
                    addButton.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        // Both buttons start hidden; the watcher above brings back only the submit button.
        addButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
    }


    /**
     * Builds a new, non-focusable popup each time with the given children. It is measured with
     * unspecified specs so its size is known before showing, then placed centered above the
     * anchor. E.g. anchor x=100 and width 200 with popup w=160 gives x=100+100-80=120; anchor
     * y=1800 with h=300 gives y=1500.
     */
    public void showPopupMenu(
            List<MenuModel> children, View anchor) {

        popupContentView = (LinearLayout) View.inflate(this, R.layout.im_serverno_popup, null);

        popupWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        int[] location = new int[2];

        //PopupWindow的显示及位置设置
        popupWindow.setAnimationStyle(R.style.AnimationPreview_fade);
        popupWindow.update();

        popupContentView.setFocusableInTouchMode(true);
        popupMenuContainer = (LinearLayout) popupContentView.findViewById(R.id.ll_server_no);
        // Items are added before measuring so the measured size includes them.
        addPopupMenuItems(children);
        popupContentView.measure(View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = popupContentView.getMeasuredWidth();   //获取测量后的宽度
        int h = popupContentView.getMeasuredHeight();  //获取测量后的高

        anchor.getLocationOnScreen(location);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + anchor.getWidth() / 2 - w / 2,
                location[1] - h);
    }

    @Override
    public void initViews() {
        // Starts in menu mode: toggle shown, voice and add buttons hidden, text input hidden, menu
        // bar visible.
        super.initViews();
        appOrH5Bottom = findViewById(R.id.app_or_h5_bottom);
        footerButton = findViewById(R.id.footer_btn);
        llServer = (LinearLayout) findViewById(R.id.ll_server);
        llServer.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        menuContainer = (LinearLayout) findViewById(R.id.ll_show3);
        textInputLayout.setVisibility(View.GONE);
        menuContainer.setVisibility(View.VISIBLE);

        msgServerIcon = (ImageView) findViewById(R.id.msg_server);
        msgServerIcon.setBackgroundResource(R.drawable.im_server_jp);

        titleText.setText(appName);
        // Loads page 1 with 15 rows; fewer than 15 marks the list fully loaded, so no older page
        // is requested. maxMsgId takes the time of the first loaded entry.
        chatEntities = messageManager.getDetailInfos(taskId,
                currentUser, 1, 15);
        if (chatEntities.size() > 0) {
            maxMsgId = chatEntities.get(0).getTvInfoTime();
        }
        chatListView.setLoadOver(chatEntities.size() < 15);
        serviceType = getIntent().getStringExtra("SERVICE_TYPE");
        chatAdapter = new BaseIMAdapter(this, chatEntities, chatListView, appName, taskId, currentUser, reqType, serviceType);
        chatAdapter.setHideWithdraw(true);
        chatListView.setAdapter(chatAdapter);
        // Selecting the last position opens the list at its newest end.
        chatListView.setSelection(chatAdapter.getCount());
        // Menus come only from the cache under taskId + "_SN". An empty list, null, or a parse
        // error all fall back to showEmptyState.
        String cachedMenu = cache.getAsString(taskId + "_SN");
        cancelLayout.setVisibility(View.VISIBLE);
        try {
            List<MenuModel> list = JSON.parseArray(cachedMenu, MenuModel.class);
            if (list != null && list.size() > 0) {
                Collections.sort(list);
                addMenuLayouts(list);
            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            showEmptyState();
        }
        // This one app name hides the input bar; updateEnterAppButton below may still change it
        // for snType "1" or "2".
        if ("冲浪新闻".equals(appName)) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        updateEnterAppButton();
    }

    /**
     * Used when there are no menus: hides the toggle and the menu bar and leaves the text input
     * showing, so listMode can no longer be switched.
     */
    void showEmptyState() {
        llServer.setVisibility(View.GONE);
        textInputLayout.setVisibility(View.VISIBLE);
        menuContainer.setVisibility(View.GONE);
    }

    @Override
    protected void refreshChatInfo() {

    }

    /**
     * 发送信息，并且通知 ui更新
     *
     * @param chat    消息实体
     */
    @Override
    protected void onEntitySent(final ChatEntity chat, final int index, final boolean isRetry) {
        // The Handler is created here, on the calling thread's looper, so handleMessage runs on
        // that thread once the worker thread posts its response.
        super.onEntitySent(chat, index, isRetry);
        final String type = chat.getReserve3();
        @SuppressLint("HandlerLeak")
        final Handler myhand = new Handler() {
            // Builds a preview text from the message type: text uses its content, other known
            // types a bracketed label, unknown types "". A sendDate of 0 broadcasts nothing;
            // values below 100 are not taken as timestamps and the current time is used, e.g. 5
            // becomes now.
            void notifySendResult(ChatEntity chat, long sendDate) {
                String type = chat.getReserve3();
                String msg = "";

                if (ChatType.TEXT.getValue().equals(type)) {
                    msg = chat.getContent();
                } else if (ChatType.IMAGE.getValue().equals(type)) {
                    msg = "[图片]";
                } else if (ChatType.VOICE.getValue().equals(type)) {
                    msg = "[语音]";
                } else if (ChatType.LOCATION.getValue().equals(type)) {
                    msg = "[定位]";
                } else if (ChatType.VIDEO.getValue().equals(type)) {
                    msg = "[视频]";
                } else if (ChatType.FILE.getValue().equals(type)) {
                    msg = "[文件]";
                }
                if (sendDate != 0) {
                    if (sendDate < 100) {
                        UtilTest.sendMessageAndBroadcast(ServiceNoIMActivity.this, taskId, msg, System.currentTimeMillis());
                    } else {
                        UtilTest.sendMessageAndBroadcast(ServiceNoIMActivity.this, taskId, msg, sendDate);
                    }
                }
            }

            @Override
            public void handleMessage(Message msg) {
                long sendDate = 0;
                try {
                    com.alibaba.fastjson.JSONObject jobj = JSON.parseObject(msg.obj.toString());
                    String resCode = jobj.getString("response_code");
                    // Only "0000" is success. Any other code marks the message "false" and skips
                    // the broadcast; an empty or unparsable response throws and ends in the catch
                    // block.
                    if (resCode.equals("0000")) {
                        com.alibaba.fastjson.JSONObject body = JSON.parseObject(jobj.getString("response_body"));
                        // 发送上报 服务类型 2消息 3点击菜单
                        checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(ServiceNoIMActivity.this), "服务号",
                                "2", reqType, IMServiceNoUtil.decode(taskId));
                        // A non-numeric sendDate throws here and goes to the catch with sendDate
                        // still 0, so no broadcast follows.
                        sendDate = Long.parseLong(body.getString("sendDate"));
                        // 服务端返回的发送时间，发送成功时用于通知
                        long serverSendDate = sendDate;
                        if (ChatType.TEXT.getValue().equals(type)) {
                            // A text message whose showImage is "安全短信" also has its content passed
                            // to shareToContacts.
                            if (chat.getShowImage().equals("安全短信")) {
                                shareToContacts(chat.getContent());
                            }
                        }
                        if (ChatType.IMAGE.getValue().equals(type)) {
                            String url = body.getString("path");
                            chat.setShowImage(url);
                        } else if (ChatType.VOICE.getValue().equals(type) || ChatType.FILE.getValue().equals(type)) {
                            String url = body.getString("path");
                            if (ChatType.FILE.getValue().equals(type)) {
                                // File paths come back Base64-encoded; if decoding fails the raw
                                // path is kept.
                                try {
                                    url = new String(Base64.decode(url));
                                } catch (Exception e) {
                                }
                            }
                            chat.setContent(url);
                        } else if (ChatType.VIDEO.getValue().equals(type)) {
                            String url = body.getString("path");
                            chat.setShowImage(url);
                        }

                        // Empty times become "0". A retry takes the server time. Otherwise a
                        // stored time below 100 is an offset added to the server time (stored 3,
                        // server 5000 → "5003"); a larger stored time is kept.
                        if (StringUtils.isEmpty(chat.getTvInfoTime())) {
                            chat.setTvInfoTime("0");
                        }
                        if (isRetry) {
                            chat.setTvInfoTime(sendDate + "");
                        } else {
                            if (Long.parseLong(chat.getTvInfoTime()) < 100) {
                                chat.setTvInfoTime(Long.parseLong(chat.getTvInfoTime()) + sendDate + "");
                            } else {
                                sendDate = Long.parseLong(chat.getTvInfoTime());
                            }
                        }
                        // "200" marks the message sent; if updateMsg returns 0 it is run exactly
                        // once more.
                        chat.setReserve1("200");
                        int code = messageManager.updateMsg(chat);
                        if (code == 0) {
                            messageManager.updateMsg(chat);
                        }
                        notifySendResult(chat, serverSendDate);
                    } else {
                        messageManager.updateMsgState(chat.getId(), "false", chat.getTvInfoTime());
                        notifySendResult(chat, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Marks the message failed with its time unchanged; sendDate is non-zero here
                    // only if the failure came after it was parsed.
                    messageManager.updateMsgState(chat.getId(), "false", chat.getTvInfoTime());
                    notifySendResult(chat, sendDate);
                }
                // Reloads the same number of rows so the changes appear without growing the list;
                // the scroll flag is true only for index 0.
                chatEntities = messageManager.getDetailInfos(taskId, currentUser, 1, chatEntities.size());
                refreshChatList(index == 0);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = "";
                // Text and location go through the same request as menu clicks, with clickType
                // "1", the decoded taskId as both menuId and appId, and the content as
                // sendMessage.
                if (ChatType.TEXT.getValue().equals(type) || ChatType.LOCATION.getValue().equals(type)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("menuId", IMServiceNoUtil.decode(taskId));
                    params.put("appId", IMServiceNoUtil.decode(taskId));
                    params.put("corpId", LoginUtil.getCorpID());
                    params.put("clickType", "1");
                    params.put("userId", LoginUtil.getMemberID(ServiceNoIMActivity.this));
                    params.put("sendMessage", StringUtils.defaultIfEmpty(chat.getContent()));
                    if (WorkBeachModelImpl.isFunction(taskId)) {
                        json = HttpUtil.getInstance().requestAES(params, "1913");
                    } else {
                        json = HttpUtil.getInstance().requestAES(params, "1906");
                    }
                } else if (ChatType.IMAGE.getValue().equals(type)) {
                    // Image and video upload the file at the content path, voice uses the audio
                    // name under the ".voice/" folder, and file uses the audio-info path. Other
                    // types leave json as "", which the handler treats as a failure.
                    json = uploadFile(new File(chat.getContent()), chat.getChatTime(), chat.getReserve3(), "", chat.getId(), isRetry, chat.getUuid());
                } else if (ChatType.VOICE.getValue().equals(type)) {
                    json = uploadFile(new File(Constant.filePath() + ".voice/", chat.getAudioInfo()), chat.getChatTime(), chat.getReserve3(), chat.getShowImage(), chat.getId(), isRetry, chat.getUuid());
                } else if (ChatType.VIDEO.getValue().equals(type)) {
                    json = uploadFile(new File(chat.getContent()), chat.getChatTime(), chat.getReserve3(), chat.getShowImage(), chat.getId(), isRetry, chat.getUuid());
                } else if (ChatType.FILE.getValue().equals(type)) {
                    json = uploadFile(new File(chat.getAudioInfo()), chat.getChatTime(), chat.getReserve3(), chat.getShowImage(), chat.getId(), isRetry, chat.getUuid());
                }
                Message msg = new Message();
                msg.obj = json;
                myhand.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onBeforeInitViews; it must run once per
        // registration.
        this.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // 获取会话列表信息
        ChatListInfo chatListInfo = ((MessageManager) messageStore).getListInfoByListId(taskId, currentUser);
        if (chatListInfo == null) {
            if ("我的客户经理".equals(appName) || "我的客服".equals(appName)) {
                showToast("抱歉，出错了");
            }
            finish();
        } else {
            serviceNoId = chatListInfo.getBkField();
        }
        // Empty, "H5" and "APK" all become "0", which makes menu URLs open without extra
        // parameters.
        if (StringUtils.isEmpty(serviceNoId) || serviceNoId.equals("H5") || serviceNoId.equals("APK")) {
            serviceNoId = "0";
        }
        super.onResume();
    }

    @Override
    protected void dismissPopups() {
        super.dismissPopups();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}

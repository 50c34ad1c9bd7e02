/*
 * Shows the user's saved business cards and lets the user add a card by scanning a picture or
 * remove one. A list query runs on a worker thread and posts its raw JSON to loadDataHandler on
 * the main thread. If the reply is missing, fails to parse or has a non-"0000" code, the handler
 * falls back to the cached body. refresh turns the body into CardModel rows sorted by pinyin and
 * fills the side bar with the letters in use. Scanning goes from scanPic through the listener's
 * picker or camera to onActivityResult, which Base64-encodes the image and runs QueryCardInfoTask;
 * the result opens the edit screen. onCreate must call initView before initData, because
 * refreshData touches views that findView assigns.
 */
package com.bramero.wechat.library_cardholder.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bramero.wechat.library_cardholder.R;
import com.bramero.wechat.library_cardholder.model.CardCacheDataMgr;
import com.bramero.wechat.library_cardholder.model.Common;
import com.bramero.wechat.library_cardholder.model.Image_Util;
import com.bramero.wechat.library_cardholder.model.InterfaceService;
import com.bramero.wechat.library_cardholder.model.StringTool;
import com.bramero.wechat.library_cardholder.model.to.req.DelBusiCardReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.QryBusiCardListReqBody;
import com.bramero.wechat.library_cardholder.model.to.resp.DelBusiCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.QryBusiCardItem;
import com.bramero.wechat.library_cardholder.model.to.resp.QryBusiCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.QryBusiCardRespBody;
import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.AliYunCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.DataValue;
import com.bramero.wechat.library_cardholder.net.aliyun.QueryCardInfoTask;
import com.bramero.wechat.library_cardholder.ui.view.CustomLoadingDialog;
import com.bramero.wechat.library_cardholder.ui.view.Toaster;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CharacterParser;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.PinyinComparator;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.SideBar;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.SortAdapter;
import com.bramero.wechat.library_cardholder.util.PicFileUtil;
import com.bramero.wechat.library_cardholder.util.TitleBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @Description:名片夹
 */
public class CardHolderMainActivity extends Activity {
    //定义请求码
    private final int REQ_CODE_TAKE_PHOTO = 10001;
    /**
     * Each request code is distinct, so onActivityResult can tell gallery, camera, detail and edit
     * results apart. The two picture codes are handed to the listener in scanPic.
     */
    private final int REQ_CODE_CHOICE_PIC = 10002;
    private final int REQ_CODE_CARD_DETAIL = 10003;
    private final int REQ_CODE_ADD_EDIT = 10004;
    //回调结果
    private Handler loadDataHandler;
    /**
     * Both handlers are assigned in the instance initializer at the end of the class, which runs
     * when the activity is constructed. The worker threads in refreshData and delCard send to
     * them, so their callbacks run on the thread that built the activity rather than on the
     * worker.
     */
    private Handler delHandler;
    private Context ctx;
    private SideBar sideBar;
    private ListView cardsList;
    private TextView dialog;
    private SortAdapter adapter;
    private ImageButton backIbtn;
    private ImageButton scanIbtn;
    private TextView titleTxt;
    private RelativeLayout emptLayout;//没有数据时进行显示
    private RelativeLayout searchLayout;//搜索布局
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared by the delete and scan flows: each flow creates a new dialog here, and its callback
     * dismisses whatever instance the field holds at that moment.
     */
    private CustomLoadingDialog loadingDialog;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * Request code sent with the combined camera and audio permission request in isGetCameraRight.
     */
    public static int RIGHTS_QERUEST_CODE = 1008611;
    /**
     * 原始数据
     */
    private List<CardModel> srcData;

    /**
     * 检查相机和录音权限，未授权时发起权限请求
     */
    public static boolean isGetCameraRight(Activity activity) {
        // Returns true only when both permissions are already granted. If either is missing, it
        // requests both at once and returns false, so scanPic does nothing on this tap and the
        // user must tap scan again after granting.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, RIGHTS_QERUEST_CODE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 返回上一页
     */
    private void back() {
        finish();
    }

    /**
     * 处理解析完毕的事件
     *
     * @param picPath
     * @param aliYunCardResp
     */
    private void dealOnCompleted(final String picPath, final AliYunCardResp aliYunCardResp) {
        // runOnUiThread runs the block at once on the main thread, or posts it there otherwise, so
        // the toast and startActivityForResult below always run on the UI thread whatever thread
        // the task calls back on.
        runOnUiThread(new Runnable() {// UI thread
            @Override
            public void run() {
                if (aliYunCardResp == null) {
                    Toaster.show(ctx, "名片识别异常，请稍后重试");
                } else {
                    // A null list and an empty list get the same toast. Only a non-empty list
                    // reaches gotoEditActivity, which reads index 0 without checking.
                    if (aliYunCardResp.getOutputs() == null || aliYunCardResp.getOutputs().isEmpty()) {
                        Toaster.show(ctx, "名片识别异常，请稍后重试");
                    } else {
                        //跳转编辑页面
                        gotoEditActivity(picPath, aliYunCardResp);
                    }
                }
            }
        });
    }

    /**
     * 查找控件
     */
    private void findView() {
        // Must run before setListener and initData, since both dereference these fields.
        backIbtn = findViewById(R.id.ib_topbar_back);
        titleTxt = findViewById(R.id.tv_topbar_title);
        scanIbtn = findViewById(R.id.ib_topbar_right);
        cardsList = findViewById(R.id.lv_cards);
        sideBar = findViewById(R.id.sidebar);
        dialog = findViewById(R.id.dialog);
        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        emptLayout = findViewById(R.id.rl_empt_tip);
        searchLayout = findViewById(R.id.rl_search_input);
    }

    /**
     * 跳转至编辑页面
     *
     * @param picPath
     * @param aliYunCardResp
     */
    private void gotoEditActivity(String picPath, AliYunCardResp aliYunCardResp) {
        // Builds an unsaved CardModel from the first recognition output. Array fields are
        // flattened with StringTool.arrToStr, and the busiCardId is left null.
        Intent i = new Intent(ctx, EditCardActivity.class);
        Bundle b = new Bundle();
        CardModel item = new CardModel();

        // Only the first recognition output is read. dealOnCompleted checks that outputs is
        // non-null and holds at least one entry.
        DataValue dataValue = aliYunCardResp.getOutputs().get(0).getOutputValue().getDataValue();
        item.setBusiCardId(null);
        item.setName(dataValue.getName());
        item.setCompany(StringTool.arrToStr(dataValue.getCompany()));
        item.setDepartment(StringTool.arrToStr(dataValue.getDepartment()));
        item.setTitle(StringTool.arrToStr(dataValue.getTitle()));

        item.setTelNum1(StringTool.arrToStr(dataValue.getTel_cell()));
        // Slot 1 gets the cell numbers with type "1" and slot 2 gets the work numbers with type
        // "2". Slots 3 to 5, the post code, the second email, the spelling fields and the change
        // date are all cleared.
        item.setTelType1("1");
        item.setTelNum2(StringTool.arrToStr(dataValue.getTel_work()));
        item.setTelType2("2");
        item.setTelNum3(null);
        item.setTelType3(null);
        item.setTelNum4(null);
        item.setTelType4(null);
        item.setTelNum5(null);
        item.setTelType5(null);

        item.setAddr(StringTool.arrToStr(dataValue.getAddr()));
        item.setPostCode(null);
        item.setEmail1(StringTool.arrToStr(dataValue.getEmail()));
        item.setEmail2(null);
        item.setSpell(null);
        item.setSpellFirst(null);
        item.setChangeDate(null);
        // The card and the saved picture path travel under "sortModel" and "picFilePath".
        // REQ_CODE_ADD_EDIT makes a RESULT_OK return trigger refreshData.
        b.putSerializable("sortModel", item);
        b.putString("picFilePath", picPath);
        i.putExtras(b);
        startActivityForResult(i, REQ_CODE_ADD_EDIT);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The caller's "userPhoneNum" and "USER_ID" extras go into static Common fields. delCard
        // later reads Common.userPhoneNum as the serviceNum of its request.
        String userPhoneNum = getIntent().getStringExtra("userPhoneNum");
        String userId = getIntent().getStringExtra("USER_ID");

        Common.userPhoneNum = userPhoneNum;
        Common.userMemberId = userId;

        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        // refresh clears and refills this same list in place, then calls notifyDataSetChanged. The
        // list is never reassigned.
        srcData = new ArrayList<CardModel>();
        adapter = new SortAdapter(this, srcData);
        cardsList.setAdapter(adapter);

        //查询名片列表
        refreshData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Only sets up views; no data is loaded here.
        TitleBarUtil titleBarUtil = new TitleBarUtil();
        titleBarUtil.getTitleBarColor(this, R.color.color_5da8de);
        findView();
        setListener();
        titleTxt.setText("名片夹");
        // The empty tip and the side bar stay hidden until the first refresh decides which one
        // applies.
        emptLayout.setVisibility(View.GONE);
        sideBar.setVisibility(View.GONE);
    }

    /**
     * 解析返回的名片消息，更新UI
     *
     * @param gson
     * @param content
     */
    private void refresh(Gson gson, String content) {
        // content is a response body, either fresh from the service or the cached copy. A
        // swithFlag other than "1" hides the scan button and the empty view and shows the optional
        // tip. It then returns and leaves the current list untouched. For example, flag "0" with
        // tip "closed" toasts "closed" and stops the spinner. A null flag skips this check and
        // leaves the button as it was.
        QryBusiCardRespBody respBody = gson.fromJson(content, QryBusiCardRespBody.class);
        List<QryBusiCardItem> items = respBody.getItems();
        String swithFlag = respBody.getSwithFlag();
        String swithFlagTip = respBody.getSwithFlagTip();

        if (swithFlag != null) {
            if (!swithFlag.equals("1")) {
                scanIbtn.setVisibility(View.GONE);
                emptLayout.setVisibility(View.GONE);
                if (swithFlagTip != null && swithFlagTip.length() > 0) {
                    Toaster.show(ctx, swithFlagTip);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                return;
            } else {
                scanIbtn.setVisibility(View.VISIBLE);
            }
        }

        // An empty result shows the empty view and clears srcData, but does not overwrite the
        // cache.
        if (items == null || items.size() == 0) {
            //显示名片为空视图
            emptLayout.setVisibility(View.VISIBLE);
            srcData.clear();
            adapter.notifyDataSetChanged();
            sideBar.setVisibility(View.GONE);
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        //存储数据
        CardCacheDataMgr.getInstance().saveCacheData(ctx, content);

        // Only non-empty bodies are cached. The stored string has the same shape refresh parses,
        // so loadDataHandler can pass the cached copy straight back into refresh.
        emptLayout.setVisibility(View.GONE);
        srcData.clear();
        for (QryBusiCardItem item : items) {
            CardModel sortModel = new CardModel();
            sortModel.setBusiCardId(item.getBusiCardId());
            sortModel.setName(item.getName());
            sortModel.setCompany(item.getCompany());
            sortModel.setDepartment(item.getDepartment());
            sortModel.setTitle(item.getTitle());

            sortModel.setTelNum1(item.getTelNum1());
            sortModel.setTelType1(item.getTelType1());
            sortModel.setTelNum2(item.getTelNum2());
            sortModel.setTelType2(item.getTelType2());
            sortModel.setTelNum3(item.getTelNum3());
            sortModel.setTelType3(item.getTelType3());
            sortModel.setTelNum4(item.getTelNum4());
            sortModel.setTelType4(item.getTelType4());
            sortModel.setTelNum5(item.getTelNum5());
            sortModel.setTelType5(item.getTelType5());

            sortModel.setAddr(item.getAddr());
            sortModel.setPostCode(item.getPostCode());
            sortModel.setEmail1(item.getEmail1());
            sortModel.setEmail2(item.getEmail2());

            sortModel.setSpell(item.getSpell());
            sortModel.setSpellFirst(item.getSpellFirst());
            sortModel.setChangeDate(item.getChangeDate());

            // The sort letter comes from the first character of the server-supplied spelling,
            // upper-cased. A letter A–Z is kept and anything else becomes "#". For example,
            // "zhang" gives "Z" and "1abc" gives "#".
            String pinyin = item.getSpell().substring(0, 1);
            // 是否是字母
            String sortString = pinyin.toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetter(sortString.toUpperCase());
            } else {
                sortModel.setSortLetter("#");
            }

            srcData.add(sortModel);
        }

        //根据a-z进行排序源数据
        Collections.sort(srcData, pinyinComparator);

        // Collects each sort letter once, in the order the comparator left the rows. For example,
        // sorted letters A, A, C, # give the side bar [A, C, #], so it lists only letters that
        // have cards.
        List<String> letterList = new ArrayList<String>();
        for (CardModel sortModel : srcData) {
            if (!letterList.contains(sortModel.getSortLetter())) {
                letterList.add(sortModel.getSortLetter());
            }
        }
        if (letterList.size() != 0) {
            String[] lettersArray = new String[letterList.size()];

            for (int i = 0; i < letterList.size(); i++) {
                lettersArray[i] = letterList.get(i);
            }
            sideBar.setLetters(lettersArray);
        }
        sideBar.setTextView(dialog);
        sideBar.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();

        // Every path out of refresh stops the pull-to-refresh spinner, including the auto-refresh
        // spinner started in refreshData.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 获取名片列表
     */
    private void refreshData() {
        //自动刷新，显示进度
        swipeRefreshLayout.setRefreshing(true);

        // queryBusiCardList is called on a new thread, and its raw string, possibly null, is
        // handed to loadDataHandler. Each call starts its own thread, so overlapping refreshes
        // each call refresh in the order their replies arrive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QryBusiCardListReqBody reqBody = new QryBusiCardListReqBody();
                String content = InterfaceService.getListener().queryBusiCardList("10011", reqBody);
                Message msg = new Message();
                msg.obj = content;
                loadDataHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // Jumps the list to the first card under the touched letter. A position of -1 means the
        // adapter found no row for it, and the list stays where it is.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    cardsList.setSelection(position);
                }
            }
        });
        backIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        scanIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanPic();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新列表
                refreshData();
            }
        });
        // Search is delegated to the listener, which receives the whole current srcData list in
        // its sorted order.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterfaceService.getListener().searchContact(srcData);
            }
        });
    }

    /**
     * 删除名片
     */
    public void delCard(final String cardId) {
        // The dialog is shown before the worker starts, and delHandler dismisses it. cardId rides
        // in the message bundle so the handler knows which cached entry to remove.
        loadingDialog = new CustomLoadingDialog(ctx, R.style.dialogNeed, "正在删除数据...");
        loadingDialog.show();
        //拼装请求消息，内部类使用final
        new Thread(new Runnable() {
            @Override
            public void run() {
                DelBusiCardReqBody reqBody = new DelBusiCardReqBody();
                reqBody.setBusiCardId(cardId);
                reqBody.setServiceNum(Common.userPhoneNum);
                String content = InterfaceService.getListener().deleteBusiCard("10013", reqBody);
                Message msg = new Message();
                msg.obj = content;
                Bundle bundle = new Bundle();
                bundle.putString("cardId", cardId);
                msg.setData(bundle);
                delHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 查询名片信息
     *
     * @param picPath
     * @param base64PicStr
     */
    private void queryCardInfo(final String picPath, String base64PicStr) {
        // The dialog dismissed in onCompleted is the one onActivityResult showed just before
        // calling this. Null or empty recognition results are handled in dealOnCompleted.
        QueryCardInfoTask task = new QueryCardInfoTask();
        task.execute(base64PicStr);
        task.addLoadListener(new QueryCardInfoTask.LoadListener() {
            @Override
            public void onCompleted(AliYunCardResp aliYunCardResp) {
                loadingDialog.dismiss();
                //处理解析完毕的事件
                dealOnCompleted(picPath, aliYunCardResp);
            }
        });
    }

    /**
     * 跳转至详情页面
     */
    public void gotoDetailActivity(int i) {
        // i indexes srcData, which holds the cards in sorted order after refresh. A RESULT_OK
        // return from the detail screen reloads the list.
        Intent intent = new Intent(this, CardDetailActivity.class);
        CardModel item = srcData.get(i);
        Bundle b = new Bundle();
        b.putSerializable("sortModel", item);
        intent.putExtras(b);
        startActivityForResult(intent, REQ_CODE_CARD_DETAIL);
    }

    /**
     * 识别图片
     */
    private void scanPic() {
        // Opens the listener's picker or camera only when both permissions are already held.
        // Otherwise the permission request from isGetCameraRight is the only effect.
        if (isGetCameraRight(CardHolderMainActivity.this)) {
            InterfaceService.getListener().scanPic(CardHolderMainActivity.this, REQ_CODE_CHOICE_PIC, REQ_CODE_TAKE_PHOTO);
        }
    }

    /**
     * Gallery and camera results become a saved picture, a Base64 string and a recognition query;
     * detail and edit results may reload the list. Non-OK picture results return quietly.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String picPath = null;//图片路径
        String base64PicStr = null;// 图片的BASE64格式
        switch (requestCode) {
            case REQ_CODE_CHOICE_PIC://获取图片路径
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // The content URI is resolved to a file path and re-saved through
                // Image_Util.savePic. Encoding failure returns before any dialog is shown here, so
                // there is nothing to dismiss.
                picPath = Image_Util.savePic(PicFileUtil.getPath(ctx, data.getData()), true);
                try {
                    base64PicStr = PicFileUtil.encodeBase64File(picPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                loadingDialog = new CustomLoadingDialog(ctx, R.style.dialogNeed, "正在解析...");
                loadingDialog.show();
                queryCardInfo(picPath, base64PicStr);
                break;
            case REQ_CODE_TAKE_PHOTO:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                loadingDialog = new CustomLoadingDialog(ctx, R.style.dialogNeed, "正在解析...");
                loadingDialog.show();
                // The photo's path comes from the listener's cache under "theLargeThumb", not from
                // the result intent.
                String photoPath = InterfaceService.getListener().getAcacheData("theLargeThumb");
                picPath = Image_Util.savePic(photoPath, true);
                try {
                    base64PicStr = PicFileUtil.encodeBase64File(picPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    // In the camera branch the dialog is already showing before encoding, so a
                    // failed encode must dismiss it here or it would stay on screen.
                    loadingDialog.dismiss();
                    return;
                }
                queryCardInfo(picPath, base64PicStr);
                break;
            case REQ_CODE_CARD_DETAIL:// 回调中刷新
            case REQ_CODE_ADD_EDIT:
                // A cancelled detail or edit screen leaves the list as it is; only RESULT_OK
                // triggers a new query.
                if (resultCode == Activity.RESULT_OK) {
                    refreshData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_holder);
        // ctx must be set before initView and initData, because the handler callbacks, toasts and
        // dialogs all use it.
        ctx = this;
        //初始化界面
        initView();
        //数据初始化
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back() finishes the activity, and the event still goes to super so the default key
        // handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化加载和删除的回调处理
     */
    {
        //处理数据完毕
        loadDataHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The cache is read on every reply. Three failures fall back to the cached body if
                // it is non-empty: empty content, a null parse and a code other than "0000". Only
                // with no cache does the handler toast, stop the spinner and show the empty view.
                final String cacheData = CardCacheDataMgr.getInstance().pickCacheData(ctx);
                Gson gson = new GsonBuilder().create();

                final String content = (String) message.obj;
                if (content == null || content.length() == 0) {
                    if (cacheData != null && cacheData.length() != 0) {
                        refresh(gson, cacheData);
                        return false;
                    }
                    Toaster.show(ctx, "加载失败");
                    swipeRefreshLayout.setRefreshing(false);
                    emptLayout.setVisibility(View.VISIBLE);
                    return false;
                }

                QryBusiCardResp resp = gson.fromJson(content, QryBusiCardResp.class);
                if (resp == null) {
                    if (cacheData != null && cacheData.length() != 0) {
                        refresh(gson, cacheData);
                        return false;
                    }
                    Toaster.show(ctx, "加载失败");
                    swipeRefreshLayout.setRefreshing(false);
                    emptLayout.setVisibility(View.VISIBLE);
                    return false;
                }

                if (!resp.getResponse_code().equals("0000")) {
                    if (cacheData != null && cacheData.length() != 0) {
                        refresh(gson, cacheData);
                        return false;
                    }
                    // With no cache to fall back on, the server's own description is shown instead
                    // of the generic "加载失败".
                    Toaster.show(ctx, resp.getResponse_desc());
                    swipeRefreshLayout.setRefreshing(false);
                    emptLayout.setVisibility(View.VISIBLE);
                    return false;
                }
                String respBodyStr = resp.getResponse_body();
                // A successful body goes to refresh, which also re-saves it to the cache when it
                // holds any cards.
                refresh(gson, respBodyStr);
                return false;
            }
        });

        //删除回应
        delHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                String content = (String) message.obj;

                // Dismissed first, so every outcome below closes the delete dialog.
                loadingDialog.dismiss();
                //解析器解析
                if (content == null || content.length() == 0) {
                    Toaster.show(ctx, "删除失败");
                    return false;
                }
                Gson gson = new GsonBuilder().create();
                DelBusiCardResp result = gson.fromJson(content, DelBusiCardResp.class);
                // Any parseable reply counts as done, whatever it contains, and removes the card
                // from the cache when an id was passed. A null parse only shows the toast.
                if (result == null) {
                    Toaster.show(ctx, "删除失败");
                } else {
                    //本地删除,获取cardId
                    Bundle bundle = message.getData();
                    if (StringUtils.isNotEmpty(bundle.getString("cardId"))) {
                        CardCacheDataMgr.getInstance().deleteCacheData(ctx, bundle.getString("cardId"));
                    }
                }
                // The list is reloaded after any non-empty reply, but not after an empty one,
                // which returns above.
                refreshData();
                return false;
            }
        });
    }
}

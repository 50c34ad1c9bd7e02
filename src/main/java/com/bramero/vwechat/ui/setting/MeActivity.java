/*
 * Runs the personal "me" page: it shows the signed-in user's avatar, name, department, sign-in
 * points and remaining call time, and opens the other screens from its rows. onCreate registers a
 * broadcast receiver and builds the page through onFontSizeChanged, which inflates the layout and
 * wires every view. onResume reloads the header, points, call duration and a cached dictionary
 * value. A new avatar comes from the camera (request 1) or the gallery (request 4), goes through
 * the system crop (request 3), and is saved to avatarPath. SavePersonPhotoTask then uploads it,
 * and on success the page caches the file under the server's name and broadcasts the change.
 */
package com.bramero.vwechat.ui.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.collection.view.CollectionActivity;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenter;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenterImpl;
import com.bramero.vwechat.font.view.FontSizeScaleView;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.util.WorkUtil;
import com.bramero.vwechat.ui.im.workplatform.model.AppDTO;
import com.bramero.vwechat.ui.setting.qrcode.AboutActivity;
import com.bramero.vwechat.ui.setting.subscribe.SubscribeListActivity;
import com.bramero.vwechat.ui.theother.MoreActivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URIUtils;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.view.UserHeadUtil;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * OnClickListener lets a single onClick dispatch by view id for both the page rows and the popup's
 * three buttons. FontSizeScaleView lets the presenter call onFontSizeChanged to rebuild the whole
 * layout.
 */
public class MeActivity extends Activity implements OnClickListener, FontSizeScaleView {
    /**
     * 我的签到积分
     */
    private TextView signCountView;
    /**
     * Alias for this activity, used by the anonymous listeners, tasks and handlers, which cannot
     * use a plain this.
     */
    Context context = this;
    /**
     * 选择头像弹窗
     */
    private PopupWindow popupWindow;
    /**
     * 个人头像
     */
    private ImageView personPhotoView;

    /**
     * Row layouts found in initViews and wired to onClick in setupClickListeners; they are looked
     * up again on every layout rebuild.
     */
    private RelativeLayout customerManagerLayout, applicationLayout, setLayout, onlineCustomerLayout, subscribeLayout,
            recommendedLayout,vTequanLayout;
    /**
     * Made visible only by refreshIntegralViews, and only once CommonReq reports the registration
     * as done.
     */
    private LinearLayout imsContainerLayout;
    /**
     * 姓名
     */
    private TextView nameView, /**
     * 单位
     */
    unitNameView, /**
     * 剩余通话时长
     */
    leftDurationView, /**
     * 积分
     * 显示积分
     */
    scoreView;
    /**
     * 头像路径
     */
    private String avatarPath;
    /**
     * 图片
     */
    private Bitmap avatarBitmap;
    /**
     * loading
     */
    private LoadingDialog loadingDialog;
    /**
     * 文件路径
     */
    private File avatarDir;

    /**
     * Assigned in onCreate before onFontSizeChanged runs, because initViews queries it for the
     * unread marker; it is null before that point.
     */
    MessageManager messageManager;
    /**
     * 通话时间
     */
    private LinearLayout leftDurationLayout, /**
     * 查询记录
     */
    voipQueryLayout;
    /**
     * 0 when no points request is running and 1 while the worker thread in loadIntegralTotal is
     * waiting for its response.
     */
    private int integralRequestInFlight = 0;
    /**
     * Single Toast reused by showToast so that repeated messages replace each other instead of
     * queueing.
     */
    Toast toast;

    /**
     * Remaining call time shown in leftDurationView, kept as text. It starts at "0", is reset to
     * "0" on a type 17 broadcast, and is replaced by the "rest" extra of the duration broadcast.
     */
    public String leftDuration = "0";
    /**
     * Built with this activity as its view; it is registered in onCreate after the first build and
     * unregistered in onDestroy.
     */
    private final FontSizeScalePresenter fontSizePresenter = new FontSizeScalePresenterImpl(this);

    /**
     * Registered in onCreate and runs on the main thread, so it can touch views directly. Every
     * branch reads the same "type" extra, but each action gives it a different meaning.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing "type" extra counts as 1, so a bare ME_REFRESH_BROADCAST refreshes the
            // header.
            int type = intent.getIntExtra("type", 1);
            if (action.equals("ME_REFRESH_BROADCAST")) {
                if (type == 1) {
                    // Queued to the main-thread handler as message 1, which calls refreshUserInfo
                    // after the current callback returns.
                    handler.sendEmptyMessage(1);
                }else if(type == 2){
                    // Same unread check as in initViews. The dot show_icon_1 is visible only when
                    // the chat-list entry found with "4" for the current member has isRead "0"; a
                    // missing entry hides it.
                    ChatListInfo listInfo = messageManager.isExistInfo("4", LoginUtil.getMemberID());
                    if(listInfo != null && "0".equals(listInfo.getIsRead())){
                        findViewById(R.id.show_icon_1).setVisibility(View.VISIBLE);
                    }else{
                        findViewById(R.id.show_icon_1).setVisibility(View.GONE);
                    }
                }
            } else if ("com.bramero.vwechat.V2".equals(action)) {
                // Only type 17 is handled here; the types 3 and 19 that this page sends itself
                // after an avatar upload reach this branch and are ignored. Only the field is
                // reset, and leftDurationView shows the new value the next time
                // refreshIntegralViews runs.
                if (type == 17) {//更新默认头像
                    refreshUserInfo();
                    leftDuration = "0";
                }
            } else if ("com.bramero.vwechat.getCorpAppList".equals(action)) {
                // Re-reads leftDuration and the registration state, showing the call-time
                // container or starting the registration request.
                refreshIntegralViews();
            } else if ("com.bramero.voipappDurationUp".equals(intent.getAction())) {
                // Stored in the field as well as shown, so that a later layout rebuild through
                // refreshIntegralViews shows the same value.
                leftDuration = intent.getStringExtra("rest");//剩余时长
                leftDurationView.setText(leftDuration);
            }
        }
    };
    /**
     * Created without an explicit Looper, so it is bound to the thread that builds the activity,
     * the main thread. Message 1 refreshes the header, 3 closes the loading dialog and reports a
     * network error, and 7 reports that the chosen file is not an image.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshUserInfo();
                    break;
                case 3:
                    // loadingDialog is created in initAvatarPaths; dismiss is called only when it
                    // is actually showing.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    UIHelper.showToast(MeActivity.this,
                            "网络异常");
                    break;
                case 7:
                    UIHelper.showToast(MeActivity.this,
                            "请选择图片文件");
                    break;
            }
        }

    };

    /**
     * 保存个人头像的异步任务
     */
    class SavePersonPhotoTask extends AsyncTask<Void, Integer, String> {
        /**
         * Runs off the main thread. It sends the file at avatarPath, which onActivityResult has
         * just written from the cropped bitmap, as the "avatar" part together with the user id,
         * using request code "1601". It returns the raw response text, possibly null.
         */
        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("userId", LoginUtil.getMemberID(context));
            // Built from the avatarPath field, so the upload always uses this member's fixed
            // avatar file.
            File file = new File(avatarPath);
            String temp = HttpUtil.getInstance().requestFile(hashMap, "1601",
                    "avatar", file.getAbsolutePath());
            return temp;
        }

        /**
         * Runs on the main thread. It first closes the dialog opened in onActivityResult, then
         * checks in order for no network, a null response, the "offline" marker and finally the
         * JSON response code. Only "0000" updates anything.
         */
        protected void onPostExecute(String temp) {
            super.onPostExecute(temp);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // 网络
            if (!checkNetwork(MeActivity.this)) {
                // If no network is available, checkNetwork has already shown its own toast and the
                // response is dropped without any avatar update.
                return;
            }

            // 为空
            if (temp == null) {
                // A null response means the request produced no text, and it is reported as a
                // failed avatar change.
                Toast.makeText(MeActivity.this, "头像设置失败", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // 离线
            if (temp.equals("offline")) {
                // The HTTP layer returns the literal "offline" in place of a reply, and it gets
                // its own toast.
                showOfflineToast(MeActivity.this);
                return;
            }

            try {
                // fastjson throws JSONException for malformed text, which the catch below only
                // logs, so the user sees no toast.
                JSONObject jsonObject = JSON.parseObject(temp);

                String code = jsonObject.getString("response_code");// 响应码
                // On "0000", response_body carries the server path of the stored avatar under
                // "avatar", and every later step uses that path.
                if ("0000".equals(code)) {
                    jsonObject = jsonObject.getJSONObject("response_body");
                    // avatarBitmap still holds the bitmap returned by the crop in request 3; it is
                    // clipped to a circle before it is shown.
                    avatarBitmap = toCircleBitmap(avatarBitmap);
                    personPhotoView.setImageBitmap(avatarBitmap);
                    // Copies the local avatar file to a file named after the last segment of the
                    // server path, so a later lookup by that name finds it locally.
                    copyAvatarFile(jsonObject.getString("avatar"));
                    String avatar = jsonObject.getString("avatar");
                    // The same server path is written through both LoginUtil calls before the
                    // broadcasts, so receivers that read it back see the new value.
                    LoginUtil.saveUserAvatar(avatar);
                    LoginUtil.updateUserAvatar(avatar);
                    // 修改成功骑底层通知上层更新
                    Intent intent = new Intent("com.bramero.WeixinAddressActivity");
                    // Tells other screens that the avatar changed: a global broadcast for the
                    // address page, V2 broadcasts of types 3 and 19, and a local V1 broadcast of
                    // type 257.
                    sendBroadcast(intent);

                    Intent intent1 = new Intent("com.bramero.vwechat.V2");
                    intent1.putExtra("type", 3);
                    sendBroadcast(intent1);

                    Intent intent2 = new Intent("com.bramero.vwechat.V2");
                    intent2.putExtra("type", 19);
                    sendBroadcast(intent2);

                    Intent intent3 = new Intent("com.bramero.vwechat.V1");
                    intent3.putExtra("type", 257);
                    LocalBroadcastManager.getInstance(MeActivity.this).sendBroadcast(intent3);

                    // Refreshes this page's own header through the handler after the caches are
                    // updated.
                    handler.sendEmptyMessage(1);
                    Toast.makeText(MeActivity.this, "头像设置成功",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MeActivity.this, "头像设置失败",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Only JSONException is caught here, and it is just logged.
                e.printStackTrace();
            }

        }
    }

    /**
     * 显示照片popup
     */
    private void showPhotoPopup() {
        // Thin wrapper so that both the avatar image and its row open the same popup.
        showPopupWindow();
    }

    /**
     * Builds the system crop request used after both the camera and the gallery. It asks for a 1:1
     * selection scaled to 180x180 and for the result to come back as a bitmap in the reply
     * intent's "data" extra, which request 3 reads.
     */
    public static Intent createCropIntent(Uri image) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(image, "image/**");
        // crop 为 true 是设置在开启的 intent 中设置显示的 view 可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例，这里设置为1：1（正方形）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        // return-data true makes the crop app put the bitmap in the result intent instead of
        // writing a file, which keeps the returned image small.
        intent.putExtra("return-data", true);
        // From Android N the input is a FileProvider content URI, so the crop app needs a read
        // grant to open it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    // 从本地选区图片
    private void pickImageFromGallery() {
        // The picker opens only when the storage permission state is 0. Otherwise the camera and
        // storage permissions are requested, and the user has to tap the button again afterwards.
        if (PhoneRightsUtils.getStoragePermissionState(MeActivity.this) == 0) {
            PhoneRightsUtils.checkStoragePermission(this);
            // Shown through a chooser, and the result comes back as request code 4.
            Intent innerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent wrapperIntent = Intent.createChooser(innerIntent, "选择图片");
            this.startActivityForResult(wrapperIntent, 4);
        } else {
            PhoneRightsUtils.checkCameraAndStoragePermission(MeActivity.this);
        }
    }

    // 拍照
    private void takePhoto() {
        if (VWeChatApplication.getInstance().commonDocumentDirPath() == null) {
            Toast.makeText(this,
                    R.string.sdcard_not_exists_cannot_take_photo,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // A camera permission state of 0 lets the capture proceed; any other value only triggers
        // the permission request.
        if (PhoneRightsUtils.getCameraPermissionState(MeActivity.this) == 0) {
            Uri imageUri;
            // The camera writes its full-size output straight into avatarPath, so initAvatarPaths
            // must have run before this.
            File avaterFile = new File(avatarPath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (currentapiVersion >= 24) {
                imageUri = FileProvider.getUriForFile(this, "com.bramero.vwechat.fileProvider", avaterFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                imageUri = Uri.fromFile(avaterFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Request code 1 is handled in onActivityResult, which sends the captured file on to
            // the crop step.
            this.startActivityForResult(intent, 1);
        } else {
            PhoneRightsUtils.checkCameraAndStoragePermission(MeActivity.this);
        }
    }

    /**
     * 初始化头像图片路径
     */
    private void initAvatarPaths() {
        // The avatar directory lives under Constant.filePath() and is created when missing. The
        // cropped image is later written to the per-member file in it.
        avatarDir = new File(Constant.filePath() + ".Avatar/");
        if (!avatarDir.exists()) {
            avatarDir.mkdirs();
        }
        // One file per member, for example member id 1001 gives ".../.Avatar/1001.jpg". The camera
        // output and the cropped bitmap both go to this path in turn.
        avatarPath = avatarDir.getAbsolutePath() + File.separator
                + LoginUtil.getMemberID(context) + ".jpg";
        // Recreated on every layout rebuild, so the dialog always belongs to the current content
        // view.
        loadingDialog = new LoadingDialog(MeActivity.this, R.style.dialogNeed,
                "请稍候...");
        // Called here rather than earlier because it needs leftDurationView and
        // imsContainerLayout, which initViews has just found.
        refreshIntegralViews();
    }

    private void refreshIntegralViews() {
        // Shows whatever leftDuration currently holds, "0" until a duration broadcast arrives.
        leftDurationView.setText(leftDuration);
        // Once registered, the call-time container replaces the points row and its divider
        // line_1_1. Otherwise a registration request is started and the views stay as the layout
        // defines them.
        if (CommonReq.getInstance(this).isRegistDHHY()) {
            imsContainerLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.integral_rl).setVisibility(View.GONE);
            findViewById(R.id.line_1_1).setVisibility(View.GONE);
        }else{
            CommonReq.getInstance(this).requestRegVoip();
        }
    }

    /**
     * 设置监听
     */
    private void setupClickListeners() {
        // Must run after initViews, because these fields are null until it has found them.
        customerManagerLayout.setOnClickListener(this);
        applicationLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        onlineCustomerLayout.setOnClickListener(this);
        subscribeLayout.setOnClickListener(this);
        recommendedLayout.setOnClickListener(this);
        vTequanLayout.setOnClickListener(this);
        findViewById(R.id.me_collection_relayout).setOnClickListener(this);
        findViewById(R.id.integral_rl).setOnClickListener(this);
        findViewById(R.id.me_about).setOnClickListener(this);
        // These two rows are found here rather than in initViews and are then hidden below.
        leftDurationLayout = (LinearLayout) findViewById(R.id.ll_left_duration);
        voipQueryLayout = (LinearLayout) findViewById(R.id.ll_voip_query);

        findViewById(R.id.more_person_photo_setting_layout).setOnClickListener(this);

        // The sign row opens no screen itself. It sends a local V1 broadcast of type 1009 with
        // SIGN "me" for a receiver elsewhere to act on.
        findViewById(R.id.more_sign_layout).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                "com.bramero.vwechat.V1");
                        intent.putExtra("type", 1009);
                        intent.putExtra("SIGN", "me");
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(intent);
                    }
                });
        findViewById(R.id.more_QRCode_layout).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the click with code "35" before opening AboutActivity.
                        CommonReq.getInstance(MeActivity.this).reqLogIntf("35");
                        Intent intent = new Intent();
                        intent.setClass(context, AboutActivity.class);
                        startActivity(intent);
                    }
                });
        //积分
        findViewById(R.id.me_score_container_ll).setOnClickListener(this);

        //通话剩余分钟
        leftDurationLayout.setVisibility(View.GONE);
        // The row is hidden just above, so this page opens only if the row is made visible again.
        leftDurationLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MeActivity.this, UnifiedBrowserActivity.class);
                intent.putExtra("app_name", "剩余通话时长");
                intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/phonemeet/index.html"));
                intent.putExtra("hideRight", true);
                startActivity(intent);
            }
        });
        //查询记录
        voipQueryLayout.setVisibility(View.GONE);
        voipQueryLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 初始化Popupwindow
     */
    private void initPopupWindow() {
        // The popup's view is inflated with no parent, and the PopupWindow sets its size to full
        // width and content height.
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupWindowView = inflater.inflate(
                R.layout.post_photo_popuwindow_layout, null);
        // 设置按钮的点击事件
        View takePhoto = popupWindowView
                .findViewById(R.id.take_photo_ll);
        // All three popup buttons are routed to this activity's onClick, which closes the popup
        // after starting the action.
        takePhoto.setOnClickListener(this);
        View photoAlbum = popupWindowView
                .findViewById(R.id.photo_album_ll);
        photoAlbum.setOnClickListener(this);
        View cancle = popupWindowView
                .findViewById(R.id.cancle_ll);
        cancle.setOnClickListener(this);
        // A new popup replaces the old one on every layout rebuild, so onKeyDown and onClick
        // always act on the current instance.
        popupWindow = new PopupWindow(popupWindowView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * 初始化界面控件
     */
    private void initViews() {

        // 我的签到积分
        signCountView = (TextView) findViewById(R.id.sign_count);

        // 个人头像
        personPhotoView = (ImageView) findViewById(R.id.more_person_photo_setting_iv);
        // Tapping the avatar image opens the photo popup, as tapping its surrounding row does.
        personPhotoView.setOnClickListener(this);
        // 姓名
        nameView = (TextView) findViewById(R.id.more_person_name_tv);
        // 单位名称
        unitNameView = (TextView) findViewById(R.id.me_unitname_tv);

        // Each lookup must succeed, because setupClickListeners calls setOnClickListener on these
        // fields without null checks.
        customerManagerLayout = (RelativeLayout) findViewById(R.id.me_customerManager_relayout);
        applicationLayout = (RelativeLayout) findViewById(R.id.me_application_relayout);
        setLayout = (RelativeLayout) findViewById(R.id.me_set_relayout);
        onlineCustomerLayout = (RelativeLayout) findViewById(R.id.rl_online_customer);
        subscribeLayout = (RelativeLayout) findViewById(R.id.me_subscribe_relayout);
        recommendedLayout = (RelativeLayout) findViewById(R.id.me_recommended_to);
        vTequanLayout = (RelativeLayout) findViewById(R.id.me_application_v_tequan);
        ((LinearLayout) findViewById(R.id.more_person_photo_setting_layout)).setOnClickListener(
                this);

        imsContainerLayout = (LinearLayout) findViewById(R.id.ims_container_ll);
        leftDurationView = (TextView) findViewById(R.id.left_tel_duration_tv);
        scoreView = (TextView) findViewById(R.id.score_tv);
        // Sets the unread dot once per build; after that the receiver updates it when type 2
        // arrives.
        ChatListInfo listInfo = messageManager.isExistInfo("4", LoginUtil.getMemberID());
        if(listInfo != null && "0".equals(listInfo.getIsRead())){
            findViewById(R.id.show_icon_1).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.show_icon_1).setVisibility(View.GONE);
        }
    }

    /**
     * 显示PopupWindow
     */
    private void showPopupWindow() {
        // 这里是位置显示方式,在屏幕的底部
        popupWindow.showAtLocation((View) findViewById(R.id.post_talk_ll),
                Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        // post_talk_ll only supplies the window token. The position comes from the gravity, bottom
        // edge and full width, with zero offsets.
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
        popupWindow.setOutsideTouchable(false); // 设置非PopupWindow区域不可触摸
    }

    /**
     * 以最快的速度弹出吐司
     */
    public void showToast(CharSequence s) {
        // The first call creates the toast. Later calls only change its text and show it again, so
        // rapid messages do not stack up.
        if (toast == null) {
            toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        } else {
            toast.setText(s);
        }
        toast.show();
    }

    /**
     * 圆头像处理
     *
     */
    public Bitmap toCircleBitmap(Bitmap bitmap) {
        // Crops the source to a square and clips it to a circle whose diameter is the shorter
        // side.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // For portrait or square input, the top square of the image is taken, not the centre. For
        // example, 200x300 uses source rows 0 to 200 and gives a 200x200 output.
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width; // 正方形的边长
            dst_bottom = width; // 正方形的边长
        } else {
            // roundPx comes from integer division, so an odd side such as 201 gives a radius of
            // 100.
            roundPx = height / 2;
            // Landscape input is centred horizontally. For example, 300x200 gives left 50 and
            // right 250, a 200-pixel square source.
            left = (width - height) / 2;
            right = width - left;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height; // 正方形的边长
            dst_bottom = height; // 正方形的边长
        }

        // ARGB_8888 keeps an alpha channel, so everything outside the circle stays transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right,
                (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top,
                (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // A rounded rectangle whose corner radius is half its side is a circle. Only its alpha
        // matters, because the paint color is dropped by the SRC_IN step.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // With SRC_IN, the bitmap keeps only the pixels where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source square is scaled into the destination square, which has the same size, so no
        // resampling takes place.
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    @Override
    public void onFontSizeChanged() {
        // Rebuilds the whole page: it runs from onCreate and again whenever the presenter reports
        // a font-size change. The order matters because initAvatarPaths needs views from
        // initViews, and setupClickListeners needs the row fields.
        setContentView(R.layout.activity_me_main_newtype);
        initPopupWindow();
        initViews();
        initAvatarPaths();
        setupClickListeners();
        refreshUserInfo();
    }

    /**
     * 我的签到积分
     */
    public void loadIntegralTotal() {
        // 请求进行中时不重复请求
        if (integralRequestInFlight == 0) {
            // Sends no second request while one is in flight. The request runs on a plain thread,
            // and only the view updates go back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Set to 1 while the request runs; it is reset only after the response has
                    // been handled.
                    integralRequestInFlight = 1;
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // The points lookup is keyed by the login phone value and uses request code
                    // "1308".
                    hashMap.put("telNum", LoginUtil.getLN());
                    String s = HttpUtil.getInstance().requestAES(
                            hashMap, "1308");
                    if (s != null) {//成功请求到数据
                        try {
                            JSONObject jsonObject = JSON.parseObject(s);
                            // response_body is read as a string and parsed again as its own JSON
                            // object.
                            final JSONObject obj = JSON.parseObject(jsonObject.getString("response_body"));
                            if ("0000".equals(jsonObject.getString("response_code"))) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // When response_body is absent, obj is null and nothing is
                                        // shown.
                                        if (obj != null) {
                                            if (signCountView != null) {
                                                // Both the sign count and the score view show the
                                                // same totalIntegral; fastjson's getIntValue gives 0
                                                // when the key is missing.
                                                signCountView.setText(String.valueOf(obj
                                                        .getIntValue("totalIntegral")));
                                                scoreView.setText(String.valueOf(obj
                                                        .getIntValue("totalIntegral")));
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Reached after success, failure or a swallowed exception, so a later onResume
                    // can start a new request.
                    integralRequestInFlight = 0;
                }
            }).start();
        }
    }

    /**
     * 拷贝头像文件
     */
    public void copyAvatarFile(String avatarPath) {
        // The parameter is the server path and hides the avatarPath field, which is read below as
        // this.avatarPath. Paths with no "/" are ignored entirely.
        if (StringUtils.isNotEmpty(avatarPath) && avatarPath.lastIndexOf("/") > -1) {
            // Keeps only the last path segment, for example "/img/head/77.png" becomes "77.png".
            String needNewName = avatarPath.substring(avatarPath.lastIndexOf("/")).replaceAll("/", "");
            FileInputStream fis = null;
            FileOutputStream fos = null;
            // The source is the local avatar file written in onActivityResult.
            File oldFile = new File(this.avatarPath);

            try {
                // The copy sits in the same avatar directory, under the server's file name.
                File file = new File(avatarDir.getAbsolutePath() + File.separator + needNewName);
                fis = new FileInputStream(oldFile);
                byte[] b = new byte[1024];
                int n = 0;
                fos = new FileOutputStream(file);
                // read returns -1 at end of stream, which ends the 1 KB copy loop.
                while ((n = fis.read(b)) > 0) {
                    fos.write(b, 0, n);
                }
                fis.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Records the new server path for this member through WeixinService, even when the
            // file copy above failed.
            WeixinService weixinService = new WeixinService();
            weixinService.updateWeixinPicByID(LoginUtil.getMemberID(context),
                    avatarPath, this);
        }

    }

    /**
     * 检查网络
     *
     */
    public boolean checkNetwork(Activity activity) {
        // Shows its own toast when there is no network, so callers only need to return on false.
        if (!NetworkUtils.isAvailable(activity)) {
            Toast.makeText(activity, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else {
            return true;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri imageUri;
        // Request codes: 1 follows the camera, 3 follows the crop, 2 and 4 follow a picked image.
        // Request code 1 is also used when starting MoreActivity from the settings row.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
                    // The camera has written its output to avatarPath, which is the file passed on
                    // to the crop step.
                    File avaterFile = new File(avatarPath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(this, "com.bramero.vwechat.fileProvider", avaterFile);
                    } else {
                        imageUri = Uri.fromFile(avaterFile);
                    }
                    // The crop result returns as request code 3.
                    Intent intent = createCropIntent(imageUri);
                    startActivityForResult(intent, 3);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 3) { // 即自己头像结果处理
            // A cancelled crop may return no intent, and then nothing is saved.
            if (data != null) {
                // The crop bitmap is read from the "data" extra that createCropIntent asked for.
                avatarBitmap = (Bitmap) data.getParcelableExtra("data");
                File file = new File(avatarPath);

                if (avatarBitmap != null) {
                    BufferedOutputStream bos = null;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(
                                file));
                        // Written as PNG into avatarPath, overwriting the camera output. PNG is
                        // lossless, so the quality value 80 has no effect.
                        avatarBitmap.compress(Bitmap.CompressFormat.PNG, 80,
                                bos);
                        bos.flush();
                        bos.close();
                        // The dialog is shown just before the upload and closed in
                        // SavePersonPhotoTask.onPostExecute.
                        loadingDialog.show();
                        new SavePersonPhotoTask().execute();
                    } catch (IOException e) {
		         /* no-op */
                    }
                }
            }
        } else if (requestCode == 2) {
            // Closes the picker activity started with code 2, if it is still running.
            finishActivity(2);
            if ((Activity.RESULT_OK == resultCode) && (2 == requestCode)) {
                if (data != null) {
                    Uri uri = data.getData();
                    try {
                        // Resolves the picked URI to a file path through the MediaStore data
                        // column.
                        String[] originPic = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(uri, originPic, null, null,
                                null);
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String filePath = cursor
                                .getString(column_index);

                        // Only files that FileUtils accepts as images go on to cropping; any other
                        // file raises message 7.
                        if (FileUtils.isImage(filePath)) {// 是图片

                            File cameraFile = new File(filePath);
                            sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                imageUri = FileProvider.getUriForFile(this, "com.bramero.vwechat.fileProvider", cameraFile);
                            } else {
                                imageUri = Uri.fromFile(cameraFile);
                            }
                            Intent cropIntent = createCropIntent(imageUri);
                            startActivityForResult(cropIntent, 3);
                        } else {// 非图片类型错误
                            // The early return skips super.onActivityResult for this case.
                            handler.sendEmptyMessage(7);
                            return;
                        }
                    } catch (Exception e) {
                        /* no-op */
                    }
                }

            }
        } else if (requestCode == 4) {
            // Gallery result from pickImageFromGallery.
            finishActivity(4);
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    try {
                        // Tries the document-URI resolver first and falls back to
                        // getRealPathFromUri when it returns an empty path.
                        String filePath = URIUtils.resolveDocumentPath(uri);
                        if (StringUtils.isEmpty(filePath)) {
                            filePath = URIUtils.getRealPathFromUri(
                                    MeActivity.this, uri);
                        }
                        // An image path is wrapped in a URI suited to the API level and sent to
                        // the crop step as request 3.
                        if (FileUtils.isImage(filePath)) {// 是图片
                            File pickFile = new File(filePath);
                            sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                imageUri = FileProvider.getUriForFile(this, "com.bramero.vwechat.fileProvider", pickFile);
                            } else {
                                imageUri = Uri.fromFile(pickFile);
                            }
                            Intent cropIntent = createCropIntent(imageUri);
                            startActivityForResult(cropIntent, 3);

                        } else {// 非图片类型错误
                            // A non-image choice shows the "choose an image file" toast and
                            // returns without calling super.
                            handler.sendEmptyMessage(7);
                            return;
                        }
                    } catch (Exception e) {
                        /* no-op */
                    }
                }

            }
        }
        // Reached for every request code except the two non-image early returns.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Every row and popup button is matched by view id; ids that are not listed do nothing.
        int id = v.getId();
        if (id == R.id.me_application_relayout) {
            Intent intent = new Intent();
            intent.setClass(MeActivity.this, MeApplicationAddActivity.class);
            startActivity(intent);
        } else if (id == R.id.me_about) {
            Intent m_intent = new Intent();
            m_intent.setClass(MeActivity.this, UnifiedBrowserActivity.class);
            m_intent.putExtra("app_name", "新手帮助");
            // The help page URL gets the member id and the login phone value as extra query
            // parameters.
            m_intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/newhelp/index.html") + "&m_id=" + LoginUtil.getMemberID() + "&m_telNum=" + LoginUtil.getLN());
            m_intent.putExtra("hideRight", true);
            m_intent.putExtra("isUpload", true);
            // Logs the click with code "6" before the page opens.
            CommonReq.getInstance(context).reqLogIntf("6");
            startActivity(m_intent);
        } else if (id == R.id.me_set_relayout) {
            // 设置
            startActivityForResult(new Intent(this, MoreActivity.class),
                    1);
        } else if (id == R.id.me_customerManager_relayout) {
            // If the customer-manager service entry is not available, an error toast is shown
            // instead.
            AppDTO customService = WorkBeachModelImpl.getCustomManager();
            if (customService != null) {
                Intent conversationManager = null;
                try {
                    conversationManager = new Intent(MeActivity.this,
                            ServiceNoIMActivity.class);
                    conversationManager.putExtra(
                            "app_id", customService.getId());
                    conversationManager.putExtra(
                            "app_name", customService.getName());
                    conversationManager.putExtra(
                            "app_url", customService.getLogo());
                    conversationManager.putExtra(
                            "req_type",  "customer");
                    conversationManager.putExtra("SN_TYPE",
                            "3");
                    MeActivity.this.startActivity(conversationManager);
                    // The service id is decoded and reported after the chat screen has been
                    // started. An exception here still shows the error toast even though the
                    // screen is already open.
                    String s_id = IMServiceNoUtil.decode(customService.getId());
                    checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(MeActivity.this), "服务号", "1", "customer", s_id);
                } catch (Exception e) {
                    showToast("抱歉，出错了");
                }
            } else {
                showToast("抱歉，出错了");
            }
        } else if (id == R.id.more_person_photo_setting_iv) {
            // The avatar image and its row lead to the same popup.
            showPhotoPopup();
        } else if (id == R.id.more_person_photo_setting_layout) {
            showPhotoPopup();
        } else if (id == R.id.take_photo_ll) {
            takePhoto();
            // The popup is closed after the camera or gallery flow has been started.
            popupWindow.dismiss();
        } else if (id == R.id.photo_album_ll) {
            pickImageFromGallery();
            popupWindow.dismiss();
        } else if (id == R.id.cancle_ll) {
            popupWindow.dismiss();
        } else if (id == R.id.me_subscribe_relayout) {
            // 已订阅企业号推送列表
            Intent intent3 = new Intent(MeActivity.this,
                    SubscribeListActivity.class);
            startActivity(intent3);
        } else if (id == R.id.me_recommended_to) {
            // 推荐给朋友
            startActivity(new Intent(MeActivity.this,
                    ShareInfoActivity.class));
        } else if (id == R.id.me_application_v_tequan) {
            //V特权
            String webUrl = URLConnect
                    .createHtmlUrl("/h5/vPrivilege/VPrivilege.html");
            Intent vTequanIntent = new Intent(this,
                    UnifiedBrowserActivity.class);
            vTequanIntent.putExtra("app_name", "");
            vTequanIntent.putExtra("url", webUrl);
            vTequanIntent.putExtra("hideRight", true);
            startActivity(vTequanIntent);
            // The visit is reported after the browser page is launched.
            checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(this), "V特权", "1", "1", "v");
        } else if (id == R.id.integral_rl || id == R.id.me_score_container_ll) {
            // 我的积分
            String webUrl1 = URLConnect
                    .createHtmlUrl("/h5/integral/integralIndex.html");
            Intent intent5 = new Intent(this,
                    UnifiedBrowserActivity.class);
            intent5.putExtra("app_name", "");
            intent5.putExtra("url", webUrl1);
            intent5.putExtra("hideRight", true);
            startActivity(intent5);
            // Both the points row and the score container open the same points page and log code
            // "5".
            CommonReq.getInstance(context).reqLogIntf("5");
        } else if (id == R.id.me_collection_relayout) {
            Intent collectIntent = new Intent(this, CollectionActivity.class);
            startActivity(collectIntent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any layout is inflated, so resources resolve with
        // the saved language.
        VWeChatApplication.applySavedLanguage(this);
        super.onCreate(savedInstanceState);
        // The filter lists three actions; the getCorpAppList branch in the receiver is reached
        // only if that action is delivered to it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ME_REFRESH_BROADCAST");
        intentFilter.addAction("com.bramero.vwechat.V2");
        intentFilter.addAction("com.bramero.voipappDurationUp");//语音通话更新时长
        // From API 33 the export flag can be passed, and RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent by this app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, intentFilter,
                    RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, intentFilter);
        }

        // Must come before onFontSizeChanged, because initViews queries the unread state through
        // it.
        messageManager = MessageManager.getInstance(this);
        // The first build of the page uses the same path as a font-size change.
        onFontSizeChanged();
        // The presenter is registered only after the first build, so a change callback always
        // finds the views in place.
        fontSizePresenter.register();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        unregisterReceiver(refreshReceiver);
        fontSizePresenter.unregister();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press of a key repeat is handled, and other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // An open popup is closed first, and the activity stays.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
            // Instead of finishing, back sends a local V1 broadcast of type 2 and consumes the
            // key.
            Intent intent = new Intent("com.bramero.vwechat.V1");
            intent.putExtra("type", 2);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        // Records 4 as the last click and sends a local V1 broadcast of type 1010 before the data
        // refreshes.
        CommonReq.getInstance(this).putLastClick(4);
        Intent intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 1010);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
        refreshUserInfo();
        // Skipped when a points request is still in flight from an earlier resume.
        loadIntegralTotal();
        // Asks for the remaining call time for the login phone value.
        VoipUseUtil.getImsDuration(this, LoginUtil.getLN());
        WorkUtil.setNewVersionVisibility(context, findViewById(R.id.show_icon_version));//红点检测
        // Refreshes the cached dictionary value on every resume.
        loadDictValue();
        super.onResume();
    }

    private void loadDictValue() {
        // Parsing and caching run in onPostExecute, on the main thread.
        AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> httpMap = new HashMap<>();
                // Request code "110132", sent with no parameters.
                String netstring = HttpUtil.getInstance().requestAES(httpMap, "110132");
                return netstring;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // 成功0000
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    // fastjson returns null for null input, so a failed request leaves the cached
                    // value unchanged.
                    if (jsonObject == null) {
                        return;
                    }
                    String code = jsonObject.getString("response_code"); // 响应码
                    // On "0000", response_body.dictValue is cached under the key "dictValue".
                    if (code.equals("0000")) {//获取成功
                        JSONObject body = jsonObject.getJSONObject("response_body");
                        String dictValue = body.getString("dictValue");
                        Log.i("dictValue", dictValue);
                        ACache.get(context).put("dictValue", dictValue);
                    } else {//获取失败
                        // Any other response code caches "0".
                        ACache.get(context).put("dictValue", "0");
                    }
                } catch (Exception e) {
                    // Any exception during parsing, such as a missing body, also caches "0".
                    ACache.get(context).put("dictValue", "0");
                }
            }
        };
        task.execute();
    }

    // 刷新头像、姓名和单位
    public void refreshUserInfo() {
        // Reloads the avatar, name and department from LoginUtil's cached data; it is called on
        // resume, after an upload and from the receiver.
        UserHeadUtil.setUserHead(personPhotoView);

        String lNName = LoginUtil.getLNName(context);
        nameView.setText(lNName);
        EnterpriseInfo info = LoginUtil.getEnterpriseInfo();
        // Shows an empty department when no enterprise info is cached.
        unitNameView.setText(info != null ? info.getDepartmentName() : "");
    }

    /**
     * 离线模式barToast
     *
     */
    public void showOfflineToast(Context mContext) {
        // Shown when the HTTP layer returns "offline" in place of a reply.
        Toast.makeText(mContext,
                "离线模式无法使用此功能，请恢复网络后重新登录！", Toast.LENGTH_SHORT).show();
    }

}

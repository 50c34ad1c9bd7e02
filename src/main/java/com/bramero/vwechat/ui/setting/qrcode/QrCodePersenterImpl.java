/*
 * Produces the content of the QR page and saves it to the gallery. start2 builds the personal
 * share URL at once, or in group mode fetches a token through QrCodeModelImpl and builds the group
 * URL in that callback. In both cases generateQrCode encodes qrUrl into a 500 by 500 bitmap on a
 * background thread and passes it to the view on the UI thread, and loadUserInfo sends the name,
 * departments and duty. Both URLs carry a Base64 JSON info parameter with whitespace stripped.
 * saveQrImage captures a view into a JPEG under DCIM/Camera and asks the media scanner to index
 * it.
 */
package com.bramero.vwechat.ui.setting.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.libzxing.zxing.encoding.EncodingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QrCodePersenterImpl implements QrCodePersenter {
    private final QrCodeView view;
    /**
     * Empty until a URL is built; generateQrCode does nothing while it is empty, so a failed token
     * fetch never produces a code.
     */
    private String qrUrl = "";
    private final boolean fromGroup;
    private final String groupId;
    /**
     * Replaced, not refilled, on each loadUserInfo call.
     */
    private List superDepts = new ArrayList();
    private WeixinInfo weixinInfo;
    private final AboutActivity activity;
    private final QrCodeModel model;

    public QrCodePersenterImpl(QrCodeView view, boolean fromGroup, String groupId) {
        this.view = view;
        this.fromGroup = fromGroup;
        this.groupId = groupId;
        // The same object as view, so the view passed in must be an AboutActivity or this cast
        // throws ClassCastException.
        this.activity = (AboutActivity) view;
        model = new QrCodeModelImpl();
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap of its current size; returns null when the view has
     * zero width or height, or when drawing throws.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = null;
        try {
            int w = view.getWidth();
            int h = view.getHeight();
            if (0 != w && 0 != h) {
                Bitmap captured = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(captured);
                // The view is laid out at the origin before drawing so its content lands at 0,0 in
                // the bitmap; afterwards its layout params are replaced with horizontally centred
                // wrap-content params.
                view.layout(0, 0, w, h);
                view.draw(canvas);
                canvas.save();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                view.setLayoutParams(layoutParams);
                bitmap = captured;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return bitmap;
    }


    private void generateQrCode() {
        if (qrUrl.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap qrBitmap = EncodingUtils.createQRCode(qrUrl, 500, 500, null);
                // Encoding runs off the UI thread, and the result is posted back through the
                // activity; a null bitmap becomes an error toast instead.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (qrBitmap != null) {
                            view.showQrBitmap(qrBitmap);
                        } else {
                            view.showToast("二维码生成失败！");
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public void start2() {
        // The avatar is loaded before either branch, so it appears even when the token fetch
        // fails.
        view.loadHeadAvatar();
        if (fromGroup) {
            requestToken();
        } else {
            // Personal mode is synchronous up to the QR thread, so its user info loads on the
            // calling UI thread.
            qrUrl = buildShareUrl();
            generateQrCode();
            loadUserInfo();
        }
    }

    @Override
    public void saveQrImage(View qrPicLayout) {
        // qrPicLayout must already be laid out, since captureView returns null for a zero-sized
        // view.
        Bitmap view_bitmap = captureView(qrPicLayout);

        String savePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getPath() + "/Camera/";
        File filePic;
        File file = new File(savePath);
        if (!file.exists()) {
            // mkdir creates only the final Camera directory and relies on DCIM already existing.
            file.mkdir();
        }
        // The file name is fixed per member, or per group in group mode, so saving again
        // overwrites the previous picture.
        String savePic = LoginUtil.getMemberID() + ".jpg";
        if (fromGroup) {
            savePic = groupId + ".jpg";
        }
        filePic = new File(file, savePic);
        try {
            FileOutputStream fos = new FileOutputStream(filePic);
            view_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the method returns before the media scan and the success toast.
            view.showToast("保存失败！");
            return;
        }
        // 把文件插入到系统图库
        MediaScannerConnection.scanFile(activity, new String[] {
                savePath + savePic
        }, null, null);
        Toast.makeText(activity, "已保存", Toast.LENGTH_LONG).show();
    }

    /**
     * 获取群二维码的token
     */
    public void requestToken() {
        // Opens the loading dialog before the request; showLoading in each callback closes it
        // again.
        activity.hideLoading();
        model.fetchToken(activity, groupId, new IRequestListener() {
            @Override
            public void onFailed(Object object) {
                activity.showLoading();
                activity.showToast2(String.valueOf(object));
            }

            @Override
            public void onSuccess(Object object) {
                activity.showLoading();
                String token = String.valueOf(object);


                String corpId = LoginUtil.getCorpID();
                JSONObject object2 = new JSONObject();
                object2.put("userId", LoginUtil.getMemberID());
                object2.put("sourceType", "v");
                object2.put("type", 1);
                object2.put("token", token);
                object2.put("corpId", corpId);
                object2.put("taskId", groupId);
                // Base64.DEFAULT wraps its output with line breaks, and the next line removes them
                // along with any other whitespace; the '*' in that character class matches nothing
                // Base64 emits.
                String infoStr = Base64.encodeToString(object2.toString().getBytes(), Base64.DEFAULT);
                //去除换行
                infoStr = infoStr.replaceAll("[\\s*\t\n\r]", "");

                qrUrl = "https://www.qrshare.example/index.html?info=" + infoStr;
                generateQrCode();
                // Runs on the response callback's thread, which is why showUserInfo posts its work
                // to the UI thread.
                loadUserInfo();
            }
        });
    }

    /**
     * Loads the member detail and the superior departments of the signed-in member; if the detail
     * lookup returns null, the view is not updated at all.
     */
    public void loadUserInfo() {
        WeixinService service = new WeixinService();
        weixinInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(), VWeChatApplication.getApplication());
        superDepts.clear();
        superDepts = service.getAllSuperDeptbyMemberID(LoginUtil.getMemberID());
        if (null == weixinInfo) {
            return;
        }
        view.showUserInfo(superDepts, weixinInfo.getDuty());
    }

    /**
     * Builds the personal share link from the server base URL, a fixed download page path and
     * Base64 JSON holding userId, sourceType, corpId and type 0, with whitespace removed as in
     * requestToken.
     */
    public String buildShareUrl() {
        String url = URLConnect.getUrl(VWeChatApplication.getApplication());
        url += "/h5/html/vwtdownload/index.html?info=";
        JSONObject object2 = new JSONObject();
        object2.put("userId", LoginUtil.getMemberID());
        object2.put("sourceType", "v");
        object2.put("corpId", LoginUtil.getCorpID());
        object2.put("type", 0);
        String infoStr = Base64.encodeToString(object2.toString().getBytes(), Base64.DEFAULT);
        //去除换行
        infoStr = infoStr.replaceAll("[\\s*\t\n\r]", "");
        url = url + infoStr;
        return url;
    }



}

/*
 * Bridges requests from a web page to native Android features (contact picking, sharing, dialing,
 * balance SMS, city choice, location, phone-number region lookup and payment) and answers each one
 * by running javaScriptCallBack in the WebView with the interface code and a JSON reply. A request
 * arrives as a Message whose what is the interface code and whose obj is a JSON string, and the
 * handler routes it to one method per code. Many features finish later: through a permission
 * prompt (onPermissionsResult), an activity result (onCityChosen, onContactPicked), the location
 * callback or the payment callback. These later replies read the static actionId and phoneNumber
 * that the original request stored. The context must be an H5Activity, because permission
 * requests, managedQuery and startActivityForResult all cast it to one.
 */
package com.zentezo.yellowpage.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zentezo.yellowpage.pay.OrderCallback;
import com.zentezo.yellowpage.pay.OrderPayTask;
import com.zentezo.yellowpage.data.CityDataStore;
import com.zentezo.yellowpage.data.ProvinceDataStore;
import com.zentezo.yellowpage.statistics.StatisticsReporter;
import com.zentezo.yellowpage.entity.FlowOrderEntity;
import com.zentezo.yellowpage.jni.Jni;
import com.zentezo.yellowpage.location.Location;
import com.zentezo.yellowpage.location.LocationUtils;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.main.ChooseCityActivity;
import com.zentezo.yellowpage.main.H5Activity;
import com.zentezo.yellowpage.view.CenterToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * @ClassName: BrowserHandle
 * @Description: js调用native处理
 */
public class BrowserHandle implements OrderCallback,LocationUtils.LocationCallBack{
    /**
     * Used for permission checks, dialogs, toasts, activity launches and data-store lookups;
     * several methods cast it to H5Activity, so any other Context type fails at the first such
     * call.
     */
    private Context context ;

    /**
     * Leaves context and webView null; with a null webView every reply is skipped, and a null
     * context fails in any handler that touches it.
     */
    public BrowserHandle() {

    }

    public BrowserHandle(Context context,WebView webView){
        this.context = context ;
        this.webView = webView ;
    }


    /**
     * Every reply is sent to this view, and each send checks it for null first; onCityChosen,
     * onContactPicked and sendFailure take their own WebView parameter, which hides this field
     * inside those methods.
     */
    private WebView webView ;
    /**handle 和js交互**/
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.what is the interface code and msg.obj the JSON request; the codes routed here
            // are exactly the ones advertised by handleGetInterfaces, so both must be changed
            // together.
            switch (msg.what) {
                // 选择联系人
                case 0:
                    pickContactWithPermission(msg);
                    break;
                // 分享
                case 2:
                    handleShare(msg);
                    break;
                // 获取接口列表
                case 3:
                    handleGetInterfaces(msg);
                    break;
                // 根据号码获取联系人信息
                case 5:
                    getContactByPhone(msg);
                    break;
                // 拨打电话
                case 16:
                    handleDial(msg);
                    break;
                // 查询余额
                case 18:
                    queryBalance(msg);
                    break;
                //  选择城市
                case 22:
                    chooseCity(msg);
                    break;
                // 获取当前位置
                case 23:
                    requestLocation(msg);
                    break;
                //根据号码查地区
                case 25:
                    handlePhoneLocation(msg);
                    break;
                // 支付
                case 26:
                    handlePay(msg);
                    break;

                // Unknown codes are dropped without any reply to the page.
                default:
                    break;
            }
        }

    };
    /**
     * 
     * @Title: handleGetInterfaces
     * @Description: 支持的接口列表
     * @param msg
     * void
     */
    protected void handleGetInterfaces(Message msg) {
        // Turning a null obj into "" only lets toString run; new JSONObject("") then throws
        // JSONException, which is logged, and no reply is sent.
        if (msg.obj == null) {
            msg.obj = "";
        }
        String message = msg.obj.toString();

        actionId = "" ;
        JSONObject jsonFdpho = new JSONObject();
        try {
            JSONObject json = new JSONObject(message);
            actionId = json.optString("ActionID");
            jsonFdpho.put("ActionID", actionId);
            jsonFdpho.put("channelId", CommonConstants.CHANNEL_ID);
            jsonFdpho.put("token", "");
            jsonFdpho.put("version", "1.0.8");
            jsonFdpho.put("interfaceVersion", "2.0.0");
            // Each entry is a code the handler switch dispatches, written as a string; for
            // example, the page can test for "25" before asking for a number's region.
            JSONArray jsonarray = new JSONArray();
            jsonarray.put("0");
            jsonarray.put("2");
            jsonarray.put("3");
            jsonarray.put("5");
            jsonarray.put("16");
            jsonarray.put("18");
            jsonarray.put("22");
            jsonarray.put("23");
            jsonarray.put("25");
            jsonarray.put("26");
            jsonFdpho.put("interfaceDetail", jsonarray);
            // Across this class, code "0" means success and code "1" means failure or
            // cancellation.
            jsonFdpho.put("code", "0");
            if (webView != null) {
                // Produces a call such as
                // javaScriptCallBack('3',{"ActionID":...,"interfaceDetail":["0","2",...],"code":"0"});
                // the JSON object is inserted as a literal, not as a quoted string.
                webView.loadUrl("javascript:javaScriptCallBack('3',"
                        + jsonFdpho.toString() + ")");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @Title: handleShare
     * @Description: 分享
     * @param msg
     *            void
     */
    protected void handleShare(Message msg) {
        // Unlike the other handlers, an empty request returns here with no reply at all.
        if (msg.obj == null || msg.obj.toString().equals("")) {
            return;
        }
        String message = msg.obj.toString();
        String title = "", url = "", src = "", content = "";
        int shareChannel = 0, cancel = 0, more = 0;
        String isNativeChoose = "";
        actionId = "";
        // A parse failure is only logged and execution goes on with the empty defaults, so content
        // stays empty and the page gets a code "1" reply.
        try {
            JSONObject json = new JSONObject(message);
            title = json.optString("title");
            url = json.optString("url");
            src = json.optString("src");
            content = json.optString("content");
            shareChannel = json.optInt("shareChannel");
            cancel = json.optInt("cancel");
            more = json.optInt("more");
            isNativeChoose = json.optString("isNativeChoose");
            actionId = json.optString("ActionID");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonFdpho = new JSONObject();
        try {
            // Only content decides the outcome; code "0" means the system chooser was opened, not
            // that anything was actually shared.
            if (!TextUtils.isEmpty(content)) {
                shareText(content);
                jsonFdpho.put("ActionID", actionId);
                jsonFdpho.put("code", "0");
                if (webView != null) {
                    webView.loadUrl("javascript:javaScriptCallBack('2',"
                            + jsonFdpho.toString() + ")");
                }
            } else {
                jsonFdpho.put("ActionID", actionId);
                jsonFdpho.put("code", "1");
                if (webView != null) {
                    webView.loadUrl("javascript:javaScriptCallBack('2',"
                            + jsonFdpho.toString() + ")");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @Title: shareText
     * @Description: 文本分享接口
     * @param content
     * @return void
     */
    private void shareText(String content) {

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        // Wraps the send intent in a chooser so the user picks the target app every time.
        context.startActivity(Intent.createChooser(shareIntent, "选择分享"));
    }

    private LocationUtils locationUtils;

    /**
     * Passes this object as the callback, so the result comes back through onLocationResult and is
     * answered on interface code 23.
     */
    public void startLocation() {
        locationUtils = LocationUtils.getInstance(this);
        locationUtils.start();
    }

    /**
     * Does nothing if startLocation was never called.
     */
    public void stopLocation() {
        if (locationUtils != null) {
            locationUtils.stop();
        }

    }
    /**
     * Static, so every BrowserHandle shares it; each handler overwrites it on entry, and the
     * delayed replies (location, city, contact, payment, permission results) send whatever value
     * is current when they fire, so a newer request changes the ID an older pending reply carries.
     */
    private static String actionId = "";

    @Override
    public void onLocationResult(boolean isUpdate, Location loc) {

        // A successful update forwards the coordinates; a failure shows a toast and answers code
        // 23 with code "1" and the current ActionID.
        if (isUpdate) {
            sendLocation(loc.getLatitude(), loc.getLongitude(), loc.getAddress());
        } else {
            CenterToast.getInstance(context).show("定位失败，请检查GPS功能是否正常开启!");
            // 发送结果给js
            JSONObject jsonFdpho = null;
            try {
                jsonFdpho = new JSONObject();
                jsonFdpho.put("ActionID", actionId);
                jsonFdpho.put("code", "1");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (webView != null) {
                webView.loadUrl("javascript:javaScriptCallBack('23',"
                        + jsonFdpho.toString() + ")");
            }

        }

    }

    /**
     * 
     * @Title: sendLocation
     * @Description: 将位置消息发送给js
     * @param latitude
     * @param longitude
     * @param address
     *            void
     */
    public void sendLocation(double latitude, double longitude, String address) {

        // 发送结果给js
        JSONObject jsonFdpho = null;
        try {
            jsonFdpho = new JSONObject();
            jsonFdpho.put("ActionID", actionId);
            // Coordinates are sent as strings by concatenation; for example, 31.5 becomes "31.5".
            jsonFdpho.put("lat", latitude + "");
            jsonFdpho.put("lon", longitude + "");
            jsonFdpho.put("address", address);
            jsonFdpho.put("code", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (webView != null) {
            webView.loadUrl("javascript:javaScriptCallBack('23',"
                    + jsonFdpho.toString() + ")");
        }
    }

    /**
     * 
     * @Title: requestLocation
     * @Description: 位置请求
     * @param msg
     * void
     */
    final void requestLocation(Message msg) {
        if (msg.obj == null) {
            msg.obj = "";
        }
        String message = msg.obj.toString();

        try {
            JSONObject json = new JSONObject(message);
            // Only the ActionID is read, because the location answer comes later through
            // onLocationResult and needs it.
            actionId = json.optString("ActionID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On API 23 and above a missing coarse-location grant triggers a request with code 100 and
        // returns without replying; onPermissionsResult starts location only if the first grant
        // succeeds, so a denial leaves the page with no answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((H5Activity)context,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        100);
                return;
            } else {
                startLocation();
            }
        } else {
            startLocation();
        }
    }

    /**
     * 
     * @Title: chooseCity
     * @Description: 选择城市
     * @param msg
     *            void
     */
    final void chooseCity(Message msg) {
        if (msg.obj == null) {
            msg.obj = "";
        }
        String message = msg.obj.toString();

        try {
            JSONObject json = new JSONObject(message);
            actionId = json.optString("ActionID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request code 1012 identifies this launch; the reply to the page is built by onCityChosen
        // from the returned Intent.
        Intent intent = new Intent(context, ChooseCityActivity.class);
        ((H5Activity)context).startActivityForResult(intent, 1012);
    }

    /**
     * 
     * @Title: onCityChosen
     * @Description: 城市选取完成调用
     * @param data
     *            void
     */
    public void onCityChosen(Intent data,WebView webView) {
        // A null Intent is treated as a cancelled choice and answered with code "1"; otherwise the
        // city and province fields are copied from the extras, and ids are sent as strings.
        JSONObject jsonFdpho = null;
        try {
            jsonFdpho = new JSONObject();
            if (data != null) {
                String cityName = data.getExtras().getString("cityName");
                int cityId = data.getExtras().getInt("cityId");
                String proviceName = data.getExtras().getString("provinceName");
                int proviceId = data.getExtras().getInt("provinceId");
                jsonFdpho.put("ActionID", actionId);
                jsonFdpho.put("code", "0");
                jsonFdpho.put("cityName", cityName);
                jsonFdpho.put("cityId", cityId + "");
                // A provinceId of 0 means the chosen entry has no separate province, so the city
                // fills both slots; for example, cityId 12 with provinceId 0 gives provinceId "12"
                // and provinceName equal to cityName.
                if (proviceId == 0) {
                    jsonFdpho.put("provinceId", cityId + "");
                    jsonFdpho.put("provinceName", cityName);
                } else {
                    jsonFdpho.put("provinceId", proviceId + "");
                    jsonFdpho.put("provinceName", proviceName);
                }
                if (webView != null) {
                    webView.loadUrl("javascript:javaScriptCallBack('22',"
                            + jsonFdpho.toString() + ")");
                }
            } else {
                jsonFdpho.put("ActionID", actionId);
                jsonFdpho.put("code", "1");

                if (webView != null) {
                    webView.loadUrl("javascript:javaScriptCallBack('22',"
                            + jsonFdpho.toString() + ")");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 
     * @Title: handlePhoneLocation
     * @Description: 根据号码查询归属地
     * @param msg
     *            void
     */
    protected void handlePhoneLocation(Message msg) {
        if (msg.obj == null) {
            msg.obj = "";
        }
        String message = msg.obj.toString();

        JSONObject jsonFdpho = new JSONObject();
        try {
            JSONObject json = new JSONObject(message);
            actionId = json.optString("ActionID");
            String phone = json.optString("phone");

            jsonFdpho.put("ActionID", actionId);
            if (!TextUtils.isEmpty(phone)) {
                // The native lookup returns a region string; an empty result is answered with code
                // "1".
                String local = Jni.findLoc(phone);
                if (!TextUtils.isEmpty(local)) {
                    jsonFdpho.put("code", "0");
                    // 如果取到的值是安徽-安庆格式
                    if (local.contains("-")) {
                        // The limit of 2 keeps any later dashes in the city part; for example,
                        // "P-C-D" gives province "P" and city "C-D". The province part is trimmed
                        // by ApplicationUtils before its id is looked up.
                        String[] locale = local.split("-", 2);
                        locale[0] = ApplicationUtils
                                .trimProvinceName(locale[0]);

                        String provinceId = ProvinceDataStore.getInstance(context).getProvinceId(locale[0]);
                        String cityId = CityDataStore.getInstance(context).getCityId(locale[1]);
                        jsonFdpho.put("provinceName", locale[0]);
                        jsonFdpho.put("cityId", "" + cityId);
                        jsonFdpho.put("provinceId", "" + provinceId);
                        jsonFdpho.put("cityName", locale[1]);

                    } else {
                        // With no dash the whole value is used as both province and city, and the
                        // province id also fills cityId.
                        String provinceId = ProvinceDataStore.getInstance(context).getProvinceId(local);
                        jsonFdpho.put("provinceName", local);
                        jsonFdpho.put("cityName", local);
                        jsonFdpho.put("provinceId", "" + provinceId);
                        jsonFdpho.put("cityId", "" + provinceId);
                    }
                } else {
                    jsonFdpho.put("code", "1");
                }
            } else {
                // An empty or missing phone field is answered with code "1".
                jsonFdpho.put("code", "1");
            }
            if (webView != null) {
                webView.loadUrl("javascript:javaScriptCallBack('25',"
                        + jsonFdpho.toString() + ")");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 选取的联系人信息 */
    String selectedPhone = null;
    /**
     * These fields carry the picked contact from onContactPicked to the number-choice dialog and
     * sendSelectedContact.
     */
    String contactName = null;
    String contactId = null ;

    /**
     * 
     * @Title: sendSelectedContact
     * @Description: 发送选择联系人出去
     *            void
     */
    final void sendSelectedContact() {
        // Runs from the number-choice dialog after the user taps an entry; dashes are removed, so
        // "12-34-56" becomes "123456", and the reply matches the single-number reply in
        // onContactPicked.
        JSONObject jsonFdpho = null;
        try {
            jsonFdpho = new JSONObject();
            if (selectedPhone.contains("-")) {
                selectedPhone = selectedPhone.replaceAll("-", "");
            }
            jsonFdpho.put("id", "" + contactId);
            jsonFdpho.put("name", contactName);
            JSONArray jsonarray = new JSONArray();
            jsonarray.put(selectedPhone);
            jsonFdpho.put("phones", jsonarray);
            jsonFdpho.put("ActionID", actionId);
            jsonFdpho.put("code", "0");
            if (webView != null) {
                webView.loadUrl("javascript:javaScriptCallBack('0',"
                        + jsonFdpho.toString() + ")");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /***
     * 
     * @Description: 选取联系人
     *  void
     */

    private void pickContact() {
       // Clears the shared ActionID before the picker opens, so the contact reply sent later
       // carries an empty ActionID.
       actionId = "";
        // Request code 1011 identifies this launch; onContactPicked builds the reply from the
        // result.
        Intent reContact = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        ((H5Activity)context).startActivityForResult(reContact, 1011);
    }

    /**
     * 
     * @Title: pickContactWithPermission
     * @Description: 获取联系人信息
     * @param msg
     *            void
     */
    final void pickContactWithPermission(Message msg) {
        // On API 23 and above a missing contacts grant triggers a request with code 105 and
        // returns; onPermissionsResult calls pickContact once the grant succeeds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(
                                (H5Activity) context,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                105);
                return;
            } else {
                pickContact();
            }

        } else {
            pickContact();
        }

    }

    /**
     * 
     * @Title: onContactPicked
     * @Description: 联系人选取完成调用
     * @param data
     *            void
     */
    public void onContactPicked(Intent data,WebView webView) {
        // A null Intent is treated as a cancelled pick and answered with code "1" and no ActionID;
        // otherwise the contact row and its phone rows are read to build the reply.
        JSONObject jsonFdpho = null;
        try {
            jsonFdpho = new JSONObject();
            if (data != null) {
                Uri uri = data.getData();
                // managedQuery ties the cursor to the H5Activity lifecycle; the first row holds
                // the picked contact's name and id.
                Cursor cursor =((H5Activity)context).managedQuery(uri, null, null, null, null);
                cursor.moveToFirst();
                ContentResolver contentResolver = context.getContentResolver();
                contactName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contactId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts._ID));
                // A second query fetches every phone row whose CONTACT_ID equals the picked id.
                Cursor phones = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + " = " + contactId, null, null);
                // Reset first so a contact with no numbers leaves it null instead of keeping an
                // earlier pick.
                selectedPhone = null;
                List<String> list = new ArrayList<String>();
                // After the loop selectedPhone holds the last number read, and list holds all of
                // them.
                while (phones.moveToNext()) {
                    selectedPhone = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    list.add(selectedPhone);
                }
                // With two or more numbers the reply is deferred to sendSelectedContact, which
                // runs when the user taps one; dismissing the dialog sends nothing.
                if (list.size() > 1) {
                    final String[] selects = list.toArray(new String[list.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("选择号码");
                    builder.setItems(selects, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int items) {
                            selectedPhone = selects[items];
                            sendSelectedContact();
                        }
                    });
                    builder.create().show();

                } else {

                    // With zero or one number the reply goes out at once, with dashes removed from
                    // the number if there is one.
                    if (!TextUtils.isEmpty(selectedPhone)) {
                        if (selectedPhone.contains("-")) {
                            selectedPhone = selectedPhone.replaceAll("-", "");
                        }
                    }
                    jsonFdpho.put("id", "" + contactId);
                    jsonFdpho.put("name", contactName);
                    JSONArray jsonarray = new JSONArray();
                    jsonarray.put(selectedPhone);
                    jsonFdpho.put("phones", jsonarray);
                    jsonFdpho.put("ActionID", actionId);
                    jsonFdpho.put("code", "0");
                    if (webView != null) {
                        webView.loadUrl("javascript:javaScriptCallBack('0',"
                                + jsonFdpho.toString() + ")");
                    }

                }

            } else {
                jsonFdpho.put("code", "1");
                if (webView != null) {
                    webView.loadUrl("javascript:javaScriptCallBack('0',"
                            + jsonFdpho.toString() + ")");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a bare code "1" on interface 0 with no ActionID, the same shape as a cancelled contact
     * pick.
     */
    public void sendFailure(WebView webView) {

        JSONObject jsonFdpho = null;
        try {
            jsonFdpho = new JSONObject();
            jsonFdpho.put("code", "1");
            if (webView != null) {
                webView.loadUrl("javascript:javaScriptCallBack('0',"
                        + jsonFdpho.toString() + ")");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 
     * @Title: handlePay
     * @Description: 支付接口
     * @param msg
     *            void
     */
    final void handlePay(Message msg) {
        if (msg.obj == null) {
            msg.obj = "";
        }
        String message = msg.obj.toString();
        String cashToken = "", payMethord = "";
        String cashUrl = "", cashType = "", api = "", action = "";

        JSONObject jsonFdpho = new JSONObject();
        try {
            JSONObject json = new JSONObject(message);
            actionId = json.optString("ActionID");
            // Kept in a field so payOrder can put it on the order entity later.
            orderId = json.optString("orderId");
            payMethord = json.optString("payMethod");
            cashToken = json.optString("token");
            String cashCrumb = json.optString("crumb");
            cashType = json.optString("type");
            cashUrl = json.optString("url");
            api = json.optString("api");
            action = json.optString("action");

            jsonFdpho.put("ActionID", actionId);

            // Only when all six fields are empty is the request rejected at once; any one
            // non-empty value lets it go on, and payMethod and action are not part of this test.
            if (TextUtils.isEmpty(orderId) && TextUtils.isEmpty(cashToken)
                    && TextUtils.isEmpty(cashUrl)
                    && TextUtils.isEmpty(cashCrumb)
                    && TextUtils.isEmpty(cashType)
                    && TextUtils.isEmpty(api) ) {
                jsonFdpho.put("code", "1");
                callbackJs(26, jsonFdpho.toString());
                return;
            }

            // Only this one payMethod value is handled; any other value is answered with code "1".
            if ("alipay".equals(payMethord)) {

                // Copied into final locals so the Runnable below can read them.
                final String channel = api;
                final String p = cashCrumb;
                final String a = cashType;
                final String t = cashToken;
                final String u = cashUrl;
                final String c = action;
                // Runs on the shared App executor rather than the handler thread; the activity
                // launch is made from that thread with request code 26.
                App.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent;
                        // If the payment app with this package name is installed, url u is opened
                        // with ACTION_VIEW; otherwise H5Activity loads u with the extra parameters
                        // appended, e.g. u "U", crumb "P" and action "A" give "U&pa=P&action=A".
                        if (PhoneUtils.packageInstalled(context, "com.eg.android.AlipayGphone")) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
                        } else {
                            String url = u+"&pa="+p+"&action="+c;
                            intent = new Intent(context, H5Activity.class);
                            intent.putExtra(CommonConstants.URL, url);
                            intent.putExtra(CommonConstants.TITLE, "支付");
                        }
                        // Replaces the Intent data with u in both branches, including the
                        // H5Activity one.
                        intent.setData(Uri.parse(u));
                        ((H5Activity)context).startActivityForResult(intent, 26);
                    }
                });

            } else {
                jsonFdpho.put("code", "1");
                callbackJs(26, jsonFdpho.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * order:订单信息实体
     */
    FlowOrderEntity flowOrder;
    /**
     * Set by each handlePay call and copied onto flowOrder by payOrder.
     */
    String orderId;

    /**
     * Requires flowOrder to be set beforehand; the order gets the orderId stored by the last
     * handlePay, then must pass checkOrder before pay runs, and this object is passed as the
     * OrderCallback so the outcome reaches onPayResult.
     */
    final void payOrder() {
        try {
            JSONObject jsonFdpho = new JSONObject();
            jsonFdpho.put("ActionID", actionId);
            if (flowOrder != null) {
                flowOrder.setOrderId(orderId);
                OrderPayTask mOrderPayTask = new OrderPayTask(context, this);
                if (mOrderPayTask.checkOrder(flowOrder)) {
                    mOrderPayTask.pay();
                } else {
                    jsonFdpho.put("code", "1");
                    callbackJs(26, jsonFdpho.toString());
                }
            } else {
                jsonFdpho.put("code", "1");
                callbackJs(26, jsonFdpho.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 支付结果回调
     */
    @Override
    public void onPayResult(int result) {
        try {
            JSONObject jsonFdpho = new JSONObject();
            jsonFdpho.put("ActionID", actionId);
            jsonFdpho.put("code", "0");
            jsonFdpho.put("status", result);
            callbackJs(26,
                    jsonFdpho.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 待拨打或待查询的号码，权限回调时使用 */
    private static String phoneNumber = "";

    /**
     * 
     * @Title: handleDial
     * @Description: 拨打电话接口
     * @param msg
     * void
     */
    final void handleDial(Message msg) {
        if (msg.obj == null) {
            msg.obj = "";
        }
        String message = msg.obj.toString();

        JSONObject jsonFdpho = new JSONObject();
        try {
            JSONObject json = new JSONObject(message);
            actionId = json.optString("ActionID");
            jsonFdpho.put("ActionID", actionId);
            if (json.optString("phone") != null) {
                jsonFdpho.put("code", "0");
                phoneNumber = json.optString("phone");
                // dialPhone may only ask for permission, yet the code "0" reply below is still
                // sent now; if the grant succeeds, the 106 branch of onPermissionsResult opens the
                // dialer and sends a second code 16 reply.
                dialPhone();
                // The number is logged as a statistics event here, and again in the 106 branch
                // after a granted permission.
                StatisticsReporter.reportEvent("servicepage", "H5_dial", phoneNumber);
                //js回调 表示已经将拨打电话界面弹出
                if (webView != null) {
                    webView.loadUrl("javascript:javaScriptCallBack('16',"+jsonFdpho.toString()+")");
                }
            } else {
                jsonFdpho.put("code", "1");
                if (webView != null) {
                    webView.loadUrl("javascript:javaScriptCallBack('16',"+jsonFdpho.toString()+")");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /***
     * 拨打电话
     *  void
     */
    private void dialPhone() {
        // On API 23 and above a missing call permission triggers a request with code 106 and
        // returns; otherwise the dialer opens at once with the stored number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        ((H5Activity)context),
                        new String[]{Manifest.permission.CALL_PHONE},
                        106);
                return;
            }
            else {
                ApplicationUtils.openDialer(context,phoneNumber);
            }
        }
        else{
            ApplicationUtils.openDialer(context,phoneNumber);
        }
    }
    /**
     * 
     * @Title: queryBalance
     * @Description: 查询余额
     * @param msg
     * void
     */

    final void queryBalance(Message msg) {
        if (msg.obj == null) {
            msg.obj = "";
        }
        String message = msg.obj.toString();


        JSONObject jsonFdpho = new JSONObject();
        try {
            JSONObject json = new JSONObject(message);
            actionId = json.optString("ActionID");
            jsonFdpho.put("ActionID", actionId);

            final String phone = json.optString("phone");
            final String smsBody = json.optString("smsBody");
            // A missing phone or body sends nothing but is still answered with code "0".
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsBody)) {
                jsonFdpho.put("code", "0");
                if (webView != null) {
                    webView.loadUrl("javascript:javaScriptCallBack('18',"
                            + jsonFdpho.toString() + ")");
                }
                return;
            }
            // The SMS goes out only if the user presses the positive button, but the code "0"
            // reply below is sent as soon as the dialog is shown, so it does not mean a message
            // was sent.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示").setMessage("系统会向运营商发送一条短信查询余额\n号码：" + phone + "\n内容：" + smsBody).setPositiveButton("确定",new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 发送查询余额短信
                    PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(),
                            0);
                    SmsManager smsManager = SmsManager.getDefault();
                    // divideMessage splits the body into parts that each fit one SMS, and each
                    // part is sent to the same number with the same sent-PendingIntent.
                    List<String> divideContents = smsManager.divideMessage(smsBody);
                    for (String text : divideContents) {
                        smsManager.sendTextMessage(phone, null, text, pi, null);
                    }
                }
            }).setNegativeButton("取消", null).show();
            jsonFdpho.put("code", "0");
            if (webView != null) {
                webView.loadUrl("javascript:javaScriptCallBack('18',"
                        + jsonFdpho.toString() + ")");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects the request to hold exactly ActionID plus one other key; with fewer than two keys,
     * next throws, the catch below logs it, and no reply is sent.
     */
    final void getContactByPhone(Message msg) {
        if (msg.obj == null) {
            msg.obj = "";
        }
        String message = msg.obj.toString();

        try {
            JSONObject json = new JSONObject(message);
            Iterator<String> keys = json.keys();
            String key1 = keys.next().toString();
            String key2 = keys.next().toString();

            // 取不是ActionID的那个键
            if (!"ActionID".equals(key1)) {
                // Whichever of the first two keys is not ActionID ends up in key2; for example,
                // with keys ActionID then phone, key2 stays phone, and with keys phone then
                // ActionID, key2 becomes phone.
                key2 = key1;
            }

            JSONObject jsonFdpho = new JSONObject();
            JSONArray jsonarray = new JSONArray();
            actionId = json.optString("ActionID");
            if ("phone".equals(key2)) {
                String optString = json.optString(key2);
                // The phone value may list several numbers separated by commas, but only the first
                // is looked up; for example, "111,222" looks up "111".
                String[] split = optString.split(",");
                // 保存号码，供权限回调时使用
                phoneNumber = split[0];
                // Returns null when it has to ask for the contacts permission, so the page first
                // gets an empty contacts reply, then a second reply from the 103 branch once the
                // grant succeeds.
                String getContactName = lookupContactName(split[0]);
                if (!TextUtils.isEmpty(getContactName)) {

                    JSONObject contact = new JSONObject();
                    contact.put("id", "");
                    contact.put("name",
                            (getContactName == null ? "" : getContactName));
                    JSONArray phones = new JSONArray();
                    phones.put(split[0]);
                    contact.put("phones", phones);
                    jsonarray.put(0, contact);

                    jsonFdpho.put("ActionID", actionId);
                    jsonFdpho.put("code", "0");
                    jsonFdpho.put("contacts", jsonarray);
                } else {
                    jsonFdpho.put("ActionID", actionId);
                    jsonFdpho.put("code", "0");
                    // No match sends contacts as an empty string, not as an empty array.
                    jsonFdpho.put("contacts", "");
                }
            } else {
                jsonFdpho.put("ActionID", actionId);
                jsonFdpho.put("code", "0");
                jsonFdpho.put("contacts", "");
            }

            if (webView != null) {
                webView.loadUrl("javascript:javaScriptCallBack('5',"
                        + jsonFdpho.toString() + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * 权限请求结果处理
     */
    public void onPermissionsResult(int requestCode,String[] permissions , int[] grantResults  ){
        // Only the first grant result is checked, and a denial for any code sends nothing back to
        // the page.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(requestCode == 105){
                pickContact();
            }
            if(requestCode == 100){
                startLocation();
            }
            // Resumes a contact lookup with the stored phoneNumber and the current ActionID,
            // building the same reply shape as getContactByPhone.
            if(requestCode == 103){
                try {
                    JSONObject jsonFdpho = new JSONObject();
                    JSONArray jsonarray = new JSONArray();
                    String getContactName = queryContactName(phoneNumber);
                    if (!TextUtils.isEmpty(getContactName)) {
                        JSONObject contact = new JSONObject();
                        contact.put("id", "");
                        contact.put("name", (getContactName == null ? "" : getContactName));
                        JSONArray phones = new JSONArray();
                        phones.put(phoneNumber);
                        contact.put("phones", phones);
                        jsonarray.put(0, contact);
                        jsonFdpho.put("ActionID", actionId);
                        jsonFdpho.put("code", "0");
                        jsonFdpho.put("contacts", jsonarray);
                    } else {
                        jsonFdpho.put("ActionID", actionId);
                        jsonFdpho.put("code", "0");
                        jsonFdpho.put("contacts", "");
                    }
                    if (webView != null) {
                        webView.loadUrl("javascript:javaScriptCallBack('5',"
                                + jsonFdpho.toString() + ")");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Resumes a call: it opens the dialer with the stored number and replies on code 16
            // with the ActionID but no code field.
            if (requestCode == 106) {
                JSONObject jsonFdpho = new JSONObject();
                try {
                    jsonFdpho.put("ActionID", actionId);
                    ApplicationUtils.openDialer(context,phoneNumber);
                    StatisticsReporter.reportEvent("servicepage", "H5_dial", phoneNumber);
                    if (webView != null) {
                        webView.loadUrl("javascript:javaScriptCallBack('16',"+jsonFdpho.toString()+")");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /***
     * 查询联系人姓名，没有通讯录权限时先申请权限
     * @param number
     * @return
     */
    private String lookupContactName(String number) {
        // On API 23 and above a missing contacts grant triggers a request with code 103 and
        // returns null at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(
                                (H5Activity) context,
                                new String[] {Manifest.permission.READ_CONTACTS},
                                103);
                return null;
            }
        }
        return queryContactName(number);
    }

    /**
     * Matches the number through the PhoneLookup filter URI using the App instance's resolver and
     * returns the display name of the first matching row; it returns null for an empty number or
     * when there are no rows.
     */
    private String queryContactName(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number);
        String[] queryFields = new String[]{
                ContactsContract.PhoneLookup._ID, // 0
                ContactsContract.PhoneLookup.NUMBER, // 1
                ContactsContract.PhoneLookup.DISPLAY_NAME, // 2
                ContactsContract.PhoneLookup.TYPE, // 3
                ContactsContract.PhoneLookup.LABEL // 4
        };
        ContentResolver cr = App.getInstance()
                .getContentResolver();
        Cursor cursor = cr.query(uri, queryFields, null, null, null);
        String contactName = null;
        int count = cursor.getCount();
        // With no matching rows the cursor is closed before returning null.
        if (count == 0 || count < 1) {
            cursor.close();
            return contactName;
        }

        cursor.moveToFirst();

        // Column index 2 is DISPLAY_NAME in the queryFields order above.
        contactName = cursor.getString(2);
        cursor.close();

        return contactName;
    }

    /**
     * 
     * @Title: callbackJs
     * @Description: js回调
     * @param requestCode
     * @param param
     *            void
     */
    private void callbackJs(int requestCode, String param) {
        // The code is placed in quotes and param is inserted as raw script text, so param must be
        // valid JSON; for example, callbackJs(26, "{\"code\":\"1\"}") runs
        // javaScriptCallBack('26',{"code":"1"}).
        if (webView != null) {
            webView.loadUrl("javascript:javaScriptCallBack('" + requestCode
                    + "'," + param + ")");
        }

    }
}

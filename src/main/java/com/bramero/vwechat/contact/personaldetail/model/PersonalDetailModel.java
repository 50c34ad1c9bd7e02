/*
 * Backs a member's detail screen. The constructor loads the record named by the memberId intent
 * extra and closes the activity if none is found. Otherwise it fills reserveFields with four fixed
 * fields plus the company's custom fields from SharedPreferences and computes callRule.
 * getFilledFields then moves the entries that have a value into filledFields, the
 * ReserveFieldforPerson list that the text builders cast their items to. Network calls run on a
 * new single-thread executor and post their replies to the main looper, while VoIP registration is
 * polled on a separate thread.
 */
package com.bramero.vwechat.contact.personaldetail.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.personaldetail.bean.ReserveFieldforPerson;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.address.model.ReserveField;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.VoipUseUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailModel implements IPersonalDetailModel {
    /**
     * Used for the intent extra, the CUSTOM_FIELD preferences, starting the contacts screen and
     * VoIP setup.
     */
    private final Activity activity;
    private final WeixinInfo weixinInfo;

    /**
     * Every field to show, in display order; appended to by initDefaultFields and loadCustomFields
     * and emptied by getFilledFields.
     */
    List reserveFields = new ArrayList();
    /**
     * Entries with a non-empty value copied out of reserveFields; not cleared here, so each
     * getFilledFields call appends to it.
     */
    List filledFields = new ArrayList();

    /**
     * Decides which numbers addToContacts offers: 0 gives mobile and short number, 1 gives the
     * short number only, 2 gives the name only, and any other value opens nothing.
     */
    int callRule = 0;

    WeixinService weixinService = new WeixinService();

    public PersonalDetailModel(Activity activity){
        this.activity = activity;
        this.weixinInfo = weixinService.getMemberInfoDetail(activity.getIntent().getStringExtra("memberId"), activity.getApplicationContext());
        // When the lookup returns null, the activity finishes and no fields or rule are set, so
        // methods that read weixinInfo must not be used on this instance.
        if (weixinInfo == null) {
            activity.finish();
        } else {
            initDefaultFields();
            // Computed from the member's corp ID, role rights and visit rights.
            callRule = LoginUtil.getRuleInfo(weixinInfo.getCorpId(), weixinInfo.getRoleAuth(), weixinInfo.getVisitAuth(), weixinInfo);
        }

    }

    /**
     * Opens the system insert-contact screen with the name filled in and up to two numbers. An
     * empty number is left out, so with both empty only the name is offered. If the screen cannot
     * be started, the exception is logged and not thrown.
     */
    private void insertContact(String numbe1, String numbe2, String name) {
        Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        if (!StringUtils.isEmpty(numbe1)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, numbe1);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, "手机");
        }
        if (!StringUtils.isEmpty(numbe2)) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, numbe2);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, "短号");
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogFileUtil.getInstance().logException(e);
        }
    }

    /**
     * Sends request 2301 with no parameters off the main thread and reports on the main thread. It
     * calls onSuccess when response_code is 0000. It calls onFailed with the raw response for a
     * null or empty reply, any other code, or JSON that cannot be parsed.
     */
    @Override
    public void GetVoipPermission(IRequestListener listener) {
        Executor mExecutor = Executors.newSingleThreadExecutor();
        // Bound to the main looper, so the listener callbacks below run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                final String response = HttpUtil.getInstance().requestNormal(params, "2301");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response == null || "".equals(response)) {
                                listener.onFailed(response);
                                return;
                            }
                            JSONObject jo = new JSONObject(response);
                            // A missing response_code makes getString throw JSONException, which
                            // is reported as a failure below.
                            if (jo.getString("response_code").equals("0000")) {
                                listener.onSuccess(response);
                            } else {
                                listener.onFailed(response);
                            }

                        } catch (JSONException e) {
                            listener.onFailed(response);
                            return;
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports through result codes. If VoIP is already registered, it calls onSuccess(0) at once.
     * If not, it calls onSuccess(1), configures and starts registration, then polls on a new
     * thread: that thread calls onSuccess(2) and then either onSuccess(0) or onFailed(0). Those
     * later callbacks run on the polling thread, not the main thread.
     */
    @Override
    public void IPCallAbout(IRequestListener listener) {
        if (VoipUseUtil.isRegistered()) {
            listener.onSuccess(0);
        } else {
            listener.onSuccess(1);
            VoipUseUtil.setAccountSuffix("_w");
            VoipUseUtil.setTimeout(6000);
            VoipUseUtil.setServerUrl("http://203.0.113.10:12020");
            VoipUseUtil.init(activity, LoginUtil.getLN());
            VoipUseUtil.register(activity, LoginUtil.getLN());
            // 最多等待8秒，直到注册完成
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    // Stops on registration or once 8000 ms have passed; registration finishing at
                    // 1.2 s is seen at the 1.5 s check, since checks fall every 500 ms.
                    while ((System.currentTimeMillis() - time) < 8000) {
                        if (VoipUseUtil.isRegistered()) {
                            break;
                        }
                        try {
                            // An interrupt is only printed, and polling continues until the
                            // deadline.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // 2 marks the end of the wait whatever the outcome, and the next call carries
                    // the result.
                    listener.onSuccess(2);
                    if (VoipUseUtil.isRegistered()) {
                        listener.onSuccess(0);
                    } else {
                        listener.onFailed(0);
                    }
                }
            }).start();
        }
    }

    @Override
    public WeixinInfo getWeixinInfo() {
        return weixinInfo;
    }

    /**
     * Builds a shareable card in this order: name, the first 手机 and first 邮箱 entries from fields,
     * company, department, duty, then a fixed download line. Each part ends with \r\n and is
     * skipped when empty. Each element of fields must be a ReserveFieldforPerson, and name, duty,
     * part name and companyName must be non-null, since isEmpty is called on them.
     */
    @Override
    public String buildShareText(List fields,String companyName) {
        String ShareText = "";
        String name = weixinInfo.getMemberName();
        String job = weixinInfo.getDuty();
        String department = weixinInfo.getPartName();

        if (!name.isEmpty()) {
            ShareText += "姓名 ：" + name + "\r\n";
        }
        //将手机排到自定义字段前
        for (int i = 0; i < fields.size(); i++) {
            if (((ReserveFieldforPerson) fields.get(i)).getReserveName().equals("手机")) {
                if (((ReserveFieldforPerson) fields.get(i)).getReserveDescribe() != null && !((ReserveFieldforPerson) fields.get(i)).getReserveDescribe().isEmpty()) {
                    ShareText += ((ReserveFieldforPerson) fields.get(i)).getReserveName() + " ："
                            + ((ReserveFieldforPerson) fields.get(i)).getReserveDescribe() + "\r\n";
                }
                break;
            }
        }
        //将邮箱排到自定义字段前
        for (int i = 0; i < fields.size(); i++) {
            if (((ReserveFieldforPerson) fields.get(i)).getReserveName().equals("邮箱")) {
                if (((ReserveFieldforPerson) fields.get(i)).getReserveDescribe() != null && !((ReserveFieldforPerson) fields.get(i)).getReserveDescribe().isEmpty()) {
                    ShareText += ((ReserveFieldforPerson) fields.get(i)).getReserveName() + " ："
                            + ((ReserveFieldforPerson) fields.get(i)).getReserveDescribe() + "\r\n";
                }
                break;
            }
        }
        if (!companyName.isEmpty()) {
            ShareText += "公司 ：" + companyName + "\r\n";
        }
        if (!department.isEmpty()) {
            ShareText += "部门 ：" + department + "\r\n";
        }
        if (!job.isEmpty()) {
            ShareText += "职位 ：" + job + "\r\n";
        }
        // Always appended and without a trailing line break, so the card is never empty.
        ShareText += "来自" + VWeChatApplication.getApplication().getString(R.string.app_name) + "下载 http://www.app-download.example/android.html";
        return ShareText;
    }

    /**
     * Lists name, duty and the given departmentName, then every field with a non-empty value in
     * list order; unlike buildShareText it takes all fields and adds no download line. For
     * example, name 李, empty duty and department, and one field 手机=123 give "姓名 ：李\r\n手机
     * ：123\r\n". The result can be empty.
     */
    @Override
    public String buildDetailText(List fields,String departmentName) {
        String ShareText = "";
        String name = weixinInfo.getMemberName();
        String job = weixinInfo.getDuty();
        if (!name.isEmpty()) {
            ShareText += "姓名 ：" + name + "\r\n";
        }
        if (!job.isEmpty()) {
            ShareText += "职位 ：" + job + "\r\n";
        }
        if (!departmentName.isEmpty()) {
            ShareText += "部门 ：" + departmentName + "\r\n";
        }
        for (int i = 0; i < fields.size(); i++) {
            if (((ReserveFieldforPerson) fields.get(i)).getReserveDescribe() != null && !((ReserveFieldforPerson) fields.get(i)).getReserveDescribe().isEmpty()) {
                ShareText += ((ReserveFieldforPerson) fields.get(i)).getReserveName() + " ："
                        + ((ReserveFieldforPerson) fields.get(i)).getReserveDescribe() + "\r\n";
            }
        }
        return ShareText;
    }

    /**
     * Chooses the numbers according to callRule and passes them to insertContact, which leaves
     * empty numbers out.
     */
    @Override
    public void addToContacts() {
        String contactName = StringUtils.defaultIfEmpty(weixinInfo.getMemberName());
        String telNum = StringUtils.defaultIfEmpty(weixinInfo.getTelNum());
        String shortNum = StringUtils.defaultIfEmpty(weixinInfo.getShortNum());
        if (callRule == 0) {
            insertContact(telNum, shortNum, contactName);
        } else if (callRule == 1) {
            insertContact("", shortNum, contactName);
        } else if (callRule == 2) {
            insertContact("", "", contactName);
        }
    }

    /**
     * Copies each entry whose value is non-null and non-empty into filledFields as a new object,
     * then clears reserveFields. A second call therefore adds nothing unless fields are loaded
     * again, and it returns the same accumulated list.
     */
    @Override
    public List getFilledFields() {
        for (int i = 0; i < reserveFields.size(); i++) {
            if (((ReserveFieldforPerson) reserveFields.get(i)).getReserveDescribe() != null && !((ReserveFieldforPerson) reserveFields.get(i)).getReserveDescribe().isEmpty()) {
                filledFields.add(new ReserveFieldforPerson(((ReserveFieldforPerson) reserveFields.get(i)).getReserveName(),
                        ((ReserveFieldforPerson) reserveFields.get(i)).getReserveDescribe()));
            }
        }
        reserveFields.clear();
        return filledFields;
    }

    /**
     * Maps a custom field's input name, reserveField1 to reserveField10, to the member's matching
     * value; any other key, null included, yields an empty string.
     */
    String getFieldValue(String key) {
        if ("reserveField1".equals(key)) {
            return weixinInfo.getReserveField1();
        } else if ("reserveField2".equals(key)) {
            return weixinInfo.getReserveField2();
        } else if ("reserveField3".equals(key)) {
            return weixinInfo.getReserveField3();
        } else if ("reserveField4".equals(key)) {
            return weixinInfo.getReserveField4();
        } else if ("reserveField5".equals(key)) {
            return weixinInfo.getReserveField5();
        } else if ("reserveField6".equals(key)) {
            return weixinInfo.getReserveField6();
        } else if ("reserveField7".equals(key)) {
            return weixinInfo.getReserveField7();
        } else if ("reserveField8".equals(key)) {
            return weixinInfo.getReserveField8();
        } else if ("reserveField9".equals(key)) {
            return weixinInfo.getReserveField9();
        } else if ("reserveField10".equals(key)) {
            return weixinInfo.getReserveField10();
        }
        return "";
    }

    /**
     * Reads this company's custom field layout, a JSON array stored under the corp ID in the
     * CUSTOM_FIELD preferences. It appends one entry per layout item, with the item's label and
     * the member's value for its input name. Missing or unparsable JSON adds no fields, because
     * parse errors are swallowed. Each call appends the layout again.
     */
    public List loadCustomFields() {
        SharedPreferences preferences = activity.getSharedPreferences("CUSTOM_FIELD", Context.MODE_PRIVATE);
        String json = preferences.getString(weixinInfo.getCorpId(), "");
        List<ReserveField> fields = new ArrayList<ReserveField>();
        if (StringUtils.isNotEmpty(json)) {
            try {
                fields.addAll(JSON.parseArray(json, ReserveField.class));
            } catch (Exception e) {

            }
        }
        // The saved array's order becomes the display order after the fixed fields.
        for (int i = 0; i < fields.size(); i++) {
            reserveFields.add(new ReserveFieldforPerson(fields.get(i).getReserveName(), getFieldValue(fields.get(i).getInputName())));
        }
        return reserveFields;
    }

    /**
     * Appends 手机, 短号, 邮箱 and 工号 in that order, then the custom fields. Called from the
     * constructor, and each further call appends another full set.
     */
    public List initDefaultFields() {
        SharedPreferences preferences = activity.getSharedPreferences("CUSTOM_FIELD", Context.MODE_PRIVATE);
        String json = preferences.getString(weixinInfo.getCorpId(), "");

        reserveFields.add(new ReserveFieldforPerson("手机", StringUtils.defaultIfEmpty(weixinInfo.getTelNum())));
        reserveFields.add(new ReserveFieldforPerson("短号", StringUtils.defaultIfEmpty(weixinInfo.getShortNum())));
        reserveFields.add(new ReserveFieldforPerson("邮箱", StringUtils.defaultIfEmpty(weixinInfo.getEmail())));
        reserveFields.add(new ReserveFieldforPerson("工号", StringUtils.defaultIfEmpty(weixinInfo.getJobNum())));

        loadCustomFields();
        return reserveFields;
    }

    /**
     * Calls onFailed with an empty string at once, then sends request 5007 with toUserId set to
     * the member's ID. Whatever response comes back is passed unchecked to onSuccess on the main
     * thread.
     */
    @Override
    public void saveNumToCommon(IRequestListener listener) {
        Executor mExecutor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        listener.onFailed("");
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("toUserId", weixinInfo.getId());
                final String response = HttpUtil.getInstance().requestAES(params, "5007");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(response);
                    }
                });
            }
        });
    }
}

/*
 * Runs a dialing screen that combines three tabbed contact lists with a T9 search over the digits
 * typed on a custom keypad. Each keypad change stores the text and re-queues a delayed handler
 * message, so a search runs only after input has paused for 800 ms. The search queries call
 * records, local contacts and the enterprise directory with the same digits. It flattens the
 * matches into one list of section titles and result rows and shows that list over the tabs. The
 * click and keyboard listeners read that shared items list, and tapping a row places a call whose
 * type depends on the row's kind. The toolbar back button and key presses first dismiss the result
 * list and clear the number, and only leave the screen when no results are shown.
 */
package com.bramero.vwechat.ui.voip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.bean.ContactBeanTemp;
import com.bramero.vwechat.addressbook.bean.LocalContactOp;
import com.bramero.vwechat.model.CallVoipRecordModel;
import com.bramero.vwechat.model.bean.VoipContactBean;
import com.bramero.vwechat.netty.util.DateUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.voip.adapter.T9ListAdapter;
import com.bramero.vwechat.ui.voip.fragment.AddressBookFragment;
import com.bramero.vwechat.ui.voip.fragment.CallLogFragment;
import com.bramero.vwechat.ui.voip.fragment.LocalContactFragment;
import com.bramero.vwechat.ui.voip.search.view.VoipSearchActivity;
import com.bramero.vwechat.ui.voip.vo.T9CallLog;
import com.bramero.vwechat.ui.voip.vo.T9LocalContact;
import com.bramero.vwechat.ui.voip.vo.T9ResultItem;
import com.bramero.vwechat.ui.voip.vo.T9Title;
import com.bramero.vwechat.ui.voip.vo.T9VwtContact;
import com.bramero.vwechat.netty.util.PinYinUtils;
import com.bramero.vwechat.view.CallVoipDiloag;
import com.bramero.vwechat.view.CustomPhoneNumKeyBoard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 拨号盘主页
 */
public class VoipMainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Custom dial pad whose text changes drive the search and whose call button dials the typed
     * number directly.
     */
    private CustomPhoneNumKeyBoard keyboard;
    private TextView rightSearchButton, titleText, hiddenConfigView;
    private View leftButton;
    private RadioGroup topLabelGroup;
    /**
     * These instances are replaced in onCreate by the ones the fragment manager restored after a
     * recreation, so later code must always read the fields rather than keep its own references.
     */
    private CallLogFragment callLogFragment = new CallLogFragment();
    private LocalContactFragment localContactFragment = new LocalContactFragment();
    private AddressBookFragment addressBookFragment = new AddressBookFragment();

    /**
     * Stays null until the first search that yields rows, and a new adapter is built for every
     * non-empty search.
     */
    private T9ListAdapter adapter;
    /**
     * Raw list mixing T9Title headers with result rows, cleared at the start of each search; list
     * positions map one-to-one onto it, which the item click handler relies on when it casts by
     * item type.
     */
    private ArrayList items = new ArrayList();
    private ListView lvT9;

    /**
     * Created in onCreate; the call-log rows and the click handler use it to look up a member id
     * or department from a phone number.
     */
    private WeixinService weixinService;

    // 高亮位置解析
    private ArrayList parseHighPositions(String high) {
        // A null string gives null, and parseIndexList also turns an empty string into null, so
        // both mean no highlight positions.
        if (high == null)
            return null;
        return parseIndexList(high);
    }

    /**
     * Must run after setContentView and after the fragments are added, because initView looks the
     * views up and the check below fires onCheckedChanged, which shows the call log fragment;
     * setting the listener before the check is what makes that first callback happen.
     */
    private void initUi() {
        initView();
        setListener();
        topLabelGroup.setOnCheckedChangeListener(this);
        topLabelGroup.check(R.id.call_log);
        keyboard.showKeyboard();
        lvT9.setVisibility(View.GONE);
    }

    /**
     * Splits on '-' and parses each piece, so "0-2-5" becomes [0, 2, 5]; StringTokenizer skips
     * empty pieces, so "1--3" gives [1, 3], while a non-numeric piece throws NumberFormatException
     * here.
     */
    private ArrayList parseIndexList(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }
        ArrayList result = new ArrayList();
        // 将字符串转换为List

        StringTokenizer st = new StringTokenizer(s, "-");
        while (st.hasMoreTokens()) {
            int index = Integer.parseInt(st.nextToken());
            result.add(index);
        }
        return result;
    }

    // 刷新通话搜索结果
    private void refreshSearchResults(String num) {
        // Clearing first means every search starts from an empty list, and the short-input path
        // notifies the existing adapter so it stops showing the old rows.
        items.clear();
        // Fewer than two characters never searches: "5" hides the list, while "52" queries all
        // three sources.
        if (num == null || num.length() <= 1) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            lvT9.setVisibility(View.GONE);
            return;
        }
        lvT9.setVisibility(View.VISIBLE);

        List vcontacts = CallVoipRecordModel.getInstance().searchContacts(this, num);
        ArrayList<ContactBeanTemp> lcontacts = LocalContactOp.getInstance(this).getLocalContactsBySearch(num);
        // A fresh WeixinService serves the enterprise search, while member id lookups below use
        // the field created in onCreate.
        List<WeixinInfo> wcontacts = new WeixinService().getWeixinInfoByT9(num);

        T9Title callTitle, lcontacttitle, vwtTitle;

        // Sections are always appended in this order: recent calls, then local contacts, then
        // enterprise contacts, and a title is added only when that source has matches, so an empty
        // source leaves no header.
        if (vcontacts != null && vcontacts.size() > 0) {
            // 先添加标题项
            callTitle = new T9Title();
            callTitle.setTitle(getBaseContext().getString(R.string.recent_calls));
            callTitle.setItemType(T9ResultItem.ItemType.TITLE);
            items.add(callTitle);
            Iterator it = vcontacts.iterator();

            VoipContactBean contact;
            T9CallLog callLog;
            String time, name = null, phone;
            int type;
            while (it.hasNext()) {
                contact = (VoipContactBean) it.next();
                callLog = new T9CallLog();

                phone = contact.getPhoneNum();
                time = DateUtil.formatTime(contact.getCallTime());
                type = contact.getSrcType();
                // Source type 0 shows the fixed unknown label, types 1 and 2 keep the stored name
                // and copy the type onto the row, and any other value leaves the name null without
                // setting the row's source type.
                switch (type) {
                    case 0:
                        name = "未知";
                        callLog.setSrcType(0);
                        break;
                    case 1:
                        name = contact.getName();
                        callLog.setSrcType(1);
                        break;
                    case 2:
                        name = contact.getName();
                        callLog.setSrcType(2);
                        break;
                    default:
                        name = null;
                        break;
                }
                // The member id is looked up by phone for every call-log row, whatever its source
                // type.
                String memberId = weixinService.getMemberIDByNum(phone);
                callLog.setMemberId(memberId);

                callLog.setPhone(phone);
                callLog.setTime(time);
                callLog.setName(name);
                callLog.setSpell(PinYinUtils.toPinyin(name));
                callLog.setHighPositions(parseHighPositions(contact.getHighPositions()));
                // Each row keeps the digits typed so far alongside its highlight positions.
                callLog.setT9Num(num);
                callLog.setItemType(T9ResultItem.ItemType.CALLLOG);

                items.add(callLog);
            }
        }

        // 2 判断本地结果
        if (lcontacts != null && lcontacts.size() > 0) {
            // 搜索结果不为空，先加入一个title项
            lcontacttitle = new T9Title();
            lcontacttitle.setTitle(getBaseContext().getString(R.string.local_contacts));
            lcontacttitle.setItemType(T9ResultItem.ItemType.TITLE);
            items.add(lcontacttitle);

            T9LocalContact lcontact;
            String icon, spell, name, phone, resultIndex;
            for (ContactBeanTemp result : lcontacts) {
                lcontact = new T9LocalContact();
                spell = result.getSpell();
                name = result.getName();
                phone = result.getNumber();
                resultIndex = result.getResultIndex();
                icon = result.getIcon();

                // For local contacts the contact id is stored in the member id slot.
                lcontact.setMemberId(result.getId());
                lcontact.setName(name);
                lcontact.setPhone(phone);
                lcontact.setSpell(spell);
                lcontact.setPhotoUrl(icon);
                lcontact.setHighPositions(parseHighPositions(resultIndex));
                lcontact.setT9Num(num);
                lcontact.setItemType(T9ResultItem.ItemType.LOCAL);

                items.add(lcontact);
            }
        }

        // 3 判断企业结果
        if (wcontacts != null && wcontacts.size() > 0) {
            // 搜索结果不为空，先加入一个title项
            vwtTitle = new T9Title();
            vwtTitle.setTitle(getBaseContext().getString(R.string.enterprise_contacts));
            vwtTitle.setItemType(T9ResultItem.ItemType.TITLE);
            items.add(vwtTitle);

            T9VwtContact vcontact;
            String icon, spell, name, phone, deptName, resultIndex, memberID;
            for (WeixinInfo result : wcontacts) {
                vcontact = new T9VwtContact();
                spell = result.getSpell();
                phone = result.getTelNum();
                name = result.getMemberName();
                memberID = result.getId(); // 企业通讯录对应的memberID
                deptName = result.getPartName();
                icon = result.getAvatar();
                // The highlight index string for enterprise results is read from reserve field 3
                // and parsed the same way as the other sources.
                resultIndex = result.getReserveField3();

                vcontact.setPhone(phone);
                vcontact.setName(name);
                vcontact.setMemberId(memberID);
                vcontact.setDept(deptName);
                vcontact.setSpell(spell);
                vcontact.setAvatar(icon);
                vcontact.setHighPositions(parseHighPositions(resultIndex));
                vcontact.setT9Num(num);
                vcontact.setItemType(T9ResultItem.ItemType.VWT);

                items.add(vcontact);
            }
        }

        // When no source matched, only the list is hidden; otherwise a new adapter over items
        // replaces the old one.
        if (items.size() == 0) {
            lvT9.setVisibility(View.GONE);
        } else {
            adapter = new T9ListAdapter(this, items);
            lvT9.setAdapter(adapter);
        }
    }

    /**
     * Sets the fixed business phone string whatever argument is passed, so every tab shows the
     * same title.
     */
    private void setTitleText(String title) {

        titleText.setText(R.string.business_phone);
    }

    private void setListener() {

        // A first press with results showing hides them and clears the typed number, and only a
        // press with no results showing finishes the activity.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lvT9.getVisibility() == View.VISIBLE) {
                    lvT9.setVisibility(View.GONE);
                    keyboard.setCallNum("");
                } else {
                    finish();
                }

            }
        });

        // 拨打号码
        keyboard.setOnCallListener(new CustomPhoneNumKeyBoard.OnCallListener() {
            @Override
            public void onCall(String number) {
                // An empty number is ignored; otherwise the call uses a blank display name and
                // type 0, the same type used for unknown call-log rows, and then the keypad is
                // hidden.
                if (number != null && number.length() > 0) {
                    CallVoipDiloag.newInstance().setDisplayName("").setNumber(number)
                            .makeCall(VoipMainActivity.this, 0);
                    keyboard.hideKeyboard();
                }
            }
        });

        rightSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VoipSearchActivity.start(VoipMainActivity.this);
            }
        });

        // Both callbacks apply the same rule: the list is visible exactly when items is non-empty,
        // so showing or hiding the keypad never reveals an empty list or hides existing results.
        keyboard.addOnKeyBoardShowStatusListener(new CustomPhoneNumKeyBoard.OnKeyBoardShowStatusListener() {

            @Override
            public void onShow() {
                if (items.size() == 0) {
                    lvT9.setVisibility(View.GONE);
                } else {
                    lvT9.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void close() {
                if (items.size() == 0) {
                    lvT9.setVisibility(View.GONE);
                } else {
                    lvT9.setVisibility(View.VISIBLE);
                }
            }
        });

        keyboard.addInputWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Debounce: keys "1", "2", "3" typed less than 800 ms apart cancel each other's
                // pending message, so only one search, for "123", runs 800 ms after the last key.
                searchText = s.toString();
                searchHandler.removeMessages(searchMessageId);
                searchHandler.sendEmptyMessageDelayed(searchMessageId, 800);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lvT9.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name, phone, memberId, department;
                // The position indexes items directly, which holds because the adapter was built
                // over this same list; title rows do nothing when tapped.
                switch (((T9ResultItem) items.get(position)).getItemType()) {
                    case TITLE:

                        break;
                    case CALLLOG:
                        T9CallLog callLog = (T9CallLog) items.get(position);
                        name = callLog.getName();
                        phone = callLog.getPhone();
                        int srcType = callLog.getSrcType();
                        // Sources 0 and 1 call with the row's name and number using the matching
                        // type; source 2 first looks up member id and department by phone; any
                        // other value places no call.
                        switch (srcType) {
                            case 0:
                                CallVoipDiloag.newInstance().setDisplayName(name).setNumber(phone)
                                        .makeCall(VoipMainActivity.this, 0);
                                break;
                            case 1:
                                CallVoipDiloag.newInstance().setDisplayName(name).setNumber(phone)
                                        .makeCall(VoipMainActivity.this, 1);
                                break;
                            case 2:
                                memberId = weixinService.getMemberIDByNum(phone);
                                department = weixinService.getMemberDeptByNum(phone);
                                CallVoipDiloag.newInstance().setDisplayName(name).setNumber(phone)
                                        .setMemberId(memberId).setDeptNames(department)
                                        .makeCall(VoipMainActivity.this, 2);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Local contacts always call with type 1, the same type as call-log rows from
                    // source 1.
                    case LOCAL:
                        T9LocalContact localContact = (T9LocalContact) items.get(position);
                        name = localContact.getName();
                        phone = localContact.getPhone();
                        CallVoipDiloag.newInstance().setDisplayName(name).setNumber(phone)
                                .makeCall(VoipMainActivity.this, 1);
                        break;
                    // Enterprise rows reuse the member id stored during the search and pass no
                    // department, unlike call-log rows of source 2.
                    case VWT:
                        T9VwtContact vwtContact = (T9VwtContact) items.get(position);
                        name = vwtContact.getName();
                        phone = vwtContact.getPhone();
                        memberId = vwtContact.getMemberId();
                        CallVoipDiloag.newInstance().setDisplayName(name).setNumber(phone)
                                .setMemberId(memberId)
                                .makeCall(VoipMainActivity.this, 2);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.toolbar_title);
        hiddenConfigView = (TextView) findViewById(R.id.tv_config_hidden);
        rightSearchButton = (TextView) findViewById(R.id.toolbar_right);
        leftButton = findViewById(R.id.toolbar_left);

        keyboard = (CustomPhoneNumKeyBoard) findViewById(R.id.keyboard);
        rightSearchButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_icon, 0);
        topLabelGroup = (RadioGroup) findViewById(R.id.top_lable);
        lvT9 = (ListView) findViewById(R.id.lv_t9_results);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab shows one fragment and hides the other two in a single transaction, so only one
        // is visible at a time; any other id leaves the fragments unchanged.
        switch (checkedId) {
            // 通话记录
            case R.id.call_log:
                setTitleText(getString(R.string.call_num));
                getSupportFragmentManager().beginTransaction().show(callLogFragment).hide(localContactFragment)
                        .hide(addressBookFragment)
                        .commit();
                break;
            // 本地通讯录
            case R.id.local:
                setTitleText(getString(R.string.local_contact));
                getSupportFragmentManager().beginTransaction().hide(callLogFragment).show(localContactFragment).hide(
                        addressBookFragment)
                        .commit();
                break;
            // 企业通讯录
            case R.id.company:
                setTitleText(getString(R.string.employer));
                getSupportFragmentManager().beginTransaction().hide(callLogFragment).hide(localContactFragment).show(
                        addressBookFragment).commit();
                break;
        }
    }

    /**
     * One message code for all pending searches, so removeMessages cancels only a queued search.
     */
    private final int searchMessageId = 10001;
    /**
     * Written by the text watcher and read when the delayed message fires, so the search always
     * uses the latest text, not the text at the time it was queued.
     */
    private String searchText;
    /**
     * Created while the activity is constructed on the main thread, so the handler uses the main
     * looper and refreshSearchResults runs on the UI thread where it may touch views.
     */
    private final Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshSearchResults(searchText);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VWeChatApplication.applySavedLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voip_main);
        LoginUtil.putIsSearchAll(true);
        // Local contacts are loaded here, before any keypad input can trigger
        // getLocalContactsBySearch.
        LocalContactOp.getInstance(this).initLocalContacts();
        weixinService = new WeixinService();
        TitleBar titleBar = new TitleBar();
        titleBar.init(this);
        // All three fragments are added to the same container in one transaction and start hidden.
        // Tab changes then only show or hide them and never re-add them. A recreated screen takes
        // back the fragments the manager restored instead of adding new copies.
        if (getSupportFragmentManager().findFragmentByTag("callLog") != null) {
            // Only the call log tag is checked, because all three fragments are added together and
            // so are restored together.
            callLogFragment = (CallLogFragment) getSupportFragmentManager().findFragmentByTag("callLog");
            localContactFragment = (LocalContactFragment) getSupportFragmentManager().findFragmentByTag("localContact");
            addressBookFragment = (AddressBookFragment) getSupportFragmentManager().findFragmentByTag("addressBook");
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.contact, callLogFragment, "callLog").add(R.id.contact,
                    localContactFragment, "localContact")
                    .add(R.id.contact, addressBookFragment, "addressBook")
                    .hide(callLogFragment).hide(localContactFragment).hide(addressBookFragment).commit();
        }
        initUi();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While results are showing, any key, not only back, hides them, clears the number and
        // reports the event as unhandled; otherwise the default handling runs.
        if (lvT9.getVisibility() == View.VISIBLE) {
            lvT9.setVisibility(View.GONE);
            keyboard.setCallNum("");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, moving focus to the hidden
        // config view.
        hiddenConfigView.requestFocus();
    }
}

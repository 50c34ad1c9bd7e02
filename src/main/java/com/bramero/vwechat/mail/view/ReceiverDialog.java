/*
 * Lets the user pick mail recipients in a frameless dialog: one list shows the chosen recipients,
 * and typing switches to a second list of matching contacts. Each text change cancels and re-posts
 * a what=8 message to the shared handler 200 ms later. The handler merges matches from three
 * contact sources, drops duplicates and the user's own address, and sorts them into searchResults,
 * then posts what=2 to refresh the search adapter. The add button, a tap on a search result and a
 * delete in the recipient list each report the adapter's full list through the pickBack callback.
 * setSelectedReceivers is meant to run before onCreateView, which hands selectedReceivers to the
 * recipient adapter.
 */
package com.bramero.vwechat.mail.view;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.adapter.EmailReceiverAdapter;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.db.DatabaseContactService;
import com.bramero.vwechat.mail.db.DatabaseOutBookService;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.StringUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class ReceiverDialog extends DialogFragment {
    /**
     * selectedAdapter backs lv_email with the chosen recipients, and its list is the one reported
     * to the callback; indexContactAdapter backs lv_index_contact with search matches.
     */
    private EmailReceiverAdapter selectedAdapter, indexContactAdapter;
    private EditText receiverInput;
    final List<DailyContactBean> contacts = DatabaseContactService.getInstance(null).queryContactlListInfo(MailConfigModel.getUserName());
    /**
     * Search matches shared by the handler, which refills it, and indexContactAdapter, which
     * displays it; every text change and every add empties it first.
     */
    private ArrayList<DailyContactBean> searchResults = new ArrayList<DailyContactBean>();
    /**
     * The dialog's own copy of the recipients passed to setSelectedReceivers, given to
     * selectedAdapter when the view is built.
     */
    private ArrayList<DailyContactBean> selectedReceivers = new ArrayList<DailyContactBean>();
    /**
     * Stays null if setSelectedReceivers was never called; every use below checks for that.
     */
    private pickBack callback;
    /**
     * Each toggle below shows one and hides the other: searchLayout while the input holds
     * non-blank text, contentLayout otherwise.
     */
    private LinearLayout contentLayout, searchLayout;

    /**
     * Waits 60 ms on the shared handler before touching the keyboard, then focuses the input;
     * toggleSoftInput flips the keyboard's current state, so it shows the keyboard only when it
     * was hidden.
     */
    private void focusAndShowKeyboard(final EditText input) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                input.requestFocus();
            }
        }, 60);
    }

    /**
     * Acts only on API 21 and above, and only when the dialog has a window: it colours the status
     * bar with the given value and the navigation bar with albumPrimaryBlack, while older versions
     * keep their default bars.
     */
    private void applyWindowColor(@ColorInt int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(statusBarColor);
                int color = ContextCompat.getColor(getDialog().getContext(), R.color.albumPrimaryBlack);
                window.setNavigationBarColor(color);
            }
        }
    }

    /**
     * Receives the whole current recipient list after every add or delete, not only the changed
     * entry.
     */
    public interface pickBack {
        void onPicked(ArrayList<DailyContactBean> contacts);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the text runs the TextWatcher's blank branch, so the search list is emptied and
        // hidden before the next showing.
        receiverInput.setText(null);
    }

    /**
     * Copies the entries into the dialog's own list, so the clear here leaves the caller's list
     * untouched; the callback is kept for the adds and deletes that follow.
     */
    public void setSelectedReceivers(ArrayList<DailyContactBean> selectedReceivers, pickBack callback) {
        this.selectedReceivers.clear();
        this.selectedReceivers.addAll(selectedReceivers);
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog frame and applies Theme_Light to the dialog window.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.email_receivers, container, false);
        contentLayout = v.findViewById(R.id.ll_content);
        searchLayout = v.findViewById(R.id.ll_content1);
        receiverInput = v.findViewById(R.id.edt_receiver);
        v.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves search mode before validating, so even rejected input returns the user to
                // the recipient list.
                if (searchResults.size() > 0) {
                    searchResults.clear();
                }
                searchLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                String str = receiverInput.getText().toString().trim();
                str = str.replace(",", "");
                str = str.replace(";", "");
                // Input that is blank after stripping changes nothing beyond the layout switch
                // above.
                if (!StringUtils.isEmpty(str)) {
                    // With both brackets present, only the text between the first '<' and the
                    // first '>' after it is validated. The whole string, name included, is still
                    // stored as the address. Without a '>' after the '<', the whole string is
                    // validated instead.
                    int i = str.indexOf("<");
                    if (i >= 0) {
                        int j = str.indexOf(">", i);
                        if (j >= 0) {
                            String email = str.substring(i + 1, j);
                            if (CommonUtils.isValidEmail(email)) {
                                DailyContactBean email2 = new DailyContactBean();
                                email2.setEmailAddr(str);
                                // The current account name is stored in telNum and the time of
                                // adding in createTime.
                                email2.setTelNum(MailConfigModel.getUserName());
                                email2.setCreateTime(new Date().getTime());
                                selectedAdapter.addContact(email2);
                                // Clearing the input also fires the TextWatcher's blank branch.
                                receiverInput.setText(null);
                                if (callback != null) {
                                    // Reports the adapter's list, which now includes the new
                                    // entry.
                                    callback.onPicked(selectedAdapter.getContacts());
                                }
                            } else {
                                Toast.makeText(getDialog().getContext(), "邮箱格式不正确", Toast.LENGTH_LONG).show();
                            }
                            // Returns on both outcomes, so the bracket form never falls through to
                            // the whole-string check below.
                            return;
                        }
                    }
                    if (CommonUtils.isValidEmail(str)) {
                        DailyContactBean email2 = new DailyContactBean();
                        email2.setEmailAddr(str);
                        email2.setTelNum(MailConfigModel.getUserName());
                        email2.setCreateTime(new Date().getTime());
                        selectedAdapter.addContact(email2);
                        receiverInput.setText(null);
                        if (callback != null) {
                            callback.onPicked(selectedAdapter.getContacts());
                        }
                    } else {
                        Toast.makeText(getDialog().getContext(), "邮箱格式不正确", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        v.findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        selectedAdapter = new EmailReceiverAdapter(getDialog().getContext());
        // Deletions happen inside the adapter, which passes back its remaining list; that list is
        // forwarded unchanged.
        selectedAdapter.setDeleteListener(new EmailReceiverAdapter.deleteListener() {
            @Override
            public void onDelete(ArrayList<DailyContactBean> contacts) {
                if (callback != null) {
                    callback.onPicked(contacts);
                }
            }
        });
        // Hands over the list filled by setSelectedReceivers; if that method was never called, the
        // list is empty.
        selectedAdapter.setContacts(selectedReceivers);
        ListView contactListView = v.findViewById(R.id.lv_email);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chosen recipient copies its address into the input for editing, with
                // the cursor at the end; the non-blank text also starts a search.
                receiverInput.setText(selectedAdapter.getItem(position).getEmailAddr());
                receiverInput.setSelection(receiverInput.length());
            }
        });
        contactListView.setAdapter(selectedAdapter);
        indexContactAdapter = new EmailReceiverAdapter(getDialog().getContext());
        indexContactAdapter.setContacts(searchResults);
        ListView indexContactListView = v.findViewById(R.id.lv_index_contact);
        indexContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Putting the address into the input posts a search like any typing; the text is
                // then read back and cleared below.
                receiverInput.setText(indexContactAdapter.getItem(position).getEmailAddr());
                receiverInput.setSelection(receiverInput.length());
                if (searchResults.size() > 0) {
                    searchResults.clear();
                }
                searchLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // The new entry is built from the input text, not from the tapped bean, so only
                // its address carries over, stripped of commas and semicolons, together with a
                // fresh create time and the account name.
                DailyContactBean email2 = new DailyContactBean();
                String str = receiverInput.getText().toString().trim();
                str = str.replace(",", "");
                str = str.replace(";", "");
                email2.setEmailAddr(str);
                email2.setCreateTime(new Date().getTime());
                email2.setTelNum(MailConfigModel.getUserName());
                selectedAdapter.addContact(email2);
                receiverInput.setText(null);
                if (callback != null) {
                    callback.onPicked(selectedAdapter.getContacts());
                }
            }
        });
        indexContactListView.setAdapter(indexContactAdapter);
        receiverInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change first empties the old matches, so a stale list never shows under new
                // text.
                String str = s.toString();
                if (searchResults.size() > 0) {
                    searchResults.clear();
                }
                if (str.trim().length() > 0) {
                    searchLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    // Debounce: each change cancels the pending search and posts a new one 200 ms
                    // out, so typing "abc" quickly runs a single search, for "abc"; the message
                    // carries the untrimmed text.
                    if (handler.hasMessages(8)) {
                        handler.removeMessages(8);
                    }
                    if (str.trim().length() > 0) {
                        Message message = new Message();
                        message.what = 8;
                        message.obj = str;
                        handler.sendMessageDelayed(message, 200);
                    }
                } else {
                    // Blank or whitespace-only text returns to the recipient list.
                    if (searchResults.size() > 0) {
                        searchResults.clear();
                    }
                    searchLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The dialog opens on the recipient list with the input about to be focused.
        searchLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        focusAndShowKeyboard(receiverInput);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // KEYCODE_BACK closes the dialog. KEYCODE_MENU is consumed and does nothing.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;
            }
        });
        // The status bar colour comes from the color_5da8de resource, and applyWindowColor reaches
        // the window through getDialog(), which the calls above already use here.
        int c = getResources().getColor(R.color.color_5da8de);
        applyWindowColor(c);
        return v;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the thread that creates the
     * fragment; what=8 searches for the text in msg.obj, and what=2 pushes searchResults to
     * indexContactAdapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Switches the search adapter to mode 1 and hands it the refreshed results.
                    indexContactAdapter.setMode(1);
                    indexContactAdapter.setContacts(searchResults);
                    break;
                case 8:
                    System.out.println("handlerTime");
                    String keyword = (String) msg.obj;
                    // Results from the three sources are appended in this order and then merged
                    // below.
                    List<DailyContactBean> searchList = new ArrayList<>();
                    System.out.println("now-->1111" + new Timestamp(System.currentTimeMillis()));
                    // 查询联系人邮箱
                    WeixinService weixinService = new WeixinService();
                    List<DailyContactBean> weixinSearch = weixinService.getEmailInfoBySearch(keyword, 0, 0);
                    searchList.addAll(weixinSearch);
                    System.out.println("now-->2222" + new Timestamp(System.currentTimeMillis()));
                    // 查询日常邮箱联系人
                    DatabaseService dailyContactService = DatabaseService.getInstance();
                    List<DailyContactBean> dailySearch = dailyContactService.searchForAssociateBean(keyword);
                    searchList.addAll(dailySearch);
                    System.out.println("now-->3333" + new Timestamp(System.currentTimeMillis()));
                    // 查询外发联系人
                    DatabaseOutBookService service = DatabaseOutBookService.getInstance();
                    List<DailyContactBean> outSearch = service.searchForAssociateBean(keyword);
                    searchList.addAll(outSearch);
                    System.out.println("now-->4444" + new Timestamp(System.currentTimeMillis()));

                    // Copying through a HashSet drops entries that are equal by DailyContactBean's
                    // equals and hashCode and loses their order, so the final order comes only
                    // from the sort below.
                    HashSet<DailyContactBean> searchListHash = new HashSet<DailyContactBean>(searchList);
                    searchList.clear();
                    searchList.addAll(searchListHash);
                    String userEmail = MailConfigModel.getUserName();
                    // A bean holding only the account's address serves as a probe; it removes an
                    // entry only if DailyContactBean's equals matches it, and after deduplication
                    // at most one entry can match.
                    DailyContactBean userInfo = new DailyContactBean();
                    userInfo.setEmailAddr(userEmail);
                    searchList.remove(userInfo);
                    // Orders the results by DailyContactBean's natural ordering.
                    Collections.sort(searchList);
                    searchResults.clear();
                    searchResults.addAll(searchList);
                    // The refresh runs as a separate what=2 message after this one finishes.
                    handler.sendEmptyMessage(2);
            }
        }
    };
}

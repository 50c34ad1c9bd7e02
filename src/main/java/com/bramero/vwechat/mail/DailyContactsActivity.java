/*
 * Lets the user pick mail contacts and returns them to the caller. loadContacts reads the current
 * mail user's contacts from DatabaseContactService, sorts them and lists them under a header row.
 * Tapping a row toggles it in selectedContacts. The header's company row opens
 * CallMemPickAndStartActivity, whose returned entries add more contacts. As the SearchHistoryView
 * it receives showHistory, showQuery and clear, and it swaps the list's adapter between all
 * contacts, search results and history. Confirm returns selectedContacts under "ContactList" with
 * RESULT_OK. Back and cancel first give the presenter a chance to end the search.
 */
package com.bramero.vwechat.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchHistoryListAdpter;
import com.bramero.vwechat.common.search.SearchHistoryView;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenter;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenterImpl;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.mail.adapter.DailyContactAdapter;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.db.DatabaseContactService;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class DailyContactsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SearchHistoryView, OnItemClick {

    /**
     * updateConfirmButton and onActivityResult set its label to the selection count and disable it
     * while nothing is selected.
     */
    private Button confirmButton;
    private ListView contactsList;
    /**
     * Adapter for the full list shown under the header row.
     */
    private DailyContactAdapter allContactsAdapter = new DailyContactAdapter();
    /**
     * Adapter for filtered results; the only adapter given the keyword highlighter.
     */
    private DailyContactAdapter searchResultAdapter = new DailyContactAdapter();
    /**
     * Replaced by loadContacts; its bean objects are the same ones onItemClick adds to
     * selectedContacts.
     */
    private List<DailyContactBean> contacts = new ArrayList<>();
    private View headerView;
    /**
     * Contacts to return, compared by email address; filled by row taps and by the company picker.
     */
    private ArrayList<DailyContactBean> selectedContacts = new ArrayList<>();
    private CommonSearchLayout searchLayout;
    /**
     * Search history is stored under the key "search_history_email".
     */
    private SearchWithHistoryPresenter searchPresenter = new SearchWithHistoryPresenterImpl(this, "search_history_email");
    private SearchHistoryListAdpter historyAdapter = new SearchHistoryListAdpter(this);
    private TextViewHighLightUtil highlightUtil = new TextViewHighLightUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new TitleBar().apply(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_contact);
        // initViews runs first, so the adapter is already attached when loadContacts fills it.
        initViews();
        loadContacts();
    }

    /**
     * Each char above 128 that has a toneless pinyin reading becomes the first letter of its first
     * reading, and other chars are kept, so "张三" gives "zs". Null or empty input gives "".
     */
    public static String toPinyin(String text) {
        if (text == null || "".equals(text)) {
            return "";
        }
        char[] chars = text.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String py = "";
        for (char aChar : chars) {
            // Chars up to 128 are copied as they are.
            if (aChar > 128) {
                try {
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(aChar, defaultFormat);
                    py += readings != null ? readings[0].charAt(0) : aChar;
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // On this exception the char is dropped from the result.
                    e.printStackTrace();
                }
            } else {
                py += aChar;
            }
        }
        // A leading digit adds a "~" prefix, e.g. "12ab" gives "~12ab".
        if (isNumeric(text.charAt(0) + ""))
            py = "~" + py;
        return py;
    }

    private void loadContacts() {
        String currentUserName = MailConfigModel.getUserName();
        contacts = DatabaseContactService.getInstance(this).queryContactlListInfo(currentUserName);
        // The order comes from DailyContactBean's own compareTo.
        Collections.sort(contacts);
        this.allContactsAdapter.setContacts(contacts);
    }


    private void bindCompanyClick() {
        headerView.findViewById(R.id.daily_company_ll).setOnClickListener(this);
    }

    private void initViews() {
        Button btnCancel = (Button) findViewById(R.id.daily_cancle_btn);
        confirmButton = (Button) findViewById(R.id.daily_confirm_btn);
        contactsList = (ListView) findViewById(R.id.contacts_lv);

        contactsList.setOnItemClickListener(this);
        headerView = getLayoutInflater().inflate(
                R.layout.daily_contact_head_layout, null);

        // The header is added before setAdapter, as older platform versions require; it takes
        // position 0.
        contactsList.addHeaderView(headerView);
        contactsList.setAdapter(allContactsAdapter);
        btnCancel.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        searchLayout = (CommonSearchLayout) findViewById(R.id.search_layout);
        searchLayout.setSearchListener(searchPresenter);
        // Tapping the input box or the voice button starts the presenter.
        searchLayout.setInputListener(searchClickListener);
        searchLayout.setVoiceListener(searchClickListener);
        searchResultAdapter.setHighlighter(highlightUtil);

        bindCompanyClick();
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchPresenter.start();
        }
    };

    /**
     * The whole string must be digits: "7" and "42" give true and "7a" gives false. Null, "" or a
     * string of only spaces gives false from the check above.
     */
    public static boolean isNumeric(String str) {
        if (str == null || "".equals(str.trim())) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * With three contacts selected the label reads "添加(3)". Both adapters redraw so the selection
     * marks match whichever list is shown.
     */
    private void updateConfirmButton() {
        if (selectedContacts.size() > 0) {
            confirmButton.setText("添加(" + selectedContacts.size() + ")");
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText("添加");
            confirmButton.setEnabled(false);
        }
        this.allContactsAdapter.notifyDataSetChanged();
        this.searchResultAdapter.notifyDataSetChanged();
    }

    /**
     * The caller gets the picked contacts under "ContactList" in onActivityResult with this
     * requestCode.
     */
    public static void start(Activity activity, int requestCode, ArrayList<String> choices) {
        Intent intent = new Intent(activity, DailyContactsActivity.class);
        intent.putStringArrayListExtra("choice", choices);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Recomputes each contact's flag from scratch by matching email addresses against
     * selectedContacts, so entries added from the company picker also show as selected.
     */
    private void markSelected() {
        for (int i = 0; i < contacts.size(); i++) {
            DailyContactBean contactBean = contacts.get(i);
            contactBean.setSelect(false);
            for (int j = 0; j < selectedContacts.size(); j++) {
                DailyContactBean selectedContactBean = selectedContacts.get(j);
                if (selectedContactBean != null && selectedContactBean.getEmailAddr().equals(contactBean.getEmailAddr())) {
                    contactBean.setSelect(true);
                }
            }
        }
        this.allContactsAdapter.setContacts(contacts);
    }

    @Override
    public void showQuery(String search) {
        highlightUtil.setKeyword(search);
        // Non-empty text keeps contacts whose address or name contains it, case-sensitively: "li"
        // matches a name "lily" but not "Li".
        if (StringUtils.isNotEmpty(search)) {
            if (contacts != null) {
                List<DailyContactBean> results = new ArrayList<>();
                for (DailyContactBean contactBean : contacts) {
                    if ((StringUtils.isNotEmpty(contactBean.getEmailAddr()) && contactBean.getEmailAddr().contains(search))
                            || (StringUtils.isNotEmpty(contactBean.getContactName()) && contactBean.getContactName().contains(search))) {
                        results.add(contactBean);
                    }
                }
                searchResultAdapter.setContacts(results);
                // The header row is removed so only matches are listed.
                contactsList.removeHeaderView(headerView);
                contactsList.setAdapter(searchResultAdapter);
            }

        } else {
            // Empty text returns to the full list.
            clear();
        }
    }

    @Override
    public void clear() {
        searchLayout.reset();
        try {
            // Header and adapter are detached and re-added in the same order as in initViews,
            // restoring the full list with 1dp dividers. Any exception is only logged and leaves
            // the list as it was at that point.
            contactsList.removeHeaderView(headerView);
            contactsList.setAdapter(null);
            contactsList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dp_1));
            contactsList.addHeaderView(headerView);
            contactsList.setAdapter(allContactsAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showHistory(List<String> records) {
        historyAdapter.setRecords(records);
        // History replaces the list, with no header and no dividers.
        contactsList.removeHeaderView(headerView);
        contactsList.setDividerHeight(0);
        contactsList.setAdapter(historyAdapter);
    }

    @Override
    public String getQuery() {
        return searchLayout.getText().toString();
    }

    @Override
    public void onItemClick2(Object o) {
        // A history record tapped in the list becomes the search text.
        searchLayout.setText((CharSequence) o);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 is the company picker started from the header row.
        if (resultCode == RESULT_OK && requestCode == 2) {
            ArrayList<String> sendNames = data.getStringArrayListExtra("sendNames");

            //选取的联系人中如果是威信还需要有相关的邮箱信息
            for (int i = 0; i < sendNames.size(); i++) {
                String user = sendNames.get(i);
                DailyContactBean contact = new DailyContactBean();
                if (!StringUtils.isEmpty(user)) {
                    // Each entry is split on "#" keeping empty fields, and is used only when it
                    // has a non-empty fifth field. For example, "a#b#c#d#e" adds address "e" with
                    // name "a", while "a#b#c#d#" is skipped. An entry is also skipped when its
                    // whole text already occurs in the string form of selectedContacts, which
                    // depends on DailyContactBean.toString.
                    if (!Arrays.toString(selectedContacts.toArray()).contains(user) && sendNames.get(i).split("#", -1).length > 4 && StringUtils.isNotEmpty(sendNames.get(i).split("#", -1)[4])) {
                        //user,邮箱地址
                        contact.setEmailAddr(sendNames.get(i).split("#", -1)[4]);
                        // The contact is tagged with the current mail user name as its telNum.
                        contact.setTelNum(MailConfigModel.getUserName());
                        contact.setContactName(sendNames.get(i).split("#")[0]);
                        selectedContacts.add(contact);
                    }
                }
            }
            // Marks matching contacts in the full list before the button label is refreshed.
            markSelected();
            if (selectedContacts.size() > 0) {
                confirmButton.setText(String.format("添加(%d)", selectedContacts.size()));
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setText("添加");
                confirmButton.setEnabled(false);
            }
        }
        // super runs for every request, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When end() returns true the press is consumed and the screen stays open.
        if (searchPresenter.end()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.daily_cancle_btn) {
            if (searchPresenter.end()) {
                return;
            }
            DailyContactsActivity.this.finish();
        } else if (v.getId() == R.id.daily_confirm_btn) {
            // Nothing is returned while the selection is empty; a toast asks the user to add a
            // contact.
            if (selectedContacts.size() == 0) {
                Toast.makeText(DailyContactsActivity.this, "请添加联系人", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent();
            // The list is stored as a Serializable ArrayList, so DailyContactBean must be
            // serializable for the result to be delivered.
            intent.putExtra("ContactList", selectedContacts);
            setResult(RESULT_OK, intent);
            DailyContactsActivity.this.finish();
        } else if (v.getId() == R.id.daily_company_ll) {
            Intent intent = new Intent(this, CallMemPickAndStartActivity.class);
            intent.putExtra("mode", 4114);
            // The result comes back to onActivityResult under request code 2.
            startActivityForResult(intent, 2);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击记录
        searchPresenter.record();
        // position =0 的时候为 头部，对于头部不做处理
        DailyContactBean contact;
        // The header row's item is null, and an item of another type fails the cast; both cases
        // return without changing the selection.
        try {
            contact = (DailyContactBean) parent.getItemAtPosition(position);
        } catch (Exception e) {
            return;
        }
        if (contact == null)
            return;
        // Toggles the flag on the shared bean, so the contact shows the same state in both the
        // full list and the search list.
        boolean isSelected = contact.isSelect();
        contact.setSelect(!isSelected);
        if (!isSelected) {
            // An address already in the string form of selectedContacts is not added twice.
            if (!Arrays.toString(selectedContacts.toArray()).contains(contact.getEmailAddr())) {
                selectedContacts.add(contact);
            }
        } else {
            // Deselecting removes entries with the same address.
            for (int i = 0; i < selectedContacts.size(); i++) {
                DailyContactBean selectedContactBean = selectedContacts.get(i);
                if (contact.getEmailAddr().equals(selectedContactBean.getEmailAddr())) {
                    selectedContacts.remove(i);
                }

            }
        }
        updateConfirmButton();
    }

    @Override
    protected void onDestroy() {
        // Only calls super, where the base class unregisters its broadcast receiver.
        super.onDestroy();
    }
}

/*
 * Shows the phone's contacts in a list with an alphabetic index bar and a floating letter label,
 * and opens a detail screen when a row is tapped. A LocalContactPresenter is given this fragment
 * as its view and drives it through the ILocalContactView methods: setting the list, the index
 * strings, the selected row and the label text. The index bar reports a chosen key through
 * onConfirm, which is forwarded to the presenter, and reports a release through onCancel, which
 * hides the label. The root view is built once and reused across view re-creations.
 */
package com.bramero.vwechat.ui.voip.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.managecompany.model.IQuickListener;
import com.bramero.vwechat.managecompany.presenter.ILocalContactPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.LocalContactPresenter;
import com.bramero.vwechat.managecompany.view.ILocalContactView;
import com.bramero.vwechat.managecompany.view.impl.ContactAdapter;
import com.bramero.vwechat.managecompany.view.impl.LocalContactDetailActivity;
import com.bramero.vwechat.managecompany.view.impl.QuickAlphabeticBar;

import java.util.List;

public class LocalContactFragment extends Fragment implements View.OnClickListener, IQuickListener, AdapterView.OnItemClickListener, ILocalContactView {
    private final String tag = LocalContactFragment.class.getSimpleName();

    // 滑动列表
    private ListView listView;

    //字母
    private TextView alphaText;
    // 索引视图
    private QuickAlphabeticBar quickAlphaBar;

    // 联系人列表视图
    private ContactAdapter adapter;
    // 根视图
    private View rootView;

    private ILocalContactPresenter presenter;

    /**
     * Must run after initViews, because it registers the click listener on the list that initViews
     * looks up.
     */
    private void initPresenter(){
        presenter = new LocalContactPresenter(this);
        listView.setOnItemClickListener(this);
    }

    private void initViews(){
        listView = rootView.findViewById(R.id.contact_list);
        alphaText = rootView.findViewById(R.id.alpha);
        quickAlphaBar = rootView.findViewById(R.id.quick_alpha);

        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the label keeps its place in the layout.
     */
    public void hideAlphaText() {
        alphaText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showMessage(String msg) {
        // Shows the floating letter label before setting its text, so the label appears again
        // after hideAlphaText.
        if (alphaText.getVisibility() != View.VISIBLE){
            alphaText.setVisibility(View.VISIBLE);
        }
        alphaText.setText(msg);
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    @Override
    public void setSelectedPosition(int position) {
        listView.setSelection(position);
    }

    @Override
    public void showPhoneNumbers(String[] phoneNumbers) {
        // Passes this fragment to the bar as its listener, so the bar's key choices come back
        // through onConfirm and onCancel.
        quickAlphaBar.setAlphabet(this, phoneNumbers);
    }

    @Override
    public void setContactList(List contactList) {
        adapter.setContacts(contactList);
    }

    @Override
    public ContactLocationBean getContactLocation(int position) {
        return adapter.getItem(position);
    }

    @Override
    public void onConfirm(String key) {
        // The key chosen on the index bar goes to the presenter, which is given this fragment as
        // its view in initPresenter.
        presenter.selectContact(key);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        hideAlphaText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and wires the views only on the first call; later calls return the cached root,
        // so the list position and adapter contents survive re-creation of the view.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_local_contact, null);
            initViews();
            initPresenter();
        }

        // A cached root can still be attached to the container of an earlier view; it is detached
        // first, because a view that already has a parent cannot be added to another one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent){
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition reads from the ContactAdapter set in initViews, so every row is a
        // ContactLocationBean.
        ContactLocationBean location = (ContactLocationBean) parent.getItemAtPosition(position);

        Intent intent = new Intent(getContext(), LocalContactDetailActivity.class);
        intent.putExtra("id", location.getId());
        intent.putExtra("name", location.getName());
        // The detail screen always receives the type "voip" from this list, together with the
        // contact's id, name and photo URL.
        intent.putExtra("type", "voip");
        intent.putExtra("photoUrl", location.getPhoto_url());
        startActivity(intent);
    }
}

/*
 * Shows a screen for adding phone numbers by hand to a VoIP selection. The add button hands the
 * typed text to the presenter, which answers through refreshList or ShowToast. The adapter is
 * synced with numbers already picked when the view is built. It is synced again whenever the
 * shared VoipSelectModel singleton reports a change through the listener registered in
 * onCreateView.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.voip.voipselect.fragment.adapter.VoipCustomAdapter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.impl.VoipCustomFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.ICustomFragView;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.List;

public class VoipCustomFragment extends Fragment implements ICustomFragView, View.OnClickListener{
    private Context context;

    private ListView listView;
    private Button addButton;
    private EditText phoneNumEdit;
    private VoipCustomAdapter adapter;
    private VoipCustomFragPresenter presenter;

    private void initViews(View view){
        listView = view.findViewById(R.id.custom_list);
        addButton = view.findViewById(R.id.CustomAddButton);
        phoneNumEdit = view.findViewById(R.id.PhoneNumEdittext);
        // The adapter outlives view recreation while the fragment instance lives, so it is built
        // once and its items persist.
        if(adapter == null){
            adapter = new VoipCustomAdapter();
        }
        // Pull in numbers already present in the selection before the list is shown.
        adapter.syncExistingPhones();
        listView.setAdapter(adapter);
    }

    private void bindListeners(){
        addButton.setOnClickListener(this);
    }

    @Override
    public void ShowToast(String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.CustomAddButton:{
                // The raw text, possibly empty, is handed over exactly as typed.
                presenter.addContact(phoneNumEdit.getText().toString());
                break;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs a non-null container; the application context is kept for toasts and the input
        // method service.
        context = container.getContext().getApplicationContext();
        View v = inflater.inflate(R.layout.fragment_voip_custom, container, false);
        initViews(v);
        bindListeners();
        presenter = new VoipCustomFragPresenter(this);
        // The model calls this when the shared selection changes, so the list's selected phones
        // follow it.
        VoipSelectModel.getInstance().setSelectCListener(new VoipSelectModel.iSelectCDatalistener(){
            @Override
            public void onDataChanged(){
                adapter.syncSelectedPhones();
            }
        });
        return v;
    }

    @Override
    public void refreshList(final List datas){
        // May be called off the main thread; if the fragment is detached the update is dropped and
        // the typed text stays.
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(datas);
                    // After a refresh the entry box is emptied and unfocused, and the keyboard is
                    // hidden, ready for the next number.
                    phoneNumEdit.setText(null);
                    phoneNumEdit.clearFocus();
                    hideKeyboard();
                }
            });
        }
    }

    private void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(phoneNumEdit.getWindowToken(), 2);
        }
    }
}

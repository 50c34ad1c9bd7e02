/*
 * Shows the local-contacts tab of the VoIP picker, which the presenter fills through
 * showLocalMembers. The adapter syncs with numbers already chosen when the view is built. It
 * resyncs whenever the shared VoipSelectModel reports a selection change.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.voip.voipselect.fragment.adapter.VoipLocalAdapter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.ILocalFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.impl.VoipLocalFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.ILocalGragView;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.List;

public class VoipLocalFragment extends Fragment implements ILocalGragView {
    private Context context;

    private ListView listView;
    private VoipLocalAdapter adapter;

    private ILocalFragPresenter presenter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs a non-null container, whose application context is kept.
        context = container.getContext().getApplicationContext();
        View v = inflater.inflate(R.layout.fragment_voip_local, container, false);
        listView = v.findViewById(R.id.contact_list);
        // The adapter is reused across view recreation so its items survive, while existing phones
        // are synced each time a view is built.
        if(adapter == null){
            adapter = new VoipLocalAdapter();
        }
        adapter.syncExistingPhones();
        listView.setAdapter(adapter);
        presenter = new VoipLocalFragPresenter(this);
        // Selection changes in the shared model refresh this list's selected phones.
        VoipSelectModel.getInstance().setSelectLListener(new VoipSelectModel.iSelectLDatalistener(){
            @Override
            public void onDataChanged(){
                adapter.syncSelectedPhones();
            }
        });
        return v;
    }

    @Override
    public void showLocalMembers(final List datas) {
        // May be called off the main thread; if the fragment is detached the update is skipped,
        // otherwise items are replaced on the UI thread.
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(datas);
                }
            });
        }
    }
}

/*
 * Searches the current user's sent-mail rows for a keyword and opens a tapped message in the
 * content screen. bind creates the EmailOutBookAdapter with the shared highlighter, search turns
 * matching OutboxModel rows into EmailBeans, and setData passes them to the adapter. The title
 * comes from an instance field, and parceling keeps only the active flag.
 */
package com.bramero.vwechat.mail.control;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.bramero.vwechat.mail.MailContentActivity;
import com.bramero.vwechat.mail.adapter.EmailOutBookAdapter;
import com.bramero.vwechat.mail.bean.EmailBaseBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.db.OutboxModel_Table;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.network.view.IActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchControlerOutBoxImpl extends SearchControlerBaseImpl {
    private EmailOutBookAdapter adapter;

    public SearchControlerOutBoxImpl() {
    }

    @Override
    public List search(String str) {
        super.search(str);
        List result = new ArrayList<>();
        // "%" + keyword + "%" gives a substring match, so "re" also hits "report" or "fresh"; the
        // query filters by user name and ORs the subject, sender and recipient LIKE tests.
        String s = "%" + str + "%";
        List<OutboxModel> models = new Select().from(OutboxModel.class).where(OutboxModel_Table.addr.eq(MailConfigModel.getUserName())).and(
                OperatorGroup.clause().orAll(
                        OutboxModel_Table.subject.like(s),
                        OutboxModel_Table.from_addr.like(s),
                        OutboxModel_Table.to_addrs.like(s)
                )).queryList();
        for (int i = 0, length = models.size(); i < length; i++) {
            OutboxModel model = models.get(i);
            EmailBean emailBean = new EmailBean();
            // Addresses are converted with InboxModel's helpers, as in the inbox and draft
            // controllers; no unread state is read here.
            emailBean.setFrom(InboxModel.EmailAddrToString(model.fromAddr));
            emailBean.setTo(InboxModel.EmailAddrsToString(model.toAddrs));
            emailBean.setCc(InboxModel.EmailAddrsToString(model.ccAddrs));
            emailBean.setBcc(InboxModel.EmailAddrsToString(model.bccAddrs));
            emailBean.setSentdata(String.valueOf(model.sendTime));
            emailBean.setSize(model.size);
            emailBean.setSubject(model.subject);
            emailBean.setUid(String.valueOf(model.uid));
            result.add(emailBean);
        }
        return result;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the content screen rather than the editor, with 3 as the second number
                // where the inbox passes 2.
                EmailBaseBean bean = adapter.getItem(position);
                MailContentActivity.startForResult(activity.getActivity(), 2, 3, bean.getUid());
            }
        };
    }

    @Override
    public void setData(List result) {
        try {
            // Expects an ArrayList, which search returns; exceptions are printed, not rethrown.
            adapter.setEmails((ArrayList) result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String title = "发件箱";

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void bind(IActivity activity) {
        super.bind(activity);
        // Created on each bind, so a parceled instance has no adapter until bind is called again.
        adapter = new EmailOutBookAdapter(activity.getActivity());
        adapter.setHighlighter(highlightUtil);
    }
    /**
     * Reads only the active byte written by the base writeToParcel.
     */
    protected SearchControlerOutBoxImpl(Parcel in) {
        super(in);
    }



    public static final Parcelable.Creator<SearchControlerOutBoxImpl> CREATOR = new Parcelable.Creator<SearchControlerOutBoxImpl>() {
        @Override
        public SearchControlerOutBoxImpl createFromParcel(Parcel in) {
            return new SearchControlerOutBoxImpl(in);
        }

        @Override
        public SearchControlerOutBoxImpl[] newArray(int size) {
            return new SearchControlerOutBoxImpl[size];
        }
    };
}

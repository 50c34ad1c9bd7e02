/*
 * Searches the current user's draft rows for a keyword and shows them in a highlighting list. Once
 * bind has created the adapter, search queries DraftboxModel rows and maps each to an EmailBean,
 * and setData hands that list to the adapter. A click opens the matching draft in the mail editor
 * by uid. Only the active flag survives parceling, through CREATOR and the Parcel constructor.
 */
package com.bramero.vwechat.mail.control;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.bramero.vwechat.mail.MailEditActivity;
import com.bramero.vwechat.mail.adapter.EmailDraftboxAdapter;
import com.bramero.vwechat.mail.bean.EmailBaseBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.db.DraftboxModel;
import com.bramero.vwechat.mail.db.DraftboxModel_Table;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.network.view.IActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchControlerDraftboxImpl extends SearchControlerBaseImpl {
    private EmailDraftboxAdapter adapter;

    public SearchControlerDraftboxImpl() {
    }

    @Override
    public List search(String str) {
        // Sets the keyword on the highlighter shared with the adapter, so it holds the same text
        // the query matches.
        super.search(str);
        List result = new ArrayList<>();
        // Wraps the keyword for a substring LIKE: "abc" becomes "%abc%", matching any subject,
        // sender or recipient text containing abc; a null keyword becomes "%null%" by string
        // concatenation.
        String s = "%" + str + "%";
        // Rows must belong to the configured user name and match at least one of the three LIKE
        // clauses; cc and bcc are not searched.
        List<DraftboxModel> models=new Select().from(DraftboxModel.class).where(DraftboxModel_Table.addr.eq(MailConfigModel.getUserName())).and(OperatorGroup.clause().orAll(
                DraftboxModel_Table.subject.like(s),
                DraftboxModel_Table.from_addr.like(s),
                DraftboxModel_Table.to_addrs.like(s)
        )).queryList();
        for (int i = 0, length = models.size(); i < length; i++) {
            DraftboxModel model = models.get(i);
            EmailBean emailBean = new EmailBean();
            emailBean.setFrom(InboxModel.EmailAddrToString(model.fromAddr));
            emailBean.setTo(InboxModel.EmailAddrsToString(model.toAddrs));
            emailBean.setCc(InboxModel.EmailAddrsToString(model.ccAddrs));
            emailBean.setBcc(InboxModel.EmailAddrsToString(model.bccAddrs));
            // Send time and uid are stored on the bean as strings; the uid string is what the
            // click handler passes to the editor.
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
                // position indexes the adapter's list, which setData filled from search.
                EmailBaseBean bean = adapter.getItem(position);
                MailEditActivity.startEditor(activity.getActivity(), 1, bean.getUid(), 0);
            }
        };
    }

    @Override
    public void setData(List result) {
        try {
            // The cast holds for lists from search, which are ArrayLists; any exception here is
            // printed and not rethrown.
            adapter.setEmails((ArrayList) result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTitle() {
        return "草稿箱";
    }

    @Override
    public void bind(IActivity activity) {
        super.bind(activity);
        // The adapter is created per bind and given the base class's highlighter, so bind must
        // come before getAdapter, setData and clicks.
        adapter = new EmailDraftboxAdapter(activity.getActivity());
        adapter.setHighlighter(highlightUtil);
    }
    protected SearchControlerDraftboxImpl(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SearchControlerDraftboxImpl> CREATOR = new Parcelable.Creator<SearchControlerDraftboxImpl>() {
        @Override
        public SearchControlerDraftboxImpl createFromParcel(Parcel in) {
            return new SearchControlerDraftboxImpl(in);
        }

        @Override
        public SearchControlerDraftboxImpl[] newArray(int size) {
            return new SearchControlerDraftboxImpl[size];
        }
    };
}

/*
 * Searches the current user's inbox rows for a keyword, keeps each row's unread state, and opens a
 * tapped message in the content screen. bind creates the EmailAdapter with the shared highlighter,
 * search returns EmailBeans, and setData fills the adapter. A click on an unread item marks it
 * read in memory, through DatabaseService and in the InboxModel table. It then refreshes the list
 * and calls MailReceiverService on a background thread before opening the message.
 */
package com.bramero.vwechat.mail.control;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.bramero.vwechat.mail.MailContentActivity;
import com.bramero.vwechat.mail.adapter.EmailAdapter;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.service.MailReceiverService;
import com.bramero.vwechat.network.view.IActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 收件箱的搜索
 */

public class SearchControlerInboxImpl extends SearchControlerBaseImpl {
    private EmailAdapter adapter;

    @Override
    public List search(String str) {
        super.search(str);
        List result = new ArrayList<>();
        String s = "%" + str + "%";
        // Same steps as the draft search, but over InboxModel rows whose addr equals
        // MailConfigModel.getUserName(), and each row's unread flag is kept for the click.
        List<InboxModel> models = new Select().from(InboxModel.class).where(InboxModel_Table.addr.eq(MailConfigModel.getUserName())).and(
                OperatorGroup.clause().orAll(
                        InboxModel_Table.subject.like(s),
                        InboxModel_Table.from_addr.like(s),
                        InboxModel_Table.to_addrs.like(s)
                )).queryList();
        for (int i = 0, length = models.size(); i < length; i++) {
            InboxModel model = models.get(i);
            EmailBean emailBean = new EmailBean();
            emailBean.setFrom(InboxModel.EmailAddrToString(model.fromAddr));
            emailBean.setTo(InboxModel.EmailAddrsToString(model.toAddrs));
            emailBean.setCc(InboxModel.EmailAddrsToString(model.ccAddrs));
            emailBean.setBcc(InboxModel.EmailAddrsToString(model.bccAddrs));
            emailBean.setSentdata(String.valueOf(model.sendTime));
            emailBean.setSize(model.size);
            emailBean.setSubject(model.subject);
            emailBean.setUid(String.valueOf(model.uid));
            // unread is compared as a number where 1 means new; any other value, including the 0
            // the click handler writes, maps to not new.
            emailBean.setNews(model.unread == 1);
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
                EmailBean item = adapter.getItem(position);
                /*判断是否是未读，未读才发指令去更新*/
                boolean isNews = item.isNews();
                if (isNews) {
                    // Clearing the bean's flag first lets notifyDataSetChanged below redraw this
                    // item as read, and a second tap skips this branch.
                    item.setNews(false);
                    DatabaseService.getInstance().updateRead(MailConfigModel.getUserName(), item);
                    // Writes unread=0 for the row matching both the user name and the uid;
                    // Long.parseLong succeeds because search built the uid string from a long.
                    SQLite.update(InboxModel.class).set(InboxModel_Table.unread.eq(0)).where(InboxModel_Table.addr.eq(MailConfigModel.getUserName())).and(InboxModel_Table.uid.eq(Long.parseLong(item.getUid()))).execute();

                    // Refreshes only while the host activity is still present.
                    if (activity.getActivity() != null && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final String uid = item.getUid();
                    // The receiver-service call runs off the UI thread; its exceptions are printed
                    // so the thread ends without rethrowing.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                MailReceiverService.getInstance().canReceive(uid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
                // Runs for read and unread items alike; the second number is 2 here and 3 in the
                // outbox controller.
                MailContentActivity.startForResult(activity.getActivity(), 2, 2, item.getUid());

            }
        };
    }

    @Override
    public void setData(List result) {
        try {
            // The cast holds for search results; exceptions are printed, not rethrown.
            adapter.setEmails((ArrayList) result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTitle() {
        return "收件箱";
    }

    @Override
    public void bind(IActivity activity) {
        super.bind(activity);
        // bind must run before search or any click, as it creates both this adapter and the
        // highlighter that search uses.
        adapter = new EmailAdapter(activity.getActivity());
        adapter.setHighlighter(highlightUtil);
    }

    public SearchControlerInboxImpl() {
    }

    public SearchControlerInboxImpl(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SearchControlerInboxImpl> CREATOR = new Parcelable.Creator<SearchControlerInboxImpl>() {
        @Override
        public SearchControlerInboxImpl createFromParcel(Parcel in) {
            return new SearchControlerInboxImpl(in);
        }

        @Override
        public SearchControlerInboxImpl[] newArray(int size) {
            return new SearchControlerInboxImpl[size];
        }
    };
}

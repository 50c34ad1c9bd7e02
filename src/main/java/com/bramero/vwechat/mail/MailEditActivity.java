/*
 * The form is prefilled once in onCreate from the local mail tables. Pickers then return
 * recipients and files through onActivityResult, where the request code picks the field or list to
 * merge into. The quoted original, the attachment list and the draft's uid and Message-ID are set
 * up by fill and read again when Send or Save builds a MailInfo and an EmailBean from the current
 * fields and hands them to a background task. The screen closes right after starting that task,
 * without waiting for its outcome.
 */
package com.bramero.vwechat.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.bean.AttachmentBean;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.bean.MailInfo;
import com.bramero.vwechat.mail.db.DatabaseContactService;
import com.bramero.vwechat.mail.db.DraftboxModel;
import com.bramero.vwechat.mail.db.DraftboxModel_Table;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.db.OutboxModel_Table;
import com.bramero.vwechat.mail.model.EmailDraftTask;
import com.bramero.vwechat.mail.model.EmailSendTask;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.mail.view.ReceiverDialog;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jodd.mail.EmailAddress;

/**
 * Writes a mail: a new one, a reply (to the sender, or to all), a forward, or an edit of a draft or
 * of a stored mail. Send hands it to EmailSendTask, save to EmailDraftTask (the server's drafts).
 * Recipients come from the "To" label (ReceiverDialog), the "+" of To (DailyContactsActivity) and of
 * Cc (MailAddConstact); attachments from the app's file picker (FileSelectActivity).
 */
public class MailEditActivity extends BaseActivity implements View.OnClickListener {

    /** mode: edit a draft, forward, reply, reply to all, edit as a new mail */
    public static final int MODE_DRAFT = 0;
    /**
     * Any mode other than reply, reply to all or forward falls to the default branch of fill, so
     * MODE_DRAFT and MODE_EDIT behave alike.
     */
    public static final int MODE_FORWARD = 1;
    public static final int MODE_REPLY = 2;
    public static final int MODE_REPLY_ALL = 3;
    public static final int MODE_EDIT = 4;

    /**
     * Intent key for the mode; onCreate falls back to MODE_EDIT when it is absent.
     */
    private static final String EXTRA_MODE = "type_edit_mode";

    private static final int REQUEST_TO = 1;
    private static final int REQUEST_CC = 2;
    private static final int REQUEST_ATTACHMENT = 3;

    private EditText toView;
    private EditText ccView;
    private EditText subjectView;
    private EditText contentView;
    private TextView attachmentsView;

    /** the original mail shown below the text of a reply or forward */
    private String quoted = "";
    /**
     * Holds both the stored files carried over by addStored and the files picked here; Send and
     * Save pass this list to MailInfo.
     */
    private final List<AttachmentBean> attachments = new ArrayList<>();
    /** the draft this mail replaces on the server, if it was opened from the drafts */
    private EmailBean draftBean;

    /**
     * Opens a blank form: no uid extra is put in, so onCreate skips fill.
     */
    public static void startCompose(Context context) {
        context.startActivity(new Intent(context, MailEditActivity.class));
    }

    /** mailType: 1 drafts, 2 inbox, 3 sent. */
    public static void startEditor(Activity activity, int mailType, String mailUid, int mode) {
        // mailUid must be the decimal text of a long, since onCreate runs Long.parseLong on it and
        // a non-numeric value throws NumberFormatException.
        Intent intent = new Intent(activity, MailEditActivity.class);
        intent.putExtra("type_flag_email", mailType);
        intent.putExtra("type_flage_email_uid", mailUid);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_edit_activity);
        toView = (EditText) findViewById(R.id.mail_edit_to);
        ccView = (EditText) findViewById(R.id.mail_edit_cc);
        subjectView = (EditText) findViewById(R.id.mail_edit_subject);
        contentView = (EditText) findViewById(R.id.mail_edit_content);
        findViewById(R.id.mail_edit_send).setOnClickListener(this);
        findViewById(R.id.mail_edit_draft).setOnClickListener(this);
        findViewById(R.id.mail_edit_back).setOnClickListener(this);
        findViewById(R.id.mail_edit_to_label).setOnClickListener(this);
        findViewById(R.id.mail_edit_to_add).setOnClickListener(this);
        findViewById(R.id.mail_edit_cc_add).setOnClickListener(this);
        findViewById(R.id.mail_edit_attach).setOnClickListener(this);
        attachmentsView = (TextView) findViewById(R.id.mail_edit_attachments);

        String uid = getIntent().getStringExtra("type_flage_email_uid");
        if (uid != null) {
            fill(getIntent().getIntExtra("type_flag_email", 0), Long.parseLong(uid), getIntent().getIntExtra(EXTRA_MODE, MODE_EDIT));
        }
    }

    private void fill(int mailType, long uid, int mode) {
        // The account both selects the rows that belong to this user and is left out of reply
        // recipients.
        String account = MailConfigModel.getUserName();
        EmailAddress from;
        EmailAddress[] to;
        EmailAddress[] cc;
        String subject;
        String content;
        Object[] stored;
        // Type 1 reads drafts, 2 the inbox, and any other value, 0 included, the sent box; a
        // missing row returns with the form left blank.
        if (mailType == 1) {
            DraftboxModel m = new Select().from(DraftboxModel.class)
                    .where(DraftboxModel_Table.addr.eq(account), DraftboxModel_Table.uid.eq(uid)).querySingle();
            if (m == null) {
                return;
            }
            from = m.fromAddr; to = m.toAddrs; cc = m.ccAddrs; subject = m.subject; content = m.content;
            stored = m.attachments;
            // draftBean is set whenever the source is the drafts box, whatever the mode, so a
            // later send or save carries this uid and Message-ID.
            draftBean = new EmailBean();
            draftBean.setUid(String.valueOf(uid));
            // The header name is matched ignoring case; the Message-ID stays null when the header
            // is absent.
            draftBean.setMessageID(header(m.headers, "Message-ID"));
        } else if (mailType == 2) {
            InboxModel m = new Select().from(InboxModel.class)
                    .where(InboxModel_Table.addr.eq(account), InboxModel_Table.uid.eq(uid)).querySingle();
            if (m == null) {
                return;
            }
            from = m.fromAddr; to = m.toAddrs; cc = m.ccAddrs; subject = m.subject; content = m.content;
            stored = m.attachments;
        } else {
            OutboxModel m = new Select().from(OutboxModel.class)
                    .where(OutboxModel_Table.addr.eq(account), OutboxModel_Table.uid.eq(uid)).querySingle();
            if (m == null) {
                return;
            }
            from = m.fromAddr; to = m.toAddrs; cc = m.ccAddrs; subject = m.subject; content = m.content;
            stored = m.attachments;
        }
        // Null subject and content become empty so the prefix concatenation and the quote get
        // text, not null.
        subject = subject == null ? "" : subject;
        content = content == null ? "" : content;
        switch (mode) {
            case MODE_REPLY:
            case MODE_REPLY_ALL:
                // LinkedHashSet keeps first-seen order and drops exact repeats, but To and Cc are
                // separate sets, so an address can land in both. With account me@x, sender a@x, To
                // [me@x, b@x] and Cc [c@x, a@x], reply to all gives To a@x,b@x and Cc c@x,a@x; a
                // plain reply gives To a@x and an empty Cc.
                Set<String> replyTo = new LinkedHashSet<>();
                add(replyTo, from == null ? null : new EmailAddress[]{from}, account);
                Set<String> replyCc = new LinkedHashSet<>();
                if (mode == MODE_REPLY_ALL) {
                    add(replyTo, to, account);
                    add(replyCc, cc, account);
                }
                toView.setText(TextUtils.join(",", replyTo));
                ccView.setText(TextUtils.join(",", replyCc));
                subjectView.setText(getString(R.string.mail_edit_reply_prefix) + subject);
                // The original goes below an empty body, and a reply brings no attachments.
                quoted = quote(from, subject, content);
                break;
            case MODE_FORWARD:
                // A forward keeps the stored files but leaves To and Cc empty.
                subjectView.setText(getString(R.string.mail_edit_forward_prefix) + subject);
                quoted = quote(from, subject, content);
                addStored(stored);
                break;
            default:
                Set<String> all = new LinkedHashSet<>();
                // A null except keeps every address, the user's own included, since
                // equalsIgnoreCase(null) is false.
                add(all, to, null);
                toView.setText(TextUtils.join(",", all));
                Set<String> allCc = new LinkedHashSet<>();
                add(allCc, cc, null);
                ccView.setText(TextUtils.join(",", allCc));
                subjectView.setText(subject);
                // The stored HTML is turned into plain text because Send and Save escape the body
                // and turn newlines into <br> again.
                contentView.setText(android.text.Html.fromHtml(content).toString());
                addStored(stored);
                break;
        }
    }

    /** Adds the stored mail's attachment files that are on this device. */
    private void addStored(Object[] stored) {
        // Each element's path is read through its model class; a path that is null or no longer on
        // this device is skipped, so only files still present are attached.
        for (Object o : stored == null ? new Object[0] : stored) {
            String path = o instanceof InboxModel.Attachment ? ((InboxModel.Attachment) o).path
                    : o instanceof OutboxModel.Attachment ? ((OutboxModel.Attachment) o).path
                    : ((DraftboxModel.Attachment) o).path;
            if (path != null && new File(path).exists()) {
                AttachmentBean bean = new AttachmentBean();
                bean.setFilePath(path);
                bean.setFileName(new File(path).getName());
                bean.setFileSize(new File(path).length());
                attachments.add(bean);
            }
        }
        showAttachments();
    }

    /**
     * Returns the first header whose name matches ignoring case, or null when none matches or
     * headers is null.
     */
    private static String header(Map<String, String> headers, String name) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (name.equalsIgnoreCase(e.getKey())) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    private static void add(Set<String> into, EmailAddress[] addresses, String except) {
        for (EmailAddress a : addresses == null ? new EmailAddress[0] : addresses) {
            // Skips null entries, empty addresses and the excepted one, compared ignoring case; a
            // null array adds nothing.
            if (a != null && !TextUtils.isEmpty(a.getEmail()) && !a.getEmail().equalsIgnoreCase(except)) {
                into.add(a.getEmail());
            }
        }
    }

    private String quote(EmailAddress from, String subject, String content) {
        // Sender and subject are HTML-escaped, while content goes in unchanged because it is
        // already HTML.
        return "<br><br><div>" + getString(R.string.mail_edit_original) + "</div><div>"
                + TextUtils.htmlEncode(from == null ? "" : from.toString()) + "</div><div>"
                + TextUtils.htmlEncode(subject) + "</div><blockquote>" + content + "</blockquote>";
    }

    private static String[] addresses(String text) {
        List<String> list = new ArrayList<>();
        // Splits on runs of ASCII or full-width commas and semicolons and whitespace; a leading
        // separator gives an empty first token, dropped below. For example " a@x；b@x, ,c@x" gives
        // a@x, b@x, c@x.
        for (String s : text.split("[,;，；\\s]+")) {
            if (!s.isEmpty()) {
                list.add(s);
            }
        }
        return list.toArray(new String[0]);
    }

    private void showAttachments() {
        List<String> names = new ArrayList<>();
        for (AttachmentBean bean : attachments) {
            names.add(bean.getFileName());
        }
        // One file name per line; an empty list clears the view.
        attachmentsView.setText(TextUtils.join("\n", names));
    }

    /** Adds the addresses to the field, each once. */
    private static void append(EditText field, List<String> picked) {
        // Existing addresses come first in their order, then the new ones; exact repeats are
        // dropped but case differences are not, so field a@x;b@x plus [b@x, c@x] gives
        // a@x,b@x,c@x.
        Set<String> all = new LinkedHashSet<>();
        for (String s : addresses(field.getText().toString())) {
            all.add(s);
        }
        all.addAll(picked);
        field.setText(TextUtils.join(",", all));
    }

    private void pickReceivers() {
        // The dialog is seeded with the current To addresses as contacts holding only an address.
        ArrayList<DailyContactBean> receivers = new ArrayList<>();
        for (String address : addresses(toView.getText().toString())) {
            DailyContactBean bean = new DailyContactBean();
            bean.setEmailAddr(address);
            receivers.add(bean);
        }
        ReceiverDialog dialog = new ReceiverDialog();
        dialog.setSelectedReceivers(receivers, new ReceiverDialog.pickBack() {
            @Override
            public void onPicked(ArrayList<DailyContactBean> contacts) {
                List<String> picked = new ArrayList<>();
                for (DailyContactBean bean : contacts) {
                    picked.add(bean.getEmailAddr());
                }
                // The dialog's result replaces the whole To field, unlike the To picker's result
                // in onActivityResult, which is merged.
                toView.setText(TextUtils.join(",", picked));
            }
        });
        dialog.show(getFragmentManager(), "receivers");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or one with no data leaves the form as it is.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_TO) {
            List<String> picked = new ArrayList<>();
            // The To picker returns DailyContactBean objects under ContactList, while the Cc
            // picker returns plain address strings under chooseUsers.
            for (DailyContactBean bean : (List<DailyContactBean>) data.getSerializableExtra("ContactList")) {
                picked.add(bean.getEmailAddr());
            }
            append(toView, picked);
        } else if (requestCode == REQUEST_CC) {
            append(ccView, data.getStringArrayListExtra("chooseUsers"));
        } else if (requestCode == REQUEST_ATTACHMENT) {
            // each choice is "path#length"; the forwarded originals stay
            for (java.util.Iterator<AttachmentBean> it = attachments.iterator(); it.hasNext(); ) {
                if (!it.next().isForward()) {
                    it.remove();
                }
            }
            for (String choice : data.getStringArrayListExtra("CHOICE_LIST")) {
                // The path is the text before the last '#', so a '#' inside the path survives; the
                // size is read again from the file rather than taken from the choice.
                File file = new File(choice.substring(0, choice.lastIndexOf('#')));
                AttachmentBean bean = new AttachmentBean();
                bean.setFilePath(file.getPath());
                bean.setFileName(file.getName());
                bean.setFileSize(file.length());
                attachments.add(bean);
            }
            showAttachments();
        }
    }

    @Override
    public void onClick(View v) {
        // Back, the To label, the two add buttons and attach each return early; only Send and Save
        // reach the code that builds the mail.
        int id = v.getId();
        if (id == R.id.mail_edit_back) {
            finish();
            return;
        }
        if (id == R.id.mail_edit_to_label) {
            pickReceivers();
            return;
        }
        if (id == R.id.mail_edit_to_add) {
            DailyContactsActivity.start(this, REQUEST_TO, new ArrayList<>(java.util.Arrays.asList(addresses(toView.getText().toString()))));
            return;
        }
        if (id == R.id.mail_edit_cc_add) {
            startActivityForResult(new Intent(this, MailAddConstact.class), REQUEST_CC);
            return;
        }
        if (id == R.id.mail_edit_attach) {
            ArrayList<String> chosen = new ArrayList<>();
            for (AttachmentBean bean : attachments) {
                if (!bean.isForward()) {
                    // Seeds the picker with the current non-forwarded files in its path#length
                    // form, with the size read at this moment.
                    chosen.add(bean.getFilePath() + "#" + new File(bean.getFilePath()).length());
                }
            }
            Intent intent = new Intent(this, FileSelectActivity.class);
            intent.putExtra("IS_SINGLE", false);
            intent.putStringArrayListExtra("CHOICE_LIST", chosen);
            startActivityForResult(intent, REQUEST_ATTACHMENT);
            return;
        }
        String[] to = addresses(toView.getText().toString());
        String[] cc = addresses(ccView.getText().toString());
        // Only Send checks recipients: an empty To, or any To or Cc address that fails the check,
        // stops it with a toast, while Save keeps a draft even with no or bad addresses.
        if (id == R.id.mail_edit_send) {
            if (to.length == 0) {
                Toast.makeText(this, R.string.mail_edit_no_receiver, Toast.LENGTH_SHORT).show();
                return;
            }
            for (String address : concat(to, cc)) {
                if (!CommonUtils.isValidEmail(address)) {
                    Toast.makeText(this, getString(R.string.mail_edit_bad_receiver, address), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        MailInfo mailInfo = new MailInfo();
        mailInfo.setFromAddress(MailConfigModel.getUserName());
        mailInfo.setReceivers(to);
        mailInfo.setReceiversCc(cc);
        mailInfo.setSubject(subjectView.getText().toString());
        mailInfo.setContent(contentView.getText().toString());
        mailInfo.setAttachmentInfos(attachments);

        EmailBean email = new EmailBean();
        email.setFrom(MailConfigModel.getUserName());
        email.setTo(TextUtils.join(",", to));
        email.setCc(TextUtils.join(",", cc));
        email.setSubject(mailInfo.getSubject());
        if (id == R.id.mail_edit_send) {
            // On send, MailInfo and EmailBean get the same body: the typed text escaped, newlines
            // as <br>, then the quoted original, so a<b, a new line and c become a&lt;b<br>c.
            mailInfo.setContent(TextUtils.htmlEncode(mailInfo.getContent()).replace("\n", "<br>") + quoted);
            email.setContent(mailInfo.getContent());
            if (draftBean != null) {
                email.setUid(draftBean.getUid());
                email.setMessageID(draftBean.getMessageID());
            }
            // the recipients become the account's daily contacts (DailyContactsActivity, ReceiverDialog)
            DatabaseContactService.getInstance(this).insertContactList(MailConfigModel.getUserName(), concat(to, cc));
            // The mail type from the intent is 0 for a new mail, since startCompose sets no
            // extras.
            new EmailSendTask(mailInfo, email, draftBean, getIntent().getIntExtra("type_flag_email", 0)).start();
        } else {
            // On save only the EmailBean gets the escaped and quoted body; MailInfo keeps the
            // plain typed text.
            email.setContent(TextUtils.htmlEncode(mailInfo.getContent()).replace("\n", "<br>") + quoted);
            new EmailDraftTask(mailInfo, email, draftBean).start();
        }
        finish();
    }

    /**
     * To addresses first, then Cc, with duplicates kept.
     */
    private static List<String> concat(String[] a, String[] b) {
        List<String> list = new ArrayList<>();
        for (String s : a) {
            list.add(s);
        }
        for (String s : b) {
            list.add(s);
        }
        return list;
    }
}

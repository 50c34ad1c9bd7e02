// Stand-in for jodd.mail.ReceiveMailSession of the jodd-mail fork the app was built with (no release
// has its listener API): an IMAP(S) session over javax.mail. Each receive call runs on a thread of
// its own, hands each mail to onHeaderReceived (and, with parts, to onPartReceived once its bodies and
// attachments are read), sets the given flags (a mail flagged DELETED is expunged), and ends in
// exactly one of onComplete, onNoMail (nothing matched) or onError.
package jodd.mail;

import com.sun.mail.imap.IMAPMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;

public class ReceiveMailSession {

    public interface MailRecvListener {
        void onHeaderReceived(ReceivedEmail email);

        void onPartReceived(ReceivedEmail email);

        void onComplete();

        void onError(Throwable cause);

        void onNoMail();
    }

    private interface Selector {
        Message[] select(Folder folder) throws MessagingException;
    }

    private final String host;
    private final int port;
    private final String username;
    private final String password;
    private final boolean ssl;
    private String folderName = "INBOX";

    private ReceiveMailSession(String host, int port, String username, String password, boolean ssl) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.ssl = ssl;
    }

    public static ReceiveMailSession create(String host, int port, String username, String password) {
        return new ReceiveMailSession(host, port, username, password, false);
    }

    public static ReceiveMailSession createSSL(String host, int port, String username, String password) {
        return new ReceiveMailSession(host, port, username, password, true);
    }

    public ReceiveMailSession folder(String name) {
        folderName = name;
        return this;
    }

    /** Logs in and out: 0 when it works, 1 when the server refuses the login, 2 when it can't be reached. */
    public int testConnection() {
        Store store = null;
        try {
            store = connect();
            return 0;
        } catch (AuthenticationFailedException e) {
            return 1;
        } catch (Exception e) {
            return 2;
        } finally {
            close(store);
        }
    }

    /** The newest count mails, skipping the start newest ones. */
    public void receiveLast(final int count, final int start, Flags flags, boolean parts, boolean peek, MailRecvListener listener) {
        receive(new Selector() {
            @Override
            public Message[] select(Folder folder) throws MessagingException {
                int end = folder.getMessageCount() - start;
                if (end < 1 || count < 1) {
                    return new Message[0];
                }
                return folder.getMessages(Math.max(1, end - count + 1), end);
            }
        }, flags, parts, peek, null, listener);
    }

    public void receiveUID(long uid, Flags flags, boolean parts, boolean peek, MailRecvListener listener) {
        receiveUID(new long[]{uid}, flags, parts, peek, listener);
    }

    /** The mails whose UID lies in from..to. */
    public void receiveUID(final long from, final long to, Flags flags, boolean parts, boolean peek, MailRecvListener listener) {
        receive(new Selector() {
            @Override
            public Message[] select(Folder folder) throws MessagingException {
                long first = Math.max(1, from);
                return to < first ? new Message[0] : ((UIDFolder) folder).getMessagesByUID(first, to);
            }
        }, flags, parts, peek, null, listener);
    }

    public void receiveUID(final long[] uids, Flags flags, boolean parts, boolean peek, MailRecvListener listener) {
        receive(new Selector() {
            @Override
            public Message[] select(Folder folder) throws MessagingException {
                return ((UIDFolder) folder).getMessagesByUID(uids);
            }
        }, flags, parts, peek, null, listener);
    }

    public void receiveUID(List<Long> uids, Flags flags, boolean parts, boolean peek, MailRecvListener listener) {
        long[] array = new long[uids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = uids.get(i);
        }
        receiveUID(array, flags, parts, peek, listener);
    }

    /** One mail with only its attachment(s) named attachmentName, handed to onPartReceived. */
    public void receiveUID(long uid, Flags flags, String attachmentName, MailRecvListener listener) {
        final long[] uids = {uid};
        receive(new Selector() {
            @Override
            public Message[] select(Folder folder) throws MessagingException {
                return ((UIDFolder) folder).getMessagesByUID(uids);
            }
        }, flags, true, false, attachmentName, listener);
    }

    private void receive(final Selector selector, final Flags flags, final boolean parts, final boolean peek,
                         final String attachmentName, final MailRecvListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                int count = 0;
                Store store = null;
                try {
                    store = connect();
                    Folder folder = store.getFolder(folderName);
                    folder.open(flags == null ? Folder.READ_ONLY : Folder.READ_WRITE);
                    List<Message> messages = new ArrayList<>();
                    for (Message m : selector.select(folder)) {
                        if (m != null && !m.isExpunged()) {
                            messages.add(m);
                        }
                    }
                    Message[] selected = messages.toArray(new Message[0]);
                    FetchProfile profile = new FetchProfile();
                    profile.add(FetchProfile.Item.ENVELOPE);
                    profile.add(FetchProfile.Item.FLAGS);
                    profile.add(FetchProfile.Item.CONTENT_INFO);
                    profile.add(FetchProfile.Item.SIZE);
                    profile.add(UIDFolder.FetchProfileItem.UID);
                    folder.fetch(selected, profile);
                    UIDFolder uidFolder = (UIDFolder) folder;
                    for (Message m : selected) {
                        if (m instanceof IMAPMessage) {
                            ((IMAPMessage) m).setPeek(peek);
                        }
                        ReceivedEmail email = new ReceivedEmail(m, uidFolder.getUID(m));
                        if (attachmentName == null) {
                            listener.onHeaderReceived(email);
                        }
                        if (parts) {
                            email.readParts(m, attachmentName);
                            listener.onPartReceived(email);
                        }
                        if (flags != null) {
                            m.setFlags(flags, true);
                        }
                        count++;
                    }
                    folder.close(flags != null && flags.contains(Flags.Flag.DELETED));
                } catch (Throwable t) {
                    error = t;
                } finally {
                    close(store);
                }
                if (error != null) {
                    listener.onError(error);
                } else if (count == 0) {
                    listener.onNoMail();
                } else {
                    listener.onComplete();
                }
            }
        }, "ReceiveMailSession").start();
    }

    private Store connect() throws MessagingException {
        String protocol = ssl ? "imaps" : "imap";
        Properties props = new Properties();
        props.put("mail." + protocol + ".connectiontimeout", "60000");
        props.put("mail." + protocol + ".timeout", "60000");
        Store store = Session.getInstance(props).getStore(protocol);
        store.connect(host, port, username, password);
        return store;
    }

    private static void close(Store store) {
        try {
            if (store != null) {
                store.close();
            }
        } catch (MessagingException e) {
            // already gone
        }
    }
}

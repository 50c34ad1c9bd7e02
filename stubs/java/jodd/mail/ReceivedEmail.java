// Stand-in for jodd.mail.ReceivedEmail of the jodd-mail fork the app was built with: one mail read
// over IMAP, first its headers (envelope, flags, size, structure), then, when asked, its bodies and
// attachments.
package jodd.mail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

public class ReceivedEmail {

    private final long uid;
    private final int size;
    private final boolean seen;
    private final EmailAddress from;
    private final EmailAddress[] to;
    private final EmailAddress[] cc;
    private final EmailAddress[] bcc;
    private final String subject;
    private final Date sentDate;
    private final Date receiveDate;
    private final String mime;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final boolean hasAttachment;
    private final List<EmailMessage> messages = new ArrayList<>();
    private final List<EmailAttachment> attachments = new ArrayList<>();

    ReceivedEmail(Message msg, long uid) throws MessagingException {
        this.uid = uid;
        this.size = msg.getSize();
        this.seen = msg.isSet(Flags.Flag.SEEN);
        Address[] senders = msg.getFrom();
        this.from = senders != null && senders.length > 0 ? toEmailAddress(senders[0]) : null;
        this.to = toEmailAddresses(msg.getRecipients(Message.RecipientType.TO));
        this.cc = toEmailAddresses(msg.getRecipients(Message.RecipientType.CC));
        this.bcc = toEmailAddresses(msg.getRecipients(Message.RecipientType.BCC));
        this.subject = msg.getSubject();
        this.sentDate = msg.getSentDate();
        this.receiveDate = msg.getReceivedDate();
        this.mime = msg.getContentType();
        for (Enumeration<Header> e = msg.getAllHeaders(); e.hasMoreElements(); ) {
            Header h = e.nextElement();
            headers.put(h.getName(), h.getValue());
        }
        this.hasAttachment = hasAttachment(msg);
    }

    /** Reads the bodies and the attachments (all of them, or those named attachmentName). */
    void readParts(Part part, String attachmentName) throws MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                readParts(multipart.getBodyPart(i), attachmentName);
            }
            return;
        }
        String name = fileName(part);
        boolean isText = part.isMimeType("text/plain") || part.isMimeType("text/html");
        if (name == null && isText && !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            if (attachmentName == null) {
                ContentType type = new ContentType(part.getContentType());
                messages.add(new EmailMessage(String.valueOf(part.getContent()), type.getBaseType().toLowerCase(),
                        type.getParameter("charset")));
            }
            return;
        }
        if (name == null) {
            name = part.isMimeType("message/rfc822") ? "message.eml" : "attachment";
        }
        if (attachmentName != null && !attachmentName.equals(name)) {
            return;
        }
        String cid = part instanceof MimePart ? ((MimePart) part).getContentID() : null;
        attachments.add(new EmailAttachment(name, cid, new ContentType(part.getContentType()).getBaseType(),
                readAll(part.getInputStream())));
    }

    private static boolean hasAttachment(Part part) throws MessagingException {
        try {
            if (part.isMimeType("multipart/*")) {
                Multipart multipart = (Multipart) part.getContent();
                for (int i = 0; i < multipart.getCount(); i++) {
                    if (hasAttachment(multipart.getBodyPart(i))) {
                        return true;
                    }
                }
                return false;
            }
        } catch (IOException e) {
            throw new MessagingException(e.getMessage(), e);
        }
        return part != null && !(part instanceof Message)
                && (fileName(part) != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()));
    }

    private static String fileName(Part part) throws MessagingException {
        String name = part.getFileName();
        if (name == null) {
            return null;
        }
        try {
            return MimeUtility.decodeText(name);
        } catch (IOException e) {
            return name;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static EmailAddress toEmailAddress(Address address) {
        if (address instanceof InternetAddress) {
            return EmailAddress.of((InternetAddress) address);
        }
        return new EmailAddress(address.toString());
    }

    private static EmailAddress[] toEmailAddresses(Address[] addresses) {
        if (addresses == null) {
            return new EmailAddress[0];
        }
        EmailAddress[] result = new EmailAddress[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            result[i] = toEmailAddress(addresses[i]);
        }
        return result;
    }

    public long getUid() {
        return uid;
    }

    public int getSize() {
        return size;
    }

    public boolean isSeen() {
        return seen;
    }

    public EmailAddress getFrom() {
        return from;
    }

    public EmailAddress[] getTo() {
        return to;
    }

    public EmailAddress[] getCc() {
        return cc;
    }

    public EmailAddress[] getBcc() {
        return bcc;
    }

    public String getSubject() {
        return subject;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public Date getReceiveDate() {
        return receiveDate;
    }

    /** The mail's Content-Type header. */
    public String getMIME() {
        return mime;
    }

    public Map<String, String> getAllHeaders() {
        return headers;
    }

    public boolean hasAttachment() {
        return hasAttachment;
    }

    public List<EmailMessage> getAllMessages() {
        return messages;
    }

    public List<EmailAttachment> getAttachments() {
        return attachments;
    }
}

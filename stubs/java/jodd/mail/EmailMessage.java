// Stand-in for jodd.mail.EmailMessage of the jodd-mail fork the app was built with: one text body
// (text/plain or text/html) of a received mail.
package jodd.mail;

public class EmailMessage {

    private final String content;
    private final String mimeType;
    private final String encoding;

    public EmailMessage(String content, String mimeType, String encoding) {
        this.content = content;
        this.mimeType = mimeType;
        this.encoding = encoding;
    }

    public String getContent() {
        return content;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }
}

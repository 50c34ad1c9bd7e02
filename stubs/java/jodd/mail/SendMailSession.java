// Stand-in for jodd.mail.SendMailSession of the jodd-mail fork the app was built with: only the
// listener type the app names (the app sends through javax.mail itself).
package jodd.mail;

public class SendMailSession {

    public interface MailSendListener {
        void onComplete(String messageId);

        void onError(Throwable cause);
    }
}

// Stand-in for jodd.mail.EmailAddress of the jodd-mail fork the app was built with (no release has
// that fork): a personal name and an e-mail address; toString() and the String constructor
// round-trip, as the mail tables store addresses that way.
package jodd.mail;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class EmailAddress {

    private final String personalName;
    private final String email;

    public EmailAddress(String personalName, String email) {
        this.personalName = personalName;
        this.email = email;
    }

    /** Parses "Name <user@host>" or a bare address. */
    public EmailAddress(String address) {
        String name = null;
        String mail = address;
        try {
            InternetAddress parsed = new InternetAddress(address, false);
            name = parsed.getPersonal();
            mail = parsed.getAddress();
        } catch (AddressException e) {
            // not an RFC 822 address: keep the text as the address
        }
        this.personalName = name;
        this.email = mail;
    }

    static EmailAddress of(InternetAddress address) {
        return new EmailAddress(address.getPersonal(), address.getAddress());
    }

    public String getPersonalName() {
        return personalName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        if (personalName == null || personalName.isEmpty()) {
            return email == null ? "" : email;
        }
        try {
            return new InternetAddress(email, personalName, "UTF-8").toUnicodeString();
        } catch (Exception e) {
            return personalName + " <" + email + ">";
        }
    }
}

// Mail part of the server stand-in: a GreenMail mail server (IMAPS and SMTPS on 127.0.0.1) holding the
// accounts of table "mailAccounts" with the folders the app uses (INBOX, 已发送, 草稿箱), and the
// gateway functions 2102 (a domain's mail settings), 2103 (settings uploaded by the app, kept per domain)
// and 10000 (the points for binding a mailbox). The server's certificate is written to a trust store that
// this JVM is pointed at (javax.net.ssl.trustStore), so the app's SSL mail sessions trust it.
package stubserver.mail;

import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Enumeration;

import stubserver.Gateway;
import stubserver.Store;
import stubserver.StubServer;

public class Mail {

    public static final String[] FOLDERS = {"已发送", "草稿箱"};

    public final GreenMail greenMail;
    public final int imapsPort;
    public final int smtpsPort;
    private final Store store;

    private Mail(StubServer server) throws Exception {
        store = server.store;
        trustServerCertificate();
        imapsPort = freePort();
        smtpsPort = freePort();
        ServerSetup imaps = new ServerSetup(imapsPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS);
        ServerSetup smtps = new ServerSetup(smtpsPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS);
        imaps.setServerStartupTimeout(30000);
        smtps.setServerStartupTimeout(30000);
        greenMail = new GreenMail(new ServerSetup[]{imaps, smtps});
        greenMail.start();
        for (JSONObject account : store.rows("mailAccounts")) {
            addAccount(account.getString("email"), account.getString("password"));
        }
    }

    public static Mail register(StubServer server) throws Exception {
        Mail mail = new Mail(server);
        server.onStop(mail.greenMail::stop);
        server.gateway.on("2102", mail::domainSettings);
        server.gateway.on("2103", mail::uploadSettings);
        server.gateway.on("10000", mail::points);
        server.log("mail: IMAPS 127.0.0.1:" + mail.imapsPort + ", SMTPS 127.0.0.1:" + mail.smtpsPort);
        return mail;
    }

    /** A mailbox on the server, with its Sent and Drafts folders; its domain's settings point here. */
    public GreenMailUser addAccount(String email, String password) throws Exception {
        GreenMailUser user = greenMail.setUser(email, email, password);
        for (String folder : FOLDERS) {
            if (greenMail.getManagers().getImapHostManager().getFolder(user, folder) == null) {
                greenMail.getManagers().getImapHostManager().createMailbox(user, folder);
            }
        }
        String domain = email.substring(email.indexOf('@') + 1);
        if (store.find("mailDomains", "maildomain", domain) == null) {
            JSONObject row = new JSONObject();
            row.put("maildomain", domain);
            row.put("receiveprotocol", "imap");
            row.put("receiveadderss", "127.0.0.1");
            row.put("receiveport", String.valueOf(imapsPort));
            row.put("receivessl", 1);
            row.put("smtpaddress", "127.0.0.1");
            row.put("smtpport", String.valueOf(smtpsPort));
            row.put("smtpssl", 1);
            store.add("mailDomains", row);
        }
        return user;
    }

    /** 2102 {domain, corpid}: the settings stored for the domain. */
    private Object domainSettings(Gateway.Call call) {
        JSONObject row = store.find("mailDomains", "maildomain", call.body.getString("domain"));
        if (row == null) {
            return new Gateway.Reply("-2102", "no settings for this domain", null);
        }
        JSONObject settings = new JSONObject(row);
        settings.put("corpid", call.body.getString("corpid"));
        return settings;
    }

    /** 2103 EmailConfig: keeps what the app reports for the account's domain. */
    private Object uploadSettings(Gateway.Call call) {
        JSONObject c = call.body;
        String domain = c.getString("mailDomain");
        JSONObject row = store.find("mailDomains", "maildomain", domain);
        if (row == null) {
            row = store.add("mailDomains", new JSONObject());
            row.put("maildomain", domain);
        }
        row.put("receiveprotocol", c.getString("receiveProtocol"));
        row.put("receiveadderss", c.getString("receiveAdderss"));
        row.put("receiveport", c.getString("receivePort"));
        row.put("receivessl", c.getIntValue("receiveSsl"));
        row.put("smtpaddress", c.getString("smtpAddress"));
        row.put("smtpport", c.getString("smtpPort"));
        row.put("smtpssl", c.getIntValue("smtpSsl"));
        return new JSONObject();
    }

    /**
     * 10000 {userId, flag}: flag "01" (a mailbox bound) gives the points once per user (0000), later
     * binds answer -4006; flag "02" answers -4007 when the user has had them, -4008 when not yet.
     */
    private Object points(Gateway.Call call) {
        String userId = call.body.getString("userId");
        boolean awarded = store.find("mailPoints", "userId", userId) != null;
        if ("01".equals(call.body.getString("flag"))) {
            if (awarded) {
                return new Gateway.Reply("-4006", "points already given", null);
            }
            JSONObject row = new JSONObject();
            row.put("userId", userId);
            row.put("time", System.currentTimeMillis());
            store.add("mailPoints", row);
            return new JSONObject();
        }
        return awarded ? new Gateway.Reply("-4007", "points already given", null)
                : new Gateway.Reply("-4008", "no mailbox bound yet", null);
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Writes GreenMail's certificate to a trust store and points this JVM's SSL at it. */
    private static synchronized void trustServerCertificate() throws Exception {
        KeyStore keys = ((DummySSLServerSocketFactory) DummySSLServerSocketFactory.getDefault()).getKeyStore();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        for (Enumeration<String> aliases = keys.aliases(); aliases.hasMoreElements(); ) {
            String alias = aliases.nextElement();
            trust.setCertificateEntry(alias, keys.getCertificate(alias));
        }
        File file = File.createTempFile("mail-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}

// Mail part of the server stand-in: a GreenMail mail server (IMAPS and SMTPS on 127.0.0.1) holding the
// accounts of table "mailAccounts" with the folders the app uses (INBOX, 已发送, 草稿箱), and the
// gateway functions 2102 (a domain's mail settings), 2103 (settings uploaded by the app, kept per domain)
// and 10000 (the points for binding a mailbox). GreenMail starts when it is first needed (function 2102,
// whose answer points at it, or a test's Mail.of(server)), so servers that never serve mail don't run it.
// GreenMail's certificate is added to the JDK's trusted ones in a trust store this JVM is pointed at
// (javax.net.ssl.trustStore, set once when the first stand-in is made), so the app's SSL mail sessions trust it.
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
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import stubserver.Gateway;
import stubserver.Store;
import stubserver.StubServer;

public class Mail {

    public static final String[] FOLDERS = {"已发送", "草稿箱"};

    private static final Map<StubServer, Mail> MAILS = new ConcurrentHashMap<>();
    private static boolean trusted;

    public GreenMail greenMail;
    public int imapsPort;
    public int smtpsPort;
    private final StubServer server;
    private final Store store;

    private Mail(StubServer server) {
        this.server = server;
        store = server.store;
    }

    public static Mail register(StubServer server) throws Exception {
        trustServerCertificate();
        Mail mail = new Mail(server);
        MAILS.put(server, mail);
        server.onStop(mail::stop);
        server.gateway.on("2102", mail::domainSettings);
        server.gateway.on("2103", mail::uploadSettings);
        server.gateway.on("10000", mail::points);
        return mail;
    }

    /** The mail part of a running stand-in, its GreenMail started. */
    public static Mail of(StubServer server) throws Exception {
        return MAILS.get(server).start();
    }

    /** Starts GreenMail (once) with the accounts of table "mailAccounts". */
    public synchronized Mail start() throws Exception {
        if (greenMail != null) {
            return this;
        }
        imapsPort = freePort();
        smtpsPort = freePort();
        ServerSetup imaps = new ServerSetup(imapsPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS);
        ServerSetup smtps = new ServerSetup(smtpsPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS);
        imaps.setServerStartupTimeout(30000);
        smtps.setServerStartupTimeout(30000);
        GreenMail started = new GreenMail(new ServerSetup[]{imaps, smtps});
        started.start();
        greenMail = started;
        for (JSONObject account : store.rows("mailAccounts")) {
            addAccount(account.getString("email"), account.getString("password"));
        }
        server.log("mail: IMAPS 127.0.0.1:" + imapsPort + ", SMTPS 127.0.0.1:" + smtpsPort);
        return this;
    }

    private synchronized void stop() {
        MAILS.remove(server);
        if (greenMail != null) {
            greenMail.stop();
        }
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

    /** 2102 {domain, corpid}: the settings stored for the domain, none (an empty object) for another. */
    private Object domainSettings(Gateway.Call call) throws Exception {
        start();
        JSONObject row = store.find("mailDomains", "maildomain", call.body.getString("domain"));
        if (row == null) {
            return new JSONObject();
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

    /** Writes the certificates this JVM trusts and GreenMail's to a trust store and points this JVM's SSL at it. */
    private static synchronized void trustServerCertificate() throws Exception {
        if (trusted) {
            return;
        }
        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        TrustManagerFactory jdk = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        jdk.init((KeyStore) null);
        int n = 0;
        for (X509Certificate certificate : ((X509TrustManager) jdk.getTrustManagers()[0]).getAcceptedIssuers()) {
            trust.setCertificateEntry("jdk-" + n++, certificate);
        }
        KeyStore keys = ((DummySSLServerSocketFactory) DummySSLServerSocketFactory.getDefault()).getKeyStore();
        for (Enumeration<String> aliases = keys.aliases(); aliases.hasMoreElements(); ) {
            String alias = aliases.nextElement();
            trust.setCertificateEntry("greenmail-" + alias, keys.getCertificate(alias));
        }
        File file = File.createTempFile("mail-trust", ".jks");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        trusted = true;
    }
}

/*
 * Posts a JSON body over HTTPS, trusting for that connection only the certificate read from the
 * app asset aspire.cer, and returns the response body as text or null on failure. Each call
 * reloads the certificate, builds a fresh SSLContext and opens a new connection. The connection,
 * certificate and response sit in instance fields, so one instance should serve one request at a
 * time.
 */
package com.zentezo.yellowpage.network;

import android.annotation.SuppressLint;

import com.zentezo.yellowpage.main.App;
import com.blueware.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Silences Android lint's TrulyRandom check, raised by the SecureRandom passed to SSLContext.init.
 */
@SuppressLint("TrulyRandom")
public final class SecureHttpClient {

	private HttpsURLConnection connection = null;
	X509Certificate certificate;
	private String response = "";

	TrustManager[] certManagers = new TrustManager[] { new DefaultTrustManager(this) };

	TrustManager[] trustAllManagers = new TrustManager[] { new CertTrustManager(this) };

	public final String postJson(String url, String content) {
		try {
			// a failure while sending is only logged; the response is still read
			try {
				BufferedInputStream bis = new BufferedInputStream(App.getContext().getAssets().open("aspire.cer"));

				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				certificate = (X509Certificate) cf.generateCertificate(bis);
				bis.close();

				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// Loading with a null stream creates an empty key store, so the asset certificate
				// becomes its only trust anchor.
				keyStore.load(null, null);
				keyStore.setCertificateEntry("aspire", certificate);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(keyStore);

				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, tmf.getTrustManagers(), new SecureRandom());

				connection = (HttpsURLConnection) HttpInstrumentation.openConnection(new URL(url).openConnection());
				connection.setSSLSocketFactory(context.getSocketFactory());

				connection.setHostnameVerifier(new HostnameVerifierImpl(this));

				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(40000);
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				connection.setRequestProperty("content-Type", "application/json;charset=utf-8");

				connection.connect();

				OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
				if (content != null) {
					wr.write(content);
				}

				wr.flush();
				wr.close();
			} catch (Exception e) {
				// If certificate loading or SSL setup fails above, no connection is opened, the
				// read below throws NullPointerException and the method returns null.
				e.printStackTrace();
			}
			InputStream reader = connection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int readCount = 0;
			while ((readCount = reader.read(buf)) != -1) {
				bos.write(buf, 0, readCount);
			}
			buf = bos.toByteArray();
			bos.close();
			reader.close();
			// Decodes with the platform default charset even though the request declares utf-8.
			response = new String(buf);
		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		} finally {
			try {
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}

}

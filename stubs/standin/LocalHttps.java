package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * For STAND-INS of outside HTTPS services the app names by URL: a JDK HttpsServer on loopback with
 * its own certificate for the hosts given (made by the JDK's keytool). The hosts reach it when the
 * JVM maps them to a loopback address (-Djdk.net.hosts.file=FILE; the tests' FILE is
 * src/test/resources/hosts); it listens where the first host resolves, so each service can keep
 * its own address, on the port of the URL (443); trustIt() makes this JVM's HTTPS trust only it.
 */
public class LocalHttps {
	public final HttpsServer server;
	public final SSLContext clientContext;
	public final File keyStoreFile;

	public LocalHttps(int port, String... hosts) throws Exception {
		keyStoreFile = File.createTempFile("standin", ".p12");
		keyStoreFile.delete();
		char[] pw = "standin".toCharArray();
		String san = "SAN=dns:" + String.join(",dns:", hosts);
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7", "-dname", "CN=" + hosts[0],
				"-ext", san, "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
				"-storepass", "standin", "-keypass", "standin").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (p.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keys.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pw);
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(kmf.getKeyManagers(), null, null);

		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("api", keys.getCertificate("api"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		clientContext = SSLContext.getInstance("TLS");
		clientContext.init(null, tmf.getTrustManagers(), null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(hosts[0]), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
	}

	/** Makes HTTPS connections of this JVM trust (only) this server's certificate. */
	public void trustIt() {
		HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
	}

	/** Answers an exchange with the status and the bytes (no body when there are none). */
	public static void send(HttpExchange exchange, int status, byte[] out) throws IOException {
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	public void stop() {
		server.stop(0);
		keyStoreFile.delete();
	}
}

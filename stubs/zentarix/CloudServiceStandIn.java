package zentarix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * STAND-IN for the outside cloud sign-in service (https://api.zentarix.com/3.1/public/) that
 * com.garbelio.webcam.utils.ZentarixApiClient calls; the real service cannot be had here. It is a
 * small local HTTPS server answering only the three calls the app makes (POST registration,
 * sessions, roster with form parameters) in the JSON shape the client parses:
 * {"success": bool, "response": {...}}, a failure carrying "code" and "code_alias". Accounts and
 * devices are kept in memory. Codes: 10001 wrong login or password, 10004 login not registered,
 * 10005 already exists (account, or device name on the account), 10016 five failed logins in a row.
 * To reach it, map the code's host to a loopback address (-Djdk.net.hosts.file=FILE, FILE holding
 * "127.0.0.2 api.zentarix.com"; it listens where the host resolves, so other stand-ins keep 127.0.0.1),
 * serve on port 443 and call trustIt(); the URL in the app is unchanged.
 * Its certificate for api.zentarix.com is made by the JDK's keytool.
 */
public final class CloudServiceStandIn implements HttpHandler {
	public static final String HOST = "api.zentarix.com";
	public final HttpsServer server;
	public final SSLContext clientContext;
	public final File keyStoreFile;
	public final Map<String, String> passwords = new HashMap<>();
	public final Map<String, Set<String>> devices = new HashMap<>();
	public final Map<String, Integer> failedLogins = new HashMap<>();
	public final SecureRandom random = new SecureRandom();
	public long nextUin = 100001;

	public CloudServiceStandIn(int port) throws Exception {
		keyStoreFile = File.createTempFile("cloud-standin", ".p12");
		keyStoreFile.delete();
		char[] pw = "standin".toCharArray();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7", "-dname", "CN=" + HOST,
				"-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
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

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		server.createContext("/3.1/public/", this);
		server.start();
	}

	/** Makes HTTPS connections of this JVM trust (only) the stand-in's certificate. */
	public void trustIt() {
		HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
	}

	public void stop() {
		server.stop(0);
		keyStoreFile.delete();
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String call = exchange.getRequestURI().getPath().substring("/3.1/public/".length());
		String answer = "POST".equals(exchange.getRequestMethod()) ? answer(call, form) : null;
		byte[] out = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	public String answer(String call, Map<String, String> form) {
		String login = form.get("login");
		String password = form.get("password");
		switch (call) {
		case "registration":
			if (login == null || login.isEmpty() || password == null || password.isEmpty())
				return failure(10002, "BAD_PARAMETERS");
			if (passwords.containsKey(login))
				return failure(10005, "ALREADY_EXISTS");
			passwords.put(login, password);
			devices.put(login, new HashSet<>());
			return "{\"success\":true,\"response\":{}}";
		case "sessions":
			int failed = failedLogins.getOrDefault(login, 0);
			if (failed >= 5)
				return failure(10016, "TOO_FREQUENT");
			if (password == null || !password.equals(passwords.get(login))) {
				failedLogins.put(login, failed + 1);
				return failure(10001, "LOGIN_FAILED");
			}
			failedLogins.remove(login);
			return "{\"success\":true,\"response\":{\"session_id\":\"" + token() + "\"}}";
		case "roster":
			if (!passwords.containsKey(login))
				return failure(10004, "NOT_REGISTERED");
			if (form.get("name") == null || !devices.get(login).add(form.get("name")))
				return failure(10005, "ALREADY_EXISTS");
			return "{\"success\":true,\"response\":{\"uin\":" + (nextUin++) + ",\"password\":\"" + token() + "\"}}";
		}
		return null;
	}

	public String failure(int code, String alias) {
		return "{\"success\":false,\"response\":{\"code\":" + code + ",\"code_alias\":\"" + alias + "\"}}";
	}

	public String token() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	/** For a run by hand: serves on the port given (443 by default) until the process ends. */
	public static void main(String[] args) throws Exception {
		CloudServiceStandIn s = new CloudServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 443);
		System.out.println("cloud service stand-in on port " + s.server.getAddress().getPort() + ", certificate in " + s.keyStoreFile);
	}
}

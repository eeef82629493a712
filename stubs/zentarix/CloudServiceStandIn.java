package zentarix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.LocalHttps;

/**
 * STAND-IN for the outside cloud sign-in service (https://api.zentarix.com/3.1/public/) that
 * com.garbelio.webcam.utils.ZentarixApiClient calls; the real service cannot be had here. It is a
 * small local HTTPS server answering only the three calls the app makes (POST registration,
 * sessions, roster with form parameters) in the JSON shape the client parses:
 * {"success": bool, "response": {...}}, a failure carrying "code" and "code_alias". Accounts and
 * devices are kept in memory. Codes: 10001 wrong login or password, 10004 login not registered,
 * 10005 already exists (account, or device name on the account), 10016 five failed logins in a row.
 * It is a LocalHttps for api.zentarix.com: the tests' hosts file maps that host to 127.0.0.2, it serves
 * on port 443 and trustIt() makes the test JVM trust its certificate; the URL in the app is unchanged.
 */
public final class CloudServiceStandIn extends LocalHttps implements HttpHandler {
	public static final String HOST = "api.zentarix.com";
	public final Map<String, String> passwords = new HashMap<>();
	public final Map<String, Set<String>> devices = new HashMap<>();
	public final Map<String, Integer> failedLogins = new HashMap<>();
	public final SecureRandom random = new SecureRandom();
	public long nextUin = 100001;

	public CloudServiceStandIn(int port) throws Exception {
		super(port, HOST);
		server.createContext("/3.1/public/", this);
		server.start();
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
		send(exchange, answer == null ? 404 : 200, out);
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
		return String.format("%016x%016x", random.nextLong(), random.nextLong());
	}

	/** For a run by hand: serves on the port given (443 by default) until the process ends. */
	public static void main(String[] args) throws Exception {
		CloudServiceStandIn s = new CloudServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 443);
		System.out.println("cloud service stand-in on port " + s.server.getAddress().getPort() + ", certificate in " + s.keyStoreFile);
	}
}

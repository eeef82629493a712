package dropbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.LocalHttps;

/**
 * STAND-IN for Dropbox's API servers (api.dropboxapi.com and content.dropboxapi.com), which cannot
 * be reached here. A small local HTTPS server answering only the calls that
 * com.garbelio.ipwebcamftp.services.DropboxService makes through the Dropbox SDK, in the SDK's wire
 * shapes: files/list_folder (first page only), get_metadata, create_folder_v2 and delete_v2 (JSON
 * bodies), files/upload and files/download (argument in the Dropbox-API-Arg header, file bytes in
 * the body). Files and folders are stored for real below a directory; only requests carrying the
 * one access token it was given are served (else 401); a missing path answers 409 with the
 * route's not_found error, an existing folder to create its conflict error.
 * To reach it, map both hosts to 127.0.0.3 (-Djdk.net.hosts.file), serve on port 443 and call
 * trustIt() (see LocalHttps); the SDK's hosts are unchanged.
 */
public final class DropboxApiStandIn extends LocalHttps implements HttpHandler {
	public final File root;
	public final String token;

	public DropboxApiStandIn(File root, String token, int port) throws Exception {
		super(port, "api.dropboxapi.com", "content.dropboxapi.com");
		this.root = root;
		this.token = token;
		server.createContext("/2/files/", this);
		server.start();
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			reply(exchange, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String call = exchange.getRequestURI().getPath().substring("/2/files/".length());
		String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
		try {
			String path = new JSONObject(arg != null ? arg : new String(body, StandardCharsets.UTF_8)).getString("path");
			File file = new File(root, path);
			if ("upload".equals(call)) {
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), body);
				reply(exchange, 200, metadata(file, path).toString().getBytes(StandardCharsets.UTF_8));
			} else if ("create_folder_v2".equals(call) && file.exists()) {
				error(exchange, "{\".tag\":\"path\",\"path\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"folder\"}}}");
			} else if (!"create_folder_v2".equals(call) && (!file.exists() || path.isEmpty() && !"list_folder".equals(call))) {
				error(exchange, "delete_v2".equals(call) ? "{\".tag\":\"path_lookup\",\"path_lookup\":{\".tag\":\"not_found\"}}"
						: "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}");
			} else if ("download".equals(call)) {
				exchange.getResponseHeaders().add("Dropbox-API-Result", metadata(file, path).toString());
				exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
				reply(exchange, 200, Files.readAllBytes(file.toPath()));
			} else if ("list_folder".equals(call)) {
				JSONArray entries = new JSONArray();
				for (String name : file.list())
					entries.put(metadata(new File(file, name), path + "/" + name));
				reply(exchange, 200, new JSONObject().put("entries", entries).put("cursor", "c").put("has_more", false).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				JSONObject meta = metadata(file, path);
				if ("create_folder_v2".equals(call))
					file.mkdirs();
				if ("delete_v2".equals(call))
					delete(file);
				reply(exchange, 200, ("get_metadata".equals(call) ? meta : new JSONObject().put("metadata", meta)).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			reply(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A file's or folder's metadata as the SDK reads it. */
	public JSONObject metadata(File file, String path) throws JSONException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		JSONObject meta = new JSONObject().put(".tag", file.isDirectory() ? "folder" : "file").put("name", name)
				.put("id", "id:" + path).put("path_lower", path.toLowerCase(Locale.ROOT)).put("path_display", path);
		if (file.isDirectory())
			return meta;
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		String time = utc.format(new Date(file.lastModified()));
		return meta.put("client_modified", time).put("server_modified", time)
				.put("rev", String.format("%016x", file.lastModified())).put("size", file.length());
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	void error(HttpExchange exchange, String error) throws IOException {
		reply(exchange, 409, ("{\"error_summary\":\"\",\"error\":" + error + "}").getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange exchange, int status, byte[] out) throws IOException {
		if (exchange.getResponseHeaders().getFirst("Dropbox-API-Result") == null)
			exchange.getResponseHeaders().add("Content-Type", "application/json");
		send(exchange, status, out);
	}
}

/*
 * Stand-in for Google Drive's REST service, which can't be reached here: a small HTTP server on
 * loopback answering what the app's GoogleDriveService sends through the Drive client. GET
 * drive/v3/about gives the storage quota; files.create comes as a resumable upload: a POST to
 * upload/drive/v3/files?uploadType=resumable with the metadata starts a session, PUTs with a
 * Content-Range carry the chunks (308 with the Range received until the last) and the last one
 * stores the file and answers its metadata. Requests must carry a token that the token service
 * stand-in (GoogleAuthUtil) issued. Each stored file lies in the app's "drive" folder as its bytes
 * (named by its id) and its metadata (<id>.json); DriveDocumentsProvider offers them as documents.
 * The app is pointed at it through the setting pref_drive_root_url; Google's address stays the
 * default.
 */
package driveapi;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class DriveApiServer {

	/** The storage of a free Drive account, 15 GiB. */
	private static final long FREE_QUOTA = 15L << 30;
	private static final String UPLOAD_PATH = "/upload/drive/v3/files";
	private static final String METADATA_SUFFIX = ".json";
	private static final Pattern UPLOAD_ID = Pattern.compile("upload_id=(\\w+)");
	private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:\\*|(\\d+)-\\d+)/(\\*|\\d+)");
	private static final JsonFactory JSON = GsonFactory.getDefaultInstance();

	private final HttpServer server;
	private final java.io.File folder;
	private volatile long quotaLimit = FREE_QUOTA;
	private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

	/** A resumable upload under way: the metadata it started with and the bytes received. */
	private static final class Upload {
		final File metadata;
		final ByteArrayOutputStream received = new ByteArrayOutputStream();

		Upload(File metadata) {
			this.metadata = metadata;
		}
	}

	/** Starts the server on a free loopback port, storing into the app's "drive" folder. */
	public DriveApiServer(Context context) throws IOException {
		folder = folder(context);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The root URL the setting takes, e.g. "http://127.0.0.1:41234/". */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Sets the storage limit of the account, as the quota reports it. */
	public void setQuotaLimit(long bytes) {
		quotaLimit = bytes;
	}

	/** Stores a file in the root folder of the Drive and returns its metadata with its new id. */
	public File store(File metadata, byte[] content) throws IOException {
		String id = UUID.randomUUID().toString().replace("-", "");
		metadata.setId(id);
		if (metadata.getParents() == null) {
			metadata.setParents(Collections.singletonList("root"));
		}
		Files.write(new java.io.File(folder, id).toPath(), content);
		Files.write(new java.io.File(folder, id + METADATA_SUFFIX).toPath(), JSON.toByteArray(metadata));
		return metadata;
	}

	static java.io.File folder(Context context) {
		return context.getDir("drive", Context.MODE_PRIVATE);
	}

	static List<String> ids(java.io.File folder) {
		List<String> ids = new ArrayList<>();
		for (String name : folder.list()) {
			if (name.endsWith(METADATA_SUFFIX)) {
				ids.add(name.substring(0, name.length() - METADATA_SUFFIX.length()));
			}
		}
		return ids;
	}

	static File metadata(java.io.File folder, String id) throws IOException {
		java.io.File file = new java.io.File(folder, id + METADATA_SUFFIX);
		if (!file.isFile()) {
			throw new FileNotFoundException(id);
		}
		return JSON.fromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), File.class);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String path = exchange.getRequestURI().getPath();
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			if (authorization == null || !GoogleAuthUtil.isIssued(authorization.replaceFirst("^Bearer ", ""))) {
				send(exchange, 401, null);
			} else if (path.equals("/drive/v3/about") && exchange.getRequestMethod().equals("GET")) {
				long usage = 0;
				for (String id : ids(folder)) {
					usage += new java.io.File(folder, id).length();
				}
				send(exchange, 200, new About().setStorageQuota(new About.StorageQuota().setLimit(quotaLimit).setUsage(usage)));
			} else if (path.equals(UPLOAD_PATH) && query.contains("uploadType=resumable")) {
				Matcher uploadId = UPLOAD_ID.matcher(query);
				if (uploadId.find()) {
					receiveChunk(exchange, uploadId.group(1));
				} else {
					startUpload(exchange);
				}
			} else {
				// Every other call, files.list and files.get among them, gets 404 here, unlike
				// Drive.
				send(exchange, 404, null);
			}
		} finally {
			exchange.close();
		}
	}

	private void startUpload(HttpExchange exchange) throws IOException {
		String body = new String(readBody(exchange), StandardCharsets.UTF_8);
		File metadata = body.isEmpty() ? new File() : JSON.fromString(body, File.class);
		String id = UUID.randomUUID().toString().replace("-", "");
		uploads.put(id, new Upload(metadata));
		exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
				+ UPLOAD_PATH + "?uploadType=resumable&upload_id=" + id);
		send(exchange, 200, null);
	}

	private void receiveChunk(HttpExchange exchange, String id) throws IOException {
		Upload upload = uploads.get(id);
		String contentRange = exchange.getRequestHeaders().getFirst("Content-Range");
		Matcher range = CONTENT_RANGE.matcher(contentRange == null ? "" : contentRange);
		if (upload == null || !range.matches()) {
			send(exchange, upload == null ? 404 : 400, null);
			return;
		}
		byte[] chunk = readBody(exchange);
		synchronized (upload) {
			// a chunk that doesn't continue what was received is dropped; the 308 tells where to go on
			if (range.group(1) != null && Long.parseLong(range.group(1)) == upload.received.size()) {
				upload.received.write(chunk);
			}
			// The file is stored even past quotaLimit; Drive refuses such an upload with 403
			// storageQuotaExceeded.
			if (!range.group(2).equals("*") && Long.parseLong(range.group(2)) == upload.received.size()) {
				uploads.remove(id);
				send(exchange, 200, store(upload.metadata, upload.received.toByteArray()));
			} else {
				if (upload.received.size() > 0) {
					exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.received.size() - 1));
				}
				send(exchange, 308, null);
			}
		}
	}

	private static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream body = exchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			body = new GZIPInputStream(body);
		}
		return body.readAllBytes();
	}

	private static void send(HttpExchange exchange, int status, Object json) throws IOException {
		if (json == null) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		byte[] body = JSON.toByteArray(json);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}
}

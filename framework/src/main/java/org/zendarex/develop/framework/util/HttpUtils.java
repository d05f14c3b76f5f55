/*
 * Opens a URL connection with fixed timeouts and optional basic authentication, and checks the
 * HTTP status. It then either reads the whole body as text or streams it to a file. Both public
 * methods go through open, so the status check happens before any body is read.
 */
package org.zendarex.develop.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

/**
 * Fetches files over HTTP(S), with basic authentication when a user is given.
 */
public class HttpUtils {

	/**
	 * In milliseconds, applied both to connecting and to each read.
	 */
	private static final int TIMEOUT_MILLIS = 30000;

	/**
	 * The text of the file at url, in charset (or the charset the server names, else UTF-8).
	 */
	public static String getStringOfHTTPFile(String url, String user, String password, String charset)
			throws IOException {
		URLConnection connection = open(url, user, password);
		String cs = charset;
		// An explicit charset wins over the Content-Type parameter; a charset name the JVM does
		// not know makes Charset.forName throw an unchecked exception.
		if (cs == null)
			cs = charsetOf(connection.getContentType());
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read blocks until it has at least one byte or returns -1 at the end, so > 0 ends the
			// loop only at the end of the stream.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return new String(out.toByteArray(), cs != null ? Charset.forName(cs) : StandardCharsets.UTF_8);
		}
	}

	/**
	 * Downloads the file at url to filePath, replacing it.
	 */
	public static void getFileOfHTTP(String url, String user, String password, String filePath) throws IOException {
		File file = new File(filePath);
		// The folder is created before connecting, so it exists even when the request then fails.
		FileUtils.readyToDir(file.getAbsoluteFile().getParentFile());
		URLConnection connection = open(url, user, password);
		try (InputStream in = connection.getInputStream()) {
			// REPLACE_EXISTING lets a new download overwrite an earlier file at the same path.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static URLConnection open(String url, String user, String password) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		if (user != null) {
			// A null password is sent as empty, so the token becomes the user name followed by a
			// colon.
			String token = user + ":" + (password == null ? "" : password);
			// The Basic scheme sends user:password as Base64 of its UTF-8 bytes.
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
		}
		if (connection instanceof HttpURLConnection) {
			// getResponseCode sends the request and reads the status line, so a status such as 404
			// surfaces here as an IOException before any body is read.
			int status = ((HttpURLConnection) connection).getResponseCode();
			if (status >= 400)
				throw new IOException("HTTP " + status + " for " + url);
		}
		return connection;
	}

	private static String charsetOf(String contentType) {
		if (contentType == null)
			return null;
		// Parameters are split on ';'. For text/html; charset="UTF-8", the quotes are stripped and
		// UTF-8 is returned.
		for (String part : contentType.split(";")) {
			String p = part.trim();
			if (p.toLowerCase().startsWith("charset="))
				return p.substring(8).replace("\"", "").trim();
		}
		return null;
	}
}

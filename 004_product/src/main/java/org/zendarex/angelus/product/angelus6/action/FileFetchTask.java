/*
 * Downloads server files over HTTP as a Runnable and hands the collected results to a
 * ResultTabComposite on the SWT display thread. Callers set the connection fields, register each
 * file path with its type through putFileType, and then run the task. run fetches every registered
 * path in turn. Only after all of them finish, and only when a result target is set, does it post
 * one receive call with the whole results map. Each fetch sends the level, server, instance, uuid
 * and path as query parameters. The results map collects a TkprofResult, the file text, or the
 * Exception that stopped that path.
 */
package org.zendarex.angelus.product.angelus6.action;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.zip.GZIPInputStream;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.angelus6.comparison.ResultTabComposite;
import org.zendarex.develop.framework.util.Utils;
import org.eclipse.swt.widgets.Display;

/**
 * Not synchronized: the fields are meant to be set before run starts, and results is read on the
 * display thread only after every fetch has finished.
 */
public class FileFetchTask implements Runnable {
	/**
	 * File type that makes fetchFile deserialize the response as a TkprofResult; any other
	 * registered type value is read as text.
	 */
	public static final int TYPE_TKPROF = 1;

	private ResultTabComposite resultTarget = null;
	/**
	 * Kept so the anonymous Runnable in run can pass this task to receive, because this inside
	 * that Runnable refers to the Runnable itself.
	 */
	private FileFetchTask self = null;
	private String baseUrl = null;
	private int level = -1;
	private String host = null;
	private String server = null;
	private String instance = null;
	private String database = null;
	private String account = null;
	private String sessionId = null;
	private String uuid = null;
	private String fileName = null;
	private Integer tag = null;
	/**
	 * Set when a connection cannot be opened; every later path in the same run then returns
	 * without a request and without a results entry.
	 */
	private boolean aborted = false;

	// File Fetch 작업 할 File List
	private HashMap<String, Integer> fileTypes = new HashMap<>();
	/**
	 * Keyed by file path for text and errors, but by sessionId + "_" + uuid for a TkprofResult;
	 * values are String, TkprofResult or Exception.
	 */
	private HashMap<String, Object> results = new HashMap<>();

	public FileFetchTask() {
		super();
		self = this;
	}

	public void setResultTarget(ResultTabComposite resultTarget) {
		this.resultTarget = resultTarget;
	}

	/**
	 * Appends the servlet path, so setBaseUrl("X") stores "X/GetFile"; calling it is required,
	 * since fetchFile does nothing while baseUrl is null.
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl + "/GetFile";
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return this.level;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return this.host;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getServer() {
		return this.server;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public String getInstance() {
		return this.instance;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getDatabase() {
		return this.database;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return this.account;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return this.uuid;
	}

	public void putFileType(String filePath, int fileType) {
		this.fileTypes.put(filePath, fileType);
	}

	/**
	 * Only for paths registered through putFileType: an unknown path returns null from the map,
	 * which throws NullPointerException when unboxed to int.
	 */
	public int getFileType(String filePath) {
		return this.fileTypes.get(filePath);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Integer getTag() {
		return tag;
	}

	public void setTag(Integer tag) {
		this.tag = tag;
	}

	@Override
	public void run() {
		// HashMap iteration, so files are fetched in no guaranteed order, one after another on the
		// thread that runs this task.
		for (String filePath : this.fileTypes.keySet()) {
			this.fetchFile(filePath, this.fileTypes.get(filePath));
		}

		// SWT widgets may only be touched on the display thread, so the results are handed over
		// through asyncExec rather than by calling receive here.
		if (this.resultTarget != null) {
			Display display = WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay();

			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					resultTarget.receive(self, results);
				}
			});
		}
	}

	private void fetchFile(String filePath, int fileType) {
		if (filePath == null)
			return;

		// LinkedHashMap keeps insertion order, so the query always reads level, server, instance,
		// uuid, filePath.
		LinkedHashMap<String, Object> values = new LinkedHashMap<>();
		values.put("level", this.level);
		values.put("server", this.server);
		values.put("instance", this.instance);
		values.put("uuid", this.uuid);
		values.put("filePath", filePath);

		// The suffix alone decides whether the response body is wrapped in a GZIPInputStream.
		boolean isGZip = filePath.endsWith(".gz");

		if (this.baseUrl != null) {
			try {
				String url = this.baseUrl;
				StringBuffer params = new StringBuffer();
				Iterator<String> it = values.keySet().iterator();
				while (it.hasNext()) {
					try {
						String key = it.next();
						String value = Utils.getStringValue(values.get(key), "null");
						if (params.length() > 0) {
							params.append("&");
						}

						params.append(key);
						params.append("=");
						// With level 2, server s1, instance i1, uuid u1 and path a/b.gz the query
						// becomes level=2&server=s1&instance=i1&uuid=u1&filePath=a%2Fb.gz, since
						// URLEncoder turns '/' into %2F and a space into '+'.
						params.append(URLEncoder.encode(value, "utf-8"));
					} catch (Exception e) {
						// An encoding failure records the exception for this path and skips the
						// request.
						this.results.put(filePath, e);
						return;
					}
				}

				if (params != null && params.length() > 0) {
					url = url + "?" + params.toString();
				}

				if (this.aborted) {
					return;
				} else {
					HttpURLConnection connection = null;
					// Opened as a POST with no body written; all parameters travel in the query
					// string.
					connection = this.openConnection2(url, "POST", "application/binary");

					// A null connection means openConnection2 failed to connect; the flag stops
					// the remaining paths of this run from trying again.
					if (connection == null) {
						this.aborted = true;
						Exception e = new Exception("Angelus6 Respository\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.");
						this.results.put(filePath, e);
					} else {
						int resopnseCode = connection.getResponseCode();
						InputStream is = null;
						try {
							if (resopnseCode == HttpURLConnection.HTTP_OK) {
								if (fileType == FileFetchTask.TYPE_TKPROF) {
									ObjectInputStream ois = new ObjectInputStream(
											isGZip ? new GZIPInputStream(connection.getInputStream()) : connection.getInputStream()) {
										@Override
										protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
											// Class names outside the accepted list abort
											// readObject with InvalidClassException, which the
											// outer catch records for this path.
											if (!isAcceptedResultClass(desc.getName())) {
												throw new InvalidClassException(desc.getName(), "Unexpected class in result stream");
											}
											return super.resolveClass(desc);
										}
									};
									Object obj = ois.readObject();

									if (obj instanceof TkprofResult) {
										TkprofResult tkprofResult = (TkprofResult) obj;

										// Stored under the session and uuid, not the file path,
										// and ResultTabComposite uses this key as the tab title;
										// an object of any other class leaves no entry.
										this.results.put(this.sessionId + "_" + this.uuid, tkprofResult);
									}
								} else {
									is = (isGZip ? new GZIPInputStream(connection.getInputStream()) : connection.getInputStream());

									StringWriter sw = new StringWriter();
									int length = 4096;
									int len;
									char[] buffer = new char[length];

									try {
										// InputStreamReader uses the platform default charset; the
										// body is copied in chunks of up to 4096 chars into the
										// writer.
										BufferedReader reader = new BufferedReader(new InputStreamReader(is));
										while ((len = reader.read(buffer)) != -1) {
											sw.write(buffer, 0, len);
										}

										sw.flush();

										this.results.put(filePath, sw.toString());
									} catch (Exception e) {
										this.results.put(filePath, e);
									}
								}
							} else {
								// Any status other than 200 is recorded as an exception that
								// carries the code.
								Exception e = new Exception("File Receive response code is abnormal (" + resopnseCode + ")");
								this.results.put(filePath, e);
							}
						} catch (Exception e) {
							throw e;
						} finally {
							// Only the text branch assigns is; disconnect runs for both branches.
							if (is != null) {
								try {
									is.close();
								} catch (Exception e) {
								}
							}
							if (connection != null) {
								connection.disconnect();
							}
						}
					}
				}
			} catch (Exception e) {
				this.results.put(filePath, e);
				return;
			}
		}

	}

	/**
	 * Accepts a serialized class name by its package prefix. Leading '[' array markers are
	 * stripped first. A single remaining char is a primitive element, for example "[I" gives "I".
	 * An object element such as "[Ljava.lang.String;" becomes "java.lang.String" before the prefix
	 * check.
	 */
	private static boolean isAcceptedResultClass(String className) {
		String name = className;
		while (name.startsWith("[")) {
			name = name.substring(1);
		}
		if (name.length() == 1) {
			return true;
		}
		if (name.startsWith("L") && name.endsWith(";")) {
			name = name.substring(1, name.length() - 1);
		}
		return name.startsWith("org.zendarex.angelus.oracle.tkprof.") || name.startsWith("org.zendarex.develop.framework.util.sql.") || name.startsWith("java.lang.") || name.startsWith("java.util.")
				|| name.startsWith("java.math.") || name.startsWith("java.sql.");
	}

	/**
	 * Returns an opened connection, or null when URL parsing, opening or connecting throws; the
	 * connect timeout is 3000 ms and no read timeout is set.
	 */
	private HttpURLConnection openConnection2(String url, String method, String requestContentType) {
		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Connection", "Keep-Alive");

			// Fallback content type for a null argument; fetchFile always passes
			// "application/binary".
			if (requestContentType == null) {
				requestContentType = "application/text";
			}

			connection.setRequestProperty("Content-Type", requestContentType);
			connection.setConnectTimeout(3000);
			connection.connect();
		} catch (Exception e) {
			connection = null;
		}

		return connection;
	}
}

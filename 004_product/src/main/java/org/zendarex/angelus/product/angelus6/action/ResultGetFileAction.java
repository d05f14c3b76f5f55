/*
 * Fetches registered files from a remote HTTP service on a background thread and hands the outcome
 * to an IResultTarget. Callers set the base URL and request fields, register each path with a type
 * through addFileName, then run the object. run calls getFile for every path, and getFile stores
 * decoded content or an Exception in resultMap. run then posts the whole map to the target on the
 * SWT display thread.
 */
package org.zendarex.angelus.product.angelus6.action;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.IOException;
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
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.framework.util.Utils;

public class ResultGetFileAction implements Runnable {

	/**
	 * Type code for which getFile deserializes the response; any other type reads it as text.
	 */
	public static final int TYPE_OBJECT = 1;

	private IResultTarget 					target 			= null;
	
	/**
	 * Lets the anonymous Runnable in run pass this action to the target.
	 */
	private ResultGetFileAction 			self 			= null;

	private String 							httpURL 		= null;
	private int 							level 			= -1;
	private String 							levelStr 		= null;
	private String 							server 			= null;
	private String 							instance 		= null;
	private String 							dbServer 		= null;
	private String 							dbInstance 		= null;
	private String 							tranId 			= null;
	private String 							uuid 			= null;
	private String							sqlId			= null;
	private Integer							hashValue		= null;
	/**
	 * Once a connection fails this stays true, and getFile then sends no request and records
	 * nothing for any later path on this instance.
	 */
	private boolean							isConnectError	= false;

	/** 수신 파일별 유형 저장. 파일경로, 파일유형(type) */
	private HashMap<String,Integer> 		fileMap 		= new HashMap<String,Integer>();
	/** 수신한 File의 처리 결과 저장. 파일경로, 처리결과 */
	private HashMap<String,Object> 			resultMap 		= new HashMap<String,Object>();

	public ResultGetFileAction() {
		super();
		self = this;
	}

	public void setTarget(IResultTarget target) {
		this.target = target;
	}

	public void setHttpURL(String httpURL) {
		// /GetFile is appended to the given value, so pass the base URL alone.
		this.httpURL = httpURL + "/GetFile";
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevelString(String levelStr) {
		this.levelStr = levelStr;
	}

	public String getLevelString() {
		return this.levelStr;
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

	public void setDBServer(String dbServer) {
		this.dbServer = dbServer;
	}

	public String getDBServer() {
		return this.dbServer;
	}

	public void setDBInstance(String dbInstance) {
		this.dbInstance = dbInstance;
	}
	
	public String getDBInstance() {
		return this.dbInstance;
	}

	public void setTranId(String tranId) {
		this.tranId = tranId;
	}

	public String getTranID() {
		return this.tranId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void addFileName(String fileName, int type) {
		this.fileMap.put(fileName, type);
	}

	public int getFileType(String fileName) {
		// Unboxing means a name never added through addFileName throws NullPointerException.
		return this.fileMap.get(fileName);
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}
	
	public Integer getHashValue() {
		return hashValue;
	}

	public void setHashValue(Integer hashValue) {
		this.hashValue = hashValue;
	}

	public void run() {
		String filePath;
		int type;
		// Paths are fetched one at a time on the calling thread, in unspecified HashMap order.
		Iterator<String> iter = fileMap.keySet().iterator();
		while (iter.hasNext()) {
			filePath = iter.next();
			type = fileMap.get(filePath);
			getFile(filePath, type);
		}
		
		if (target != null) {
			// SWT widgets may only be touched on the display thread, so receive is queued with
			// asyncExec rather than called here.
			PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(
				new Runnable() {
					public void run() {
						target.receive(self, resultMap);
					}
				}
			);
		}
	}

	private void getFile(String filePath, int type) {
		if (filePath == null) {
			return;
		}

		// LinkedHashMap fixes the query order, e.g. ?level=3&server=...&filePath=a.gz, each value
		// URL-encoded as UTF-8.
		LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
		paramMap.put("level", level);
		paramMap.put("server", server);
		paramMap.put("instance", instance);
		paramMap.put("uuid", uuid);
		paramMap.put("filePath", filePath);
		String openURL;
		// A .gz suffix marks a gzip body, which both branches unwrap with GZIPInputStream.
		boolean isCompress = filePath.endsWith(".gz");
		if (httpURL != null) {
			try {
				openURL = httpURL;
				StringBuffer paramSB = new StringBuffer();
				Iterator<String> iter = paramMap.keySet().iterator();
				while (iter.hasNext()) {
					try {
						String key = iter.next();
						String value = Utils.getStringValue(paramMap.get(key), "null");
						if (paramSB.length() > 0) {
							paramSB.append("&");
						}
						paramSB.append(key);
						paramSB.append("=");
						paramSB.append(URLEncoder.encode(value, "utf-8"));
					}
					catch(Exception e) {
						resultMap.put(filePath, e);
						return;
					}
				}
				if (paramSB != null && paramSB.length() > 0) {
					openURL = openURL + "?" + paramSB.toString();
				}
				if (!isConnectError) {
					// POST with no body written; every parameter travels in the query string.
					HttpURLConnection conn = getHttpConnection(openURL, "POST", "application/binary");
					if (conn != null) {
						int rc = conn.getResponseCode();
						InputStream is = null;
						try {
							if (rc == HttpURLConnection.HTTP_OK) {
								if (type == TYPE_OBJECT) {
									// Each class in the stream, nested ones included, is checked
									// by isAllowedClass before loading. A rejected name aborts
									// readObject with InvalidClassException, which the outer catch
									// records for this path.
									ObjectInputStream ois = new ObjectInputStream(isCompress ? new GZIPInputStream(conn.getInputStream()) : conn.getInputStream()) {
										@Override
										protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
											if (!isAllowedClass(desc.getName())) {
												throw new InvalidClassException(desc.getName(), "Unexpected class in result file");
											}
											return super.resolveClass(desc);
										}
									};
									Object obj = ois.readObject();
									// A TkprofResult is stored under tranId_uuid, not the file
									// path, and the receiver uses that key as a tab title; any
									// other object leaves no entry.
									if (obj instanceof TkprofResult) {
										TkprofResult result = (TkprofResult) obj;
										resultMap.put(tranId+"_"+uuid, result);
									}
								}
								else {
									is = isCompress ? new GZIPInputStream(conn.getInputStream()) : conn.getInputStream();
									StringWriter sw = new StringWriter();
									final int TRANSFER_SIZE = 4096;
									int readBytes = 0;
									char[] rdBuffer = new char[TRANSFER_SIZE];
									
									try {
										// Decodes with the platform default charset, copying 4096
										// chars at a time.
										BufferedReader br = new BufferedReader(new InputStreamReader(is));
										while ((readBytes = br.read(rdBuffer)) != -1) {
											sw.write(rdBuffer, 0, readBytes);
										}
										sw.flush();
										resultMap.put(filePath, sw.toString());
										// finally still runs after this return, closing the stream
										// and disconnecting.
										return;
									}
									catch(Exception e) {
										resultMap.put(filePath, e);
									}
								}
							}
							else {
								Exception e = new Exception("File Receive response code is abnormal ("+rc+")");
								resultMap.put(filePath, e);
							}
						}
						catch(Exception e) {
							// Rethrown so the outer catch records it for this path after finally
							// has cleaned up.
							throw e;
							
						}
						finally {
							if (is != null) {
								try {
									is.close();
								}
								catch(Exception e) { }
							}
							if (conn != null) {
								conn.disconnect();
							}
						}
					}
					else {
						// Null means getHttpConnection failed; the flag stops requests for the
						// remaining paths.
						isConnectError = true;
						Exception e = new Exception("Angelus6 Respository로 부터 성능 정보를 가져올 수 없습니다.");
						resultMap.put(filePath, e);
					}
				}
			}
			catch(Exception e) {
				resultMap.put(filePath, e);
			}
		}
	}

	private static boolean isAllowedClass(String name) {
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (n.length() == 1) {
			return true;
		}
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		if (n.startsWith("java.lang.")) {
			return n.indexOf('.', "java.lang.".length()) < 0;
		}
		return n.startsWith("org.zendarex.") || n.startsWith("java.util.") || n.startsWith("java.math.") || n.startsWith("java.sql.");
	}

	/**
	 * Uses a 3000 ms connect timeout and defaults the content type to application/text; any
	 * failure returns null instead of throwing.
	 */
	private HttpURLConnection getHttpConnection(final String httpURL, final String reqMethod, String contentType) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(httpURL).openConnection();
			conn.setRequestMethod(reqMethod);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Connection","Keep-Alive");
			if (contentType == null) {
				contentType = "application/text";
			}
			conn.setRequestProperty("Content-Type",contentType);
			conn.setConnectTimeout(3000);
			conn.connect();
		}
		catch( Exception e) {
			conn = null;
		}
		return conn;
	}

}

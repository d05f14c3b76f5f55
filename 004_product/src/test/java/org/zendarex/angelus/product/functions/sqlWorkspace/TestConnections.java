/*
 * Builds and registers a ConnectionInfo for one of the two local test servers, shared by the
 * workspace, iterator, explain and migrate tests. Every call starts the platform, builds a new
 * info of the kind asked for with its connection history and asks for its catalog connection. It
 * then puts the info into PluginInstance under its connection key, where the views under test look
 * it up.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace;

import java.util.HashMap;
import java.util.Properties;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.TestPlatform;
import org.zendarex.angelus.product.connections.dialog.ConnectInputComposite;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMARIADB;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoPOSTGRES;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoMARIADB;
import org.zendarex.angelus.product.core.info.ConnectionInfoPOSTGRES;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;

/**
 * Opens a connection the way the connection dialog does (properties, history entry, catalog
 * connection, registration under its key) on the local test servers: database, user and password
 * "angelus_test" on 127.0.0.1 (PostgreSQL 5432, MariaDB 3306), in the program started by
 * TestPlatform.
 */
public class TestConnections {

	public static ConnectionInfo postgres() throws Exception {
		// In open, 6 selects the PostgreSQL classes.
		return open(6, "5432");
	}

	public static ConnectionInfo mariadb() throws Exception {
		// In open, 5, like any value other than 6, takes the MariaDB branch.
		return open(5, "3306");
	}

	private static ConnectionInfo open(int kindOfDB, String port) throws Exception {
		// Started before PluginInstance is used, so the instance below is the one of that program.
		TestPlatform.start();
		PluginInstance pluginInstance = PluginInstance.getInstance();

		// The connection dialog's parameters for the history entry; the alias "test" + kind gives
		// "test6" or "test5", the same names passed to the constructors below.
		HashMap paramMap = new HashMap();
		paramMap.put(ConnectInputComposite.PARAMKEY_KINDOFDB, Integer.valueOf(kindOfDB));
		paramMap.put(ConnectInputComposite.PARAMKEY_ALIAS, "test" + kindOfDB);
		paramMap.put(ConnectInputComposite.PARAMKEY_ADDRESS, "127.0.0.1");
		paramMap.put(ConnectInputComposite.PARAMKEY_PORT, port);
		paramMap.put(ConnectInputComposite.PARAMKEY_DATABASE, "angelus_test");
		paramMap.put(ConnectInputComposite.PARAMKEY_USER, "angelus_test");

		Properties connProp = new Properties();
		connProp.put("user", "angelus_test");
		connProp.put("password", "angelus_test");
		// No SSH tunnel: the connection goes straight to 127.0.0.1.
		connProp.put("isSSH", Boolean.FALSE);

		ConnectionInfo connInfo;
		if (kindOfDB == 6) {
			connInfo = new ConnectionInfoPOSTGRES("test6", "127.0.0.1", port, "angelus_test", connProp, true);
			connInfo.setConnectionHistory(new ConnectionHistoryInfoPOSTGRES(paramMap));
		} else {
			connInfo = new ConnectionInfoMARIADB("test5", "127.0.0.1", port, "angelus_test", connProp, true);
			connInfo.setConnectionHistory(new ConnectionHistoryInfoMARIADB(paramMap));
		}
		((ICatalogConnectionInfo) connInfo).getCatalogConnection();
		// Registered only after the catalog connection has been requested, so callers get an info
		// with that step already done.
		pluginInstance.putConnectionInfo(connInfo.getConnectionKey(), connInfo);
		return connInfo;
	}
}

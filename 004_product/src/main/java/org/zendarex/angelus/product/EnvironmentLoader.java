/*
 * Reads a properties file from the application install directory straight into the JVM system
 * properties, then gives default values to the qualifier and workspace auto-commit keys the file
 * left unset. The static getters only read those system properties back, so loadEnvironment must
 * run first, or every getter returns null and isWorkspaceAutocommit returns false. Only the
 * default, LUW, zOS, Oracle, MySQL and MariaDB qualifiers and auto-commit get defaults here. The
 * Postgres, MSSQL, Tibero and autosave-interval getters return null unless the file sets those
 * keys.
 */
package org.zendarex.angelus.product;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.eclipse.core.runtime.Platform;

/**
 * <pre>
 * 애플리케이션 실행환경 로딩
 * </pre>
 */
public class EnvironmentLoader implements EnvironmentParamConstants {
	
	public static void loadEnvironment() {
		try {
			// URL.getFile returns a forward-slash path that, on Windows, starts with a slash
			// before the drive, so "/C:/angelus/" is trimmed below to "C:/angelus/".
			String filePath = Platform.getInstallLocation().getURL().getFile();
			
			if ( Hardware4Java.isWindows() ) {
				if ( filePath.startsWith("/") ) {
					filePath = filePath.substring(1);
				}	
			}

			// The file name is appended with no separator, so the location path is used as the
			// directory prefix exactly as returned.
			loadPropertiesFile(filePath + PluginConstants.ANGELUS_PROPERTIES_FILE);
		} catch ( Exception e ) {
			// Any failure, a missing file included, is only printed, so the defaults in finally
			// still apply and startup continues.
			e.printStackTrace();
		} finally {
			// Default qualifier 설정
			if ( System.getProperty(ANGELUS_ENV_DEFAULT_QUALIFIER) == null ) {
				// Runs whether or not the file loaded; a key the file already set is kept, and
				// only absent keys get a value here.
				System.setProperty(ANGELUS_ENV_DEFAULT_QUALIFIER, "NGLS");
			}
			
			// Angelus6 Default qualifier 설정
			if ( System.getProperty(ANGELUS6_ENV_DEFAULT_QUALIFIER) == null ) {
				System.setProperty(ANGELUS6_ENV_DEFAULT_QUALIFIER, "NGLS6");
			}
			
			// LUW dbms별 qualifier 설정
			if ( System.getProperty(ANGELUS_ENV_LUW_QUALIFIER) == null ) {
				// Must follow the default-qualifier step because it copies that value: a file
				// setting only the default to "ABC" leaves LUW, zOS, Oracle, MySQL and MariaDB all
				// "ABC".
				System.setProperty(ANGELUS_ENV_LUW_QUALIFIER, System.getProperty(ANGELUS_ENV_DEFAULT_QUALIFIER));
			}

			// zOS dbms별 qualifier 설정
			if ( System.getProperty(ANGELUS_ENV_ZOS_QUALIFIER) == null ) {
				System.setProperty(ANGELUS_ENV_ZOS_QUALIFIER, System.getProperty(ANGELUS_ENV_DEFAULT_QUALIFIER));
			}

			// Oracle dbms별 qualifier 설정
			if ( System.getProperty(ANGELUS_ENV_ORACLE_QUALIFIER) == null ) {
				System.setProperty(ANGELUS_ENV_ORACLE_QUALIFIER, System.getProperty(ANGELUS_ENV_DEFAULT_QUALIFIER));
			}

			// MySQL dbms별 qualifier 설정
			if ( System.getProperty(ANGELUS_ENV_MYSQL_QUALIFIER) == null ) {
				System.setProperty(ANGELUS_ENV_MYSQL_QUALIFIER, System.getProperty(ANGELUS_ENV_DEFAULT_QUALIFIER));
			}

			// MariaDB dbms별 qualifier 설정
			if ( System.getProperty(ANGELUS_ENV_MARIADB_QUALIFIER) == null ) {
				System.setProperty(ANGELUS_ENV_MARIADB_QUALIFIER, System.getProperty(ANGELUS_ENV_DEFAULT_QUALIFIER));
			}

			// Workspace Auto Commit 설정
			if ( System.getProperty(ANGELUS_ENV_WORKSPACE_AUTOCOMMIT) == null ) {
				System.setProperty(ANGELUS_ENV_WORKSPACE_AUTOCOMMIT, "false");
			}
		}
	}
	
	/** Getter - Default Qualifier */
	public static String getDefaultQualifier() {
		return System.getProperty(ANGELUS_ENV_DEFAULT_QUALIFIER);
	}

	/** Getter - LUW DBMS별 Qualifier */
	public static String getLuwQualifier() {
		return System.getProperty(ANGELUS_ENV_LUW_QUALIFIER);
	}

	/** Getter - zOS DBMS별 Qualifier */
	public static String getZosQualifier() {
		return System.getProperty(ANGELUS_ENV_ZOS_QUALIFIER);
	}

	/** Getter - Oracle DBMS별 Qualifier */
	public static String getOracleQualifier() {
		return System.getProperty(ANGELUS_ENV_ORACLE_QUALIFIER);
	}

	/** Getter - MySQL DBMS별 Qualifier */
	public static String getMysqlQualifier() {
		return System.getProperty(ANGELUS_ENV_MYSQL_QUALIFIER);
	}

	/** Getter - MariaDB DBMS별 Qualifier */
	public static String getMariadbQualifier() {
		return System.getProperty(ANGELUS_ENV_MARIADB_QUALIFIER);
	}

	/** Getter - Postgresql DBMS별 Qualifier */
	public static String getPostgresQualifier() {
		return System.getProperty(ANGELUS_ENV_POSTGRES_QUALIFIER);
	}

	/** Getter - MSSQL DBMS별 Qualifier */
	public static String getMssqlQualifier() {
		return System.getProperty(ANGELUS_ENV_MSSQL_QUALIFIER);
	}

	/** Getter - Tibero DBMS별 Qualifier */
	public static String getTiberoQualifier() {
		return System.getProperty(ANGELUS_ENV_TIBERO_QUALIFIER);
	}

	/** Getter - Workspace Auto Commit 속성 */
	public static boolean isWorkspaceAutocommit() {
		// parseBoolean yields true only for "true" in any letter case; null or any other text
		// gives false.
		return Boolean.parseBoolean(System.getProperty(ANGELUS_ENV_WORKSPACE_AUTOCOMMIT));
	}
	
	/** Getter - Autosave Interval */
	public static String getAutosaveInterval() {
		return System.getProperty(ANGELUS_ENV_AUTOSAVE_INTERVAL);
	}

	/**
	 * Properties.load adds every key in the file to the live system properties and replaces any
	 * existing value with the same key, such as one passed with -D. Errors are printed and
	 * rethrown to loadEnvironment, and the stream is closed in finally with any close failure
	 * ignored.
	 */
	private static void loadPropertiesFile(String fileName) throws Exception {
		File file = null;
		FileInputStream fis = null;

		try {
			file = new File(fileName);
			fis  = new FileInputStream(file);
			System.getProperties().load(fis);
		} catch (FileNotFoundException fne) {
			fne.printStackTrace();
			throw fne;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (fis != null) { fis.close(); }
			} catch (Exception ex) {}
		}
	}
}

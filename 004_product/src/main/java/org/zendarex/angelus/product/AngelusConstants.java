/*
 * Loads environment settings into JVM system properties and offers getters for them. load reads
 * angelus.env from the installation directory into System properties. Whether or not that
 * succeeds, it then fills in missing keys: the default qualifier becomes "NGLS", the angelus6
 * qualifier becomes "NGLS6", and the LUW, z/OS, Oracle, MySQL and MariaDB qualifiers copy the
 * default qualifier. Because defaults only fill gaps, values from the file always win. Each getter
 * just reads a System property, so it returns null before load runs.
 */
package org.zendarex.angelus.product;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.eclipse.core.runtime.Platform;

public class AngelusConstants implements EnvironmentParamConstants {

	/**
	 * 환경 상수값 로딩
	 */
	public static void load() {

		try {

			// On Windows the install URL's file part looks like "/C:/app/", so the leading slash
			// is removed to give "C:/app/". The file name is appended with no separator, so the
			// path must already end with "/".
			String installPath = Platform.getInstallLocation().getURL().getFile();
			if (Hardware4Java.isWindows()) {
				if (installPath.startsWith("/")) {
					installPath = installPath.substring(1);
				}
			}
			AngelusConstants.loadProperties(installPath + "angelus.env");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The default qualifier has to be resolved first, because the per-database qualifiers
			// below copy its value.
			if (System.getProperty(ANGELUS_ENV_DEFAULT_QUALIFIER) == null) { // 최초 설치판
				System.setProperty(ANGELUS_ENV_DEFAULT_QUALIFIER, "NGLS");
			}
			if (System.getProperty(ANGELUS6_ENV_DEFAULT_QUALIFIER) == null) { // 명시적으로 추가
				System.setProperty(ANGELUS6_ENV_DEFAULT_QUALIFIER, "NGLS6");
			}
			if (System.getProperty(ANGELUS_ENV_LUW_QUALIFIER) == null) {
				// For example, if the file sets only org.zendarex.angelus.qualifier=X, then the
				// LUW, z/OS, Oracle, MySQL and MariaDB qualifiers all become X, while the angelus6
				// qualifier becomes NGLS6.
				System.setProperty(ANGELUS_ENV_LUW_QUALIFIER, System.getProperty(ANGELUS_ENV_DEFAULT_QUALIFIER));
			}
			if (System.getProperty(ANGELUS_ENV_ZOS_QUALIFIER) == null) {
				System.setProperty(ANGELUS_ENV_ZOS_QUALIFIER, System.getProperty(ANGELUS_ENV_DEFAULT_QUALIFIER));
			}
			if (System.getProperty(ANGELUS_ENV_ORACLE_QUALIFIER) == null) {
				System.setProperty(ANGELUS_ENV_ORACLE_QUALIFIER, System.getProperty(ANGELUS_ENV_DEFAULT_QUALIFIER));
			}
			if (System.getProperty(ANGELUS_ENV_MYSQL_QUALIFIER) == null) {
				System.setProperty(ANGELUS_ENV_MYSQL_QUALIFIER, System.getProperty(ANGELUS_ENV_DEFAULT_QUALIFIER));
			}
			if (System.getProperty(ANGELUS_ENV_MARIADB_QUALIFIER) == null) {
				System.setProperty(ANGELUS_ENV_MARIADB_QUALIFIER, System.getProperty(ANGELUS_ENV_DEFAULT_QUALIFIER));
			}

		}

	}

	/**
	 * org.zendarex.angelus.qualifier 값 얻기
	 */
	public static String getDefaultQualifier() {
		return System.getProperty(ANGELUS_ENV_DEFAULT_QUALIFIER);
	}

	/**
	 * org.zendarex.angelus.luw.qualifier 값 얻기
	 */
	public static String getPackageQualifierLUW() {
		return System.getProperty(ANGELUS_ENV_LUW_QUALIFIER);
	}

	/**
	 * org.zendarex.angelus.zos.qualifier 값 얻기
	 */
	public static String getPackageQualifierZOS() {
		return System.getProperty(ANGELUS_ENV_ZOS_QUALIFIER);
	}

	/**
	 * org.zendarex.angelus.oracle.qualifier 값 얻기
	 */
	public static String getPackageQualifierORACLE() {
		return System.getProperty(ANGELUS_ENV_ORACLE_QUALIFIER);
	}

	/**
	 * org.zendarex.angelus.mysql.qualifier 값 얻기
	 */
	public static String getPackageQualifierMYSQL() {
		return System.getProperty(ANGELUS_ENV_MYSQL_QUALIFIER);
	}

	/**
	 * org.zendarex.angelus.mariadb.qualifier 값 얻기
	 */
	public static String getPackageQualifierMARIADB() {
		return System.getProperty(ANGELUS_ENV_MARIADB_QUALIFIER);
	}

	/**
	 * org.zendarex.angelus.postgres.qualifier 값 얻기
	 */
	public static String getPackageQualifierPOSTGRES() {
		// load sets no default for this key, so this returns null unless angelus.env defines it.
		// The same applies to MSSQL, Tibero, autocommit and the autosave interval.
		return System.getProperty(ANGELUS_ENV_POSTGRES_QUALIFIER);
	}

	/**
	 * org.zendarex.angelus.mssql.qualifier 값 얻기
	 */
	public static String getPackageQualifierMSSQL() {
		return System.getProperty(ANGELUS_ENV_MSSQL_QUALIFIER);
	}

	/**
	 * org.zendarex.angelus.tibero.qualifier 값 얻기
	 */
	public static String getPackageQualifierTIBERO() {
		return System.getProperty(ANGELUS_ENV_TIBERO_QUALIFIER);
	}

	/**
	 * org.zendarex.angelus.workspace.autocommit 값 얻기
	 */
	public static String getRunnerAutoCommit() {
		// Returns the raw string; callers must parse it and handle null when the key is unset.
		return System.getProperty(ANGELUS_ENV_WORKSPACE_AUTOCOMMIT);
	}

	/**
	 * org.zendarex.angelus.autosave.interval 값 얻기
	 */
	public static String getAutosaveCheckInterval() {
		return System.getProperty(ANGELUS_ENV_AUTOSAVE_INTERVAL);
	}

	/**
	 * 지정한 파일의 속성을 시스템 속성으로 로딩
	 * @param propertiesFile
	 * @throws Exception
	 */
	private static void loadProperties(String propertiesFile) throws Exception {

		// Properties.load merges the file into the existing System properties and overwrites any
		// keys the file contains. Exceptions are rethrown unchanged, and the stream is closed in
		// finally with close errors ignored.
		File file = null;
		FileInputStream reader = null;
		try {
			file = new File(propertiesFile);
			reader = new FileInputStream(file);
			System.getProperties().load(reader);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
			}
		}

	}

}

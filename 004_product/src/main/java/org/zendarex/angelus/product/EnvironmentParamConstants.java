/*
 * Declares the system property key names that AngelusConstants reads and fills in. There is a
 * default qualifier, per-database qualifiers, and a separate angelus6 qualifier. There are also
 * workspace autocommit and autosave interval settings and URL keys for development server lookups.
 * Interface fields are implicitly public, static and final, so implementing classes can use them
 * unqualified.
 */
package org.zendarex.angelus.product;

/**
 * These strings are the exact names looked up both in System properties and in angelus.env.
 * Renaming one stops existing environment files from setting it.
 */
public interface EnvironmentParamConstants {

	/**
	 * angelus 전용 qualifier (version) 정보값 - luw 포함한 기본
	 */
	public final String ANGELUS_ENV_DEFAULT_QUALIFIER = "org.zendarex.angelus.qualifier";
	/**
	 * angelus 전용 qualifier (version) 정보값 - LUW 전용
	 */
	public final String ANGELUS_ENV_LUW_QUALIFIER = "org.zendarex.angelus.luw.qualifier";
	/**
	 * angelus 전용 qualifier (version) 정보값 - ZOS 전용
	 */
	public final String ANGELUS_ENV_ZOS_QUALIFIER = "org.zendarex.angelus.zos.qualifier";
	/**
	 * angelus 전용 qualifier (version) 정보값 - ORACLE 전용
	 */
	public final String ANGELUS_ENV_ORACLE_QUALIFIER = "org.zendarex.angelus.oracle.qualifier";
	/**
	 * angelus 전용 qualifier (version) 정보값 - MYSQL 전용
	 */
	public final String ANGELUS_ENV_MYSQL_QUALIFIER = "org.zendarex.angelus.mysql.qualifier";
	/**
	 * angelus 전용 qualifier (version) 정보값 - MariaDB 전용
	 */
	public final String ANGELUS_ENV_MARIADB_QUALIFIER = "org.zendarex.angelus.mariadb.qualifier";
	/**
	 * angelus 전용 qualifier (version) 정보값 - PostgreSQL 전용
	 */
	public final String ANGELUS_ENV_POSTGRES_QUALIFIER = "org.zendarex.angelus.postgres.qualifier";
	/**
	 * angelus 전용 qualifier (version) 정보값 - MSSQL 전용
	 */
	public final String ANGELUS_ENV_MSSQL_QUALIFIER = "org.zendarex.angelus.mssql.qualifier";
	/**
	 * angelus 전용 qualifier (version) 정보값 - TIBERO 전용
	 */
	public final String ANGELUS_ENV_TIBERO_QUALIFIER = "org.zendarex.angelus.tibero.qualifier";
	
	/**
	 * angelus 전용 qualifier (version) 정보값
	 */
	public final String ANGELUS6_ENV_DEFAULT_QUALIFIER = "org.zendarex.angelus6.qualifier";

	/**
	 * angelus 전용 환경설정값
	 */
	public final String ANGELUS_ENV_WORKSPACE_AUTOCOMMIT = "org.zendarex.angelus.workspace.autocommit";
	/**
	 * angelus 전용 환경설정값
	 */
	public final String ANGELUS_ENV_AUTOSAVE_INTERVAL = "org.zendarex.angelus.autosave.interval";

	/**
	 * angelus 전용 개발서버 환경설정 키
	 */
	public final String ANGELUS_ENV_GETCONNLIST_URL = "org.zendarex.angelus.getconnlist.url";
	/**
	 * Key for a customer-specific get-code URL. Like the connection list URL key above it,
	 * AngelusConstants gives it no getter and no default.
	 */
	public final String ANGELUS_ENV_METLIFE_GETCODE_URL = "org.zendarex.angelus.customer.metlife.getcode.url";
	
}

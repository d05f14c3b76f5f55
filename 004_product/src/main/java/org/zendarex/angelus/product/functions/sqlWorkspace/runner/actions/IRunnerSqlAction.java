package org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

/**
 * Read-only view of one executed statement for result consumers: its position in the run, timing,
 * statement text and type, and the statement and connection behind it. Callers use it to place
 * results, then call close when finished with the statement.
 */
public interface IRunnerSqlAction extends ISqlAction {

	/**
	 * Targetを取得
	 * @return Target
	 */
	public abstract ISqlActionTarget getTarget();

	/**
	 * 1SQL実行判定
	 * @return ture:1SQL false:その外
	 */
	public abstract boolean isFirst();

	/**
	 * 最終SQL実行判定
	 * @return ture:最終SQL false:その外
	 */
	public abstract boolean isLast();

	/**
	 * IBatisSQLの判定
	 * @return true IBatisSQL / false = IBatisSQLでない
	 */
	public abstract boolean isIBatisSQL();
	
	/**
	 * 実行 SQLを取得
	 * @return 実行 SQL
	 */
	public abstract String getSql();

	/**
	 * SQL Number
	 * @return SQL Number
	 */
	public abstract int getSqlNo();

	/**
	 * SQL種類を取得
	 * @return SQL種類
	 */
	public abstract int getSqlType();

	/**
	 * 開始時刻を取得します。
	 * @return
	 */
	public abstract long getStartTime();

	/**
	 * 終了時刻を取得します。
	 * @return 終了時刻
	 */
	public abstract long getEndTime();

	/**
	 * 経過時間を取得します。
	 * @return 経過時間
	 */
	public abstract long getElapsedTime();

	/**
	 * Resultは追加でTableに表示するか判定します。true：追加・false：上書き
	 * @return true：追加・false：上書き
	 */
	public abstract boolean isAddResult();

	/**
	 * Execute順番を取得します
	 * @return Execute順番
	 */
	public abstract int getExecuteNum();

	/**
	 * クローズします
	 * @throws SQLException
	 */
	public abstract void close() throws SQLException;

	/**
	 * Next Fetch機能をEnableにするか
	 * @return true:Enable　false:Disable
	 */
	public abstract boolean isEnableNextFetch();
	/**
	 * Get PreparedStatement
	 * @return PreparedStatement
	 */
	public abstract PreparedStatement getPrepareStmt();
	/**
	 * Get Connection
	 * @return Connection
	 */
	public abstract Connection getConnection();

}

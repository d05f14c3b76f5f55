/*
 * Serializable store of one connection's auto-saved SQL, grouped into maps by source plus a single
 * command entry, and written to filePath. The lazy getters create each map on first use, and
 * callers fill them. colseOK first prunes every map and drops the kept entries' text, then
 * closeFileSaveDelete uses isSaveFile to decide whether this object is written to filePath or that
 * file is deleted. The order matters, because isSaveFile judges by the map sizes left after
 * pruning.
 */
package org.zendarex.angelus.product.autoSave.old;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.zendarex.angelus.product.autoSave.old.queryView.models.WorkspaceAutoSaveDataModel;
import org.zendarex.develop.framework.util.FileUtils;

/**
 * 접속 단위 키 값으로 된 파일안에 지정 문자열을 Set 형태로 관리한다.
 */
public class AutoSaveModel implements Serializable {
	private String connectionKey = null;
	
	/**
	 * DB2 Editor Title(String) : DB2 Editor SQL(String)
	 */
	private LinkedHashMap<String, AutoSaveDataModel> editorsSQLs = null;
	
	/**
	 * DB2 Runner Title(String) : DB2 Runner SQL(String)
	 */
	private LinkedHashMap<String, AutoSaveDataModel> runnerSQLs = null;
	
	/**
	 * DB2 Explain Title(String) : DB2 Explain SQL(String)
	 */
	private LinkedHashMap<String, AutoSaveDataModel> explainSQLs = null;
	
	/**
	 * DB2 Timer Title(String) : DB2 Timer SQL(String)
	 */
	private LinkedHashMap<String, AutoSaveDataModel> timerSQLs = null;
	
	/**
	 * DB2 Command SQL
	 */
	private AutoSaveDataModel db2commandSQL = null;
	
	/**
	 * Query Viewer SQL
	 */
	private LinkedHashMap<String, WorkspaceAutoSaveDataModel> queryViewSqls = null;
	
	/**
	 * 저장 file path
	 */
	private String filePath = null;

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	/**
	 * Creates the map on first call, so the lazy getters never return null. A setter can still put
	 * null back, which isSaveFile treats as empty.
	 */
	public LinkedHashMap<String, AutoSaveDataModel> getEditorsSQLs() {
		if( editorsSQLs == null ) {
			editorsSQLs = new LinkedHashMap<String, AutoSaveDataModel>();
		}
		return editorsSQLs;
	}

	public void setEditorsSQLs(LinkedHashMap<String, AutoSaveDataModel> editorsSQLs) {
		this.editorsSQLs = editorsSQLs;
	}
	
	public LinkedHashMap<String, AutoSaveDataModel> getRunnerSQLs() {
		if( runnerSQLs == null ) {
			runnerSQLs = new LinkedHashMap<String, AutoSaveDataModel>();
		}
		return runnerSQLs;
	}
	
	public LinkedHashMap<String, AutoSaveDataModel> getExplainSQLs() {
		if( explainSQLs == null ) {
			explainSQLs = new LinkedHashMap<String, AutoSaveDataModel>();
		}
		return explainSQLs;
	}
	
	public LinkedHashMap<String, AutoSaveDataModel> getTimerSQLs() {
		if( timerSQLs == null ) {
			timerSQLs = new LinkedHashMap<String, AutoSaveDataModel>();
		}
		return timerSQLs;
	}

	/**
	 * Not lazily created, so it returns null until setDB2commandSQL is called.
	 */
	public AutoSaveDataModel getDb2commandSQL() {
		return db2commandSQL;
	}

	public void setDB2commandSQL(AutoSaveDataModel db2commandSQL) {
		this.db2commandSQL = db2commandSQL;
	}

	public LinkedHashMap<String, WorkspaceAutoSaveDataModel> getQueryViewSqls() {
		if( queryViewSqls == null ) {
			queryViewSqls = new LinkedHashMap<String, WorkspaceAutoSaveDataModel>();
		}
		return queryViewSqls;
	}

	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * Prunes each map first, then saves or deletes the file. filePath must be set beforehand,
	 * since closeFileSaveDelete builds a File from it.
	 */
	public synchronized void colseOK(){
		closeOK( editorsSQLs );
		closeOK( runnerSQLs );
		closeOK( explainSQLs );
		closeOK( timerSQLs );
		closeOK( editorsSQLs );
		closeOK( queryViewSqls );
		closeFileSaveDelete();
	}
	
	/**
	 * For a map, an entry is kept only when its file path is non-empty, and each kept entry loses
	 * its text. For example, {A: path "x", B: path ""} becomes {A} with A's text set to null, and
	 * B is dropped.
	 */
	public void closeOK( Object obj ){
		if( obj != null ) {
			if (obj instanceof AutoSaveDataModel) {
				AutoSaveDataModel model = (AutoSaveDataModel)obj;
				if( model.getAutoSaveData() == null || model.getAutoSaveData().length() == 0 
						|| model.getFilePath() == null || model.getFilePath().length() == 0 ) {
					obj = null;
				}
			} else if ( obj instanceof LinkedHashMap ){
				// Unchecked cast: the callers pass maps whose values are AutoSaveDataModel or
				// WorkspaceAutoSaveDataModel, and values of any other type are dropped.
				LinkedHashMap<String,AbstractAutoSaveDataModel> models = (LinkedHashMap<String,AbstractAutoSaveDataModel>)obj;
				LinkedHashMap<String,AbstractAutoSaveDataModel> newModels = new LinkedHashMap<String,AbstractAutoSaveDataModel>();
				Iterator<String> iter = models.keySet().iterator();
				while( iter.hasNext() ) {
					String key = iter.next();
					AbstractAutoSaveDataModel tmpModel = models.get( key );
					if( tmpModel instanceof AutoSaveDataModel ) {
						AutoSaveDataModel model = (AutoSaveDataModel)tmpModel;
						if( model.getFilePath() != null && model.getFilePath().length() != 0 ) {
							newModels.put( key, model );
							//원본 데이터 삭제
							model.setOriginObject( null );
							model.setAutoSaveData( null );
						}
					} else if ( tmpModel instanceof WorkspaceAutoSaveDataModel ) {
						WorkspaceAutoSaveDataModel model = (WorkspaceAutoSaveDataModel)tmpModel;
						if( model.getFilePath() != null && model.getFilePath().length() != 0 ) {
							newModels.put( key, model );
							//원본 데이터 삭제
							model.setInputSqls( null );
						}
					}
				}
				// Refills the same map instance, so the fields that refer to it see the pruned
				// contents without being reassigned.
				models.clear();
				models.putAll( newModels );
			}
		}
	}
	
	/**
	 * Writes this whole object, including the pruned maps, when isSaveFile is true. Otherwise it
	 * deletes the file at filePath.
	 */
	public void closeFileSaveDelete(){
		File file = new File( filePath );
		//들어 있는 데이터 저장
		if( isSaveFile() ) {
			try {
				FileUtils.writeObjectToFile( file, this );
			} catch ( Exception e ) {e.printStackTrace();}
		} else {
			FileUtils.deleteAll( file );
		}
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * 저장되어 있는 넘어오는 SQL Text 없을경우 False
	 */
	public boolean isSaveFile() {
		// True when the command entry has non-empty text or any map holds at least one entry. A
		// kept entry counts even after its text was cleared.
		if( ( db2commandSQL != null && db2commandSQL.getAutoSaveData() != null && db2commandSQL.getAutoSaveData().length() > 0 ) ||
			( runnerSQLs != null && runnerSQLs.size() > 0 ) ||
			( explainSQLs != null && explainSQLs.size() > 0 ) ||
			( timerSQLs != null && timerSQLs.size() > 0 ) ||
			( editorsSQLs != null && editorsSQLs.size() > 0 ) ||
			( queryViewSqls != null && queryViewSqls.size() > 0 )) { 
			return true;
		} else {
			return false;
		}
	}
}

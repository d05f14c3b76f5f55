/*
 * Keeps the per-tab state of an SQL workspace: the connection key it reports through
 * IConnectionKey, the tab ID, a file path that may be set without any real resource, the title,
 * the active connection model and an optional workspace resource. Binding a resource also sets the
 * tab title, and isResourceBase tells whether that binding points to something that still exists.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.models;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.eclipse.core.resources.IResource;

/**
 * ワークスペースに対応したモデルクラス<br>
 * <p>
 * ワークスペースは、基本的にはあるコネクションに依存した（＝そのコネクションの情報を利用した）SQL文編集画面となる<br>
 * ワークスペースは、画面上はエディタ風の扱いで、一つのタブに一つのワークスペースが対応する<br>
 * ワークスペースは、モデルとしてはメモリ上のファイルとして作成されるが、編集画面の言語が持つテキストファイルへの情報保存機能をそのまま利用できる<br>
 * ワークスペースの各記述が持つ個別の情報はこのモデルで保持されることとする（SQL文実行結果のデータなども、必要に応じてこのモデルに含める）
 * <p>
 */
public class WorkspaceModel implements IConnectionKey {
	
	/**
	 * Returned by getConnectionKey; stays null until setConnectionKey is called.
	 */
	private String connectionKey;	

	/**	該当のモデルクラスが対応したデータを格納するためのファイルパス */
	private String filePath = null;
	
	/** ワークスペースのタイトル（エディタ風に画面上で表示されるタブのタイトルのテキスト情報） */
	private String title = null;
	
	/** 実行可能状態にある（＝使用可能な）コネクションに対応したコネクションモデル */
	private ConnectionModel activatedConnectionModel = null;

	/** ワークスペースに対応したリソース（※リソースである場合） */
	private IResource wkspResource;
	
	/** ワークスペースに対応したタブの固有ID（文字列） */
	private String tabId = null;
	
	/**
	 * Has no body, so calling it releases nothing and leaves every field as it was.
	 */
	public void dispose() {
		// リソースリークしないよう、何かしらのクリーンアップが必要な際にはここで実行する
	}
	
	/**
	 * 関連する接続キーを設定する
	 * @param connectionKey 関連する接続キー
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	/**
	 * 現在関連づけられている接続キーを応答する
	 * @return 現在関連づけられている接続キー
	 */
	@Override
	public String getConnectionKey() {
		return this.connectionKey;
	}
	
	/**
	 * 実際にワークスペースに対応したリソースが存在しなくとも、仮にそのリソースのファイルパスを設定する
	 * @param filePath リソース相当のファイルパス
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * 仮にでも設定されているファイルパスを応答する
	 * @return 仮にでも設定されているファイルパス
	 */
	public String getFilePath() {
		return this.filePath;
	}
	
	public void setTitle(String title) {
		this.title = title; 
	}
	
	public String getTitle() {
		return this.title;
	}
	
	/**
	 * 当該モデルの元になったワークスペースタブに対応したIDを設定する
	 * @param tabId 当該モデルに設定するワークスペースタブに対応付けられたID情報
	 */
	public void setTabId(String tabId) {
		this.tabId = tabId;
	}
	
	public String getTabId() {
		return this.tabId;
	}	
	
	/**
	 * ワークスペースに対応付けられたリソースオブジェクトが存在する場合は、このオブジェクトにより情報を参照する<br>
	 * getFilePathと異なり、リソースオブジェクトが存在する場合しか応答しない（存在するファイルを物理ファイルだけでなく仮想リソースのオブジェクトとしても扱う）<br>
	 * @return ワークスペースに対応付けられたリソースオブジェクト
	 */
	public IResource getWorkspaceResource() {
		return this.wkspResource;
	}
	
	/**
	 * 関連するファイルリソースをこのワークスペースに対して設定する<br>
	 * 
	 * @param wkspResource リソースの実体
	 */
	public void setWorkspaceResource(IResource wkspResource) {
		this.wkspResource = wkspResource;
		// Only a non-null resource replaces the title, using the resource's name; passing null
		// clears the resource but keeps the previous title.
		if (this.wkspResource != null) {
			this.title = this.wkspResource.getName();
		}
	
	}
	
	/**
	 * 該当ワークスペースが、実在するリソースにバインドされているかの情報を応答する
	 * @return true = 該当ワークスペースは、実在するリソースにバインドされている
	 */
	public boolean isResourceBase() {
		// Returns false when no resource is set and also when one is set but exists() reports it
		// gone, so a deleted file counts as unbound even though getWorkspaceResource still returns
		// it.
		if (wkspResource != null
				&&	wkspResource.exists()) {
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * 当該実行系の処理で有効な（＝利用可能な）モデルクラス
	 * @return 当該実行系の処理で有効な（＝利用可能な）モデルクラス
	 */
	public ConnectionModel getActivatedConnectionModel() {
		return activatedConnectionModel;
	}
	
	/**
	 * 当該実行系の処理で有効な（＝利用可能な）モデルクラスを設定する
	 * @param connectionModel その時点で有効な（＝利用可能な）状態にある実行接続モデルクラス
	 */
	public void setActivatedConnectionModel(ConnectionModel connectionModel) {
		activatedConnectionModel = connectionModel;
	}	

}

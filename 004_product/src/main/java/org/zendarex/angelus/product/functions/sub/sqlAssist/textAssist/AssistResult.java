package org.zendarex.angelus.product.functions.sub.sqlAssist.textAssist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * 入力支援応答クラス
 */
public class AssistResult {

	/**
	 * There is no equals override, so list contains checks compare by identity.
	 */
	public class AssistItem {

		/** 表示文字列 */
		private String displayStr = null;

		/** 置換文字列 */
		private String replacementString = null;

		/** イメージ */
		private Image image = null;

		/**
		 * コンストラクタ
		 * 
		 * @param replacementString 置換文字
		 * @param image イメージ
		 */
		public AssistItem(String replacementString, Image image) {
			super();
			this.replacementString = replacementString;
			this.image = image;
		}

		/**
		 * コンストラクタ
		 * 
		 * @param replacementString 置換文字
		 * @param displayStr 表示文字
		 * @param image イメージ
		 */
		public AssistItem(String replacementString, String displayStr,
				Image image) {
			super();
			this.replacementString = replacementString;
			this.displayStr = displayStr;
			this.image = image;
		}

		/** 表示文字を返す（未設定なら置換文字） */
		public String getDisplayStr() {
			// An empty display string falls back to the replacement string.
			if (displayStr != null && displayStr.length() != 0)
				return displayStr;
			else
				return replacementString;
		}

		public String getReplaceStr() {
			return replacementString;
		}

		public Image getImage() {
			return image;
		}
	}

	/** メッセージ */
	private String message = null;

	/** 入力支援項目リスト */
	private List<AssistItem> itemList = new ArrayList<AssistItem>();

	/** メッセージ */
	public void setMessage(String message) {
		this.message = message;
	}

	/** メッセージ */
	public String getMessage() {
		return message;
	}

	/**
	 * 入力補完データ設定
	 * 
	 * @param string  置換文字
	 * @param display 表示文字
	 * @param image	  イメージ
	 */
	public void addData(String string, String display, Image image) {

		AssistItem item = new AssistItem(string, display, image);
		// 項目を追加する
		itemList.add(item);
	}

	/**
	 * 入力補完データ設定
	 * 
	 * @param string 置換文字
	 * @param image	イメージ
	 */
	public void addData(String string, Image image) {

		AssistItem item = new AssistItem(string, image);
		// 項目を追加する
		itemList.add(item);
	}

	/**
	 * 入力補完データ追加
	 */
	public void addNextData(List nextData) {

		if(itemList != null){
			itemList.addAll(nextData);
		}
	}

	/** AssistItemリストを返す */
	public List<AssistItem> getItemList() {
		return itemList;
	}
}

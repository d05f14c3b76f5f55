/*
 * Holds the display and run state of one SQL iterator view. The setters for running, editable,
 * text wrap, row numbers, grid, delta and header notify the owning SQLIteratorComposite2 with a
 * toolbar-update property change, and only when the value actually changes. Label, tag, charset
 * and connection key are stored without notice. copyFrom takes another instance's state without
 * going through the setters.
 */
package org.zendarex.angelus.product.functions.sqlIterator.results;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite2;

public class SqlIteratorSettings implements IConnectionKey
{

	// その他の設定
	private String label = null;
	private String tag = null;
	private String connectionKey = null; // コネクション
	private boolean running = false; // 実行中判定
	private boolean editable = true;
	private boolean wrapText = false;
	private boolean showRowNumbers = false; // 行ナンバー表示
	private boolean showGrid = false; // グリッド表示
	private boolean showDelta = false; // デルタ表示
	private boolean showHeader = false; // ヘッダ表示
	/**
	 * Has no default and stays null until it is set or copied.
	 */
	private java.nio.charset.Charset charset; // 文字コード
	/**
	 * Receiver of change notifications. The notifying setters call it without a null check, so it
	 * must be non-null whenever one of those values changes.
	 */
	private SQLIteratorComposite2 listener = null;

	public SqlIteratorSettings(SQLIteratorComposite2 listener)
	{
		this.listener = listener;
	}

	@Override
	public String getConnectionKey()
	{
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey)
	{
		this.connectionKey = connectionKey;
	}

	// ************************************************** プロパティ

	public void setLabel(String label)
	{
		this.label = label;
	};

	public String getLabel()
	{
		return label;
	};

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public String getTag()
	{
		return tag;
	}

	public java.nio.charset.Charset getCharset()
	{
		return charset;
	}

	public void setCharset(java.nio.charset.Charset charset)
	{
		this.charset = charset;
	}

	public void setRunning(boolean running)
	{
		// Comparing first means that setting the same value again sends no event, so repeated
		// calls don't refresh the toolbar.
		if (this.running != running)
		{
			this.running = running;
			// Old and new values are passed as null, so the event carries only the property name.
			listener.firePropertyChange("PROP_SQLITERATOR_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean getRunning()
	{
		return running;
	}

	public void setEditable(boolean editable)
	{
		if (this.editable != editable)
		{
			this.editable = editable;
			listener.firePropertyChange("PROP_SQLITERATOR_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean getEditable()
	{
		return editable;
	}

	public void setWrapText(boolean wrapText)
	{
		if (this.wrapText != wrapText)
		{
			this.wrapText = wrapText;
			listener.firePropertyChange("PROP_SQLITERATOR_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean getWrapText()
	{
		return wrapText;
	}

	public void setShowRowNumbers(boolean showRowNumbers)
	{
		if (this.showRowNumbers != showRowNumbers)
		{
			this.showRowNumbers = showRowNumbers;
			listener.firePropertyChange("PROP_SQLITERATOR_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean getShowRowNumbers()
	{
		return showRowNumbers;
	}

	public void setShowGrid(boolean showGrid)
	{
		if (this.showGrid != showGrid)
		{
			this.showGrid = showGrid;
			listener.firePropertyChange("PROP_SQLITERATOR_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean getShowGrid()
	{
		return showGrid;
	}

	public void setShowDelta(boolean showDelta)
	{
		if (this.showDelta != showDelta)
		{
			this.showDelta = showDelta;
			listener.firePropertyChange("PROP_SQLITERATOR_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean getShowDelta()
	{
		return showDelta;
	}

	public void setShowHeader(boolean showHeader)
	{
		if (this.showHeader != showHeader)
		{
			this.showHeader = showHeader;
			listener.firePropertyChange("PROP_SQLITERATOR_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean getShowHeader()
	{
		return showHeader;
	}

	// 行ナンバー表示とグリッド表示はコピーしない
	public void copyFrom(SqlIteratorSettings from)
	{
		// Fields are assigned directly, so no property-change event fires even when the values
		// differ. Label, tag and connection key keep their current values, as do the two flags
		// named above.
		this.running = from.running;
		this.editable = from.editable;
		this.wrapText = from.wrapText;
		this.showDelta = from.showDelta;
		this.showHeader = from.showHeader;
		this.charset = from.charset;
	}
};

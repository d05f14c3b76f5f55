/*
 * Holds the display state of one SQL iterator view: its title, file path, connection key, charset
 * and seven boolean view flags. Each flag setter writes its field and, only when the value
 * actually changes, fires the toolbar-update property on the SQLIteratorComposite passed to the
 * constructor. The toolbar can then read the new state back through the matching getters. Title,
 * file path, charset and connection key are stored without firing anything. copyFrom takes
 * settings from another model by writing fields directly, so it fires no events.
 */
package org.zendarex.angelus.product.functions.sqlIterator.models;

import java.nio.charset.Charset;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite;

public class SQLIteratorCompositeModel implements IConnectionKey {
	private String title = null;
	private String filePath = null;
	private String connectionKey = null;
	private boolean isShowParamSetting = false;
	/**
	 * The SQL outline is the one flag that starts true; every other flag starts false.
	 */
	private boolean isShowSQLOutline = true;
	private boolean isHighlightMarker = false;
	private boolean isEditorSplitH = false;
	private boolean isEditorSplitV = false;
	private boolean isBlockSelection = false;
	private boolean isResultHorizontal = false;
	private Charset charset;
	/**
	 * Every flag setter sends its event here, and only the constructor sets it, so the composite
	 * must be non-null before any flag changes.
	 */
	private SQLIteratorComposite objectComposite = null;

	public SQLIteratorCompositeModel(SQLIteratorComposite objectComposite) {
		this.objectComposite = objectComposite;
	}
  @Override
  public String getConnectionKey() {
	  return connectionKey;
  }
  public void setConnectionKey(String connectionKey) {
	  this.connectionKey = connectionKey;
  }

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public Charset getCharset() {
		return charset;
	}

	public void setCharset(Charset charset) {
		this.charset = charset;
	}

	public void setShowParamSetting(boolean isShowParamSetting) {
		// Comparing first means a call that keeps the same value fires nothing. For example,
		// setShowParamSetting(false) on a fresh model sends no event. Each flag setter below uses
		// the same guard.
		if (this.isShowParamSetting != isShowParamSetting) {
			this.isShowParamSetting = isShowParamSetting;
			// Both the old and the new value are passed as null, so listeners get only the
			// property name and must call the getters for the new state.
			objectComposite.firePropertyChange("PROP_SQLITERATOR_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isShowParamSetting() {
		return this.isShowParamSetting;
	}
	
	public void setShowSQLOutline(boolean isShowSQLOutline) {
		if (this.isShowSQLOutline != isShowSQLOutline) {
			this.isShowSQLOutline = isShowSQLOutline;
			objectComposite.firePropertyChange("PROP_SQLITERATOR_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isShowSQLOutline() {
		return this.isShowSQLOutline;
	}
	
	public void setHighlightMarker(boolean isHighlightMarker) {
		if (this.isHighlightMarker != isHighlightMarker) {
			this.isHighlightMarker = isHighlightMarker;
			objectComposite.firePropertyChange("PROP_SQLITERATOR_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isHighlightMarker() {
		return this.isHighlightMarker;
	}
	
	public void setEditorSplitH(boolean isEditorSplitH) {
		if (this.isEditorSplitH != isEditorSplitH) {
			this.isEditorSplitH = isEditorSplitH;
			objectComposite.firePropertyChange("PROP_SQLITERATOR_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isEditorSplitH() {
		return this.isEditorSplitH;
	}
	
	public void setEditorSplitV(boolean isEditorSplitV) {
		if (this.isEditorSplitV != isEditorSplitV) {
			this.isEditorSplitV = isEditorSplitV;
			objectComposite.firePropertyChange("PROP_SQLITERATOR_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isEditorSplitV() {
		return this.isEditorSplitV;
	}
	
	public void setBlockSelection(boolean isBlockSelection) {
		if (this.isBlockSelection != isBlockSelection) {
			this.isBlockSelection = isBlockSelection;
			objectComposite.firePropertyChange("PROP_SQLITERATOR_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isBlockSelection() {
		return this.isBlockSelection;
	}
	
	public void setResultHorizontal(boolean isResultHorizontal) {
		if (this.isResultHorizontal != isResultHorizontal) {
			this.isResultHorizontal = isResultHorizontal;
			objectComposite.firePropertyChange("PROP_SQLITERATOR_UPDATE_TOOLBAR", null, null);
		}
	}

	public boolean isResultHorizontal() {
		return this.isResultHorizontal;
	}
	
	/**
	 * Copies five flags and the charset straight into the fields, bypassing the setters, so no
	 * toolbar event fires for these changes. Title, file path, connection key and both
	 * editor-split flags keep their current values.
	 */
	public void copyFrom(SQLIteratorCompositeModel model) {
		isShowParamSetting = model.isShowParamSetting;
		isShowSQLOutline = model.isShowSQLOutline;
		isHighlightMarker = model.isHighlightMarker;
		isBlockSelection = model.isBlockSelection;
		isResultHorizontal = model.isResultHorizontal;
		charset = model.charset;
	}
}

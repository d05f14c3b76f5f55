/*
 * Manages an optional second SQL editor pane inside a SashForm that shows the same document as a
 * host viewer. setLayoutMode creates the pane on demand and sets the sash orientation, or disposes
 * it on SWT.CLOSE, and getNextLayoutMode supplies the mode to pass to it next. The text, listener,
 * redraw and undo helpers act on whichever pane currently exists. disposeViewer detaches the
 * bracket listener from the shared document and clears the one-time drop setup, so a later pane is
 * set up again.
 */
package org.zendarex.angelus.product.functions.sqleditor;

import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.common.listener.BracketHighlighter;
import org.zendarex.angelus.product.common.listener.TableDragSupport;
import org.zendarex.angelus.product.common.listener.TermHighlighter;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SqlEditorPanel {
	private InputTextViewer hostViewer = null;
	private SashForm sashForm = null;
	private InputTextViewer viewer = null;
	/** レイアウトモード (64 は分割なし) */
	private int layoutMode = SWT.CLOSE;
	private boolean initialized = false;
	private BracketHighlighter documentListener = null;

	/** 親エディタパネル */
	public SqlEditorPanel(Composite parent, InputTextViewer hostViewer) {
		// The parent must be a SashForm; any other Composite makes this cast throw a
		// ClassCastException.
		this.sashForm = (SashForm)parent;
		this.hostViewer = hostViewer;
	}

	/** レイアウトモードをセット */
	public void setLayoutMode(int mode) {
		// The stored orientation is the opposite of the one passed. HORIZONTAL sets the sash
		// VERTICAL. Any other value except SWT.CLOSE keeps the previous orientation but still shows the
		// pane.
		if (SWT.HORIZONTAL == mode)
			this.layoutMode = SWT.VERTICAL;
		else if (SWT.VERTICAL == mode)
			this.layoutMode = SWT.HORIZONTAL;
		int retMode = mode;

		if (retMode != SWT.CLOSE) {
			SashForm retSash = sashForm;
			sashForm.setOrientation(layoutMode);
			// The pane is created only when absent or disposed, so repeated calls while split just
			// reorient the existing pane.
			if (viewer == null || viewer.isDisposed())
				createViewer(sashForm);

			retSash.layout();
		} else {
			// SWT.CLOSE removes the second pane.
			layoutMode = SWT.CLOSE;
			this.disposeViewer();
		}
	}

	/** 次のレイアウトモードを取得 */
	public int getNextLayoutMode() {
		// Alternates between HORIZONTAL and VERTICAL while split. Stays SWT.CLOSE when unsplit.
		if (layoutMode != SWT.CLOSE) {
			if (layoutMode == SWT.HORIZONTAL)
				return SWT.VERTICAL;
			else
				return SWT.HORIZONTAL;
		}
		return SWT.CLOSE;
	}

	/** Viewerを生成 */
	public void createViewer(Composite parent) {
		this.viewer = new InputTextViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setCongigure(new SQLSyntaxConfiguration());
		StyledText textCtrl = viewer.getStyledText();
		textCtrl.setMargins(5, 0, 5, 0);
		OptionManager.getInstance().getPreferenceListener().trackControl(textCtrl);

		ResourceFactory.applyInputColor(textCtrl);

		// share the host viewer's document
		Document doc = hostViewer.getDocument();
		// The wrapper and its source viewer both get the host's Document instance, so edits made
		// in either pane show in the other.
		this.viewer.setDocument(doc);
		this.viewer.getSourceViewer().setDocument(doc);
	}

	/** テキストを持つコントロールを取得 */
	public StyledText getStyledText() {
		// Returns null while unsplit, so callers must check before using the result.
		if (viewer != null && !viewer.isDisposed())
			return viewer.getStyledText();
		return null;
	}

	public InputTextViewer getViewer() {
		return viewer;
	}

	/** 当ヴューを初期化 */
	public void initializeText(String sqlId, String fileName, String filePath) {
		// Drop support is added once per pane, and disposeViewer clears the flag so a recreated
		// pane gets it again. The viewer must already exist here, or getStyledText is called on
		// null.
		if (!initialized) {
			TableDragSupport.addTextDrop(viewer.getStyledText(), sqlId, fileName, filePath);
			initialized = true;
		}
	}

	/** ドキュメントリスナーをセット */
	public void setDocumentListener(BracketHighlighter listener) {
		this.documentListener = listener;
	}

	/** コントロールに登録されているリスナーに情報をセット */
	public void notifyText(String text) {
		if (documentListener != null)
			documentListener.setKeyword(text);
	}

	/** コントロールに登録されている範囲選択リスナーに情報をセット */
	public void applyFlag(boolean isStart) {
		if (documentListener != null) {
			TermHighlighter rangeHighlighter = documentListener.getRangeListener();
			if (rangeHighlighter != null)
				rangeHighlighter.setEnabled(isStart);
		}
	}

	/** 行ナンバーの再描画 */
	public void redrawLineNumbers() {
		if (viewer != null && !viewer.isDisposed())
			viewer.getLineNumber().redraw();
	}

	/** アンドゥのリセット */
	public void resetUndo() {
		if (viewer != null && !viewer.isDisposed()) {
			IUndoManager undoManager = viewer.getUndoManager();
			if (undoManager != null)
				undoManager.reset();
		}
	}

	/** コントロールの破棄 */
	public void disposeViewer() {
		if (viewer != null && !viewer.isDisposed()) {
			if (this.documentListener != null) {
				// The document is shared with the host and outlives this pane, so the listener is
				// removed from it first. Afterwards notifyText and applyFlag do nothing until
				// setDocumentListener is called again.
				viewer.getDocument().removeDocumentListener(documentListener);
				this.documentListener = null;
			}
			this.initialized = false;
			viewer.dispose();
			// Relayout lets the remaining host pane take the space the disposed pane freed.
			sashForm.layout();
		}
	}
}

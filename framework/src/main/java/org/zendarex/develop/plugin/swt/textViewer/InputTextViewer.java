/*
 * Wraps a JFace SourceViewer and a line number ruler so callers can treat them as one widget. The
 * constructor builds the ruler, the viewer and an empty document. It also binds Ctrl+Z, Ctrl+Y and
 * Ctrl+Shift+Z to the viewer's undo and redo, which run only when canDoOperation allows.
 * setDocumentPartitioner swaps in a partitioned copy of the text, and setCongigure installs
 * colouring and undo.
 */
package org.zendarex.develop.plugin.swt.textViewer;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.zendarex.develop.plugin.NLS_Constants;

/**
 * A SQL text editor: a JFace SourceViewer with a line number ruler on this composite. The
 * viewer's own composite (a Canvas) holds the StyledText. Give it a partitioned document with
 * setDocumentPartitioner and its colouring with setCongigure; Ctrl+Z / Ctrl+Y undo and redo once
 * it is configured.
 */
public class InputTextViewer extends Composite {

	private final SourceViewer sourceViewer;
	private final LineNumberRulerColumn lineNumber;
	/**
	 * Replaced by setDocument and setDocumentPartitioner, so a reference taken earlier may no
	 * longer be the document shown.
	 */
	private Document document;
	/**
	 * Records that configure has run, so that a later configuration first unconfigures the viewer.
	 */
	private boolean configured = false;

	/** style: the text's style (SWT.BORDER, SWT.H_SCROLL, SWT.V_SCROLL, SWT.READ_ONLY, ...) */
	public InputTextViewer(Composite parent, int style) {
		// The composite itself gets no style; the given style goes to the viewer and its text.
		super(parent, SWT.NONE);
		setLayout(new FillLayout());

		CompositeRuler ruler = new CompositeRuler();
		lineNumber = new LineNumberRulerColumn() {
			@Override
			public void redraw() {
				// the numbers follow the text's font, which callers change before redrawing
				StyledText text = getStyledText();
				if (text != null && !text.isDisposed() && getControl() != null && !getControl().isDisposed()
						&& text.getFont() != null && !text.getFont().equals(getControl().getFont())) {
					// The ruler column takes the text's font, and the viewer's composite is laid
					// out again so the ruler's width fits the new numbers.
					setFont(text.getFont());
					((Composite) sourceViewer.getControl()).layout();
				}
				super.redraw();
			}
		};
		lineNumber.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		ruler.addDecorator(0, lineNumber);

		sourceViewer = new SourceViewer(this, ruler, style);
		document = new Document();
		sourceViewer.setDocument(document);

		getStyledText().addVerifyKeyListener(new VerifyKeyListener() {
			public void verifyKey(VerifyEvent e) {
				if ((e.stateMask & SWT.MODIFIER_MASK) == SWT.CTRL && (e.keyCode == 'z' || e.keyCode == 'y')) {
					int operation = e.keyCode == 'z' ? ITextOperationTarget.UNDO : ITextOperationTarget.REDO;
					if (sourceViewer.canDoOperation(operation)) {
						sourceViewer.doOperation(operation);
					}
					// The key is consumed even when there is nothing to undo or redo, so the text
					// does not handle it further.
					e.doit = false;
				} else if ((e.stateMask & SWT.MODIFIER_MASK) == (SWT.CTRL | SWT.SHIFT) && e.keyCode == 'z') {
					if (sourceViewer.canDoOperation(ITextOperationTarget.REDO)) {
						sourceViewer.doOperation(ITextOperationTarget.REDO);
					}
					e.doit = false;
				}
			}
		});
	}

	public SourceViewer getSourceViewer() {
		return sourceViewer;
	}

	public StyledText getStyledText() {
		return sourceViewer.getTextWidget();
	}

	public LineNumberRulerColumn getLineNumber() {
		return lineNumber;
	}

	public Document getDocument() {
		return document;
	}

	/** Shows document, which may be shared with another viewer. */
	public void setDocument(Document document) {
		this.document = document;
		sourceViewer.setDocument(document);
	}

	/** Shows a new document, with the current text, partitioned by partitioner. */
	public void setDocumentPartitioner(IDocumentPartitioner partitioner) {
		// The new document starts with a copy of the current text. The partitioner is connected
		// before the document is shown, and this viewer stops using the old document.
		Document partitioned = new Document(document.get());
		partitioner.connect(partitioned);
		partitioned.setDocumentPartitioner(partitioner);
		setDocument(partitioned);
	}

	/** Configures colouring and undo; a second call replaces the first configuration. */
	public void setCongigure(SourceViewerConfiguration configuration) {
		if (configured) {
			// The previous configuration is removed before the new one is installed.
			sourceViewer.unconfigure();
		}
		sourceViewer.configure(configuration);
		configured = true;
	}

	public IUndoManager getUndoManager() {
		return sourceViewer.getUndoManager();
	}

	/** Forgets the undo history, e.g. after text was loaded. */
	public void undoManagerReset() {
		IUndoManager undoManager = sourceViewer.getUndoManager();
		// Null before a configuration that supplies an undo manager; in that case nothing is
		// reset.
		if (undoManager != null) {
			undoManager.reset();
		}
	}

	/**
	 * The text's editing mode for the status line: insert or overwrite (as the editor keeps it
	 * in the text's "OVERWRITE_MODE" data), and block selection when it is on.
	 */
	public String getStyledTextModeText() {
		StyledText text = getStyledText();
		if (text == null || text.isDisposed()) {
			return null;
		}
		Object overwrite = text.getData("OVERWRITE_MODE");
		// Any value other than Boolean.TRUE, including no data at all, counts as insert mode.
		String mode = Boolean.TRUE.equals(overwrite) ? NLS_Constants.TEXT_OVERWRITE_MODE
				: NLS_Constants.TEXT_INSERT_MODE;
		if (text.getBlockSelection()) {
			// For example, insert mode with block selection gives the insert text, then " / ",
			// then the block selection text.
			mode += " / " + NLS_Constants.TEXT_BLOCK_SELECTION_MODE;
		}
		return mode;
	}
}

package org.zendarex.angelus.product.functions.common;

import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.common.listener.BracketDrawListener;
import org.zendarex.angelus.product.common.listener.DNDUtils;
import org.zendarex.angelus.product.common.listener.HighlightDrawListener;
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

/**
  * 현재 ui에 새로운 text editor 창을 추가<br>
  */
public class EditorSplit 
{
	/** 기존의 metaViewer */
	private InputTextViewer parentViewer = null;
	/** split 시에 활성할 SahForm */
	private SashForm parentComposite = null;
	/** split 할 editor */
	private InputTextViewer childViewer = null;
	/** editorSplitType */
	private int editorSplitType = SWT.CLOSE;	 	//split을 하지 않았을 때 - default
	/** Draw DND return boolean value */
	private boolean isAddDND = false;
	
	/** BracketDrawListener 객체 */
	private BracketDrawListener bracketDrawListener = null;
	
	
	
	/** 
	 * Constructor<br>
	 * @param parentCP 기본 sash form<br>
	 * @param parentViewer 기본 InputTextViewer<br>
	 */
	public EditorSplit(Composite parentCP, InputTextViewer parentViewer)
	{
		// parentCP has to be a SashForm; any other composite makes this cast throw
		// ClassCastException.
		parentComposite = (SashForm)parentCP;
		this.parentViewer = parentViewer;
	}	
	
	/** 
	 * Editor 분할<br>
	 * @param type 현재 split editor의 type<br> 
	 */
	public void setSplitType(int type)
	{
		// The stored value is the SashForm orientation, the swap of the requested split type;
		// getSplitType swaps it back. SWT.CLOSE marks the unsplit state.
		if(SWT.VERTICAL == type) editorSplitType = SWT.HORIZONTAL;
		else if(SWT.HORIZONTAL == type) editorSplitType = SWT.VERTICAL;
		// A type other than SWT.CLOSE, VERTICAL or HORIZONTAL keeps the previous orientation but still
		// creates the child editor.
		if(type != SWT.CLOSE) {
			SashForm parent = parentComposite;
			parentComposite.setOrientation(editorSplitType);
			// The child editor is built only once; later calls only change orientation and
			// relayout.
			if( childViewer == null || childViewer.isDisposed() ) {
				createInputControl(parentComposite);
			}
			parent.layout();
		} else {
			editorSplitType = SWT.CLOSE;
			close();
		}
	}
	
	/**
	 * 분할된 editor의 타입<br>
	 * @return SplitType of editor<br>
	 */
	public int getSplitType() {
		// Example: a stored orientation of SWT.HORIZONTAL is returned as SWT.VERTICAL, the type
		// the caller asked for.
		return editorSplitType != SWT.CLOSE ? (editorSplitType == SWT.HORIZONTAL ? SWT.VERTICAL : SWT.HORIZONTAL) : SWT.CLOSE; 
	}
	
	/** 
	 * 새로운 input text 표시<br>
	 * @param parent 분할된 editor의 parent sash form<br> 
	 */
	public void createInputControl(Composite parent)
	{
		childViewer = new InputTextViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		childViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		childViewer.setCongigure( new SQLSyntaxConfiguration() );
		StyledText childStyledText = childViewer.getStyledText();
		childStyledText.setMargins(5, 0, 5, 0);
		
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(childStyledText);		
		ResourceFactory.applyInputColor(childStyledText);
		
		// Both editors share one Document, so typing in either shows in both.
		Document document = parentViewer.getDocument();
		childViewer.setDocument(document);
		childViewer.getSourceViewer().setDocument(document);
	}

	/** 
	 * Text Viewer<br>
	 * @return SWT StyledText child viewer 반환. 생성되지 않았거나 dispose 되었을 시 null 반환<br> 
	 */
	public StyledText getStyledText()
	{
		if(childViewer != null && !childViewer.isDisposed()) return childViewer.getStyledText();
		else return null;
	}
	
	/**
	 * InputTextViewer 객체 반환<br>
	 * @return InputTextViewer 객체 반환<br>
	 */
	public InputTextViewer getInputTextViewer() {
		return childViewer;
	}
	
	/**
	 * Needs the child editor from createInputControl. The flag stops a second listener on the same
	 * widget; close clears it so a new child gets one.
	 */
	public void addDNDTargetListener(String connectionKey, String viewType, String subType) {
		if(!isAddDND) {
			DNDUtils.addTextDNDTargetListener(childViewer.getStyledText(), connectionKey, viewType, subType);
			isAddDND = true;
		}
	}
	
	/** 
	 * bracket 강조 <br>
	 * @param bracketDrawListener BracketDrawListener<br> 
	 */
	public void setBracketDrawListener(BracketDrawListener bracketDrawListener) {
		// Only stored here; close removes it from the shared document before the child is
		// disposed.
		this.bracketDrawListener = bracketDrawListener;
	}
	
	/** 
	 * SQL workspace delimeter setting<br>
	 * @param delimiter String 변경할 delimiter<br> 
	 */
	public void setDelimiter(String delimiter) {
		if(bracketDrawListener != null) bracketDrawListener.setDelimiter(delimiter);
	}
	
	/** 
	 * SQL workspace Highlight apply<br>
	 * @param isHighlightMarker Highlighting 사용할 것인가에 대한 결정<br> 
	 */
	public void setHighlightMarker(boolean isHighlightMarker) {
		if(bracketDrawListener != null) {
			HighlightDrawListener highlightDrawListener = bracketDrawListener.getHighlightDrawListener();
			if(highlightDrawListener != null) {
				highlightDrawListener.setHighlightMarker(isHighlightMarker);
			}	
		}
	}
	
	///////////////////////////////////////////////////////////////////
	//Apply Option
	//////////////////////////////////////////////////////////////////
	/**
	 * LineNumber 영역을 다시 그림<br>
	 */
	public void redrawLineNumber() {
		if(childViewer != null && !childViewer.isDisposed()) {
			childViewer.getLineNumber().redraw();
		}
	}
	
	/**
	 * UndoManger를 초기화<br>
	 */
	public void undoMangerReset() {
		if(childViewer != null && !childViewer.isDisposed()) {
			IUndoManager undoManger = childViewer.getUndoManager();
			if(undoManger != null) undoManger.reset();
		}		
	}
	
	///////////////////////////////////////////////////////////////////
	//Dispose
	//////////////////////////////////////////////////////////////////
	public void close() {
		if(childViewer != null && !childViewer.isDisposed()) {
			if(bracketDrawListener != null) {
				// The document belongs to the parent viewer and outlives the child, so the
				// listener is taken off before disposal.
				childViewer.getDocument().removeDocumentListener(bracketDrawListener);
				bracketDrawListener = null;
			}
			
			isAddDND = false;
			childViewer.dispose();
			// Relayout lets the parent editor take the space the child released.
			parentComposite.layout();
		}
	}
}

/*
 * Links the combined result text with the SQL input editor and the result tab folder. Hovering
 * over a linked range in the result text highlights its SQL in the editor. Clicking a range
 * selects that SQL or the matching result tab, and choosing a tab selects the SQL it ran. The
 * three setters register this object and the two inner mouse listeners on the widgets, and
 * setSqlRanges/setResultRanges supply the offset ranges that getStyleRange matches. Any edit in
 * the editor calls modifyText, which unlinks the ranges and detaches most listeners.
 * setObjectComposite must run before mouse events arrive, because mouseMove and the SQL click
 * handler read objectComposite.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.listener;

import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.input.InputComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result.AllResultTextComposite.StyleRangeLink;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

/**
 * <code>ResultLinkListener</code>.<br>
 * Links ranges of the overall result text with the SQL input editor and the result tabs.
 */
public class ResultLinkListener extends SelectionAdapter
		implements MouseMoveListener, ModifyListener {

	private StyledText resultAllStyledText;

	private List<StyleRangeLink> resultRanges;

	private List<StyleRangeLink> sqlRanges;

	private InputTextViewer inputTextViewer;
	
	/**
	 * Handles clicks that land in the SQL-linked ranges (sqlRanges) and selects the linked SQL in
	 * the editor.
	 */
	private ResultAllMouseListener resultAllMouseListener = new ResultAllMouseListener();;

	private class ResultAllMouseListener extends MouseAdapter {
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.events.MouseAdapter#mouseDown(org.eclipse.swt.events
		 * .MouseEvent)
		 */
		public void mouseDown(MouseEvent e) {
			// 実行中なら処理無し。
			if(objectComposite.isRunning()){
				return ;
			}

			int x = e.x;
			int y = e.y;

			StyleRangeLink r;
			try {
				// StyledText.getOffsetAtLocation throws IllegalArgumentException for points that
				// are not over a character, so such clicks do nothing.
				r = getStyleRange(sqlRanges, x, y);
			} catch (IllegalArgumentException ex) {
				return;
			}
			if (r != null) {
				// The range's stored SQL offsets are passed as the start and length arguments of
				// setStyledTextFocus, which uses the second as the other end of the selection.
				setStyledTextFocus(r.sqlStartIndex, r.sqlEndIndex);
			}
		}
	};

	/**
	 * Handles clicks that land in result-linked ranges (resultRanges) and brings the matching
	 * result tab to the front.
	 */
	private ResultItemMouseListener resultItemMouseListener = new ResultItemMouseListener();

	private class ResultItemMouseListener extends MouseAdapter {
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.events.MouseAdapter#mouseDown(org.eclipse.swt.events
		 * .MouseEvent)
		 */
		public void mouseDown(MouseEvent e) {

			int x = e.x;
			int y = e.y;

			StyleRangeLink r;
			try {
				r = getStyleRange(resultRanges, x, y);
			} catch (IllegalArgumentException ex) {
				return;
			}
			// Without a tab folder set through setResultTabFolder there is nothing to select.
			if (r != null && resultTabComposite != null) {
				TabItem[] tis = resultTabComposite.getItems();
				for(int i=0 ; i<tis.length ; i++){
					// Tabs without a saved query action, including those cleared by modifyText,
					// are skipped.
					Object obj = tis[i].getData("KEY_SAVED_ACTION");
					if(obj == null || !(obj instanceof AbstractQueryViewSqlAction)){
						continue;
					}
					AbstractQueryViewSqlAction action = (AbstractQueryViewSqlAction)obj;
					// A tab matches only when the execute number, the SQL number and the action's
					// hashCode all equal the values stored in the range. The first match is
					// selected and the search stops.
					if(r.sqlExecuteNum != action.getExecuteNum() ||	r.sqlResultNum != action.getSqlNo()){
						continue;
					}
					if((r.hashCode != action.hashCode())){
						continue;
					}
					resultTabComposite.setSelection(tis[i]);
					break;
				}
			}
		}
	};

	// 結果のColumnViewerフォルダ
	private TabComposite resultTabComposite;
	
	private ObjectComposite objectComposite;
	
	/* (非 Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		
		// Editor backgrounds are cleared on every tab selection, and trace analyzer tabs select no
		// SQL afterwards.
		if (e.item instanceof CTabItem) {
			CTabItem ti = (CTabItem) e.item;
			
			Object obj = ti.getData("KEY_SAVED_ACTION");
			removeStyledTextBackgroundColor();
			if(obj != null && obj instanceof AbstractQueryViewSqlAction && !(obj instanceof TraceAnalyzerAction)){
				AbstractQueryViewSqlAction action = (AbstractQueryViewSqlAction)obj;
				int startIdx = action.getSqlStartPosition();
				int endIdx = action.getSqlEndPosition();
				setStyledTextFocus(startIdx, endIdx);
			}
		}
	}

	/**
	 * Also called directly with a null event, which is never read. Removes the editor modify
	 * listener, the mouse-move listener, the SQL click listener and the tab selection listener.
	 * Sets each SQL range to -1 and clears every tab's saved action. The links stay off until the
	 * setters register the listeners again.
	 */
	@Override
	public void modifyText(ModifyEvent arg0) {

		if (inputTextViewer != null) {
			StyledText styledText = inputTextViewer.getStyledText();
			if(styledText != null && !styledText.isDisposed()){
				removeStyledTextBackgroundColor();
				styledText.removeModifyListener(this);
			}
			if (resultAllStyledText != null && !resultAllStyledText.isDisposed()) {
				resultAllStyledText.removeMouseMoveListener(this);
				resultAllStyledText.removeMouseListener(resultAllMouseListener);
				// "Link"を解除
				for (int i = 0; i < sqlRanges.size(); i++) {
					StyleRangeLink r = sqlRanges.get(i);
					// -1 marks the link as dead, and mouseMove then clears the highlight instead
					// of drawing one.
					r.sqlStartIndex = - 1;
					r.sqlEndIndex = - 1;
					int start = r.start;
					int length = r.length;
					// The style ranges are fetched and written back with only underline changed,
					// so their other attributes stay as they were.
					StyleRange[] ranges = resultAllStyledText.getStyleRanges(start, length);
					for(int j=0 ; j<ranges.length ; j++){
						ranges[j].underline = false;
					}
					resultAllStyledText.replaceStyleRanges(start, length, ranges);
				}
			}
			if(resultTabComposite != null && !resultTabComposite.isDisposed()){
				resultTabComposite.removeSelectionListener(this);
				if(resultTabComposite.getItemCount() > 0){
					for(int i=0 ; i<resultTabComposite.getItemCount() ; i++){
						TabItem item = resultTabComposite.getItem(i);
						item.setData("KEY_SAVED_ACTION", null);
					}
				}
				
			}
		}
	}

	/**
	 * Highlights the SQL behind the hovered range and clears the highlight once the pointer leaves
	 * all live ranges.
	 */
	@Override
	public void mouseMove(MouseEvent e) {

		// 実行中なら処理無し。
		if (objectComposite.isRunning()) {
			return;
		}

		int x = e.x;
		int y = e.y;

		StyleRangeLink r = null;

		try {
			r = getStyleRange(sqlRanges, x, y);
		} catch (Exception ex) {
			return;
		}
		
		if (r != null && r.sqlStartIndex != -1 && r.sqlEndIndex != -1) {
			// Viewer上に変更チェック
			// 実行後にSQLが書き換えられている可能性有り。
			try {
				// Offsets recorded at run time may no longer fit the edited text. If
				// setSqlBackground throws IllegalArgumentException, modifyText(null) unlinks
				// everything.
				setStyledTextBackgroundColor(r.sqlStartIndex, r.sqlEndIndex, false);
			} catch(IllegalArgumentException ex){
				ex.printStackTrace();
				modifyText(null);
			}
		} else {
			removeStyledTextBackgroundColor();
		}
	}
	
	/**
	 * Registers this object for tab selection so that choosing a tab selects its SQL.
	 */
	public void setResultTabFolder(TabComposite tcf){
		resultTabComposite = tcf;
		if(tcf != null && !tcf.isDisposed()){
			tcf.addSelectionListener(this);
		}
	}

	public void setObjectComposite(ObjectComposite objectComposite) {
		this.objectComposite = objectComposite;
		InputComposite inputComposite = objectComposite.getInputComposite();
		if (inputComposite != null && !inputComposite.isDisposed()) {
			this.inputTextViewer = inputComposite.getSourceViewer();
			inputTextViewer.getStyledText().addModifyListener(this);
			// Clears backgrounds left in the editor before any link is drawn.
			removeStyledTextBackgroundColor();// Initialize！
		}
	}

	public void setResultAllStyledText(StyledText resultAllViewer) {
		this.resultAllStyledText = resultAllViewer;
		if ( resultAllViewer != null && !resultAllViewer.isDisposed() ) {
			resultAllViewer.addMouseMoveListener(this);
			// Both click listeners sit on the same widget, so one click can select a result tab
			// and an SQL span when the ranges overlap.
			resultAllViewer.addMouseListener(resultItemMouseListener);
			resultAllViewer.addMouseListener(resultAllMouseListener);
		}
	}
	
	/**
	 * モニタリングの総合結果テキストViewerと対応するSQLにフォーカスし、前面に表示する。
	 * 
	 * @param start
	 * @param length
	 */
	private void setStyledTextFocus(int start, int length){
		
		// Moves the caret and selects the span only when the model's link-with-SQL flag is on, and
		// layout() runs either way.
		if (inputTextViewer != null) {
			StyledText styledText = inputTextViewer.getStyledText();
			if ( styledText != null && !styledText.isDisposed() ) {
System.err.println("BBB:" + objectComposite.getModel().isLinkWithSQL());
				
				if(objectComposite.getModel().isLinkWithSQL()){
					styledText.setCaretOffset(start);
					styledText.setSelection(length, start);
				}
					
				inputTextViewer.layout();
			}
		}
	}

	/**
	 * With transFlg true, older backgrounds are cleared first, while mouseMove passes false. The
	 * drawing itself is delegated to InputComposite.setSqlBackground.
	 */
	public void setStyledTextBackgroundColor(int start, int length, boolean transFlg) throws IllegalArgumentException {

		if (inputTextViewer != null) {
			StyledText styledText = inputTextViewer.getStyledText();
			if ( styledText != null && !styledText.isDisposed() ) {
				if(transFlg){
					removeStyledTextBackgroundColor();
				}
				objectComposite.getInputComposite().setSqlBackground(start, length, 1, true);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void removeStyledTextBackgroundColor() {

		if (inputTextViewer == null ) {
			return;
		}
		StyledText styledText = inputTextViewer.getStyledText();
		if ( styledText == null || styledText.isDisposed() ) {
			return;
		}

		// Every style range loses its background, and setStyleRanges is skipped when none had one.
		StyleRange[] ranges = styledText.getStyleRanges(true);
		boolean isChanged = false;
		for(int i=0 ; i<ranges.length ; i++){
			if(ranges[i].background != null){
				ranges[i].background = null;
				isChanged = true;
			}
		}
		if(isChanged) styledText.setStyleRanges(ranges);
		
	}

	@SuppressWarnings("unchecked")
	private StyleRangeLink getStyleRange(List<StyleRangeLink> srs,	int x, int y) {
		
		if ( resultAllStyledText != null && ! resultAllStyledText.isDisposed() ) {
		
			Point p = new Point(x, y);
			// Turns the pointer position into a character offset, which can throw
			// IllegalArgumentException.
			int offset = resultAllStyledText.getOffsetAtLocation(p);
			
			Iterator<StyleRangeLink> itor = srs.iterator();
			while(itor.hasNext()){
				StyleRangeLink o = itor.next();
				int start = o.start;
				int end = start + o.length;
				// The end is inclusive: start 10 and length 5 match offsets 10 to 15, so when
				// ranges touch, the first one in the list wins.
				if ( offset >= start && offset <= end ) {
					return o;
				}
			}
		}
		
		// Also null when the result text is missing or disposed.
		return null;
	}

	/**
	 * @param value 
	 */
	public void setSqlRanges(List<StyleRangeLink> value) {
		sqlRanges = value;
	}

	/**
	 * @param value 
	 */
	public void setResultRanges(List<StyleRangeLink> value) {
		resultRanges = value;
	}

	public void removeAllListeners() {
		modifyText(null);
	}

}

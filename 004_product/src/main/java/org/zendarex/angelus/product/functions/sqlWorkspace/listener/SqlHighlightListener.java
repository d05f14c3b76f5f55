/*
 * Ties an output StyledText, whose ranges link to SQL statements, to the input editor and to the
 * result tabs. setView hooks edits of the input, setText hooks mouse moves and clicks on the
 * output, and setTabs hooks tab selection; setRanges and setTabRanges must be called before the
 * mouse reaches the output. Hovering a linked range paints the statement's background in the
 * editor, and a click selects the statement or its result tab. Choosing a tab selects the SQL
 * saved on it. The first edit of the input, or reset, unhooks the listeners and marks every link
 * stale.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.listener;

import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.SqlWorkspaceComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.input.InputComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.results.LinkRange;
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
 * Links ranges of the output text to the SQL statements in the input editor
 * and to the result tabs.
 */
public class SqlHighlightListener extends SelectionAdapter implements ModifyListener, MouseMoveListener {

	/**
	 * Each tab item holds the action of its result under "KEY_SAVED_ACTION"; widgetSelected and
	 * TabMouseListener read it, and modifyText clears it.
	 */
	private TabComposite tabs;
	private StyledText text;
	/**
	 * Output ranges used only to find a result tab on a click.
	 */
	private List<LinkRange> tabRanges;
	private SqlWorkspaceComposite view;
	private InputTextViewer sourceViewer;
	
	/**
	 * Output ranges used for hovering and for editor selection; their sqlStartPosition and
	 * sqlEndPosition are offsets into the input text and become -1 once that text changes.
	 */
	private List<LinkRange> ranges;
	/**
	 * Held in a field so that modifyText can pass the same instance to removeMouseListener.
	 */
	private EditorMouseListener editorMouseListener = new EditorMouseListener();
	private TabMouseListener tabMouseListener = new TabMouseListener();
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		Object obj = e.item;
		// Only CTabItem selections matter; any other event item is ignored.
		if(obj instanceof CTabItem) {
			CTabItem selectedTab = (CTabItem)obj;
			Object data = selectedTab.getData("KEY_SAVED_ACTION");
			// Hover backgrounds are cleared even when the tab carries no action.
			clearHighlights();
			// TraceAnalyzerAction instances are excluded, so their tabs leave the editor selection
			// unchanged.
			if(data != null && data instanceof AbstractQueryViewSqlAction &&
					!(data instanceof TraceAnalyzerAction)) {
				AbstractQueryViewSqlAction action = (AbstractQueryViewSqlAction)data;
				int start = action.getSqlStartPosition();
				int end = action.getSqlEndPosition();
				selectRange(start, end);
			}
		}
	}
	
	/**
	 * Detaches all listeners and removes the links once the input text changes.
	 */
	public void modifyText(ModifyEvent event) {
		// Teardown needs sourceViewer, which is only set once setView has found an editor.
		if(sourceViewer != null) {
			StyledText text = sourceViewer.getStyledText();
			if(text != null && !text.isDisposed()) {
				clearHighlights();
				// Detaching here makes the teardown run once; the links stay dead until the
				// listener is attached again through setView.
				text.removeModifyListener(this);
			}
			
			if(this.text != null && !this.text.isDisposed()) {
				this.text.removeMouseMoveListener(this);
				this.text.removeMouseListener(editorMouseListener);
				
				// The loop bound uses the field ranges, while the array declared inside the loop
				// shadows it for the style work.
				for(int i = 0;i < ranges.size();i ++) {
					LinkRange range = (LinkRange)ranges.get(i);
					// -1 marks the link as stale, so mouseMove clears the editor instead of
					// highlighting it.
					range.sqlStartPosition = -1;
					range.sqlEndPosition = -1;
					
					int start = range.start;
					int length = range.length;
					StyleRange[] ranges = this.text.getStyleRanges(start, length);
					for(int i2 = 0;i2 < ranges.length;i2 ++) {
						ranges[i2].underline = false;
					}
					// The same style ranges are written back with only the underline turned off,
					// so their colours are kept.
					this.text.replaceStyleRanges(start, length, ranges);
				}
			}
			
			if(tabs != null && !tabs.isDisposed()) {
				tabs.removeSelectionListener(this);
				int tabCount = tabs.getItemCount();
				if(tabCount > 0) {
					TabItem tab = null;
					for(int i = 0;i < tabs.getItemCount();i ++) {
						tab = tabs.getItem(i);
						// Without the saved action, widgetSelected and TabMouseListener ignore the
						// old tabs.
						tab.setData("KEY_SAVED_ACTION", null);
					}
				}
			}
		}
	}

	public void mouseMove(MouseEvent e) {
		// Hovering does nothing while a query is running; view must therefore be set before mouse
		// events arrive.
		boolean running = this.view.isRunning();
		if(running) {
			return;
		}
		
		int x = e.x;
		int y = e.y;
		LinkRange range = null;
		try {
			range = findRangeAt(ranges, x, y);
		} catch (Exception ex) {
			return;
		}
		
		if(range != null && range.sqlStartPosition != -1 && range.sqlEndPosition != -1) {
			try {
				highlightRange(range.sqlStartPosition, range.sqlEndPosition, false);
			} catch (IllegalArgumentException e2) {
				e2.printStackTrace();
				this.modifyText(null);
			}
		} else {
			clearHighlights();
		}
	}
	
	public void setTabs(TabComposite tabs) {
		this.tabs = tabs;
		if(tabs != null && !tabs.isDisposed()) {
			this.tabs.addSelectionListener(this);
		}
	}
	
	public void setView(SqlWorkspaceComposite view) {
		this.view = view;
		InputComposite editor = view.getInputComposite();
		if(editor != null && !editor.isDisposed()) {
			this.sourceViewer = editor.getSourceViewer();
			StyledText textEditor = this.sourceViewer.getStyledText();
			textEditor.addModifyListener(this);
			clearHighlights();
		}
	}
	
	public void setText(StyledText text) {
		this.text = text;
		if(text != null && !text.isDisposed()) {
			this.text.addMouseMoveListener(this);
			this.text.addMouseListener(this.tabMouseListener);
			this.text.addMouseListener(editorMouseListener);
		}
	}
	
	/**
	 * Selects the given range in the input editor.
	 */
	private void selectRange(int start, int end) {
		if(this.sourceViewer != null) {
			StyledText text = this.sourceViewer.getStyledText();
			if(text != null && !text.isDisposed()) {
				// Example with start 10 and end 25: with caret-at-start, the caret sits at 10 and
				// the 15 characters are selected back from 25; otherwise setSelectionRange(10, 15)
				// selects the same characters.
				boolean caretAtStart = this.view.getWorkspaceModel().isCaretAtStart();
				if(caretAtStart) {
					text.setCaretOffset(start);
					text.setSelection(end, start);
				} else {
					text.setSelectionRange(start, end - start);
				}
				this.sourceViewer.layout();
			}
		}
		
	}
	
	/**
	 * With newHighlight true the old backgrounds are removed first; mouseMove passes false, which
	 * leaves earlier backgrounds in place.
	 */
	public void highlightRange(int start, int end, boolean newHighlight) throws IllegalArgumentException {
		if(this.sourceViewer != null) {
			StyledText text = this.sourceViewer.getStyledText();
			if(text != null && !text.isDisposed()) {
				if(newHighlight) clearHighlights();
				this.view.getInputComposite().setSqlBackground(start, end, 1, true);
			}
		}
	}
	
	/**
	 * Removes all background colours from the input editor.
	 */
	private void clearHighlights() {
		if(this.sourceViewer != null) {
			StyledText text = this.sourceViewer.getStyledText();
			if(text != null && !text.isDisposed()) {
				// The true argument returns full style ranges, so writing them back keeps fonts
				// and other styles.
				StyleRange[] ranges = text.getStyleRanges(true);
				boolean changed = false;
				for(int i = 0;i < ranges.length;i ++) {
					if(ranges[i].background != null) {
						ranges[i].background = null;
						if(!changed) {
							changed = true;
						}
					}
				}
				
				// The text is only restyled when a background was actually removed, which avoids a
				// redraw on every move outside a link.
				if(changed) {
					text.setStyleRanges(ranges);
				}
			}
		}
	}
	
	/**
	 * Returns the range that contains the text offset at the given location.
	 */
	private LinkRange findRangeAt(List<LinkRange> ranges, int x, int y) {
		if(text == null || text.isDisposed()) {
			return null;
		}
		
		Point point = new Point(x, y);
		int offset = text.getOffsetAtLocation(point);
		for(Iterator<LinkRange> i = ranges.iterator();i.hasNext();) {
			LinkRange range = (LinkRange)i.next();
			int start = range.start;
			int end = start + range.length;
			// The end is inclusive: a range with start 5 and length 4 matches offsets 5 to 9, and
			// on overlap the first range in the list wins.
			if(offset >= start && offset <= end) {
				return range;
			}
		}

		return null;
	}
	
	public void setRanges(List<LinkRange> ranges) {
		this.ranges = ranges;
	}
	
	public void setTabRanges(List<LinkRange> tabRanges) {
		this.tabRanges = tabRanges;
	}
	
	/**
	 * Resetting has the same effect as the first edit of the input text.
	 */
	public void reset() {
		modifyText(null);
	}
	
	/**
	 * Selects the linked SQL statement in the input editor on a click.
	 */
	private class EditorMouseListener extends MouseAdapter {
		
		@Override
		public void mouseDown(MouseEvent e) {
			boolean running = view.isRunning();
			if(running) {
				return;
			}
			
			int x = e.x;
			int y = e.y;
			LinkRange range = findRangeAt(ranges, x, y);
			if(range != null) {
				selectRange(range.sqlStartPosition, range.sqlEndPosition);
			}
		}
		
	}
	
	/**
	 * Selects the result tab of the linked statement on a click.
	 */
	private class TabMouseListener extends MouseAdapter {
		
		@Override
		public void mouseDown(MouseEvent e) {
			int x = e.x;
			int y = e.y;
			LinkRange range = findRangeAt(tabRanges, x, y);
			if(range != null && tabs != null) {
				TabItem[] items = tabs.getItems();
				for(int i = 0;i < items.length;i ++) {
					Object data = items[i].getData("KEY_SAVED_ACTION");
					if(data != null && data instanceof AbstractQueryViewSqlAction) {
						AbstractQueryViewSqlAction action = (AbstractQueryViewSqlAction)data;
						// A tab matches only when the execution number, the SQL number and the
						// hash of the action object all equal the values stored in the range.
						if(
							(range.executeNum == action.getExecuteNum()) &&
							(range.sqlNo == action.getSqlNo()) &&
							(range.actionHash == action.hashCode())
						) {
							tabs.setSelection(items[i]);
							break;
						}
					}
				}
			}
		}
	}
}

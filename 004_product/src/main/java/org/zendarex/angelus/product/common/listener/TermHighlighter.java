/*
 * Highlights the visible occurrences of the selected word in a viewer's StyledText, except the
 * selected one itself, whenever the selection, text, size or position changes. Each pass first
 * clears the backgrounds painted for the previous term; inside the bracket range, the bracket
 * color is restored instead. If highlighting is enabled and the selection is a single token of at
 * least two characters, the pass records that token and paints its other occurrences with the
 * warning color. firstLine and lastLine keep the line range that was painted, so the next clearing
 * pass works on the same lines. Turning highlighting off through setEnabled runs one more pass,
 * which only clears.
 */
package org.zendarex.angelus.product.common.listener;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.utils.sql.TermInfo;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class TermHighlighter implements ControlListener, ModifyListener, SelectionListener {

	private InputTextViewer viewer = null;

	private StyledText textWidget = null;

	/**
	 * A non-null value means highlights from that term may still be painted. applyHighlights sets
	 * it back to null after clearing them.
	 */
	private String selectedTerm = null;
	
	// 현재 괄호시작 인덱스 
	private int bracketStart = -1;
	
	// 현재 괄호끝 인덱스
	private int bracketEnd = -1;
	
	// 스타일을 처리하기 위해 현재 보이는 화면의 시작라인
	private int firstLine = -1;
	
	// 끝라인 
	private int lastLine = -1;
	
	private boolean enabled = false;
	
	// 스타일을 처리하기 위해 기존 선택된 단어의 인덱스
	private int selectionStart = -1;
	// 스타일을 처리하기 위해 기존 선택된 단어의 길이
	private int selectionLength = 0;
	

	public TermHighlighter (InputTextViewer viewer, String color) {
		super ();

		this .viewer = viewer;
		this.textWidget = this.viewer.getStyledText();
	}

	public void widgetSelected (SelectionEvent e) {
		highlight ();
	}

	public void widgetDefaultSelected (SelectionEvent e) {

	}

	public void modifyText (ModifyEvent e) {
		highlight ();
	}

	public void controlMoved (ControlEvent e) {
		highlight ();
	}

	public void controlResized (ControlEvent e) {
		highlight ();
	}

	private void highlight () {

		StringBuffer data = new StringBuffer(this.textWidget.getText() );
		
		if (enabled) {
		
			if (data == null || data.length() == 0) {
				return;
			}
			
			
			// Clearing runs before the new selection is read. It therefore still uses the previous
			// selectionStart and selectionLength, and skips the same occurrence that the painting
			// pass skipped.
			if (this.selectedTerm != null) {
				
				applyHighlights(data);
			}
			
			String currSelectedTerm = this.textWidget.getSelectionText();
			
			// Selections such as "a" or "FROM t" reset the state and leave nothing highlighted.
			if (currSelectedTerm.contains(" ")
					|| currSelectedTerm.contains("\t")
					|| currSelectedTerm.contains("\r")
					|| currSelectedTerm.contains("\n")
					|| currSelectedTerm.equals("") || currSelectedTerm.length() <= 1 ) {
				
				this.selectedTerm = null;
				this.selectionStart = -1;
				this.selectionLength = 0;
				
				return ;
			}
			
			this.selectedTerm = currSelectedTerm;
			
			// x is the selection offset and y its length. For example, selecting "emp" at offset
			// 14 gives (14, 3).
			Point cursorPosition = this.textWidget.getSelectionRange();

			this.selectionStart = cursorPosition.x;
			this.selectionLength = cursorPosition.y;
			
			List<TermInfo> termInfoCollection = findTerms (data, this.selectedTerm);
		
			if (termInfoCollection == null || termInfoCollection.size() <= 0) {
				
				return;
			}
			
			// 보이는 화면만 processing
			Rectangle area = this.textWidget.getBounds();
			
			// Only occurrences whose first and last characters lie on lines between these two
			// indices are styled.
			int iniLine = this.textWidget.getLineIndex(area.y);
			int endLine = this.textWidget.getLineIndex(area.y + area.height);

			this.firstLine = iniLine;
			this.lastLine = endLine;
			
			this.textWidget.setRedraw( false );
			
			TermInfo termInfo = null;

			// Display the search term
			for (int traverse = 0; traverse < termInfoCollection.size (); traverse ++) {
				
				termInfo = termInfoCollection.get (traverse);
				
				int index = termInfo.getStartIdx ();
				int lastIndex = termInfo.getEndIdx ();
				
				
				if (this.textWidget.getLineAtOffset (index) >= iniLine
						&& this.textWidget.getLineAtOffset (lastIndex) <= endLine) {

					// Only the background of the existing style ranges is changed, so foreground
					// styling such as syntax colors is kept.
					StyleRange[] range = this.textWidget.getStyleRanges(index, lastIndex - index);
					
					for (int i = 0; i < range.length; i++) {
						range[i].background = ColorFactory.getInstance().getColor("ColorWarning");
					}

					this.textWidget.replaceStyleRanges(index, lastIndex - index, range);
					
					
				}
			}
			
			this.textWidget.setRedraw(true);
			
		
		}else{
			
			if (data == null || data.length() == 0) {
				
				return;
			}
			
			if (this.selectedTerm != null) {
				
				applyHighlights(data);
			}
		}
	}

	/**
	 * 이전에 찾은 selected text가 있다면, 스타일 제거 
	 * @param data
	 */
	private void applyHighlights(StringBuffer data){

		// The occurrences are searched again in the current text, so only positions that still
		// hold the term are cleared.
		List<TermInfo> lastTermInfoCollection = findTerms (data, this.selectedTerm);
		
		if (lastTermInfoCollection != null && lastTermInfoCollection.size() > 0) {
		
			this.textWidget.setRedraw( false );
			
			TermInfo termInfo = null;

			// Clear the previous search term
			for (int traverse = 0; traverse < lastTermInfoCollection.size (); traverse ++) {
				
				termInfo = lastTermInfoCollection.get (traverse);
				
				int index = termInfo.getStartIdx ();
				int lastIndex = termInfo.getEndIdx ();
				
				
				if (this.textWidget.getLineAtOffset (index) >= this.firstLine
						&& this.textWidget.getLineAtOffset (lastIndex) <= this.lastLine) {

					StyleRange[] range = this.textWidget.getStyleRanges(index, lastIndex - index);
					
					// 괄호 범위 안에 있으면 괄호 색상 적용
					if (index >= bracketStart && lastIndex <= bracketEnd && bracketStart != -1 && bracketEnd != -1) {
						
						// 괄호에 해당하는 인덱스 스타일 유지
						for (int i = 0; i < range.length; i++) {
							range[i].background = ColorFactory.getInstance().getColor("ColorBracket");
						}
						
					}else{
						
						// 색상 정보 제거
						for (int i = 0; i < range.length; i++) {
							if (range[i].background != null)
								range[i].background = null;
						}
					}

					this.textWidget.replaceStyleRanges(index, lastIndex - index, range);
					
					
				}
			}
			
			this.textWidget.setRedraw(true);
		}
		
		this.selectedTerm = null;
		this.selectionStart = -1;
		this.selectionLength = 0;
	}

	/**
	 * Searches data string for all occurrences of the term, skipping the current selection,
	 * and returns a list with startIdx AND endIdx info
	 * @param data
	 * @param selectedTerm
	 */
	private List<TermInfo> findTerms (StringBuffer data, String selectedTerm) {

		List<TermInfo> retVal = new ArrayList<TermInfo> ();
	
		int index = 0;

		final int length = data.length ();

		int lastIndex = 0;

		// After each match the search resumes selectionLength characters later, so overlapping
		// occurrences are not found. For example, "aa" in "aaaa" yields starts 0 and 2.
		while (index + selectionLength <= length) {

			int startIdx = data.indexOf (selectedTerm, index);

			if (startIdx == -1) {
				break;
			}

			// The end is derived from selectionLength rather than from the term's length. The two
			// agree because selectedTerm was taken from the selection text.
			lastIndex = startIdx + selectionLength;
			
			// 선택 가능 경로에 포함되어 있다면 기존 선택된 단어 위치는 제외 
			// 실제 검색 단어가 선택된 단어보다 길면서 선택된 단어를 포함하는 경우도 포함
			if ((startIdx >= this.selectionStart && startIdx < (this.selectionStart + this.selectionLength))
				||(startIdx + this.selectionLength > this.selectionStart && ( startIdx + this.selectionLength ) <= (this.selectionStart + this.selectionLength))) {

				index = lastIndex;
				continue;
			}

			retVal.add (new TermInfo(selectedTerm, startIdx, startIdx + selectionLength));
			index = lastIndex;
		}

		return retVal;
	}

	public void setBracketStart(int bracketStart) {
		this.bracketStart = bracketStart;
	}


	public void setBracketEnd(int bracketEnd) {
		this.bracketEnd = bracketEnd;
	}


	public void setEnabled(boolean enabled) {
		
		// The pass runs only when the value actually changes, so setting the same value twice does
		// nothing.
		if(this.enabled != enabled){
			this.enabled = enabled;
			this.highlight();
		}
	}
	
	public boolean isEnabled(){
		return this.enabled;
	}
}

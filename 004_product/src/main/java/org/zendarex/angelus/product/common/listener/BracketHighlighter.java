/*
 * Highlights the text between a matching pair of round brackets around the caret in an SQL text
 * viewer. On each caret move it limits the search to the span between the keyword before and after
 * the caret. It then takes the first bracket pair in that span that contains the caret and sets a
 * background colour on it. The old highlight is cleared first. The highlighted range is kept in
 * two fields and sent to a TermHighlighter. Document edits shift the stored end so a later clear
 * still covers the right text.
 */
package org.zendarex.angelus.product.common.listener;

import java.util.List;

import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.utils.sql.SqlUtils;
import org.zendarex.develop.plugin.utils.sql.TermInfo;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

/**
 * Must be registered both as a caret listener on the StyledText and as a listener on the document
 * to work as designed.
 */
public class BracketHighlighter implements IDocumentListener, CaretListener {
	private InputTextViewer viewer = null;
	// 単語を区切るKeyWord
	private String keyword = null;
	/**
	 * Start and end offsets of the current highlight, or -1 when nothing is highlighted.
	 */
	private int highlightStart = -1;
	private int highlightEnd = -1;
	private StyledText styledText = null;
	/**
	 * Must be set through setRangeListener before the caret first moves, because the highlight and
	 * clear paths call it without a null check.
	 */
	private TermHighlighter rangeListener = null;
	
	
	public BracketHighlighter(InputTextViewer viewer, String keyword) {
		this.viewer = viewer;
		this.keyword = keyword;
		styledText = viewer.getStyledText();
		
	}
	
	
	
	public void caretMoved(CaretEvent event) {
		int offset = event.caretOffset;
		highlightBracketsAt(offset);
	}

	
	
	private void highlightBracketsAt(int offset) {
		Document document = viewer.getDocument();
		if (document != null) {
			String text = styledText.getText();
			
			// キーワード単位で区切った範囲の開始Index
			int brackestStartIdx = SqlUtils.getLastMeaningfulWordIndex(document, text, keyword, offset);
			// Start just after the previous keyword match, or at offset 0 when there is none
			// before the caret.
			if (brackestStartIdx != -1) {
				brackestStartIdx++;
			} else {
				brackestStartIdx = 0;
			}
			
			// キーワード単位で区切った範囲の終了Index
			int brackestEndIdx = SqlUtils.getMeaningfulWordIndex(document, text, keyword, offset);
			// With no keyword after the caret, the search runs to the end of the text.
			if (brackestEndIdx == -1) {
				brackestEndIdx = text.length();
			}
			
			
			
			// explainワードの間に()ある場合ハイライト
			int focusEntryPoint = 0;
			int focusExitpoint = 0;
			boolean highlightWasFound = true;
			
			// Lists the matching "(" and ")" pairs that lie between the two keyword positions.
			List<TermInfo> matchingWordInfo = SqlUtils.getMatchingWordInfo(document, text, "(", ")", brackestStartIdx, brackestEndIdx);
			for (int i = 0; i < matchingWordInfo.size(); i++) {
				TermInfo bracketsInfo = matchingWordInfo.get(i);
				focusEntryPoint = bracketsInfo.getStartIdx();
				// With equal start and end, getText returns the single character at that offset.
				String openBracket = styledText.getText(focusEntryPoint, focusEntryPoint);
				
				// 当てはめ処理
				if (openBracket.equals("(")) {
					// Step past the opening bracket so the highlight covers only the inside of the
					// pair.
					focusEntryPoint++;
					
				}
				
				// The end index is treated as exclusive, so the last character of the pair is
				// checked. If it is not ")", the exit point moves one further.
				focusExitpoint = bracketsInfo.getEndIdx() - 1;
				String closingBracket = styledText.getText(focusExitpoint, focusExitpoint);
				
				// 当てはめ処理
				if (!closingBracket.equals(")")) {
					focusExitpoint++;
					
				}
				
				// If this pair is already highlighted and the caret is still inside it, the
				// highlight is kept as it is and nothing is redrawn.
				if (highlightStart == focusEntryPoint && highlightEnd == focusExitpoint) {
					if (offset < focusEntryPoint || offset > focusExitpoint) {
						continue;
						
					} else {
						highlightWasFound = false;
		               
						break;
					}
				}
				
				// Pairs that do not contain the caret are skipped. For example, with the caret at
				// 5, a pair spanning 10..20 is passed over.
				if (offset < focusEntryPoint || offset > focusExitpoint) continue;
				
				// 旧ハイライト削除処理
				clearHighlight();
				
				// 現ハイライト対象のStyleRangeを取得
				StyleRange[] range = styledText.getStyleRanges(focusEntryPoint, focusExitpoint - focusEntryPoint);
				
				
				// explain(Brackests)にハイライトカラー処理を設定
				for (int k=0; k<range.length; k++) {
					// Only the background changes, so the existing syntax colours of the ranges
					// are kept.
					range[k].background = ColorFactory.getInstance().getColor("ColorBracket");
				}
				styledText.replaceStyleRanges(focusEntryPoint, focusExitpoint - focusEntryPoint, range);
				// ハイライト範囲を保持
				highlightStart = focusEntryPoint;
				highlightEnd = focusExitpoint;
				// Tells the TermHighlighter the bracket range so it can take it into account.
				rangeListener.setBracketStart(focusEntryPoint);
				rangeListener.setBracketEnd(focusExitpoint);
				
				highlightWasFound = false;
		         
				styledText.redraw();
				break;
			}
			
			
			
			// No pair contained the caret, so any old highlight is removed.
			if (highlightWasFound) clearHighlight();
		}
	}

	
	
	
	
	private void clearHighlight() {
		// Nothing is done when the widget is gone or no highlight is stored.
		if (styledText == null || styledText.isDisposed() || highlightStart == -1 || highlightEnd == -1)
			return;
		
		int _stringLen = styledText.getText().length();
		// The text may have become shorter since the highlight was set, so the end is clamped to
		// the text length.
		if (_stringLen <= highlightEnd) highlightEnd = _stringLen;

		if (styledText.getCaretOffset() < highlightStart) {
			// If the caret now lies before the stored start, clearing begins at the caret instead.
			highlightStart = styledText.getCaretOffset();
			
		}
		// If the start has passed the end, clearing runs to the end of the text.
		if (highlightStart > highlightEnd) highlightEnd = _stringLen;

		
		StyleRange[] ranges = styledText.getStyleRanges(highlightStart, highlightEnd - highlightStart);
		
		for (int i=0; i<ranges.length; i++) {
			if (ranges[i].background != null) {
				// Removes every background colour in the old range, not only the bracket colour.
				ranges[i].background = null;
			}
		}
		
		styledText.replaceStyleRanges(highlightStart, highlightEnd - highlightStart, ranges);
		// Resetting to -1 marks "no highlight" for the guard above and for the TermHighlighter.
		highlightStart = -1;
		highlightEnd = -1;
		rangeListener.setBracketStart(-1);
		rangeListener.setBracketEnd(-1);
	}
	
	
	
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	
	
	public void setRangeListener(TermHighlighter rangeListener) {
		this.rangeListener = rangeListener;
	}
	public TermHighlighter getRangeListener() {
		return this.rangeListener;
	}

	
	
	
	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
		// Only edits that begin inside the highlighted range move its end. For example, with a
		// highlight of 10..20, deleting 3 characters at 12 gives an end of 17. Inserting "ab" at
		// 15 gives 22. When the edit removes text, only the removed length is used.
		if (highlightStart <= event.fOffset && highlightEnd >= event.fOffset) {
			if (event.fLength > 0) {
				highlightEnd = highlightEnd - event.fLength;
				
			} else {
				highlightEnd = highlightEnd + event.fText.length();
				
			}
			rangeListener.setBracketEnd(highlightEnd);
			
		}
	}
	
	
	@Override
	public void documentChanged(DocumentEvent event) {
		// Repaints after each edit so that moved style ranges show at once.
		styledText.redraw();
	}

}

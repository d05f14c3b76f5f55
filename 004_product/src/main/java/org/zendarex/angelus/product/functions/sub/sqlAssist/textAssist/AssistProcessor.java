/*
 * Supplies completion proposals from a list of result sets, one of which is current at a time
 * (assistCnt). initAssistResult creates the list with empty slots, addAssistResult fills them, and
 * setOpenWordArr records the dot-split word at the moment assist was opened.
 * computeCompletionProposals offers proposals only while the caret word has as many dot-separated
 * parts as that word and the last key typed was not a space. It keeps the current set's items
 * whose replacement text starts with the typed part, ignoring case, and moves to the next set when
 * none match unless setAutoChange(false) was called. A verify-key listener added by
 * setITextViewerListeener keeps the space flag up to date.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.textAssist;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sub.sqlAssist.textAssist.AssistResult.AssistItem;
import org.zendarex.develop.plugin.swt.textViewer.listener.StyledTextKeyListener;
import org.zendarex.develop.plugin.utils.StyledTextUtils;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformationValidator;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Image;

public class AssistProcessor implements IContentAssistProcessor {

	/** The error message */
	private String lastError = null;

	/** Context info validator */
	private IContextInformationValidator contextInfoValidator = null;

	/** 入力支援結果のリスト */
	private List<AssistResult> assistResultResult = null;

	/**
	 * Index of the current result set, kept within 0..size-1 by plusAssistCnt.
	 */
	private int assistCnt = 0;

	/** 結果 */
	private String message = null;

	/** 補完開始時の単語（.区切り） */
	private String[] openWordArr = null;

	/**
	 * When false, the next filtering pass checks only the current set; each pass resets it to
	 * true.
	 */
	private boolean isAutoChange = true;

	/**
	 * Set by the key listener, so a space ends proposing until another key is typed.
	 */
	private boolean isLastCharSpace = false;

	/**
	 * The constructor
	 */
	public AssistProcessor() {
		super();
		contextInfoValidator = new ContextInformationValidator(this);
	}

	/**
	 * Compute the completion list
	 * 
	 * @see    IContentAssistProcessor#computeCompletionProposals(ITextViewer, int)
	 */
	@Override
	public ICompletionProposal[] computeCompletionProposals(
			ITextViewer textViewer, int documentOffset) {

		ICompletionProposal[] proposals = null;

		String currWord = StyledTextUtils.getCaretPositionText(textViewer.getTextWidget(), true);

		// .だったら
		if (currWord.endsWith(".")){
			// split drops trailing empty strings, so "T." would give one part; "T. " gives two,
			// and the trimmed empty last part matches every item.
			currWord = currWord + " ";
		}
		
		final String[] splitCurrWord = currWord.split("\\.");

		if (assistResultResult != null && assistResultResult.size() > 0 ) {
			// 補完開始時と同じ階層の場合
			if (openWordArr.length == splitCurrWord.length){
				if (!isLastCharSpace){

					String lastSplitWord = splitCurrWord[splitCurrWord.length - 1];
					lastSplitWord = lastSplitWord.trim();
	
					List<AssistItem> argeeSuggestions = getAgreeSuggestions(assistResultResult, lastSplitWord);

					// Selected text is added so that it is replaced too; with "SEL" typed and
					// "ECT" selected, six characters are replaced, starting three before the
					// caret.
					final String replaceWord = lastSplitWord
							+ textViewer.getTextWidget().getSelectionText();

					proposals = buildProposals(argeeSuggestions, replaceWord, documentOffset - lastSplitWord.length());
					lastError = null;
				}
			}
		}

		return proposals;
	}

	private List<AssistItem> getAgreeSuggestions(List<AssistResult> suggestions, String currWord) {

		final List<AssistItem> agreeSuggestions = new ArrayList<AssistItem>();

		// 一致する候補が見つかるまで結果を順に切り替える
		for (int index = 0; index < (suggestions.size() + 1) ; index++	) {

			// カレントの結果を取得する
			final AssistResult assistResult = suggestions.get(assistCnt);

			// Slots that were never filled stay null and are skipped.
			if (assistResult != null) {
				// 結果は持っておこう
				message = assistResult.getMessage();

				List<AssistItem> itemList = assistResult.getItemList();

				// 項目分くり返し
				for (int i = 0; i < itemList.size(); i++) {

					String currSuggestion = (itemList.get(i)).getReplaceStr();
					currSuggestion = currSuggestion.trim();

					final AssistItem item = itemList.get(i);

					if (currSuggestion.toUpperCase().startsWith(
							currWord.toUpperCase())
							&& !agreeSuggestions.contains(item)) {

						// assistItemを取得して
						agreeSuggestions.add(item);
					}

				}
			}
			if (agreeSuggestions.size() > 0 || !isAutoChange) {
				break;
			}

			// There is no advance after the last pass, which keeps the count on the set it started
			// from.
			if (isAutoChange && index < (suggestions.size()) ) {
				plusAssistCnt();
			}
		}
		
		isAutoChange = true;
		return agreeSuggestions;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return lastError;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return contextInfoValidator;
	}

	@Override
	public IContextInformation[] computeContextInformation(
			ITextViewer textViewer, int documentOffset) {
		lastError = NLS_Constants.TEXT_ContextNotAvailable;
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	private ICompletionProposal[] buildProposals(
			List<AssistItem> argeeSuggestions, String replaceWord, int offset) {

		ICompletionProposal[] proposals = null;

		if (argeeSuggestions != null && argeeSuggestions.size() > 0) {
			proposals = new ICompletionProposal[argeeSuggestions.size()];
			// suggestion proposals
			int index = 0;
			for (int i = 0; i < argeeSuggestions.size(); i++) {
				String currSuggestion = (argeeSuggestions.get(i))
						.getReplaceStr();
				currSuggestion = currSuggestion.trim();
				String displayTemp = (argeeSuggestions.get(i))
						.getDisplayStr();
				
				String displayStr = null;
				// A null display string makes CompletionProposal show the replacement text
				// instead.
				if (displayTemp != null && displayTemp.length() > 0){
					displayStr = displayTemp.trim();
				}
				Image image = (argeeSuggestions.get(i)).getImage();
				// The cursor is placed at the end of the inserted suggestion.
				proposals[index] = new CompletionProposal(currSuggestion,
						offset, replaceWord.length(), currSuggestion.length(),
						image, displayStr, null, null);
				index++;
			}
		}

		return proposals;
	}

	public void addAssistResult(int index, AssistResult assistResult) {

		if (assistResultResult != null) {
			// An index inside the list replaces its slot, and any other index appends. Nothing
			// happens before initAssistResult.
			if (assistResultResult.size() > index) {
				assistResultResult.set(index, assistResult);
			} else {
				assistResultResult.add(assistResult);
			}
		}
	}

	public void initAssistResult(int throwSqls) {
		assistResultResult = null;
		// Pre-filling with null lets addAssistResult set results by index in any order.
		assistResultResult = new ArrayList<AssistResult>(throwSqls);
		for (int i = 0; i < throwSqls; i++) {
			assistResultResult.add(null);
		}

		// 初期化の時はカウント０からにする
		assistCnt = 0;
		message = null;
	}

	public void initAssistCnt() {
		assistCnt = 0;
	}

	public String getMessage() {
		return message;
	}

	public void setOpenWordArr(String[] openWordArr) {
		this.openWordArr = openWordArr;
	}

	/**
	 * Compares part by part, ignoring case. It is false when no opening word is set or the part
	 * counts differ.
	 */
	public boolean isSameData(String[] splitCurrWord) {

		boolean isSameData = true;
		if (openWordArr != null) {
			if (openWordArr.length == splitCurrWord.length) {

				for (int i = 0; i < openWordArr.length; i++) {

					// 大文字、小文字を区別しない
					if (!openWordArr[i].equalsIgnoreCase(splitCurrWord[i])) {
						// １個でも違うところがあったら同じではない
						isSameData = false;
						break;
					}
				}
			} else {
				isSameData = false;
			}
		} else {
			isSameData = false;
		}

		return isSameData;
	}

	/**
	 * カウント自動変更
	 * 
	 * @param isAutoChange
	 */
	public void setAutoChange(boolean isAutoChange) {
		this.isAutoChange = isAutoChange;
		
		// Moves to the next set at once, and the next filtering pass then stays on it.
		if (!isAutoChange){
			plusAssistCnt();
		}
	}

	private void plusAssistCnt() {
		
		// The size check avoids a modulo by zero. With three sets the count wraps 2 to 0.
		if (assistResultResult.size() > 0){
			assistCnt++;
			assistCnt = assistCnt % assistResultResult.size();			
		}

	}

	public void setITextViewerListeener(ITextViewer textViewer) {
		textViewer.getTextWidget().addVerifyKeyListener(
				new StyledTextKeyListener() {

					@Override
					public void key(VerifyEvent e) {
						super.key(e);
						// Any key other than a space clears the flag.
						if (e.character == ' ' ) {
							isLastCharSpace = true;
						}else{
							isLastCharSpace = false;
						}
					}
				});
	}

	public int getAssistCnt() {
		return assistCnt;
	}
}

package org.zendarex.angelus.product.functions.sub.sqlAssist.builder;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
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

/**
 * SqlCompletionProcessor<br>
 * <p>
 * class for Content Assist  <br>
 */
public class SqlCompletionProcessor implements IContentAssistProcessor {

	private String 						errorMessage= null;
	
	private IContextInformationValidator contextValidator	= null;
	
	/**
	 * Current Groups for assist item 
	 */
	private List<ProposalGroup>				groups			= null;
	/**
	 * Index of the group currently offered.
	 */
	private int								groupIndex		= 0;
	/**
	 * Title of the group whose items were offered last.
	 */
	private String							groupTitle	 	= null;
	/**
	 * Dot-separated parts of the text at the caret when the groups were filled.
	 */
	private String[]						qualifiers		= null;
	
	
	private boolean cycleEnabled = true;
	
	private boolean spacePressed= false;
	
	/**
	 * CompletionProcessor 생성자.
	 */
	public SqlCompletionProcessor() {
		contextValidator = new ContextInformationValidator(this);
	}
	/**
	 * group items를 iProposal로 제공한다.
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset) {
		ICompletionProposal[] retval = null;
		
		String caretText = StyledTextUtils.getCaretPositionText(viewer.getTextWidget(), true);
		// A trailing dot gets a space so that split keeps an empty last part: "emp." gives ["emp",
		// " "], not ["emp"], and the part count matches the one stored by the controller.
		if(caretText.endsWith("."))
			caretText += " ";
		
		String[] splitCrt 	= caretText.split("\\.");
		
		// Proposals are offered only after groups were filled, while the text has as many
		// dot-separated parts as when they were filled, and when the last key was not a space.
		if (groups != null && groups.size() > 0 && qualifiers.length == splitCrt.length && !spacePressed) {
			// The prefix is the text after the last dot, such as "na" for "emp.na".
			String prefix = splitCrt[splitCrt.length-1].trim();
			List<ProposalGroup.ProposalItem> matchingProposals = collectMatches(groups, prefix);
			String selQuery = viewer.getTextWidget().getSelectionText();
			// The replacement starts prefix.length() before the caret and also covers any selected
			// text, so offset 20 with prefix "na" replaces from 18.
			retval = createProposals(matchingProposals, prefix + selQuery, documentOffset-(prefix.length()));
			errorMessage = null;
		}
		return retval;
	}
	
	/**
	 * Collects the items of the current group that start with the given text,
	 * moving on to the next group while nothing matches and cycling is enabled.
	 */
	private List<ProposalGroup.ProposalItem> collectMatches(List<ProposalGroup> groups, String caretText) {
		List<ProposalGroup.ProposalItem> retval = new ArrayList<ProposalGroup.ProposalItem>();
		
		// Runs at most groups.size()+1 passes and advances only in the first size passes, so after
		// a full round with no match groupIndex is back at the group it started from.
		for (int x = 0; x < groups.size() + 1; x++) {
			// Slots left empty by resetGroups are null and contribute nothing.
			ProposalGroup currGrp = groups.get(groupIndex);
			
			if (currGrp != null) {
				// The title is that of the last group inspected, even when it had no match.
				groupTitle = currGrp.getTitle();
				List<ProposalGroup.ProposalItem> allProposals = currGrp.getItems();
				
				for (int y = 0; y < allProposals.size(); y++) {
					String defaultValue = allProposals.get(y).getText().trim();
					
					ProposalGroup.ProposalItem newObj = allProposals.get(y);
					
					// Matching is a case-insensitive prefix test, so an empty prefix matches every
					// item.
					if (defaultValue.toUpperCase().startsWith(caretText.toUpperCase()) && !retval.contains(newObj)) {
						retval.add(newObj);
					}
				}
			}
			
			if (retval.size() > 0) {
				break;
			} else {
				// With cycling disabled, only the current group is checked, even if nothing in it
				// matches.
				if (cycleEnabled == true) {
					if (x < groups.size())
						advanceGroup();
				} else {
					break;
				}
			}
		}
		
		// Disabling cycling lasts for this one call only.
		cycleEnabled = true;
		
		return retval;
	}
	
	/**
	 * 
	 * @param proposals
	 * @param prefix text to be replaced
	 * @param offset start offset of the replacement
	 * @return the proposals, or null if there are none
	 */
	private ICompletionProposal[] createProposals(List<ProposalGroup.ProposalItem> proposals, String prefix, int offset) {
		ICompletionProposal[] retval = null;
		
		if (proposals != null && proposals.size() > 0) {
			retval = new ICompletionProposal[proposals.size()];
			int counter = 0;
			for (int x = 0; x < proposals.size(); x++) {
				String rService = proposals.get(x).getText().trim();
				String labelStr = proposals.get(x).getDisplayText();
				
				// An empty display text becomes null.
				labelStr = (labelStr == null ? null : (labelStr.length() > 0 ? labelStr.trim() : null));
				Image image = proposals.get(x).getIcon();
				// The caret ends after the inserted text.
				retval[counter++] =  new CompletionProposal(rService, offset , prefix.length(), rService.length(), image, labelStr, null,null);
			}
		}
		return retval;
	}
	
	
	/**
	 * Sets the group at the given position, or appends it if the position is beyond the list.
	 * @param where
	 * @param pg
	 */
	public void setGroup(int where, ProposalGroup pg) {
		// Does nothing until resetGroups has created the list.
		if (groups != null) {
			// A position past the end appends at the end rather than at that position.
			if (groups.size() > where) {
				groups.set(where, pg);
			} else {
				groups.add(pg);
			}
		}
	}
	/**
	 * Replaces the groups with the given number of empty slots.
	 * @param numGroups
	 */
	public void resetGroups(int numGroups) {
		groups = null;
		
		// Every slot starts as null so that setGroup can fill slots by index.
		groups = new ArrayList<ProposalGroup>(numGroups);
		
		for (int x = 0; x < numGroups; x++) {
			ProposalGroup newStuff = null;
			groups.add(newStuff);
		}
		
		// A new fill always starts from the first group.
		groupIndex		= 0;
		groupTitle 		= null;
	}
	
	public void resetGroupIndex() {
		groupIndex = 0;
	}
	
	public String getGroupTitle() {
		return groupTitle;
	}
	
	public void setQualifiers(String[] q) {
		qualifiers = q;
	}
	/**
	 * Compares the given parts with the stored qualifiers, ignoring case.
	 * @param test
	 * @return
	 */
	public boolean matchesQualifiers(String[] test) {
		// False when no qualifiers are stored or the part counts differ; parts are compared
		// ignoring case.
		boolean retval = true;
		
		if (qualifiers != null && qualifiers.length == test.length) {
			for (int x = 0; x < qualifiers.length; x++) {
				if (qualifiers[x].equalsIgnoreCase(test[x])) {
					retval = true;
				} else {
					retval = false;
					break;
				}
			}
		} else {
			retval = false;
		}
		
		return retval;
	}
	/**
	 * Disabling cycling moves on to the next group at once.
	 * @param ce
	 */
	public void setCycleEnabled(boolean ce) {
		cycleEnabled = ce;
		
		// Advancing here means the next collectMatches looks at the following group only.
		if (cycleEnabled == false) {
			advanceGroup();
		}
	}
	
	private void advanceGroup() {
		// Guards the modulo against an empty list; with 7 groups, index 6 wraps to 0.
		if (groups.size() > 0) {
			groupIndex += 1;
			groupIndex = groupIndex % groups.size();
		}
	}
	/**
	 * Tracks whether the last key typed in the viewer was a space.
	 * @param viewer
	 */
	public void installKeyListener(ITextViewer viewer) {
		viewer.getTextWidget().addVerifyKeyListener(
			new StyledTextKeyListener() {
				public void key(VerifyEvent e) {
					super.key(e);

					// Any other key clears the flag, so it reflects only the most recent key.
					if(e.character == ' ')
						spacePressed = true;
					else 
						spacePressed = false;					
				}
			});
	}
	
	/**
	 * Content Assist 실행시 찾아오는 내부 객체에 대한 정보를 의미한다. <BR>
	 */
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset) {
		// Context information is not offered; the error message is set and null is returned.
		errorMessage = Messages2.contextInformationErrorMessage;
		return null;
	}
	
	public int getGroupIndex(){
		return groupIndex;
	}
	
	/**
	 * CompletionProposal가 팝업되는 트리거가 되는 문자를 지정한다.  <BR>
	 */
	public char[] getCompletionProposalAutoActivationCharacters() {
		// Null means no character triggers the popup by itself.
		return null;
	}
	/**
	 * ContextInformation가 팝업되는 트리거가 되는 문자를 지정한다.  <BR>
	 */
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}
	/**
	 * Content Assist 팝업시 보여지는 정보들 중에 선택한 객체명을 대략적으로 사용자가 선택시  <BR>
	 * 해당 정보가 타당성이 있는지 검증하기 위해 IContextInformationValidator 객체를 넘안 주기 위함.  <BR>
	 */
	public IContextInformationValidator getContextInformationValidator() {
		return contextValidator;
	}
	/**
	 * Content Assist 팝업시에 에러가 있을 경우 그에 대한 메시지를 반환한다. <BR>
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	
	
	
}

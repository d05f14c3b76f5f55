package org.zendarex.angelus.product.common.listener;

import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.common.control.AbstractInputComposite;
import org.zendarex.angelus.product.functions.sub.sqlAssist.textAssist.SQLEditAssist;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * SQL assist keys of the SQL workspace and iterator editors: '.' opens the proposals (unless the
 * SQL assistant option is off), Ctrl+Space first tries the quick sentence of the word at the
 * caret, then opens the proposals.
 */
public class SQLAssistKeyListener extends KeyAdapter {

	private SQLEditAssist sqlAssist = null;

	private AbstractInputComposite inputComposite = null;

	/** statement delimiter of the editor, bounds the statement the proposals are built from */
	private String delimiter = ";";

	@Override
	public void keyReleased(KeyEvent e) {
		if (!(e.getSource() instanceof StyledText)) {
			return;
		}
		StyledText text = (StyledText) e.getSource();

		if (e.stateMask == 0 && e.keyCode == '.') {
			Object option = OptionsInstance.getInstance().getStyle(OptionsInstance.KEY_SQL_ASSISTANT_OPT);
			// a missing option counts as on
			if (!Boolean.FALSE.equals(option)) {
				showProposals(text, true);
			}
		} else if ((e.stateMask & SWT.CTRL) != 0 && e.keyCode == ' ') {
			boolean done = false;
			if (inputComposite != null) {
				done = inputComposite.quickSentenceByShortCut();
			}
			if (!done) {
				showProposals(text, false);
			}
		}
	}

	private void showProposals(StyledText text, boolean isCommaAction) {
		if (sqlAssist == null) {
			return;
		}
		if (inputComposite != null) {
			inputComposite.preProcessSQLAssist();
		}
		sqlAssist.process(text, isCommaAction, delimiter);
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public void setSQLAssist(SQLEditAssist sqlAssist) {
		this.sqlAssist = sqlAssist;
	}

	public void setInputComposite(AbstractInputComposite inputComposite) {
		this.inputComposite = inputComposite;
	}
}

/*
 * Opens SQL assist proposals from key releases in a StyledText editor. A plain '.' asks for
 * automatic proposals unless the KEY_SQL_ASSISTANT_OPT option is false. Ctrl+Space first lets the
 * sentence control try its shortcut and asks for manual proposals only when that returns false.
 * The controller and sentence control come from attach or the setters, and the terminator is
 * passed on with every proposal request.
 */
package org.zendarex.angelus.product.common.listener;

import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.common.control.SQLEditorComposite;
import org.zendarex.angelus.product.functions.sub.sqlAssist.builder.SqlAssistController;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

public class SqlAssistKeyListener extends KeyAdapter{
	
	private SQLEditorComposite sentenceControl;
	private SqlAssistController sqlAssist;
	
	// 문장 끝 terminator
	private String terminator = ";";
	
	public void setTerminator(String terminator){
		this.terminator = terminator;
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		super.keyPressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
		if(e.getSource() instanceof StyledText){
			
			StyledText control = (StyledText)e.getSource();
			
			int keyCode = e.keyCode;
			
			// A zero stateMask means no modifier is held, so Shift+'.' or Ctrl+'.' does not open
			// proposals.
			if (e.stateMask == 0){
				
				switch (keyCode) {

				case '.': // SqlAssist 옵션이 꺼져 있지 않으면 제안 표시
					
					Boolean option = (Boolean)OptionManager.getInstance().getOption("KEY_SQL_ASSISTANT_OPT");
					
					// An option that was never set (null) counts as enabled.
					if(option == null || (option != null && option)){
						if(this.sqlAssist != null){
							this.sqlAssist.triggerProposals(control, true, this.terminator);						
						}
					}
					break;

				}
			}
			
			// Ctrl is tested as a bit, so Ctrl+Shift+Space also matches.
			if ((e.stateMask & SWT.CTRL) > 0){
				
				switch (keyCode) {
				
				case ' ':
				{
					boolean result = false;
					
					if(this.sentenceControl instanceof SQLEditorComposite){
						result = ((SQLEditorComposite)this.sentenceControl).quickSentenceByShortCut();
						
					}
					
					if(!result && this.sqlAssist != null){
						this.sqlAssist.triggerProposals(control, false, this.terminator);
					}
					
					break;
				}					
				
				}//end inner switch
			}//end if
		}
		
	}
	
	/**
	 * SqlAssist 설정 및 초기 설정
	 * @param control
	 */
	public void attach(ITextViewer control, SqlAssistController sqlAssist) {
		
		// configure runs only for a non-null controller. Passing null still replaces the field,
		// and from then on no proposals are requested.
		if (sqlAssist != null) {
			sqlAssist.configure(control);	
		}
		
		this.sqlAssist = sqlAssist;
	}

	public void setSentenceControl(SQLEditorComposite sentenceControl) {
		this.sentenceControl = sentenceControl;
	}

	public void setSqlAssist(SqlAssistController sqlAssist) {
		this.sqlAssist = sqlAssist;
	}
}

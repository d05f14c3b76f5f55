/*
 * Maps key presses in the SQL editor input to actions on the attached SQLIteratorComposite, with
 * one handler for each modifier combination. Plain keys run their action and then always pass on
 * to the base key handling. Ctrl and Alt keys not bound here go on to textKeyManager, but only
 * while the event is still allowed (doit) and the manager exists. The composite must be set
 * through setSQLIteratorComposite before any key arrives, because every bound key dereferences it.
 */
package org.zendarex.angelus.product.functions.sqlIterator.views.input;

import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite;
import org.zendarex.develop.plugin.swt.textViewer.listener.StyledTextKeyListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;

public class InputKeyListener extends StyledTextKeyListener{

	private SQLIteratorComposite sqlIteratorComposite = null;

	public void key(VerifyEvent e) {

		switch (e.keyCode) {
		
			case SWT.F1:
				this.sqlIteratorComposite.showObjectGeneralDialog();
				break;
				
			case SWT.INSERT:
				this.sqlIteratorComposite.setOverwriteMode();
				break;
			
			case SWT.F2:
				this.sqlIteratorComposite.getSQLIterator().processRename(null); 
				break;
	
			case SWT.F9:
				// Passes the opposite of the current state, so each F9 press flips the result area
				// between shown and hidden.
				this.sqlIteratorComposite.showResultArea(!this.sqlIteratorComposite.isShowResult()); ;
				break;
	
			case SWT.F5:
				this.sqlIteratorComposite.sqlRun(); ;
				break;

		}
		// Reached for every key, bound or not, so the base handling also sees F1, F5 and the other
		// keys handled above.
		super.key(e);
	}
	
	public void ctrlButton(VerifyEvent e) {
		
		switch (e.keyCode) {
	
			 case SWT.CR:
			 case SWT.KEYPAD_CR:
				 // Clearing doit cancels the edit, so Ctrl+Enter runs the SQL without also
				 // inserting a line break into the text.
				 e.doit = false;
		         this.sqlIteratorComposite.sqlRun();
		         break;
		
		     case 'o':
		         this.sqlIteratorComposite.firePropertyChange("PROP_SQLITERATOR_OPEN_FILE", null, null);
		         break;
	
		     case 's':         
		         this.sqlIteratorComposite.firePropertyChange("PROP_SQLITERATOR_SAVE_FILE", null, null);
		         break;
		
		     case 'n':        
		         this.sqlIteratorComposite.firePropertyChange("PROP_SQLITERATOR_ADD_TAB", null, null);
		         break;
		
		     case 'h':        
		         this.sqlIteratorComposite.firePropertyChange("PROP_SQLITERATOR_SQLHISTORY_DIALOG", null, null);
		         break;
		
		     case 'b':        
		    	 this.sqlIteratorComposite.showParamMarkSetting();
		    	 break;
		    	 
		     case 'l':        
		    	 this.sqlIteratorComposite.sqlFormatting();
		    	 break;
	
		     case ']':        
		    	 this.sqlIteratorComposite.moveCaretToPairedBracket(false);
		    	 break;
	
		     case '[':        
		    	 this.sqlIteratorComposite.moveCaretToPairedBracket(true);
		    	 break;

	         default:
			     // If doit has already been cleared, the key counts as consumed and is not handed
			     // on to textKeyManager.
			     if(e.doit){
			         if(textKeyManager != null){
			        	 textKeyManager.ctrlButton(e);
			         }
			     }

			     break;

		}

	}

	public void altButton(VerifyEvent e) {
	 	// Base Alt handling runs first, before any of the bindings below.
	 	super.altButton(e);
	 	
	 	if(e.keyCode >= '0' && e.keyCode <= '9'){
        	// Alt+digit is offered to quickSentence first. Only a true result stops here;
        	// otherwise the digit matches no case in the switch and reaches the default
        	// delegation.
        	if(this.sqlIteratorComposite.quickSentence(e.keyCode)) return;
        }
        
		switch (e.keyCode) {
			case SWT.ARROW_DOWN:
				this.sqlIteratorComposite.changeResultSash(false);
				break;
				
			case SWT.ARROW_RIGHT:
				this.sqlIteratorComposite.changeResultSash(true);
				break;
	
	
			case 'c':
				// Reads block selection from the model and sets the opposite, so Alt+C toggles it
				// on and off.
				this.sqlIteratorComposite.setBlockSelection(!this.sqlIteratorComposite.getModel().isBlockSelection());
				break;

		         default:
				     if(e.doit){
				         if(textKeyManager != null){
				        	 textKeyManager.altButton(e);
				         }
				     }

				     break;
			
			
		}
	}

	public void shiftButton(VerifyEvent e) {
		
	}

	public void ctrlShiftButton(VerifyEvent e) {
		
		switch (e.keyCode) {
			case ']':        
			// With Ctrl+Shift both bracket keys do the same thing, unlike Ctrl alone, where each
			// picks a search direction.
			case '[':        
				this.sqlIteratorComposite.selectTextInBracketArea();
				break;
			
			case 'u':        
				this.sqlIteratorComposite.toUpperCase();
				break;
			
			case 'l':        
				this.sqlIteratorComposite.toLowerCase();
				break;

		     case 'o':
	              this.sqlIteratorComposite.showSqlOutline();
		          break;
	
		     case 's':         
		          this.sqlIteratorComposite.getSQLIterator().excelSaveAsDDE();
		          break;
		}
	}

	public void ctrlAltButton(VerifyEvent e) {
	 	
	}

	public void setSQLIteratorComposite(SQLIteratorComposite sqlIteratorComposite) {
		this.sqlIteratorComposite = sqlIteratorComposite;
	}
	
	
}

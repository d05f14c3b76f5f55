/*
 * Maps shortcut keys typed into the SQL Iterator's text to actions of the view or of its selected
 * composite, with one method for each modifier combination. Plain keys are handled and then always
 * passed on to the superclass. Ctrl, Alt, Ctrl+Shift and Ctrl+Alt keys that are not shortcuts
 * reach textKeyManager only while the event's doit is still set. The view given by setView is the
 * only state, and the handlers that call it directly expect it to be set.
 */
package org.zendarex.angelus.product.functions.sqlIterator.views.input;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.control.AbstractInputComposite;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIterator;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite;
import org.zendarex.develop.plugin.swt.textViewer.listener.StyledTextKeyListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Control;

/**
 * Key handler that works through an SQLIterator view and mostly acts on the view's selected
 * composite. setView must be called before events arrive.
 */
public class SQLIteratorVerifyKeyListener extends StyledTextKeyListener {

	public SQLIteratorVerifyKeyListener() {
		super();
	}

	/**
	 * Set only by setView and read by every handler.
	 */
	private SQLIterator view = null;
	
	public void key(VerifyEvent e) {
		
		switch (e.keyCode) {
	
		case SWT.INSERT:
			// Overwrite mode is stored on the widget as a Boolean under "OVERWRITE_MODE". A
			// missing value means insert mode, and each Insert press flips it before the view
			// refreshes.
			StyledText styledText = (StyledText)e.getSource();
	      	boolean isOverwrite = false;
	      	if(styledText.getData("OVERWRITE_MODE") != null){
	      		isOverwrite = ((Boolean)styledText.getData("OVERWRITE_MODE")).booleanValue();
	      	}
	      	styledText.setData("OVERWRITE_MODE", !isOverwrite);
	      	view.activedUpdate();
	    	break;
		
		case SWT.F1:
			if(view != null && view.getSelectObjectComposite() != null){
				SQLIteratorComposite objCp = view.getSelectObjectComposite();
				objCp.showObjectGeneralDialog();
			}
			break;
			
		case SWT.F2:
			// F2 calls processRename with null and, unlike F1 and F9, does not first check for a
			// selected composite.
			view.processRename(null); 
			break;
	
		case SWT.F9:
			if(view != null && view.getSelectObjectComposite() != null){
				SQLIteratorComposite objCp = view.getSelectObjectComposite();
				// F9 toggles the result area by passing the opposite of its current visibility.
				objCp.showResultArea(!objCp.isShowResult()); ;
			}
			break;
		}
		
		// Every plain key, whether a shortcut or not, continues to the superclass after the
		// switch.
		super.key(e);
	}
	
	public void ctrlButton(VerifyEvent e) {
		
		int keyCode = e.keyCode;
		// Connection and auth info are looked up on every Ctrl key, although only Ctrl+R and
		// Ctrl+E read them.
		ConnectionInfo conInfo = PluginInstance.getInstance().getConnectionInfo(view.getConnectionKey());
		// authInfo is read from conInfo right away, so getConnectionInfo must return a value for
		// the view's key whenever any Ctrl key is pressed.
		ConnectionAuthInfo authInfo = conInfo.getAuthInfo();
		
		switch (keyCode) {
	
	     case SWT.CR:
	     case SWT.KEYPAD_CR:
	     	// doit is cleared before the selection check, so Enter never inserts a line break even
	     	// when no composite is selected.
	     	e.doit = false;
	         if(view != null && view.getSelectObjectComposite() != null){
	         	view.sqlRun();
	         }
	         break;
	
	     case 'o':
	          // Ctrl+O, Ctrl+S and Ctrl+N go straight to the view: open a file, save with false
	          // and null, and add a tab.
	          view.openFile();
	          break;
	
	     case 's':         
	          view.saveFile(false, null);
	          break;
	
	     case 'n':        
	          view.addTab();
	          break;
	
	    case 'h':        
	    	// Ctrl+H and Ctrl+L clear doit so the text widget does not also act on the key.
	    	e.doit = false;
	    	view.openSqlHistoryDialog();
	          break;
	
	     case 'b':        
	          // Ctrl+B calls the selected composite directly, so a composite must be selected.
	          view.getSelectObjectComposite().showParamMarkSetting();
	          break;
	          
	     case 'l':        
	    	 e.doit = false;
	    	 if(view != null && view.getSelectObjectComposite() != null){
	    		 view.sqlFormatting();
	    	 }
	    	 break;
	
		 case 'r':
			 // Ctrl+R and Ctrl+E both move to the workspace cursor, each gated by its own runner
			 // or explain permission.
			 if(authInfo.getRunnerAuthInfo().isUsableRunner()){
				 view.gotoSQLWorkspaceCursor();
			 }
			 break;
		
			case 'e':
				if(authInfo.getExplainAuthInfo().isUsableExplain()){
					view.gotoSQLWorkspaceCursor();
				}
				break;
		
	     case ']':        
	    	 // Ctrl+] passes false and Ctrl+[ passes true to moveCaretToPairedBracket.
	    	 view.moveCaretToPairedBracket(false);
	    	 break;
	
	     case '[':        
	    	 view.moveCaretToPairedBracket(true);
	    	 break;

         default:
		     if(e.doit){
		         // Unhandled Ctrl keys are forwarded only while doit is set and a composite is
		         // selected.
		         if(textKeyManager != null && view != null && view.getSelectObjectComposite() != null){
		        	 textKeyManager.ctrlButton(e);
		         }
		     }

		     break;

		}

	}

	public void altButton(VerifyEvent e) {
 	// The superclass sees the Alt key before any quick sentence or shortcut here.
 	super.altButton(e);
 	// Alt+0..9 inserts a quick sentence into the input area
 	if(e.keyCode >= '0' && e.keyCode <= '9'){
 	    // A quick sentence applies only when the selected tab is an SQLIteratorComposite with an
 	    // AbstractInputComposite input. If it fails, the digit continues to the switch.
 	    Control composite = view.getSelectTab();
 	    if(composite instanceof SQLIteratorComposite){
 	        SQLIteratorInputComposite inputComposite = ((SQLIteratorComposite)composite).getInputComposite();
 	        if(inputComposite instanceof AbstractInputComposite){
 	            boolean isSuccess = ((AbstractInputComposite)inputComposite).quickSentenceByKeyCode(e.keyCode);
 	            // On success the key is consumed and the Alt shortcuts below are not tried.
 	            if(isSuccess) return;
 	        }
 	    }
 	}

		int keyCode = e.keyCode;
		switch (keyCode) {
		
		case 'c':
			if(view != null && view.getSelectObjectComposite() != null){
				// Alt+C switches the selected composite to block selection.
				view.getSelectObjectComposite().setBlockSelection();
			}
			break;
			
		case SWT.ARROW_DOWN:
			// Clearing doit keeps Alt+arrow from also moving the caret while the result sash
			// changes.
			e.doit = false;
			if(view != null && view.getSelectObjectComposite() != null){
				SQLIteratorComposite objCp = view.getSelectObjectComposite();
				// Alt+Down passes false and Alt+Right passes true to changeResultSash.
				objCp.changeResultSash(false);
			}
			break;
		
		case SWT.ARROW_RIGHT:
			e.doit = false;
			if(view != null && view.getSelectObjectComposite() != null){
				SQLIteratorComposite objCp = view.getSelectObjectComposite();
				objCp.changeResultSash(true);
			}
			break;
			
			default:
			    if(e.doit){
			        // Unlike the Ctrl default, no selected composite is needed before
			        // textKeyManager.altButton is called.
			        if(textKeyManager != null){
			            textKeyManager.altButton(e);
			        }
			    }

			    break;

				
	
		}

	}

	public void ctrlShiftButton(VerifyEvent e) {
		
		int keyCode = e.keyCode;
		
		switch (keyCode) {
			case ']':        
				// Ctrl+Shift+] and Ctrl+Shift+[ both select the text in the surrounding bracket
				// area; the direction makes no difference.
				view.selectTextInBracketArea();
				break;
			case '[':        
				view.selectTextInBracketArea();
				break;
			
			case 'u':        
				// Ctrl+Shift+U and Ctrl+Shift+L change the case of the text through the view.
				view.toUpperCase();
				break;
			
			case 'l':        
				view.toLowerCase();
				break;

			case 'o':
				// Ctrl+Shift+O opens the selected composite's SQL outline and needs a selected
				// composite; Ctrl+Shift+S calls excelSaveAsDDE.
				view.getSelectObjectComposite().showSqlOutline();
				break;
				
			case 's':         
				view.excelSaveAsDDE();
				break;

			// Unmatched Ctrl+Shift keys are passed to textKeyManager.key.
			default:
			    if(e.doit){
			        if(textKeyManager != null){
			            textKeyManager.key(e);
			        }
			    }

			    break;

		}
	}

	/**
	 * No Ctrl+Alt shortcut is defined, so every key goes to textKeyManager.key while doit is set.
	 */
	public void ctrlAltButton(VerifyEvent e) {
	 	int keyCode = e.keyCode;
		
	 	switch (keyCode) {
		
		default:
		    if(e.doit){
		        if(textKeyManager != null){
		            textKeyManager.key(e);
		        }
		    }

		    break;

			

		}
		
	}
	
	/**
	 * @param view
	 *            The view to set.
	 */
	public void setView(SQLIterator view) {
		// Replaces the view used by every handler, starting with the next event.
		this.view = view;
	}
	
}

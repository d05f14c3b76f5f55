/*
 * Routes keyboard shortcuts from the SQL workspace editor to the ObjectComposite given through
 * setObjectComposite. That composite must be set before any key arrives, because every handler
 * uses it without a null check. Each handler covers one modifier combination and switches on the
 * event's keyCode. Plain keys then go on to the base key handling. The Ctrl, Alt and Ctrl+Alt
 * handlers pass keys they do not match to textKeyManager, but only while event.doit is still true.
 * Several execution keys first look up the ConnectionInfo for the composite's connection key and
 * act only for certain database kinds.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.listener;

import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
import org.zendarex.develop.plugin.swt.textViewer.listener.StyledTextKeyListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;

public class InputKeyListener extends StyledTextKeyListener
{
    private ObjectComposite objectComposite = null;
    
    /**
     * ファンクションキー等
     */
    
	public void key(VerifyEvent event)
    {
		int keyCode = event.keyCode;
		
		switch (keyCode)
		{
		    case SWT.INSERT: objectComposite.setOverwriteMode(); break;
			case SWT.F1    : objectComposite.showObjectGeneralDialog(); break;
			case SWT.F2    : objectComposite.setRenameTitle(); break;
     		case SWT.F5    : objectComposite.executeSql(false, false, false); break;
     		case SWT.F6    : objectComposite.executeExplain(false, false); break;
     		// F7 runs the simple plan only when isConnectedToZOS is false; otherwise this listener
     		// adds nothing beyond the base handling.
     		case SWT.F7    :
     		{
				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectComposite.getConnectionKey());
     			if (connInfo.isConnectedToZOS() == false) {
     				objectComposite.executeSimplePlan(false, false);
     			}
     			break;
     		}
     		// F9 toggles: the result area is set to the opposite of the model's current
     		// isShowResult flag.
     		case SWT.F9    : objectComposite.showResultArea(!objectComposite.getModel().isShowResult());break;
		}
		super.key(event);
    }
	
	/**
     * Ctrlボタン同時押下
     */
	
	public void ctrlButton(VerifyEvent event)
    {
    	int keyCode = event.keyCode;
    	
		switch (keyCode)
		{
		    case (int)('['):
		        objectComposite.moveCaretToParedBracket(true);
		        break;
		    case (int)(']'):
		        objectComposite.moveCaretToParedBracket(false);
		        break;
		    case (int)('b'):
		        objectComposite.showParamMarkSetting(!objectComposite.getModel().isShowParamSetting());
		        break;
            //ファイル周り・タブ周り
		    case (int)('n'): objectComposite.firePropertyChange("PROP_SQLWORKSPACE_ADD_TAB", null, null);break;
            case (int)('o'): objectComposite.firePropertyChange("PROP_SQLWORKSPACE_OPEN_FILE", null, null);break;
            case (int)('s'): objectComposite.firePropertyChange("PROP_SQLWORKSPACE_SAVE_FILE", null, null);break;
            case (int)('e'): objectComposite.firePropertyChange("PROP_SQLWORKSPACE_EXPORT_WORKSPACE", null, null);break;
            case (int)('h'): objectComposite.firePropertyChange("PROP_SQLWORKSPACE_SQLHISTORY_DIALOG", null, null);break;

			case (int)('l'): objectComposite.sqlFormatting(); break;
			//実行
			case SWT.KEYPAD_CR:
            case SWT.CR    :
            {
                // Setting doit to false cancels the verify event, so Ctrl+Enter runs SQL without
                // inserting a line break into the text.
                event.doit = false;
                Boolean execOpt = (Boolean)OptionsInstance.getInstance().getStyle("KEY_EXEC_SHORTCUT_OPT");
                // A missing option (null) counts as false. When the option is true, the first
                // argument becomes true, which is the same call the popup's run-all entry makes.
                if (execOpt != null && execOpt) {
                    objectComposite.executeSql(true, false, false);
                } else {
                    objectComposite.executeSql(false, false, false);
                }
                break;
            }
     		case SWT.F5    :
     		{
 				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectComposite.getConnectionKey());
     			// Ctrl+F5 sets the third argument, which the popup pairs with its trace label, and
     			// acts only for database kind 3; other kinds get no action from this listener.
     			if (connInfo.getKindOfDB() == 3) {
     				objectComposite.executeSql(false, false, true); 
     			}
     			break;
     		}
     		case SWT.F6    :
     		{
 				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectComposite.getConnectionKey());
     			if (connInfo.getKindOfDB() == 3) {
     				objectComposite.executeExplainWithXPlan(false, false);
     			}
     			break;
     		}
     		default:
     		    // Forwarding is skipped when an earlier handler has already cancelled the event.
     		    if (event.doit && textKeyManager != null) {
     		        textKeyManager.ctrlButton(event);
     		    }
     		    break;
     		  
		}
    }
	/**
	 * Unlike ctrlButton, this lets the base class process the Alt key first and then applies its
	 * own mapping; the default forwarding still checks doit, so a cancellation by the base class
	 * stops it.
	 */
	public void altButton(VerifyEvent event)
	{
	    super.altButton(event);
	    
	    int keyCode = event.keyCode;
	    
	    switch (keyCode)
		{
		    case (int)('c'): objectComposite.setBlockSelection(!objectComposite.getModel().isBlockSelection()); break;
		    case (int)('a'): objectComposite.addHintFormat(); break;
		    case SWT.ARROW_DOWN:objectComposite.changeResultSash(false); break;
		    case SWT.ARROW_RIGHT:objectComposite.changeResultSash(true); break;
		    default:
		        // Alt+0 to Alt+9 go to quickSentence. A true result means the key was consumed and
		        // textKeyManager is skipped; a false result falls through to forwarding.
		        if (keyCode >=(int)('0') && keyCode <=(int)('9')) {
		            if (objectComposite.quickSentence(keyCode)) {
		                break;
		            }
		        }

		        if (event.doit && textKeyManager != null) {
		            textKeyManager.altButton(event);
		        }
		        break;
		}
	}
	//キーボード：SHIFTボタン同時押下
	public void shiftButton(VerifyEvent event)
	{
	    int keyCode = event.keyCode;
	    
	    switch (keyCode)
		{
	    	case SWT.F5    : objectComposite.executeSql(false, true, false);  break;
	    	case SWT.F6    : objectComposite.executeExplain(false, true);  break;
	    	case SWT.F7    :
	    	{
				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectComposite.getConnectionKey());
	    		if (connInfo.isConnectedToZOS() == false) {
	    			objectComposite.executeSimplePlan(false, true);
	    		}
	    		break;
	    	}
	    	
		}
	}
	//キーボード：CTRL＋SHIFTボタン同時押下
	public void ctrlShiftButton(VerifyEvent event)
	{
		int keyCode = event.keyCode;
		
		switch (keyCode)
		{
		    case (int)('['):
		    // Either bracket key triggers the same call, unlike Ctrl+[ and Ctrl+], which pass a
		    // direction flag.
		    case (int)(']'): objectComposite.selectTextInBracketArea(); break;
			case (int)('s') : objectComposite.transferDataToExcelAsDDE();break;
			case (int)('u') : objectComposite.toUpperCase(); break;
			case (int)('l') : objectComposite.toLowerCase(); break;
			case (int)('o') : objectComposite.showSqlOutline(); break;
     		case SWT.F5    :
     		{
 				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectComposite.getConnectionKey());
     			// Acts only for kind 3, with both the append and trace flags set, matching the
     			// popup's Shift+Ctrl+F5 label.
     			if (connInfo.getKindOfDB() == 3) {
     				objectComposite.executeSql(false, true, true);
     			}
     			break;
     		}
     		case SWT.F6    :
     		{
 				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectComposite.getConnectionKey());
     			if (connInfo.getKindOfDB() == 3) {
     				objectComposite.executeExplainWithXPlan(false, true);
     			}
     			break;
     		}
		  
		}
	}
	//キーボード：CTRL＋ALTボタン同時押下
	public void ctrlAltButton(VerifyEvent event)
	{
		int keyCode = event.keyCode;
		
		switch (keyCode)
		{
			case (int)('s') : objectComposite.saveAsCsv();break;
            default:
                if (event.doit && textKeyManager != null) {
                    textKeyManager.key(event);
                }
                break;
		  
		}
	}

    public void setObjectComposite(ObjectComposite objectComposite)
    {
        this.objectComposite = objectComposite;
    }
}

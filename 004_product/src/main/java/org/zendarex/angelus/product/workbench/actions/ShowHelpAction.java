/*
 * Opens a PDF quick user guide from the Help folder under the product install location. It picks a
 * locale-specific file when one exists and launches it with the operating system's own opener.
 * Errors, including an unrecognised OS, are only printed.
 */
package org.zendarex.angelus.product.workbench.actions;

import java.io.File;
import java.util.Locale;

import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class ShowHelpAction extends Action implements ActionFactory.IWorkbenchAction{
	/*============================= [public] method(s) ==========================*/
	public ShowHelpAction(){
		super("Help View");
		
		setId("showHelpView");

		try{
			ImageFactory imgFactory = ImageFactory.getInstance();
			setImageDescriptor(imgFactory.getImageDescriptor("icons/angelus/common/Help.png"));		
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void dispose() {
		
	}
	
	public boolean isEnabled() {
		boolean result = true;
		
		return result;
	}
	
	public void run() {
		String installPath = Platform.getInstallLocation().getURL().getFile();
		// File URLs on Windows yield paths like /C:/app/, so the leading slash is dropped to give
		// C:/app/.
		if(Hardware4Java.isWindows() && installPath.startsWith("/")){
			installPath = installPath.substring(1);
		}
		String helpPath = installPath + "Help/AngelusQuickUserGuide.pdf";
		
		try{
			String LC_LANG = Locale.getDefault().getLanguage();
			String LC_COUNTRY = Locale.getDefault().getCountry();

			// Prefer the language_country guide, then the language guide, then the default one
			helpPath = installPath + "Help/AngelusQuickUserGuide" + "_" +LC_LANG +"_" + LC_COUNTRY +".pdf";
			// For a default locale of en_US the candidates are AngelusQuickUserGuide_en_US.pdf,
			// then AngelusQuickUserGuide_en.pdf, then AngelusQuickUserGuide.pdf; the last is taken
			// without an existence check.
			File helpFile = new File(helpPath);
			if(helpFile == null || !helpFile.exists()){
				helpPath = installPath + "Help/AngelusQuickUserGuide" + "_" +LC_LANG +".pdf";
				helpFile = new File(helpPath);
				
				if(helpFile == null || !helpFile.exists()){
					helpPath = installPath + "Help/AngelusQuickUserGuide.pdf";
					helpFile = new File(helpPath);
				}
			}
			
			// Each branch passes the path as its own array element, so spaces in the install path
			// stay inside one argument; exec starts the opener without waiting for it.
			if(Hardware4Java.isWindows()){
				Runtime.getRuntime().exec( new String[]{ "rundll32", "url.dll,FileProtocolHandler", helpPath } );
			} else if(Hardware4Java.isMac()){
				Runtime.getRuntime().exec( new String[]{ "/usr/bin/open", helpPath } );
			} else if(Hardware4Java.isUnix() || Hardware4Java.isSolaris()){
				Runtime.getRuntime().exec( new String[]{ "xdg-open", helpPath } );
			} else{
				throw new Exception("Unknown OS. Could not open file. [" + helpPath + "].");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

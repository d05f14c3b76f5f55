/*
 * Opens the quick user guide PDF from the Help folder under the install location in the operating
 * system's default viewer. run turns the install URL into a file path and picks the most specific
 * localized guide that exists. It then hands that file to rundll32 on Windows or to /usr/bin/open
 * on the other recognized systems. Any failure is only printed.
 */
package org.zendarex.angelus.product.workbench.actions;

import java.io.File;
import java.util.Locale;

import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class HelpViewAction extends Action implements ActionFactory.IWorkbenchAction {
	public HelpViewAction() {
		super("Help View");
		setId("showHelpView");
		// 이미지 설정 
		try {
			setImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/common/Help.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dispose() {
	}

	public boolean isEnabled() {
		return true;
	}

	public void run() {
	    //Windows 인 경우 file name에 "/" 가 들어가 있을 경우 쓰지 장애가 난다.
	    //예: /c:/~~~
		String s_InstallLocation = Platform.getInstallLocation().getURL().getFile();
		if( Hardware4Java.isWindows() &&  s_InstallLocation.startsWith("/") ) {
		    s_InstallLocation = s_InstallLocation.substring(1); //switch /c:/~~~~  to c:/~~~~
		}
		String s_HelpInstallLocation = s_InstallLocation;
		//AngelusQuickUserGuide_ko_KR.pdf
		s_HelpInstallLocation += "Help/AngelusQuickUserGuide.pdf";
		try {
			String s_Lang = Locale.getDefault().getLanguage();
			String s_Country = Locale.getDefault().getCountry();
			// With a ko_KR locale, this tries AngelusQuickUserGuide_ko_KR.pdf first, then
			// AngelusQuickUserGuide_ko.pdf, then the plain AngelusQuickUserGuide.pdf.
			String s_QuickGuide = s_InstallLocation + "Help/AngelusQuickUserGuide" + "_" + s_Lang + "_" + s_Country + ".pdf";
			File file = new File(s_QuickGuide);
			if (file == null || !file.exists()) {
				s_QuickGuide = s_InstallLocation + "Help/AngelusQuickUserGuide" + "_" + s_Lang + ".pdf";
				file = new File(s_QuickGuide);
				if (file == null || !file.exists()) {
					// The last fallback gets no existence check, so a missing guide is still
					// passed on to the opener.
					s_QuickGuide = s_InstallLocation + "Help/AngelusQuickUserGuide" + ".pdf";
					file = new File(s_QuickGuide);
				}
			}
			if (Hardware4Java.isWindows() ){
				// On Windows, rundll32 with url.dll,FileProtocolHandler opens the file in the
				// application registered for PDF files.
				Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", s_QuickGuide });
			} else if (Hardware4Java.isUnix() || Hardware4Java.isSolaris() || Hardware4Java.isMac() ){
			    System.out.println( "HelpView : /usr/bin/open  "+ s_QuickGuide );
				Runtime.getRuntime().exec(new String[] { "/usr/bin/open", s_QuickGuide });
			} else {
				// On any other OS this exception is caught just below and only printed, so nothing
				// opens.
				throw new Exception("Unknown OS. Could not open file. ["+s_QuickGuide+"].");
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

/*
 * Shows an HTML intro page inside a workbench view, using an embedded SWT browser.
 * createPartControl builds the page path from the install location and picks the most
 * locale-specific intro file it finds. It then hands that path to a Browser created in the view's
 * parent composite.
 */
package org.zendarex.angelus.product.intro;

import java.io.File;
import java.util.Locale;

import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class FunctionIntroView extends ViewPart {

    private FunctionIntroView self = null;
    private Browser browser = null;
    
    public FunctionIntroView() {
        self = this;
    }
    
    public void createPartControl(Composite parent) {
    	// The file part of the install URL is used as a directory prefix, and the names below are
    	// appended to it directly, so this string must already end with a separator.
    	String installPath = Platform.getInstallLocation().getURL().getFile();

    	// Windows에서는 URL 경로 앞의 "/" 제거
		if (Hardware4Java.isWindows()) {
			// On Windows the URL file part has the form "/C:/app/", which is not a valid file
			// path, so dropping the first character gives "C:/app/".
			if (installPath.startsWith("/")) installPath = installPath.substring(1, installPath.length());
		}

        String url = installPath + "intro/FunctionIntro.html";
        
        try {
            // With a default locale of ko_KR, the lookup tries intro/FunctionIntro_ko_KR.html,
            // then intro/FunctionIntro_ko.html, then intro/FunctionIntro.html.
            String LC_LANG = Locale.getDefault().getLanguage();       //en
            String LC_COUNTRY = Locale.getDefault().getCountry();     //US
            String introPath = installPath + "intro/FunctionIntro" + "_" + LC_LANG + "_" + LC_COUNTRY + ".html";
            
            File f = new File(introPath);
            if (f != null && f.exists()) {
                url = introPath;
            } else {
                introPath = installPath + "intro/FunctionIntro" + "_" + LC_LANG + ".html";
                f = new File(introPath);
                if (f != null && f.exists()) {
                    url = introPath;
                } else {
                    // The last fallback is used without checking that the file exists.
                    introPath = installPath + "intro/FunctionIntro.html";
                    f = new File(introPath);
                    url = introPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            // Creating a Browser throws SWTError when no browser engine is available, and the view
            // then has no content.
            browser = new Browser(parent, SWT.BORDER);
            browser.setUrl(url);
        } catch (SWTError e) {
        }
    }
    
    public void dispose() {
        super.dispose();
    }
    
    public void setFocus() {
    }
}

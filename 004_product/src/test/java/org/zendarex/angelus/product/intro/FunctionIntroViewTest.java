/*
 * Checks that the intro view renders the page found under the install location. The test copies
 * the page from the distribution sources into an "intro" folder there, builds the view on a fresh
 * shell and polls the browser until its text contains the page's heading.
 */
package org.zendarex.angelus.product.intro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.TestPlatform;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;

/** The intro view shows the intro page that the install folder ships (intro/FunctionIntro.html). */
class FunctionIntroViewTest {

	@Test
	void showsTheShippedIntroPage() throws Exception {
		TestPlatform.start();
		// The platform must be started first, since the install location is read from it; mkdirs
		// and REPLACE_EXISTING let reruns reuse the folder.
		File intro = new File(Platform.getInstallLocation().getURL().getFile(), "intro");
		intro.mkdirs();
		Files.copy(new File("../host/dist/src/main/rcp/intro/FunctionIntro.html").toPath(), new File(intro, "FunctionIntro.html").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Shell shell = new Shell(Display.getDefault());
		try {
			new FunctionIntroView().createPartControl(shell);
			// The view's first child is taken as the browser, and its page loads asynchronously,
			// hence the wait.
			Browser browser = (Browser) shell.getChildren()[0];
			ObjectBrowserTestSupport.waitUntil(() -> browser.getText().contains("SQL Workspace"));
			assertTrue(browser.getText().contains("SQL Workspace"), browser.getText());
		} finally {
			shell.dispose();
		}
	}
}

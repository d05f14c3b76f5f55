/*
 * Shows a collapsible, titled message section built with Eclipse Forms, with one label per line of
 * the message. The constructor builds the form and section once. Each setText call disposes the
 * previous labels and refills a reusable client composite, splitting the message with the regex
 * given at construction. setExpanded opens or closes the section.
 */
package org.zendarex.angelus.product.common.control;

import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class MessageComposite {
	private FormToolkit formToolKit = null;
	private Section section = null;
	private Composite contents = null;
	
	private String title = null;
	private String regex = null;
	
	public MessageComposite(Composite parent, String title, String regex) {
		this.title = title;
		this.regex = regex;
		
		createMessageControl(parent);
	}
	
	private void createMessageControl(Composite parent) {
		formToolKit = new FormToolkit(parent.getDisplay());
		
		final Form form = formToolKit.createForm(parent);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		Composite composite = form.getBody();
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0; 
		gridLayout.verticalSpacing = 0; 
		gridLayout.marginTop = 0; 
		gridLayout.marginBottom = 0; 
		gridLayout.marginLeft = 0; 
		gridLayout.marginRight = 0; 
		gridLayout.marginHeight = 0; 
		gridLayout.marginWidth = 0; 
		composite.setLayout(gridLayout);
		
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// TWISTIE gives the title bar its expand and collapse toggle; the section has no client
		// until setText supplies one.
		section = formToolKit.createSection(composite, Section.TITLE_BAR | Section.COMPACT | Section.CLIENT_INDENT | Section.TWISTIE);
		section.setLayout(gridLayout);
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		section.setText(title);
		
		ThemeManager themeManager = ThemeManager.getInstance();
		Color color = themeManager.getCompositeBackgroundColor();
		section.setTitleBarBackground(color);
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	/**
	 * メッセージテキストを設定
	 * 
	 * @param message
	 */
	public void setText(String message) {
		// メッセージ文字列コントロールを全削除
		removeContents();
		
		// A null or empty message only clears the old labels and leaves the emptied client
		// composite in place.
		if (message != null && message.length() > 0) {
			// The client composite is created once and reused; later calls only replace its label
			// children.
			if (contents == null || contents.isDisposed()) {
				contents = formToolKit.createComposite(section, SWT.NONE);
			}
			contents.setLayout(new GridLayout(1, false));
			contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			contents.setBackground(section.getBackground());

			// Each regex match starts a new label; for example, the regex "\n" turns "a\nb" into
			// the labels "a" and "b".
			String[] strLine = message.split(regex);

			for (int i = 0; i < strLine.length; i++) {
				Label label = formToolKit.createLabel(contents, strLine[i]);
				ResourceFactory.applyFont(label, "BASE_MESSAGE_TEXT_FONT");
			}

			section.setClient(contents);
			
			ResourceFactory.applyFont(section, "BASE_INPUT_TEXT_FONT");
			ResourceFactory.applyThemeCompositeColor(section);
		}
		
	}
	

	public void setExpanded(boolean expanded) {
		section.setExpanded(expanded);
		
	}
	
	private void removeContents() {
		// Only the labels are disposed; the contents composite itself survives so setText can
		// reuse it.
		if (contents != null && !contents.isDisposed() && contents.getChildren() != null) {
			// 破棄中に子リストが縮むため、先に取得した配列を走査する
			Control[] children = contents.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] != null && !children[i].isDisposed()) 
					children[i].dispose();
			}
		}
	}
}

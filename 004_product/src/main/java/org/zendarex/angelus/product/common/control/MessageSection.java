/*
 * Shows a collapsible titled section whose body lists a message with one label per line. The
 * constructor builds the form and section once. Each setMessage call first disposes the labels
 * left from the previous message. For a non-empty message it then replaces the message composite
 * with a new one, splits the text on the separator, and sets the new composite as the section's
 * client.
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

public class MessageSection {

	private FormToolkit toolkit = null;
	
	private Section section = null;

	private Composite messageArea = null;
	
	private String title = null;
	
	private String separator = null; 
	
	public MessageSection(Composite parent, String title, String separator){
		
		this.title = title;
		this.separator = separator;
		
		buildUi(parent);
	}

	private void buildUi(Composite parent){
		
		// The toolkit is kept in a field because setMessage later creates the composite and labels
		// with it. The constructor builds it before any setMessage call can run.
		toolkit = new FormToolkit(parent.getDisplay());
		
		Form form = toolkit.createForm(parent);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		

		Composite formBody = form.getBody();
		
		// Zero spacing and margins let the section sit flush inside the form. The same layout
		// instance is also given to the section itself.
		GridLayout 	formLayout = new GridLayout(1, false);
		formLayout.horizontalSpacing = 0;
		formLayout.verticalSpacing = 0;
		formLayout.marginTop = 0;
		formLayout.marginBottom = 0;
		formLayout.marginLeft = 0;
		formLayout.marginRight = 0;
		formLayout.marginHeight = 0;
		formLayout.marginWidth = 0;
		
		formBody.setLayout(formLayout);
		formBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		

		// TWISTIE lets the user collapse the message body. The section has no client until
		// setMessage supplies one.
		section = toolkit.createSection(formBody, Section.TITLE_BAR|Section.TWISTIE|Section.COMPACT|Section.CLIENT_INDENT);
		section.setLayout(formLayout);
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		section.setText(this.title);
		
		
		Color bgColor = ThemeManager.getInstance().getCompositeBackgroundColor();
		section.setTitleBarBackground( bgColor );
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	public void setMessage(String message){
		
		clearMessages();
		
		// A null or empty message only disposes the old labels. The old, now empty composite stays
		// as the client.
		if(message != null && message.length() > 0){
			
			if(messageArea != null && !messageArea.isDisposed()){
				messageArea.dispose();
			}
			messageArea = toolkit.createComposite(section, SWT.NONE);
			GridLayout 	layout = new GridLayout(1, false);
			
			messageArea.setLayout(layout);
			messageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			messageArea.setBackground(section.getBackground());
	
			// String.split treats the separator as a regular expression. For example, separator
			// "\n" with "a\nb" gives two labels, "a" and "b".
			String[] lines = message.split(this.separator);
			
			for(int i=0; i < lines.length; i++){
				Label msgLabel = toolkit.createLabel(messageArea, lines[i]);
				ResourceFactory.applyFont(msgLabel, "BASE_MESSAGE_TEXT_FONT");
			}
			section.setClient(messageArea);

			ResourceFactory.applyFont(section, "BASE_INPUT_TEXT_FONT");
			ResourceFactory.applyThemeCompositeColor(section);
		}
	}
	
	private void clearMessages(){
	
		if(messageArea != null && !messageArea.isDisposed()
				&& messageArea.getChildren() != null){

			// 삭제 중 목록이 줄어들지 않도록 미리 복사
			Control[] children = messageArea.getChildren();

			for(int i=0; i < children.length; i++){
				if(children[i] != null && !children[i].isDisposed()){
					children[i].dispose();
				}
			}

		}
	}
}

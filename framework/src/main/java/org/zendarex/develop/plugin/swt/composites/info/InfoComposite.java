/*
 * Builds a view above a form-toolkit section in a one-column grid. Subclasses must call init()
 * once their fields are ready, because the two create methods run inside it. The toolkit lives as
 * long as the composite, and the section's title may be set by createInfoControl or later through
 * setExpandItemTitle.
 */
package org.zendarex.develop.plugin.swt.composites.info;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A view (a table, a tree, ...) with a collapsible info section below it that explains what the
 * view shows. Subclasses build both in createViewControl and createInfoControl, called by init();
 * setExpandItemTitle names the section. A section left without content is not shown.
 */
public abstract class InfoComposite extends Composite {

	/** the info section; its client is the parent given to createInfoControl */
	protected Section section = null;
	/** makes the info section's widgets */
	protected FormToolkit formToolKit = null;
	private final boolean isExpanded;

	/** isExpanded: whether the info section starts expanded */
	public InfoComposite(Composite parent, int style, boolean isExpanded) {
		super(parent, style);
		this.isExpanded = isExpanded;
	}

	/** Builds the view and the info section. */
	protected void init() {
		if (getLayout() == null) {
			// Zero margins and spacing keep the view and the section flush against each other and
			// the composite's edges.
			GridLayout layout = new GridLayout(1, false);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.verticalSpacing = 0;
			setLayout(layout);
		}
		formToolKit = new FormToolkit(getDisplay());
		// The toolkit holds resources, so it is disposed together with this composite.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				formToolKit.dispose();
			}
		});

		// Created first so the view sits above the section in the one-column grid.
		createViewControl(this);

		section = formToolKit.createSection(this, Section.TWISTIE | Section.TITLE_BAR);
		// The section fills the width but does not grab height, leaving extra height to the view.
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		section.setLayoutData(data);
		Composite client = formToolKit.createComposite(section);
		createInfoControl(client);
		section.setClient(client);
		section.setExpanded(isExpanded);
		// Hidden only when it has neither content nor a title at this point; a title set later
		// through setExpandItemTitle does not unhide it.
		if (client.getChildren().length == 0 && section.getText().length() == 0) {
			section.setVisible(false);
			// With exclude set, GridLayout gives the hidden section no space at all.
			data.exclude = true;
		}
	}

	/** Builds the view on parent (this composite, with a one-column GridLayout unless set before). */
	protected abstract void createViewControl(Composite parent);

	/** Fills the info section's client. */
	protected abstract void createInfoControl(Composite parent);

	/** Names the info section; index -1 (or 0) is the one section. */
	public void setExpandItemTitle(int index, String title) {
		// Before init the section is null and the call does nothing; an index above 0 is ignored.
		if (section != null && !section.isDisposed() && index <= 0) {
			section.setText(title == null ? "" : title);
		}
	}
}

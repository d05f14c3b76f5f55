/*
 * Builds a workbench preference page for installing and updating software. It has radio groups for
 * version browsing and for when to open the wizard on a plan whose status is not OK, plus a
 * read-only field showing the location of the product's update repository. createContents lays out
 * the widgets and then calls loadPreferences, which fills the radios from the p2 SDK UI preference
 * store and looks up the repository. performOk writes the radio choices back and saves them, and
 * performDefaults restores them from the default scope. The repository is found by matching the
 * fixed nickname against each element's name in a RepositoryIndex. The Edit button swaps the old
 * repository entry for one at the chosen location and pushes the whole set back to the
 * provisioning UI.
 */
package org.zendarex.angelus.product.preferences.page.update;

import java.net.URI;
import java.util.Hashtable;

import org.zendarex.base.interfaces.IExported;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.equinox.internal.p2.ui.ProvUI;
import org.eclipse.equinox.internal.p2.ui.dialogs.RepositoryNameAndLocationDialog;
import org.eclipse.equinox.internal.p2.ui.model.ElementUtils;
import org.eclipse.equinox.internal.p2.ui.model.MetadataRepositories;
import org.eclipse.equinox.internal.p2.ui.model.MetadataRepositoryElement;
import org.eclipse.equinox.internal.p2.ui.sdk.ProvSDKMessages;
import org.eclipse.equinox.internal.p2.ui.sdk.ProvSDKUIActivator;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.Preferences;

/**
 * Installation/update preference page for the Provisioning UI.
 * 
 */
public class ProvisioningPreferencePage extends PreferencePage implements IExported, IWorkbenchPreferencePage {

	// Nickname identifying the product's update repository and the fixed
	// display name of its site.
	final String repositoryNickname = "org.zendarex.angelus.product.AngelusProduct Repository";
	/**
	 * Used both as the dialog's initial name and as the forced text of its non-editable name
	 * field.
	 */
	final String defaultSiteName = "Angelus Update Site";

	private Group browsingGroup;

	private Group wizardGroup;

	private Group sitesGroup;

	/**
	 * The two browsing radios share the one boolean "showLatestVersion", and the second is always
	 * set to the negation of the first.
	 */
	private Button latestVersionsButton;

	private Button allVersionsButton;

	/**
	 * The three wizard radios map to the "always", "never" and "prompt" values of the
	 * "allowNonOKPlan" string.
	 */
	private Button alwaysOpenWizardButton;

	private Button neverOpenWizardButton;

	private Button promptOpenWizardButton;

	/**
	 * Read-only, so code alone sets it, from the found repository or after a successful edit, and
	 * its text seeds the dialog's location field.
	 */
	private Text locationText;

	private Button editButton;

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(final Composite parent) {

		// set F1 help
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent,
						"org.eclipse.equinox.p2.ui.sdk.provisioning_preference_page_context"); //$NON-NLS-1$	

		// Zero margins keep the groups flush with the area supplied by the parent.
		final Composite top = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		top.setLayout(layout);

		browsingGroup = new Group(top, SWT.NULL);
		browsingGroup
				.setText(ProvSDKMessages.ProvisioningPreferencePage_BrowsingPrefsGroup);
		GridLayout groupLayout = new GridLayout();
		// Every radio spans all three columns so each sits on its own row, while the sites group
		// uses the columns for label, text and button.
		groupLayout.numColumns = 3;
		browsingGroup.setLayout(groupLayout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		browsingGroup.setLayoutData(data);
		latestVersionsButton = new Button(browsingGroup, SWT.RADIO);
		latestVersionsButton
				.setText(ProvSDKMessages.ProvisioningPreferencePage_ShowLatestVersions);
		data = new GridData();
		data.horizontalSpan = 3;
		latestVersionsButton.setLayoutData(data);

		allVersionsButton = new Button(browsingGroup, SWT.RADIO);
		allVersionsButton
				.setText(ProvSDKMessages.ProvisioningPreferencePage_ShowAllVersions);
		data = new GridData();
		data.horizontalSpan = 3;
		allVersionsButton.setLayoutData(data);

		wizardGroup = new Group(top, SWT.NULL);
		wizardGroup
				.setText(ProvSDKMessages.ProvisioningPreferencePage_OpenWizardIfInvalid);
		groupLayout = new GridLayout();
		groupLayout.numColumns = 3;
		wizardGroup.setLayout(groupLayout);
		data = new GridData(GridData.FILL_HORIZONTAL);
		wizardGroup.setLayoutData(data);

		alwaysOpenWizardButton = new Button(wizardGroup, SWT.RADIO);
		alwaysOpenWizardButton
				.setText(ProvSDKMessages.ProvisioningPreferencePage_AlwaysOpenWizard);
		data = new GridData();
		data.horizontalSpan = 3;
		alwaysOpenWizardButton.setLayoutData(data);

		neverOpenWizardButton = new Button(wizardGroup, SWT.RADIO);
		neverOpenWizardButton
				.setText(ProvSDKMessages.ProvisioningPreferencePage_NeverOpenWizard);
		data = new GridData();
		data.horizontalSpan = 3;
		neverOpenWizardButton.setLayoutData(data);

		promptOpenWizardButton = new Button(wizardGroup, SWT.RADIO);
		promptOpenWizardButton
				.setText(ProvSDKMessages.ProvisioningPreferencePage_PromptToOpenWizard);
		data = new GridData();
		data.horizontalSpan = 3;
		promptOpenWizardButton.setLayoutData(data);

		sitesGroup = new Group(top, SWT.NULL);
		sitesGroup.setText("Available Software Sites");
		groupLayout = new GridLayout();
		groupLayout.numColumns = 3;
		sitesGroup.setLayout(groupLayout);
		data = new GridData(GridData.FILL_HORIZONTAL);
		sitesGroup.setLayoutData(data);

		final Label l = new Label(sitesGroup, SWT.NONE);
		l.setText("Location:");
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		locationText = new Text(sitesGroup, SWT.BORDER | SWT.READ_ONLY);
		locationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		editButton = new Button(sitesGroup, SWT.PUSH);
		editButton.setText("Edit");
		final GridData gd = new GridData(SWT.END, SWT.CENTER,
				false, false);
		// The Edit button spans two rows of the three-column grid.
		gd.verticalSpan = 2;
		editButton.setLayoutData(gd);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				try {
					final ProvisioningUI ui = ProvisioningUI
							.getDefaultUI();

					// The repository is looked up again on each click, so both the field and the
					// entry to be replaced come from the current repository list, not the one seen
					// when the page opened.
					final MetadataRepositoryElement repositoryElement = findRepository();

					if (repositoryElement != null) {
						locationText.setText(URIUtil
								.toUnencodedString(repositoryElement
										.getLocation()));
					}

					// The anonymous subclass seeds the dialog with the field's current text and
					// the fixed site name.
					UpdateSiteDialog dialog = new UpdateSiteDialog(getShell(),
							ui) {
						@Override
						protected String getInitialLocationText() {
							return locationText.getText();
						}

						@Override
						protected String getInitialNameText() {
							return defaultSiteName;
						}
					};
					if (dialog.open() == Dialog.OK) {
						// If the dialog returns OK but has no location, nothing is changed.
						if (dialog.getLocation() != null) {
							// The true argument creates the new entry as enabled, and the fixed
							// nickname tags it as the product's repository.
							MetadataRepositoryElement newElement = new MetadataRepositoryElement(
									null, ui, dialog.getLocation(), true);
							newElement
									.setNickname(repositoryNickname);

							// A fresh index holding every known repository is needed so the update
							// below receives the complete set rather than only the changed entry.
							RepositoryIndex index = new RepositoryIndex();
							index.fetchChildren(null, new NullProgressMonitor());
							if (repositoryElement != null) {
								// Removing the old entry by its location key makes a new location
								// replace it rather than sit beside it; if the new location equals
								// the old one apart from a trailing slash, addElement simply
								// overwrites the same key.
								index.removeElement(repositoryElement);
							}
							index.addElement(newElement);
							ElementUtils.updateRepositoryUsingElements(
									ui, index.getElements());
							locationText.setText(URIUtil
									.toUnencodedString(newElement
											.getLocation()));
						}
					}
				} catch (Exception ex) {
					// Any failure in the lookup, dialog or update is only printed, and the field
					// keeps whatever text it last held.
					ex.printStackTrace();
				}
			}
		});

		Link link = new Link(top, SWT.PUSH);
		link.setText(ProvSDKMessages.ProvisioningPreferencePage_UninstallUpdateLink);
		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				ProvUI.openInstallationDialog(event);
			}
		});

		// Must run after every button and the location field exist, since it sets their state.
		loadPreferences();
		Dialog.applyDialogFont(top);
		return top;
	}

	private void loadPreferences() {
		IPreferenceStore store = ProvSDKUIActivator.getDefault()
				.getPreferenceStore();
		latestVersionsButton.setSelection(store
				.getBoolean("showLatestVersion"));
		allVersionsButton.setSelection(!store
				.getBoolean("showLatestVersion"));
		// If the stored value matches none of the three strings, for example "", no wizard radio
		// is selected; performOk would then store "prompt" through its else branch.
		String prompt = store
				.getString("allowNonOKPlan");
		alwaysOpenWizardButton
				.setSelection(prompt
						.equals("always"));
		neverOpenWizardButton
				.setSelection(prompt
						.equals("never"));
		promptOpenWizardButton
				.setSelection(prompt
						.equals("prompt"));

		// Show the location of the product's update repository
		MetadataRepositoryElement repositoryElement = findRepository();
		// When no repository carries the nickname, the field stays empty.
		if (repositoryElement != null) {
			locationText.setText(URIUtil.toUnencodedString(repositoryElement
					.getLocation()));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		super.performDefaults();
		// Defaults are read straight from the default scope of the p2 SDK UI node, falling back to
		// false and "" when no default is set; the location field is left as it is.
		Preferences node = DefaultScope.INSTANCE
				.getNode("org.eclipse.equinox.p2.ui.sdk");
		latestVersionsButton.setSelection(node.getBoolean(
				"showLatestVersion", false));
		allVersionsButton.setSelection(!node.getBoolean(
				"showLatestVersion", false));
		String prompt = node.get(
				"allowNonOKPlan", ""); //$NON-NLS-1$
		alwaysOpenWizardButton
				.setSelection(prompt
						.equals("always"));
		neverOpenWizardButton
				.setSelection(prompt
						.equals("never"));
		promptOpenWizardButton
				.setSelection(prompt
						.equals("prompt"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		IPreferenceStore store = ProvSDKUIActivator.getDefault()
				.getPreferenceStore();
		store.setValue("showLatestVersion",
				latestVersionsButton.getSelection());

		// Apply the non-ok status prefs
		if (alwaysOpenWizardButton.getSelection()) {
			store.setValue(
					"allowNonOKPlan",
					"always");
		} else if (neverOpenWizardButton.getSelection()) {
			store.setValue(
					"allowNonOKPlan",
					"never");
		} else {
			store.setValue(
					"allowNonOKPlan",
					"prompt");
		}
		// Persists the store; returning true lets the preference dialog accept the change.
		ProvSDKUIActivator.getDefault().savePreferences();
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

	// Metadata repositories indexed by their location without a trailing slash.
	class RepositoryIndex extends MetadataRepositories {

		/**
		 * Stays null until fetchChildren runs, so getElements, removeElement, addElement and
		 * findElement may only be called after it. Keys come from locationKey, so two URIs that
		 * differ only by a trailing slash share one entry and the later add wins.
		 */
		private Hashtable<String, MetadataRepositoryElement> elementsByLocation;

		RepositoryIndex() {
			super(ProvisioningUI.getDefaultUI());
			setIncludeDisabledRepositories(getPolicy()
					.getRepositoriesVisible());
		}

		public int getQueryType() {
			return 1;
		}

		@Override
		public Object[] fetchChildren(final Object o,
				final IProgressMonitor monitor) {
			// The map is filled once, and later calls return the cached map. Each use on this page
			// builds a fresh index, so the cache lasts only as long as one lookup or edit.
			if (elementsByLocation == null) {
				Object[] collected = super.fetchChildren(o, monitor);
				elementsByLocation = new Hashtable<>(collected.length);
				for (int i = 0; i < collected.length; i++) {
					// Children that are not metadata repository elements are skipped.
					if (collected[i] instanceof MetadataRepositoryElement) {
						addElement((MetadataRepositoryElement) collected[i]);
					}
				}
			}
			return elementsByLocation.values().toArray();
		}

		MetadataRepositoryElement[] getElements() {
			// Hashtable gives no defined order, so callers cannot rely on the order of the
			// returned array.
			return elementsByLocation.values().toArray(
					new MetadataRepositoryElement[elementsByLocation.size()]);
		}

		void removeElement(MetadataRepositoryElement element) {
			elementsByLocation.remove(locationKey(element.getLocation()));
		}

		void addElement(MetadataRepositoryElement element) {
			elementsByLocation.put(locationKey(element.getLocation()), element);
		}

		MetadataRepositoryElement findElement(URI location) {
			return elementsByLocation
					.get(locationKey(location));
		}

		/**
		 * Strips at most one trailing slash, so "path/site/" and "path/site" both give
		 * "path/site", "path/site//" gives "path/site/", and an empty string is returned
		 * unchanged.
		 */
		String locationKey(URI location) {
			String result = URIUtil.toUnencodedString(location);
			int i = result.length();
			if (i > 0 && result.charAt(i - 1) == '/')
				result = result.substring(0, i - 1);
			return result;
		}
	}

	/**
	 * Builds a fresh index and returns the first element whose name equals repositoryNickname. It
	 * returns null when none matches or when any step throws; the exception is only printed. With
	 * several matches, the one returned depends on the hashtable's order.
	 */
	private MetadataRepositoryElement findRepository() {
		MetadataRepositoryElement repositoryElement = null;

		try {
			ProvisioningUI.getDefaultUI();
			RepositoryIndex index = new RepositoryIndex();
			index.fetchChildren(null, new NullProgressMonitor());

			MetadataRepositoryElement[] elems = index.getElements();

			for (int i = 0; i < elems.length; i++) {
				if (repositoryNickname.equals(elems[i].getName())) {
					repositoryElement = elems[i];
					break;
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return repositoryElement;
	}

	/**
	 * A repository dialog whose name field always shows defaultSiteName and cannot be edited, so
	 * only the location can be chosen.
	 */
	class UpdateSiteDialog extends RepositoryNameAndLocationDialog {
		public UpdateSiteDialog(Shell parentShell, ProvisioningUI ui) {
			super(parentShell, ui);
		}

		@Override
		protected Text createNameField(Composite parent) {
			Text t = super.createNameField(parent);
			// Making the field non-editable and overwriting its text keeps the name fixed whatever
			// the parent dialog put there.
			t.setEditable(false);
			t.setText(defaultSiteName);
			return t;
		}
	};

}

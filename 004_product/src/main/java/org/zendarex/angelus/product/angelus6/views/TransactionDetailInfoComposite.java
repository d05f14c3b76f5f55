/*
 * Shows one fetched trace result. A header row of read-only fields shows level, AP
 * server/instance, DB server/instance, transaction id and GUID, above a body area that hosts a
 * TraceAnalyzerResultComposite. The constructor builds all widgets, after which setInfo fills the
 * header and setResult replaces the body content; either may be called again.
 */
package org.zendarex.angelus.product.angelus6.views;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.angelus.product.functions.traceAnalyzer.models.TraceAnalyzerModel;
import org.zendarex.angelus.product.functions.traceAnalyzer.views.TraceAnalyzerResultComposite;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TransactionDetailInfoComposite extends Composite {
	
	/**
	 * Header fields, created by the createItem methods and written only by setInfo.
	 */
	private Text levelText;
	private Text apText;
	private Text dbText;
	private Text tranIdText;
	private Text guidText;
	
	/**
	 * Container for the single result view; setResult empties it before adding a new one.
	 */
	private Composite bodyComp;

	public TransactionDetailInfoComposite(Composite parent, int style) {
		super(parent, style);
		// parent is this, so createComposite lays out the composite itself.
		createComposite(this);
	}

	private void createComposite(Composite parent) {
		// One column: header above body, with createBodyArea giving the body all spare height.
		GridLayout layout = new GridLayout(1, true);
		setLayout(layout);
		
		createTopArea(parent);
		createBodyArea(parent);
	}
	
	/**
	 * The header takes full width but only its natural height. RowLayout places the five
	 * label/field pairs left to right with 8 pixels between them and wraps them when the width
	 * runs short.
	 */
	private void createTopArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		comp.setLayoutData(gridData);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginTop = 0;
		rowLayout.marginBottom = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.marginHeight = 0;
		rowLayout.marginWidth = 0;
		rowLayout.spacing = 8;
		comp.setLayout(rowLayout);
		
		createItemLevel(comp);
		createItemAP(comp);
		createItemDB(comp);
		createItemTranID(comp);
		createItemGUID(comp);
	}
	
	/**
	 * Each field pair is a two-column grid with no margins and 2 pixels of spacing: a label, then
	 * a bordered read-only Text that can be selected but not edited.
	 */
	private void createItemLevel(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(NLS_Constants.TEXT_NGLS6_LEVEL);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(gridData);
		
		levelText = new Text(comp, SWT.BORDER|SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		levelText.setLayoutData(gridData);
	}
	
	/**
	 * Same layout as createItemLevel; the field shows server/instance.
	 */
	private void createItemAP(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(NLS_Constants.TEXT_NGLS6_AP);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(gridData);
		
		apText = new Text(comp, SWT.BORDER|SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		apText.setLayoutData(gridData);
	}
	
	/**
	 * Same layout; the field shows dbServer/dbInstance.
	 */
	private void createItemDB(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(NLS_Constants.LABEL_NGLS6_DB);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(gridData);
		
		dbText = new Text(comp, SWT.BORDER|SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		dbText.setLayoutData(gridData);
	}
	
	/**
	 * Same layout; the field shows the transaction id.
	 */
	private void createItemTranID(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(NLS_Constants.TEXT_NGLS6_TRAN_ID);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(gridData);
		
		tranIdText = new Text(comp, SWT.BORDER|SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		tranIdText.setLayoutData(gridData);
	}
	
	/**
	 * Same layout; the field shows the GUID, which receive fills from the action's uuid.
	 */
	private void createItemGUID(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(NLS_Constants.TEXT_NGLS6_GUID);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(gridData);
		
		guidText = new Text(comp, SWT.BORDER|SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		guidText.setLayoutData(gridData);
	}
	
	private void createBodyArea(Composite parent) {
		// FillLayout stretches the one result composite over the whole body, and the GridData lets
		// the body take all remaining space.
		bodyComp = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		bodyComp.setLayoutData(gridData);
		bodyComp.setLayout(new FillLayout());
	}
	
	public void setInfo(	final String level
						,	final String server
						,	final String instance
						,	final String dbServer
						,	final String dbInstance
						,	final String tranid
						,	final String guid) {
		// Each field changes only for a non-null value, so null arguments keep what a previous
		// call wrote.
		if(level != null) {
			levelText.setText(level);
		}
		
		// Both parts must be present. Server ap01 and instance i1 show ap01/i1, while a null
		// instance leaves the field as it was.
		if(server != null && instance != null) {
			apText.setText(server+"/"+instance);
		}
		
		// The same both-parts rule applies to the database pair.
		if(dbServer != null && dbInstance != null) {
			dbText.setText(dbServer+"/"+dbInstance);
		}
		
		if(tranid != null) {
			tranIdText.setText(tranid);
		}
		
		if(guid != null) {
			guidText.setText(guid);
		}
	}
	
	public void setResult(TkprofResult result) {
		// Disposes any earlier result view so the body holds exactly one child; otherwise
		// FillLayout would split the space between them.
		Control children [] = bodyComp.getChildren();
		if(children != null && children.length > 0) {
			for(int i=0; i<children.length; i++) {
				children[i].dispose();
			}
		}
		
		// A fresh TraceAnalyzerAction and model wrap the result on each call, and the new
		// composite receives that model through setModel.
		TraceAnalyzerAction traceAction = new TraceAnalyzerAction();
		TraceAnalyzerModel profileModel = new TraceAnalyzerModel(traceAction, result);
		TraceAnalyzerResultComposite objectComposite = null;
		
		objectComposite = new TraceAnalyzerResultComposite(bodyComp, SWT.NONE);
		objectComposite.setModel(profileModel);
	}

}

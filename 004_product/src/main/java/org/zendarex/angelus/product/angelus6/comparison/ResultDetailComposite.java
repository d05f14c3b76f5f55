/*
 * Shows one fetched trace analysis: a row of read-only label/value pairs saying where it came
 * from, above an area that holds the analysis view. The constructor builds the info rows first and
 * the content area second. The owning tab then calls setInfo and showResult once the data arrives.
 * Each value field is kept in a member so setInfo can fill it later, and showResult replaces
 * whatever the content area held before.
 */
package org.zendarex.angelus.product.angelus6.comparison;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.Messages2;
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

public class ResultDetailComposite extends Composite {
	/**
	 * Shows the level value passed to setInfo.
	 */
	private Text titleText;
	/**
	 * Shows server and instance joined with '/'.
	 */
	private Text serverText;
	/**
	 * Shows database and account joined with '/'.
	 */
	private Text instanceText;
	/**
	 * Shows the session ID, not a file path.
	 */
	private Text filePathText;
	private Text uuidText;
	/**
	 * FillLayout host for the single analysis view that showResult creates.
	 */
	private Composite contentComposite;

	public ResultDetailComposite(Composite parent, int style) {
		super(parent, style);

		this.createLayout(this);
	}

	/**
	 * 전체 레이아웃을 생성하고 초기화한다.
	 * 
	 * @param parent 부모 컴포지트
	 */
	private void createLayout(Composite parent) {
		// One column, so the info area and the content area stack vertically; the layout is set on
		// this composite, which is also the parent the constructor passes in.
		this.setLayout(new GridLayout(1, true));

		// Creation order decides vertical order: info rows on top, content below.
		this.createInfoRows(parent);
		this.createContentArea(parent);
	}

	/**
	 * 정보 표시 영역을 생성한다.
	 * 
	 * @param parent 부모 컴포지트
	 */
	private void createInfoRows(Composite parent) {
		Composite infoComposite = new Composite(parent, SWT.NONE);
		// Fills the width but takes only its preferred height, leaving the rest to the content
		// area.
		infoComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// RowLayout places the five pairs left to right in creation order and wraps them onto the
		// next line when the width runs out.
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginTop = 0;
		rowLayout.marginBottom = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.marginHeight = 0;
		rowLayout.marginWidth = 0;
		// Zero margins keep the pairs flush with the content area's edges; 8 pixels separate each
		// pair.
		rowLayout.spacing = 8;
		infoComposite.setLayout(rowLayout);

		this.createTitleRow(infoComposite);
		this.createServerRow(infoComposite);
		this.createInstanceRow(infoComposite);
		this.createFilePathRow(infoComposite);
		this.createUuidRow(infoComposite);
	}

	/**
	 * 레벨 행을 생성한다.
	 * 
	 * @param parent 부모 컴포지트
	 */
	private void createTitleRow(Composite parent) {
		Composite titleComposite = new Composite(parent, SWT.NONE);

		// Two columns: the label and its value field sit side by side with 2 pixels between them.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 2;
		titleComposite.setLayout(gridLayout);

		Label titleLabel = new Label(titleComposite, SWT.NONE);
		// This row carries the level value even though its members are named title.
		titleLabel.setText(Messages2.levelLabel);
		titleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// Read-only with a border, so the value can be selected but not edited.
		this.titleText = new Text(titleComposite, SWT.READ_ONLY | SWT.BORDER);
		// BEGINNING without grab, so the field keeps its preferred width instead of stretching.
		GridData titleGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		this.titleText.setLayoutData(titleGridData);
	}

	/**
	 * 서버/인스턴스 행을 생성한다.
	 * 
	 * @param parent 부모 컴포지트
	 */
	private void createServerRow(Composite parent) {
		Composite serverComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 2;
		serverComposite.setLayout(gridLayout);

		Label serverLabel = new Label(serverComposite, SWT.NONE);
		// Labelled for the combined server/instance text that setInfo writes.
		serverLabel.setText(Messages2.serverInstanceLabel);
		serverLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		this.serverText = new Text(serverComposite, SWT.READ_ONLY | SWT.BORDER);
		GridData serverGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		this.serverText.setLayoutData(serverGridData);
	}

	/**
	 * 데이터베이스/계정 행을 생성한다.
	 * 
	 * @param parent 부모 컴포지트
	 */
	private void createInstanceRow(Composite parent) {
		Composite instanceComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 2;
		instanceComposite.setLayout(gridLayout);

		Label instanceLabel = new Label(instanceComposite, SWT.NONE);
		// Labelled for the combined database/account text, although the members are named
		// instance.
		instanceLabel.setText(Messages2.databaseAccountLabel);
		instanceLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		this.instanceText = new Text(instanceComposite, SWT.READ_ONLY | SWT.BORDER);
		GridData instanceGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		this.instanceText.setLayoutData(instanceGridData);
	}

	/**
	 * 세션 ID 행을 생성한다.
	 * 
	 * @param parent 부모 컴포지트
	 */
	private void createFilePathRow(Composite parent) {
		Composite filePathComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 2;
		filePathComposite.setLayout(gridLayout);

		Label filePathLabel = new Label(filePathComposite, SWT.NONE);
		// This row shows the session ID even though its members are named filePath.
		filePathLabel.setText(Messages2.sessionIdLabel);
		filePathLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		this.filePathText = new Text(filePathComposite, SWT.READ_ONLY | SWT.BORDER);
		GridData filePathGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		this.filePathText.setLayoutData(filePathGridData);
	}

	/**
	 * UUID 행을 생성한다.
	 * 
	 * @param parent 부모 컴포지트
	 */
	private void createUuidRow(Composite parent) {
		Composite uuidComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 2;
		uuidComposite.setLayout(gridLayout);

		Label uuidLabel = new Label(uuidComposite, SWT.NONE);
		// Labelled for the uuid string passed to setInfo.
		uuidLabel.setText(Messages2.uuidLabel);
		uuidLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		this.uuidText = new Text(uuidComposite, SWT.READ_ONLY | SWT.BORDER);
		GridData uuidGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		this.uuidText.setLayoutData(uuidGridData);
	}

	/**
	 * 컨텐츠 표시 영역을 생성한다.
	 * 
	 * @param parent 부모 컴포지트
	 */
	private void createContentArea(Composite parent) {
		this.contentComposite = new Composite(parent, SWT.NONE);
		// Grabs all remaining space in both directions below the info rows.
		this.contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// FillLayout lets the one child made by showResult cover the whole area.
		this.contentComposite.setLayout(new FillLayout());
	}

	/**
	 * 표시할 정보를 설정한다.
	 * 
	 * @param level     레벨
	 * @param server    서버
	 * @param instance  인스턴스
	 * @param database  데이터베이스
	 * @param account   계정
	 * @param sessionId 세션 ID
	 * @param uuid      UUID
	 */
	public void setInfo(String level, String server, String instance, String database, String account, String sessionId, String uuid) {
		// Each field is updated only for non-null input; null leaves the previous text in place.
		if (level != null) {
			this.titleText.setText(level);
		}

		// Both parts are needed: server "db1" and instance "orcl" show "db1/orcl", while a null
		// instance leaves the field unchanged.
		if (server != null && instance != null) {
			this.serverText.setText(server + "/" + instance);
		}

		// Same rule: database and account must both be non-null to replace the text.
		if (database != null && account != null) {
			this.instanceText.setText(database + "/" + account);
		}

		if (sessionId != null) {
			this.filePathText.setText(sessionId);
		}

		if (uuid != null) {
			this.uuidText.setText(uuid);
		}
	}

	/**
	 * Trace 분석 결과를 표시한다.
	 * 
	 * @param tkprofResult Trace 분석 결과
	 */
	public void showResult(TkprofResult tkprofResult) {
		// Disposes every earlier child first, so repeated calls keep only the newest analysis
		// view.
		Control[] children = contentComposite.getChildren();

		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				children[i].dispose();
			}
		}

		// A fresh action and model wrap each result; the model receives the TkprofResult as given.
		TraceAnalyzerAction traceAnalyzerAction = new TraceAnalyzerAction();
		TraceAnalyzerModel model = new TraceAnalyzerModel(traceAnalyzerAction, tkprofResult);

		TraceAnalyzerResultComposite resultComposite = null;

		// Created inside contentComposite, so the FillLayout sizes it to the whole content area.
		resultComposite = new TraceAnalyzerResultComposite(contentComposite, SWT.NONE);
		resultComposite.setModel(model);
	}
}

/*
 * Builds a modal dialog that shows one sequence's current settings and lets the user compose an
 * ALTER SEQUENCE statement from the options they check, then either preview it or run it. The
 * caller must set the connection key, SQL id and parameter map before opening, because building
 * the dialog area reads the map for the name and starts the load. Loading runs the configured
 * catalog query asynchronously with this dialog as the target, and receive fills the widgets
 * through SequenceOptions. Each option widget's enabled state, toggled by its checkbox, is the
 * shared state that toString reads to build the SQL, and buttonPressed uses that string for both
 * preview and execution.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ResultDialog;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AlterSequenceDialog extends Dialog implements ISqlActionTarget {
	/**
	 * Holds this instance so the anonymous listeners and result callbacks can reach getShell() on
	 * the dialog.
	 */
	private AlterSequenceDialog dialog;

	/**
	 * Selects the connection from WorkbenchManager, both for loading the sequence settings and for
	 * executing the generated statement.
	 */
	private String connectionKey;
	/**
	 * Id of the mapped query that loadSequenceInfo runs to fetch the current sequence settings.
	 */
	private String sqlId;
	/**
	 * Passed to the query as its parameters; createNameArea also reads its __SCHEMA__ and __NAME__
	 * entries, so both keys must be present before the dialog is built.
	 */
	private HashMap parameterMap;
	
	// 시퀀스 이름
	private Text sequenceNameText;
	
	// 시퀀스 옵션
	private Text startText;
	/**
	 * Its enabled state doubles as the flag that puts INCREMENT BY into the generated SQL.
	 */
	private Text incrementText;
	/**
	 * The drop-down combos accept typed text as well as the listed presets; the cycle and order
	 * combos are read-only and offer only their two items.
	 */
	private Combo minValueCombo;
	private Combo maxValueCombo;
	private Combo cycleCombo;
	private Combo cacheCombo;
	private Combo orderCombo;
	
	public AlterSequenceDialog(Shell parentShell) {
		super(parentShell);
		// Primary-modal with only a close trim, so the dialog blocks its parent shell and has no
		// resize or maximize controls.
		super.setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE);
		dialog = this;
	}

	protected Control createDialogArea(Composite parent) {
		// A single-column grid stacks the name row above the option group.
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout(1, false));
		
		createNameArea(container);
		
		// Theme colour and font are applied after all child widgets have been created.
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return container;
	}
	
	/**
	 * 시퀀스 이름 표기 컴포지트 생성
	 * {@link AlterSequenceDialog#createDialogArea(Composite)}
	 * 
	 * @param parent
	 */
	private void createNameArea(Composite parent) {
		// Two columns hold a label and the sequence name field side by side.
		Composite composite = new Composite(parent, SWT.NONE);
		
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		composite.setLayout(new GridLayout(2, false));

		Label sequenceNameLabel = new Label(composite, SWT.NONE);
		sequenceNameLabel.setText("Sequence Name");
		ResourceFactory.applyFont(sequenceNameLabel, "BASE_TEXT_FONT");
		
		sequenceNameText = new Text(composite, SWT.BORDER);
		ResourceFactory.applyFont(sequenceNameText, "BASE_TEXT_FONT");
		
		sequenceNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The name is shown as schema.name; a missing key concatenates as the text "null". This
		// text goes straight into the generated statement after ALTER SEQUENCE.
		sequenceNameText.setText(parameterMap.get("__SCHEMA__") + "." + parameterMap.get("__NAME__"));
		// Read-only because the name identifies the sequence being altered, not an option.
		sequenceNameText.setEditable(false);
		
		// The option widgets must exist before the load starts, because receive writes the loaded
		// values into them.
		createOptionArea(parent);
		
		// 시퀀스 정보 로딩
		loadSequenceInfo();
	}
	
	/**
	 * Each row of the two-column group is a checkbox and its input; the checkbox only toggles the
	 * input's enabled state, which toString then reads to decide whether the option is emitted.
	 */
	private void createOptionArea(Composite parent) {
		// 시퀀스 정보 컴포지트 생성
		Group group = new Group(parent, SWT.NONE);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(Messages2.sequenceOptionGroup);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		group.setLayout(new GridLayout(2, false));
		
		// RESTART 옵션 생성
		Button restartButton = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(restartButton, "BASE_TEXT_FONT");
		restartButton.setText("RESTART");
		
		// Right-aligned because it holds a number.
		startText = new Text(group, SWT.BORDER | SWT.RIGHT);
		ResourceFactory.applyFont(startText, "BASE_TEXT_FONT");
		startText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		startText.setToolTipText(Messages2.restartTooltip);
		// Starts disabled so RESTART is left out of the SQL until its checkbox is ticked.
		startText.setEditable(false);
		startText.setEnabled(false);
		
		restartButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				
				// Editable and enabled are switched together, and focus moves to the field so the
				// user can type at once.
				if( button.getSelection() ) {
					startText.setEditable(true);
					startText.setEnabled(true);
					startText.setFocus();
				} else {
					startText.setEditable(false);
					startText.setEnabled(false);
				}
			};
		});
		
		// INCREMENT 옵션 생성
		Button incrementButton = new Button(group, SWT.CHECK);
		incrementButton.setText("INCREMENT BY");
		ResourceFactory.applyFont(incrementButton, "BASE_TEXT_FONT");

		incrementText = new Text(group, SWT.BORDER | SWT.RIGHT);
		ResourceFactory.applyFont(incrementText, "BASE_TEXT_FONT");
		incrementText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		incrementText.setEditable(false);
		incrementText.setEnabled(false);
		
		incrementButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				
				if( button.getSelection() ) {
					incrementText.setEditable(true);
					incrementText.setEnabled(true);
					incrementText.setFocus();
				} else {
					incrementText.setEditable(false);
					incrementText.setEnabled(false);
				}
			};
		});
		
		// MINVALUE 옵션 생성
		Button minValueButton = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(minValueButton, "BASE_TEXT_FONT");
		minValueButton.setText("MINVALUE");
		
		// Drop-down style lets the user replace a preset with their own text, e.g. "MINVALUE 5";
		// whatever text the combo holds is emitted as-is.
		minValueCombo = new Combo(group, SWT.DROP_DOWN | SWT.LEFT);
		ResourceFactory.applyFont(minValueCombo, "BASE_TEXT_FONT");
		minValueCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		minValueCombo.add("NO MINVALUE");
		minValueCombo.add("MINVALUE n");
		// Preset 0 is selected and the combo disabled, so nothing is emitted for it until checked.
		minValueCombo.select(0);
		minValueCombo.setEnabled(false);
		
		minValueButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				
				if( button.getSelection() ) {
					minValueCombo.setEnabled(true);
					minValueCombo.setFocus();
				} else {
					minValueCombo.setEnabled(false);
				}
			};
		});
		
		// MAXVALUE 옵션 생성
		Button maxValueButton = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(maxValueButton, "BASE_TEXT_FONT");
		maxValueButton.setText("MAXVALUE");
		
		maxValueCombo = new Combo(group, SWT.DROP_DOWN | SWT.LEFT);
		ResourceFactory.applyFont(maxValueCombo, "BASE_TEXT_FONT");
		maxValueCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		maxValueCombo.add("NO MAXVALUE");
		maxValueCombo.add("MAXVALUE n");
		maxValueCombo.select(0);
		maxValueCombo.setEnabled(false);
		
		maxValueButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				
				if( button.getSelection() ) {
					maxValueCombo.setEnabled(true);
					maxValueCombo.setFocus();
				} else {
					maxValueCombo.setEnabled(false);
				}
			};
		});
		
		// CYCLE 옵션 생성
		Button cycleButton = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(cycleButton, "BASE_TEXT_FONT");
		cycleButton.setText("CYCLE");
		
		// Read-only, so the text can only be one of the two listed clauses.
		cycleCombo = new Combo(group, SWT.READ_ONLY | SWT.LEFT);
		ResourceFactory.applyFont(cycleCombo, "BASE_TEXT_FONT");
		cycleCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		cycleCombo.add("NO CYCLE");
		cycleCombo.add("CYCLE");
		cycleCombo.select(0);
		cycleCombo.setEnabled(false);
		
		cycleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				
				if( button.getSelection() ) {
					cycleCombo.setEnabled(true);
					cycleCombo.setFocus();
				} else {
					cycleCombo.setEnabled(false);
				}
			};
		});
		
		// CACHE 옵션 생성
		Button cacheButton = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(cacheButton, "BASE_TEXT_FONT");
		cacheButton.setText("CACHE");
		
		cacheCombo = new Combo(group, SWT.DROP_DOWN | SWT.LEFT);
		ResourceFactory.applyFont(cacheCombo, "BASE_TEXT_FONT");
		cacheCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		cacheCombo.add("NO CACHE");
		cacheCombo.add("CACHE n");
		cacheCombo.select(0);
		cacheCombo.setEnabled(false);
		
		cacheButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				
				if( button.getSelection() ) {
					cacheCombo.setEnabled(true);
					cacheCombo.setFocus();
				} else {
					cacheCombo.setEnabled(false);
				}
			};
		});
		
		// ORDER 옵션 생성
		Button orderButton = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(orderButton,"BASE_TEXT_FONT");
		orderButton.setText("ORDER");
		
		orderCombo = new Combo(group, SWT.READ_ONLY | SWT.LEFT);
		ResourceFactory.applyFont(orderCombo, "BASE_TEXT_FONT");
		orderCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		orderCombo.add("NO ORDER");
		orderCombo.add("ORDER");
		orderCombo.select(0);
		orderCombo.setEnabled(false);
		
		orderButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				
				if( button.getSelection() ) {
					orderCombo.setEnabled(true);
					orderCombo.setFocus();
				} else {
					orderCombo.setEnabled(false);
				}
			};
		});
		
	}
	
	/**
	 * 시퀀스 정보 로딩
	 * {@link AlterSequenceDialog#createNameArea(Composite)}
	 * 
	 */
	private void loadSequenceInfo() {
		// A failure in the lookup or session setup is reported in an error dialog below.
		try {
			Object object = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			
			// Only catalog connection info can load; any other kind skips the load and the widgets
			// keep their defaults.
			if (object instanceof ICatalogConnectionInfo) {
				ICatalogConnectionInfo connectionInfo = (ICatalogConnectionInfo)object;
				// The iBATIS session is bound to the catalog connection of the chosen entry.
				SqlMapSession session = connectionInfo.getCatalogSqlMapSession( connectionInfo.getCatalogConnection() );
				IBatisSqlAction sqlAction = new IBatisSqlAction();
				sqlAction.setConnectionKey(connectionKey);
				sqlAction.setSqlId(sqlId);
				sqlAction.setParameterMap(parameterMap);
				sqlAction.setSqlMapSession(session);
				// With this dialog as target, the result comes back through receive.
				sqlAction.setTarget(this);

				// Runs on a background thread, so the dialog opens before the data arrives.
				ThreadDispatcher.async(sqlAction,"Get Index Info");
			}
		} catch (Exception e) {
			MessageDialog.openError(dialog.getShell(), Messages2.loadErrorTitle, Messages2.loadErrorMessage, e);
		}
	}
	
	/**
	 * 시퀀스 정보 로드 완료
	 * {@link AlterSequenceDialog#loadSequenceInfo()} 
	 * 
	 * @param action the action interface.
	 * @param result the data of completed.
	 */
	public void receive(ISqlAction action, Object result) {
		// A null or non-SqlResult result is ignored and the widgets keep their defaults.
		if (result != null && result instanceof SqlResult) {
			SqlResult sqlResult = (SqlResult) result;
			
			// On a query error the message is shown and no widget is changed.
			if (sqlResult.isException()) {
				Exception exception = sqlResult.getException();
				MessageDialog.openError(dialog.getShell(), Messages2.sqlErrorTitle, exception.getMessage(), exception);
				return;
			} else if (sqlResult.isNull()) {
				MessageDialog.openInformation(dialog.getShell(), Messages2.informationTitle, Messages2.noDataMessage);
				return;
			}

			// The data is treated as a list of row maps keyed by column name.
			List<HashMap> list = (List<HashMap>)sqlResult.getData();
			
			showOptions(list);
		}
	}
	
	private void showOptions( List<HashMap> list ) {
		// Only the first row is used; a sequence name should match one row.
		HashMap map = list.get(0);
		
		// Converts the raw row into display strings before any widget is touched.
		SequenceOptions options = new SequenceOptions( map );
		
		// Values are shown even though the widgets stay disabled, so nothing loaded enters the SQL
		// until its checkbox is ticked.
		startText.setText(options.start);
		incrementText.setText(options.increment);
		minValueCombo.setText(options.minValue);
		maxValueCombo.setText(options.maxValue);
		// On the read-only cycle and order combos, SWT shows the text only when it matches a
		// listed item, such as "CYCLE".
		cycleCombo.setText(options.cycle);
		cacheCombo.setText(options.cache);
		orderCombo.setText(options.order);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Id 11 is a custom id for the SQL preview button; buttonPressed switches on the same
		// number.
		createButton(parent, 11,                         Messages2.showSqlButton, true);
		createButton(parent, IDialogConstants.OK_ID,     Messages2.executeButton, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelButton, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * ok
	 * 
	 * 반환 코드만 설정
	 */
	protected void okPressed() {
		// Sets the return code without calling close, so the dialog stays open.
		this.setReturnCode(IDialogConstants.OK_ID);
	}
	
	/**
	 * 버튼 이벤트
	 * 
	 * ok : sql 쿼리문 실행
	 * cancel : 창닫기
	 * sql : sql 쿼리문 보기
	 */
	protected void buttonPressed(int buttonId) {
		// The connection is looked up on every button press, before the switch picks the action.
		ICatalogConnectionInfo connectionInfo 
			= WorkbenchManager.getInstance().getConnectionInfo(connectionKey);

		Connection connection = null;
		// As the declared type is already ICatalogConnectionInfo, this test passes for any
		// non-null info.
		if (connectionInfo instanceof ICatalogConnectionInfo) {
			try {
				 connection = connectionInfo.getCatalogConnection();
			} catch (SQLException e) {
				// On failure the stack trace is printed and connection stays null.
				e.printStackTrace();
			}
		} 
		
		switch (buttonId) {
			
			//SQL
			case 11:{
				// A null from toString means no option is enabled, so there is nothing to preview.
				if( toString() == null ) {
					MessageDialog.openInformation(dialog.getShell(), Messages2.informationTitle, Messages2.noOptionToShowMessage);
					break;
				}
				
				ResultDialog resultDialog = new ResultDialog( dialog.getShell(), SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE );
				resultDialog.setDialogTitle( Messages2.sqlDialogTitle );
				// The preview shows exactly the statement that execute would send.
				resultDialog.setResultText( this.toString() );
				// Blocks until the preview window is closed.
				resultDialog.setBlockOnOpen(true);
				resultDialog.open();
				
				break;
			}
			
			//excute
			case IDialogConstants.OK_ID:{
				// As with preview, execution is refused when no option is enabled.
				if( toString() == null ) {
					MessageDialog.openInformation(dialog.getShell(), Messages2.informationTitle, Messages2.noOptionToExecuteMessage);
					break;
				}
				
				// Runs the generated statement as raw SQL on the catalog connection obtained
				// above.
				InputSqlAction action = new InputSqlAction();
				action.setSql( this.toString() );
				action.setConnection( connection );
				action.setConnectionKey( connectionKey );					
				// Reports success or failure in a message box; the alter dialog itself remains
				// open afterwards.
				action.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, Object result) {
						if (null != result && result instanceof IResult ) {
							IResult sqlResult = (IResult)result;
							if (sqlResult.isException()) {
								Exception exception = sqlResult.getException();
								MessageDialog.openError(dialog.getShell(), Messages2.sqlErrorTitle, Messages2.executeFailedMessage, exception);
							} else {
								MessageDialog.openInformation(dialog.getShell(), Messages2.informationTitle, Messages2.executeSuccessMessage);
							}
						}
					}
				});

				try {
					// Executed on a background thread; the string is only the job's label.
					ThreadDispatcher.async( action, "Alter Table" );
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			}
			//cancel
			default : {
				// Any other id, in practice Cancel, goes to the default Dialog handling.
				super.buttonPressed(buttonId);
			}
		}
	}
	
	/**
	 * sql 쿼리문 작성
	 * 
	 * alter sequence ~
	 * 
	 */
	public String toString() {
		// Builds the statement, with options in a fixed order: RESTART, INCREMENT BY, MINVALUE,
		// MAXVALUE, CYCLE, CACHE, ORDER. Example: name S.SEQ, RESTART ticked with 100 and CYCLE
		// ticked with "CYCLE" gives "ALTER SEQUENCE S.SEQ RESTART WITH 100 CYCLE " with a trailing
		// space.
		StringBuffer sql = new StringBuffer();

		sql.append("ALTER SEQUENCE ");
		sql.append(sequenceNameText.getText() + " ");

		StringBuffer optionSql = new StringBuffer();
		// Enabled state stands for the checkbox, since each listener keeps the two in step.
		if( startText.isEnabled() ) {
			optionSql.append("RESTART ");
			
			// A blank start value leaves a bare RESTART without WITH.
			if( startText.getText().trim().length() > 0 ) {
				optionSql.append("WITH " + startText.getText() + " ");
			}
		}
		
		if( incrementText.isEnabled() ) {
			// The increment text is appended as typed, without trimming or checking.
			optionSql.append("INCREMENT BY ");
			optionSql.append(incrementText.getText() + " ");
		}
		
		if( minValueCombo.isEnabled() ) {
			// Combo text is used verbatim, so a preset like "NO MINVALUE" or user-typed text goes
			// straight into the SQL.
			optionSql.append(minValueCombo.getText() + " ");
		}
		
		if( maxValueCombo.isEnabled() ) {
			optionSql.append(maxValueCombo.getText() + " ");
		}
		
		if( cycleCombo.isEnabled() ) {
			optionSql.append(cycleCombo.getText() + " ");
		}
		
		if( cacheCombo.isEnabled() ) {
			optionSql.append(cacheCombo.getText() + " ");
		}
		
		if( orderCombo.isEnabled() ) {
			optionSql.append(orderCombo.getText() + " ");
		}
		
		// Returns null when no option is enabled; both button handlers test for this.
		if( optionSql.length() == 0 ) {
			return null;
		}
		
		sql.append(optionSql);
		
		return sql.toString();
	}

	/**
	 * ddl 창 UI 설정
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

        newShell.setText(Messages2.alterSequenceTitle);

        // The minimum size is also the size used for centring below.
        Point minShellSize = new Point(360, 330);
		newShell.setMinimumSize(minShellSize);	

		Point sShellOrigin = newShell.getParent().getLocation();
		Point sShellSize = newShell.getParent().getSize();
		
		// Centres on the parent using the minimum size: a parent at (100, 50) sized 800x600 gives
		// x = 100 + (400 − 180) = 320 and y = 50 + (300 − 165) = 185.
		newShell.setLocation(sShellOrigin.x + ((sShellSize.x/2) - (minShellSize.x/2)), 
				sShellOrigin.y + ((sShellSize.y/2) - (minShellSize.y/2)));
	}

	/**
	 * Connection Key 설정
	 * 
	 * @param connectionKey the Connection Key.
	 */
	public void setConnectionKey(String connectionKey) {
		// Must be called before the dialog is opened, since loading starts while the dialog area
		// is built.
		this.connectionKey = connectionKey;
	}
	
	public void setSqlId(String sqlId) {
		// Must be set before opening; it names the query run by loadSequenceInfo.
		this.sqlId = sqlId;
	}
	
	public void setParameterMap(HashMap parameterMap) {
		// Must be set before opening; createNameArea reads it immediately.
		this.parameterMap = parameterMap;
	}
	
	/**
	 * Converts one result row into the strings written into the option widgets.
	 */
	private class SequenceOptions {
		/**
		 * Empty defaults mean an absent column clears that widget's text.
		 */
		public String start = "";
		public String increment = "";
		public String minValue = "";
		public String maxValue = "";
		public String cycle = "";
		public String cache = "";
		public String order = "";
		
		public SequenceOptions( HashMap map ) {
			// START and INCREMENT are shown as trimmed raw values, matching the plain number
			// fields.
			if( map.get("START") != null ) {
				this.start = map.get("START").toString().trim();
			}
			
			if( map.get("INCREMENT") != null ) {
				this.increment = map.get("INCREMENT").toString().trim();
			}
			
			if( map.get("MINVALUE") != null ) {
				// Prefixed so the text has the clause form the combo emits, e.g. a value of 1
				// becomes "MINVALUE 1".
				this.minValue = "MINVALUE " + map.get("MINVALUE").toString().trim();
			}
			
			if( map.get("MAXVALUE") != null ) {
				this.maxValue = "MAXVALUE " + map.get("MAXVALUE").toString().trim();
			}
			
			// CYCLE, CACHE and ORDER are cast to String and trimmed directly, so the row must hold
			// string values in these columns.
			this.cycle = ((String)map.get("CYCLE")).trim();
			this.cache = ((String)map.get("CACHE")).trim();
			this.order = ((String)map.get("ORDER")).trim();
		}
	}
}

/*
 * Builds and runs an ALTER SEQUENCE statement for one sequence from a modal JFace dialog. The
 * caller must call setConnectionKey, setSqlId and setParam before the dialog is opened:
 * createCompositeArea reads param while the controls are built, and then throwSql uses the key and
 * SQL id. throwSql loads the current option values with an iBATIS query run asynchronously, and
 * receive hands the first row to setItemData, which fills the controls through
 * SequenceOptionModel. Each option is a check box paired with a value control. toString includes
 * an option only while its control is enabled, and buttonPressed either shows that text or
 * executes it on the catalog connection.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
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

/**
 * 시퀀스를 변경하는 Dialog
 */
public class SequenceAlterDialog extends Dialog implements ISqlActionTarget {
	
	/** 본 클래스의 인스턴스 {@link Dialog} */
	private SequenceAlterDialog self;
	/** 접속 정보 키 */
	private String connectionKey;
	/** Alias sql id */
	private String sqlId;
	/** Sql 파라미터 */
	@SuppressWarnings("unchecked")
	private HashMap param;
	
	/** 시퀀스명 */
	private Text sequenceNameText;
	
	/** RESTART 값 */
	private Text restartText;
	/** INCREMENT BY 값 */
	private Text incrementByText;
	/** MINVALUE 명령*/
	private Combo minValueCombo;
	/** MAXVALUE 명령*/
	private Combo maxValueCombo;
	/** CYCLE 명령*/
	private Combo cycleCombo;
	/** CACHE 명령*/
	private Combo cacheCombo;
	/** ORDER 명령*/
	private Combo orderCombo;

	/**
	 * 생성자
	 * 
	 * @param parentShell
	 */
	public SequenceAlterDialog(Shell parentShell) {
		// Sets the shell to a close box plus primary modal, so only the parent shell is blocked
		// while the dialog is open.
		super(parentShell);
		super.setShellStyle(SWT.CLOSE | SWT.PRIMARY_MODAL);
		
		// Stored so that the anonymous listeners and result targets can reach this dialog's shell,
		// because inside them `this` is the inner object.
		this.self = this;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(
	 *         org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Gives the standard dialog area a single-column grid, so the name row and the option
		// group stack vertically.
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		GridLayout gridLayout = new GridLayout(1, false);
		composite.setLayout(gridLayout);
		
		// Builds every control and starts the option query, so it has to run before the area is
		// returned to JFace.
		createCompositeArea(composite);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return composite;
	}
	
	/**
	 * 객체 정보를 표시할 {@link Composite}을 설정한다. 
	 * 
	 * @param parent {@link Composite}
	 */
	private void createCompositeArea(Composite parent) {
		// Two columns hold a label on the left and its text field on the right.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		GridLayout layout = new GridLayout(2, false);		
		composite.setLayout(layout);
		
		// 시퀀스명
		Label label = new Label(composite, SWT.NONE);
		label.setText("Sequence Name");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		sequenceNameText = new Text(composite, SWT.BORDER);
		ResourceFactory.applyFont(sequenceNameText, "BASE_TEXT_FONT");
		sequenceNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// param must already be set, or this throws a NullPointerException. A missing key
		// concatenates as "null"; for example, schema "APP" and name "SEQ1" give "APP.SEQ1".
		sequenceNameText.setText(param.get("__SCHEMA__") + "." + param.get("__NAME__"));
		// Read-only because toString uses this text as the statement's target name.
		sequenceNameText.setEditable(false);
		
		// 시퀀스 옵션
		createOptions(parent);
		
		// Sql 실행
		throwSql();
	}
	
	/**
	 * 시퀀스 옵션을 표시할 {@link Composite}을 설정한다. 
	 * 
	 * @param parent {@link Composite}
	 */
	private void createOptions(Composite parent) {
		
		// 시퀀스 옵션
		Group group = new Group(parent, SWT.NONE);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		// Each row pairs a check box with its value control.
		group.setText(NLS_Constants.GROUP_Create_Sequence_Options);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		GridLayout layout = new GridLayout(2, false);
		group.setLayout(layout);
		
		// RESTART
		final Button restartBtn = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(restartBtn, "BASE_TEXT_FONT");
		restartBtn.setText("RESTART");
		
		restartText = new Text(group, SWT.RIGHT | SWT.BORDER);
		ResourceFactory.applyFont(restartText, "BASE_TEXT_FONT");
		restartText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		restartText.setToolTipText(NLS_Constants.TOOLTIP_WITH_Optional);
		// Starting disabled keeps RESTART out of the statement until its box is checked.
		restartText.setEditable(false);
		restartText.setEnabled(false);
		
		restartBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button) e.getSource();
				
				// Checking the box enables the field and moves focus to it; unchecking disables it
				// again, which drops the clause.
				if (btn.getSelection()) {
					restartText.setEditable(true);
					restartText.setEnabled(true);
					restartText.setFocus();
				}
				else {
					restartText.setEditable(false);
					restartText.setEnabled(false);
				}
			}
		});
		
		// INCREMENT_ BY
		final Button incrementByBtn = new Button(group, SWT.CHECK);
		incrementByBtn.setText("INCREMENT BY");
		ResourceFactory.applyFont(incrementByBtn, "BASE_TEXT_FONT");
		
		incrementByText = new Text(group, SWT.RIGHT | SWT.BORDER);
		ResourceFactory.applyFont(incrementByText, "BASE_TEXT_FONT");
		incrementByText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Disabled by default, so INCREMENT BY is emitted only when its box is checked.
		incrementByText.setEditable(false);
		incrementByText.setEnabled(false);
		
		incrementByBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button) e.getSource();
				
				if (btn.getSelection()) {
					incrementByText.setEditable(true);
					incrementByText.setEnabled(true);
					incrementByText.setFocus();
				}
				else {
					incrementByText.setEditable(false);
					incrementByText.setEnabled(false);
				}
			}
		});
		
		// MINVALUE
		final Button minValueBtn = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(minValueBtn, "BASE_TEXT_FONT");
		minValueBtn.setText("MINVALUE");
		
		// An editable drop-down, so the user can overwrite the placeholder item with a real
		// clause; toString appends the text verbatim.
		minValueCombo = new Combo(group, SWT.LEFT | SWT.DROP_DOWN);
		ResourceFactory.applyFont(minValueCombo, "BASE_TEXT_FONT");
		minValueCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		minValueCombo.add("NO MINVALUE");
		minValueCombo.add("MINVALUE n");
		// The first item is the default; the combo stays disabled until its box is checked.
		minValueCombo.select(0);
		minValueCombo.setEnabled(false);
		
		minValueBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button) e.getSource();
				
				if (btn.getSelection()) {
					minValueCombo.setEnabled(true);
					minValueCombo.setFocus();
				}
				else {
					minValueCombo.setEnabled(false);	
				}
			}
		});
		
		// MAXVALUE
		final Button maxValueBtn = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(maxValueBtn, "BASE_TEXT_FONT");
		maxValueBtn.setText("MAXVALUE");
		
		// Also editable, for the same reason as the MINVALUE combo.
		maxValueCombo = new Combo(group, SWT.LEFT | SWT.DROP_DOWN);
		ResourceFactory.applyFont(maxValueCombo, "BASE_TEXT_FONT");
		maxValueCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		maxValueCombo.add("NO MAXVALUE");
		maxValueCombo.add("MAXVALUE n");
		maxValueCombo.select(0);
		maxValueCombo.setEnabled(false);
		
		maxValueBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button) e.getSource();
				
				if (btn.getSelection()) {
					maxValueCombo.setEnabled(true);
					maxValueCombo.setFocus();
				}
				else {
					maxValueCombo.setEnabled(false);	
				}
			}
		});
		
		// CYCLE
		final Button cycleBtn = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(cycleBtn, "BASE_TEXT_FONT");
		cycleBtn.setText("CYCLE");
		
		// Read-only, because only the two listed keywords are offered.
		cycleCombo = new Combo(group, SWT.LEFT | SWT.READ_ONLY);
		ResourceFactory.applyFont(cycleCombo, "BASE_TEXT_FONT");
		cycleCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		cycleCombo.add("NO CYCLE");
		cycleCombo.add("CYCLE");
		cycleCombo.select(0);
		cycleCombo.setEnabled(false);
		
		cycleBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button) e.getSource();
				
				if (btn.getSelection()) {
					cycleCombo.setEnabled(true);
					cycleCombo.setFocus();
				}
				else {
					cycleCombo.setEnabled(false);	
				}
			}
		});
		
		// CACHE
		final Button cacheBtn = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(cacheBtn, "BASE_TEXT_FONT");
		cacheBtn.setText("CACHE");
		
		// Editable, so "CACHE n" can be replaced with an actual size before it is appended.
		cacheCombo = new Combo(group, SWT.LEFT | SWT.DROP_DOWN);
		ResourceFactory.applyFont(cacheCombo, "BASE_TEXT_FONT");
		cacheCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		cacheCombo.add("NO CACHE");
		cacheCombo.add("CACHE n");
		cacheCombo.select(0);
		cacheCombo.setEnabled(false);
		
		cacheBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button) e.getSource();
				
				if (btn.getSelection()) {
					cacheCombo.setEnabled(true);
					cacheCombo.setFocus();
				}
				else {
					cacheCombo.setEnabled(false);	
				}
			}
		});
		
		// ORDER
		final Button orderBtn = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(orderBtn, "BASE_TEXT_FONT");
		orderBtn.setText("ORDER");
		
		// Read-only, holding just the two ORDER keywords.
		orderCombo = new Combo(group, SWT.LEFT | SWT.READ_ONLY);
		ResourceFactory.applyFont(orderCombo, "BASE_TEXT_FONT");
		orderCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		orderCombo.add("NO ORDER");
		orderCombo.add("ORDER");
		orderCombo.select(0);
		orderCombo.setEnabled(false);
		
		orderBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button) e.getSource();
				
				if (btn.getSelection()) {
					orderCombo.setEnabled(true);
					orderCombo.setFocus();
				}
				else {
					orderCombo.setEnabled(false);	
				}
			}
		});
	}
	
	/**
	 * 시퀀스 옵션 Sql을 실행시킨다.
	 */
	@SuppressWarnings("unchecked")
	private void throwSql() {
		try {
			// If the key's connection is not catalog-based, no query runs and the controls keep
			// their defaults.
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
			
			// 카탈로그 접속 정보인 경우에만.. 
			if (connInfo instanceof ICatalogConnectionInfo) {
				// The iBATIS session is opened on the catalog connection of the same connection
				// info.
				SqlMapSession sqlMapSession = ((ICatalogConnectionInfo) connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogConnection());

				IBatisSqlAction action = new IBatisSqlAction();
				action.setConnectionKey(connectionKey);
				action.setSqlId(sqlId);
				// The same param map that supplied the displayed name is passed as the query
				// parameters.
				action.setParameterMap(param);
				action.setSqlMapSession(sqlMapSession);
				// Results are delivered to this dialog's receive method.
				action.setTarget(this);

				// Runs the query off the UI thread; nothing is filled in until receive is called.
				ThreadDispatcher.async(action, "Get Index Info");
			}
		}
		catch (Exception e) {
			// Any failure in the lookup or session setup is reported in an error dialog instead of
			// propagating.
			MessageDialog.openError(
					self.getShell(), 
					NLS_Constants.LABEL_Error, 
					NLS_Constants.TEXT_NOT_RECEIVE_INDEX_INFO, 
					e);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget#receive(org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction, java.lang.Object)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void receive(ISqlAction action, Object object) {
		// sql action 결과
		if (object != null && object instanceof SqlResult) {
			// Objects that are not a SqlResult are ignored, so the controls keep their defaults.
			SqlResult result = ((SqlResult) object);
			
			// A failed query shows its exception message and leaves the controls unchanged.
			if (result.isException()) {
				Exception e = result.getException();
				
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error, e.getMessage(), e);
				
				return;
			}
			
			// An empty result shows a "not found" notice and also leaves the defaults in place.
			if (result.isNull()) {
				MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.TEXT_DATANOTFOUND);
				
				return;
			}
			
			// The data is cast to a list of column-name-to-value maps, one per row.
			setItemData((List<HashMap>) result.getData());
		}
	}
	
	/**
	 * 각 항목의 정보를 화면에 표시한다.
	 * 
	 * @param rows Sql 실행 결과
	 */
	@SuppressWarnings("unchecked")
	private void setItemData(List<HashMap> rows) {
		// Only the first row is used; an empty list would throw IndexOutOfBoundsException here.
		HashMap row = rows.get(0);
		
		SequenceOptionModel model = new SequenceOptionModel(row);
		
		// The START column is shown in the RESTART field, but it reaches the statement only if
		// RESTART is checked.
		restartText.setText(model.restart);
		incrementByText.setText(model.incrementBy);
		minValueCombo.setText(model.minValue);
		maxValueCombo.setText(model.maxValue);
		// SWT ignores setText on a read-only combo when the string is not one of its items, so the
		// cycle and order combos may keep their first item.
		cycleCombo.setText(model.cycle);
		cacheCombo.setText(model.cache);
		orderCombo.setText(model.order);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(
	 *         org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Adds Show Statement, Apply and Close; Apply and Show Statement are handled in
		// buttonPressed, not by the default Dialog behaviour.
		createButton(parent, IDialogConstants.OPEN_ID, NLS_Constants.LABEL_SHOW_STATEMENT, true);
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply,  true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// Sets the return code without closing the dialog.
		setReturnCode(IDialogConstants.OK_ID);
		
		return;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Resolved on every button press, Close included; conn stays null for a connection that is
		// not catalog-based.
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		Connection conn = null;
		
		// 카탈로그 접속 정보인 경우에만.. 
		if (connInfo instanceof ICatalogConnectionInfo) {
			try {
				conn = ((ICatalogConnectionInfo) connInfo).getCatalogConnection();
			}
			catch (SQLException ex) {
				// The failure is only printed, and a null connection is then handed to the action.
				ex.printStackTrace();
			}
		}
		
		InputSqlAction action;
		
		switch (buttonId) {
			
			// 적용 버튼
			case IDialogConstants.OK_ID:
				// toString returns null when no option is enabled, so Apply refuses to run a bare
				// ALTER SEQUENCE.
				if (this.toString() == null) {
					MessageDialog.openInformation(self.getShell(),
							  NLS_Constants.DIALOG_Information,
							  NLS_Constants.MESSAGE_Selected_Index_Option);

					return;
				}
				
				action = new InputSqlAction();
				action.setSql(this.toString());
				action.setConnection(conn);
				action.setConnectionKey(connectionKey);
				// This separate target reports the ALTER result, distinct from the dialog's own
				// receive that loads option values.
				action.setTarget(new ISqlActionTarget() {
					
					@Override
					public void receive(ISqlAction action, Object object) {
						// sql action 결과
						if (object != null && object instanceof IResult) {
							IResult result = ((IResult) object);
							
							// Any IResult carrying an exception is shown as an error; every other
							// result is reported as processed.
							if (result.isException()) {
								Exception e = result.getException();
								
								MessageDialog.openError(self.getShell(), 
												NLS_Constants.DIALOG_Internal_Error,
												NLS_Constants.MESSAGE_Not_Normal_processing, 
												e);
							}
							else {
								MessageDialog.openInformation(self.getShell(),
										NLS_Constants.DIALOG_Information,
										NLS_Constants.MESSAGE_Normal_processed);
							}
						}
					}
				});
				
				try {
					// Runs the statement asynchronously, so the dialog stays open and the outcome
					// arrives through the target above.
					ThreadDispatcher.async(action, "Alter Table");
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
				
			// 명령어 보기 버튼
			case IDialogConstants.OPEN_ID:
				// Same null guard as Apply, with a different message.
				if (this.toString() == null) {
					MessageDialog.openInformation(
							self.getShell(),
							NLS_Constants.DIALOG_Information,
							NLS_Constants.MESSAGE_Selected_Option);
					
					return;
				}
				
				// Shows the generated text in a modal viewer and blocks until that viewer closes.
				DDLViewDialog dialog = new DDLViewDialog(self.getShell(), SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
				dialog.setTitle(NLS_Constants.LABEL_SHOW_COMMAND);
				dialog.setTextString(this.toString());
				dialog.setBlockOnOpen(true);
				dialog.open();
				
				break;
				
			default:
			{
				// Close and any other id fall through to Dialog's default handling.
				super.buttonPressed(buttonId);
				break;
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// For example, name "APP.SEQ1", RESTART checked with "100" and CYCLE checked on "CYCLE"
		// give "ALTER SEQUENCE APP.SEQ1 RESTART WITH 100 CYCLE ", which ends with a trailing
		// space.
		StringBuffer sb = new StringBuffer();
		
		sb.append("ALTER SEQUENCE ");
		sb.append(sequenceNameText.getText() + " ");
		
		StringBuffer optionSB = new StringBuffer();
		
		// RESTART
		if (restartText.isEnabled()) {
			optionSB.append("RESTART ");
			
			// A blank RESTART field yields a bare RESTART with no WITH value.
			if (restartText.getText().trim().length() > 0) {
				optionSB.append("WITH " + restartText.getText() + " ");
			}
		}
		
		// INCREMENT BY
		if (incrementByText.isEnabled()) {
			optionSB.append("INCREMENT BY ");
			// Appended even when the field is empty, giving "INCREMENT BY " with no number.
			optionSB.append(incrementByText.getText() + " ");
		}
		
		// MINVALUE
		if (minValueCombo.isEnabled()) {
			// The combo's text is used as the whole clause, so an unedited "MINVALUE n" item is
			// emitted literally.
			optionSB.append(minValueCombo.getText() + " ");
		}
		
		// MAXVALUE
		if (maxValueCombo.isEnabled()) {
			optionSB.append(maxValueCombo.getText() + " ");	
		}
	
		// CYCLE
		if (cycleCombo.isEnabled()) {
			optionSB.append(cycleCombo.getText() + " ");
		}
		
		// CACHE
		if (cacheCombo.isEnabled()) {
			optionSB.append(cacheCombo.getText() + " ");	
		}
		
		// ORDER
		if (orderCombo.isEnabled()) {
			optionSB.append(orderCombo.getText() + " ");
		}
		
		// 시퀀스 옵션이 없는경우 없는 경우 null을 리턴한다.
		if (optionSB.length() == 0) {
			return null;
		}
		
		sb.append(optionSB);
		
		return sb.toString();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(NLS_Constants.DIALOG_Alter_Sequence);
		
		// This fixed size is both the minimum size and the size used for centring, not the shell's
		// actual size.
		Point thisSize = new Point(360, 330);
		newShell.setMinimumSize(thisSize);
		
		// 창을 부모 창 중앙에 배치한다.
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// For example, a parent at (100, 50) with size 800x600 gives x = 100 + 400 − 180 = 320 and
		// y = 50 + 300 − 165 = 185.
		int newLocationX = parentPoint.x + (parentSize.x / 2 - thisSize.x / 2);
		int newLocationY = parentPoint.y + (parentSize.y / 2 - thisSize.y / 2);
		
		newShell.setLocation(newLocationX, newLocationY);
	}
	
	/**
	 * Sets Connection Info. Key.
	 * 
	 * @param connectionKey
	 */
	public void setConnectionKey(String connectionKey) {
		// Must be set before open, because throwSql and buttonPressed look up the connection by
		// this key.
		this.connectionKey = connectionKey;
	}
	
	/**
	 * Sets sql id which will be used for data retrieval.
	 * 
	 * @param sqlId
	 */
	public void setSqlId(String sqlId) {
		// The mapped statement id that throwSql runs to fetch the current options.
		this.sqlId = sqlId;
	}
	
	/**
	 * Sets parameter which will be applied into sql.
	 * 
	 * @param param
	 */
	@SuppressWarnings("unchecked")
	public void setParam(HashMap param) {
		// Supplies __SCHEMA__ and __NAME__ for the name field and serves as the query's parameter
		// map; it must be set before open.
		this.param = param;
	}
	
	/**
	 * Maintains values which are used to display sequence option data.
	 */
	private class SequenceOptionModel {
		// RESTART
		public String restart = "";
		// INCREMENT BY
		public String incrementBy = "";
		// MINVALUE
		public String minValue = "";
		// MAXVALUE
		public String maxValue = "";
		// CYCLE
		public String cycle = "";
		// CACHE
		public String cache = "";
		// ORDER
		public String order = "";
		
		/**
		 * Constructor
		 * 
		 * @param row
		 */
		@SuppressWarnings("unchecked")
		public SequenceOptionModel(HashMap row) {
			if (row.get("START") != null) {
				// The START column feeds the RESTART field.
				restart = row.get("START").toString().trim();
			}
			
			if (row.get("INCREMENT") != null) {
				incrementBy = row.get("INCREMENT").toString().trim();
			}
			
			if (row.get("MINVALUE") != null) {
				// Prefixed so the combo holds a full clause; for example, 1 becomes "MINVALUE 1",
				// which toString appends as is.
				minValue = "MINVALUE " + row.get("MINVALUE").toString().trim();
			}
			
			if (row.get("MAXVALUE") != null) {
				maxValue = "MAXVALUE " + row.get("MAXVALUE").toString().trim();
			}
			
			// Cast and trimmed without a null check, so a missing CYCLE, CACHE or ORDER value
			// throws a NullPointerException, and a value that is not a String throws a
			// ClassCastException.
			cycle = ((String) row.get("CYCLE")).trim();
			cache = ((String) row.get("CACHE")).trim();
			order = ((String) row.get("ORDER")).trim();
		}
	}	
}

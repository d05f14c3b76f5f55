/*
 * Shows an EXPLAIN result as plain read-only text. receive stores the action and result in the
 * shared model, picks one formatter by the result's concrete type, and replaces the widget's text
 * with the string that formatter builds; getTreeText returns that same text and getModel the
 * stored pair. The DB2, ORACLE and TIBERO formatters assemble a column-headed plan, a predicates
 * section and the original SQL using a statistics tree model, while the other four use the
 * result's own toString. Every formatter falls back to the result's message when its key field is
 * null.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.db2.resources.model.luw.ExplainStatisticsTreeModelLUW;
import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.angelus.explain.model.IExplainSqlResult;
import org.zendarex.angelus.explain.mssql.resources.model.ExplainSqlResultMSSQL;
import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainStatisticsTreeModelORA;
import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainStatisticsTreeModelTIBERO;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralEventAdapter;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.ResultSubComposite;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Text EXPLAIN 결과를 출력하는 Composite Class
 */
public class SimpleExplainComposite extends ResultSubComposite implements ISqlActionTarget, IExplainResultComposite {

	/**
	 * Holds the rendered plan; receive writes it and getTreeText reads it back, so the displayed
	 * text is the only copy of the formatted output.
	 */
	private StyledText styledText = null;

	/**
	 * Keeps the action and result from the latest receive call; each call overwrites both.
	 */
	private ExplainResultModel model = new ExplainResultModel();

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public SimpleExplainComposite(Composite parent, int style) {
		super(parent, style);

		// All spacing and margins are zero so the single text widget fills the composite edge to
		// edge.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);

		// Read-only with both scrollbars, and the fill-and-grab GridData lets it take all space
		// the layout gives.
		styledText = new StyledText(this, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		styledText.setMargins(5, 0, 5, 0);
		styledText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		// Hands the widget to the shared resource style manager so it is styled like the
		// application's other text areas.
		optionsInstance.getResourceStyleManager().addText(styledText);

		styledText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				// Ctrl+A selects all text
				if ((e.stateMask & SWT.CTRL) > 0) {
					// 97 is the key code SWT reports for the letter a; other modifiers held
					// together with Ctrl are not excluded.
					if (e.keyCode == 97) {
						styledText.selectAll();
					}
				}
			}
		});
	}

	public void setConnectionKey(final String connectionKey) {
		// Each call adds one more ObjectGeneralEventAdapter for the given key; adapters added by
		// earlier calls stay attached.
		styledText.addMouseListener(new ObjectGeneralEventAdapter(getShell(), connectionKey));
	}

	@Override
	public void receive(ISqlAction action, Object result) {
		// result must be null or an IExplainSqlResult, because this cast runs before any type
		// check.
		model.setAction(action);
		model.setResult((IExplainSqlResult)result);

		if (styledText != null) {
			// Stays empty when result is null or not a SqlResult, which clears the view.
			String text = "";
			if (result != null && result instanceof SqlResult) {
				model.setAction(action);
				model.setResult((IExplainSqlResult)result);

				// Exactly one formatter runs, chosen by the first matching type in this chain; a
				// SqlResult of any other type leaves the buffer empty and the view is cleared.
				StringBuffer sb = new StringBuffer(0);
				if (result instanceof ExplainSqlResultDB2) {
					sb = makePlanTextDB2(sb, (ExplainSqlResultDB2)result);
				} else if (result instanceof ExplainSqlResultORA) {
					sb = makePlanTextORACLE(sb, (ExplainSqlResultORA)result);
				} else if (result instanceof ExplainSqlResultMARIADB) {
					sb = makePlanTextMARIADB(sb, (ExplainSqlResultMARIADB)result);
				} else if (result instanceof ExplainSqlResultMYSQL) {
					sb = makePlanTextMYSQL(sb, (ExplainSqlResultMYSQL)result);
				} else if (result instanceof ExplainSqlResultPOSTGRES) {
					sb = makePlanTextPOSTGRES(sb, (ExplainSqlResultPOSTGRES)result);
				} else if (result instanceof ExplainSqlResultMSSQL) {
					sb = makePlanTextMSSQL(sb, (ExplainSqlResultMSSQL)result);
				} else if (result instanceof ExplainSqlResultTIBERO) {
					sb = makePlanTextTIBERO(sb, (ExplainSqlResultTIBERO)result);
				}
				text = sb.toString();
			}
			styledText.setText(text);
		}
	}

	@Override
	public ExplainResultModel getModel() {
		return model;
	}

	/*
	 * 결과내용을 담고있는 텍스트(화면에 보이는 데이터)를 반환하는 메소드
	 */
	@Override
	public String getTreeText() {
		// Returns exactly what is displayed, and is null only if the text widget was never
		// created.
		if (styledText != null) {
			return styledText.getText();
		}
		return null;
	}

	/**
	 * A non-null explain time marks a usable plan. The output is then up to three sections, each
	 * skipped when its text is null or empty: the plan tree under a header carrying the explain
	 * time, the predicates, and the original SQL. Predicates come from the result here, not from
	 * the tree model as in ORACLE and TIBERO. For example, an empty tree text with predicates
	 * present gives output that starts with two newlines and then the predicates header.
	 */
	private StringBuffer makePlanTextDB2(StringBuffer sb, ExplainSqlResultDB2 result) {

		// Creates a buffer when none is passed; otherwise it appends to the caller's buffer and
		// returns that same buffer.
		if (sb == null) sb = new StringBuffer(0);

		if (result.getExplainTime() != null) {
			ExplainStatisticsTreeModelLUW treeModel = new ExplainStatisticsTreeModelLUW(result.getExplainTime());
			treeModel.setData(result);

			String treeText = treeModel.getTreeText();
			if (treeText != null && treeText.length() > 0) {
				sb.append("Plan(");
				sb.append(result.getExplainTime());
				sb.append(")\n\n");
				sb.append("   ID    ORD   OPERATIONS\n");
				sb.append("-----  -----  ------------------------------------------------------------------\n");
				sb.append(treeText);
			}

			String predicateText = result.getPredicateText();
			if (predicateText != null && predicateText.length() > 0) {
				sb.append("\n\n");
				sb.append("   ID  HOW     F.FACTOR   PREDICATES\n");
				sb.append("-----  ------  --------  ---------------------------------------------------\n");
				sb.append(predicateText);
			}

			String sqlString = result.getOriginalSQL();
			if (sqlString != null && sqlString.length() > 0) {
				sb.append("\n\nOriginal SQL:\n");
				sb.append(sqlString);
			}
		} else {
			// Without an explain time, only the result's message is shown; a null message is
			// appended as the text null.
			sb.append(result.getMessage());
		}
		return sb;
	}

	/**
	 * Uses the same layout as DB2, but a non-null statement id marks a usable plan, and the
	 * predicates come from the tree model.
	 */
	private StringBuffer makePlanTextORACLE(StringBuffer sb, ExplainSqlResultORA result) {

		if (sb == null) sb = new StringBuffer(0);

		if (result.getStatementId() != null) {
			ExplainStatisticsTreeModelORA treeModel = new ExplainStatisticsTreeModelORA(result.getStatementId());
			treeModel.setData(result);

			String treeText = treeModel.getTreeText();
			if (treeText != null && treeText.length() > 0) {
				sb.append("Plan(");
				// Only the statement id was checked, so a null explain time is printed as the text
				// null inside the parentheses.
				sb.append(result.getExplainTime());
				sb.append(")\n\n");
				sb.append("   ID    ORD   OPERATIONS\n");
				sb.append("-----  -----  ------------------------------------------------------------------\n");
				sb.append(treeText);
			}

			String predicateText = treeModel.getPredicateText();
			if (predicateText != null && predicateText.length() > 0) {
				sb.append("\n\n");
				sb.append("   ID   PREDICATES\n");
				sb.append("-----  -------------------------------------------------------------------------\n");
				sb.append(predicateText);
			}

			String sqlString = result.getOriginalSQL();
			if (sqlString != null && sqlString.length() > 0) {
				sb.append("\n\nOriginal SQL:\n");
				sb.append(sqlString);
			}
		} else {
			sb.append(result.getMessage());
		}
		return sb;
	}

	/**
	 * A non-null explain time shows the result's own toString form; otherwise only its message is
	 * shown.
	 */
	private StringBuffer makePlanTextMARIADB(StringBuffer sb, ExplainSqlResultMARIADB result) {

		if (sb == null) sb = new StringBuffer(0);

		if (result.getExplainTime() != null) {
			sb.append(result.toString());
		} else {
			sb.append(result.getMessage());
		}
		return sb;
	}

	/**
	 * Same rule as MARIADB: the result's toString when an explain time is present, otherwise its
	 * message.
	 */
	private StringBuffer makePlanTextMYSQL(StringBuffer sb, ExplainSqlResultMYSQL result) {

		if (sb == null) sb = new StringBuffer(0);

		if (result.getExplainTime() != null) {
			sb.append(result.toString());
		} else {
			sb.append(result.getMessage());
		}
		return sb;
	}

	/**
	 * Same rule as MARIADB: the result's toString when an explain time is present, otherwise its
	 * message.
	 */
	private StringBuffer makePlanTextPOSTGRES(StringBuffer sb, ExplainSqlResultPOSTGRES result) {

		if (sb == null) sb = new StringBuffer(0);

		if (result.getExplainTime() != null) {
			sb.append(result.toString());
		} else {
			sb.append(result.getMessage());
		}

		return sb;
	}

	/**
	 * Same rule as MARIADB: the result's toString when an explain time is present, otherwise its
	 * message.
	 */
	private StringBuffer makePlanTextMSSQL(StringBuffer sb, ExplainSqlResultMSSQL result) {

		if (sb == null) sb = new StringBuffer(0);

		if (result.getExplainTime() != null) {
			sb.append(result.toString());
		} else {
			sb.append(result.getMessage());
		}
		return sb;
	}

	private StringBuffer makePlanTextTIBERO(StringBuffer sb, ExplainSqlResultTIBERO result) {

		if (sb == null) sb = new StringBuffer(0);

		if (result.getStatementId() != null) {
			ExplainStatisticsTreeModelTIBERO treeModel = new ExplainStatisticsTreeModelTIBERO(result.getStatementId());
			treeModel.setData(result);

			String treeText = treeModel.getTreeText();
			if (treeText != null && treeText.length() > 0) {
				sb.append("Plan(");
				// As in ORACLE, the explain time is not checked, so a null value appears as the
				// text null.
				sb.append(result.getExplainTime());
				sb.append(")\n\n");
				sb.append("   ID    ORD   OPERATIONS\n");
				sb.append("-----  -----  ------------------------------------------------------------------\n");
				sb.append(treeText);
			}

			String predicateText = treeModel.getPredicateText();
			if (predicateText != null && predicateText.length() > 0) {
				sb.append("\n\n");
				sb.append("   ID   PREDICATES\n");
				sb.append("-----  -------------------------------------------------------------------------\n");
				sb.append(predicateText);
			}

			String sqlString = result.getOriginalSQL();
			if (sqlString != null && sqlString.length() > 0) {
				sb.append("\n\nOriginal SQL:\n");
				sb.append(sqlString);
			}
		} else {
			sb.append(result.getMessage());
		}
		return sb;
	}
}

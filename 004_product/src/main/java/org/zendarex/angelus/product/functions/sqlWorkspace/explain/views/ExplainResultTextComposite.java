/*
 * Shows an explain plan as read-only plain text in a scrolling StyledText that fills the
 * composite. receive is the entry point: it stores the action and result in the model, picks a
 * formatter by the result's concrete type, and replaces the whole text with what that formatter
 * built. DB2, Oracle and Tibero results are laid out as a plan tree table, a predicate table and
 * the original SQL, using per-vendor tree models. MariaDB, MySQL, PostgreSQL and SQL Server
 * results are shown through their own toString. getTreeText and getModel hand back what the last
 * receive call left.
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
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.functions.actions.ObjectDetailOpener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.ObservableComposite;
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
 * 실행계획 Text에 대한 Composite 구현 클래스
 */
public class ExplainResultTextComposite extends ObservableComposite implements IExplainResultComposite, ISqlActionTarget
{

	/**
	 * Created in the constructor; receive and getTreeText still check it for null before use.
	 */
	private StyledText				text			= null;

	/**
	 * Holds the action and result of the most recent receive call; created once here and never
	 * replaced.
	 */
	private ExplainResultModel		model			= new ExplainResultModel();

	public ExplainResultTextComposite(Composite parent, int style)
	{
		super(parent, style);

		// A single column with all spacing and margins set to zero lets the text widget fill the
		// composite edge to edge.
		GridLayout gl = new GridLayout(1, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		
		setLayout(gl);
		
		// Read-only, so the user can select and copy the plan but not edit it; in this class the
		// content is changed only through receive.
		text = new StyledText(this, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		// Gives five pixels of space on the left and on the right and none on top and bottom,
		// since setMargins takes left, top, right, bottom.
		text.setMargins(5, 0, 5, 0);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Hands the widget to the shared option manager's preference listener.
		OptionManager.getInstance().getPreferenceListener().register(text);

		// Ctrl+A selects all text
		text.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				super.keyReleased(e);
				// stateMask holds the modifiers that are down at release time, so this fires when
				// A is let go while Ctrl is still held; releasing Ctrl first skips it.
				if((e.stateMask & SWT.CTRL) > 0)
				{
					// SWT reports letter keys as lowercase characters in keyCode, so Ctrl+Shift+A
					// also matches here.
					if(e.keyCode == 'a')
					{
						text.selectAll();
					}
				}
			}

			
		});

	}

	public void addLinkListener(String schemaName)
	{
		// Each call adds another opener listener, so calling it twice makes two listeners react to
		// the same mouse event.
		text.addMouseListener(new ObjectDetailOpener(getShell(), schemaName));
	}
	
	@Override
	public void receive(ISqlAction action, Object result)
	{
		// The model is updated before the text widget check, so getModel reflects the result even
		// when nothing is shown; a null result is stored as null.
		model.setAction(action);
		model.setResult((IExplainSqlResult)result);
		if(text != null)
		{
			String plain = "";
			// A null result, or one that is not a SqlResult, leaves plain empty and so clears the
			// text.
			if(result != null && result instanceof SqlResult)
			{
				model.setAction(action);
				model.setResult((IExplainSqlResult)result);
				StringBuffer sb = new StringBuffer(0);
				// The first matching type wins; a SqlResult that matches none of these branches
				// leaves the buffer empty and the text is cleared.
				if(result instanceof ExplainSqlResultDB2)
				{
					sb = appendDb2Plan(sb, (ExplainSqlResultDB2)result);
				}
				else if(result instanceof ExplainSqlResultORA)
				{
					sb = appendOraclePlan(sb, (ExplainSqlResultORA)result);
				}
				else if(result instanceof ExplainSqlResultMARIADB)
				{
					sb = appendMariadbPlan(sb, (ExplainSqlResultMARIADB)result);
				}
				else if(result instanceof ExplainSqlResultMYSQL)
				{
					sb = appendMysqlPlan(sb, (ExplainSqlResultMYSQL)result);
				}
				else if(result instanceof ExplainSqlResultPOSTGRES)
				{
					sb = appendPostgresPlan(sb, (ExplainSqlResultPOSTGRES)result);
				}
				else if(result instanceof ExplainSqlResultMSSQL)
				{
					sb = appendMssqlPlan(sb, (ExplainSqlResultMSSQL)result);
				}
				else if(result instanceof ExplainSqlResultTIBERO)
				{
					sb = appendTiberoPlan(sb, (ExplainSqlResultTIBERO)result);
				}
				plain = sb.toString();

			}
			// setText replaces the whole content, so an earlier plan is not kept when a new result
			// arrives.
			text.setText(plain);
		}
	}

	@Override
	public ExplainResultModel getModel()
	{
		return model;
	}

	@Override
	public String getTreeText()
	{
		// Returns exactly what receive last wrote, so an unrecognised result gives an empty string
		// rather than null.
		if(this.text != null) return this.text.getText();
		return null;
	}
	
	/**
	 * db2 실행계획 append
	 * @param sb
	 * @param result
	 */
	private StringBuffer appendDb2Plan(StringBuffer sb, ExplainSqlResultDB2 result)
	{
		// Every formatter accepts a null buffer and starts a fresh one, and returns the buffer it
		// appended to, which receive keeps.
		if(sb == null)
		{
			sb = new StringBuffer(0);
		}
		
		// Without an explain time the result is treated as a failed explain, and only its message
		// is written.
		if (result.getExplainTime() != null) 
		{
			ExplainStatisticsTreeModelLUW model = new ExplainStatisticsTreeModelLUW(result.getExplainTime());
			model.setData(result);
			String tree = model.getTreeText();
			// The header and the tree are written only together; an empty tree drops the whole
			// plan section, but predicates and SQL may still follow.
			if(tree != null && tree.length() > 0)
			{
				sb.append("Plan(");
				sb.append(result.getExplainTime());
				sb.append(")\n\n");
				sb.append("   ID    ORD   OPERATIONS\n");
				sb.append("-----  -----  ------------------------------------------------------------------\n");
				sb.append(tree);
			}
			
			String predicate = result.getPredicateText();
			// DB2 takes predicate text from the result itself, whereas Oracle and Tibero take it
			// from their tree model; this section starts with a blank line even when no plan
			// section came before it.
			if(predicate != null && predicate.length() > 0)
			{
				sb.append("\n\n");
				sb.append("   ID  HOW     F.FACTOR   PREDICATES\n");
				sb.append("-----  ------  --------  ---------------------------------------------------\n");
				sb.append(predicate);
			}
			
			String original = result.getOriginalSQL();
			if(original != null && original.length() > 0)
			{
				// For example, a plan with a tree and SQL but no predicates gives the header, the
				// tree rows, a blank line, then "Original SQL:" and the statement.
				sb.append("\n\nOriginal SQL:\n");
				sb.append(original);
			}
		}
		else 
		{
			sb.append(result.getMessage());
		}
		
		return sb;
	}
	
	private StringBuffer appendOraclePlan(StringBuffer sb, ExplainSqlResultORA result)
	{
		if(sb == null)
		{
			sb = new StringBuffer(0);
		}
		
		// Oracle is gated on the statement id, which keys its tree model, but the header line
		// still prints the explain time.
		if (result.getStatementId() != null) 
		{
			ExplainStatisticsTreeModelORA model = new ExplainStatisticsTreeModelORA(result.getStatementId());
			model.setData(result);
			String tree = model.getTreeText();
			if(tree != null && tree.length() > 0)
			{
				sb.append("Plan(");
				sb.append(result.getExplainTime());
				sb.append(")\n\n");
				sb.append("   ID    ORD   OPERATIONS\n");
				sb.append("-----  -----  ------------------------------------------------------------------\n");
				sb.append(tree);
			}
			
			// Read from the tree model after setData, so it depends on the model having been
			// filled from this result.
			String predicate = model.getPredicateText();
			if(predicate != null && predicate.length() > 0)
			{
				sb.append("\n\n");
				sb.append("   ID   PREDICATES\n");
				sb.append("-----  -------------------------------------------------------------------------\n");
				sb.append(predicate);
			}
			
			String original = result.getOriginalSQL();
			if(original != null && original.length() > 0)
			{
				sb.append("\n\nOriginal SQL:\n");
				sb.append(original);
			}
		}
		else 
		{
			sb.append(result.getMessage());
		}
		
		return sb;
	}
	
	private StringBuffer appendMariadbPlan(StringBuffer sb, ExplainSqlResultMARIADB result)
	{
		if(sb == null)
		{
			sb = new StringBuffer(0);
		}
		
		if (result.getExplainTime() != null) 
		{
			// These four engines have no tree model here; the result's own toString is the whole
			// plan text.
			sb.append(result.toString());
		}
		else 
		{
			sb.append(result.getMessage());
		}
		
		return sb;
	}
	
	private StringBuffer appendMysqlPlan(StringBuffer sb, ExplainSqlResultMYSQL result)
	{
		if(sb == null)
		{
			sb = new StringBuffer(0);
		}
		
		if (result.getExplainTime() != null) 
		{
			sb.append(result.toString());
		}
		else 
		{
			sb.append(result.getMessage());
		}
		
		return sb;
	}
	
	private StringBuffer appendPostgresPlan(StringBuffer sb, ExplainSqlResultPOSTGRES result)
	{
		if(sb == null)
		{
			sb = new StringBuffer(0);
		}
		
		if (result.getExplainTime() != null) 
		{
			sb.append(result.toString());
		}
		else 
		{
			sb.append(result.getMessage());
		}
		
		return sb;
	}
	
	private StringBuffer appendMssqlPlan(StringBuffer sb, ExplainSqlResultMSSQL result)
	{
		if(sb == null)
		{
			sb = new StringBuffer(0);
		}
		
		if (result.getExplainTime() != null) 
		{
			sb.append(result.toString());
		}
		else 
		{
			sb.append(result.getMessage());
		}
		
		return sb;
	}
	
	private StringBuffer appendTiberoPlan(StringBuffer sb, ExplainSqlResultTIBERO result)
	{
		if(sb == null)
		{
			sb = new StringBuffer(0);
		}
		
		// Same layout as Oracle: the statement id keys the tree model, and predicates come from
		// the model rather than the result.
		if (result.getStatementId() != null) 
		{
			ExplainStatisticsTreeModelTIBERO model = new ExplainStatisticsTreeModelTIBERO(result.getStatementId());
			model.setData(result);
			String tree = model.getTreeText();
			if(tree != null && tree.length() > 0)
			{
				sb.append("Plan(");
				sb.append(result.getExplainTime());
				sb.append(")\n\n");
				sb.append("   ID    ORD   OPERATIONS\n");
				sb.append("-----  -----  ------------------------------------------------------------------\n");
				sb.append(tree);
			}
			
			String predicate = model.getPredicateText();
			if(predicate != null && predicate.length() > 0)
			{
				sb.append("\n\n");
				sb.append("   ID   PREDICATES\n");
				sb.append("-----  -------------------------------------------------------------------------\n");
				sb.append(predicate);
			}
			
			String original = result.getOriginalSQL();
			if(original != null && original.length() > 0)
			{
				sb.append("\n\nOriginal SQL:\n");
				sb.append(original);
			}
		}
		else 
		{
			sb.append(result.getMessage());
		}
		
		return sb;
	}
	
}

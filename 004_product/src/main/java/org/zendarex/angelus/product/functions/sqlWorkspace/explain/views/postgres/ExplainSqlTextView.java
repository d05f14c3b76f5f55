/*
 * Shows the SQL text of a PostgreSQL explain result in a read-only text viewer with SQL
 * partitioning. The constructor only sets the layout. receive builds the viewer when the result
 * carries a non-null SqlResult and fills it with the result's toString. getSqlText and
 * getQueryText return null until then, and getSaveData returns the shown text.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.postgres;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.functions.actions.ObjectDetailOpener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres.ExplainSqlActionPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ExplainSqlTextView extends Composite
        implements IExplainResultSaveComposite, ISqlActionTarget {

	/**
	 * Null until receive creates it, which is why getSqlText and getSaveData check it first.
	 */
	private InputTextViewer textViewer = null;
	private ISqlAction action = null;
	
	public ExplainSqlTextView(Composite parent, int style) {
		super(parent, style);

		// One column, with one-pixel top and side margins and a two-pixel bottom margin around the
		// viewer.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 1;
		layout.marginBottom = 2;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
	}

	private void createTextViewer(Composite parent, String titleInfo) {
		textViewer = new InputTextViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// The partitioner splits the document into the two partition types named here, SQL comment
		// and SQL content, for the SQL syntax configuration set next.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(),
				new String[] { "__sql_comment", "__sql_content" });

		textViewer.setDocumentPartitioner(partitioner);
		textViewer.setCongigure(new SQLSyntaxConfiguration());
		textViewer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		OptionManager.getInstance().getPreferenceListener().registerStyledText(textViewer.getStyledText());
		StyledText styledText = textViewer.getStyledText();
		styledText.setMargins(5, 0, 5, 0);
		// The view only displays the explained SQL, so editing is turned off.
		styledText.setEditable(false);
		ResourceFactory.applyInputColor(styledText);
		ResourceFactory.applyFont(styledText, "BASE_INPUT_TEXT_FONT");
		
		// receive assigns action before calling this method, so on that path the mouse handler is
		// always attached with the action's connection key.
		if (action != null) {
			textViewer.getStyledText().addMouseListener(new ObjectDetailOpener(getShell(), action.getConnectionKey()));
		}

	}

	@Override
	public String getSaveTitle() {
		return null;
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> datas = new LinkedHashMap<String, Object>();
		
		// A first child CTabFolder gives one entry per tab, keyed by tab text in tab order, and
		// disposed controls are skipped. Otherwise the shown text, once a result has built the
		// viewer, is the one entry, under "".
		if(this.getChildren() != null && this.getChildren().length > 0 && this.getChildren()[0] instanceof CTabFolder) {
			CTabFolder tabFolder = (CTabFolder)this.getChildren()[0];
			
			for(int i = 0 ; i < tabFolder.getItemCount() ; i++) {
				CTabItem item = tabFolder.getItem(i);
				
				if(item != null && item.getText() != null && item.getControl() != null && !item.getControl().isDisposed()) {
					datas.put(item.getText(), item.getControl());
				}
			}
		} else if(textViewer != null) {
			datas.put("", textViewer.getStyledText().getText());
		}
		
		return datas;
	}


	public String getSqlText() {
		return textViewer != null ? textViewer.getStyledText().getText() : null;
	}

	public String getQueryText() {
		return this.getSqlText();
	}

	@Override
	public void receive(ISqlAction action, Object result) {
		if(action instanceof ExplainSqlActionPOSTGRES && result instanceof ExplainSqlResultPOSTGRES) {
			ExplainSqlResultPOSTGRES mysqlResult = (ExplainSqlResultPOSTGRES)result;
			SqlResult sqlResult = mysqlResult.getResult();
			this.action = action;
			
			// Without a SqlResult no viewer is built, so the view stays empty and getSqlText keeps
			// returning null.
			if(sqlResult != null) {
				createTextViewer(this, Messages2.rL + "   ");
				setSqlText(this, mysqlResult);
			}
		}
	}

	private void setSqlText(Composite parent, ExplainSqlResultPOSTGRES mysqlResult) {
		// The displayed text is the result object's toString, and a null or empty string leaves
		// the new viewer blank.
		String resultString = mysqlResult.toString();
		if(resultString != null && resultString.length() > 0) {
			textViewer.getStyledText().setText(resultString);
		}
	}
}

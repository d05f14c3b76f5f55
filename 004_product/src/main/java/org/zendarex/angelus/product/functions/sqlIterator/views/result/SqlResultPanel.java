/*
 * Displays the outcome of an iterated SQL action inside an SWT composite. receive takes each
 * result and either builds a virtual Nebula grid fed by the ResultGridBuilder model or, when the
 * action failed, shows the message in a read-only text box, placed beside any rows a SELECT
 * already fetched. setResult pushes rows through the model into the grid, whose content provider
 * creates the columns the first time a viewer gets input. A status strip under the results is
 * built lazily by showTiming with row count, start time and elapsed time, and a selection listener
 * reuses its message label for sum, average, max and min of the selected cells. setModel has to be
 * called before any result arrives.
 */
package org.zendarex.angelus.product.functions.sqlIterator.views.result;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.sqlIterator.results.ResultGridBuilder;
import org.zendarex.angelus.product.functions.sqlIterator.actions.ISQLIteratorSqlAction;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SqlResultPanel extends Composite implements ISqlActionTarget
{
	/**
	 * The grid viewer currently receiving results; receive replaces it when a fresh grid is
	 * needed, and createColumns reads it through the content provider.
	 */
	private GridTableViewer 	tableViewer=null;

	/**
	 * The latest read-only text box made by createTextPanel; getCurrentViewer falls back to it
	 * when no grid exists.
	 */
	private Text				textOutput=null;

	/**
	 * Turns results into grid rows; setResult dereferences it, so setModel must supply it before
	 * the first receive.
	 */
	private ResultGridBuilder   model = null;
	
	/**
	 * Composite that the statistics listener lays out again; the constructor points it at the
	 * panel itself.
	 */
	private Composite 	contentArea=null;
	/**
	 * Bottom status strip, created on the first showTiming call and reused afterwards.
	 */
	private Composite	statusArea;

	/**
	 * Left label with row count and timing, created by showTiming; setElapsedText ignores calls
	 * made before that.
	 */
	private Label elapsedLabel = null;
	/**
	 * Right label shared by showTiming's note and the selection statistics; setMessageText ignores
	 * calls made before it exists.
	 */
	private Label messageLabel = null;
	/**
	 * Gates all grid creation; the constructor sets it to false.
	 */
	private boolean tableDisabled = true;
	/**
	 * SQL hash of the last action given to setResult, -1 until the first one.
	 */
	private int lastSqlHashCode = -1;
	
	/**
	 * Content provider expecting a SqlResult as input; it also builds the grid columns, since they
	 * are only known once the first result arrives.
	 */
	private class ResultContentProvider implements IStructuredContentProvider
	{
		private StructuredViewer viewer;

		@Override
		public Object[] getElements( Object inputElement )
		{
			SqlResult result = (SqlResult) inputElement;
			// Each row object becomes one grid line, in list order.
			return result.getRows().toArray();
		}

		@Override
		public void dispose()
		{
			
		}

		@Override
		public void inputChanged( Viewer inViewer, Object oldInput, Object newInput )
		{
			if( inViewer == null )
			{
				this.viewer=(StructuredViewer)inViewer;
			}
            // Setting the same input again, including null over null, changes nothing and must not
            // add duplicate columns.
            if( oldInput == newInput )
            {
            	return;
            }

            // Columns are created only when a viewer gets its first non-null input; later inputs
            // reuse them, which is why receive creates a new viewer for a first or new-tab action.
            if( oldInput == null )
            {
                SqlResult result = (SqlResult)newInput;
                createColumns( result.getColumnsArray() );
            }
		}

	}

	/**
	 * The panel fills its parent with a single-column layout without margins, so the grid, sash or
	 * text and then the status strip stack vertically in creation order.
	 */
	public SqlResultPanel( Composite parent, int style )
	{
		super( parent, style );

		tableDisabled = false;
		GridLayout layout = new GridLayout( 1, false );
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout( layout );
		setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		contentArea=this;
	}

	/**
	 * 結果をテキストで表示する。
	 * @param strOutput
	 */
	private void createTextPanel(Composite p, String strOutput)
	{
		textOutput = new Text( p, 
				SWT.H_SCROLL | 
				SWT.V_SCROLL | 
				SWT.READ_ONLY );
		textOutput.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		// A null message leaves the text empty; receive passes the exception's message, which may
		// be null.
		if( strOutput != null )
		{
			textOutput.setText( strOutput );
		}
		// フォント・カラー設定
		ResourceFactory.applyInputColor(textOutput);
		ResourceFactory.applyFont(textOutput,"BASE_TEXT_FONT");
		// Ctrl+A selects the whole text on key release, with the Ctrl bit tested in the state
		// mask.
		textOutput.addKeyListener(new KeyAdapter() {
		/*
			 * (非 Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.KeyAdapter#keyReleased(org.eclipse.swt.events.KeyEvent
			 * )
			 */
			@Override
			public void keyReleased( KeyEvent e )
			{
				super.keyReleased( e );
				if( ( ( e.stateMask & SWT.CTRL ) > 0 )
						&& e.keyCode == 'a' )
				{
					textOutput.selectAll();
				}
			}

		} );

	}
	/**
	 * 表形式ビューを作成する。
	 */
	private GridTableViewer createTableViewer(Composite p)
	{ 
		// Tabelle
		GridTableViewer v = 
			new GridTableViewer( 
					p, 
					SWT.VIRTUAL | 
					SWT.BORDER | 
					SWT.V_SCROLL | 
					SWT.H_SCROLL );
		OptionManager.getInstance().getPreferenceListener().trackViewer(v);
		
		// With SWT.VIRTUAL and an item count of zero, no rows exist until setResult sets input and
		// the content provider supplies the row array.
		v.setContentProvider( new ResultContentProvider() );
		v.setLabelProvider( new DSGridTableLabelProvider(v.getGrid(),
				(String) OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));
		v.setItemCount( 0 );
		Grid grid = v.getGrid();
		// Cell selection is required by the statistics listener, which reads getCellSelection to
		// find the selected columns.
		grid.setCellSelectionEnabled( true );			
		grid.setLinesVisible( true );
		grid.setHeaderVisible( true );
		grid.setRowHeaderVisible( true );
	    grid.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		grid.addKeyListener( new GridCopyKeyListener() );

		// フェント、色変更対応
		ResourceFactory.applyGridColor(grid);
		
		return v;
	}
	
	/**
	 * Computes SUM, AVG, MAX and MIN over the selected cells and shows them in the message label.
	 */
	private class SelectionStatisticsListener implements ISelectionChangedListener
	{

		@Override
		public void selectionChanged( SelectionChangedEvent event )
		{
	        Point[] selection;
	        // s and a both accumulate the sum; a is divided into the average only at the end.
	        Double	s=null;	// Summe
	        Double	a=null;	// Durchschnitt
	        Double	max=null;	// Max
	        Double	min=null;	// Min

			GridTableViewer vv = (GridTableViewer)event.getSource();
			Grid grid 			  = vv.getGrid();
			selection = grid.getCellSelection();
			
			// Largest decimal scale among values seen, which sets the fraction digits of the
			// output pattern.
			int scaleMax = 0;
	        if( selection!=null )
	        {
	        	// Distinct column indices in first-seen order, with their header texts at matching
	        	// positions.
	        	List<Integer> cIndices  = new ArrayList<Integer>();
	        	List<String> cColNames = new ArrayList<String>();
	        	// grouping by cIndices
	        	for(int i = 0; i < selection.length; i++ )
	        	{
	        		Point p = selection[i];
	        		int cIndex = p.x;	
	        		if(cIndices.indexOf(cIndex) < 0)
	        		{
	        			cIndices.add(cIndex);
	        			cColNames.add(grid.getColumn(cIndex).getText());
	        		}
	        	}
	        	// 選択行毎にセルインデックス単位で合計、平均等算出
	        	StructuredSelection ss = (StructuredSelection)event.getSelection();
	        	Iterator<?> it = ss.iterator();
        		while( it.hasNext() )
        		{
        			// Rows are expected to be Lists indexed by grid column index.
        			List<?> line = (List<?>)it.next();
	       			for( int i = 0; i < cIndices.size(); i++ )
	        		{
	        			Integer index = cIndices.get(i);
	        			int scale = 0;
	        			Object v = line.get(index);
	        			if(v instanceof Number)
	        			{
	        				// Integer types keep scale 0; Double and Float stay at 0 as well,
	        				// since only BigDecimal contributes its own scale.
	        				if(v instanceof Short ||
	       					   v instanceof Integer ||
	       					   v instanceof Long)
	        				{
	        					scale = 0;
	        				}
	        				else if(v instanceof BigDecimal)
	        				{
	        					BigDecimal bd = (BigDecimal)v;
	        					scale = bd.scale();
	        				}
	        				if(scaleMax < scale)
	        				{
	        					scaleMax = scale;
	        				}
	        				// Values go through their string form into a Double, so totals are
	        				// floating point whatever the source type.
	        				Double val = Double.parseDouble(v.toString());
		        			// The first numeric value starts sum and total at zero and seeds max
		        			// and min with itself.
		        			if(s == null)
		        			{
		        				s = 0.0;
		        			}	        			
		        			if(a == null)
		        			{
		        				a = 0.0;
		        			}	        		
		        			if(max == null)
		        			{
		        				max = val;
		        			}	        			
		        			if(min == null)
		        			{
		        				min = val;
		        			}
		        			if(max < val)
		        			{
		        				max = val;
		        			}	        			
		        			if(min > val)
		        			{
		        				min = val;
		        			}
		        			s=s+val;
		        			a=a+val;
	        			}
	        			else if(v != null)
	        			{
	        				/*
	        				 * 選択範囲内にString値が存在する場合、
	        				 * 選択列のカラム型がBigDicimal(DECULAR)型の時も合計、平均等算出
	        				 * 最大最小値の大小比較はＯＫ
	        				 */
	        				String colName = cColNames.get(i);
	        				// Text is accepted only in a column whose header equals the
	        				// Messages2.fe text in angle brackets; any other column clears all
	        				// four results and skips that row's remaining columns, while later
	        				// rows begin accumulating again.
	        				if(!(colName).equals("<" + Messages2.fe + ">"))
	        				{
	        					s = null;
	        					a = null;
	        					max = null;
	        					min = null;
	        					break;
	        				}
	        				// Parsing as BigDecimal lets the text's scale feed scaleMax too, e.g.
	        				// "12.340" gives scale 3.
	        				BigDecimal v2 = new BigDecimal((String)v);
	        				int scale2 = v2.scale();
	        				if(scaleMax < scale2)
	        				{
	        					scaleMax = scale2;
	        				}
		        			Double val = Double.parseDouble(v2.toString());
		        			if(s == null)
		        			{
		        				s = 0.0;
		        			}	        			
		        			if(a == null)
		        			{
		        				a = 0.0;
		        			}
		        			if(max == null)
		        			{
		        				max = val;
		        			}	        			
		        			if(min == null)
		        			{
		        				min = val;
		        			}	        			
		        			if(max < val)
		        			{
		        				max = val;
		        			}	        			
		        			if(min > val)
		        			{
		        				min = val;
		        			}	        			
		        			s=s+val;
		        			a=a+val;
	        			}
	        		}
        		}
	        }
	        // Statistics appear only if a value was accumulated and not cleared afterwards;
	        // otherwise the message label is emptied.
	        if(s != null && a != null && max != null && min != null && selection != null)
	        {
	        	int len=0;
	        	if(selection!=null)
	        	{
	        		len = selection.length;
	        	}
	        	// The divisor is the number of selected cells, including null or skipped ones:
	        	// cells 10, 20 and null give sum 30, length 3, average 10.
	        	if(len != 0)
	        	{
	        		a = a/len;
	        	}
	        	
				// Groups integer digits by thousands and adds scaleMax optional fraction digits;
				// BigDecimal values 1.5 and 2.25 give scaleMax 2 and sum 3.75, while 1234567 with
				// scaleMax 0 prints as 1,234,567.
				StringBuffer format = new StringBuffer("###,###,###,###,###,###,###");
				if(scaleMax > 0)
				{
					format.append(".");
					for(int i = 0; i < scaleMax; i++)
					{
						format.append("#");
					}
				}
		        DecimalFormat df = new DecimalFormat(format.toString());
		        StringBuffer sb = new StringBuffer();
		        sb.append("SUM:");sb.append(df.format(s));
		        sb.append("  AVG:");sb.append(df.format(a));
		        sb.append("  MAX:");sb.append(df.format(max));
		        sb.append("  MIN:");sb.append(df.format(min));
		        setMessageText(sb.toString());
	        }
	        else
	        {
	            setMessageText("");
	        }	
	        // Lays the panel out again so the label's new text width takes effect.
	        contentArea.layout();
		}
	}

    // SQLの実行時間を表示
	private void showTiming(int rows,ISQLIteratorSqlAction sqlAction)
	{
		// The strip is built once with two columns: the elapsed label on the left and the message
		// label taking the remaining width on the right.
		if(statusArea == null)
		{
			statusArea=new Composite(this, SWT.NONE );
			GridLayout layout = new GridLayout( 2, false );
			layout.marginWidth=0;
			layout.marginHeight=0;			
			layout.horizontalSpacing = 20;
			statusArea.setLayout( layout );

			// グリッドデータを設定
			statusArea.setLayoutData( new GridData( SWT.FILL, SWT.BOTTOM, true, false ) );			
		}
		
		long elapsed=sqlAction.getElapsed();
		long startTime = sqlAction.getStartTime();
		if(elapsedLabel == null)
		{
			elapsedLabel = new Label(statusArea, SWT.LEFT);
			elapsedLabel.setLayoutData(
					new GridData( SWT.FILL, SWT.BOTTOM, false, false));
		}
		// The elapsed line reads row count, the Messages2.oa text, the start time formatted by
		// DateTimeUtil.getDB2Timestamp, then the elapsed string in parentheses.
		String value = DateTimeUtil.getElapseString(elapsed, 3);
		setElapsedText(
				new StringBuilder().append(rows).append(Messages2.oa).append("      ")
				.append(DateTimeUtil.getDB2Timestamp(new Timestamp(startTime))).
				 append(" (").append(value).append(")")
				.toString());
		
		// メッセージ文字列インスタンス化
		if(messageLabel == null)
		{
			messageLabel = new Label(statusArea, SWT.RIGHT);
			messageLabel.setLayoutData(
					new GridData( SWT.FILL, SWT.BOTTOM, true, false));
		}
		// Each successful result replaces any shown selection statistics with this note.
		setMessageText(new StringBuilder().append("* ").append(Messages2.oV).toString());

		statusArea.layout();
	}
	/**
	 * set {@link String} to elapsedLabel
	 * @param msg
	 */
	private void setElapsedText(String msg)
	{
		if(elapsedLabel != null)
		{
			elapsedLabel.setText(msg);
		}
	}

	/**
	 * set {@link String} to messageLabel
	 * @param msg
	 */
	private void setMessageText(String msg)
	{
		if(messageLabel != null)
		{
			messageLabel.setText(msg);
		}
	}

	
	
	/**
	 * Loads a result into the model and, when the grid is enabled, shows the model's output in
	 * tableViewer; result must not be null because its rows are counted, and tableViewer must
	 * already exist.
	 */
	public void setResult( IResultSetSqlResult result,ISQLIteratorSqlAction action )
	{
		boolean all=false;

		int sqlHashCode=action.getSqlHashCode();
		if(result != null)
		{
			// all is true for any non-null result, which later triggers packing the columns to fit
			// their content.
			all=true;
		}
		
		model.setResult(result);
		model.setAction(action);
		
		int nRows=result.getRows().size();
		
		if( sqlHashCode!=lastSqlHashCode )
		{
			lastSqlHashCode=sqlHashCode;
		}

		if(!tableDisabled)
		{
			try
			{
				// appendRows runs before setInput so the output result holds the new rows when the
				// viewer asks for elements.
				model.appendRows();
				tableViewer.setInput( model.getOutputResult() );
				Grid grid = tableViewer.getGrid();
				// The first grid column is hidden when the result has rows and shown when it is
				// empty.
				if (grid.getColumnCount() > 0)
				{
					final GridColumn column = grid.getColumn(0);
					if (nRows > 0)
					{
						column.setVisible(false);
					}
					else
					{
						column.setVisible(true);
					}
				}
			}
			catch( OutOfMemoryError e )
			{
				// On running out of memory, the model and viewer are emptied before the error
				// dialog opens, so the grid keeps no partial result.
				model.setResult((IResultSetSqlResult)null);
				tableViewer.setInput(null);
				MessageDialog.openError(getShell(), Messages2.jg,
						Messages2.st + " " + e.getMessage(), e);
			}
			if(all)
			{
				GridUtils.packColumns( tableViewer.getGrid() );				
			}
			// A new statistics listener is attached on each call.
			tableViewer.addSelectionChangedListener( new SelectionStatisticsListener() );

		}
	}	
	
	public ResultGridBuilder getModel()
	{
		return model;
	}
	public void setModel( ResultGridBuilder model )
	{
		this.model = model;
	}

	/**
	 * Entry point for finished SQL actions; anything other than an ISQLIteratorSqlAction with an
	 * IResultSetSqlResult is ignored.
	 */
	@Override
	public void receive(ISqlAction action,Object result)
	{
		int nRows=0;
		if(!(action instanceof ISQLIteratorSqlAction)
				|| !(result instanceof IResultSetSqlResult))
		{
			return;
		}
		ISQLIteratorSqlAction sqlAction = (ISQLIteratorSqlAction)action;
		IResultSetSqlResult res = (IResultSetSqlResult)result;
        // Failure path: for a SELECT that already fetched rows, a horizontal sash holds those rows
        // in a grid on the left and the error text on the right; otherwise the text goes straight
        // into the panel, and no status strip is updated.
        if( res.isException() )
        {
        	Composite p=this;
        	if( sqlAction.getSqlType()==SQLString.TYPE_SELECT )
        	{
        		List<?>  rows = res.getRows();
        		if(rows != null && rows.size() > 0)
        		{
        			SashForm w2 = new SashForm( this, SWT.HORIZONTAL );
                    w2.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
                    p=w2;
        			if(!tableDisabled)
        			{
        				// A new grid is made if none exists, the action asks for a new result tab,
        				// or it is the first of its series; otherwise rows go into the existing
        				// grid.
        				if( tableViewer==null || sqlAction.isResultAddTab() || sqlAction.isFirst() )
                    	{
                    		tableViewer=createTableViewer(p);
                    		
                    		CatalogConnectionBase ci = 
                    				WorkbenchManager.getInstance().
                    				getConnectionInfo(action.getConnectionKey());
                    		// When connection info is found, the label provider is given that
                    		// connection's database kind.
                    		if(ci != null)
                    		{
                    			IBaseLabelProvider bv = tableViewer.getLabelProvider();
                    			if(bv instanceof DSGridTableLabelProvider)
                    			{
                    				((DSGridTableLabelProvider)bv).setKindOfDB(ci.getKindOfDB());
                    			}
                    		}
                    	}
                    	setResult( res,sqlAction );
        			}
        		}
        	}
        	
      		Exception e = res.getException();
      		// An IllegalArgumentException shows the fixed Messages2.n text instead of the
      		// exception's own message.
      		if(e instanceof IllegalArgumentException)
      		{
    			createTextPanel( p, Messages2.n );      			
      		}
      		else
      		{
      			createTextPanel( p,e.getMessage() );      			
      		}
        }
        else
        {
        	long currentTimeMillis;
    		// A successful action with null rows still gets a status strip, with a count of 0.
    		if(res.getRows() != null)
    		{
    			nRows = res.getRows().size();
    			if(!tableDisabled)
    			{
    				currentTimeMillis = System.currentTimeMillis();    				

        			// A disposed grid is also replaced here; the time spent creating it is printed
        			// to standard output.
        			if( tableViewer==null || sqlAction.isFirst() 
        					|| sqlAction.isResultAddTab()
        					||tableViewer.getGrid().isDisposed() )
        			{
        				tableViewer=createTableViewer( this );
        			}
        			long currentTimeMillis2 = System.currentTimeMillis();
        			System.out.println("elapsed createTableView ("+(currentTimeMillis2 - currentTimeMillis)+")");
        			// The first action of a series resets the model so new rows are not added to
        			// those of a previous run.
        			if( sqlAction.isFirst () )
        			{
            			model.reset();
        			}
        			setResult(res,sqlAction);
    			}
    		}
        	// Runs for every successful action, with nRows 0 when there are no rows or the grid is
        	// disabled.
        	showTiming(nRows, sqlAction);
        }
	}

    /**
     * Writes an error into a new text box; only an Integer code builds a message, e.g. code 42
     * with message x gives Messages2.rf followed by " (x:42) ", and any other code yields an empty
     * box.
     */
    public void showError( Object errorCode,String errorMessage )
    {
        String msg="";
        if( errorCode instanceof Integer )
        {
            int	errcode=((Integer)errorCode).intValue();
            msg=Messages2.rf +" ("+errorMessage+":"+errcode+") ";
        }
        createTextPanel(this, msg );
    }

	/**
	 * Prefers the grid viewer; returns the text box only if no grid was created, and null if
	 * neither exists.
	 */
	public Object getCurrentViewer()
	{
		Object v=null;
		if( tableViewer!=null)
		{
			v=tableViewer;
		}
		else
		{
			v=textOutput;
		}
		return v;
	}

	// 結果セットの列名からグリッドの列を作成する
	private void createColumns( Object[] columns )
	{
		// Reads the tableViewer field, so it must already point at the viewer receiving input,
		// which holds because receive assigns it before setResult sets input.
		if( columns != null )
		{
			 Grid grid=tableViewer.getGrid();
			 // One header listener handles both mouse up and mouse down, added once per column
			 // creation pass.
			 GridHeaderEventListener columnMenuListener=
				 new GridHeaderEventListener(tableViewer, SWT.DOWN, false);
			 grid.addListener( SWT.MouseUp, columnMenuListener );
			 grid.addListener( SWT.MouseDown, columnMenuListener );
			 				
			for( int i=0; i < columns.length; i++ )
			{
		    	final GridColumn column;
				column = new GridColumn( grid, SWT.LEFT );
				column.setText( columns[i].toString() );
				column.setResizeable( true );
				// Each column gets its own DSGridColumnModel that renders null cells as "(null)".
				DSGridColumnModel cm=new DSGridColumnModel(0);
				cm.setNullValue("(null)");
				column.setData(cm);
			}		
		}
	}
}

/*
 * Builds the filter toolbar of a snapshot monitor view: a pin toggle, a row of filter controls, a
 * row-limit combo, export and refresh buttons, and under them a collapsible section for sub-search
 * conditions with an init button. setFilter turns the ParamItem list of a SnapshotFilterItem into
 * widgets and records each as a FilterItem in items. collectParameters later reads those widgets
 * back into a caller's parameter map, and the update methods refill the Condition and Order by
 * combos from query result columns on the display thread. Instance and user lists come from the
 * connection named by connectionKey, so that key has to be set before setFilter. The form toolkit
 * lives as long as the panel.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.Messages;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.core.xml.filter.SnapshotFilterItem;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Listens to its own disposal so that the form toolkit is disposed along with the panel.
 */
public class FilterPanel extends Composite implements DisposeListener
{
	/**
	 * Entries of the row-limit combo; callers read the chosen text through getLimitCombo.
	 */
	public static final String[] ROW_LIMITS = new String [] {"1", "50", "100", "200", "500", "1000"};
	
	private Composite filterArea              = null;
	private Label     label                   = null;
	private Combo     limitCombo              = null;
	private Button    exportButton            = null;
	private Button    refreshButton           = null;
	private Button    pinButton               = null;
	private Composite conditionContainer      = null;
	private FormToolkit toolkit               = null;
	private Form        form                  = null;
	private Section     section               = null;
	private Button      initButton            = null;
	
	/**
	 * Filter the current widgets were built from; setFilter compares it by equals to skip a
	 * rebuild, and updateOrderByCombo and the SQL_ID check read its SQL id.
	 */
	private SnapshotFilterItem filter         = null;
	/**
	 * One entry per ParamItem of the current filter, in list order, including items built without
	 * a value control; emptied whenever the widgets are disposed.
	 */
	private ArrayList<FilterItem> items       = new ArrayList<FilterItem>(1);
	/**
	 * Passed to WorkbenchManager to find the connection for the instance and user lists.
	 */
	private String                connectionKey = null;
	
	/**
	 * Groups the widgets built for one ParamItem; label, control and operatorCombo are each null
	 * when that part was not created.
	 */
	public class FilterItem
	{
		private Label   label        = null;
		private Control control      = null;
		private ParamItem param      = null;
		private Control operatorCombo = null;
	}
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public FilterPanel(Composite parent, int style) {
		super(parent, style);
		
		// Nine columns: the top-row controls use eight cells (pin, filter area, limit label, limit
		// combo, separator, export, separator, refresh), so the form's span of eight cannot fit
		// the one cell left and it starts a second row.
		GridLayout gridLayout = new GridLayout(9, false);
		gridLayout.horizontalSpacing = 1;
		gridLayout.verticalSpacing = 1;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 0;
		
		this.setLayout(gridLayout);
		
		// The controls must exist before the form, because they take the first row of the grid in
		// creation order.
		createControls(this);
		createForm(this);
		addDisposeListener(this);
	}
	
	protected void createControls(Composite parent)
	{
		createPinButton(parent);
		createFilterArea(parent);
		createLimitControls(parent);
		createExportButton(parent);
		createRefreshButton(parent);
	}
	
	/**
	 * The condition section lives in a form inside this panel; sub-search panes are placed in
	 * conditionContainer, and buildFilterItems shows or hides the whole form depending on whether
	 * the filter has any sub-search item.
	 */
	private void createForm(Composite parent)
	{
		toolkit     = new FormToolkit(parent.getDisplay());
		form        = toolkit.createForm(parent);

		GridLayout gridLayout0 = new GridLayout(1, false);
		gridLayout0.horizontalSpacing = 0;
		gridLayout0.verticalSpacing   = 0;
		gridLayout0.marginHeight      = 0;
		gridLayout0.marginWidth       = 0;
		
		form.setLayout(gridLayout0);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd.horizontalSpan          = 8;
		
		form.setLayoutData( gd );

		Composite body = form.getBody();
		body.setLayout(gridLayout0);
		body.setLayoutData( new GridData(SWT.FILL, SWT.TOP, true, false));

		// TWISTIE lets the user collapse the condition section; resetValues checks whether it is
		// expanded.
		section     = toolkit.createSection(body, Section.TITLE_BAR | Section.COMPACT | Section.CLIENT_INDENT | Section.TWISTIE);
		section.setLayout(gridLayout0);
		section.setLayoutData( new GridData(SWT.FILL, SWT.TOP, true, false));

		section.setText(Messages.filterSectionTitle);

		Color color = ThemeManager.getInstance().getCompositeBackgroundColor();
		section.setTitleBarBackground( color );
		
		ResourceFactory.applyThemeCompositeColor(parent);

		// Two columns: conditionContainer on the left, the init button on the right.
		Composite c2 = new Composite(section, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		c2.setLayout(gridLayout);
		c2.setBackground ( section.getBackground() );
		
		conditionContainer = new Composite(c2, SWT.NONE);
		// Two columns, so the sub-search panes are laid out two to a row.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		conditionContainer.setLayout(layout);
		conditionContainer.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, false));

		section.setClient(c2);

		toolkit.paintBordersFor(c2);
		
		ResourceFactory.applyFont( section, "BASE_TEXT_FONT" );
		
		// No selection listener is added here; callers reach the button through getInitButton.
		initButton = new Button(c2, SWT.PUSH | SWT.FLAT);
		initButton.setToolTipText("init Filter");
		initButton.setImage( WorkbenchManager.getInstance().loadImage("icons/angelus/common/Init.png"));
		initButton.setLayoutData(new GridData( SWT.END, SWT.CENTER, false, false) );
	}
	
	protected void createPinButton(Composite parent)
	{
		pinButton = new Button(parent, SWT.TOGGLE | SWT.FLAT);
		pinButton.setToolTipText(Messages.pinTooltip);
		pinButton.setImage( WorkbenchManager.getInstance().loadImage("icons/angelus/common/pinTabItem.gif"));
		pinButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false) );
	}
	
	protected void createFilterArea(Composite parent)
	{
		// The top-level filter panes use RowData, so they flow left to right in this RowLayout.
		filterArea = new Composite(parent, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginTop = 1;
		rowLayout.marginBottom = 1;
		rowLayout.marginLeft = 2;
		rowLayout.marginRight = 1;
		rowLayout.marginHeight = 1;
		rowLayout.marginWidth = 1;
		
		filterArea.setLayout(rowLayout);
		filterArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
	}
	
	protected void createLimitControls(Composite parent)
	{
		label = new Label(parent, SWT.NONE);
		label.setText(Messages.rowLimitLabel);
		
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// Read-only, so the chosen text is always one of ROW_LIMITS.
		limitCombo = new Combo(parent, SWT.READ_ONLY);
		limitCombo.setToolTipText(Messages.rowLimitLabel);
		
		limitCombo.setLayoutData( new GridData(SWT.END, SWT.CENTER, false, false) );
		
		ResourceFactory.applyFont(limitCombo, "BASE_TEXT_FONT");
		
		for( int i = 0; i < ROW_LIMITS.length; i++ )
			limitCombo.add(ROW_LIMITS[i]);
		
		limitCombo.select( 2 ); // 100
		
		// separator
		Label l = new Label(parent, SWT.SEPARATOR);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.widthHint = 5;
		gd.heightHint= 25;
		
		l.setLayoutData(gd);
	}
	
	protected void createExportButton(Composite parent)
	{
		exportButton = new Button(parent, SWT.PUSH | SWT.FLAT);
		exportButton.setToolTipText(Messages.exportTooltip);
		exportButton.setImage( WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/ExcelSave.png"));
		exportButton.setLayoutData(new GridData( SWT.END, SWT.CENTER, false, false) );
		
		// separator
		Label l = new Label(parent, SWT.SEPARATOR);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.widthHint = 5;
		gd.heightHint= 25;
		
		l.setLayoutData(gd);
	}
	
	protected void createRefreshButton(Composite parent)
	{
		refreshButton = new Button(parent, SWT.PUSH | SWT.FLAT);
		refreshButton.setToolTipText(Messages.refreshTooltip);
		refreshButton.setImage( WorkbenchManager.getInstance().loadImage("icons/angelus/major/Refresh_16.png"));
		refreshButton.setLayoutData(new GridData( SWT.END, SWT.CENTER, false, false) );
	}
	

	/**
	 * A non-null filter equal to the current one leaves the widgets and their key listeners as
	 * they are. A different filter disposes the old widgets and builds new ones with the listener
	 * attached. A null filter disposes the old widgets if there were any and shows the no-filter
	 * label.
	 */
	public void setFilter( SnapshotFilterItem filter, KeyListener listener )
	{
		if( filter != null )
		{
			if( this.filter == null || !this.filter.equals(filter))
			{
				// The old panes are disposed first so that the new ones are not added beside them.
				disposeChildren(filterArea, true);
				
				buildFilterItems(filterArea, filter, listener);
			}
		}
		else
		{
			if( this.filter != null  ) 	// No filter
				disposeChildren(filterArea, true);
			
			buildFilterItems(filterArea, null, null );
		}
	}

	/**
	 * Disposes only the direct children of parent. clearList also disposes the sub-search panes in
	 * the condition container and empties items so later calls no longer walk controls that were
	 * just disposed.
	 */
	private void disposeChildren(Composite parent, boolean clearList )
	{
		// getChildren returns a copy, so disposing while looping does not skip entries.
		Control[] children = parent.getChildren();
		for( int i = 0; i < children.length; i++ )
		{
			children[i].dispose();
		}
		
		if( clearList )
		{
			if( conditionContainer != null && !conditionContainer.isDisposed() )
				disposeChildren(conditionContainer, false);
			items.clear();
		}
	}
	
	/**
	 * Stores the filter, shows the row-limit controls only when the filter asks for them, then
	 * builds one pane per ParamItem. Sub-search items go to the collapsible section and the rest
	 * go to the top row. Each pane has a grid of two columns, or three when an operator is needed:
	 * label, operator, value control. A pane whose name is null or empty gets no label.
	 */
	protected void buildFilterItems(Composite parent, SnapshotFilterItem filter, KeyListener listener) 
	{
		// Once the first item is done, the labels after it get a ten-pixel indent to keep
		// neighbouring panes apart in the row.
		boolean first = true;
		this.filter = filter;
		
		if( filter == null || !filter.getRowLimit() )
		{
			if( label != null )        label.setVisible(false);
			if( limitCombo != null )   limitCombo.setVisible(false);
		}
		else
		{
			if( label != null )        label.setVisible(true);
			if( limitCombo != null )   limitCombo.setVisible(true);
		}
		
		if( filter != null )
		{
			List<ParamItem> list = filter.getParamItems();
			Iterator<ParamItem> it = list.iterator();
			// Turns true once any item is a sub-search item; decides whether the condition form is
			// shown.
			boolean sub_search = false;
			
			while( it.hasNext() )
			{
				FilterItem item = new FilterItem();
				item.param   = it.next();
				
				String  name = item.param.getName();
				String[] values = item.param.getValues();
				String  value   = item.param.getValue();
				int     size    = item.param.getSize();
				boolean enable  = item.param.isEnable();
				boolean visible = item.param.isVisible();
				String  type    = item.param.getType();
				String subType = item.param.getSubType();
				boolean labelNeed    = item.param.isLabelNeed();
				boolean subSearch    = item.param.isSubSearch();
				boolean needOperator    = item.param.isNeedOperator();
				String fontID = "BASE_TEXT_FONT";
				
				Composite childParent = null;
				Object  layoutData = null;
				
				// sub-search items go into the collapsible condition section
				if( subSearch )
				{
					sub_search = subSearch;
					childParent = conditionContainer;
					layoutData  = new GridData(SWT.FILL, SWT.CENTER, false, false);
					fontID = "BASE_TEXT_FONT_SIZE_8";
				}
				else
				{
					childParent = parent;
					layoutData  = new RowData();
				}

				Composite pane = new Composite(childParent, SWT.NONE);
				
				int columnNum = 2;
				if( needOperator ) columnNum = 3;
				
				GridLayout layout = new GridLayout(columnNum, false);
				layout.horizontalSpacing = 5;
				layout.verticalSpacing = 0;
				layout.marginHeight = 0;
				layout.marginWidth = 0;
				
				pane.setLayout(layout);
				pane.setLayoutData(layoutData);
				
				if( name != null && name.length() > 0 )
				{
					item.label = new Label(pane, SWT.NONE);
					// The label is still created when labelNeed is false, only left without text,
					// so it keeps its cell in the grid.
					if( labelNeed ) item.label.setText(name);
					
					item.label.setVisible( visible );
					ResourceFactory.applyFont(item.label, "BASE_TEXT_FONT");
					
					GridData  gdata = new GridData(SWT.FILL, SWT.CENTER, true, false);
					if( !first )
						gdata.horizontalIndent = 10;
					
					item.label.setLayoutData( gdata );
				}
					
				// operator combo
				if( needOperator )
				{
					// The operator combo starts on "="; collectParameters sends its text under the
					// property name plus "_OPERATOR".
					Combo c = new Combo(pane, SWT.READ_ONLY | SWT.FLAT);
					c.add("=");
					c.add("!=");
					c.add("<=");
					c.add( ">=" );
					c.select(0); // =
					
					GridData gd = new GridData( GridData.CENTER, GridData.CENTER, false, false);
					gd.verticalAlignment   = GridData.CENTER;
					gd.horizontalAlignment = GridData.CENTER;
					c.setLayoutData(gd);
					
					item.operatorCombo = c;
					ResourceFactory.applyFont(item.operatorCombo, fontID);
				}
					
				// A branch may leave item.control null; such an item is kept without a value
				// control.
				if( type.equals( "combo") )
				{
					if( subType != null )
					{
						if( subType.equals("check") )
						{
							
						}						
					}
					else
					{
						Combo c = new Combo(pane, SWT.READ_ONLY | SWT.FLAT);
						if( values != null )
						{
							for( int i = 0; i < values.length; i++ )
							{
								String v =  values[i];
								// The entry is trimmed for display, but the match against value
								// uses the untrimmed string; for example values {" A", "B"} with
								// value "B" add "A" and "B" and select index 1.
								c.add( v.trim(), i);
								
								if( value != null && values[i].equals( value ) )
									c.select( i );
							}
						}
						
						// These two names also get entries loaded from the connection, added after
						// the configured values.
						if( name.equals("Instance") )
							loadInstanceList( c );
						else if( name.equals("Parse User") )
							loadUserList(c);
						
						item.control = c;
					}
				}
				else if( type.equals("button"))
				{
					if( subType != null )
					{
						if( subType.equals("check") )
						{
							Button b = new Button(pane, SWT.CHECK);
							if( name != null )
								b.setText(name);
							item.control = b;
						}
						else if( subType.equals("radio"))
						{
							// The radio buttons sit in one composite, one column per value, and
							// that composite becomes item.control; with null values the control
							// stays null.
							Composite c = null;
							
							if( values != null )
							{
								c = new Composite( pane, SWT.NONE);
								
								GridLayout gl = new GridLayout(values.length, false);
								gl.horizontalSpacing = 0;
								gl.verticalSpacing   = 0;
								gl.marginTop         = 2;
								gl.marginHeight      = 0;
								gl.marginWidth       = 0;
								
								c.setLayout(gl);
								c.setLayoutData(new RowData());
								
								for( int i = 0; i < values.length; i++ )
								{
									Button b = new Button( c, SWT.RADIO);
									b.setText(values[i].trim());
									
									if( value != null && values[i].equals( value ) )
										b.setSelection( true );
									
									ResourceFactory.applyFont(b, "BASE_TEXT_FONT");
									
									b.setLayoutData( new GridData (SWT.BEGINNING, SWT.CENTER, false, false)) ;
								}
							}
							item.control = c;
						}
					}
				}
				else if( type.equals( "text") )
				{
					Text t = new Text(pane, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
					if( value != null )
						t.setText(value);
					item.control = t;
				}
				
				// An item without a control is still recorded so that items matches the param
				// list; collectParameters and setControlsEnabled skip it.
				if( item.control == null )
				{
					this.items.add( item );
					first = false;
					continue;
				}
				
				item.control.setToolTipText(name);
				item.control.setEnabled(enable);
				item.control.setVisible( visible );
				
				ResourceFactory.applyFont(item.control, fontID);
				
				GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				
				// A size of -1 leaves the default width; any other size, for example 120, becomes
				// the width hint in pixels.
				if( size != -1 )
					gridData.widthHint = size;
				
				item.control.setLayoutData(gridData );
				
				if( listener != null )
					item.control.addKeyListener( listener );
				
				// Only the SQL_ID text field of the SqlArea filter shows a balloon hint, and a new
				// one is made each time it gains focus.
				if( filter.getSqlId().equals("ORA.snap.object.sql.SqlArea") && item.control instanceof Text && name.equals("SQL_ID"))
				{
					final Text sqlText = (Text)item.control;
					sqlText.addFocusListener( new FocusListener()
					{
						@Override
						public void focusLost(FocusEvent arg0) {
						}

						@Override
						public void focusGained(FocusEvent arg0)
						{
							ToolTip toolTip = new ToolTip(sqlText.getShell(), SWT.BALLOON);
							toolTip.setMessage(Messages.sqlIdFocusHint);
							toolTip.setAutoHide(true);
							toolTip.setVisible(true);
						}
					});
				}
				
				this.items.add( item );
				
				first = false;
			}
			
			// When no item is a sub-search item, the whole section row is hidden and excluded
			// from the layout. It is shown again for a filter with sub-search items.
			form.setVisible( sub_search );
			((GridData) form.getLayoutData()).exclude = !sub_search;
		}
		else
		{
			// Shown in the filter row in place of the controls when there is no filter.
			Label label = new Label(parent, SWT.NONE);
			label.setText( Messages.noFilterLabel );
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			
			label.setLayoutData( new RowData() );
			
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		}
		
		// Needed because widgets were disposed and created, and the row-limit and form visibility
		// may have changed.
		layout();
	}
	
	@SuppressWarnings("unchecked")
	private void loadInstanceList(final Combo combo) 
	{
		if( combo == null || combo.isDisposed() ) return;
		
		CatalogConnectionBase info = WorkbenchManager.getInstance().getConnectionInfo(this.connectionKey);
		
		if ( info instanceof OracleConnectionInfo )
		{
			final OracleConnectionInfo oracle = (OracleConnectionInfo) info;
			try
			{
				IBatisSqlAction action = new IBatisSqlAction();
				action.setSqlId("ORA.common.get.instanceList");
				action.setConnectionKey(connectionKey);
				action.setSqlMapSession( oracle.getSnapshotSqlMapSession(oracle.getSnapshotConnection()));
				
				final Object[] data = {null};
				
				action.setTarget( new ISqlActionTarget()
				{
					@Override
					public void receive(ISqlAction action, Object result)
					{
						data[0] = result;
						
						Display.getDefault().asyncExec( new Runnable()
						{
							public void run()
							{
								// Only an SqlResult is read; any other result adds nothing.
								if( data[0] instanceof SqlResult)
								{
									SqlResult result = (SqlResult) data[0];
									int index = result.getColumnIndex("INST_ID");
									List rows = result.getRows();
									for( int i = 0; i < rows.size(); i++)
									{
										Object o = rows.get(i);
										if( o instanceof List )
										{
											List row = (List) o;
											combo.add(row.get(index).toString());
										}
									}
								}
							}
						});	
					}
				});
				
				ThreadDispatcher.async( action, "Get instanace list" );
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void loadUserList(final Combo combo) 
	{	
		if( combo == null || combo.isDisposed() ) return;
		
		CatalogConnectionBase info = WorkbenchManager.getInstance().getConnectionInfo(this.connectionKey);

		if ( info instanceof OracleConnectionInfo )
		{
			final OracleConnectionInfo oracle = (OracleConnectionInfo) info;
			try
			{
				final List users = oracle.listDatabaseObjects(oracle.getSnapshotConnection() );
				
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						for( int i = 0; i < users.size(); i++)
						{
							combo.add( (String) users.get( i ) );
						}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finds the first item named Condition and refills its combo with the result's columns,
	 * leaving out INST_ID. It then restores the CONDITION value the action ran with, or else shows
	 * the first column. For example, columns [INST_ID, SID, USERNAME] with no condition give the
	 * entries SID and USERNAME and the text SID. The loop stops at the first match even when there
	 * are no columns.
	 */
	public void updateConditionCombo(SnapshotSqlAction action, SqlResult result)
	{
		for( int i = 0; i < items.size(); i++ )
		{
			final FilterItem item = items.get(i);
			if( "Condition".equals(item.param.getName()))
			{
				final String conditionValue = (String) action.getParameterMap().get("CONDITION");
				
				final List columns = result.getColumns();
				
				if( columns != null && columns.size() > 0)
					Display.getDefault().asyncExec(new Runnable() {
						// async
						public void run() 
						{
							// Checked on the display thread, since the widgets may have been
							// rebuilt or disposed before the runnable runs.
							if( item.control instanceof Combo && !item.control.isDisposed())
							{
								Combo combo = (Combo) item.control;
								combo.removeAll();
								
								for( int i = 0; i < columns.size(); i++ )
									if( !((String)columns.get(i)).equals("INST_ID") )
										combo.add( (String)columns.get(i) );
								
								if( conditionValue != null && conditionValue.length() > 0 )
									combo.setText( conditionValue );
								else
									combo.setText(combo.getItem(0));
							}
						}
					});
				break;
			}
		}
	}

	/**
	 * Same as updateConditionCombo for the item named Order by, but only for the Session and
	 * SqlArea filters. It leaves out C_RNUM and restores the ORDER_BY value the action ran with.
	 */
	public void updateOrderByCombo(SnapshotSqlAction action, SqlResult result)
	{
		for( int i = 0; i < items.size(); i++ )
		{
			final FilterItem item = items.get(i);
			if( "Order by".equals(item.param.getName()))
			{
				if( filter.getSqlId().equals("ORA.snap.object.sql.Session") || filter.getSqlId().equals("ORA.snap.object.sql.SqlArea") )
				{
					final String orderByValue = (String) action.getParameterMap().get("ORDER_BY");
					
					final List columns = result.getColumns();
					
					if( columns != null && columns.size() > 0)
						Display.getDefault().asyncExec(new Runnable() {
							// async
							public void run() 
							{
								if( item.control instanceof Combo && !item.control.isDisposed())
								{
									Combo combo = (Combo) item.control;
									combo.removeAll();
									
									for( int i = 0; i < columns.size(); i++ )
										if( !((String)columns.get(i)).equals("C_RNUM") )
											combo.add( (String)columns.get(i) );
									
									if( orderByValue != null && orderByValue.length() > 0 )
										combo.setText( orderByValue );
									else
										combo.setText( combo.getItem( 0 ) );
								}
							}
						});
				}
				break;
			}
		}
	}
	/**
	 * Updates the caller's map in place: each enabled, visible item with a live control either
	 * puts its value under its property or removes that property, so values from an earlier run do
	 * not stay behind. Hidden or disabled items leave their keys untouched.
	 */
	public void collectParameters(HashMap<String, Object> map)
	{
		Iterator<FilterItem> it = items.iterator();
		while( it.hasNext() )
		{
			FilterItem item = it.next();
			
			String value     = null;
			
			if( item.control != null && !item.control.isDisposed() && item.param.isEnable() && item.param.isVisible() )
			{
				String p = item.param.getProperty();
				
				// Combo is itself a Composite in SWT, so it must be tested before the Composite
				// branch, which handles radio groups.
				if( item.control instanceof Combo )
				{
					Combo c = (Combo) item.control;
					// Upper-cased, so "all" becomes "ALL", which means no condition and removes
					// the property.
					value = c.getText().toUpperCase();
					
					if( value.equals("ALL"))
						value = null;
				}
				else if( item.control instanceof Text )
				{
					Text t = (Text) item.control;
					
					value = t.getText().trim();
					if( value == null || value.length() == 0)
						value = null;
				}
				else if( item.control instanceof Button )
				{
					Button b = (Button) item.control;
					
					String sub = item.param.getSubType();
					
					// A check box always gives "true" or "false", so its property is always put.
					if( sub.equals("check") )
					{
						boolean checked = b.getSelection();
						
						value = Boolean.toString( checked );
					}
				}
				else if( item.control instanceof Composite)
				{
					Composite c = (Composite) item.control;
					Control[] children = c.getChildren();
					
					if( children != null && children.length > 0 )
					{
						String type = item.param.getType();
						String sub  = item.param.getSubType();
						
						if( type.equals("button") && sub.equals("radio"))
						{
							for( int i = 0; i < children.length; i++ )
							{
								Control control = children[i];
								
								if( control != null && !control.isDisposed()  )
								{
									if( control instanceof Button )
									{
										Button b = (Button) control;
										if( b.getSelection() )
										{
											// Gives the trimmed text of the first selected radio
											// button; with none selected the property is removed.
											value = b.getText();
											break;
										}
									}
								}
							}
						}
						
					}
				}
				
				if( value != null && value.length() > 0)
				{
					// A value holding a slash is split into two parameters: "INDEX/RANGE SCAN"
					// puts OPERATION "INDEX" and OPTIONS "RANGE SCAN"; without a slash only
					// OPERATION is put.
					if( p.equals("OPERATION") )
					{
						String[] temp = value.split("/");
						if( temp.length > 1 )
						{
							map.put("OPERATION", temp[0] );
							map.put("OPTIONS",   temp[1] );
						}
						else
							map.put("OPERATION", temp[0] );
					}
					else
						map.put(p, value);
				}
				else
				{
					if( p.equals("OPERATION") )
					{
						map.remove("OPERATION");
						map.remove("OPTIONS");
					}
					else
						map.remove(p);
				}
				
				if( item.param.isNeedOperator() )
				{
					// For example, property ELAPSED with ">=" chosen puts ELAPSED_OPERATOR ">=";
					// it is removed together with the value when the value is empty.
					String operatorProp = p + "_OPERATOR";
					
					if( value != null && value.length() > 0)
					{
						if( item.operatorCombo != null && item.operatorCombo instanceof Combo)
						{
							Combo c = (Combo) item.operatorCombo;
							
							String operator = c.getText();
							
							if( operator != null && operator.length() > 0)
								map.put(operatorProp, operator);
							else
								map.remove(operatorProp);
						}
					}
					else
						map.remove(operatorProp);					
				}
			}
		}
	}

	/**
	 * Resets only sub-search items, and only while the section is expanded. Operators go back to
	 * "=", combos to their first entry, and text fields are cleared.
	 */
	public void resetValues()
	{
		if( items != null )
		{
			Iterator<FilterItem> it = items.iterator();
			while( it.hasNext() )
			{
				FilterItem item = it.next();
				// child parent : condition container(section)
				boolean subSearch = item.param.isSubSearch();
				
				Control control = item.control;
				if( subSearch )
				{
					Section s = this.section;
					
					if( s.isExpanded() )
					{
						if( item.operatorCombo != null ) ((Combo)item.operatorCombo).select(0);
						
						if( control instanceof Combo )
							((Combo)control).select( 0 );
						else if( control instanceof DateChooserCombo )
							((DateChooserCombo)control).setValue(null);
						else if( control instanceof Text )
							((Text)control).setText("");
					}
				}
			}
		}
	}
	
	/**
	 * Params that are disabled or hidden are left alone, so they keep the state set when they were
	 * built. Radio-group composites pass the flag to each button. The pin and init buttons are not
	 * touched.
	 */
	public void setControlsEnabled(boolean enabled)
	{
		Iterator<FilterItem> it = items.iterator();
		
		while( it.hasNext() )
		{
			FilterItem item = it.next();
			
			if( item.control != null && !item.control.isDisposed()  && item.param.isEnable() && item.param.isVisible() )
			{
				if( item.control instanceof Composite )
				{
					Composite c = (Composite) item.control;
					c.setEnabled(enabled);
					Control[] children = c.getChildren();
					
					if( children != null && children.length > 0 )
					{
						for( int i = 0; i < children.length; i++ )
						{
							Control control = children[i];
							if( control != null && !control.isDisposed() )
							{
								control.setEnabled(enabled);
							}
						}
					}
				}
				else
					item.control.setEnabled(enabled);
			}
		}	
		
		if( limitCombo != null && !limitCombo.isDisposed() )       limitCombo.setEnabled(enabled);
		if( refreshButton != null && !refreshButton.isDisposed())  refreshButton.setEnabled(enabled);
		if( exportButton != null && !exportButton.isDisposed() )   exportButton.setEnabled(enabled);
	}
	
	public Combo getLimitCombo()
	{
		return this.limitCombo;
	}
	
	public boolean isPinned()
	{
		// False before the pin button exists.
		return pinButton == null ? false : pinButton.getSelection();
	}
	
	/**
	 * The toolkit holds resources of its own that are not children of this panel, so it is
	 * disposed explicitly.
	 */
	public void widgetDisposed(DisposeEvent e) {
		toolkit.dispose();
	}

	public Button getRefreshButton() {
		return refreshButton;
	}

	/**
	 * The given button replaces the one setControlsEnabled switches; the button created here is
	 * not disposed.
	 */
	public void setRefreshButton(Button refreshButton) {
		this.refreshButton = refreshButton;
	}

	public Button getExportButton() {
		return exportButton;
	}

	public void setExportButton(Button exportButton) {
		this.exportButton = exportButton;
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	/**
	 * Read at build time by the instance and user list loaders, so it needs to be set before
	 * setFilter.
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	/**
	 * The init button is created with no listener; callers add one through this getter, for
	 * example to call resetValues.
	 */
	public Button getInitButton()
	{
		return initButton;
	}

}

/*
 * Hosts three column-change forms as tabs of one CTabFolder, labelled ADD, ALTER and RENAME, and
 * exposes the active form's clause through toString. createTabFolder adds the tabs in that order
 * through addTab. addTab binds each form to its tab item and disposes the form along with the
 * item. The first tab is then selected, so a selection exists before toString is used.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.column;

import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ColumnActionsComposite extends Composite {
	
	private static final String ADD_TAB 			=  "ADD";
	private static final String ALTER_TAB 			=  "ALTER";
	private static final String RENAME_TAB 			=  "RENAME";
	
	private CTabFolder tabFolder  					= null;
	
	public ColumnActionsComposite( Composite parent ) {
		super( parent, SWT.NONE );
		
		GridLayout gridLayout = new GridLayout( 1, false );
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout( gridLayout );
		this.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		
		this.createTabFolder( this );
	}
	
	/**
	 * <b>Description	:	</b> 创建标签页
	 *
	 * @param composite
	 */
	private void createTabFolder( Composite composite ) {
		GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true );
		this.tabFolder = new CTabFolder( composite , SWT.BORDER | SWT.TOP | SWT.FLAT );
		this.tabFolder.setTabHeight( 20 );
		this.tabFolder.setSimple( false );
		this.tabFolder.setTabHeight( 20 );
		this.tabFolder.setLayoutData( gd );
		
		//  设置标签页的颜色
		ResourceFactory.applyThemeTabfolderColor( this.tabFolder );
		ResourceFactory.applyFont( this.tabFolder, "ACTIVE_TAB_HEADER_FONT" );
		
		//  初始化3个页签
		this.addAddTab( tabFolder );
		this.addAlterTab( tabFolder );
		this.addRenameTab( tabFolder );
		
		// Index 0 is the ADD tab, since tabs are added in ADD, ALTER, RENAME order. Without a
		// selection, toString would have no item to read from.
		this.tabFolder.setSelection( 0 );
	}
	
	/**
	 * <b>Description	:	</b> 添加标签1
	 */
	private void addAddTab( CTabFolder tabFolder ) {
		CTabItem tabItem = this.addTab( tabFolder, new AddColumnComposite( tabFolder ) );
		tabItem.setText( ADD_TAB );
		tabItem.setToolTipText( ADD_TAB );
	}
	
	/**
	 * <b>Description	:	</b> 添加标签2
	 */
	private void addAlterTab( CTabFolder tabFolder ) {
		CTabItem tabItem = this.addTab( tabFolder, new AlterColumnComposite( tabFolder ) );
		tabItem.setText( ALTER_TAB );
		tabItem.setToolTipText( ALTER_TAB );
	}
	
	/**
	 * <b>Description	:	</b> 添加标签3
	 */
	private void addRenameTab( CTabFolder tabFolder ) {
		CTabItem tabItem = this.addTab( tabFolder, new RenameColumnComposite( tabFolder ) );
		tabItem.setText( RENAME_TAB );
		tabItem.setToolTipText( RENAME_TAB );
	}
	
	/**
	 * <b>Description	:	</b> 标准tabitem添加
	 *
	 * @return CTabItem
	 */
	private CTabItem addTab( CTabFolder owner, Control value ) {
		CTabItem tabItem = new CTabItem( owner, SWT.NONE );
		// Disposing a CTabItem does not dispose the control it shows, so this listener disposes
		// the form itself. It skips the form if it was never set or is already disposed.
		tabItem.addDisposeListener( new DisposeListener() {
											public void widgetDisposed( DisposeEvent e ) {
												final CTabItem source = ( CTabItem )e.getSource();
												Control control = source.getControl();
												if( control != null && !control.isDisposed() ) {
													control.dispose();
												}
											}
									});
		
		// The form was created with the folder as its parent, which setControl requires. The item
		// then shows and hides the form as tabs change.
		tabItem.setControl( value );
		
		return tabItem;
	}
	
	@Override
	public String toString() {
		// Delegates to the selected form's toString, which builds its own clause.
		return this.tabFolder.getSelection().getControl().toString();
	}
	
	
}

/*
 * Abstract base for panels that take connection input. Subclasses validate what was entered,
 * export it as a HashMap, load it back from one, and fill themselves from a ConnectionHistory
 * entry. The base supplies string keys for those maps and helpers that fill a color table from the
 * display's ConnectionColorModel and show the chosen color on a TableCombo. It also provides a
 * focus listener that selects a text field's whole content.
 */
package org.zendarex.angelus.product.connections.dialog;

import java.util.HashMap;
import java.util.Iterator;

import org.zendarex.angelus.product.connections.models.ConnectionColorItem;
import org.zendarex.angelus.product.connections.models.ConnectionColorModel;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.base.interfaces.IExported;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public abstract class ConnectInputComposite extends Composite implements IExported {
	
	/**
	 * String keys available to subclasses for naming the entries of the value maps.
	 */
	static public String PARAMKEY_KINDOFDB = "KINDOFDB";
	static public String PARAMKEY_ALIAS = "ALIAS";
	static public String PARAMKEY_ADDRESS = "ADDRESS";
	static public String PARAMKEY_PORT = "PORT";
	static public String PARAMKEY_DATABASE = "DATABASE";
	static public String PARAMKEY_USER = "USER";
	static public String PARAMKEY_ROLE = "ROLE";
	static public String PARAMKEY_PASSWORD = "PASSWORD";
	static public String PARAMKEY_ISSAVEPASSWORD = "ISSAVEPASSWORD";
	static public String PARAMKEY_COLORINDEX = "COLORINDEX";
	static public String PARAMKEY_ISDB2CONNECT = "ISDB2CONNECT";
	static public String PARAMKEY_ISHADR = "ISHADR";	
	static public String PARAMKEY_HADRADDRESS = "HADRADDRESS";	
	static public String PARAMKEY_HADRPORT = "HADRPORT";	
	static public String PARAMKEY_PARTNO = "PARTNO";	
	
	static public String PARAMKEY_ISSSL = "ISSSL";	
	static public String PARAMKEY_SSLKEYSTORE = "SSLKEYSTORE";	
	static public String PARAMKEY_SSLPASSWORD  = "SSLPASSWORD";	
	static public String PARAMKEY_ISSSH = "ISSSH";	
	static public String PARAMKEY_SSHADDRESS = "SSHADDRESS";	
	static public String PARAMKEY_SSHPORT  = "SSHPORT";	
	static public String PARAMKEY_SSHUSER = "SSHUSER";	
	static public String PARAMKEY_SSHPASSWORD  = "SSHPASSWORD";	
	static public String PARAMKEY_SSHPRIVATEKEY  = "SSHPRIVATEKEY";	
	
	
	public ConnectInputComposite(Composite parent, int style) {
		super(parent, style);
	}
	
	abstract public boolean isValidInputValue();	
	abstract public HashMap getValueParamMap();
	abstract public void setValueParamMap(HashMap connectParamMap);	
	
	abstract public void setSelectConnectionInfo(ConnectionHistory selectTableData);	
	
	/**
	 * Selects the given row in the combo's table, then reads the combo's selection index back and
	 * copies that row's background to the combo itself, so the closed combo shows the chosen
	 * color. It expects a row that exists, so loadColorComboData should have filled the table
	 * first.
	 */
	protected void setSelectionColorCombo(TableCombo tc, int index) {
		Table tb = tc.getTable();
		tb.setSelection(index);				
		TableItem ti = tb.getItem(tc.getSelectionIndex());
		tc.setBackground(ti.getBackground());		
	}

	protected void loadColorComboData(Table table) {
		// The color model is obtained for the display of this composite's shell.
		ConnectionColorModel colorModel = ConnectionColorModel.getInstance(this.getShell().getDisplay());
		
		Iterator iter = colorModel.iterator();
		// Adds one unlabelled row per color item in iterator order, so a row's index is the item's
		// position in the model and can be passed to setSelectionColorCombo.
		while(iter.hasNext()) {
			ConnectionColorItem colorItem = (ConnectionColorItem) iter.next();
			TableItem ti =  new TableItem(table, SWT.NONE);
			ti.setBackground(colorItem.getBaseColor());					
		}				
	}	
	
	/**
	 * Attach this to Text fields so that gaining focus selects their whole content; focus events
	 * from other sources are ignored.
	 */
	public class TextFocusListener extends FocusAdapter {
		public void focusGained(FocusEvent e) {
			super.focusGained(e);
			Object object = e.getSource();
			if (object instanceof Text) {
				((Text) object).selectAll();
			}
		}
	}
}

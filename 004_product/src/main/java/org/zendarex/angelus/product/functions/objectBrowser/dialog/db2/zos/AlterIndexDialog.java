/*
 * Presents a JFace dialog for changing the storage and caching options of one DB2 for z/OS index,
 * and turns the chosen options into an ALTER INDEX statement. Callers must call setAction and
 * setResult before the dialog opens, because building the input column reads the action's
 * __SCHEMA__ and __NAME__ parameters and every starting value from the IndexAlterModel. Each
 * option row pairs a checkbox with a field that stays disabled until the box is ticked. getParam
 * collects only ticked, non-empty rows into a map with keys such as __PRIQTY__. Apply hands that
 * map to the action and dispatches it, then reports the result and refreshes the object browser on
 * success. Show Statement feeds the same map to makeSQL and displays the resulting text.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.models.IndexAlterModel;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserComposite;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The widget fields are created in createDialogLeftInput and createDialogRightInput and are read
 * back by getParam, so getParam can only run after the dialog area has been built.
 */
public class AlterIndexDialog extends Dialog {
	
	private Text indexNameText = null;
	private Text bufferPool = null;
	private Combo close = null;
	private Combo copyAllowed = null;
	private Text pieceSize = null;
	private Combo unit = null;
	private Text freePage = null;
	private Text pctFree = null;
	private Text priqty = null;
	private Text secqty = null;
	private Combo erase = null;
	private Text vcat = null;
	private Text stgGroup = null;
	private Combo gbpCache = null;
	/**
	 * Each chk_ box gates the field with the same suffix. getParam reads a field only when its box
	 * is both enabled and selected.
	 */
	private Button chk_indexNameText = null;
	private Button chk_bufferPool = null;
	private Button chk_close = null;
	private Button chk_copyAllowed = null;
	private Button chk_pieceSize = null;
	private Button chk_unit = null;
	private Button chk_freePage = null;
	private Button chk_pctFree = null;
	private Button chk_priqty = null;
	private Button chk_secqty = null;
	private Button chk_erase = null;
	private Button chk_vcat = null;
	private Button chk_stgGroup = null;
	private Button chk_gbpCache = null;
	/**
	 * Supplies the __SCHEMA__ and __NAME__ shown in the read-only name field, receives the
	 * collected parameters on Apply, and provides the connection key for the statement viewer.
	 */
	private SqlAction action = null;
	/**
	 * Same object as this. It is kept so the anonymous listeners and the result callback can reach
	 * getShell().
	 */
	private AlterIndexDialog self = null;
	/**
	 * Built by setResult from the query result list. Its getters seed every input, so setResult
	 * has to run before createDialogArea.
	 */
	private IndexAlterModel model = null;
	/**
	 * It is refreshed after a successful ALTER only when it is an ObjectBrowserComposite; any
	 * other value, or null, is ignored.
	 */
	private Composite parentComposite = null;
	
	/**
	 * Only the parent shell is passed to the JFace Dialog; the style argument is not passed on.
	 */
	public AlterIndexDialog(Shell parentShell, int style) {
		super(parentShell);
		self = this;
	}//end constructor

	protected Control createDialogArea(Composite parent) {
		
		//親コンポジット
		Composite composite = (Composite) super.createDialogArea(parent);
		
		// The four columns hold, left to right, the left labels, the left inputs, the right labels
		// and the right inputs. GridLayout places children in creation order, so
		// createDialogItemCompo must build them in exactly that order.
		GridLayout gridLayout = new GridLayout(4,false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		
		createDialogItemCompo(composite);
		
		// Runs after createDialogItemCompo, so the theme colour and base font calls are made once
		// the widget tree is complete.
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent,"BASE_TEXT_FONT");
		
		return composite;
	}//end createDialogArea
	
	/**
	 * Order matters: each call adds one composite that fills the next column of the parent's
	 * four-column grid.
	 */
	private void createDialogItemCompo(Composite parent){
		createDialogLeftItem(parent);
		createDialogLeftInput(parent);
		createDialogRightItem(parent);
		createDialogRightInput(parent);
	}//end createDialogItemCompo
	
	/**
	 * Builds the label column for the left form. Labels are not linked to their inputs; they line
	 * up with the input rows only through their verticalIndent values, so adding or removing a row
	 * here needs the same change in createDialogLeftInput.
	 */
	private void createDialogLeftItem(Composite parent){
		Composite composite = null;
		
		//インデントサイズ
		int indentSize = 15;
		
		composite = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout(1,true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		//INDEX名
		Label item = new Label(composite, SWT.NONE);
		// widthHint 103 sets this label's preferred width, which counts toward the width of the
		// whole single-column label composite.
		GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("Index Name(Creator.Index)");
		gridData.verticalIndent = 10;
		gridData.widthHint = 103;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
		//BUFFERPOOL
		item = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("BUFFERPOOL");
		gridData.verticalIndent = indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
		//CLOSE
		item = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("CLOSE");
		// The CLOSE, COPY and PIECESIZE rows sit beside combo boxes and use 17 px instead of 15 px
		// to stay level with them.
		gridData.verticalIndent = indentSize + 2;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
		//COPY
		item = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("COPY");
		gridData.verticalIndent = indentSize + 2;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
		
		//PIECESIZE
		item = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("PIECESIZE");
		gridData.verticalIndent = indentSize + 2;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
		
		//FREEPAGE
		item = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("FREEPAGE");
		gridData.verticalIndent = indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
		//PCTFREE
		item = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("PCTFREE");
		gridData.verticalIndent = indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
		
		//PRIQTY
		item = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("PRIQTY");
		gridData.verticalIndent = indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
		
		//SECQTY
		item = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("SECQTY");
		gridData.verticalIndent = indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
	}//end createDialogLeftItem
	
	
	/**
	 * Builds the input column for the left form as a two-column grid. Each row is a checkbox
	 * followed by its field, except the index name, which spans both columns. Every field starts
	 * disabled and non-editable and is filled from model, so a value can only be changed or sent
	 * after its box is ticked.
	 */
	private void createDialogLeftInput(Composite parent) {
		Composite composite = null;
		
		//インデントサイズ
		int indentSize = 9;
		int widthHint = 100;
		
		composite = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout(2,false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		//INDEX名
		indexNameText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		indexNameText.setEditable(false);
		indexNameText.setEnabled(false);	
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData.widthHint = widthHint + 20;
		layoutData.verticalIndent = 7;
		// Spans both grid cells because this row has no checkbox.
		layoutData.horizontalSpan = 2;
		indexNameText.setLayoutData(layoutData);
		ResourceFactory.applyFont(indexNameText,"BASE_TEXT_FONT");
		indexNameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		indexNameText.setText((String)action.getParameterMap().get("__SCHEMA__")
									+"."+(String)action.getParameterMap().get("__NAME__"));
		indexNameText.setToolTipText((String)action.getParameterMap().get("__SCHEMA__")
									+"."+(String)action.getParameterMap().get("__NAME__"));
		
		//bufferPool
		chk_bufferPool = new Button(composite, SWT.CHECK);
		GridData layoutData1 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData1.verticalIndent = indentSize + 1;
		chk_bufferPool.setLayoutData(layoutData1);
		// Text fields need both setEnabled and setEditable toggled because they were created with
		// both false. The combos below only need setEnabled because they are READ_ONLY.
		chk_bufferPool.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 bufferPool.setEnabled(Boolean.valueOf(chk_bufferPool.getSelection()));
				 bufferPool.setEditable(Boolean.valueOf(chk_bufferPool.getSelection()));
			 }});
		ResourceFactory.applyFont(chk_bufferPool,"BASE_HEADER_FONT");
		
		bufferPool = new Text(composite, SWT.BORDER | SWT.SINGLE );
		bufferPool.setEditable(false);
		bufferPool.setEnabled(false);
		GridData layoutData2 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData2.widthHint = widthHint-7;
		layoutData2.verticalIndent = indentSize;
		bufferPool.setLayoutData(layoutData2);
		ResourceFactory.applyFont(bufferPool,"BASE_TEXT_FONT");
		bufferPool.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		bufferPool.setText(model.getBufferPool());
		bufferPool.setFocus();
		
		
		//CLOSE
		chk_close = new Button(composite, SWT.CHECK);
		GridData layoutData3 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData3.verticalIndent = indentSize + 1;
		chk_close.setLayoutData(layoutData3);
		chk_close.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 close.setEnabled(Boolean.valueOf(chk_close.getSelection()));
			 }});
		ResourceFactory.applyFont(chk_close,"BASE_HEADER_FONT");
		
		close = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		close.setEnabled(false);
		GridData layoutData4 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData4.widthHint = widthHint - 29;
		layoutData4.verticalIndent = indentSize + 1;
		close.setLayoutData(layoutData4);
		ResourceFactory.applyFont(close,"BASE_TEXT_FONT");
		close.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		close.add("YES");
		close.add("NO");
		// If the model's current value is neither YES nor NO, it is appended as an extra choice so
		// that select can find it. Without this, indexOf returns -1 and select(-1) leaves nothing
		// selected.
		if(close.indexOf( model.getClose()) == -1){
			close.add(model.getClose());
		}
		close.select(close.indexOf(model.getClose()));
		
		
		//COPY
		chk_copyAllowed = new Button(composite, SWT.CHECK);
		GridData layoutData5 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData5.verticalIndent = indentSize + 1;
		chk_copyAllowed.setLayoutData(layoutData5);
		chk_copyAllowed.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 copyAllowed.setEnabled(Boolean.valueOf(chk_copyAllowed.getSelection()));
			 }});
		ResourceFactory.applyFont(chk_copyAllowed,"BASE_HEADER_FONT");
		
		copyAllowed = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		copyAllowed.setEnabled(false);
		GridData layoutData6 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData6.widthHint = widthHint - 29;
		layoutData6.verticalIndent = indentSize;
		copyAllowed.setLayoutData(layoutData6);
		ResourceFactory.applyFont(copyAllowed,"BASE_TEXT_FONT");
		copyAllowed.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		copyAllowed.add("YES");
		copyAllowed.add("NO");
		// Applies the same append-then-select rule as CLOSE to the current COPY value.
		if(copyAllowed.indexOf(model.getCopyAllowed())==-1){
			copyAllowed.add(model.getCopyAllowed());
		}
		copyAllowed.select(copyAllowed.indexOf(model.getCopyAllowed()));
		
		//PIECESIZE
		chk_pieceSize = new Button(composite, SWT.CHECK);
		GridData layoutData7 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData7.verticalIndent = indentSize + 1;
		chk_pieceSize.setLayoutData(layoutData7);
		// PIECESIZE has two widgets, so its box enables the number field and the K/M/G unit combo
		// together.
		chk_pieceSize.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 pieceSize.setEnabled(Boolean.valueOf(chk_pieceSize.getSelection()));
				 pieceSize.setEditable(Boolean.valueOf(chk_pieceSize.getSelection()));
				 unit.setEnabled(Boolean.valueOf(chk_pieceSize.getSelection()));
			 }});
		ResourceFactory.applyFont(chk_pieceSize,"BASE_HEADER_FONT");
		
		// A nested three-column composite keeps the number, the unit combo and the Bytes caption
		// on one row of the outer grid.
		Composite pComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(3,false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		pComposite.setLayout(layout);
		GridData layoutData8 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData8.verticalIndent = indentSize;
		layoutData8.widthHint = 125;
		pComposite.setLayoutData(layoutData8);
		
		pieceSize = new Text(pComposite, SWT.BORDER | SWT.SINGLE);
		pieceSize.setEditable(false);
		pieceSize.setEnabled(false);
		layoutData8 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData8.widthHint = widthHint - 60;
		pieceSize.setLayoutData(layoutData8);
		ResourceFactory.applyFont(pieceSize,"BASE_TEXT_FONT");
		pieceSize.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		unit = new Combo(pComposite, SWT.BORDER | SWT.READ_ONLY);
		unit.setEnabled(false);
		layoutData8 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData8.widthHint = widthHint - 95;
		layoutData8.horizontalIndent = 2;
		unit.setLayoutData(layoutData8);
		ResourceFactory.applyFont(unit,"BASE_TEXT_FONT");
		 unit.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		 unit.add("K");
		 unit.add("M");
		 unit.add("G");
		 
		 // getPieceData splits the stored size into a number and an index into the K, M, G items
		 // added just above, so those adds must stay in that order. Example: a stored 33554432
		 // gives {32, 2}, which shows 32 with G selected.
		 int[] pieceData = null;
		 pieceData = getPieceData(model.getPieceSize());
		 unit.select(pieceData[1]);
		 // Declared final so the listener below can start its beforeUnit from the initially
		 // selected unit.
		 final String firstUnitStr = unit.getText(); 
		 // Shows the scaled number, not the stored raw size. If the unit is left untouched, this
		 // scaled value is sent together with the unit shown.
		 pieceSize.setText(Integer.valueOf(pieceData[0]).toString());
		 //ユニットに変更があったら、pieceSizeをreCalculate
		 unit.addSelectionListener(
			 new SelectionListener(){
				// Holds the unit shown before a change. It is updated at the end of every
				// selection, so each conversion starts from the last unit rather than the first.
				String beforeUnit = firstUnitStr;
				public void widgetDefaultSelected(SelectionEvent event){
				}
	        	// Rescales the number in pieceSize whenever the unit changes, using powers of 1024
	        	// and integer arithmetic. Example: 2048 with K switched to M becomes 2. 1500 K
	        	// switched to M becomes 1 because integer division drops the remainder, and
	        	// switching back gives 1024, not 1500. The text must parse as an int, or
	        	// Integer.parseInt throws NumberFormatException.
	        	public void widgetSelected(SelectionEvent e){
					Combo combo = (Combo)e.getSource();
					
					int size = 0;
					String unitString = combo.getText();
					String text = pieceSize.getText();
					
					// Selecting the unit that is already shown writes the text back unchanged.
					if(beforeUnit.equalsIgnoreCase("K")){
						if(unitString.equals("K")){
							//変化なし
							pieceSize.setText(text);
						}else if(unitString.equals("M")){
							//K→M 1024で数値を割る
							size = (Integer.parseInt(text)/1024);
							pieceSize.setText(Integer.valueOf(size).toString());
						}else if(unitString.equals("G")){
							//K→Gは 1024*1024で数値を割る
							size = (Integer.parseInt(text)/(1024*1024));
							pieceSize.setText(Integer.valueOf(size).toString());
						}			
					}else if(beforeUnit.equalsIgnoreCase("M")){
						if(unitString.equals("K")){
							//M→Kは 1024掛ける
							size = (Integer.parseInt(text) * 1024);
							pieceSize.setText(Integer.valueOf(size).toString());
						}else if(unitString.equals("M")){
							//変化なし
							pieceSize.setText(text);
						}else if(unitString.equals("G")){
							//M→Gは 1024で数値を割る
							size = (Integer.parseInt(text)/1024);
							pieceSize.setText(Integer.valueOf(size).toString());
						}
					}else if(beforeUnit.equalsIgnoreCase("G")){
						if(unitString.equals("K")){
							//G→Kは 1024*1024掛ける
							size = (Integer.parseInt(text) * (1024*1024));
							pieceSize.setText(Integer.valueOf(size).toString());
						}else if(unitString.equals("M")){
							//G→Mは 1024掛ける
							size = (Integer.parseInt(text) * 1024);
							pieceSize.setText(Integer.valueOf(size).toString());
						}else if(unitString.equals("G")){
							//変化なし
							pieceSize.setText(text);
						}
					}
					beforeUnit = unit.getText();
	        	}
	        }
		 );
		 
		 
		 // A fixed caption only. The number and unit themselves are sent as __PIECESIZE__ and
		 // __UNIT__.
		 Label text = new Label(pComposite, SWT.NONE);
		 text.setText("Bytes");
		 layoutData8 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		 layoutData8.horizontalIndent = 0;
		 layoutData8.widthHint = 40;
		 text.setLayoutData(layoutData8);
		 ResourceFactory.applyFont(text,"BASE_TEXT_FONT");
		 
		
		//FREEPAGE
		chk_freePage = new Button(composite, SWT.CHECK);
		GridData layoutData9 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData9.verticalIndent = indentSize + 1;
		chk_freePage.setLayoutData(layoutData9);
		chk_freePage.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 freePage.setEnabled(Boolean.valueOf(chk_freePage.getSelection()));
				 freePage.setEditable(Boolean.valueOf(chk_freePage.getSelection()));
			 }});
		ResourceFactory.applyFont(chk_freePage,"BASE_HEADER_FONT");
		
		freePage = new Text(composite, SWT.BORDER | SWT.SINGLE);
		freePage.setEditable(false);
		freePage.setEnabled(false);
		GridData layoutData10 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData10.widthHint = widthHint-7;
		layoutData10.verticalIndent = indentSize - 1;
		freePage.setLayoutData(layoutData10);
		ResourceFactory.applyFont(freePage,"BASE_TEXT_FONT");
		freePage.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		freePage.setText(model.getFreePage());
		
		//PCTFREE
		chk_pctFree = new Button(composite, SWT.CHECK);
		GridData layoutData11 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData11.verticalIndent = indentSize + 1;
		chk_pctFree.setLayoutData(layoutData11);
		chk_pctFree.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 pctFree.setEnabled(Boolean.valueOf(chk_pctFree.getSelection()));
				 pctFree.setEditable(Boolean.valueOf(chk_pctFree.getSelection()));
			 }});
		ResourceFactory.applyFont(chk_pctFree,"BASE_HEADER_FONT");
		
		pctFree = new Text(composite, SWT.BORDER | SWT.SINGLE);
		pctFree.setEditable(false);
		pctFree.setEnabled(false);
		GridData layoutData12 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData12.widthHint = widthHint-7;
		layoutData12.verticalIndent = indentSize;
		pctFree.setLayoutData(layoutData12);
		ResourceFactory.applyFont(pctFree,"BASE_TEXT_FONT");
		pctFree.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		pctFree.setText(model.getPctFree());
		
		//PRIQTY
		chk_priqty = new Button(composite, SWT.CHECK);
		GridData layoutData13 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData13.verticalIndent = indentSize + 1;
		chk_priqty.setLayoutData(layoutData13);
		chk_priqty.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 priqty.setEnabled(Boolean.valueOf(chk_priqty.getSelection()));
				 priqty.setEditable(Boolean.valueOf(chk_priqty.getSelection()));
			 }});
		ResourceFactory.applyFont(chk_priqty,"BASE_HEADER_FONT");
		
		// This two-column composite pairs the primary quantity field with a fixed (K) caption. The
		// caption is for display and is not sent with the value.
		Composite pComposite1 = new Composite(composite, SWT.NONE);
		GridLayout layout1 = new GridLayout(2,false);
		layout1.horizontalSpacing = 0;
		layout1.verticalSpacing = 0;
		layout1.marginTop = 0;
		layout1.marginBottom = 0;
		layout1.marginLeft = 0;
		layout1.marginRight = 0;
		layout1.marginHeight = 0;
		layout1.marginWidth = 0;
		pComposite1.setLayout(layout1);
		GridData layoutData14 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData14.verticalIndent = indentSize - 1;
		layoutData14.widthHint = 100;
		pComposite1.setLayoutData(layoutData14);
		
		priqty = new Text(pComposite1, SWT.BORDER | SWT.SINGLE);
		priqty.setEditable(false);
		priqty.setEnabled(false);
		layoutData14 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData14.widthHint = widthHint-25;
		priqty.setLayoutData(layoutData14);
		ResourceFactory.applyFont(priqty,"BASE_TEXT_FONT");
		priqty.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		priqty.setText(model.getPqty());
		
		Label text1 = new Label(pComposite1, SWT.NONE);
		text1.setText("(K)");
		layoutData14 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData14.horizontalIndent = 0;
		text1.setLayoutData(layoutData14);
		
		//SECQTY
		chk_secqty = new Button(composite, SWT.CHECK);
		GridData layoutData15 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData15.verticalIndent = indentSize + 1;
		chk_secqty.setLayoutData(layoutData15);
		chk_secqty.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 secqty.setEnabled(Boolean.valueOf(chk_secqty.getSelection()));
				 secqty.setEditable(Boolean.valueOf(chk_secqty.getSelection()));
			 }});
		ResourceFactory.applyFont(chk_secqty,"BASE_HEADER_FONT");
		
		// Uses the same layout as PRIQTY, but its GridData grabs excess vertical space, so this
		// last row absorbs any extra height in the column.
		Composite pComposite2 = new Composite(composite, SWT.NONE);
		GridLayout layout2 = new GridLayout(2,false);
		layout2.horizontalSpacing = 0;
		layout2.verticalSpacing = 0;
		layout2.marginTop = 0;
		layout2.marginBottom = 0;
		layout2.marginLeft = 0;
		layout2.marginRight = 0;
		layout2.marginHeight = 0;
		layout2.marginWidth = 0;
		pComposite2.setLayout(layout2);
		GridData layoutData16 = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true);
		layoutData16.verticalIndent = indentSize;
		layoutData16.widthHint = 100;
		pComposite2.setLayoutData(layoutData16);
		
		secqty = new Text(pComposite2, SWT.BORDER | SWT.SINGLE);
		secqty.setEditable(false);
		secqty.setEnabled(false);
		layoutData16 = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true);
		layoutData16.widthHint = widthHint-25;
		secqty.setLayoutData(layoutData16);
		ResourceFactory.applyFont(secqty,"BASE_TEXT_FONT");
		secqty.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		secqty.setText(model.getSqty());
		
		Label text2 = new Label(pComposite2, SWT.NONE);
		text2.setText("(K)");
		layoutData16 = new GridData(SWT.END, SWT.CENTER, true, true);
		layoutData16.horizontalIndent = 0;
		text2.setLayoutData(layoutData16);
	}//end createDialogLeftInput
	
	
	/**
	 * Builds the label column for the right form, aligned by verticalIndent with the four rows
	 * that createDialogRightInput builds.
	 */
	private void createDialogRightItem(Composite parent){
		Composite composite = null;
		
		//インデントサイズ
		int indentSize = 15;
		
		composite = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout(1,true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		//ERASE
		Label item = new Label(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("ERASE");
		gridData.verticalIndent = 10;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
		//USING VCAT
		item = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("USING VCAT");
		gridData.verticalIndent = indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
		//USING STOGROUP
		item = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("USING STOGROUP");
		gridData.verticalIndent = indentSize + 2;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
		
		//GBPCACHE
		item = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("GBPCACHE");
		gridData.verticalIndent = indentSize + 2;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item,"BASE_HEADER_FONT");
	}//end createDialogRightItem
	
	
	/**
	 * Builds the input column for the right form: ERASE, USING VCAT, USING STOGROUP and GBPCACHE
	 * rows, each a checkbox plus a field. It ends with the storage-type switch that decides which
	 * of the two USING rows can be ticked.
	 */
	private void createDialogRightInput(Composite parent) {
		Composite composite = null;
		
		//インデントサイズ
		int indentSize = 10;
		int widthHint = 100;
		
		composite = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout(2,false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		//ERASE
		chk_erase = new Button(composite, SWT.CHECK);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData.verticalIndent = indentSize + 1;
		chk_erase.setLayoutData(layoutData);
		chk_erase.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 erase.setEnabled(Boolean.valueOf(chk_erase.getSelection()));
			 }});
		ResourceFactory.applyFont(chk_erase,"BASE_HEADER_FONT");
		
		erase = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		erase.setEnabled(false);
		GridData layoutData1 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData1.widthHint = widthHint - 29;
		layoutData1.verticalIndent = 6;
		erase.setLayoutData(layoutData1);
		ResourceFactory.applyFont(erase,"BASE_TEXT_FONT");
		erase.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		erase.setText(model.getEraseRule());
		erase.add("YES");
		erase.add("NO");
		
		// The current ERASE value is appended when it is neither YES nor NO, and then selected.
		if(erase.indexOf( model.getEraseRule()) == -1){
			erase.add(model.getEraseRule());
		}
		erase.select(erase.indexOf(model.getEraseRule()));
		
		//USING_VCAT_CHECK
		chk_vcat = new Button(composite, SWT.CHECK);
		GridData layoutData2 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData2.verticalIndent = indentSize + 1;
		chk_vcat.setLayoutData(layoutData2);
		chk_vcat.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 vcat.setEnabled(Boolean.valueOf(chk_vcat.getSelection()));
				 vcat.setEditable(Boolean.valueOf(chk_vcat.getSelection()));
			 }});
		ResourceFactory.applyFont(chk_vcat,"BASE_HEADER_FONT");
		
		vcat = new Text(composite, SWT.BORDER | SWT.SINGLE);
		vcat.setEditable(false);
		vcat.setEnabled(false);
		GridData layoutData3 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData3.widthHint = widthHint - 7;
		layoutData3.verticalIndent = indentSize-2;
		vcat.setLayoutData(layoutData3);
		ResourceFactory.applyFont(vcat,"BASE_TEXT_FONT");
		vcat.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		vcat.setText(model.getVcat());
		
		//STORG_CHECK
		chk_stgGroup = new Button(composite, SWT.CHECK);
		GridData layoutData4 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData4.verticalIndent = indentSize + 1;
		chk_stgGroup.setLayoutData(layoutData4);
		chk_stgGroup.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 stgGroup.setEnabled(Boolean.valueOf(chk_stgGroup.getSelection()));
				 stgGroup.setEditable(Boolean.valueOf(chk_stgGroup.getSelection()));
			 }});
		ResourceFactory.applyFont(chk_stgGroup,"BASE_HEADER_FONT");
		
		stgGroup = new Text(composite, SWT.BORDER | SWT.SINGLE);
		stgGroup.setEditable(false);
		stgGroup.setEnabled(false);
		GridData layoutData5 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData5.widthHint = widthHint - 7;
		layoutData5.verticalIndent = indentSize + 2;
		stgGroup.setLayoutData(layoutData5);
		ResourceFactory.applyFont(stgGroup,"BASE_TEXT_FONT");
		stgGroup.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		stgGroup.setText(model.getStorageGroup());
		
		//GBPCACHE
		chk_gbpCache = new Button(composite, SWT.CHECK);
		GridData layoutData6 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData6.verticalIndent = indentSize + 1;
		chk_gbpCache.setLayoutData(layoutData6);
		chk_gbpCache.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 gbpCache.setEnabled(Boolean.valueOf(chk_gbpCache.getSelection()));
			 }});
		ResourceFactory.applyFont(chk_gbpCache,"BASE_HEADER_FONT");
		
		gbpCache = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		gbpCache.setEnabled(false);
		GridData layoutData7 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData7.widthHint = widthHint - 29;
		layoutData7.verticalIndent = indentSize;
		gbpCache.setLayoutData(layoutData7);
		ResourceFactory.applyFont(gbpCache,"BASE_TEXT_FONT");
		gbpCache.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		gbpCache.setText(model.getEraseRule());
		// Adds four fixed choices. A current GBPCACHE value outside them is appended below so it
		// can still be selected.
		gbpCache.add("CHANGED");
		gbpCache.add("ALL");
		gbpCache.add("NONE");
		gbpCache.add("SYSTEM");
		
		if(gbpCache.indexOf( model.getGbpCache()) == -1){
			gbpCache.add(model.getGbpCache());
		}
		gbpCache.select(gbpCache.indexOf(model.getGbpCache()));
		
		//STORTYPEによる入力系の切替処理
		if(model.getStorType().equalsIgnoreCase("E")){
			
			//vcatを有効に
			chk_vcat.setEnabled(true);
			vcat.setEditable(false);
			vcat.setEnabled(false);
			
			//storGroupを無効に
			chk_stgGroup.setEnabled(false);
			stgGroup.setEditable(false);
			stgGroup.setEnabled(false);
		}else{
			
			//storGroupを有効に
			chk_stgGroup.setEnabled(true);
			stgGroup.setEditable(false);
			stgGroup.setEnabled(false);
			
			//vcatを無効に
			chk_vcat.setEnabled(false);
			vcat.setEnabled(false);
			vcat.setEditable(false);
		}
		
	}//end createDialogRightInput
	
	
	/**
	 * Converts a stored piece size into a display number and a unit index (0 = K, 1 = M, 2 = G),
	 * matching the unit combo. Values from 10001 to 9999999 are divided by 1024, and values above
	 * 10000000 by 1048576. Everything else, including exactly 10000000, zero and negatives, is
	 * kept with unit 0. Examples: 20000 gives {19, 1}, and 5000 gives {5000, 0}. A non-numeric
	 * string makes Integer.parseInt throw NumberFormatException, which propagates out of
	 * createDialogLeftInput.
	 */
	private int[] getPieceData(String pieceSize){
		int[] result = new int[2];
		int size = Integer.parseInt(pieceSize);
		//サイズに応じて K/M/G の単位と値に分解する
		if(size > 10000 && size < 10000000) {
			result[0] = size/1024;
			result[1] = 1; 
		}else if(size > 10000000){
			result[0] = size/(1024*1024);
			result[1] = 2;				
		}else { 
			result[0] = size;
			result[1] = 0;
		}
		return result;
	}//end getPieceData
	
	
	/**
	 * OPEN_ID is used for the Show Statement button and OK_ID for Apply. Both go through
	 * buttonPressed, which decides what each one does.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		
		createButton(parent, IDialogConstants.OPEN_ID, NLS_Constants.LABEL_SHOW_STATEMENT, true);
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}//end createButtonsForButtonBar
	
	
	/**
	 * Only records OK as the return code and does not call close, so the dialog stays open after
	 * Apply. The Close button, mapped to CANCEL_ID, dismisses it through JFace's default
	 * cancelPressed.
	 */
	protected void okPressed() {
		setReturnCode(OK);
	}//end okPressed
	
	/**
	 * Handles the two custom buttons, then passes the id to super.buttonPressed. In JFace that
	 * runs okPressed for OK_ID and cancelPressed for CANCEL_ID, and does nothing for OPEN_ID.
	 */
	protected void buttonPressed(int buttonId) {
		if(buttonId == IDialogConstants.OK_ID) {
			HashMap parameterMap = null;
			// getParam throws when the PIECESIZE text is not an integer. The message is shown, and
			// the early return skips both running the action and super.buttonPressed.
			try{
				parameterMap = getParam();
			} catch (Exception e1) {
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, e1.getMessage());
				return;
			}
			
			//アクションにパラメータをセット
			action.setParameterMap(parameterMap);
			
			// The target is called back with the outcome. An IResult carrying an exception shows
			// an error dialog. Otherwise a success message is shown, and an ObjectBrowserComposite
			// parent has eventProcessGoButton called so its view is refreshed. A null or
			// non-IResult object produces no message.
			action.setTarget(
				new ISqlActionTarget(){
					public void receive(ISqlAction action,Object object){
						if(object != null && object instanceof IResult) {
							IResult result = (IResult)object;
							if(result.isException()) {
								Exception e = result.getException();
								MessageDialog.openError(self.getShell(), 
										NLS_Constants.DIALOG_Internal_Error, 
										NLS_Constants.MESSAGE_Not_Normal_processing,e);
							}else {
								MessageDialog.openInformation(self.getShell(),
										NLS_Constants.DIALOG_Information, 
										NLS_Constants.MESSAGE_Normal_processed);
								
								//更新成功時、テーブルオブジェクトツリービューの更新をひっかける
								if(parentComposite instanceof ObjectBrowserComposite) {
									((ObjectBrowserComposite)parentComposite).eventProcessGoButton();
								}//end if
							}//end if
					}//end if
				}//end receive
			});//end new ISqlActionTarget
		
		try {
			// Hands the action to ThreadDispatcher.async with the label Altering Index. The
			// outcome arrives through the target set above, and an exception from the dispatch
			// itself is only printed.
			ThreadDispatcher.async(action,"Altering Index");
		}catch(Exception e) {
			e.printStackTrace();
		}//end try
		
	}else if(buttonId == IDialogConstants.OPEN_ID){
//			結果dialogを開いて、ステートメントを表示させる処理
		String sql = makeSQL(getParam());
		
		// The viewer blocks until closed because of setBlockOnOpen(true). It gets the realigned
		// text and the action's connection key.
		DDLViewDialog dialog = new DDLViewDialog(self.getShell(),SWT.MAX | SWT.RESIZE);
		dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
		dialog.setInitialSize(400,300);
		sql = SQLRealigner.realign(sql);
		dialog.setTextString(sql);
		dialog.setConnectionKey(action.getConnectionKey());
		dialog.setBlockOnOpen(true);
		dialog.open();
	}//end if
	
	super.buttonPressed(buttonId);
	}//end buttonPressed
	
	
	/**
	 * Renders the parameter map as ALTER INDEX text, one clause per line, always in the fixed
	 * order below regardless of the order in which rows were ticked. Nothing is produced when
	 * __NAME__ is missing, but getParam always puts it. Example: name S1.IX1 with PRIQTY 720 and
	 * GBPCACHE ALL gives ALTER INDEX S1.IX1, then PRIQTY 720, then GBPCACHE ALL, each on its own
	 * line.
	 */
	private String makeSQL(HashMap paramMap){
		StringBuffer sb = new StringBuffer();
		if(paramMap.containsKey("__NAME__")){
			
			sb.append("ALTER INDEX ").append((String)paramMap.get("__NAME__")).append("\n");
			
			if(paramMap.containsKey("__BUFFER_POOL__")){
				 sb.append(" BUFFERPOOL ").append((String)paramMap.get("__BUFFER_POOL__")).append("\n");
			}
			
			if(paramMap.containsKey("__CLOSE__")){
				 sb.append(" CLOSE ").append((String)paramMap.get("__CLOSE__")).append("\n");
			}
			
			if(paramMap.containsKey("__COPY__")){
				 sb.append(" COPY ").append((String)paramMap.get("__COPY__")).append("\n");
			}		
			
			if(paramMap.containsKey("__PIECESIZE__")){
				 // Number and unit are appended with no space between them; for example, 2 and M
				 // give PIECESIZE 2M. __UNIT__ is always present when __PIECESIZE__ is, because
				 // getParam puts both together.
				 sb.append(" PIECESIZE ").append((String)paramMap.get("__PIECESIZE__"))
				 .append((String)paramMap.get("__UNIT__")).append("\n");
			}
			
			if(paramMap.containsKey("__FREEPAGE__")){
				 sb.append(" FREEPAGE ").append((String)paramMap.get("__FREEPAGE__")).append("\n");
			}
			
			if(paramMap.containsKey("__PCTFREE__")){
				 sb.append(" PCTFREE ").append((String)paramMap.get("__PCTFREE__")).append("\n");
			}
			
			if(paramMap.containsKey("__PRIQTY__")){
				 sb.append(" PRIQTY ").append((String)paramMap.get("__PRIQTY__")).append("\n");
			}
			
			if(paramMap.containsKey("__SECQTY__")){
				 sb.append(" SECQTY ").append((String)paramMap.get("__SECQTY__")).append("\n");
			}
			
			if(paramMap.containsKey("__ERASE__")){
				 sb.append(" ERASE ").append((String)paramMap.get("__ERASE__")).append("\n");
			}
			
			// At most one of the two USING clauses appears, because createDialogRightInput leaves
			// only one of their checkboxes enabled.
			if(paramMap.containsKey("__STOGROUP__")){
				 sb.append(" USING STOGROUP ").append((String)paramMap.get("__STOGROUP__")).append("\n");
			}
			
			if(paramMap.containsKey("__VCAT__")){
				 sb.append(" USING VCAT ").append((String)paramMap.get("__VCAT__")).append("\n");
			}
			
			if(paramMap.containsKey("__GBPCACHE__")){
				 sb.append(" GBPCACHE ").append((String)paramMap.get("__GBPCACHE__")).append("\n");
			}
		}//end if	
		return sb.toString();
	}//end makeSQL
	
	/**
	 * Reads the form into a map from __KEY__ to trimmed text. A row is included only if its
	 * checkbox is enabled and ticked and its trimmed text is not empty. Unticked rows are left out
	 * entirely, so makeSQL emits no clause for them rather than an empty one.
	 */
	private HashMap getParam(){
		HashMap param = new HashMap();
		String tmp_str = null;

		// Always present, since makeSQL produces no output without it.
		param.put("__NAME__",indexNameText.getText().trim());

		if(chk_bufferPool.isEnabled() && chk_bufferPool.getSelection()){
			tmp_str = bufferPool.getText().trim();
			if(!tmp_str.equals("")){
				param.put("__BUFFER_POOL__",tmp_str);
			}
		}

		if(chk_close.isEnabled() && chk_close.getSelection()){
			tmp_str = close.getText().trim();
			if(!tmp_str.equals("")){
				param.put("__CLOSE__",tmp_str);
			}
		}

		if(chk_copyAllowed.isEnabled() && chk_copyAllowed.getSelection()){
			 tmp_str = copyAllowed.getText().trim();
			 if(!tmp_str.equals("")){
				 param.put("__COPY__",tmp_str);
			 }
		}

		if(chk_pieceSize.isEnabled() && chk_pieceSize.getSelection()){
			tmp_str = pieceSize.getText().trim();
			// A zero piece size is dropped as if the row were unticked. Integer.valueOf throws
			// NumberFormatException on non-numeric text, which Apply turns into an error dialog.
			// Example: 0 with M is omitted, while 2 with M sends __PIECESIZE__ 2 and __UNIT__ M.
			if(!tmp_str.equals("") && Integer.valueOf(tmp_str).intValue()!=0){
				param.put("__PIECESIZE__",tmp_str);
				param.put("__UNIT__",unit.getText().trim());
			}
		}

		if(chk_freePage.isEnabled() && chk_freePage.getSelection()){
			tmp_str = freePage.getText().trim();
			if(!tmp_str.equals("")){
				param.put("__FREEPAGE__",tmp_str);
			}
		}

		if(chk_pctFree.isEnabled() && chk_pctFree.getSelection()){
			tmp_str = pctFree.getText().trim();
			if(!tmp_str.equals("")){
				param.put("__PCTFREE__",tmp_str);
			}
		}

		if(chk_priqty.isEnabled() && chk_priqty.getSelection()){
			tmp_str = priqty.getText().trim();
			if(!tmp_str.equals("")){
				param.put("__PRIQTY__",tmp_str);
			}
		}

		if(chk_secqty.isEnabled() && chk_secqty.getSelection()){
			tmp_str = secqty.getText().trim();
			if(!tmp_str.equals("")){
				param.put("__SECQTY__",tmp_str);
			}
		}

		if(chk_erase.isEnabled() && chk_erase.getSelection()){
			tmp_str = erase.getText().trim();
			if(!tmp_str.equals("")){
				param.put("__ERASE__",tmp_str);
			}
		}

		if(chk_stgGroup.isEnabled() && chk_stgGroup.getSelection()){
			tmp_str = stgGroup.getText().trim();
			// Also checks the text field itself, which the checkbox listener enables together with
			// the box.
			if(stgGroup.isEnabled() && !tmp_str.equals("")){
				param.put("__STOGROUP__",tmp_str);
			}
		}

		if(chk_vcat.isEnabled() && chk_vcat.getSelection()){
			tmp_str = vcat.getText().trim();
			if(vcat.isEnabled() && !tmp_str.equals("")){
				param.put("__VCAT__",tmp_str);
			}
		}

		if(chk_gbpCache.isEnabled() && chk_gbpCache.getSelection()){
			tmp_str = gbpCache.getText().trim();
			if(tmp_str.length() > 0){
				 param.put("__GBPCACHE__",tmp_str);
			}
		}
		
		return param;
	}//end getParam
	
	/**
	 * Sets the title and a 530 by 350 minimum size, then centres that size over the parent shell.
	 * Example: a parent at (100, 50) sized 1030 by 750 gives x = 100 + 515 - 265 = 350 and y = 50
	 * + 375 - 175 = 250.
	 */
	protected void configureShell(Shell newShell) {
		
		//親のサイズ、位置からサイズ、ロケーションを設定
		super.configureShell(newShell);
		
		newShell.setText("ALTER Index");
		
		//このダイアログの大きさ設定
		Point thisSize = new Point(530,350);
		newShell.setMinimumSize(thisSize);
		
		//親の位置、サイズを取得
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		
		//新しいロケーションの計算
		int newLocationX = parentPoint.x + ((parentSize.x/2) - (thisSize.x/2));
		int newLocationY = parentPoint.y + ((parentSize.y/2) - (thisSize.y/2));
		
		//位置設定
		newShell.setLocation(newLocationX,newLocationY);
		
	}//end configureShell
	
	
	/**
	 * Wraps the queried result rows in a new IndexAlterModel. It must be called before open; a
	 * later call replaces model but does not update widgets that are already built.
	 */
	public void setResult(List resultList){
		model = new IndexAlterModel();
		model.setResultList(resultList);
	}//end setResult
	
	/**
	 * Must be set before open, because the name field reads its parameter map, Apply runs it, and
	 * Show Statement takes its connection key.
	 */
	public void setAction(SqlAction action){
		this.action = action;
	}//end setAction
	
	/**
	 * Optional; only an ObjectBrowserComposite value leads to a refresh after a successful Apply.
	 */
	public void setParentComposite(Composite parentComposite){
		this.parentComposite = parentComposite;
	}//end setParentComposite
	
}//end class

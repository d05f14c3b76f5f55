/*
 * Shows the local file system as a filterable tree with a text preview of the selected file,
 * inside a view whose SQLBrowserInfo holds shared state. The tree's input is File.listRoots().
 * FileContentProvider lists each directory through a FileExplorerFilter built from the
 * comma-separated wildcard text in the combo, and FileLabelProvider draws drives, folders and
 * files. Selecting a file reads it with a detected charset into the preview, records its path in
 * SQLBrowserInfo and shows it in the status line, while double-clicking opens it. On construction
 * the last recorded path is expanded and selected again, and filter strings the user enters are
 * written back to SQLBrowserInfo.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.filesystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.common.views.CharsetDetector;
import org.zendarex.angelus.product.functions.sqlBrowser.SQLBrowserView;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserInfo;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserUIHelper;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;

/**
 * The view may be null and every use of it is guarded. Without it the combo starts empty, no path
 * is restored and selections are not recorded.
 */
public class FileExplorer extends Composite {

	private final static String SEPARATOR_COMMA = ",";
	private SQLBrowserView view = null;
	
	private TreeViewer treeViewer;
	private Combo fileExtCombo;

	private Text previewText;
	private Button refreshBtn;

	/**
	 * Filter text the current content provider was built from. refresHandle compares the combo
	 * text against it, ignoring case, to decide whether a new provider is needed.
	 */
	private String prevFileFilter = null;

	public FileExplorer(Composite parent, SQLBrowserView view) {
		super(parent, SWT.NONE);
		this.view = view;
		createComposite(this);
	}

	private void createComposite(Composite parent) {
		GridLayout layout = new GridLayout(1, true);
		parent.setLayout(layout);

		// Must run before createTreeViewer, which reads the combo text to build the first content
		// provider.
		createInputComposite(parent);

		SashForm sashForm = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH );
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createTreeViewer(sashForm);
		createPreviewText(sashForm);
		sashForm.setWeights(new int[] { 60, 40 });
	
	}

	private void createInputComposite(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		final Label label = new Label(comp, SWT.NONE);
		label.setText("File Name Pattern");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		fileExtCombo = new Combo(comp, SWT.DROP_DOWN);
		// Items come from the stored filter strings. "*" is added only when info exists but holds
		// none, so with no view or info the combo stays empty, select(0) has no item to pick and
		// getText returns an empty string.
		if( view != null && view.getSQLBrowserInfo() != null ){
			SQLBrowserInfo info = view.getSQLBrowserInfo();
			String[] filterStrs = info.getFilterStrings();
			if( filterStrs != null ){
				for(int i=0; i<filterStrs.length; i++){
					fileExtCombo.add(filterStrs[i]);
				}
			}else{
				fileExtCombo.add("*");
			}
		}
		fileExtCombo.setToolTipText("* = any string, ? = any character, separated by comma"+
				"\n\n ex) *.txt, *.sql");
		fileExtCombo.select(0);
		prevFileFilter = fileExtCombo.getText();
		fileExtCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// widgetDefaultSelected fires when Enter is pressed in the combo, so a typed pattern is
		// applied the same way as with the refresh button.
		fileExtCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				refresHandle();
			}
		});
		
		refreshBtn = new Button(comp, SWT.NONE);
		refreshBtn.setToolTipText(NLS_Constants.LABEL_REFRESH);
		refreshBtn.setImage(ImageFactory.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		refreshBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				refresHandle();
			}
		});
	}
	
	/**
	 * Installs a fresh FileContentProvider only when the text differs from prevFileFilter ignoring
	 * case, then calls refreshFileTree. The text is added to the combo unless an item already
	 * equals it ignoring case, and the full item list is saved to SQLBrowserInfo.
	 */
	private void refresHandle(){
		String strFilter = fileExtCombo.getText();
		if( prevFileFilter == null || prevFileFilter.equalsIgnoreCase(strFilter)){
			refreshFileTree();
		}else{
			treeViewer.setContentProvider(new FileContentProvider(strFilter));
			prevFileFilter = strFilter;
			refreshFileTree();
		}

		String[] items = fileExtCombo.getItems();
		boolean found = false;
		for(int i=0; i<items.length; i++){
			if( items[i].equalsIgnoreCase(strFilter)){
				found = true;
				break;
			}
		}
		if( found == false )
			fileExtCombo.add(strFilter);
		
		if( view != null ){
			SQLBrowserInfo info = view.getSQLBrowserInfo();
			if( info != null ){
				info.setFilterStrings(fileExtCombo.getItems());
			}
		}
			
		
	}

	private void createTreeViewer(Composite parent) {
		treeViewer = new TreeViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		// With no stored filters the text is empty and falls back to "*". Its regex \b.*\b accepts
		// any file name containing a word character.
		String filter = fileExtCombo.getText();
		if( filter == null || filter.length() <= 0)
			filter = "*";
		treeViewer.setContentProvider(new FileContentProvider(filter));
		treeViewer.setLabelProvider(new FileLabelProvider());
		
		final Tree tree = treeViewer.getTree();
		tree.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				TreeItem[] items = tree.getSelection();
				// Only the first selected item is opened, and only when its element is a File.
				if( items!=null && items.length >0 && items[0].getData() instanceof File){
					File file = (File)items[0].getData();
					openFile(file);
				}
			}
		});
		tree.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if( e.item !=null && e.item.getData() instanceof File){
					File file = (File)e.item.getData();					
					String text = getSQLText(file);
					previewText.setText(text);
					
					if( view != null && view.getSQLBrowserInfo() != null ){
						view.getSQLBrowserInfo().setLatestFilePath(file.getAbsolutePath());
						
						IActionBars actionBars = view.getViewSite().getActionBars();
						Image img = ImageFactory.getInstance().getImage("icons/angelus/SQLBrowser/FileExplorer/file.gif");
						// Icon choice mirrors FileLabelProvider: drive for a root with no parent,
						// folder for a directory, otherwise file.
						if( file.getParentFile() == null )
							img = ImageFactory.getInstance().getImage("icons/angelus/SQLBrowser/FileExplorer/drive.gif");
						else if( file.isDirectory())
							img = ImageFactory.getInstance().getImage("icons/angelus/SQLBrowser/FileExplorer/folder.gif");
						actionBars.getStatusLineManager().setMessage(img, file.getAbsolutePath());
					}
										
				}
			}
		});		
		
		treeViewer.setInput(getRoots());
		
		if( view != null ){
			SQLBrowserInfo info = view.getSQLBrowserInfo();
			if( info != null ){
				String path = info.getLatestFilePath();
				if( path != null ){
					// The stored path is split on the platform separator and rebuilt one segment
					// at a time. For example, "C:\sql\a.sql" gives "C:\", "C:\sql\" and
					// "C:\sql\a.sql\".
					String[] splits = path.split(Pattern.quote(File.separator));
					if( splits != null && splits.length > 0 ){
						String pathName = null;
						for( int i=0; i<splits.length; i++){
							if( pathName == null )
								pathName = splits[i] + File.separator;
							else
								pathName += splits[i] + File.separator;
							// File drops the trailing separator, so this File equals the element
							// the content provider listed for that prefix. Each expansion creates
							// the child items the next prefix needs.
							File file = new File(pathName);
							treeViewer.expandToLevel(file, 1);
						}
						
						// pathName now ends with the file name plus a separator, the form
						// findTargetNode compares against.
						TreeItem item = findTargetNode(treeViewer, treeViewer.getTree().getItems(), pathName);
						if( item != null ){
							tree.setSelection(item);
							tree.select(item);
							tree.setTopItem(item);
						}
						
					}					
					
				}
				
			}
		}
		
	}
	
	/**
	 * Depth-first search of the created tree items for the one whose File's absolute path plus a
	 * separator equals pathName. Items without File data are skipped, and the first match stops
	 * the search at every level. Only items that already exist are visited, which is why the
	 * caller expands the path first.
	 */
	private TreeItem findTargetNode(TreeViewer treeViewer, TreeItem[] items, String pathName){
		TreeItem targetItem = null;
		for( int i=0; i<items.length; i++){
			File file = (File)items[i].getData();
			if( file != null ){
				String name = file.getAbsolutePath();
				if( pathName.equals( name + File.separator )){
					targetItem = items[i];
				}else if( items[i].getItems() != null ){
					targetItem = findTargetNode(treeViewer, items[i].getItems(), pathName);
				}
				if( targetItem != null )
					break;
			}
		}
		return targetItem;
	}
	
	private void openFile(File file){
		try{
			// Any failure while opening is reported in an error dialog instead of propagating out
			// of the mouse listener.
			SQLBrowserUIHelper.open(file);
		}catch(Exception e){
			MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, e);
		}
	}

	private void createPreviewText(Composite parent) {
		previewText = new Text(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
	}
	
	/**
	 * Does nothing when the tree has no selection.
	 */
	public void refreshFileTree(){
		Tree tree = treeViewer.getTree();
		TreeItem[] items = tree.getSelection();
		if( items != null && items.length>0 ){
			// the viewer refreshes by element, so pass the parent's File (null refreshes all)
			TreeItem parentItem = items[0].getParentItem();
			treeViewer.refresh(parentItem == null ? null : parentItem.getData());
		}
	}
	
	private File[] getRoots(){
		return File.listRoots();		
	}
	
	private String getSQLText(File file){
		// When no charset is detected the preview is empty and the file is not read.
		Charset charset = CharsetDetector.detectCharset(file.getPath());
		if( charset == null )
			return "";
		
		BufferedReader bfReader = null;
		StringBuffer text = new StringBuffer();
		try{
			bfReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
			CharBuffer cbuf = CharBuffer.allocate(4096);
			int numOfChar=0;
			while ((numOfChar = bfReader.read(cbuf)) != -1 ) {
				// The read leaves the position just after the characters read. Setting the limit
				// and rewinding makes the buffer cover exactly those numOfChar characters for the
				// append.
				cbuf.limit(numOfChar);
				cbuf.rewind();
				text.append(cbuf);
			}			
		}catch(Exception e){
			// A failure shows an error dialog, and the method still returns whatever text was read
			// before it.
			MessageDialog.openError(
					Display.getDefault().getActiveShell(),NLS_Constants.DIALOG_Internal_Error, e);
		}finally{
			if( bfReader != null ){
				try {
					bfReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return text.toString();
	}

	/**
	 * Bound to one filter string. refresHandle replaces the whole provider rather than mutating it
	 * when the pattern changes.
	 */
	class FileContentProvider implements ITreeContentProvider {
		
		private String strFilter = "";
		private FileComparator comparator = new FileComparator();
		private FileExplorerFilter filter;
		
		public FileContentProvider(String strFilter){
			this.strFilter = strFilter;
			filter = new FileExplorerFilter(this.strFilter);
		}		
		
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		/**
		 * The root array input is returned as is, unfiltered and unsorted. A File is listed
		 * through the filter and then sorted. listFiles gives null for a plain file or a failed
		 * listing, which the viewer treats as no children.
		 */
		public Object[] getChildren(Object parentElement) {
			if( parentElement instanceof File ){
				File[] childs = ((File)parentElement).listFiles(filter);
				if( childs != null )
					comparator.sort(childs);
				return childs;
			}else if( parentElement instanceof File[]){
				return (File[])parentElement;
			}
			return null;
		}

		public Object getParent(Object element) {
			if( element instanceof File){
				return ((File)element).getParentFile();
			}
			return null;
		}

		/**
		 * Answers by performing a full filtered listing of the directory, so each call reads the
		 * file system.
		 */
		public boolean hasChildren(Object element) {
			Object[] chidren = getChildren(element);
			if( chidren !=null && chidren.length > 0 )
				return true;
			return false;
		}
	}
	
	class FileLabelProvider extends LabelProvider {
		

		public FileLabelProvider() {
		}

		public Image getImage(Object element) {
			if( element instanceof File ){
				File file = (File)element;
				if( file.getParent() == null ){
					return ImageFactory.getInstance().getImage("icons/angelus/SQLBrowser/FileExplorer/drive.gif");
				}else{
					if( file.isDirectory())
						return ImageFactory.getInstance().getImage("icons/angelus/SQLBrowser/FileExplorer/folder.gif");
					else
						return ImageFactory.getInstance().getImage("icons/angelus/SQLBrowser/FileExplorer/file.gif");
				}
			}
			return super.getImage(element);
		}

		public String getText(Object element) {
			if( element instanceof File ){
				File file = (File)element;
				// A root has no parent, and its name would be empty, so the whole path such as
				// "C:\" is shown instead.
				if( file.getParent() == null ){
					return file.toString();
				}else{
					return file.getName();
				}		    	
			}
			return super.getText(element);
		}
	}
	
	class FileExplorerFilter implements FileFilter {
		
		private String filterStr = null;
		private Pattern[] patterns = null;
		
		/**
		 * The text is split on commas and each token is trimmed. For example, "*.txt, *.sql"
		 * yields the regexes \b.*\.txt\b and \b.*\.sql\b, compiled case-insensitive for Unicode.
		 */
		public FileExplorerFilter(String filterStr){
			this.filterStr = filterStr;
			
			List<String> patternList = new ArrayList<String>();

			StringTokenizer tokenizer = new StringTokenizer(this.filterStr,SEPARATOR_COMMA);			
			while( tokenizer.hasMoreTokens() ){
				String temp = tokenizer.nextToken().trim();
				patternList.add(temp);
			}

			int size = patternList.size();
			if( size > 0){
				patterns = new Pattern[size] ;
				for(int i=0; i<size; i++){
					String regex = 
						"\\b" + convertRegex(patternList.get(i)) + "\\b";
					patterns[i] = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

				}
			}
		}

		/**
		 * Hidden entries are always rejected, and directories are always kept so they stay
		 * browsable. A file passes if any pattern is found anywhere in its name. For example,
		 * "notes.TXT.bak" matches \b.*\.txt\b because a word boundary follows "TXT".
		 */
		public boolean accept(File file) {
			if( file.isHidden())
				return false;
			if( file.isDirectory() )
				return true;
			
			if( patterns!=null && patterns.length > 0){
				for(int i=0; i<patterns.length; i++){
					Matcher matcher = patterns[i].matcher(file.getName());
					if( matcher.find() )
						return true;
				}
				return false;
			}
			// An empty or comma-only filter string produces no patterns, so only directories
			// appear.
			return false;
		}		
	}
	
	/**
	 * Turns one wildcard token into a regex fragment. Listed regex metacharacters are escaped, *
	 * becomes .*, ? becomes . and a backslash makes the following * ? or backslash literal. Other
	 * characters are copied unchanged.
	 */
	private String convertRegex(String pattern){
		StringBuffer buffer = new StringBuffer();

		boolean isEscaped = false;
		boolean isStringMatcher = true;

		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			switch (c) {
			case '^':
			case '+':
			case '(':
			case ')':
			case '|':            
			case '[':
			case ']':
			case '.':
				/* Separators */
			case '{':
			case '}':
				/* Extra characters */
			case '$':
				/* Symbols */
				if( isEscaped ){
					// A pending backslash before a non-wildcard character is kept as a literal
					// backslash. For example, "\." becomes the regex \\\. which matches a
					// backslash followed by a dot.
					buffer.append("\\\\");
					isEscaped = false;
				}
				buffer.append('\\');
				buffer.append(c);
				break;
			case '*':
				// "a\*" yields a\* so the star is matched literally, while "a*" yields a.* and
				// matches any run of characters.
				if (isStringMatcher && !isEscaped) {
					buffer.append(".*");
				} else {
					buffer.append('\\');
					buffer.append(c);
					isEscaped = false;
				}                                                                               
				break;
			case '?':
				if (isStringMatcher && !isEscaped) {
					buffer.append('.');
				} else {
					buffer.append('\\');
					buffer.append(c);
					isEscaped = false;
				}
				break;
			case '\\':
				// The first backslash only sets the flag. A second one in a row emits the escaped
				// literal backslash and clears the flag.
				if (isStringMatcher && !isEscaped) {
					isEscaped = true;
				} else {
					buffer.append("\\\\");
					isEscaped = false;
				}
				break;
			default:
				if( isEscaped ){
					buffer.append("\\\\");
					isEscaped = false;
				}
				buffer.append(c);
				break;
			}
		}
		// A trailing lone backslash is matched literally instead of leaving a dangling escape that
		// would make Pattern.compile fail.
		if( isEscaped ){
			buffer.append("\\\\");
			isEscaped = false;
		}
		return buffer.toString();
	}

}

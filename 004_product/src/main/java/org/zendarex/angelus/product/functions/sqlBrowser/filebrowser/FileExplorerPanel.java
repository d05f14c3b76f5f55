/*
 * A file-system browser panel: a filter bar sits above a vertical split holding a file tree and a
 * text area. The tree starts from the file-system roots, and each directory's children are listed
 * through a wildcard name filter and sorted with directories first. Selecting a file loads its
 * text into the lower area and records its path in the view's SQLBrowserInfo; double-clicking
 * opens it in the SQL workspace. The filter list and the last path are read back from that same
 * SQLBrowserInfo on construction, so the combo is refilled and the tree re-expands to the last
 * selected file. createFilterBar must run before createTree, because the tree's first filter is
 * read from the combo.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.filebrowser;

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

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.common.views.FileCharsetDetector;
import org.zendarex.angelus.product.functions.sqlBrowser.SQLBrowserView;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserInfo;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLWorkspaceFileOpener;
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

public class FileExplorerPanel extends Composite
{
	/**
	 * Delimiter for StringTokenizer in FileNameFilter, so "*.txt, *.sql" yields two patterns; runs
	 * of commas produce no empty tokens.
	 */
	private final static String FILTER_SEPARATOR = ",";
	
	private SQLBrowserView browserView = null;

	private TreeViewer treeViewer = null;
	
	private Combo filterCombo = null;
	
	private Text contentText = null;
	
	private Button refreshButton = null;
	
	/**
	 * Text of the filter that the current content provider was built from; applyFilter compares it
	 * ignoring case to decide whether to rebuild.
	 */
	private String lastFilter = null;
	
	public FileExplorerPanel(Composite parent, SQLBrowserView browserView)
	{
		super(parent, SWT.NONE);
		
		this.browserView = browserView;
		
		initLayout(this);
	}
	
	private void initLayout(Composite parent)
  {

		parent.setLayout(new GridLayout(1, true));

		createFilterBar(parent);

		SashForm sashForm = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createTree(sashForm);

		createTextArea(sashForm);

		// The tree gets 60% of the split's height and the text area 40%.
		sashForm.setWeights(new int[]
		{ 60, 40 });

	}

	private void createFilterBar(Composite parent)
  {

		final Composite filterPanel = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		filterPanel.setLayout(layout);
		filterPanel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		Label filterLabel = new Label(filterPanel, SWT.NONE);
		filterLabel.setText("File Name Pattern");
		filterLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		//--- create filter combo
		filterCombo = new Combo(filterPanel, SWT.DROP_DOWN);
		
		// With no view or no SQLBrowserInfo, the combo stays empty; select(0) then has nothing to
		// select and createTree falls back to "*".
		if(browserView != null && browserView.getSQLBrowserInfo() != null)
		{
			String[] filterList = browserView.getSQLBrowserInfo().getFilterStrings();
			if(filterList != null)
			{
				for(int i=0;i<filterList.length;i++)
				{
					filterCombo.add(filterList[i]);
				}
			}
			else
			{
				filterCombo.add("*");
			}
		}
		
		filterCombo.setToolTipText("* = any string, ? = any character, separated by comma\n\n ex) *.txt, *.sql");
		filterCombo.select(0);
		
		lastFilter = filterCombo.getText();
		
		filterCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Only widgetDefaultSelected (Enter in the combo text) applies the filter; choosing an
		// entry from the drop-down alone does not until Enter or the refresh button.
		filterCombo.addSelectionListener(new SelectionAdapter()
		{
			/*
			 * (Non Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetDefaultSelected(SelectionEvent e)
			{
				applyFilter();

			}
		});
		
		//--- create refresh button
		refreshButton = new Button(filterPanel, SWT.NONE);
		refreshButton.setToolTipText(Messages2.refreshToolTip);
		refreshButton.setImage(ImageFactory.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		refreshButton.addSelectionListener(new SelectionAdapter()
		{
			/*
			 * (Non Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				applyFilter();

			}
		});

	}
	
	/**
	 * Rebuilds the tree's content provider when the typed filter changed, refreshes around the
	 * selection, adds a new filter text to the combo and stores the whole list in SQLBrowserInfo.
	 */
	private void applyFilter()
  {

		String currentText = filterCombo.getText();

		if (lastFilter != null && !lastFilter.equalsIgnoreCase(currentText))
		{

			treeViewer.setContentProvider(new FileTreeContentProvider(
					currentText));

			lastFilter = currentText;

			// Only the selected item's parent is refreshed; with nothing selected,
			// refreshSelection does nothing.
			refreshSelection();

		}
		else
		{
			refreshSelection();
		}

		// Case-insensitive duplicate check, so "*.SQL" is not added when "*.sql" is already
		// listed.
		String[] items = filterCombo.getItems();

		boolean isNewFilter = true;
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].equalsIgnoreCase(currentText))
			{
				isNewFilter = false;
				break;
			}
		}

		if (isNewFilter)
		{
			filterCombo.add(currentText);
		}
		
		if(browserView != null)
		{
			SQLBrowserInfo browserInfo = browserView.getSQLBrowserInfo();
			
			if(browserInfo != null)
			{
				// Persisting every combo entry lets the next panel built for this view start with
				// the same list.
				browserInfo.setFilterStrings(filterCombo.getItems());
			}
		}
	}
	
	private void createTree(Composite parent)
  {

		treeViewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER);

		
		// A FileNameFilter built from empty text has no patterns and rejects every file, so "*" is
		// used instead.
		String currentFilter = filterCombo.getText();
		//filter이 설정되지 않은 경우
		if(currentFilter == null || currentFilter.length()<=0)
		{
			currentFilter = "*";
		}
		treeViewer.setContentProvider(new FileTreeContentProvider(currentFilter));
		treeViewer.setLabelProvider(new FileLabelProvider());

		final Tree tree = treeViewer.getTree();
		tree.addMouseListener(new MouseAdapter()
		{
			/*
			 * (Non Javadoc)
			 * @see org.eclipse.swt.events.MouseAdapter#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
			 */
			public void mouseDoubleClick(MouseEvent e)
			{
				// Only the first selected item is used; the tree is created without SWT.MULTI.
				TreeItem[] selItem = tree.getSelection();

				if (selItem != null && selItem.length > 0)
				{
					if (selItem[0].getData() instanceof File)
					{
						File selFile = (File) selItem[0].getData();
						openFile(selFile);
					}
				}
			}
		});
		
		tree.addSelectionListener(new SelectionAdapter() 
    {
			/*
			 * (Non Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
      {
				// The status-line icon is chosen by the same rule as FileLabelProvider: drive when
				// there is no parent, folder for a directory, otherwise file.
				if (e.item != null)
        {
					if (e.item.getData() instanceof File)
          {
						File selFile = (File) e.item.getData();
						
						String content = readFileContent( selFile );
						contentText.setText( content );
						
						if(FileExplorerPanel.this.browserView != null && FileExplorerPanel.this.browserView.getSQLBrowserInfo() != null)
						{
							FileExplorerPanel.this.browserView.getSQLBrowserInfo().setLatestFilePath(selFile.getAbsolutePath());
							
							IActionBars bars = FileExplorerPanel.this.browserView.getViewSite().getActionBars();
							
							Image image = ImageFactory.getInstance().getImage("icons/angelus/SQLBrowser/FileExplorer/file.gif");
							
							if(selFile.getParentFile() == null)
							{
								image = ImageFactory.getInstance().getImage("icons/angelus/SQLBrowser/FileExplorer/drive.gif");
							}
							else if(selFile.isDirectory())
							{
								image = ImageFactory.getInstance().getImage("icons/angelus/SQLBrowser/FileExplorer/folder.gif");
							}
							
							bars.getStatusLineManager().setMessage(image, selFile.getAbsolutePath());
						}
						
          }
        }
      }
		});

		// The input is the File[] of roots; getElements returns it unchanged, so roots are neither
		// filtered nor sorted.
		treeViewer.setInput(getRootFiles());
		
		if(FileExplorerPanel.this.browserView != null)
		{
			SQLBrowserInfo browserInfo = FileExplorerPanel.this.browserView.getSQLBrowserInfo();
			
			if(browserInfo != null)
			{
				String lastPath = browserInfo.getLatestFilePath();
				
				if(lastPath != null)
				{
					// Rebuilds the saved path one segment at a time and expands each prefix one
					// level, so each child exists before its own expansion. For "C:\work\a.sql"
					// the prefixes are "C:\", "C:\work\" and "C:\work\a.sql\"; on Unix the leading
					// empty segment yields "/" first.
					String[] parts = lastPath.split(Pattern.quote(File.separator));
					if(parts != null && parts.length > 0)
					{
						String expText = null;
						for(int i=0;i<parts.length;i++)
						{
							if(expText == null)
							{
								expText = parts[i] + File.separator;
							}
							else
							{
								expText = expText + parts[i] + File.separator;
							}
													
							File expFile = new File(expText);
							treeViewer.expandToLevel(expFile, 1);
						}
						
						// expText ends with the last segment plus a separator, which is the form
						// findTreeItem compares against.
						TreeItem focusItem = findTreeItem(treeViewer, treeViewer.getTree().getItems(), expText);
						
						if(focusItem!=null)
						{
							tree.setSelection(focusItem);
							tree.select(focusItem);
							tree.setTopItem(focusItem);
						}
		
					}
				}
			}
			
		}
	}

	/**
	 * Depth-first search over the created tree items for the item whose absolute path plus
	 * separator equals findPath; returns the first match or null.
	 */
	private TreeItem findTreeItem(TreeViewer treeViewer, TreeItem[] treeItems, String findPath)
	{
		TreeItem focusItem = null;
		for(int i=0;i<treeItems.length;i++)
		{
			File rootFile = (File)treeItems[i].getData();
			
			// Items without data, such as children not yet built by the viewer, are skipped.
			if(rootFile == null) continue;
			
			String rootFilePath = rootFile.getAbsolutePath();
			
			if(findPath.equals(rootFilePath+File.separator))
			{
				focusItem = treeItems[i];
			}
			else
			{
				if(treeItems[i].getItems()!=null)
				{
					focusItem = findTreeItem(treeViewer, treeItems[i].getItems(), findPath);
				}
			}
			
			if(focusItem!=null)
			{
				break;
			}
			else
			{
				continue;
			}
		}
		return focusItem;
	}
	
	/**
	 * Any failure while opening is shown in an error dialog.
	 */
	private void openFile(File selFile)
  {
		try 
		{
			SQLWorkspaceFileOpener.openInSQLWorkspace(selFile);
			
		} 
		catch (Exception e) 
		{
			MessageDialog.openError(getShell(), Messages2.fileBrowser_Error, e);
			
		}
	}
	
	private void createTextArea(Composite parent)
  {

		contentText = new Text(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

	}

	/**
	 * Refreshes the parent element of the first selected item, or the whole input when that item
	 * is top-level; with no selection it does nothing.
	 */
	public void refreshSelection()
  {
		TreeItem[] items = treeViewer.getTree().getSelection();
		if (items != null && items.length > 0)
    {
			TreeItem parentItem = items[0].getParentItem();
			treeViewer.refresh(parentItem != null ? parentItem.getData() : treeViewer.getInput());
    }
	}
	
	private File[] getRootFiles(){
		return File.listRoots();
	}
	
	private String readFileContent(File file) {

		// Files whose charset cannot be detected are shown as empty text.
		Charset charset = FileCharsetDetector.detectCharset(file.getPath());
		
		if(charset == null)
		{
			return "";
		}

		BufferedReader reader = null;
		StringBuffer content = new StringBuffer();

		try 
		{

			reader = new BufferedReader( new InputStreamReader(new FileInputStream( file ), charset)  );

			int length = 0;
			CharBuffer chBuffer = CharBuffer.allocate(4096);
			while ((length = reader.read(chBuffer)) != -1)
			{
				// limit and rewind make append copy only the characters this read stored. The new
				// limit also caps how many characters the next read can store.
				chBuffer.limit(length);
				chBuffer.rewind();
				content.append(chBuffer);
			}
		} 
		catch (Exception e) 
		{
			// After a read error the dialog is shown and the text read so far is still returned.
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.fileBrowser_Error, e);
			
		} 
		finally 
		{
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignore) {
					
					ignore.printStackTrace();
				}
			}
		}

		return content.toString();

	}
	
	/*
	 * tree content provider
	 */
	class FileTreeContentProvider implements ITreeContentProvider
	{
		private String filterText = "";
		private FileNameComparator sorter = new FileNameComparator();
		private FileNameFilter fileFilter = null;
		
		public FileTreeContentProvider(String filterText)
		{
			this.filterText = filterText;
			this.fileFilter = new FileNameFilter(filterText);
		}
		
		@Override
		public Object[] getElements(Object inputElement) 
		{
			return getChildren(inputElement);
		}

		@Override
		public Object[] getChildren(Object parentElement) 
		{
			if(parentElement instanceof File)
			{

				// listFiles returns null for an unreadable path or a non-directory; that null is
				// returned, and hasChildren then reports false.
				File[] files = ((File)parentElement).listFiles(fileFilter);
				
				//--- sort files
				if (files != null) sorter.sort(files);
				
				return files;
			}
			else if(parentElement instanceof File[])
			{
				return (File[])parentElement;
			}
			else 
			{
				return null;
			}
		}

		@Override
		public Object getParent(Object element) 
		{
			if(element instanceof File)
			{
				return ((File)element).getParentFile();
			}
			else
			{
				return null;
			}
		}

		@Override
		public boolean hasChildren(Object element) 
		{
			// Each call lists the directory in full, just to decide whether an expand arrow is
			// shown.
			Object[] children = getChildren(element);
			if(children!=null && children.length > 0 )
			{
				return true;
			}
			else 
			{
				return false;
			}
		}

	}
	
	/*
	 * label provider
	 */
	class FileLabelProvider extends LabelProvider
	{
		public Image getImage(Object element) 
		{
			if(element instanceof File)
			{
				File ele = (File)element;
				
				if(ele.getParent()==null)
				{
					return ImageFactory.getInstance().getImage("icons/angelus/SQLBrowser/FileExplorer/drive.gif");
				}
				else if(ele.isDirectory())
				{
					return ImageFactory.getInstance().getImage("icons/angelus/SQLBrowser/FileExplorer/folder.gif");
				}
				else
				{
					return ImageFactory.getInstance().getImage("icons/angelus/SQLBrowser/FileExplorer/file.gif");
				}
			}
			else
			{	
				return super.getImage(element);
			}
		}

		public String getText(Object element) 
		{
			if(element instanceof File)
			{
				File ele = (File)element;
				
				if(ele.getParent()==null)
				{
					// A root has an empty name, so its full path (for example "C:\") is shown
					// instead.
					return ele.toString();
				}
				else
				{
					return ele.getName();
				}
			}
			else
			{	
				return super.getText(element);
			}
		}
	}
	
	/*
	 * file filter
	 */
	class FileNameFilter implements FileFilter
	{
		private String filterText = null;
		
		private Pattern[] patterns = null;
		
		public FileNameFilter(String filterText)
		{
			this.filterText = filterText;
			
			List filterList = new ArrayList();
			
			StringTokenizer st = new StringTokenizer(filterText, FILTER_SEPARATOR);
			while(st.hasMoreTokens())
			{
				filterList.add(st.nextToken().trim());
			}
			
			int filterSize = filterList.size();
			if(filterSize > 0)
			{
				patterns = new Pattern[filterSize];

				String regx = null;
				for(int i=0;i<filterSize;i++)
				{
					regx = "\\b"+toRegex((String)filterList.get(i)) + "\\b";
					patterns[i] = Pattern.compile(regx, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				}
			}
			
		}
		
		public boolean accept(File pathname) 
		{

			if(pathname.isHidden())
			{
				return false;
			}
			
			// Directories always pass, whatever the pattern, so folders stay navigable.
			if(pathname.isDirectory())
			{
				return true;
			}
			
			if(patterns != null && patterns.length > 0)
			{
				Matcher m = null;
				for(int i=0;i<patterns.length;i++)
				{
					m = patterns[i].matcher(pathname.getName());
					
					// find() searches inside the name, so "*.sql" (regex \b.*\.sql\b) accepts
					// "a.sql" and also "a.sql.bak", because "sql" is followed by a word boundary
					// before ".bak".
					if(m.find())
					{
						return true;
					}
					else
					{
						continue;
					}
				}
				
				return false;
				
			}
			else
			{
				return false;
			}
		}
		
	}
	
	/**
	 * 검색 문자열을 정규표현식으로 변환
	 * @param text
	 */
	private String toRegex(String text)
  {

		StringBuffer buf = new StringBuffer();
		boolean isEscaped = false;
		boolean isWildcardUsable = true;
		for (int i = 0; i < text.length(); i++)
    {
			char c = text.charAt(i);
			switch (c)
      {
				case '+' :
				case '(' :
				case ')' :
				case '^' :
				case '$' :
				case '.' :
				case '{' :
				case '}' :
				case '[' :
				case ']' :
				case '|' :
					if (isEscaped)
          {
						// A backslash before a metacharacter is kept as a literal backslash,
						// followed by the escaped character.
						buf.append("\\\\");
						isEscaped = false;
          }
					buf.append('\\');
					buf.append(c);
					break;

				case '\\' :
					if (isWildcardUsable && !isEscaped)
						isEscaped = true;
					else
          {
						// A second backslash in a row becomes one literal backslash and clears the
						// escape.
						buf.append("\\\\");
						isEscaped = false;
          }
					break;

				case '*' :
					if (isWildcardUsable && !isEscaped)
						buf.append(".*");
					else
          {
						buf.append('\\');
						buf.append(c);
						isEscaped = false;
          }
					break;

				case '?' :
					if (isWildcardUsable && !isEscaped)
						buf.append('.');
					else
          {
						buf.append('\\');
						buf.append(c);
						isEscaped = false;
          }
					break;

				default :
					if (isEscaped)
          {
						buf.append("\\\\");
						isEscaped = false;
          }
					buf.append(c);
					break;
      }
    }

		// A trailing lone backslash becomes a literal backslash.
		if (isEscaped)
    {
			buf.append("\\\\");
			isEscaped = false;
    }

		return buf.toString();
	}

}

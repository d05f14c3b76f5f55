/*
 * Wraps a TabComposite in a fill-layout composite and optionally attaches a close menu listener.
 * Selection listeners are passed on to the tabs. setConnectionInfo builds a multi-line tool tip
 * from the connection's fields, skipping those that are null.
 */
package org.zendarex.develop.plugin.swt.composites.info;

import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.zendarex.develop.plugin.info.ConnectionBaseInfo;
import org.zendarex.develop.plugin.swt.listeners.BaseCTabFolderMenuListener;
import org.zendarex.develop.plugin.tabsash.TabComposite;

/**
 * The tabs (a TabComposite, getControl) of a connection's view. The folder shows its connection
 * as tool tip, and by default has the Close / Close Others / Close All menu on its tabs
 * (getTabFolderCloseMenuListener, which a caller may swap for its own menu).
 */
public class ConnectionInfoNewTabComposite extends Composite {

	private final TabComposite tabComposite;
	/**
	 * Null when built without the close menu, so getTabFolderCloseMenuListener can return null.
	 */
	private final MouseListener closeMenuListener;

	/** tabStyle: style of the folder (SWT.TOP, SWT.CLOSE, SWT.BORDER, SWT.FLAT) */
	public ConnectionInfoNewTabComposite(Composite parent, int style, int tabStyle) {
		this(parent, style, tabStyle, true);
	}

	/** withCloseMenu: whether the tabs get the close menu */
	public ConnectionInfoNewTabComposite(Composite parent, int style, int tabStyle, boolean withCloseMenu) {
		super(parent, style);
		setLayout(new FillLayout());
		// GridData is set only under a GridLayout, because SWT layouts cast the layout data they
		// find, and a GridData under another layout would fail at layout time.
		if (parent.getLayout() instanceof GridLayout) {
			// the tabs take the rest of their parent's grid (the callers set no layout data)
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		tabComposite = new TabComposite(this, tabStyle, true, true);
		if (withCloseMenu) {
			closeMenuListener = new BaseCTabFolderMenuListener();
			// Added to the TabComposite as a mouse listener, so a caller swapping the menu removes
			// this one from there.
			tabComposite.addMouseListener(closeMenuListener);
		} else {
			closeMenuListener = null;
		}
	}

	public TabComposite getControl() {
		return tabComposite;
	}

	/** The close menu's listener on the tabs, or null when made without it. */
	public MouseListener getTabFolderCloseMenuListener() {
		return closeMenuListener;
	}

	public void addSelectionListener(SelectionListener listener) {
		tabComposite.addSelectionListener(listener);
	}

	/** Shows the connection (name, kind, user@host:port/database) as the folder's tool tip. */
	public void setConnectionInfo(ConnectionBaseInfo connectionInfo) {
		String tip = null;
		if (connectionInfo != null) {
			StringBuilder sb = new StringBuilder();
			// For name main, kind text K, user u, host h, port 5 and database d, the tip is "main
			// (K)\nu@h:5/d"; without a user it is "main (K)\nh:5/d".
			sb.append(connectionInfo.getConnName()).append(" (").append(connectionInfo.getKindOfDBString()).append(')');
			if (connectionInfo.getUser() != null) {
				sb.append("\n").append(connectionInfo.getUser());
				if (connectionInfo.getIpAddress() != null) {
					sb.append('@');
				}
			} else if (connectionInfo.getIpAddress() != null) {
				// The line break comes before the host even when there is no user.
				sb.append("\n");
			}
			if (connectionInfo.getIpAddress() != null) {
				sb.append(connectionInfo.getIpAddress());
				if (connectionInfo.getPort() != null) {
					sb.append(':').append(connectionInfo.getPort());
				}
			}
			// With neither user nor host, the database joins the first line, as in "main (K)/d".
			if (connectionInfo.getDatabase() != null) {
				sb.append('/').append(connectionInfo.getDatabase());
			}
			tip = sb.toString();
		}
		// A null connection sets a null tip, which removes any previous one.
		tabComposite.getControl().setToolTipText(tip);
	}
}

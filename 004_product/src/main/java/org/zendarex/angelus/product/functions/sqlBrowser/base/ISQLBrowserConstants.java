package org.zendarex.angelus.product.functions.sqlBrowser.base;

/**
 * Constants Utility
 */
public interface ISQLBrowserConstants
{
	/**
	 * The default project title
	 */
	static final String DEFAULT_PROJECT_TITLE = "Default";
	
	/**
	 * The auto save folder title
	 */
	static final String AUTOSAVE_FOLDER_TITLE = ".autosave";
}

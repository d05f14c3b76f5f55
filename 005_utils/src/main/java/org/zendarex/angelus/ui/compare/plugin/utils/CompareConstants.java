/*
 * Defines public static string constants, each value identical to its constant name, so code can
 * refer to these strings by identifier.
 */
package org.zendarex.angelus.ui.compare.plugin.utils;

import org.zendarex.base.interfaces.IExported;

public class CompareConstants implements IExported{
	public static final String COMPARE_OBJECT_KEY = "COMPARE_OBJECT_KEY";
	public static final String PLAN_COMPARE_KEY = "PLAN_COMPARE_KEY";
	public static final String STYLEDTEXT_TITLE_KEY = "STYLEDTEXT_TITLE_KEY";
}

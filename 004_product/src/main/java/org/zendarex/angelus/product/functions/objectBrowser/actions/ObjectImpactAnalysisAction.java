/*
 * Adds no behavior: the constructor only delegates, so this class differs from
 * ObjectBrowserViewAction by its type and by implementing IReflect.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions;

import org.zendarex.base.interfaces.IReflect;

/**
 * Popup action of the impact analysis: runs the popup item's SQL id like ObjectBrowserViewAction;
 * the views show its result as an impact tree (ImpactAnalysisComposite) instead of a plain grid.
 */
public class ObjectImpactAnalysisAction extends ObjectBrowserViewAction implements IReflect {

	public ObjectImpactAnalysisAction() {
		super();
	}
}

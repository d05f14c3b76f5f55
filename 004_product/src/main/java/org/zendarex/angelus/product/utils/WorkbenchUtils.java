/*
 * Static pass-throughs: each method makes exactly one call to WorkbenchInitializer and adds no
 * checks, state or ordering of its own, so any order the two steps need is kept by the caller.
 */
package org.zendarex.angelus.product.utils;

import org.zendarex.angelus.product.helper.WorkbenchInitializer;
import org.eclipse.ui.application.IWorkbenchConfigurer;

/**
 * Workbench set-up and shut-down steps of the application advisor; the work is done by
 * helper.WorkbenchInitializer.
 */
public class WorkbenchUtils {

	/**
	 * Registers the resource adapters and declares the project images the SQL Browser shows.
	 */
	public static void prepareResourcesIcon(IWorkbenchConfigurer configurer) {
		WorkbenchInitializer.declareImages(configurer);
	}

	/**
	 * Saves the Eclipse resources workspace (SQL Browser projects and files).
	 */
	public static void saveWorkspace() {
		WorkbenchInitializer.saveWorkspace();
	}
}

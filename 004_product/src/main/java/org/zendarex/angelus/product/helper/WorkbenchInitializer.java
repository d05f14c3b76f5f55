/*
 * Prepares the Eclipse workbench for this product. It registers adapter factories for workspace
 * resources, declares the project icons and saves the workspace. declareImages runs the adapter
 * registration before declaring the open and closed project images. saveWorkspace runs a full
 * workspace save and prints any failure instead of passing it on.
 */
package org.zendarex.angelus.product.helper;

import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.internal.ide.model.StandardPropertiesAdapterFactory;
import org.eclipse.ui.internal.ide.model.WorkbenchAdapterFactory;
import org.osgi.framework.Bundle;

public class WorkbenchInitializer {
	public WorkbenchInitializer() {
		
	}

	/**
	 * Eclipseのリソースアダプタを登録
	 */
    private static void registerAdapters() {
        // Registers the workbench adapter factory for each workspace resource type so that viewers
        // can show labels and icons for them.
        IAdapterManager adapterManager = Platform.getAdapterManager();
        WorkbenchAdapterFactory f1 = new WorkbenchAdapterFactory();
        adapterManager.registerAdapters(f1, IWorkspace.class);
        adapterManager.registerAdapters(f1, IWorkspaceRoot.class);
        adapterManager.registerAdapters(f1, IProject.class);
        adapterManager.registerAdapters(f1, IFolder.class);
        adapterManager.registerAdapters(f1, IFile.class);
        adapterManager.registerAdapters(f1, IMarker.class);
        
        // Registers the standard properties factory for the same six types so that resources can
        // show properties.
        StandardPropertiesAdapterFactory f2 = new StandardPropertiesAdapterFactory();
        adapterManager.registerAdapters(f2, IWorkspace.class);
        adapterManager.registerAdapters(f2, IWorkspaceRoot.class);
        adapterManager.registerAdapters(f2, IProject.class);
        adapterManager.registerAdapters(f2, IFolder.class);
        adapterManager.registerAdapters(f2, IFile.class);
        adapterManager.registerAdapters(f2, IMarker.class);
    }
	
	
	
	/**
	 * @param configurer
	 */
	public static void declareImages(IWorkbenchConfigurer configurer) {
		// Eclipseのリソースアダプタを登録
		registerAdapters();

		// The bundle is passed to declareImage, but the images are resolved through ImageFactory
		// by path.
		Bundle bundle = Platform.getBundle("org.zendarex.angelus.product");

		String IMG_OBJ_PROJECT = "IMG_OBJ_PROJECT";
		String IMG_OBJ_PROJECT_CLOSED = "IMG_OBJ_PROJECT_CLOSED";

		// Project
		declareImage(configurer, bundle, IMG_OBJ_PROJECT, "icons/angelus/SQLBrowser/prj_obj.gif", true);
		// Project Close
		declareImage(configurer, bundle, IMG_OBJ_PROJECT_CLOSED, "icons/angelus/SQLBrowser/cprj_obj.gif", true);
	}

	
	private static void declareImage(IWorkbenchConfigurer configurer, Bundle bundle, String id, String honrui, boolean shared) {
		// Declares the image under the given id, shared or not, in the workbench image registry.
		configurer.declareImage(id, ImageFactory.getInstance().getImageDescriptor(honrui), shared);
	}
	
	
	
	
	/**
	 * ワークスペースを保存する
	 */
	public static void saveWorkspace() {
		try {
			// A full save with no progress monitor. Any exception is printed and not rethrown, so
			// callers cannot tell that the save failed.
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	
}

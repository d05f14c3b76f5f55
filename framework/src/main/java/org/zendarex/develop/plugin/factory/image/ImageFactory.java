/*
 * Loads images from class-path resources and caches them by the path string in one process-wide
 * instance. getImage checks the cache, resolves the path with findResource, and decodes the stream
 * into an Image on the current or default display. The first image made registers a display
 * dispose hook that disposes every cached image. getImageDescriptor shares only the lookup and
 * does not touch the cache.
 */
package org.zendarex.develop.plugin.factory.image;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Images by their bundle path ("icons/angelus/common/Error.png"). The path is looked up through
 * the class loader of this class (the program's bundle, or the plain classpath), then through the
 * thread's context class loader. Images are made once and kept until the display goes away.
 */
public class ImageFactory {

	private static ImageFactory instance = null;

	private final Map<String, Image> images = new HashMap<String, Image>();

	private boolean disposeHooked = false;

	private ImageFactory() {
	}

	public static synchronized ImageFactory getInstance() {
		if (instance == null) {
			instance = new ImageFactory();
		}
		return instance;
	}

	/** The image at path, or null when there is no such resource or it is no image. */
	public synchronized Image getImage(String path) {
		if (path == null) {
			return null;
		}
		// The key is the path as given, so "/icons/a.png" and "icons/a.png" become two entries for
		// the same resource.
		Image image = images.get(path);
		if (image != null && !image.isDisposed()) {
			return image;
		}
		URL url = findResource(path);
		// Missing resources are not cached and are looked up again on every call.
		if (url == null) {
			return null;
		}
		final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		InputStream in = null;
		try {
			in = url.openStream();
			// If decoding fails, for example because the resource is not an image, the result is
			// null and nothing is cached.
			image = new Image(display, in);
		} catch (Exception e) {
			return null;
		} finally {
			// The stream is closed whether decoding succeeded or not.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		images.put(path, image);
		// A single hook disposes all cached images, and disposeAll clears the flag so a later
		// display registers again.
		if (!disposeHooked) {
			disposeHooked = true;
			display.disposeExec(new Runnable() {
				public void run() {
					disposeAll();
				}
			});
		}
		return image;
	}

	/** The descriptor of the image at path; the "missing image" descriptor when there is none. */
	public ImageDescriptor getImageDescriptor(String path) {
		URL url = path == null ? null : findResource(path);
		if (url == null) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
		// A new descriptor is made on each call; whoever creates an image from it owns that image.
		return ImageDescriptor.createFromURL(url);
	}

	private URL findResource(String path) {
		// ClassLoader.getResource takes names without a leading slash, so one is stripped.
		String name = path.startsWith("/") ? path.substring(1) : path;
		URL url = null;
		ClassLoader loader = ImageFactory.class.getClassLoader();
		// getClassLoader returns null for classes loaded by the bootstrap loader.
		if (loader != null) {
			url = loader.getResource(name);
		}
		if (url == null && Thread.currentThread().getContextClassLoader() != null) {
			url = Thread.currentThread().getContextClassLoader().getResource(name);
		}
		return url;
	}

	private synchronized void disposeAll() {
		for (Image image : images.values()) {
			if (!image.isDisposed()) {
				image.dispose();
			}
		}
		images.clear();
		disposeHooked = false;
	}
}

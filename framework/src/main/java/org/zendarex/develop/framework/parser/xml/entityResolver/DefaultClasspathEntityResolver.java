/*
 * Answers every external entity request the XML parser makes during a parse. It serves only a
 * system id whose last path segment equals the DTD's file name. The DTD is read from this class's
 * loader, then from the thread's context loader. Any other request throws SAXException, which
 * fails the parse.
 */
package org.zendarex.develop.framework.parser.xml.entityResolver;

import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Resolves the DTD that a document's DOCTYPE names to one DTD file on the classpath, so data
 * files are validated without reading anything from the file system or the network. The DOCTYPE
 * names the DTD by its file name, for example <code>&lt;!DOCTYPE menu SYSTEM "menu.dtd"&gt;</code>
 * for "org/zendarex/.../menu.dtd". Any other external entity is refused.
 */
public class DefaultClasspathEntityResolver implements EntityResolver {

	private final String dtdPath;

	private final String dtdName;

	/**
	 * @param dtdPath the DTD's classpath resource path
	 */
	public DefaultClasspathEntityResolver(String dtdPath) {
		this.dtdPath = dtdPath;
		// The file name is the text after the last '/'; with no slash, lastIndexOf gives -1, so
		// the whole path is the name.
		this.dtdName = dtdPath.substring(dtdPath.lastIndexOf('/') + 1);
	}

	public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
		// Only the last segment is compared, since the parser may pass the id already resolved
		// against the document's location. Backslashes are normalised first so that Windows-style
		// ids split too. A null id becomes an empty name, which matches no non-empty dtdName.
		String name = systemId == null ? "" : systemId.substring(systemId.replace('\\', '/').lastIndexOf('/') + 1);
		if (!name.equals(dtdName))
			throw new SAXException("External entity not allowed: " + systemId + " (expected " + dtdName + ")");
		InputStream in = DefaultClasspathEntityResolver.class.getClassLoader().getResourceAsStream(dtdPath);
		if (in == null) {
			// The context loader is tried second, for setups where the DTD is visible to a
			// different loader than this class's.
			ClassLoader context = Thread.currentThread().getContextClassLoader();
			if (context != null)
				in = context.getResourceAsStream(dtdPath);
		}
		if (in == null)
			throw new SAXException("DTD not found on the classpath: " + dtdPath);
		InputSource source = new InputSource(in);
		// Keeping the request's ids on the source lets the parser report errors, and resolve
		// relative references inside the DTD, against them.
		source.setPublicId(publicId);
		source.setSystemId(systemId);
		return source;
	}
}

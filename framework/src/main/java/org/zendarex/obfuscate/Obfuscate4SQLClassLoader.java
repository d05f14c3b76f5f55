/*
 * Supplies the class loader for the explain SQL maps, adding no lookup logic of its own.
 */
package org.zendarex.obfuscate;

/**
 * The class loader that the explain SQL maps are read through. It delegates every class and
 * resource lookup to its parent unchanged: the SQL map files are read as they are stored, and no
 * content is decoded.
 */
public class Obfuscate4SQLClassLoader extends ClassLoader {

	/**
	 * @param parent the loader that holds the SQL map files
	 * @param version the version of the resource plug-in the maps come from; the maps are read as
	 *            stored, so it does not change the lookup
	 */
	public Obfuscate4SQLClassLoader(ClassLoader parent, String version) {
		// With no method overridden, class and resource loading follow ClassLoader's standard
		// parent-first delegation.
		super(parent);
	}
}

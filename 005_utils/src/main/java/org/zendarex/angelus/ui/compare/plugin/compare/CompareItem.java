/*
 * Presents one name and one text to the Eclipse compare framework as a text-typed side. Each
 * getContents call returns a fresh UTF-8 byte stream, and getCharset names UTF-8, so the viewer
 * decodes the bytes it was given.
 */
package org.zendarex.angelus.ui.compare.plugin.compare;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

/**
 * One side of a text compare: a name and the text, handed to the compare viewer as UTF-8 text.
 */
public class CompareItem implements IEncodedStreamContentAccessor, ITypedElement {
	private String name;
	private String contents;

	public CompareItem(String name, String contents) {
		this.name = name;
		// A null text becomes empty, so getContents never fails on null.
		this.contents = (contents == null) ? "" : contents;
	}

	@Override
	public InputStream getContents() throws CoreException {
		// A new stream on every call lets the framework read the contents more than once.
		return new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String getCharset() throws CoreException {
		return StandardCharsets.UTF_8.name();
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getType() {
		return ITypedElement.TEXT_TYPE;
	}
}

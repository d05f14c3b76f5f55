/*
 * Parses a document with a new DocumentBuilder on each call, set up from the validation flag and
 * the optional entity resolver. Both must be set before parse is called. The root element then
 * goes to the subclass's process, which builds the model from it.
 */
package org.zendarex.develop.framework.parser.xml;

import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads an XML document into a DOM and hands its root element to process, which subclasses
 * write to build their own model. With validation on, the document must be valid against the DTD
 * its DOCTYPE names (resolved through the entity resolver), and any validity error fails the
 * parse.
 */
public abstract class XMLParser {

	private boolean validation = false;

	private EntityResolver entityResolver = null;

	/**
	 * Builds the model object for a node; parentNode is the object built for its parent, or null.
	 */
	public abstract Object process(Node node, Object parentNode);

	public void setValidation(boolean validation) {
		this.validation = validation;
	}

	public void setEntityResolver(EntityResolver entityResolver) {
		this.entityResolver = entityResolver;
	}

	/**
	 * Parses the document and returns what process builds for its root element.
	 */
	public Object parse(Reader reader) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Validity is checked only when this is true; well-formedness is always checked.
		factory.setValidating(validation);
		// Without namespace awareness, element names keep any prefix as written, so process sees
		// names such as a:b.
		factory.setNamespaceAware(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Without a resolver, the builder resolves the DTD's system id on its own.
		if (entityResolver != null)
			builder.setEntityResolver(entityResolver);
		builder.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
			}

			// Rethrowing turns each validity error into a failed parse; a handler that did not
			// throw here would let parsing go on.
			public void error(SAXParseException e) throws SAXException {
				throw e;
			}

			public void fatalError(SAXParseException e) throws SAXException {
				throw e;
			}
		});
		Document document = builder.parse(new InputSource(reader));
		// The root gets a null parent; building its children is left to process.
		return process(document.getDocumentElement(), null);
	}
}

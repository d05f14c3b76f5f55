/*
 * Parses one iBATIS statement once, and can then evaluate it any number of times. The constructor
 * either parses XML and picks the statement element or keeps the bare text, and in both cases
 * records every referenced property name. Evaluation walks that element or text with a Context
 * that holds the values and the current iterate items. It writes SQL into a StringBuilder and each
 * #prop# value into a list, in the same order as its ? marker. Elements are evaluated into
 * separate buffers and merged only when they yield text, which is how prepend removal and false
 * conditions drop out cleanly.
 */
package org.zendarex.sql.parser.ibatis;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.ibatis.common.xml.NodeletException;

/**
 * One statement of an iBATIS 2 SQL map, as XML (a select, insert, update, delete, statement,
 * procedure or sql element) or as bare SQL text, with its inline parameters (#prop#, $prop$) and
 * dynamic elements (dynamic, isNull, isNotNull, isEmpty, isNotEmpty, isEqual, isNotEqual,
 * isGreaterThan, isGreaterEqual, isLessThan, isLessEqual, isPropertyAvailable,
 * isNotPropertyAvailable, isParameterPresent, isNotParameterPresent, iterate). Evaluated against
 * a map of property values it gives the SQL to run, with ? for each #prop#, and the values for
 * those markers. Properties missing from the map count as not available.
 */
public class IBatisPreparedParser {

	/**
	 * Group 1 is a #name# parameter, where whatever follows a colon or comma up to the closing #
	 * is matched and dropped, so #id:VARCHAR# yields id; group 2 is a $name$ substitution.
	 */
	private static final Pattern INLINE = Pattern.compile("#([A-Za-z_][\\w.\\[\\]]*)\\s*(?:[:,][^#]*)?#|\\$([A-Za-z_][\\w.\\[\\]]*)\\$");
	private static final Set<String> STATEMENTS = new HashSet<String>(Arrays.asList("select", "insert", "update",
			"delete", "statement", "procedure", "sql"));
	/**
	 * Conditional tags decided by test(); together with dynamic, iterate and selectKey, they are
	 * the only elements collectProperties lets through.
	 */
	private static final Set<String> CONDITIONS = new HashSet<String>(Arrays.asList("isNull", "isNotNull", "isEmpty",
			"isNotEmpty", "isEqual", "isNotEqual", "isGreaterThan", "isGreaterEqual", "isLessThan", "isLessEqual",
			"isPropertyAvailable", "isNotPropertyAvailable", "isParameterPresent", "isNotParameterPresent"));

	/** The statement element, or null for bare SQL text. */
	private final Element statement;
	private final String text;
	/**
	 * Names map to null in first-seen order; putting a name again keeps its first position.
	 */
	private final LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();

	public IBatisPreparedParser(String sql, String encoding) throws IOException, SAXException, NodeletException {
		// Null input becomes empty text, which gives empty SQL and no properties instead of an
		// exception.
		String trimmed = sql == null ? "" : sql.trim();
		if (trimmed.startsWith("<")) {
			statement = statementElement(parseXml(trimmed, encoding));
			text = null;
			collectProperties(statement);
		} else {
			statement = null;
			text = trimmed;
			collectInline(text);
		}
	}

	/** Every property the statement refers to, in order of appearance; values are null. */
	public LinkedHashMap<String, Object> getProperties() {
		return new LinkedHashMap<String, Object>(properties);
	}

	/** The SQL for the given property values (null: no parameter object), ? for each #prop#. */
	public String getDynamicSQL(Map values) {
		return evaluate(values, new ArrayList<Object>());
	}

	/** Values of the ? markers of getDynamicSQL(values), in order. */
	public Object[] getParameters(Map values) {
		// Runs the whole evaluation again, so the map must match the one given to getDynamicSQL
		// for the values to line up with the markers.
		List<Object> parameters = new ArrayList<Object>();
		evaluate(values, parameters);
		return parameters.toArray();
	}

	private String evaluate(Map values, List<Object> parameters) {
		Context context = new Context(values);
		StringBuilder sql = new StringBuilder();
		if (statement == null) {
			appendText(text, context, sql, parameters);
		} else {
			appendChildren(statement, context, sql, parameters, false);
		}
		// Trims the whitespace that the XML layout leaves around the statement body.
		return sql.toString().trim();
	}

	// ---------------------------------------------------------------- reading

	private static Document parseXml(String xml, String encoding) throws IOException, SAXException {
		Charset charset = StandardCharsets.UTF_8;
		try {
			if (encoding != null && encoding.trim().length() > 0) {
				charset = Charset.forName(encoding.trim());
			}
		} catch (IllegalArgumentException e) {
			// unknown encoding name: UTF-8
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setNamespaceAware(false);
			factory.setExpandEntityReferences(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The SQL map DTD is not needed to read one statement.
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			builder.setErrorHandler(null);
			// The text is encoded with the chosen charset and the source declares that same
			// charset, so the bytes and the declared encoding agree.
			InputSource source = new InputSource(new ByteArrayInputStream(xml.getBytes(charset)));
			source.setEncoding(charset.name());
			return builder.parse(source);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
	}

	private static Element statementElement(Document document) throws NodeletException {
		Element root = document.getDocumentElement();
		// The statement may be the root itself or the first matching direct child of another root
		// such as sqlMap; deeper levels are not searched.
		if (STATEMENTS.contains(root.getTagName())) {
			return root;
		}
		for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && STATEMENTS.contains(((Element) child).getTagName())) {
				return (Element) child;
			}
		}
		throw new NodeletException("No SQL map statement element in <" + root.getTagName() + ">");
	}

	/** Collects property names and checks that every element is one this parser evaluates. */
	private void collectProperties(Element element) throws NodeletException {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				collectInline(child.getNodeValue());
			} else if (child instanceof Element) {
				Element tag = (Element) child;
				String name = tag.getTagName();
				// selectKey is skipped here and in appendChildren, so its SQL neither adds
				// properties nor reaches the output.
				if (name.equals("selectKey")) {
					continue;
				}
				if (!name.equals("dynamic") && !name.equals("iterate") && !CONDITIONS.contains(name)) {
					// Any other element fails the constructor rather than being dropped silently
					// at evaluation.
					throw new NodeletException("Unsupported element <" + name + "> in a single statement");
				}
				// getAttribute gives an empty string for a missing attribute, which addProperty
				// ignores; these attributes are recorded before the names inside the body.
				addProperty(tag.getAttribute("property"));
				addProperty(tag.getAttribute("compareProperty"));
				collectProperties(tag);
			}
		}
	}

	private void collectInline(String sql) {
		Matcher matcher = INLINE.matcher(sql);
		while (matcher.find()) {
			addProperty(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
		}
	}

	private void addProperty(String property) {
		// Names with [] read the current iterate item rather than a map key, so list[].id is left
		// out while the iterate's own property list is kept.
		if (property != null && property.length() > 0 && !property.contains("[]")) {
			properties.put(property, null);
		}
	}

	// ---------------------------------------------------------------- evaluation

	/** Property values and the items of the iterate elements being evaluated. */
	private static class Context {
		final Map values;
		/**
		 * Holds the current item for each iterate property, set for each pass and removed after
		 * the loop.
		 */
		final LinkedHashMap<String, Object> items = new LinkedHashMap<String, Object>();

		Context(Map values) {
			this.values = values;
		}

		boolean available(String property) {
			return values != null && values.containsKey(property);
		}

		Object value(String property) {
			// For list[].id the part before [] names the iterate property; if its current item is
			// a Map, the id entry is returned, else the item itself.
			int brackets = property.indexOf("[]");
			if (brackets >= 0) {
				Object item = items.get(property.substring(0, brackets));
				String rest = property.substring(brackets + 2);
				if (rest.startsWith(".") && item instanceof Map) {
					return ((Map) item).get(rest.substring(1));
				}
				return item;
			}
			return values == null ? null : values.get(property);
		}
	}

	/**
	 * Appends the children of element; with removeFirstPrepend the first child element that
	 * yields text drops its prepend.
	 */
	private void appendChildren(Element element, Context context, StringBuilder sql, List<Object> parameters,
			boolean removeFirstPrepend) {
		// first starts as removeFirstPrepend and is cleared by the first text or element with
		// non-blank output, so only that leading producer loses its prepend.
		boolean first = removeFirstPrepend;
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				String value = child.getNodeValue();
				appendText(value, context, sql, parameters);
				if (value.trim().length() > 0) {
					first = false;
				}
			} else if (child instanceof Element && !((Element) child).getTagName().equals("selectKey")) {
				// An element that yields nothing leaves first unchanged, so with
				// removeFirstPrepend a false first condition passes the drop to the next true one.
				if (appendElement((Element) child, context, sql, parameters, first)) {
					first = false;
				}
			}
		}
	}

	/** Appends a dynamic element; returns whether it yielded any text. */
	private boolean appendElement(Element element, Context context, StringBuilder sql, List<Object> parameters,
			boolean dropPrepend) {
		String name = element.getTagName();
		// The body uses its own builder and parameter list, so an element that yields only
		// whitespace adds neither text nor values.
		StringBuilder body = new StringBuilder();
		List<Object> bodyParameters = new ArrayList<Object>();
		if (name.equals("iterate")) {
			appendIterate(element, context, body, bodyParameters);
		} else if (name.equals("dynamic") || test(element, context)) {
			// dynamic always removes its first child's prepend; a condition does so only with
			// removeFirstPrepend="true".
			boolean removeFirst = name.equals("dynamic") || "true".equals(element.getAttribute("removeFirstPrepend"));
			appendChildren(element, context, body, bodyParameters, removeFirst);
		}
		if (body.toString().trim().length() == 0) {
			return false;
		}
		space(sql);
		// Example: <dynamic prepend="WHERE"><isNotNull prepend="AND"
		// property="a">a=#a#</isNotNull></dynamic> with a set gives WHERE a=?, with the inner AND
		// dropped as first and the outer WHERE kept.
		if (!dropPrepend && element.getAttribute("prepend").length() > 0) {
			sql.append(element.getAttribute("prepend")).append(' ');
		}
		String content = body.toString().trim();
		if (!name.equals("iterate")) {
			sql.append(element.getAttribute("open")).append(content).append(element.getAttribute("close"));
		} else {
			sql.append(content);
		}
		sql.append(' ');
		// Values reach the caller's list only after the body proves non-blank, which keeps them in
		// step with the ? markers.
		parameters.addAll(bodyParameters);
		return true;
	}

	/** Separates what follows from the text before by one space. */
	private static void space(StringBuilder sql) {
		if (sql.length() > 0 && !Character.isWhitespace(sql.charAt(sql.length() - 1))) {
			sql.append(' ');
		}
	}

	private void appendIterate(Element element, Context context, StringBuilder sql, List<Object> parameters) {
		String property = element.getAttribute("property");
		List<Object> items = items(context.value(property));
		// A null, empty or missing value writes nothing, not even open and close, so appendElement
		// returns false.
		if (items.isEmpty()) {
			return;
		}
		String conjunction = element.getAttribute("conjunction");
		sql.append(element.getAttribute("open"));
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				// Example: list [1, 2], conjunction OR, open (, close ) and body id=#list[]# give
				// (id=? OR id=?) with parameters 1 and 2.
				sql.append(' ').append(conjunction).append(' ');
			}
			context.items.put(property, items.get(i));
			appendChildren(element, context, sql, parameters, false);
		}
		context.items.remove(property);
		sql.append(element.getAttribute("close"));
	}

	/** The elements of a collection or array; any other non-null value is one item. */
	private static List<Object> items(Object value) {
		List<Object> items = new ArrayList<Object>();
		if (value instanceof Collection) {
			items.addAll((Collection<?>) value);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				items.add(Array.get(value, i));
			}
		} else if (value != null) {
			items.add(value);
		}
		return items;
	}

	private boolean test(Element element, Context context) {
		String name = element.getTagName();
		String property = element.getAttribute("property");
		Object value = context.value(property);
		switch (name) {
		case "isParameterPresent":
			return context.values != null;
		case "isNotParameterPresent":
			return context.values == null;
		case "isPropertyAvailable":
			return context.available(property);
		case "isNotPropertyAvailable":
			return !context.available(property);
		case "isNull":
			return value == null;
		case "isNotNull":
			return value != null;
		case "isEmpty":
			return isEmpty(value);
		case "isNotEmpty":
			return !isEmpty(value);
		default:
			// compareProperty, when present, wins over compareValue; a missing compareValue reads
			// as an empty string, not null.
			Object other = element.hasAttribute("compareProperty") ? context.value(element.getAttribute("compareProperty"))
					: element.getAttribute("compareValue");
			// A null on either side makes only isNotEqual true, so isEqual of two nulls is false.
			if (value == null || other == null) {
				return name.equals("isNotEqual");
			}
			int comparison = compare(value, other);
			switch (name) {
			case "isEqual":
				return comparison == 0;
			case "isNotEqual":
				return comparison != 0;
			case "isGreaterThan":
				return comparison > 0;
			case "isGreaterEqual":
				return comparison >= 0;
			case "isLessThan":
				return comparison < 0;
			default:
				return comparison <= 0;
			}
		}
	}

	private static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value.getClass().isArray()) {
			return Array.getLength(value) == 0;
		}
		// Other values are empty only when their string form is empty, so "" is empty but " " and
		// 0 are not.
		return String.valueOf(value).length() == 0;
	}

	/** Compares as numbers when both values read as numbers, else as text. */
	private static int compare(Object value, Object other) {
		String left = String.valueOf(value).trim();
		String right = String.valueOf(other).trim();
		try {
			// Example: "10" against "9" compares as numbers, 10 > 9, where text order would put
			// "10" first; "1.0" also equals "1".
			return new BigDecimal(left).compareTo(new BigDecimal(right));
		} catch (NumberFormatException e) {
			return left.compareTo(right);
		}
	}

	/** Appends SQL text: #prop# becomes ? with its value added, $prop$ the value itself. */
	private static void appendText(String sql, Context context, StringBuilder out, List<Object> parameters) {
		Matcher matcher = INLINE.matcher(sql);
		int last = 0;
		while (matcher.find()) {
			out.append(sql, last, matcher.start());
			if (matcher.group(1) != null) {
				out.append('?');
				// Example: id = #id# with id 7 appends id = ? and adds 7; a missing id still adds
				// null, so the number of values always matches the number of ? markers.
				parameters.add(context.value(matcher.group(1)));
			} else {
				Object value = context.value(matcher.group(2));
				// $name$ inserts the value's string form straight into the SQL and adds no
				// parameter; null inserts nothing.
				out.append(value == null ? "" : String.valueOf(value));
			}
			last = matcher.end();
		}
		out.append(sql.substring(last));
	}
}

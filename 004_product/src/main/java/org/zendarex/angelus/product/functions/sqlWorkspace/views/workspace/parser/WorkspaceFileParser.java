/*
 * Turns a parsed workspace XML tree into a map of input-file models keyed by tab id. process
 * recurses: a workspace element collects the models returned by its input children, and each input
 * element loads its attributes and passes itself as the parent to its sql and memo children, which
 * write their trimmed text into it. Any other node returns null and is dropped.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.parser;

import java.util.LinkedHashMap;

import org.zendarex.angelus.product.functions.sqlWorkspace.models.InputFileModel;
import org.zendarex.develop.framework.parser.xml.XMLParser;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <pre>
 * Workspace file을 parsing 한다.
 * </pre>
 *
 */
public class WorkspaceFileParser extends XMLParser {

	public Object process(Node node, Object parentNode) {
		Object rtn = null;

		if (node instanceof Element) {
			if (node.getNodeName().equals("workspace")) {
				LinkedHashMap<String, InputFileModel> root = new LinkedHashMap<String, InputFileModel>();
	
				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					Object child = process(children.item(i), null);
					if (child != null && child instanceof InputFileModel) {
						// The map keeps document order; a repeated tab id replaces the earlier
						// model but keeps its first position.
						root.put(((InputFileModel) child).getTabId(), (InputFileModel) child);
					}
				}
				rtn = root;
			} else if (node.getNodeName().equals("input")) {
				InputFileModel model = new InputFileModel();
	
				NamedNodeMap attributes = node.getAttributes();
				model.loadFromXml(attributes);
	
				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					process(children.item(i), model);
				}
				
				rtn = model;
			} else if (node.getNodeName().equals("sql")) {
				if (parentNode != null && parentNode instanceof InputFileModel) {
					InputFileModel model = (InputFileModel) parentNode;
					String sql = node.getTextContent();
					if (sql != null && sql.length() > 0) {
						// 앞뒤 2자씩 제거
						sql = sql.substring(2, sql.length() - 2);
						model.setSql(sql);
					}
				}
				rtn = parentNode;
			} else if (node.getNodeName().equals("memo")) {
				if (parentNode != null && parentNode instanceof InputFileModel) {
					InputFileModel model = (InputFileModel) parentNode;
					String memo = node.getTextContent();
					if (memo != null && memo.length() > 0) {
						// 앞뒤 2자씩 제거
						memo = memo.substring(2, memo.length() - 2);
						model.setMemo(memo);
					}
				}
				rtn = parentNode;
			}
		}
		
		return rtn;
	}

}

/* Stand-in for the JD Edwards class of this name (the server's client libraries are not available here). */
package com.jdedwards.system.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import standin.StandInDatabase;

/**
 * Answers one XML List request (CreateList, GetGroup, DeleteList) from the stand-in database
 * instead of a server.
 */
public class XMLRequest {

	private record OpenList(String table, List<Map<String, String>> rows) {
	}

	/** Stands for the server's list repository: the rows of each open list, under its handle. */
	private static final Map<String, OpenList> LISTS = new ConcurrentHashMap<>();
	private static final AtomicInteger HANDLES = new AtomicInteger();
	private static final String SESSION = UUID.randomUUID().toString();
	private static final Map<String, String> OPERATORS = Map.of("EQ", "=", "NE", "<>", "GT", ">");

	private final String xml;

	/**
	 * The server name and port are ignored in this stub, unlike the JD Edwards class, which sends
	 * the XML to the server at that name and port.
	 */
	public XMLRequest(String serverName, int serverPort, String xml) {
		this.xml = xml;
	}

	/** The reply; a failed request gives a non-zero returnCode with the message as its text. */
	public String execute() throws Exception {
		Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = (Element) reply.appendChild(reply.createElement("jdeResponse"));
		root.setAttribute("session", SESSION);
		Element returnCode = append(root, "returnCode");
		returnCode.setAttribute("code", "0");
		try {
			Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			Element action = (Element) request.getElementsByTagName("ACTION").item(0);
			switch (action.getAttribute("TYPE")) {
			case "CreateList" -> createList(action, root);
			case "GetGroup" -> getGroup(action, root);
			case "DeleteList" -> openList(action, true);
			default -> throw new IllegalArgumentException("Unknown action " + action.getAttribute("TYPE"));
			}
		} catch (Exception e) {
			returnCode.setAttribute("code", "1");
			returnCode.setTextContent(e.getMessage());
		}
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(out));
		return out.toString();
	}

	private static void createList(Element action, Element root) throws SQLException {
		String table = attribute(action, "TABLE_NAME", "VALUE");
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table));
		List<String> values = new ArrayList<>();
		NodeList clauses = action.getElementsByTagName("CLAUSE");
		for (int i = 0; i < clauses.getLength(); i++) {
			Element clause = (Element) clauses.item(i);
			String operator = OPERATORS.get(attribute(clause, "OPERATOR", "TYPE"));
			if (operator == null) {
				throw new IllegalArgumentException("Unknown operator " + attribute(clause, "OPERATOR", "TYPE"));
			}
			sql.append(i == 0 ? " WHERE " : " AND ").append(quote(attribute(clause, "COLUMN", "ALIAS")))
					.append(' ').append(operator).append(" ?");
			values.add(attribute(clause, "LITERAL", "VALUE"));
		}
		Element sequencing = (Element) action.getElementsByTagName("DATA_SEQUENCING").item(0);
		NodeList order = sequencing == null ? null : sequencing.getElementsByTagName("COLUMN");
		for (int i = 0; order != null && i < order.getLength(); i++) {
			sql.append(i == 0 ? " ORDER BY " : ", ").append(quote(((Element) order.item(i)).getAttribute("ALIAS")));
		}

		List<Map<String, String>> rows = new ArrayList<>();
		try (PreparedStatement statement = StandInDatabase.connection().prepareStatement(sql.toString())) {
			for (int i = 0; i < values.size(); i++) {
				statement.setString(i + 1, values.get(i));
			}
			try (ResultSet rs = statement.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					Map<String, String> row = new LinkedHashMap<>();
					for (int c = 1; c <= meta.getColumnCount(); c++) {
						row.put(meta.getColumnLabel(c), rs.getString(c));
					}
					rows.add(row);
				}
			}
		}
		String handle = Integer.toString(HANDLES.incrementAndGet());
		LISTS.put(handle, new OpenList(table, rows));
		append(root, "HANDLE").setTextContent(handle);
	}

	/** Rows FROM..TO of the list, to its end when there is no TO. */
	private static void getGroup(Element action, Element root) {
		OpenList list = openList(action, false);
		int size = list.rows().size();
		Element toElement = (Element) action.getElementsByTagName("TO").item(0);
		int to = toElement == null ? size : Math.min(Integer.parseInt(toElement.getAttribute("VALUE")), size);
		int from = Math.min(Integer.parseInt(attribute(action, "FROM", "VALUE")) - 1, to);
		List<Map<String, String>> group = list.rows().subList(from, to);

		Element handle = append(root, "HANDLE");
		handle.setAttribute("FETCHEDROWS", Integer.toString(group.size()));
		handle.setTextContent(attribute(action, "HANDLE", "VALUE"));
		for (Map<String, String> row : group) {
			Element format = append(root, "FORMAT");
			format.setAttribute("NAME", list.table());
			row.forEach((alias, value) -> {
				Element column = append(format, "COLUMN");
				column.setAttribute("ALIAS", alias);
				column.setTextContent(value);
			});
		}
	}

	private static OpenList openList(Element action, boolean delete) {
		String handle = attribute(action, "HANDLE", "VALUE");
		OpenList list = delete ? LISTS.remove(handle) : LISTS.get(handle);
		if (list == null) {
			throw new IllegalArgumentException("Unknown handle " + handle);
		}
		return list;
	}

	private static String attribute(Element parent, String tag, String name) {
		return ((Element) parent.getElementsByTagName(tag).item(0)).getAttribute(name);
	}

	private static Element append(Element parent, String tag) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(tag));
	}

	private static String quote(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}
}

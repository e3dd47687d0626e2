/* Part of the business-services foundation stand-in: the database service that the stand-in's Context hands out. */
package oracle.e1.bssvfoundation.services;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.e1.bssvfoundation.base.IContext;
import oracle.e1.bssvfoundation.connection.IConnection;
import oracle.e1.bssvfoundation.util.MathNumeric;

/** Runs each select on the connection's database, with the where values as parameters. */
public class DBService implements IDBService {

	private static final Set<String> OPERATORS = Set.of("=", ">", "<>");

	@Override
	public BSSVDBResultSet select(IContext context, IConnection connection, String table, String type,
			boolean distinct, long maxRows, BSSVDBField[] fields, BSSVDBSortField[] sort,
			BSSVDBWhereClauseBuilder where) throws SQLException {
		StringBuilder sql = new StringBuilder(distinct ? "SELECT DISTINCT " : "SELECT ");
		for (int i = 0; i < fields.length; i++) {
			sql.append(i == 0 ? "" : ", ").append(column(fields[i]));
		}
		sql.append(" FROM ").append(quote(table));
		BSSVDBWhereField[] whereFields = where == null ? new BSSVDBWhereField[0] : where.fields;
		for (int i = 0; i < whereFields.length; i++) {
			if (!OPERATORS.contains(whereFields[i].operator)) {
				throw new SQLException("Unknown operator " + whereFields[i].operator);
			}
			sql.append(i == 0 ? " WHERE " : " AND ").append(column(whereFields[i].field)).append(' ')
					.append(whereFields[i].operator).append(" ?");
		}
		for (int i = 0; sort != null && i < sort.length; i++) {
			sql.append(i == 0 ? " ORDER BY " : ", ").append(column(sort[i].field));
		}

		List<BSSVDBFieldMap> rows = new ArrayList<>();
		try (PreparedStatement statement = connection.getJdbcConnection().prepareStatement(sql.toString())) {
			for (int i = 0; i < whereFields.length; i++) {
				Object value = whereFields[i].value;
				statement.setObject(i + 1, value instanceof MathNumeric ? new BigDecimal(value.toString()) : value);
			}
			if (maxRows > 0) {
				statement.setMaxRows((int) maxRows);
			}
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					Map<String, Object> row = new HashMap<>();
					for (int c = 0; c < fields.length; c++) {
						Object value = rs.getObject(c + 1);
						row.put(fields[c].name, value instanceof Number ? new MathNumeric(rs.getBigDecimal(c + 1)) : value);
					}
					rows.add(new BSSVDBFieldMap(row));
				}
			}
		}
		return new BSSVDBResultSet(rows.toArray(new BSSVDBFieldMap[0]));
	}

	/** TABLE.ALIAS as a quoted SQL column. */
	private static String column(BSSVDBField field) {
		int dot = field.name.indexOf('.');
		return quote(field.name.substring(0, dot)) + '.' + quote(field.name.substring(dot + 1));
	}

	private static String quote(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}
}

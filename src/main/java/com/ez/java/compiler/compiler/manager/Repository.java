package com.ez.java.compiler.compiler.manager;

import com.ez.analysis.db.service.ProjectManager;
import com.ez.java.compiler.mem.EZJReferableKind;
import com.ez.java.compiler.mem.EZJScopeKind;
import com.ez.workspace.utils.EclipseProjectsUtils;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The repository database of a compile session: one connection, its statements and the rows the
 * compiler writes, finds and deletes. Packages and binary elements are shared by every project of
 * the database; the other rows belong to a file of a project.
 */
class Repository implements AutoCloseable {

	/**
	 * the rows of a file (the argument a file id), of a project (a project id), of files without row (no argument;
	 * the list is never empty, so that rows of no file, the shared packages and binary elements, are kept), of the
	 * Java files of a project that the JSP compiler did not write (a project id)
	 */
	static final String ONE_FILE = "= ?"; //$NON-NLS-1$
	/**
	 * Every selector takes the file or project id as its only parameter, except NO_FILE, which
	 * takes none.
	 */
	static final String PROJECT_FILES = "IN (SELECT fileid FROM files WHERE projectid = ?)"; //$NON-NLS-1$
	static final String COMPILED_FILES = "IN (SELECT fileid FROM files WHERE projectid = ? AND kind = 1 AND generated = 0)"; //$NON-NLS-1$
	static final String NO_FILE = "NOT IN (SELECT fileid FROM files UNION SELECT -1)"; //$NON-NLS-1$

	/**
	 * The %s receives one of the selectors above.
	 */
	private static final String EXPRESSIONS_OF = "(SELECT expressionid FROM expressions WHERE fileid %s)"; //$NON-NLS-1$
	private static final String REFERABLES_OF = "(SELECT referableid FROM referables WHERE fileid %s)"; //$NON-NLS-1$
	private static final String STATEMENTS_OF = "(SELECT statementid FROM javastatements WHERE fileid %s)"; //$NON-NLS-1$

	/** children first */
	private static final String[] DELETES = {
		"DELETE FROM refnames WHERE referenceid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM refarguments WHERE referenceid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM reftypearguments WHERE referenceid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM elementvalues WHERE annotationid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM arrayvariableinitializers WHERE arrayinitializerid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM modjavaannotations WHERE annotationid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM allocationexpressions WHERE expressionid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM literalexpressions WHERE expressionid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM castexpressions WHERE expressionid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM iofexpressions WHERE expressionid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM binaryexpressions WHERE expressionid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM unaryexpressions WHERE expressionid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM condexpressions WHERE expressionid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM arrayaccessexpressions WHERE expressionid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM javaannotations WHERE expressionid IN " + EXPRESSIONS_OF, //$NON-NLS-1$
		"DELETE FROM referrences WHERE fileid %s", //$NON-NLS-1$
		"DELETE FROM expressions WHERE fileid %s", //$NON-NLS-1$
		"DELETE FROM extensions WHERE structureid IN " + REFERABLES_OF, //$NON-NLS-1$
		"DELETE FROM implementations WHERE structureid IN " + REFERABLES_OF, //$NON-NLS-1$
		"DELETE FROM fields WHERE structureid IN " + REFERABLES_OF, //$NON-NLS-1$
		"DELETE FROM formalparameters WHERE functionid IN " + REFERABLES_OF, //$NON-NLS-1$
		"DELETE FROM metadata WHERE metadataid IN (SELECT metadataid FROM structures WHERE referableid IN " + REFERABLES_OF + ")", //$NON-NLS-1$ //$NON-NLS-2$
		"DELETE FROM structures WHERE referableid IN " + REFERABLES_OF, //$NON-NLS-1$
		"DELETE FROM functions WHERE referableid IN " + REFERABLES_OF, //$NON-NLS-1$
		"DELETE FROM variables WHERE referableid IN " + REFERABLES_OF, //$NON-NLS-1$
		"DELETE FROM modifiers WHERE fileid %s", //$NON-NLS-1$
		"DELETE FROM comments WHERE fileid %s", //$NON-NLS-1$
		"DELETE FROM blocks WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM localstatements WHERE blockid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM localvariables WHERE blockid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM localstructures WHERE blockid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM expressionstatements WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM ifstatements WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM forstatements WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM initvariables WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM initexpressions WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM updateexpressions WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM dowhilestatements WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM trystatements WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM catchblocks WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM switchstatements WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM caseblocks WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM returnedorthrown WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM assertstatements WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM labeledstatements WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM synchronizedstatements WHERE statementid IN " + STATEMENTS_OF, //$NON-NLS-1$
		"DELETE FROM javastatements WHERE fileid %s", //$NON-NLS-1$
		"DELETE FROM metadata WHERE fileid %s", //$NON-NLS-1$
		"DELETE FROM referables WHERE fileid %s", //$NON-NLS-1$
		"DELETE FROM files WHERE fileid %s", //$NON-NLS-1$
	};

	/**
	 * outerid and scopekind are what types() climbs to build a binary name.
	 */
	private static final String STRUCTURES = "SELECT s.referableid, s.sname, s.outerid, p.qname, s.scopekind FROM structures s " //$NON-NLS-1$
			+ "INNER JOIN referables r ON r.referableid = s.referableid INNER JOIN packages p ON p.referableid = s.packageid " //$NON-NLS-1$
			+ "WHERE r.fileid %s"; //$NON-NLS-1$

	private static final String FIELDS = "SELECT f.structureid, v.vname, v.referableid FROM fields f INNER JOIN variables v ON v.referableid = f.variableid " //$NON-NLS-1$
			+ "INNER JOIN referables r ON r.referableid = v.referableid WHERE r.fileid %s"; //$NON-NLS-1$

	/** the functions with their parameters' types: a row a parameter, one row without parameter for a function without */
	private static final String FUNCTIONS = "SELECT f.structureid, f.fname, f.referableid, p.sequence, t.referableid, t.dimension, b.qname FROM functions f " //$NON-NLS-1$
			+ "INNER JOIN referables r ON r.referableid = f.referableid LEFT JOIN formalparameters p ON p.functionid = f.referableid " //$NON-NLS-1$
			+ "LEFT JOIN variables v ON v.referableid = p.variableid LEFT JOIN referrences t ON t.referenceid = v.typeid " //$NON-NLS-1$
			+ "LEFT JOIN binaryelements b ON b.referableid = t.referableid WHERE r.fileid %s ORDER BY f.referableid, p.sequence"; //$NON-NLS-1$

	private final Connection conn;

	/**
	 * Statements are cached by their SQL text and reused across calls. They are closed with the
	 * connection.
	 */
	private final Map<String, PreparedStatement> statements = new HashMap<String, PreparedStatement>();

	/** package or binary element qualified name to its referable id */
	private final Map<String, Integer> shared = new HashMap<String, Integer>();

	/**
	 * Opens the repository of the settings; on SQL Server the settings' database is made the current one.
	 */
	Repository(RepositorySettings settings) throws Exception {
		// The driver is loaded by name and registered, so DriverManager finds it even if its own
		// class loader cannot.
		DriverManager.registerDriver((Driver) Class.forName(settings.getDriver()).getDeclaredConstructor().newInstance());
		conn = DriverManager.getConnection(settings.getJDBCConnectionString(), settings.getUser(), settings.getPass());
		if ("sqlServer".equalsIgnoreCase(settings.getDBServerType())) { //$NON-NLS-1$
			try (Statement st = conn.createStatement()) {
				st.execute("USE " + settings.getDBName()); //$NON-NLS-1$
			}
		}
		// Nothing is stored until commit(). Each call of the manager decides where a unit of work
		// ends.
		conn.setAutoCommit(false);
	}

	private PreparedStatement statement(String sql, boolean keys) throws SQLException {
		PreparedStatement ps = statements.get(sql);
		if (ps == null) {
			ps = keys ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : conn.prepareStatement(sql);
			statements.put(sql, ps);
		}
		return ps;
	}

	private static void bind(PreparedStatement ps, Object... args) throws SQLException {
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			if (a == null) {
				// Every null is bound as an SQL INTEGER null.
				ps.setNull(i + 1, Types.INTEGER);
			} else if (a instanceof Boolean) {
				ps.setBoolean(i + 1, (Boolean) a);
			} else {
				ps.setObject(i + 1, a);
			}
		}
	}

	/** Runs an update. */
	void exec(String sql, Object... args) throws SQLException {
		PreparedStatement ps = statement(sql, false);
		bind(ps, args);
		ps.executeUpdate();
	}

	/** Inserts a row in a table whose key is an identity; returns the key. */
	int insert(String sql, Object... args) throws SQLException {
		PreparedStatement ps = statement(sql, true);
		bind(ps, args);
		ps.executeUpdate();
		try (ResultSet rs = ps.getGeneratedKeys()) {
			// Exactly one generated key is expected, the identity of the row just inserted.
			rs.next();
			return rs.getInt(1);
		}
	}

	/** The rows of a query, each as an array of its columns. */
	List<Object[]> query(String sql, Object... args) throws SQLException {
		PreparedStatement ps = statement(sql, false);
		bind(ps, args);
		List<Object[]> rows = new ArrayList<Object[]>();
		try (ResultSet rs = ps.executeQuery()) {
			// Rows are copied out before returning. Callers then run other statements, which may
			// reuse this cached statement, while looping over the result.
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	void commit() throws SQLException {
		conn.commit();
	}

	/** Undoes what was not committed; the packages and binary elements met since are looked up again. */
	void rollback() {
		shared.clear();
		try {
			conn.rollback();
		} catch (SQLException e) {
			// the connection is closed after a failed session anyway
		}
	}

	/**
	 * The Java project row of that name and of the workspace project's sid (a row stored without a
	 * sid takes it); it is inserted when missing, its path is set when it has none.
	 */
	int project(String name, String path) throws SQLException {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		String sid = p.exists() ? EclipseProjectsUtils.getProjectSid(p) : null;
		// Without a sid, only rows without a sid match. Among the rows that match, the first after
		// the ordering is used.
		List<Object[]> rows = sid == null ? query("SELECT id FROM projects WHERE name = ? AND type = ? AND sid IS NULL ORDER BY id", name, ProjectManager.JAVA_PROJECT) //$NON-NLS-1$
				: query("SELECT id FROM projects WHERE name = ? AND type = ? AND (sid = ? OR sid IS NULL) ORDER BY sid DESC, id", name, ProjectManager.JAVA_PROJECT, sid); //$NON-NLS-1$
		if (rows.isEmpty()) {
			return insert("INSERT INTO projects (name, sid, type, path) VALUES (?, ?, ?, ?)", name, sid, ProjectManager.JAVA_PROJECT, path); //$NON-NLS-1$
		}
		int id = ((Number) rows.get(0)[0]).intValue();
		if (sid != null) {
			// A row without a sid takes this project's sid.
			exec("UPDATE projects SET sid = ? WHERE id = ? AND sid IS NULL", sid, id); //$NON-NLS-1$
		}
		// An existing path is never overwritten.
		exec("UPDATE projects SET path = ? WHERE id = ? AND path IS NULL", path, id); //$NON-NLS-1$
		return id;
	}

	/** A new referable of that kind in that file (null for none). */
	int referable(EZJReferableKind kind, Integer fileId) throws SQLException {
		// The enum's ordinal is what is stored, so reordering EZJReferableKind changes the meaning
		// of stored rows.
		return insert("INSERT INTO referables (referablekind, fileid) VALUES (?, ?)", kind.ordinal(), fileId); //$NON-NLS-1$
	}

	/** The package of that qualified name ("@" for the default package), inserted when missing. */
	int packageId(String qname) throws SQLException {
		return shared("packages", qname, null, EZJReferableKind.PACKAGE); //$NON-NLS-1$
	}

	/** The binary element (a type from outside the project) of that qualified name, inserted when missing. */
	int binaryElement(String qname, boolean primitive) throws SQLException {
		return shared("binaryelements", qname, primitive, EZJReferableKind.BINARY_ELEMENT); //$NON-NLS-1$
	}

	private int shared(String table, String qname, Boolean primitive, EZJReferableKind kind) throws SQLException {
		// The table prefix keeps a package and a binary element of the same name apart in the
		// cache.
		String key = table + ':' + qname;
		Integer id = shared.get(key);
		if (id == null) {
			List<Object[]> rows = query("SELECT referableid FROM " + table + " WHERE qname = ?", qname); //$NON-NLS-1$ //$NON-NLS-2$
			if (rows.isEmpty()) {
				id = referable(kind, null);
				if (primitive == null) {
					// A null primitive flag is what marks a package.
					exec("INSERT INTO packages (referableid, qname) VALUES (?, ?)", id, qname); //$NON-NLS-1$
				} else {
					exec("INSERT INTO binaryelements (referableid, qname, isPrimitive) VALUES (?, ?, ?)", id, qname, primitive); //$NON-NLS-1$
				}
			} else {
				id = ((Number) rows.get(0)[0]).intValue();
			}
			shared.put(key, id);
		}
		return id;
	}

	/**
	 * The types declared in a file or a project that other files can name (no local or anonymous
	 * ones), by binary name ("a.b.Outer$Inner", an enum constant as a member of its enum), their
	 * fields ("a.b.Outer#field") and their methods and constructors, by the erased types of their
	 * parameters ("a.b.Outer#m(int[],java.lang.String,a.b.Outer$Inner)", "?" for a type variable or
	 * a type that does not resolve).
	 * @param files ONE_FILE or PROJECT_FILES
	 */
	Map<String, Integer> structures(String files, int id) throws SQLException {
		Map<Integer, String> names = types(files, id);
		Map<String, Integer> result = new HashMap<String, Integer>();
		for (Map.Entry<Integer, String> e : names.entrySet()) {
			result.put(e.getValue(), e.getKey());
		}
		for (Object[] row : query(String.format(FIELDS, files), id)) {
			String type = names.get(((Number) row[0]).intValue());
			if (type != null) {
				// A field key is "a.b.Outer#field". Fields of types without a binary name are
				// skipped.
				result.put(type + '#' + row[1], ((Number) row[2]).intValue());
			}
		}
		Map<Integer, StringBuilder> functions = new LinkedHashMap<Integer, StringBuilder>();
		for (Object[] row : query(String.format(FUNCTIONS, files), id)) {
			// A function whose owner has no binary name is skipped, local types and those nested
			// in them among them.
			String type = row[0] == null ? null : names.get(((Number) row[0]).intValue());
			if (type != null) {
				// The first row of a function starts its key, "a.b.Outer#m(".
				StringBuilder key = functions.computeIfAbsent(((Number) row[2]).intValue(), k -> new StringBuilder(type).append('#').append(row[1]).append('('));
				if (row[3] != null) {
					// A binary element's name comes first, then a project type's binary name, and
					// "?" when neither resolves.
					String parameter = row[6] != null ? (String) row[6] : row[4] == null ? "?" : typeName(((Number) row[4]).intValue(), names); //$NON-NLS-1$
					// A comma goes before every parameter but the first. A dimension of 2 on "int"
					// gives "int[][]".
					key.append(key.charAt(key.length() - 1) == '(' ? "" : ",").append(parameter) //$NON-NLS-1$ //$NON-NLS-2$
							.append("[]".repeat(row[5] == null ? 0 : ((Number) row[5]).intValue())); //$NON-NLS-1$
				}
			}
		}
		for (Map.Entry<Integer, StringBuilder> e : functions.entrySet()) {
			// A function without parameters ends as "a.b.Outer#m()".
			result.put(e.getValue().append(')').toString(), e.getKey());
		}
		return result;
	}

	/** The binary name of a type of the project; the names of the types of its file join names. */
	private String typeName(int type, Map<Integer, String> names) throws SQLException {
		// A type of another file loads that file's names into names, so later parameters of the
		// same file need no query.
		if (!names.containsKey(type)) {
			for (Object[] row : query("SELECT fileid FROM referables WHERE referableid = ?", type)) { //$NON-NLS-1$
				names.putAll(types(ONE_FILE, ((Number) row[0]).intValue()));
			}
		}
		return names.getOrDefault(type, "?"); //$NON-NLS-1$
	}

	/** The binary names of the types declared in a file or a project that other files can name, by referable id. */
	private Map<Integer, String> types(String files, int id) throws SQLException {
		Map<Integer, Object[]> byId = new HashMap<Integer, Object[]>();
		for (Object[] row : query(String.format(STRUCTURES, files), id)) {
			byId.put(((Number) row[0]).intValue(), row);
		}
		Map<Integer, String> names = new HashMap<Integer, String>();
		for (Map.Entry<Integer, Object[]> e : byId.entrySet()) {
			StringBuilder name = new StringBuilder();
			Object[] row = e.getValue();
			// The name is built outward through outerid. Reaching a BLOCK scope, or an outer
			// missing from byId, leaves the type unnamed.
			while (row != null && ((Number) row[4]).intValue() != EZJScopeKind.BLOCK.ordinal()) {
				// Inner inside Outer gives "Outer$Inner", and the FILE scope then adds the
				// package.
				name.insert(0, name.length() == 0 ? "" : "$").insert(0, row[1]); //$NON-NLS-1$ //$NON-NLS-2$
				if (((Number) row[4]).intValue() == EZJScopeKind.FILE.ordinal()) {
					String pkg = (String) row[3];
					names.put(e.getKey(), "@".equals(pkg) ? name.toString() : pkg + '.' + name); //$NON-NLS-1$
					break;
				}
				row = row[2] == null ? null : byId.get(((Number) row[2]).intValue());
			}
		}
		return names;
	}

	/**
	 * Deletes the rows of files; the references of other files to their declarations are cleared.
	 * @param files ONE_FILE, PROJECT_FILES or NO_FILE (the rows left by a files row deleted by others)
	 * @param links true to return the references that named their types, so that they can name the
	 *        types of a new version of the file
	 * @return the references to each type, field, method and constructor that other files can name, by its key of structures()
	 */
	Map<String, List<Integer>> delete(String files, boolean links, Object... id) throws SQLException {
		Map<String, List<Integer>> result = new HashMap<String, List<Integer>>();
		if (links) {
			// Collecting links needs an Integer id, so it cannot be used with NO_FILE.
			for (Map.Entry<String, Integer> type : structures(files, (Integer) id[0]).entrySet()) {
				List<Integer> references = new ArrayList<Integer>();
				// These references are read before the update below sets their referableid to
				// null.
				for (Object[] row : query("SELECT referenceid FROM referrences WHERE referableid = ?", type.getValue())) { //$NON-NLS-1$
					references.add(((Number) row[0]).intValue());
				}
				result.put(type.getKey(), references);
			}
		}
		// Other files' references are unlinked before the referables go. They stay as unresolved
		// rows, which is what dependents() looks for.
		exec("UPDATE referrences SET referableid = NULL WHERE referableid IN " + String.format(REFERABLES_OF, files), id); //$NON-NLS-1$
		for (String sql : DELETES) {
			// Every statement gets the same arguments, because each holds exactly one selector.
			// The files rows go last, since the selectors read files.
			exec(String.format(sql, files), id);
		}
		return result;
	}

	@Override
	public void close() {
		try {
			// A failure to close is ignored, and the connection is not used again.
			conn.close();
		} catch (SQLException e) {
			// nothing more to do with it
		}
	}
}

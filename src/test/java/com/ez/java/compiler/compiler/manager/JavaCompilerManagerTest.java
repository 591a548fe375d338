/*
 * Compiles small Java projects into each project's own repository and checks the rows through the
 * readers and SQL that the graphs and reports use. The nested Compiler drives one session at a
 * time: run puts the units into its settings, starts the session and waits on its own monitor,
 * while reportProgress collects each ended task report and wakes it; ok then requires one DONE
 * status per unit. Each test uses a project name of its own, which also names its repository, and
 * later sessions of one Compiler see the rows earlier ones wrote.
 */
package com.ez.java.compiler.compiler.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.compiler.batch.BatchCompiler;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.compiler.CompileError;
import com.ez.compiler.EventReport;
import com.ez.compiler.Task;
import com.ez.java.compiler.mem.EZJExpressionKind;
import com.ez.java.compiler.mem.EZJReferableKind;
import com.ez.java.compiler.mem.EZJReferenceContext;
import com.ez.java.compiler.mem.EZJStatementKind;
import com.ez.java.project.graphs.rao.AllClassesRAO;
import com.ez.java.project.graphs.rao.ExtendsRAO;
import com.ez.java.project.graphs.rao.ImplementsRAO;
import com.ez.java.project.graphs.rao.ImportInheritModel;
import com.ez.java.project.graphs.rao.ImportInheritObject;
import com.ez.java.project.graphs.rao.ImportsRAO;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.java.project.reports.metrics.McCabeCalculationRAO;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;

@RunWith(InEclipse.class)
public class JavaCompilerManagerTest {

	/**
	 * Base has a public method calling a private one and a protected field; Circle inherits both,
	 * and later tests look for references to them.
	 */
	private static final String BASE = "package a;\n\n/** The base. */\npublic class Base {\n\tprotected int count;\n\n\tpublic void run() {\n\t\tstep(1);\n\t}\n\n"
			+ "\tprivate void step(int n) {\n\t\tcount += n;\n\t}\n}\n";

	private static final String SHAPE = "package a;\n\npublic interface Shape {\n\tdouble area();\n}\n";

	/**
	 * Circle extends Base, implements Shape, has single-type and on-demand imports, a member class
	 * Inner, a cast to double and calls through this and through a field;
	 * buildWritesWhatTheReadersQuery asserts each of these.
	 */
	private static final String CIRCLE = "package b;\n\nimport a.Base;\nimport a.Shape;\nimport java.util.*;\n\n// a circle\n"
			+ "public class Circle extends Base implements Shape {\n\tprivate List<String> names = new ArrayList<String>();\n\n"
			+ "\tpublic double area() {\n\t\tthis.run();\n\t\tnames.add(\"r\");\n\t\treturn (double) Math.PI;\n\t}\n\n\tclass Inner {\n\t}\n}\n";

	/**
	 * Flow holds the statement kinds that the complexity and body queries count, nested
	 * expressions for the expression trees, and the JPA annotations for the entity, table and
	 * named query readers; it compiles only with those annotation types on the classpath, which
	 * flow provides.
	 */
	private static final String FLOW = "package c;\n\nimport javax.persistence.*;\n\n@Entity\n@Table(name = \"T\")\n"
			+ "@NamedQueries({ @NamedQuery(name = \"q\", query = \"select x from T x\") })\npublic class Flow {\n\tprivate int[] a = { 1, 2 };\n\n"
			+ "\tpublic int run(int n, boolean b) {\n\t\tint x = 0, y = 1;\n\t\tif (n > 0) {\n\t\t\tx = n;\n\t\t} else if (n < -5) {\n\t\t\tx = -n;\n\t\t}\n"
			+ "\t\tfor (int i = 0; i < a.length; i++) {\n\t\t\ta[i % 2] += i;\n\t\t}\n\t\tfor (int v : a) {\n\t\t\tx += v;\n\t\t}\n"
			+ "\t\twhile (x > 10) {\n\t\t\tx--;\n\t\t}\n\t\tdo {\n\t\t\ty++;\n\t\t} while (y < 3);\n"
			+ "\t\tswitch (n) {\n\t\tcase 1:\n\t\tcase 2:\n\t\t\tx = 2;\n\t\t\tbreak;\n\t\tdefault:\n\t\t\tx = 3;\n\t\t}\n"
			+ "\t\ttry {\n\t\t\tx = a[n];\n\t\t} catch (RuntimeException e) {\n\t\t\tx = b ? x + y + n : -x;\n\t\t} finally {\n\t\t\ty = 0;\n\t\t}\n"
			+ "\t\tclass Local {\n\t\t}\n\t\tRunnable r = new Runnable() {\n\t\t\tpublic void run() {\n\t\t\t}\n\t\t};\n\t\treturn x;\n\t}\n}\n";

	/** the statements, local variables and local classes of a method's body, as the call graph reads them */
	private static final String STATEMENTS_PER_METHOD = "SELECT functions.typeid, localstatements.blockid, javastatements.statementid, javastatements.statementkind, expressionstatements.expressionid, NULL AS variableid, NULL AS structureid "
			+ "FROM javastatements INNER JOIN localstatements ON javastatements.statementid = localstatements.statementid INNER JOIN functions ON localstatements.blockid = functions.bodyid "
			+ "LEFT OUTER JOIN expressionstatements ON localstatements.statementid = expressionstatements.statementid "
			+ "WHERE (functions.referableid = ?) " + "UNION " + "SELECT DISTINCT functions.typeid, blocks.statementid AS blockid, NULL AS statementid, NULL AS statementkind, "
			+ "NULL AS expressionid, localvariables.variableid, NULL AS structureid "
			+ "FROM localvariables LEFT OUTER JOIN blocks ON localvariables.blockid = blocks.statementid INNER JOIN functions ON blocks.statementid = functions.bodyid "
			+ "WHERE (functions.referableid = ?) " + "UNION SELECT DISTINCT functions.typeid, blocks.statementid AS blockid, NULL AS statementid, NULL AS statementkind, "
			+ "NULL AS expressionid, NULL AS variableid, localstructures.structureid "
			+ "FROM blocks  RIGHT OUTER JOIN localstructures ON blocks.statementid = localstructures.blockid INNER JOIN functions ON blocks.statementid = functions.bodyid "
			+ "WHERE (functions.referableid = ?)";

	/** the parts of a for statement, as the call graph reads them */
	private static final String FOR_DETAILS = "SELECT forstatements.expressionid, forstatements.thestatementid, javastatements.statementkind, NULL AS variableid, NULL AS initid, NULL AS updateid FROM javastatements INNER JOIN forstatements ON javastatements.statementid = forstatements.thestatementid WHERE (forstatements.statementid = ?) "
			+ "UNION SELECT NULL AS expressionid, NULL AS thestatementid, NULL AS statementkind, initvariables.variableid,  NULL AS initid, NULL AS updateid FROM initvariables LEFT OUTER JOIN forstatements ON initvariables.statementid = forstatements.statementid WHERE (forstatements.statementid = ?) "
			+ "UNION SELECT NULL AS expressionid, NULL AS thestatementid, NULL AS statementkind, NULL AS variableid, initexpressions.initid, NULL AS updateid FROM initexpressions LEFT OUTER JOIN forstatements ON initexpressions.statementid = forstatements.statementid WHERE (forstatements.statementid = ?) "
			+ "UNION SELECT NULL AS expressionid, NULL AS thestatementid, NULL AS statementkind, NULL AS variableid, NULL AS initid, updateexpressions.updateid FROM updateexpressions LEFT OUTER JOIN forstatements ON updateexpressions.statementid = forstatements.statementid  WHERE (forstatements.statementid = ?)";

	/** A compiler whose sessions the test waits for, as the builder does. */
	private static class Compiler extends JavaCompilerManager {
		/** the reports of the tasks that ended */
		private final List<EventReport> ends = new ArrayList<EventReport>();

		/** the name of the task whose start stops the session */
		private String stopAt;

		/**
		 * The repository settings come from the project, so the session writes into the repository
		 * that Repositories.settings made for it; the classpath starts empty and flow replaces it.
		 */
		Compiler(IProject p) {
			settings = new CompileSessionSettings();
			settings.addSessionParameter("projectName", p.getName());
			settings.addSessionParameter("projectPath", p.getLocation().toString());
			settings.addSessionParameter("classpath", "");
			settings.addSessionParameter("tabWidth", "1");
			settings.setDatabaseSettings(DBConnection.getRepositorySettings(p, null, null));
		}

		/** Runs a session until its tasks ended or one was canceled; returns the statuses of the ended tasks. */
		synchronized String run(int operation, List<JavaUnit> units) throws InterruptedException {
			// Units and ends are cleared first, so a reused Compiler compiles only this call's
			// units and counts only this session's reports.
			settings.setCompilationOperation(operation);
			((CompileSessionSettings) settings).clearAllUnits();
			((CompileSessionSettings) settings).addCompileUnits(units);
			ends.clear();
			// The task count comes from the started session; the loop then waits until that many
			// reports ended, any status reads canceled, or one minute passed, so a hung session
			// returns a short status string that ok rejects instead of blocking the test.
			int tasks = start().getTasks().size();
			long deadline = System.currentTimeMillis() + 60000;
			// wait releases this monitor, which the synchronized reportProgress needs; its
			// one-second timeout lets the deadline be checked even when no report comes.
			while (ends.size() < tasks && !status().contains("=" + Task.CANCELED) && System.currentTimeMillis() < deadline) {
				wait(1000);
			}
			return status();
		}

		void ok(int operation, List<JavaUnit> units) throws InterruptedException {
			// Counts DONE statuses: writing d for Task.DONE, "Base=d Shape=d Circle=d" split on
			// "=d" with limit -1 keeps the trailing empty piece, giving four pieces and so 3,
			// which must equal the unit count.
			assertEquals(units.size(), run(operation, units).split("=" + Task.DONE, -1).length - 1);
		}

		/**
		 * Name=status of each ended task, in arrival order and space separated, e.g. the string
		 * stopEndsTheSessionWithTheNextTaskCanceled asserts.
		 */
		private String status() {
			StringBuilder b = new StringBuilder();
			for (EventReport r : ends) {
				b.append(r.getTask().getName()).append('=').append(r.getTask().getStatus()).append(' ');
			}
			return b.toString().trim();
		}

		@Override
		public synchronized void reportProgress(EventReport report) {
			// Started reports are not collected; only the start of the task named stopAt calls
			// stop, so that task has begun when the session is stopped.
			if (report.getTask().getStatus() == Task.STARTED) {
				if (report.getTask().getName().equals(stopAt)) {
					stop();
				}
			} else {
				// Any other status counts as ended, and notifyAll wakes run to check its loop
				// again.
				ends.add(report);
				notifyAll();
			}
		}
	}

	/** A project with the three units, in a repository of its own. */
	private static IProject project(String name) throws Exception {
		// Three sources in two packages, so Circle's imports and supertypes cross a package
		// boundary.
		IProject p = Workspaces.project(name);
		Workspaces.file(p, "src/a/Base.java", BASE);
		Workspaces.file(p, "src/a/Shape.java", SHAPE);
		Workspaces.file(p, "src/b/Circle.java", CIRCLE);
		Repositories.settings(p, name, "sa", "secret");
		return p;
	}

	private static JavaUnit unit(IFile f) throws Exception {
		JavaUnit u = new JavaUnit();
		// Name and path both drop the extension, e.g. src/b/Circle.java gives the name Circle and
		// the path src/b/Circle.
		String path = f.getProjectRelativePath().removeFileExtension().toString();
		u.setName(f.getFullPath().removeFileExtension().lastSegment());
		u.setPathInProject(path);
		u.setProjectName(f.getProject().getName());
		u.setUnitType(1);
		u.setURL(f.getLocation().toFile().toURI().toURL());
		return u;
	}

	@SuppressWarnings("unchecked")
	private static <T> T reader(Class<T> c, Object... args) throws Exception {
		// Uses the first declared constructor, whatever its access, so args must match it; the
		// calls here pass a list of objects, a connection and a server type name.
		Constructor<T> k = (Constructor<T>) c.getDeclaredConstructors()[0];
		k.setAccessible(true);
		return k.newInstance(args);
	}

	private static List<ImportInheritObject> compute(Object reader) throws Exception {
		// Invokes the reader's private computeResultsList, which fills the supertypes or imports
		// of the objects it was given; the tests read those from the objects rather than from the
		// returned list.
		Method m = reader.getClass().getDeclaredMethod("computeResultsList");
		m.setAccessible(true);
		return (List<ImportInheritObject>) m.invoke(reader);
	}

	private static List<String> rows(Connection c, String sql, Object... args) throws Exception {
		List<String> result = new ArrayList<String>();
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			// One argument per ? of the SQL, bound in order.
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Columns are joined by single spaces and SQL NULL reads as "null", e.g. a row
					// (Shape, NULL) gives "Shape null".
					StringBuilder row = new StringBuilder();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						row.append(i > 1 ? " " : "").append(rs.getString(i));
					}
					result.add(row.toString());
				}
			}
		}
		return result;
	}

	private static String classes(Connection c, IFile... files) {
		TreeSet<String> result = new TreeSet<String>();
		// Each class as package.name:kind, with <outer for a member class, e.g.
		// b.Inner:CLASS<Circle; the TreeSet sorts them so the string can be compared whole.
		for (ImportInheritObject o : new AllClassesRAO(Arrays.<IResource> asList(files), c).computeResultsAsList()) {
			result.add(o.getPackage() + "." + o.getName() + ":" + EZJReferableKind.values()[o.getKind()] + (o.getOuterClassName() == null ? "" : "<" + o.getOuterClassName()));
		}
		return result.toString();
	}

	@Test
	public void buildWritesWhatTheReadersQuery() throws Exception {
		IProject p = project("compBuild");
		IFile base = p.getFile("src/a/Base.java"), shape = p.getFile("src/a/Shape.java"), circle = p.getFile("src/b/Circle.java");
		// All three units in one session, so Circle's references to Base and Shape resolve in the
		// same build.
		new Compiler(p).ok(3, Arrays.asList(unit(base), unit(shape), unit(circle)));

		try (Connection c = DBConnection.getConnection(p, null, null)) {
			assertEquals("[a.Base:CLASS, a.Shape:INTERFACE, b.Circle:CLASS, b.Inner:CLASS<Circle]", classes(c, base, shape, circle));

			List<ImportInheritObject> circles = new AllClassesRAO(Arrays.<IResource> asList(circle), c).computeResultsAsList();
			// The reader returns Circle and its member Inner in no fixed order, so the test picks
			// Circle by name.
			ImportInheritObject cls = circles.get(0).getName().equals("Circle") ? circles.get(0) : circles.get(1);
			List<ImportInheritObject> one = Arrays.asList(cls);
			// Each reader fills the chosen object in place; the server type name picks that
			// reader's queries, here the SQL Server ones, while later tests pass hsql.
			compute(reader(ExtendsRAO.class, one, c, "sqlServer"));
			compute(reader(ImplementsRAO.class, one, c, "sqlServer"));
			compute(reader(ImportsRAO.class, one, c, "sqlServer"));
			assertEquals("a.Base", cls.getExtended().get(0).getClassPackage() + "." + cls.getExtended().get(0).getClassName());
			assertEquals("a.Shape", cls.getImplements().get(0).getInterfacePackage() + "." + cls.getImplements().get(0).getInterfaceName());
			TreeSet<String> imports = new TreeSet<String>();
			for (ImportsRAO.IntString i : cls.getImports()) {
				imports.add(i.getImportName() + ":" + EZJReferenceContext.values()[i.getImportKind()]);
			}
			assertEquals("[a.Base:SINGLE_IMPORT, a.Shape:SINGLE_IMPORT, java.util:ONDEMAND_IMPORT]", imports.toString());

			// Subtracting FUNCTION's ordinal minus 2 makes the asserted 2 mean functionkind equals
			// that ordinal for both run and step; the third column is each method's access kind as
			// stored.
			assertEquals("[run 2 0, step 2 2]", rows(c, "SELECT f.fname, f.functionkind - ?, m.accesskind FROM functions f JOIN structures s ON s.referableid = f.structureid "
					+ "JOIN modifiers m ON m.modifiersid = f.modifiersid WHERE s.sname = 'Base' ORDER BY f.fname", EZJReferableKind.FUNCTION.ordinal() - 2).toString());
			// The cast (double) Math.PI is written with a reference to the primitive type double.
			assertEquals("[double TRUE]", rows(c, "SELECT r.refQname, b.isPrimitive FROM castexpressions x JOIN referrences r ON r.referenceid = x.typeid "
					+ "JOIN binaryelements b ON b.referableid = r.referableid").toString());
			// the calls as the dead code report reads them: receiver none or this (context 0)
			assertEquals("[add NAME_INVOCATION names, run THIS this, step null null]", rows(c, "SELECT r.refQname, recv.context, recv.refQname FROM referrences r "
					+ "LEFT JOIN referrences recv ON recv.referenceid = r.receiverid WHERE r.context = 7 ORDER BY r.refQname").toString()
					.replace(" 2 ", " NAME_INVOCATION ").replace(" 0 ", " THIS "));
		}
	}

	/** A project with Flow, compiled with the JPA annotations it names on the classpath. */
	private static IProject flow(String name) throws Exception {
		IProject p = Workspaces.project(name);
		IFile flow = Workspaces.file(p, "src/c/Flow.java", FLOW);
		Repositories.settings(p, name, "sa", "secret");
		// The four annotation types are written as stub sources into a temporary folder and
		// compiled into its bin folder, which becomes the session classpath, so that Flow's
		// annotations can resolve to types.
		File api = Files.createTempDirectory("jpa").toFile();
		String[][] types = { { "Entity", "" }, { "Table", "String name();" }, { "NamedQuery", "String name(); String query();" }, { "NamedQueries", "NamedQuery[] value();" } };
		for (String[] t : types) {
			Files.write(new File(api, t[0] + ".java").toPath(), ("package javax.persistence; public @interface " + t[0] + " { " + t[1] + " }").getBytes());
		}
		// -proc:none skips annotation processing; the stub compile must succeed or the test stops
		// here.
		assertTrue(BatchCompiler.compile("-17 -proc:none -d " + api + "/bin " + api, new PrintWriter(System.out), new PrintWriter(System.err), null));
		Compiler compiler = new Compiler(p);
		// Replaces the empty classpath the constructor set.
		compiler.settings.addSessionParameter("classpath", api + "/bin");
		compiler.ok(3, Arrays.asList(unit(flow)));
		return p;
	}

	@Test
	public void statementsGiveTheComplexityAndTheBodyOfAMethod() throws Exception {
		IProject p = flow("compFlow");
		try (Connection c = DBConnection.getConnection(p, null, null)) {
			// if, else if, for, for each, while and the three labels of the switch (default too)
			assertEquals(9, new McCabeCalculationRAO(c).computeMcCabe("Flow", "src/c/"));
			// the statements, local variables and local classes of the body, as the call graph reads them
			List<String> body = new ArrayList<String>();
			// Flow.run's id, bound to all three ? of STATEMENTS_PER_METHOD because each part of
			// the UNION filters on it.
			String method = rows(c, "SELECT referableid FROM functions WHERE fname = 'run' AND structureid IN (SELECT referableid FROM structures WHERE sname = 'Flow')").get(0);
			try (PreparedStatement ps = c.prepareStatement(STATEMENTS_PER_METHOD)) {
				for (int i = 1; i <= 3; i++) {
					ps.setObject(i, method);
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						// getInt reads SQL NULL as 0, so a non-zero statementid marks a statement
						// row, a non-zero variableid a local variable row, and any other row a
						// local class.
						body.add(rs.getInt(3) > 0 ? EZJStatementKind.values()[rs.getInt(4)].toString() : rs.getInt(6) > 0 ? "variable" : "class");
					}
				}
			}
			Collections.sort(body);
			// Only the eight statements directly in the body are listed, not those nested in the
			// if, loops, switch or try; the three variables and two classes come from the other
			// parts of the UNION.
			assertEquals("[BASIC_FOR, DO, ENHANCED_FOR, IF, RETURN, SWITCH, TRY, WHILE, class, class, variable, variable, variable]", body.toString());
			// the for statement as the call graph reads it: its body, its variable, its update as an expression statement
			List<String> loop = new ArrayList<String>();
			// Flow has one basic for, and the repository holds only Flow, so the first row is its
			// statement.
			String statement = rows(c, "SELECT statementid FROM javastatements WHERE statementkind = ?", EZJStatementKind.BASIC_FOR.ordinal()).get(0);
			try (PreparedStatement ps = c.prepareStatement(FOR_DETAILS)) {
				for (int i = 1; i <= 4; i++) {
					ps.setObject(i, statement);
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						// A non-zero thestatementid marks the body row, a non-zero variableid the
						// init variable, and a non-zero updateid the update, whose expression
						// statements are counted; i++ counts as one.
						loop.add(rs.getInt(2) > 0 ? "body " + EZJStatementKind.values()[rs.getInt(3)] : rs.getInt(4) > 0 ? "variable" : rs.getInt(6) > 0
								? "update " + rows(c, "SELECT COUNT(*) FROM expressionstatements WHERE statementid = ?", rs.getInt(6)) : "?");
					}
				}
			}
			Collections.sort(loop);
			assertEquals("[body BLOCK, update [1], variable]", loop.toString());
		}
	}

	/** An expression and what it holds, by kind, as the call graph reads them: BINARY(REFERENCE,LITERAL). */
	private static String tree(Connection c, String id) throws Exception {
		// Renders an expression recursively as KIND(child,...): the kind picks its entry in parts,
		// that entry's SELECT gives the child ids, and each child is rendered the same way; a kind
		// with no entry, like LITERAL or REFERENCE, is a leaf.
		EZJExpressionKind kind = EZJExpressionKind.values()[Integer.parseInt(rows(c, "SELECT expressionkind FROM expressions WHERE expressionid = ?", id).get(0))];
		String[] parts = { "BINARY leftid, rightid FROM binaryexpressions WHERE expressionid = ?", "UNARY theexpressionid FROM unaryexpressions WHERE expressionid = ?",
				"CONDITIONAL conditionid, trueid, falseid FROM condexpressions WHERE expressionid = ?",
				"ARRAY_ACCESS receiverid, dimexpressionid FROM arrayaccessexpressions WHERE expressionid = ?",
				"ARRAY_INITIALIZER initializerid FROM arrayvariableinitializers WHERE arrayinitializerid = ? ORDER BY sequence" };
		StringBuilder b = new StringBuilder(kind.toString());
		for (String part : parts) {
			// The entry's first word is the kind, and the rest after the space completes the
			// SELECT.
			if (part.startsWith(kind + " ")) {
				// Ids of all rows and columns are joined by spaces and split again, so several
				// columns of one row, like leftid and rightid, and several rows, like the ordered
				// initializers, both give one flat list of children.
				String children = String.join(" ", rows(c, "SELECT " + part.substring(part.indexOf(' ') + 1), id));
				for (String child : children.split(" ")) {
					// The first child opens the parenthesis, known by the builder still holding
					// only the kind name; each later one adds a comma.
					b.append(b.length() == kind.toString().length() ? "(" : ",").append(tree(c, child));
				}
				b.append(')');
			}
		}
		return b.toString();
	}

	@Test
	public void expressionsAreWrittenWithWhatTheyHold() throws Exception {
		IProject p = flow("compExpressions");
		try (Connection c = DBConnection.getConnection(p, null, null)) {
			// int[] a = { 1, 2 } gives an initializer of two literals.
			assertEquals("ARRAY_INITIALIZER(LITERAL,LITERAL)", tree(c, rows(c, "SELECT initializerid FROM variables WHERE vname = 'a'").get(0)));
			// a[i % 2] += i from the for body: a binary of the array access and i, whose index i %
			// 2 is a binary of a reference and a literal.
			assertEquals("BINARY(ARRAY_ACCESS(REFERENCE,BINARY(REFERENCE,LITERAL)),REFERENCE)", tree(c, rows(c, "SELECT x.expressionid FROM forstatements f "
					+ "JOIN localstatements l ON l.blockid = f.thestatementid JOIN expressionstatements x ON x.statementid = l.statementid").get(0)));
			// x = b ? x + y + n : -x from the catch block; x + y + n nests to the left, as (x + y)
			// + n.
			assertEquals("BINARY(REFERENCE,CONDITIONAL(REFERENCE,BINARY(BINARY(REFERENCE,REFERENCE),REFERENCE),UNARY(REFERENCE)))", tree(c, rows(c,
					"SELECT x.expressionid FROM catchblocks cb JOIN localstatements l ON l.blockid = cb.blockid JOIN expressionstatements x ON x.statementid = l.statementid")
					.get(0)));
		}
	}

	@Test
	public void annotationsGiveTheEntitiesTablesAndNamedQueries() throws Exception {
		IProject p = flow("compAnnotations");
		try (Connection c = DBConnection.getConnection(p, null, null)) {
			// The repository holds only the project this test compiled, so its id is the first
			// row.
			String project = rows(c, "SELECT id FROM projects").get(0);
			// the ERD's entities
			assertEquals("[Flow 1]", rows(c, "SELECT structures.sname, case binaryelements.qname when 'javax.persistence.Entity' then 1 when 'javax.persistence.Embeddable' then 2 end "
					+ "FROM modifiers INNER JOIN modjavaannotations ON modifiers.modifiersid = modjavaannotations.modifiersid "
					+ "INNER JOIN javaannotations ON modjavaannotations.annotationid = javaannotations.expressionid "
					+ "INNER JOIN referrences ON javaannotations.typeid = referrences.referenceid INNER JOIN referables ON referrences.referableid = referables.referableid "
					+ "INNER JOIN binaryelements ON referables.referableid = binaryelements.referableid INNER JOIN structures ON modifiers.modifiersid = structures.modifiersid "
					+ "INNER JOIN metadata ON metadata.metadataid = structures.metadataid INNER JOIN files ON metadata.fileid = files.fileid "
					+ "INNER JOIN packages ON structures.packageid = packages.referableid WHERE (files.projectid = ?) AND (referables.referablekind = 13) "
					+ "AND ((binaryelements.qname = 'javax.persistence.Entity') or binaryelements.qname='javax.persistence.Embeddable')", project).toString());
			// the tables of the where-used SQL tables report
			assertEquals("[\"T\"]", rows(c, "select literalexpressions.literal as tableName from javaannotations INNER JOIN "
					+ "referrences ON javaannotations.typeid = referrences.referenceid INNER JOIN files on files.fileid = referrences.fileid INNER JOIN "
					+ "referables ON referrences.referableid = referables.referableid INNER JOIN binaryelements ON referables.referableid = binaryelements.referableid INNER JOIN "
					+ "elementvalues ON javaannotations.expressionid = elementvalues.annotationid INNER JOIN referrences AS referrences_1 ON elementvalues.elementid = referrences_1.referenceid INNER JOIN "
					+ "expressions ON elementvalues.valueid = expressions.expressionid INNER JOIN literalexpressions ON expressions.expressionid = literalexpressions.expressionid "
					+ "WHERE (files.projectid = ?) AND (referables.referablekind = 13) AND (binaryelements.qname = 'javax.persistence.Table') AND referrences_1.refQname = 'name'",
					project).toString());
			// and its named queries, of the classes that temp_table holds
			assertEquals("[\"q\"]", rows(c, "select literalexpressions.literal from structures "
					+ "inner join modjavaannotations  on modjavaannotations.modifiersid = structures.modifiersid "
					+ "inner join javaannotations on modjavaannotations.annotationid = javaannotations.expressionid "
					+ "inner join elementvalues as elval on javaannotations.expressionid = elval.annotationid inner join expressions as exp1 on elval.valueid = exp1.expressionid "
					+ "inner join arrayvariableinitializers on exp1.expressionid = arrayvariableinitializers.arrayinitializerid "
					+ "inner join expressions on expressions.expressionid = arrayvariableinitializers.initializerid "
					+ "inner join elementvalues on expressions.expressionid = elementvalues.annotationid inner join expressions as valexp ON elementvalues.valueid = valexp.expressionid "
					+ "inner join literalexpressions ON valexp.expressionid = literalexpressions.expressionid "
					+ "inner join referrences AS referrences_1 ON elementvalues.elementid = referrences_1.referenceid where exp1.expressionkind=3 "
					+ "and structures.sname = 'Flow' and referrences_1.refQname= 'name' ").toString());
		}
	}

	@Test
	public void changedUnitIsReplacedAndKeepsTheLinksToItsTypes() throws Exception {
		IProject p = project("compChange");
		IFile base = p.getFile("src/a/Base.java"), shape = p.getFile("src/a/Shape.java"), circle = p.getFile("src/b/Circle.java");
		// Circle is changed before the first build to use Base's inherited field count, which the
		// checks at the end look for.
		Workspaces.file(p, "src/b/Circle.java", CIRCLE.replace("this.run();", "this.run();\n\t\tcount++;"));
		Compiler compiler = new Compiler(p);
		compiler.ok(3, Arrays.asList(unit(base), unit(shape), unit(circle)));
		// Base changes: step becomes walk and a member class Part is added; then only Base is
		// removed and compiled again.
		Workspaces.file(p, "src/a/Base.java", BASE.replace("step", "walk").replace("public class Base {", "public class Base {\n\tstatic class Part {\n\t}\n"));
		// as the builder does for a changed file: remove, then compile
		compiler.ok(2, Arrays.asList(unit(base)));
		compiler.ok(1, Arrays.asList(unit(base)));

		try (Connection c = DBConnection.getConnection(p, null, null)) {
			assertEquals("[a.Base:CLASS, a.Part:CLASS<Base, a.Shape:INTERFACE, b.Circle:CLASS, b.Inner:CLASS<Circle]", classes(c, base, shape, circle));
			assertEquals("[run, walk]", rows(c, "SELECT f.fname FROM functions f JOIN structures s ON s.referableid = f.structureid WHERE s.sname = 'Base' ORDER BY f.fname").toString());
			// Base's file row is replaced, not added: still three files.
			assertEquals("[3]", rows(c, "SELECT COUNT(*) FROM files").toString());
			// Circle's call of run names the new Base.run, as Base's own call names walk
			assertEquals("[run, walk]", rows(c, "SELECT r.refQname FROM referrences r JOIN functions f ON f.referableid = r.referableid WHERE r.context = 7 ORDER BY 1").toString());
			// Circle was not compiled again: its supertype still resolves to the new Base
			List<ImportInheritObject> circles = new AllClassesRAO(Arrays.<IResource> asList(circle), c).computeResultsAsList();
			ImportInheritObject cls = circles.get(0).getName().equals("Circle") ? circles.get(0) : circles.get(1);
			// hsql takes the other ExtendsRAO queries than the SQL Server ones of the first test.
			compute(reader(ExtendsRAO.class, Arrays.asList(cls), c, "hsql"));
			assertEquals("a.Base", cls.getExtended().get(0).getClassPackage() + "." + cls.getExtended().get(0).getClassName());
		}
		// Circle alone compiled again: its use of the inherited field still names Base's field
		compiler.ok(2, Arrays.asList(unit(circle)));
		compiler.ok(1, Arrays.asList(unit(circle)));
		try (Connection c = DBConnection.getConnection(p, null, null)) {
			// One reference comes from Base's own count += n and one from Circle's count++, both
			// naming the field declared in Base.
			assertEquals("[Base, Base]", rows(c, "SELECT s.sname FROM referrences r JOIN fields f ON f.variableid = r.referableid "
					+ "JOIN structures s ON s.referableid = f.structureid WHERE r.refQname = 'count'").toString());
			// and its call of the inherited method names Base's method
			assertEquals("[Base]", rows(c, "SELECT s.sname FROM referrences r JOIN functions f ON f.referableid = r.referableid "
					+ "JOIN structures s ON s.referableid = f.structureid WHERE r.refQname = 'run'").toString());
		}
	}

	@Test
	public void unitsNamingANewTypeAreCompiledAgain() throws Exception {
		IProject p = project("compNew");
		IFile base = p.getFile("src/a/Base.java"), shape = p.getFile("src/a/Shape.java"), circle = p.getFile("src/b/Circle.java");
		Compiler compiler = new Compiler(p);
		// Circle is compiled before Base and Shape are in the repository; once those two are
		// compiled, Circle's supertypes must still be found.
		compiler.ok(3, Arrays.asList(unit(circle)));
		compiler.ok(1, Arrays.asList(unit(base), unit(shape)));

		try (Connection c = DBConnection.getConnection(p, null, null)) {
			List<ImportInheritObject> circles = new AllClassesRAO(Arrays.<IResource> asList(circle), c).computeResultsAsList();
			ImportInheritObject cls = circles.get(0).getName().equals("Circle") ? circles.get(0) : circles.get(1);
			compute(reader(ExtendsRAO.class, Arrays.asList(cls), c, "hsql"));
			compute(reader(ImplementsRAO.class, Arrays.asList(cls), c, "hsql"));
			assertEquals("a.Base", cls.getExtended().get(0).getClassPackage() + "." + cls.getExtended().get(0).getClassName());
			assertEquals("a.Shape", cls.getImplements().get(0).getInterfacePackage() + "." + cls.getImplements().get(0).getInterfaceName());
			// Three files: Circle has one file row.
			assertEquals("[3]", rows(c, "SELECT COUNT(*) FROM files").toString());
		}
	}

	@Test
	public void removedUnitAndCleanedProjectLeaveNoRows() throws Exception {
		IProject p = project("compRemove");
		IFile base = p.getFile("src/a/Base.java"), shape = p.getFile("src/a/Shape.java"), circle = p.getFile("src/b/Circle.java");
		Compiler compiler = new Compiler(p);
		compiler.ok(3, Arrays.asList(unit(base), unit(shape), unit(circle)));
		// The removal unit keeps the name and path of the file deleted next.
		JavaUnit removed = unit(shape);
		shape.delete(true, null);
		compiler.ok(2, Arrays.asList(removed));

		try (Connection c = DBConnection.getConnection(p, null, null)) {
			assertEquals("[a.Base:CLASS, b.Circle:CLASS, b.Inner:CLASS<Circle]", classes(c, base, circle));
			assertEquals("[Base, Circle, Inner]", rows(c, "SELECT sname FROM structures ORDER BY sname").toString());
			assertEquals("[Base, Circle]", rows(c, "SELECT fname FROM files ORDER BY fname").toString());
			// Circle still implements what it names, unresolved now
			assertEquals("[Shape null]", rows(c, "SELECT n.sname, r.referableid FROM implementations i JOIN referrences r ON r.referenceid = i.typeid "
					+ "JOIN refnames n ON n.referenceid = r.referenceid").toString());

			// A unit holding only the project name and the full-delete flag removes all the
			// project's rows; every listed table must then be empty.
			JavaUnit all = new JavaUnit();
			all.setProjectName(p.getName());
			all.setFullDeleteFlag(true);
			compiler.ok(2, Arrays.asList(all));
			for (String table : new String[] { "files", "structures", "functions", "variables", "referrences", "refnames", "expressions", "metadata", "modifiers", "comments",
					"literalexpressions", "binaryexpressions", "javastatements", "blocks", "localstatements", "expressionstatements", "returnedorthrown" }) {
				assertEquals(table, "[0]", rows(c, "SELECT COUNT(*) FROM " + table).toString());
			}
		}
	}

	@Test
	public void stopEndsTheSessionWithTheNextTaskCanceled() throws Exception {
		IProject p = project("compStop");
		Compiler compiler = new Compiler(p);
		// Shape, already started when stop is called, still ends with Base's status and is
		// written; Circle ends with another status and leaves no structure.
		compiler.stopAt = "Shape";
		assertEquals("Base=3 Shape=3 Circle=1", compiler.run(3, Arrays.asList(unit(p.getFile("src/a/Base.java")), unit(p.getFile("src/a/Shape.java")),
				unit(p.getFile("src/b/Circle.java")))));
		try (Connection c = DBConnection.getConnection(p, null, null)) {
			assertEquals("[Base, Shape]", rows(c, "SELECT sname FROM structures ORDER BY sname").toString());
		}
	}

	/** Each supertype of a class or interface is read as one entry, as written: every reader path keeps them all. */
	@Test
	public void readersKeepEverySupertype() throws Exception {
		IProject p = project("compSupers");
		IFile base = p.getFile("src/a/Base.java"), shape = p.getFile("src/a/Shape.java"), circle = p.getFile("src/b/Circle.java");
		IFile more = Workspaces.file(p, "src/a/More.java", "package a;\n\npublic interface More {\n}\n");
		IFile both = Workspaces.file(p, "src/a/Both.java", "package a;\n\npublic interface Both extends Shape, More {\n}\n");
		IFile two = Workspaces.file(p, "src/a/Two.java", "package a;\n\npublic class Two implements Shape, More {\n\tpublic double area() {\n\t\treturn 0;\n\t}\n}\n");
		// Outer.In is a member interface in a deeper package, and Nested names it through an
		// import of Outer.
		IFile outer = Workspaces.file(p, "src/a/deep/pkg/Outer.java", "package a.deep.pkg;\n\npublic class Outer {\n\tpublic interface In {\n\t}\n}\n");
		IFile nested = Workspaces.file(p, "src/b/Nested.java", "package b;\n\nimport a.deep.pkg.Outer;\n\npublic class Nested implements Outer.In {\n}\n");
		new Compiler(p).ok(3, Arrays.asList(unit(base), unit(shape), unit(circle), unit(more), unit(both), unit(two), unit(outer), unit(nested)));

		try (Connection c = DBConnection.getConnection(p, null, null)) {
			// ImplementsRAO, the non-SQL-Server pair: both interfaces, not only the last row
			List<ImportInheritObject> twos = new AllClassesRAO(Arrays.<IResource> asList(two), c).computeResultsAsList();
			// Two implements two interfaces, and both must come back for the one object.
			compute(reader(ImplementsRAO.class, twos, c, "hsql"));
			TreeSet<String> names = new TreeSet<String>();
			for (ImplementsRAO.ImplementedInterface i : twos.get(0).getImplements()) {
				names.add(i.getInterfacePackage() + "." + i.getInterfaceName());
			}
			String slow = names.toString();

			// the faster readers the imports graph uses
			ImportInheritModel model = new ImportInheritModel(new ArrayList<IResource>(Arrays.<IResource> asList(both, nested)), 8 | 4, c);
			model.setRepositorySettings(DBConnection.getRepositorySettings(p, null, null));
			TreeSet<String> supers = new TreeSet<String>();
			for (ImportInheritObject o : model.getModel()) {
				for (ExtendsRAO.ExtendedClass e : o.getExtended()) {
					supers.add(o.getName() + " extends " + e.getClassPackage() + "." + e.getClassName());
				}
				for (ImplementsRAO.ImplementedInterface i : o.getImplements()) {
					supers.add(o.getName() + " implements " + i.getInterfacePackage() + "." + i.getInterfaceName());
				}
			}
			// Nested's interface is named a.deep.pkg.In, Outer's package with the member's simple
			// name.
			assertEquals("[a.More, a.Shape] [Both extends a.More, Both extends a.Shape, Nested implements a.deep.pkg.In]", slow + " " + supers);
		}
	}

	@Test
	public void unitWithSyntaxErrorsIsWrittenAndItsErrorsReported() throws Exception {
		IProject p = project("compErrors");
		IFile circle = Workspaces.file(p, "src/b/Circle.java", CIRCLE.replace("Math.PI;", "Math.PI"));
		Compiler compiler = new Compiler(p);
		compiler.ok(3, Arrays.asList(unit(circle)));
		// The first ended report is Circle's, the only unit of the session.
		CompileError error = compiler.ends.get(0).getErrors().get(0);
		assertEquals("Circle", error.getErroneousUnit());
		assertTrue(error.getErrorParameters()[0], error.getErrorParameters()[0].startsWith("line 14: Syntax error"));
		try (Connection c = DBConnection.getConnection(p, null, null)) {
			assertEquals("[Circle, Inner]", rows(c, "SELECT sname FROM structures ORDER BY sname").toString());
		}
	}

	@Test
	public void rowsOfAFileWrittenAgainByOthersAreReplacedAndStayGenerated() throws Exception {
		IProject p = project("compOthers");
		IFile circle = p.getFile("src/b/Circle.java");
		Compiler compiler = new Compiler(p);
		compiler.ok(3, Arrays.asList(unit(p.getFile("src/a/Base.java")), unit(p.getFile("src/a/Shape.java")), unit(circle)));
		try (Connection c = DBConnection.getConnection(p, null, null)) {
			// as the JSP compiler writes the row of a servlet it translated again: a new row, generated
			c.createStatement().execute("DELETE FROM files WHERE fname = 'Circle'");
			c.createStatement().execute("INSERT INTO files (fname, fullfname, path, kind, projectid, generated) SELECT 'Circle', 'Circle.java', 'src/b/', 1, id, 1 FROM projects");
			compiler.ok(1, Arrays.asList(unit(circle)));
			assertEquals("[Circle 1, Inner 1]", rows(c, "SELECT s.sname, f.generated FROM structures s JOIN referables r ON r.referableid = s.referableid "
					+ "JOIN files f ON f.fileid = r.fileid WHERE f.fname = 'Circle' ORDER BY s.sname").toString());
			assertEquals("[0]", rows(c, "SELECT COUNT(*) FROM referables WHERE fileid NOT IN (SELECT fileid FROM files)").toString());
		}
	}
}

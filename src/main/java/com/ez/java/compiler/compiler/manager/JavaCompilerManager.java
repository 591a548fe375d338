package com.ez.java.compiler.compiler.manager;

import com.ez.compiler.CompileError;
import com.ez.compiler.EvaluationReport;
import com.ez.compiler.EventReport;
import com.ez.compiler.Task;
import com.ez.compiler.manager.SessionSettings;
import com.ez.java.compiler.api.files.FileType;
import com.ez.java.compiler.compiler.CompileTask;
import com.ez.java.compiler.compiler.CompilerEventReport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FileASTRequestor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Java compiler: it parses the units of a session with JDT, bindings resolved against the
 * session's classpath and the project's sources, and writes their declarations and references into
 * the project's repository. {@link #start()} runs the session off the caller's thread and returns
 * its tasks, one a unit; each task is reported through {@link #reportProgress(EventReport)} when it
 * starts and when it ends; {@link #stop()} cancels the session.
 * <p>
 * Operations: 1 compiles the units (a unit already in the repository is replaced), 2 removes them
 * (a unit with the full delete flag removes the whole project), 3 builds the whole project again
 * from the units. The other units of the project that named a type the units declare for the first
 * time are compiled again with them, unreported.
 * <p>
 * The JSP compiler writes the rows of its JSPs and of their servlets (generated): a build of the
 * whole project keeps them, a servlet keeps its row's generated flag, and the types a servlet
 * declares at the top of its file are placed in its JSP's row (their metadata), which the first
 * line of the servlet names.
 */
public abstract class JavaCompilerManager {

	private static final Logger L = LoggerFactory.getLogger(JavaCompilerManager.class);

	private static final int COMPILE = 1;
	private static final int REMOVE = 2;
	private static final int BUILD_ALL = 3;

	/**
	 * Comments are blanked before the package search, so that a package line inside a comment is
	 * not taken. Each comment becomes one space, which keeps the words around it apart.
	 */
	private static final Pattern COMMENTS = Pattern.compile("(?s)/\\*.*?\\*/|//[^\\n]*"); //$NON-NLS-1$
	/** the path of the JSP a servlet was translated from, on the first line of the servlet */
	private static final Pattern JSP = Pattern.compile("\\A// JSP ([^\\r\\n]+)"); //$NON-NLS-1$
	/**
	 * The name may hold whitespace ("a . b"). It is stripped when the name is turned into a folder
	 * path.
	 */
	private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.\\s]+?)\\s*;", Pattern.MULTILINE); //$NON-NLS-1$

	private static final String FILE = "INSERT INTO files (fname, fullfname, path, kind, projectid, generated) VALUES (?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$

	/** the settings of the next session */
	protected SessionSettings settings;

	/**
	 * Set by stop() on the caller's thread and read on the session's thread.
	 */
	private volatile boolean stopped;

	/**
	 * By project, the references of other units to the types of removed units, by binary name of the
	 * type, until a unit declares the type again: a unit removed and compiled again keeps the
	 * references to its types.
	 */
	private final Map<String, Map<String, List<Integer>>> links = new HashMap<String, Map<String, List<Integer>>>();

	/**
	 * Receives the reports of the session's tasks, on the session's thread.
	 */
	public abstract void reportProgress(EventReport report);

	/**
	 * Starts a session with the current settings.
	 * @return the session's tasks; when there are some, each is reported as it ends
	 */
	public EvaluationReport start() {
		// The settings are read here, on the caller's thread. Changing them after start() does not
		// reach the running session.
		final CompileSessionSettings session = (CompileSessionSettings) settings;
		final List<CompileTask> tasks = new ArrayList<CompileTask>();
		for (JavaUnit unit : session.getCompileUnits()) {
			// Tasks are named "1", "2" and so on in unit order, and each one is chained to the
			// task after it.
			CompileTask task = new CompileTask(String.valueOf(tasks.size() + 1), null, unit);
			if (!tasks.isEmpty()) {
				tasks.get(tasks.size() - 1).setNextTask(task);
			}
			tasks.add(task);
		}
		// This is reset before the worker starts, so a stop() made before start() has no effect.
		stopped = false;
		// When there is no unit, no thread is started and the report holds no task.
		if (!tasks.isEmpty()) {
			final int operation = session.getCompilationOperation();
			final RepositorySettings database = session.getDatabaseSettings();
			final String[] parameters = { session.getSessionParameter("projectName"), session.getSessionParameter("projectPath"), //$NON-NLS-1$ //$NON-NLS-2$
					session.getSessionParameter("classpath"), session.getSessionParameter("tabWidth") }; //$NON-NLS-1$ //$NON-NLS-2$
			Thread worker = new Thread(new Runnable() {
				public void run() {
					runSession(operation, database, parameters, tasks);
				}
			}, "JavaCompilerManager session"); //$NON-NLS-1$
			// As a daemon, the session does not keep the VM alive.
			worker.setDaemon(true);
			worker.start();
		}
		return new EvaluationReport(tasks);
	}

	/**
	 * Cancels the running session: the task about to run is reported canceled and the session ends.
	 */
	public void stop() {
		stopped = true;
	}

	private void runSession(int operation, RepositorySettings database, String[] parameters, List<CompileTask> tasks) {
		try (Repository repo = new Repository(database)) {
			int projectId = repo.project(parameters[0], parameters[1]);
			// The kept references live on this manager across sessions and are keyed by project
			// name, not by project id.
			Map<String, List<Integer>> kept = links.computeIfAbsent(parameters[0], k -> new HashMap<String, List<Integer>>());
			// the rows of Java files whose files row others deleted (the JSP compiler for a servlet it writes again)
			repo.delete(Repository.NO_FILE, false);
			if (operation == REMOVE) {
				for (CompileTask task : tasks) {
					// A task reported canceled ends the session. The tasks after it are never
					// reported, and the repository is closed by the try.
					if (!report(task, stopped ? Task.CANCELED : Task.STARTED, null)) {
						return;
					}
					if (task.getUnit().isFullDelete()) {
						deleteProject(repo, projectId, kept);
					} else {
						remove(repo, projectId, task.getUnit(), kept);
					}
					// Each removal is committed on its own, so a later failure keeps the removals
					// already done.
					repo.commit();
					report(task, Task.DONE, null);
				}
			} else {
				if (operation == BUILD_ALL) {
					// Only the rows of Java files with kind 1 and generated 0 are deleted, so the
					// JSP compiler's rows survive the build. The delete is committed before
					// compiling starts.
					kept.clear();
					repo.delete(Repository.COMPILED_FILES, false, projectId);
					repo.commit();
				}
				compile(repo, projectId, parameters, tasks, kept, true);
			}
		} catch (Throwable e) {
			L.error("compile session failed", e); //$NON-NLS-1$
			for (CompileTask task : tasks) {
				if (task.getStatus() == Task.STARTED && !report(task, Task.FAILED, Collections.singletonList(new CompileError(task.getName(), e.toString())))) {
					return;
				}
			}
		}
	}

	/**
	 * Reports a task to the listener, holding this manager's lock as the listener's wait needs.
	 * @return false when the session has to end: the task was reported canceled
	 */
	private boolean report(CompileTask task, int status, List<CompileError> errors) {
		// Status and report change together under the lock, so the listener never sees a status
		// without its report.
		synchronized (this) {
			task.setStatus(status);
			try {
				reportProgress(new CompilerEventReport(task, errors == null ? Collections.<CompileError> emptyList() : errors, task.getUnit().isFullDelete(),
						task.getUnit().getPathInProject()));
			} catch (RuntimeException e) {
				L.error("report of " + task + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return status != Task.CANCELED;
	}

	private static void deleteProject(Repository repo, int projectId, Map<String, List<Integer>> kept) throws Exception {
		// The whole project is gone, so no reference to its types is worth keeping.
		kept.clear();
		repo.delete(Repository.PROJECT_FILES, false, projectId);
	}

	/**
	 * Removes the rows of a unit; the references of other units to its types are kept in kept.
	 * @return true when the unit's row told that it was generated
	 */
	private static boolean remove(Repository repo, int projectId, JavaUnit unit, Map<String, List<Integer>> kept) throws Exception {
		boolean generated = false;
		File file = file(unit);
		if (file != null) {
			// Several rows may share the folder and name. Each is deleted, and its references are
			// added to the same keys of kept.
			for (Object[] row : repo.query("SELECT fileid, generated FROM files WHERE projectid = ? AND path = ? AND fullfname = ?", projectId, folder(unit), //$NON-NLS-1$
					file.getName())) {
				// A null flag counts as not generated. One generated row is enough to mark the
				// unit.
				generated |= row[1] != null && ((Number) row[1]).intValue() == 1;
				for (Map.Entry<String, List<Integer>> type : repo.delete(Repository.ONE_FILE, true, ((Number) row[0]).intValue()).entrySet()) {
					kept.computeIfAbsent(type.getKey(), k -> new ArrayList<Integer>()).addAll(type.getValue());
				}
			}
		}
		return generated;
	}

	/**
	 * Compiles the units of tasks; then, when they are the session's (reported), the units of the
	 * project that named a type the session declared for the first time are compiled again, unreported.
	 */
	private void compile(Repository repo, int projectId, String[] parameters, List<CompileTask> tasks, Map<String, List<Integer>> kept, boolean reported)
			throws Exception {
		Set<String> roots = sourceRoots(repo, projectId, parameters[1]);
		Map<CompileTask, String> sources = new HashMap<CompileTask, String>();
		Map<String, CompileTask> byPath = new HashMap<String, CompileTask>();
		Map<CompileTask, Integer> fileIds = new HashMap<CompileTask, Integer>();
		Map<CompileTask, Integer> jspIds = new HashMap<CompileTask, Integer>();
		for (CompileTask task : tasks) {
			JavaUnit unit = task.getUnit();
			// The old rows go first, so the unit is replaced and not duplicated. A unit stays
			// generated if its old row said so, even when the unit itself does not.
			boolean generated = remove(repo, projectId, unit, kept) || unit.isGenerated();
			File file = file(unit);
			// A missing or non-Java file still loses its rows, but it gets no files row and no
			// AST. Its task ends DONE with no error.
			if (file != null && file.isFile() && FileType.forFileName(file.getName()) == FileType.Java) {
				String source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				Matcher m = PACKAGE.matcher(COMMENTS.matcher(source).replaceAll(" ")); //$NON-NLS-1$
				String pkg = m.find() ? m.group(1).replaceAll("\\s", "").replace('.', '/') : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String dir = file.getParentFile().getPath().replace('\\', '/');
				// With dir "/p/src/a/b" and package "a/b", the root is "/p/src". A dir that does
				// not end with its package path is used whole.
				roots.add(pkg.isEmpty() || !dir.endsWith("/" + pkg) ? dir : dir.substring(0, dir.length() - pkg.length() - 1)); //$NON-NLS-1$
				sources.put(task, source);
				// The key must be the exact path handed to createASTs, because acceptAST gets it
				// back to find the task.
				byPath.put(file.getPath(), task);
				// The files row is inserted before parsing, because the writers need its id.
				fileIds.put(task, repo.insert(FILE, unit.getName(), file.getName(), folder(unit), FileType.Java.getId(), projectId, generated ? 1 : 0));
				Matcher jsp = JSP.matcher(source);
				// Only a generated unit whose very first line is "// JSP <path>" is tied to a JSP.
				// With "web/a/x.jsp" the query gets path "web/a/" and name "x.jsp". If several
				// rows match, the last one wins.
				if (generated && jsp.find()) {
					String path = jsp.group(1);
					int name = path.lastIndexOf('/') + 1;
					for (Object[] row : repo.query("SELECT fileid FROM files WHERE projectid = ? AND path = ? AND fullfname = ? AND kind = ?", projectId, //$NON-NLS-1$
							path.substring(0, name), path.substring(name), FileType.JSP.getId())) {
						jspIds.put(task, ((Number) row[0]).intValue());
					}
				}
			}
		}
		// The files rows are committed before the parse and the writes, so a failed write cannot
		// roll them back.
		repo.commit();

		final Map<CompileTask, CompilationUnit> units = new HashMap<CompileTask, CompilationUnit>();
		if (!byPath.isEmpty()) {
			// All units are parsed in one batch, so they resolve against each other as well as
			// against the classpath and the source roots.
			parser(parameters[2], roots).createASTs(byPath.keySet().toArray(new String[0]), encodings(byPath.size()), new String[0], new FileASTRequestor() {
				@Override
				public void acceptAST(String sourceFilePath, CompilationUnit ast) {
					units.put(byPath.get(sourceFilePath), ast);
				}
			}, null);
		}
		Map<String, Integer> types = repo.structures(Repository.PROJECT_FILES, projectId);
		// Copied before any writer declares, and including the removed types held in kept. A type
		// declared now counts as new only when neither held it, so a removed and re-declared type
		// is relinked from kept, not recompiled for.
		Set<String> known = new HashSet<String>(types.keySet());
		known.addAll(kept.keySet());
		Map<String, Integer> declared = new HashMap<String, Integer>();
		Map<CompileTask, UnitWriter> writers = new HashMap<CompileTask, UnitWriter>();
		// Every unit declares before any unit writes, so references between units of the same
		// session resolve.
		for (CompileTask task : tasks) {
			if (units.containsKey(task)) {
				UnitWriter writer = new UnitWriter(repo, units.get(task), sources.get(task), fileIds.get(task), jspIds.get(task), tabWidth(parameters[3]), declared, types);
				writer.declare(kept);
				writers.put(task, writer);
			}
		}
		repo.commit();

		for (CompileTask task : tasks) {
			// Cancellation is checked only for reported tasks. A pass over dependents is never
			// canceled.
			if (reported && !report(task, stopped ? Task.CANCELED : Task.STARTED, null)) {
				return;
			}
			int status = Task.DONE;
			List<CompileError> errors = problems(task, units.get(task));
			if (reported) {
				markProblems(task.getUnit(), units.get(task));
			}
			// A failed write rolls back to the last commit. The files row and the declarations
			// committed before stay, and the task ends FAILED with the exception added to its
			// errors.
			if (writers.containsKey(task)) {
				try {
					writers.get(task).write();
					repo.commit();
				} catch (Exception e) {
					L.error("cannot write " + task.getUnit(), e); //$NON-NLS-1$
					repo.rollback();
					status = Task.FAILED;
					errors.add(new CompileError(task.getName(), e.toString()));
				}
			}
			if (reported && task == tasks.get(tasks.size() - 1)) {
				// the end of the session is reported once the units that name its new types are compiled again
				try {
					// The session's own files are left out by their ids.
					List<CompileTask> dependents = dependents(repo, projectId, parameters, types.keySet(), known, fileIds.values());
					if (!dependents.isEmpty()) {
						// The nested pass is unreported, so it never reaches this branch and does
						// not recurse again.
						compile(repo, projectId, parameters, dependents, kept, false);
					}
				} catch (Exception e) {
					// A failed dependents pass does not change the last task's status.
					L.error("cannot compile again the units that name the new types", e); //$NON-NLS-1$
					repo.rollback();
				}
			}
			if (reported) {
				report(task, status, errors);
			}
		}
	}

	/**
	 * The units of the project, other than the compiled ones, with a name of a type (simple or
	 * qualified) that did not resolve, for the types declared now that were not known before.
	 */
	private static List<CompileTask> dependents(Repository repo, int projectId, String[] parameters, Set<String> types, Set<String> known, Collection<Integer> compiled)
			throws Exception {
		Set<String> names = new HashSet<String>();
		for (String type : types) {
			// Keys with '#' are fields and methods. Only type keys are looked for.
			if (!known.contains(type) && type.indexOf('#') < 0) {
				// "a.b.Outer$Inner" is looked for both as "a.b.Outer.Inner" and as "Inner".
				String qname = type.replace('$', '.');
				names.add(qname);
				names.add(qname.substring(qname.lastIndexOf('.') + 1));
			}
		}
		Map<Integer, CompileTask> dependents = new LinkedHashMap<Integer, CompileTask>();
		// A reference whose referableid is null did not resolve. Its name is matched against names
		// here, in Java, and the query is skipped when there is nothing to look for.
		for (Object[] row : names.isEmpty() ? Collections.<Object[]> emptyList()
				: repo.query("SELECT DISTINCT f.fileid, f.fname, f.path, f.fullfname, r.refQname FROM referrences r INNER JOIN files f ON f.fileid = r.fileid " //$NON-NLS-1$
						+ "WHERE f.projectid = ? AND r.referableid IS NULL", projectId)) { //$NON-NLS-1$
			File file = new File(parameters[1], (String) row[2] + row[3]);
			Integer id = ((Number) row[0]).intValue();
			// One file can come back once for each unresolved name. It is taken once, and only
			// when its file still exists.
			if (names.contains(row[4]) && !compiled.contains(id) && !dependents.containsKey(id) && file.isFile()) {
				JavaUnit unit = new JavaUnit();
				unit.setName((String) row[1]);
				unit.setPathInProject((String) row[2] + row[1]);
				unit.setProjectName(parameters[0]);
				unit.setURL(file.toURI().toURL());
				dependents.put(id, new CompileTask(unit.getName(), null, unit));
			}
		}
		return new ArrayList<CompileTask>(dependents.values());
	}

	/**
	 * The source folders of the project that hold its compiled units: each folder of a file less the
	 * folders of the file's package.
	 */
	private static Set<String> sourceRoots(Repository repo, int projectId, String projectPath) throws Exception {
		Set<String> roots = new LinkedHashSet<String>();
		for (Object[] row : repo.query("SELECT DISTINCT f.path, p.qname FROM files f INNER JOIN referables r ON r.fileid = f.fileid " //$NON-NLS-1$
				+ "INNER JOIN structures s ON s.referableid = r.referableid INNER JOIN packages p ON p.referableid = s.packageid WHERE f.projectid = ?", projectId)) { //$NON-NLS-1$
			String folder = (String) row[0];
			// The default package, stored as "@", makes the whole folder the root. Path "src/a/b/"
			// with package "a.b" gives "src/".
			String pkg = "@".equals(row[1]) ? "" : ((String) row[1]).replace('.', '/') + "/"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// A folder that does not end with its package's path gives no root.
			if (folder.endsWith(pkg)) {
				roots.add(new File(projectPath, folder.substring(0, folder.length() - pkg.length())).getPath().replace('\\', '/'));
			}
		}
		return roots;
	}

	private static ASTParser parser(String classpath, Set<String> roots) {
		List<String> entries = new ArrayList<String>();
		if (classpath != null) {
			// Both ';' and the platform's path separator split entries. Blank entries and entries
			// that do not exist are dropped.
			for (String entry : classpath.split("[;" + File.pathSeparator + "]")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (!entry.trim().isEmpty() && new File(entry.trim()).exists()) {
					entries.add(entry.trim());
				}
			}
		}
		List<String> sourcepath = new ArrayList<String>();
		for (String root : roots) {
			if (new File(root).isDirectory()) {
				sourcepath.add(root);
			}
		}
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		Map<String, String> options = new HashMap<String, String>();
		JavaCore.setComplianceOptions(JavaCore.latestSupportedJavaVersion(), options);
		options.put(JavaCore.COMPILER_DOC_COMMENT_SUPPORT, JavaCore.ENABLED);
		parser.setCompilerOptions(options);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		// The last argument adds the running VM's boot classpath, so JDK types resolve without
		// being listed.
		parser.setEnvironment(entries.toArray(new String[0]), sourcepath.toArray(new String[0]), encodings(sourcepath.size()), true);
		parser.setResolveBindings(true);
		// Recovery keeps bindings and statements in units with errors, so they are still written.
		parser.setBindingsRecovery(true);
		parser.setStatementsRecovery(true);
		return parser;
	}

	private static String[] encodings(int count) {
		String[] encodings = new String[count];
		Arrays.fill(encodings, StandardCharsets.UTF_8.name());
		return encodings;
	}

	/**
	 * A missing or non-numeric width counts as 1.
	 */
	private static int tabWidth(String value) {
		try {
			return value == null ? 1 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** The errors JDT found in a unit, one message a problem. */
	private static List<CompileError> problems(CompileTask task, CompilationUnit unit) {
		List<CompileError> errors = new ArrayList<CompileError>();
		List<String> messages = new ArrayList<String>();
		if (unit != null) {
			for (IProblem p : unit.getProblems()) {
				if (p.isError()) {
					messages.add("line " + p.getSourceLineNumber() + ": " + p.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		if (!messages.isEmpty()) {
			errors.add(new CompileError(task.getName(), messages.toArray(new String[0])));
		}
		return errors;
	}

	/** The marker type of the builder's problems (EZJavaBuilder.MARKER_TYPE). */
	private static final String PROBLEM_MARKER = "com.ez.java.project.javaProblem"; //$NON-NLS-1$

	/**
	 * Puts a problem marker on the unit's file for each error JDT found in it, at the error's line and characters
	 * (the builder deleted the file's markers before the session).
	 */
	private static void markProblems(JavaUnit unit, CompilationUnit ast) {
		File file = file(unit);
		if (ast == null || file == null) {
			return;
		}
		// One location can map to several workspace files, linked ones among them. Each gets the
		// markers.
		for (IFile target : ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.toURI())) {
			for (IProblem p : ast.getProblems()) {
				if (!p.isError()) {
					continue;
				}
				try {
					target.createMarker(PROBLEM_MARKER, Map.<String, Object> of(IMarker.SEVERITY, IMarker.SEVERITY_ERROR, IMarker.MESSAGE,
							p.getMessage(), IMarker.LINE_NUMBER, p.getSourceLineNumber(), IMarker.CHAR_START, p.getSourceStart(),
							IMarker.CHAR_END, p.getSourceEnd() + 1));
				} catch (CoreException e) {
					L.error("cannot mark a problem of " + target, e); //$NON-NLS-1$
				}
			}
		}
	}

	/** The source file of a unit, null when it has no location. */
	private static File file(JavaUnit unit) {
		try {
			return unit.getURL() == null ? null : new File(unit.getURL().toURI());
		} catch (Exception e) {
			// Reached only for a URL that is not a valid URI. Its path is used as it is.
			return new File(unit.getURL().getPath());
		}
	}

	/** The folder of a unit in its project, "/" at its end ("src/a/" for "src/a/B"). */
	private static String folder(JavaUnit unit) {
		String path = unit.getPathInProject();
		// The path must end with the name: "src/a/B" with name "B" gives "src/a/".
		return path.substring(0, path.length() - unit.getName().length());
	}
}

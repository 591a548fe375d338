package com.ez.jsp.compiler;

import com.ez.jsp.compiler.dao.FileRepository;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.EmbeddedServletOptions;
import org.apache.jasper.JspCompilationContext;
import org.apache.jasper.compiler.Compiler;
import org.apache.jasper.compiler.JspRuntimeContext;
import org.apache.jasper.compiler.JspUtil;
import org.apache.jasper.compiler.SmapStratum;
import org.apache.jasper.compiler.TldCache;
import org.apache.jasper.runtime.JspFactoryImpl;
import org.apache.jasper.servlet.JspCServletContext;
import org.apache.jasper.servlet.TldScanner;
import org.apache.tomcat.JarScanner;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Translates JSPs into the Java source of their servlets (Jasper does the translation) and keeps
 * the <code>files</code> rows of the JSPs and of their servlets in the repository. The servlet of
 * a JSP is the class <code>org.apache.jsp.&lt;name&gt;_jsp_&lt;id&gt;</code> under the output
 * folder, where the id is the one the {@link DefaultFileResolver} gives for the JSP; its Java
 * source is left for the Java compiler, and its row is marked generated. The first line of the
 * source names the JSP as the JSP's row does ({@link #SOURCE_OF} and the JSP's path in the
 * project), so that the Java compiler can tie the servlet's class to that row.
 */
public class JspCompiler {

	/** The package of the generated servlets. */
	public static final String PACKAGE = "org.apache.jsp"; //$NON-NLS-1$

	/** The file type id of Java sources in <code>files.kind</code>. */
	public static final int JAVA_KIND = 1;

	/** The file type id of JSPs in <code>files.kind</code>. */
	public static final int JSP_KIND = 2;

	/** The start of the first line of a servlet source, before the path of its JSP. */
	public static final String SOURCE_OF = "// JSP "; //$NON-NLS-1$

	/** How much of a page is read to find its encoding. */
	private static final int HEADER_SIZE = 8192;

	/**
	 * The ^ without MULTILINE means only a prolog at the very start counts. For example <?xml
	 * version="1.0" encoding="UTF-8"?> gives "UTF-8".
	 */
	private static final Pattern XML_ENCODING = Pattern.compile("^<\\?xml[^>]*?\\bencoding\\s*=\\s*[\"']([^\"']+)[\"']"); //$NON-NLS-1$

	/**
	 * DOTALL finds directives spread over several lines. The lazy match ends each directive at its
	 * own "%>".
	 */
	private static final Pattern PAGE_DIRECTIVE = Pattern.compile("<%@\\s*page\\b(.*?)%>", Pattern.DOTALL); //$NON-NLS-1$

	/**
	 * Spaces inside the quotes are skipped, so pageEncoding=" UTF-8" gives "UTF-8".
	 */
	private static final Pattern PAGE_ENCODING = Pattern.compile("\\bpageEncoding\\s*=\\s*[\"']\\s*([^\"'\\s]+)"); //$NON-NLS-1$

	/**
	 * For example contentType="text/html; charset=ISO-8859-1" gives "ISO-8859-1". The value stops
	 * at a quote, ";" or whitespace.
	 */
	private static final Pattern CHARSET = Pattern.compile("\\bcontentType\\s*=\\s*[\"'][^\"']*?\\bcharset\\s*=\\s*([^\"';\\s]+)"); //$NON-NLS-1$

	private FileRepository repository;

	private ClassLoader loader;

	private DefaultFileResolver resolver;

	/**
	 * @param repository where the file rows are written
	 * @param loader the class loader that sees the classes the pages use (beans, tag handlers);
	 *            null for the class loader of the translator
	 * @param resolver resolves the paths given to this compiler and gives the class ids
	 */
	public void initialize(FileRepository repository, ClassLoader loader, DefaultFileResolver resolver) {
		if (repository == null || resolver == null) {
			throw new IllegalArgumentException("repository and resolver are required"); //$NON-NLS-1$
		}
		this.repository = repository;
		// A null loader falls back to the loader of Jasper's servlet context class.
		this.loader = loader != null ? loader : JspCServletContext.class.getClassLoader();
		this.resolver = resolver;
	}

	/**
	 * Finds the encoding a page declares: a byte order mark, the encoding of an XML prolog, the
	 * pageEncoding of a page directive, or else the charset of its contentType. The stream is
	 * left where it was.
	 * 
	 * @param in the page; it must support mark and reset
	 * @return the declared encoding, or null when the page declares none
	 */
	public String detectPageEncoding(InputStream in) throws IOException {
		// The header is read and then given back, so the stream must support mark and reset. A
		// BufferedInputStream around a file stream does.
		if (!in.markSupported()) {
			throw new IllegalArgumentException("The stream must support mark()"); //$NON-NLS-1$
		}
		// The mark limit equals the most that is read, so the reset below stays valid.
		in.mark(HEADER_SIZE);
		byte[] head;
		try {
			head = in.readNBytes(HEADER_SIZE);
		} finally {
			// Reset in finally, so the stream goes back even when reading fails.
			in.reset();
		}
		// A byte order mark is checked first and wins over any declaration in the text.
		if (head.length >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
			return "UTF-8"; //$NON-NLS-1$
		}
		if (head.length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
			return "UTF-16BE"; //$NON-NLS-1$
		}
		if (head.length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
			return "UTF-16LE"; //$NON-NLS-1$
		}
		// ISO-8859-1 maps each byte to one char, so no byte fails to decode and ASCII declarations
		// read as written.
		String text = new String(head, StandardCharsets.ISO_8859_1);
		Matcher m = XML_ENCODING.matcher(text);
		if (m.find()) {
			return m.group(1);
		}
		// The pageEncoding of any directive wins over every charset. Among the charsets, the first
		// one found is kept. For example, a first directive with charset=ISO-8859-1 and a later
		// one with pageEncoding="UTF-8" give "UTF-8".
		String charset = null;
		m = PAGE_DIRECTIVE.matcher(text);
		while (m.find()) {
			Matcher pe = PAGE_ENCODING.matcher(m.group(1));
			if (pe.find()) {
				return pe.group(1);
			}
			Matcher ct = CHARSET.matcher(m.group(1));
			if (charset == null && ct.find()) {
				charset = ct.group(1);
			}
		}
		// Null when nothing is declared in the first 8192 bytes: a declaration past them is not
		// seen.
		return charset;
	}

	/**
	 * Translates a JSP into the Java source of its servlet and writes the rows of the JSP and of
	 * the servlet source. The web application of the JSP is the nearest folder above it holding
	 * WEB-INF, or else the project; includes are resolved in it.
	 * 
	 * @param relativeInputFile the path of the JSP relative to the project
	 * @param reader the text of the JSP, which is translated in place of the file's content
	 * @param pageEncoding the encoding the text was read with
	 * @param outputPath the folder the servlet source is written under (in its package folders)
	 * @throws Exception when the JSP can't be translated (a JasperException tells where) or its
	 *             rows can't be written
	 */
	public void compile(String relativeInputFile, Reader reader, String pageEncoding, String outputPath) throws Exception {
		// Throws IllegalStateException before initialize.
		checkInitialized();
		// Canonical, so that relativize against the canonical web root and the repository path
		// both see one form of the JSP.
		File jsp = resolver.resolve(relativeInputFile).getCanonicalFile();
		File root = webRoot(jsp);
		// For example root "/ws/p/web" and JSP "/ws/p/web/a/b.jsp" give "/a/b.jsp". Jasper asks
		// for the page by this uri, which translate serves from content.
		String uri = "/" + root.toPath().relativize(jsp.toPath()).toString().replace(File.separatorChar, '/'); //$NON-NLS-1$
		String className = className(resolver.getClassId(relativeInputFile), relativeInputFile);
		StringWriter text = new StringWriter();
		reader.transferTo(text);
		// These bytes replace the file's content for Jasper. They are encoded back with the
		// encoding the text was read as.
		byte[] content = text.toString().getBytes(pageEncoding);

		Thread thread = Thread.currentThread();
		// Kept so the finally below restores the caller's loader, even when translation throws.
		ClassLoader tccl = thread.getContextClassLoader();
		// Jasper finds its EL and JSP factories through the context class loader
		thread.setContextClassLoader(JspCServletContext.class.getClassLoader());
		try {
			translate(root, uri, content, className, outputPath);
		} finally {
			thread.setContextClassLoader(tccl);
		}
		File javaFile = javaFile(className, outputPath);
		// Read as UTF-8 because translate sets javaEncoding to UTF-8.
		String servlet = new String(Files.readAllBytes(javaFile.toPath()), StandardCharsets.UTF_8);
		// This first line must equal what servletOf compares with: SOURCE_OF, the JSP's repository
		// path, then a newline.
		Files.write(javaFile.toPath(), (SOURCE_OF + repository.path(jsp) + "\n" + servlet).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		// the source keeps the time of its JSP, which the translator gave it
		javaFile.setLastModified(jsp.lastModified());
		// Rows are written only after translation succeeded, so a failing JSP leaves no new rows.
		repository.save(jsp, JSP_KIND, false);
		repository.save(javaFile, JAVA_KIND, true);
	}

	/**
	 * Removes the servlet source generated from a JSP and the rows of both.
	 * 
	 * @param classId the id the JSP was compiled with
	 * @param path the path of the JSP relative to the project
	 * @param outputPath the folder given when the JSP was compiled
	 * @throws RuntimeException when the source can't be deleted or the rows can't be removed
	 */
	public void clean(String classId, String path, String outputPath) {
		checkInitialized();
		// Built exactly as in compile, so the same id and path name the same file.
		File javaFile = javaFile(className(classId, path), outputPath);
		if (!javaFile.exists()) {
			// the id is not known any more (a deleted JSP): the servlet whose first line names the JSP
			File named = servletOf(resolver.resolve(path), outputPath);
			javaFile = named != null ? named : javaFile;
		}
		// A source that is already gone is not an error: the rows are still removed.
		if (javaFile.exists() && !javaFile.delete()) {
			throw new IllegalStateException("Can't delete " + javaFile); //$NON-NLS-1$
		}
		try {
			repository.remove(resolver.resolve(path));
			repository.remove(javaFile);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** The servlet source under the output folder whose first line names the JSP, or null. */
	private File servletOf(File jsp, String outputPath) {
		String first = SOURCE_OF + repository.path(jsp);
		// listFiles gives null when the folder is missing or unreadable.
		File[] sources = new File(outputPath, PACKAGE.replace('.', File.separatorChar)).listFiles((dir, name) -> name.endsWith(".java")); //$NON-NLS-1$
		if (sources != null) {
			for (File source : sources) {
				try (java.io.BufferedReader in = Files.newBufferedReader(source.toPath(), StandardCharsets.UTF_8)) {
					// readLine gives null for an empty file, which never equals first.
					if (first.equals(in.readLine())) {
						return source;
					}
				} catch (IOException e) {
					// not a servlet of this compiler
				}
			}
		}
		return null;
	}

	private void translate(File root, final String uri, final byte[] content, String className, String outputPath) throws Exception {
		// the validator takes the EL expression factory from the default JSP factory
		synchronized (JspFactory.class) {
			if (JspFactory.getDefaultFactory() == null) {
				JspFactory.setDefaultFactory(new JspFactoryImpl());
			}
		}
		// Jasper's context log goes to standard output.
		PrintWriter log = new PrintWriter(System.out, true);
		ServletContext context = new JspCServletContext(log, root.toURI().toURL(), loader, false, true) {
			@Override
			public InputStream getResourceAsStream(String path) {
				// Only the page being translated comes from memory. Included pages and other
				// resources are read from the web root on disk.
				return uri.equals(path) ? new ByteArrayInputStream(content) : super.getResourceAsStream(path);
			}
		};
		// tag libraries are looked for in the web application only, not on the class path
		StandardJarScanner jarScanner = new StandardJarScanner();
		jarScanner.setScanClassPath(false);
		context.setAttribute(JarScanner.class.getName(), jarScanner);
		TldScanner tlds = new TldScanner(context, true, false, true);
		tlds.setClassLoader(loader);
		tlds.scan();
		// The TLD cache is put on the context before the options and compilation context are made
		// from it.
		context.setAttribute(TldCache.SERVLET_CONTEXT_ATTRIBUTE_NAME,
				new TldCache(context, tlds.getUriTldResourcePathMap(), tlds.getTldResourcePathTaglibXmlMap()));

		Map<String, String> params = new HashMap<String, String>();
		// Jasper writes the source under scratchdir, so javaFile below must use the same folder
		// and package.
		params.put("scratchdir", outputPath); //$NON-NLS-1$
		params.put("javaEncoding", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		EmbeddedServletOptions options = new EmbeddedServletOptions(config(context, params), context);
		JspRuntimeContext rctxt = new JspRuntimeContext(context, options);
		JspCompilationContext ctxt = new JspCompilationContext(uri, options, context, null, rctxt) {
			@Override
			public String getServletPackageName() {
				// Fixed, so javaFile and servletOf find every source under org/apache/jsp.
				return PACKAGE;
			}

			@Override
			public Compiler createCompiler() {
				// Replaces Jasper's compiler so that only the Java source is produced.
				Compiler c = new SourceCompiler();
				c.init(this, null);
				return c;
			}
		};
		// Named here so the file is <className>.java, not a name Jasper would derive from the uri.
		ctxt.setServletClassName(className);
		ctxt.setClassLoader(loader);
		ctxt.setClassPath(""); //$NON-NLS-1$
		// false: no class is compiled. true: Jasper runs in jspc mode.
		ctxt.createCompiler().compile(false, true);
	}

	/**
	 * The nearest folder above the JSP that holds WEB-INF, up to the project folder.
	 */
	private File webRoot(File jsp) throws IOException {
		// Canonical, so equals compares it with the canonical JSP's parent folders.
		File project = resolver.getProjectDir().getCanonicalFile();
		// For example, with "/ws/p/web/WEB-INF" present, the JSP "/ws/p/web/a/b.jsp" gives
		// "/ws/p/web".
		for (File dir = jsp.getParentFile(); dir != null; dir = dir.getParentFile()) {
			if (new File(dir, "WEB-INF").isDirectory() || dir.equals(project)) { //$NON-NLS-1$
				return dir;
			}
		}
		// Reached only for a JSP outside the project with no WEB-INF above it. Its own folder then
		// serves as the root.
		return jsp.getParentFile();
	}

	private static String className(String classId, String path) {
		// For example "web/index.jsp" with id "12" gives "index_jsp_12". Only the file name
		// counts, not its folders.
		return JspUtil.makeJavaIdentifier(new File(path).getName()) + "_" + classId; //$NON-NLS-1$
	}

	private static File javaFile(String className, String outputPath) {
		// For example outputPath "out" gives "out/org/apache/jsp/index_jsp_12.java".
		return new File(new File(outputPath, PACKAGE.replace('.', File.separatorChar)), className + ".java"); //$NON-NLS-1$
	}

	private static ServletConfig config(final ServletContext context, final Map<String, String> params) {
		return new ServletConfig() {
			@Override
			public String getServletName() {
				return "jsp"; //$NON-NLS-1$
			}

			@Override
			public ServletContext getServletContext() {
				return context;
			}

			@Override
			public String getInitParameter(String name) {
				// Only scratchdir and javaEncoding are set. Other names give null, so Jasper uses
				// its defaults.
				return params.get(name);
			}

			@Override
			public Enumeration<String> getInitParameterNames() {
				return Collections.enumeration(params.keySet());
			}
		};
	}

	private void checkInitialized() {
		// Only the repository is checked: initialize sets all three fields together.
		if (repository == null) {
			throw new IllegalStateException("Not initialized"); //$NON-NLS-1$
		}
	}

	/**
	 * Generates the Java source only: the servlet class is compiled by the Java compiler of the
	 * repository.
	 */
	private static class SourceCompiler extends Compiler {
		/**
		 * Left empty: no class is compiled from the source here, and no SMAP is written into a
		 * class.
		 */
		@Override
		protected void generateClass(Map<String, SmapStratum> smaps) {
		}
	}
}

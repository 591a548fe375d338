package com.ez.java.project.graphs.callGraph.resources;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a JavaScript file for the JSP pages it names in its string literals (e.g. "login.jsp?x=1" gives
 * "login.jsp").
 */
public class JSResourceProcessor extends ResourceProcessor {

	private static final Logger L = LoggerFactory.getLogger(JSResourceProcessor.class);

	/** A quoted text that ends with ".jsp", before any query. */
	private static final Pattern JSP_LITERAL = Pattern.compile("[\"']([^\"'?#\\s]+\\.jsp)[^\"']*[\"']"); //$NON-NLS-1$

	private final List<String> jspResources = new ArrayList<String>();

	public JSResourceProcessor(IResource res) {
		super(res);
	}

	/** Splits a line at nothing: the literals are found in the whole line. */
	@Override
	protected String[] splitLine(String line) {
		return new String[] { line };
	}

	@Override
	public void process(IProgressMonitor pmonitor) {
		File f = res.getLocation().toFile();
		pmonitor.beginTask(f.getName(), -1);
		try {
			setReader(new FileReader(f));
			Token token;
			while ((token = getNext()) != null) {
				Matcher m = JSP_LITERAL.matcher(token.name);
				while (m.find()) {
					// Each page is listed once, in the order it was first found.
					if (!jspResources.contains(m.group(1))) {
						jspResources.add(m.group(1));
					}
				}
			}
		} catch (Exception e) {
			// A read failure is logged, not thrown. The pages found before it are kept.
			L.error("cannot read {}", f, e); //$NON-NLS-1$
		} finally {
			try {
				// Runs on failure too. A failure here is only logged, so done() is still reached.
				clean();
			} catch (Exception e) {
				L.debug("cannot close {}", f, e); //$NON-NLS-1$
			}
			pmonitor.done();
		}
	}

	@Override
	public List<String> getJSPResources() {
		// The live list, not a copy: changes made by callers show here.
		return jspResources;
	}
}

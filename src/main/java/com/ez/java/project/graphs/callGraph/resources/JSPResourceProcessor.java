/*
 * Scans a JSP-like file for the resources it refers to: page imports, included or forwarded pages,
 * stylesheets, scripts and anchor targets. process opens the file through the inherited reader and
 * pulls tokens that splitLine has cut around markup delimiters. It runs them through a state
 * machine that buffers the tokens between an opening and a closing delimiter. Each closed
 * construct is passed to a handler, which reads its attributes with processAttributes and appends
 * to one of the result lists. Those lists are filled in place and returned directly by the
 * getters.
 */
package com.ez.java.project.graphs.callGraph.resources;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class parses JSP like files and extract resources.
 */
public class JSPResourceProcessor extends ResourceProcessor {

	private static final Logger L = LoggerFactory.getLogger(JSPResourceProcessor.class);
	
	public JSPResourceProcessor(IResource res) {
		super(res);
	}

	/**
	 * State codes for process; status holds the construct being read and pstatus the state to
	 * return to when it closes.
	 */
	private final int HTML = 0;
	private final int COMMENT = 1;
	private final int JSPDIRECTIVE = 2;
	private final int JSPCODE = 3;
	private final int JSPDECL = 4;
	private final int JSPVALUE = 5;
	private final int JSPTAG = 6;
	private final int HTML_LINK = 7;
	private final int HTML_SCRIPT = 8;
	private final int HTML_A_TAG = 9;


	/**
	 * Results collected by process; nothing in this class resets them.
	 */
	private List<String> imports = new ArrayList<String>();
	private List<String> jspResources = new ArrayList<String>();
	private List<String> cssResources = new ArrayList<String>();
	private List<String> jsResources = new ArrayList<String>();
	private List<String> references = new ArrayList<String>();

	@Override
	public List<String> getJSPResources() {
		return jspResources;
	}
	
	public List<String> getCSSResources() {
		return cssResources;
	}

	public List<String> getJSResources() {
		return jsResources;
	}
	
	public List<String> getReferences() {
		return references;
	}

	@Override
	public List<String> getImports() {
		return imports;
	}

	@Override
	protected String[] splitLine(String line) {
		// Splits on whitespace, then cuts each piece at the earliest of "<", "--", "%>", "/>" or
		// ">" so delimiters become separate tokens; e.g. `<%@page` gives "<%@", "page" and
		// `href="a.css"/>` gives `href="a.css"`, "/>".
		String tokens[] = null;

		List<String> tList = new ArrayList<>();
		for (String t : line.split("\\s")) {
			boolean done = false;
			if (t.length()!=0) {
				int idx = 0;
				while (!done) {
					int spos = t.indexOf("<",idx);
					int e_pos = t.indexOf("--",idx);
					int e_P_pos = t.indexOf("%>",idx);
					int e_P_pos2 = t.indexOf("/>",idx);
					int e_P_pos3 = t.indexOf(">",idx);
					int min = spos;
					if (e_pos!=-1)
						min = min==-1 ? e_pos : Math.min(min, e_pos);
					if (e_P_pos!=-1)
						min = min==-1 ? e_P_pos : Math.min(min, e_P_pos);
					if (e_P_pos2!=-1)
						min = min==-1 ? e_P_pos2 : Math.min(min, e_P_pos2);
					if (e_P_pos3!=-1)
						min = min==-1 ? e_P_pos3 : Math.min(min, e_P_pos3);
					if (min > 0) {
						// When the search restarted past index 0 (after a leading "--" that is not
						// a comment delimiter), the text is appended to the last token instead of
						// starting a new one.
						if (idx!=0 && tList.size()!=0) {
							String tt = tList.remove(tList.size()-1); 
							tt += (t.substring(0, min));
							tList.add(tt);
						}
						else {
							tList.add(t.substring(0, min));
						}
						
						if (min>=t.length()) {
							done = true;
						}
						else {
							t = t.substring(min);
							idx = 0;
						}
					}
					else if (min==0) {
						// Longer delimiters are tested first so "<%--" is not cut into "<%" and
						// "--", nor "<%@" into "<%" and "@".
						int tl = 0;
						if (t.startsWith("--%>") || t.startsWith("<!--") || t.startsWith("<%--"))
							tl = 4;
						else if (t.startsWith("-->") || t.startsWith("<%!") || t.startsWith("<%=") || t.startsWith("<%@") )
							tl = 3;
						else if (t.startsWith("<%") || t.startsWith("%>") || t.startsWith("/>") )
							tl = 2;
						else if (t.startsWith(">") || t.startsWith("<") )
							tl = 1;
						if (tl>0) {
							tList.add(t.substring(0, tl));
							if (tl>=t.length()) {
								done = true;
							}
							else {
								t = t.substring(tl);
								idx = 0;	
							}
						}
						else {
							// A leading "--" that closes nothing is skipped by searching again one
							// character further on.
							idx++;
						}
					}
					else {
						// No delimiter remains, so the rest of the piece is one token.
						tList.add(t);
						done = true;
					}
				}	
			}
			
		}
		tokens = tList.toArray(new String[]{});
		return tokens;
	}

	@Override
	public void process(IProgressMonitor pmonitor) {
		File f = res.getLocation().toFile();
		// A total work of -1 tells the monitor the amount of work is unknown.
		pmonitor.beginTask(f.getName(), -1);

		try {
			setReader(new FileReader(f));

			Token token = null;
			// All JSP and tag constructs open only from HTML, and after a close pstatus is set
			// equal to the restored status.
			int status = this.HTML;
			int pstatus = this.HTML;

			List<Token> buffer = new ArrayList<Token>();

			while ((token = getNext()) != null) {
				// Inside a comment every token is dropped until "--%>" or "-->", and an opening
				// comment token there does not nest; closing restores the state active before the
				// comment.
				if (status==this.COMMENT && (token.matches("--%>") || token.matches("-->"))) {
					status = pstatus;
					pstatus = status;
					continue;
				}
				if (status!=this.COMMENT && (token.matches("<%--") || token.matches("<!--") ) ) {
					pstatus = status;
					status = this.COMMENT;
					continue;
				}
				else if (status==this.COMMENT) {
					continue;
				}
				else if (status==this.HTML && token.matches("<%@")) {
					pstatus = status;
					status = this.JSPDIRECTIVE;
					buffer.clear();
				}
				else if (status==this.HTML && token.matches("<%!")) {
					pstatus = status;
					status = this.JSPDECL;
					buffer.clear();
				}
				else if (status==this.HTML && token.matches("<%=")) {
					pstatus = status;
					status = this.JSPVALUE;
					buffer.clear();
				}
				else if (status==this.HTML && token.matches("<%")) {
					pstatus = status;
					status = this.JSPCODE;
					buffer.clear();
				}
				else if (status==this.HTML && token.matches("<") && lookAheadToken(0).matches("link")) {
					pstatus = status;
					status = this.HTML_LINK;
					buffer.clear();
				}
				else if (status==this.HTML && token.matches("<") && lookAheadToken(0).matches("script")) {
					pstatus = status;
					status = this.HTML_SCRIPT;
					buffer.clear();
				}
				else if (status==this.HTML && token.matches("<") && lookAheadToken(0).matches("a")) {
					pstatus = status;
					status = this.HTML_A_TAG;
					buffer.clear();
				}
				else if ( (status==this.JSPDIRECTIVE || status==this.JSPCODE || status==this.JSPDECL || status==this.JSPVALUE) && token.matches("%>") ) {
					processJSP(status, buffer);
					buffer.clear();
					status = pstatus;
					pstatus = status;
				}
				else if (status==this.HTML && token.matches("<") && lookAheadToken(0).startsWith("jsp:")) {
					pstatus = status;
					status = this.JSPTAG;
					buffer.clear();
				}
				else if (status==this.JSPTAG && (token.matches(">") || token.matches("/>") )) {
					processJSPTag(buffer);
					buffer.clear();
					status = pstatus;
					pstatus = status;
				}
				else if (status==this.HTML_A_TAG && (token.matches(">") || token.matches("/>") )) {
					processATag(buffer);
					buffer.clear();
					status = pstatus;
					pstatus = status;
				}
				else if (status==this.HTML_LINK && (token.matches(">") || token.matches("/>") )) {
					processHtmlLink(buffer);
					buffer.clear();
					status = pstatus;
					pstatus = status;
				}
				else if (status==this.HTML_SCRIPT && (token.matches(">") || token.matches("/>") )) {
					processHtmlScript(buffer);
					buffer.clear();
					status = pstatus;
					pstatus = status;
				}
				else {
					// Tokens of an open construct are kept; plain HTML text is also buffered but
					// discarded by the clear when the next construct opens.
					buffer.add(token);
				}
			}

		}
		catch (Exception e) {
			// A failure while reading ends the scan; entries collected before it stay in the
			// lists.
			e.printStackTrace();
		}

		L.debug("done  processing. ");

		pmonitor.done();

	}

	/**
	 * `<a href="x.jsp">` adds x.jsp to references; an empty or missing href adds nothing.
	 */
	private void processATag(List<Token> buffer) {
		buffer.remove(0);
		Map<String, String> attr = processAttributes(buffer);
		String href = attr.get("href");
		if (href!=null && href.length()>0) {
			references.add(href);
		}
	}

	private void processHtmlLink(List<Token> buffer) {
		buffer.remove(0);
		Map<String, String> attr = processAttributes(buffer);
		String type = attr.get("type");
		String href = attr.get("href");
		// Only links whose type equals text/css, ignoring case, are recorded, so a link with no
		// type attribute is skipped.
		if (type!=null && type.length()>0 && href!=null && href.length()>0 && type.equalsIgnoreCase("text/css")) {
			cssResources.add(href);
		}

	}

	private void processHtmlScript(List<Token> buffer) {
		buffer.remove(0);
		Map<String, String> attr = processAttributes(buffer);
		String type = attr.get("type");
		String src = attr.get("src");
		if (type!=null && type.length()>0 && src!=null && src.length()>0 && type.equalsIgnoreCase("text/javascript")) {
			jsResources.add(src);
		}
	}

	private void processJSPTag( List<Token> buffer ) {
		// Here the first token is the whole tag name, e.g. "jsp:include", matched ignoring case.
		Token tag = buffer.remove(0);
		if (tag.matches("jsp:include") || tag.matches("jsp:forward")) {
			Map<String, String> attr = processAttributes(buffer);
			String page = attr.get("page");
			jspResources.add(page);
		}
	}

	/**
	 * Only directive blocks are inspected; scriptlets, declarations and expressions are dropped.
	 */
	private void processJSP(int status, List<Token> buffer) {
		switch(status) {
		case JSPDIRECTIVE :
			processDirective(buffer);
			break;
		default:
			break;
		}
	}

	void processDirective(List<Token> buffer) {
		// The first token names the directive; `<%@ page import="java.util.*,java.io.File" %>`
		// adds "java.util.*" and "java.io.File" to imports.
		Token dirType = buffer.remove(0);
		Map<String, String> attr = processAttributes(buffer);
		if (dirType.matches("page")) {
			String imp = attr.get("import");
			if (imp!=null) {
				String impArray[] = imp.split(",");
				imports.addAll(Arrays.asList(impArray));
			}
		}
		else if (dirType.matches("taglib")) {
			System.out.println("taglib");
		}
		else if (dirType.matches("include")) {
			System.out.println("include");
			String file = attr.get("file");
			if (file!=null) {
				jspResources.add(file);
			}
		}
	}
	/**
	 * Processes attribute=value pairs
	 * @param buffer tokens following the tag or directive name
	 * @return attribute values keyed by lower case attribute name
	 */
	private Map<String, String> processAttributes(List<Token> buffer) {
		Map<String,String> res = new HashMap<>();
		int status = 0;  // attr
		String name = null;
		String value = null;
		for (Token t : buffer) {
			boolean done = false;
			String w = t.name;
			while (!done) {
				if (w.length()==0) {
					done = true;
					break;
				}
				switch (status) {
				case 0 :
					// In `href="x"` the name is cut before "=" and the rest, `="x"`, is handled in
					// the same token by the next states.
					int idx = w.indexOf("=");
					if (idx==-1) {
						name = w;
						done = true;
					}
					else {
						name = w.substring(0, idx);
						w = w.substring(idx, w.length());
					}
					status = 1;
					break;
				case 1 :
					if (w.startsWith("=")) {
						if (w.length()>0) 
							w = w.substring(1, w.length());
						else {
							done = true;
						}
						status = 2;
						value = "";
					}
					else {
						value = w;
						status = 0;
						done = true;
					}
					break;
				case 2 :
					if (w.startsWith("\"")) {
						w = w.substring(1, w.length());
					}
					if (w.length()==0) {
						done = true;
					}
					else {
						int i = w.indexOf("\"");
						if (i!=-1) {
							value += w.substring(0, i);
							w = w.substring(i, w.length());
							// Keys are lower-cased, so callers look up lower-case names; a
							// repeated attribute keeps its last value.
							res.put(name.toLowerCase(), value);
							name = null;
							value = null;
							status = 3;
						}
						else {
							value += w;
							done = true;
						}						
					}
					break;
				case 3 :
					status = 0;
					int i = w.indexOf("\"");
					if (i !=-1) {
						w = w.substring(i+1, w.length());
					}	
					break;
				}
			}
		}
		// An attribute still open when tokens run out is stored, e.g. an unquoted `page=a.jsp` at
		// the end gives page → "a.jsp", or a bare name with a null value.
		if (name!=null) {
			res.put(name.toLowerCase(), value);
			name = null;
			value = null;
		}
		return res;
	}
}

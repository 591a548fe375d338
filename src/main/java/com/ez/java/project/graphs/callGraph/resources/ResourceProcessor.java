package com.ez.java.project.graphs.callGraph.resources;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base class for line-based tokenizers. Subclasses override splitLine and filterLine, and read
 * tokens through getNext and lookAheadToken.
 */
public abstract class ResourceProcessor {
	IResource res;
	
	public ResourceProcessor(IResource res) {
		this.res = res;
	}

	/**
	 * The default does nothing. Subclasses implement the actual parsing.
	 */
	public void process(IProgressMonitor pmonitor) {};

	private BufferedReader reader = null;
	private TokenProvider tp = new TokenProvider();
	private String lineTokens[] = null;
	private int idx = 0;
	private int cLine = 0;

	/**
	 * Sets the reader the tokens are read from.
	 * @param reader
	 */
	public void setReader(Reader reader) {
		this.reader = new BufferedReader(reader);
	}	

	/**
	 * Look ahead in the text 
	 * @param idx position of the token ahead
	 * @return the token at that position
	 * @throws Exception
	 */
	public Token lookAheadToken(int idx) throws Exception {
		return tp.lookAheadToken(idx);
	}

	/**
	 * Return next token
	 * @return the next token, or null at the end
	 * @throws Exception
	 */
	public Token getNext() throws Exception {
		return tp.getNext();
	}
	
	
	public class Token {
		public String name;
		public int line;
		public boolean matches(String string) {
			return name.equalsIgnoreCase(string);
		}
		public boolean startsWith(String string) {
			return name.toLowerCase().startsWith(string.toLowerCase());
		}
		
		@Override
		public String toString() {
			return name + "("+ line +") ";
		}
		
	}
	
	/**
	 * Token provider to simplify the parsing
	 */
	private class TokenProvider {
		ArrayList<Token> cachedTokens = new ArrayList<Token>();
		
		/**
		 * Returns null when the input ends before position idx. Tokens that are read are cached,
		 * so looking ahead never consumes them.
		 */
		public Token lookAheadToken( int idx) throws Exception{
			Token t = null;
			if (idx>=cachedTokens.size()) {
				int size = cachedTokens.size();
				// Fills the cache up to idx. For example, with 1 cached token and idx 3, three
				// more tokens are read.
				for (int i =0;i<idx-size+1; i++) {
					String tstring = getToken();
					if (tstring!=null) {
						t = new Token();
						t.name = tstring;
						t.line = getLine();
						cachedTokens.add(t);
					}
					else {
						return null;
					}
				}
				return t;
			}
			else {
				t = cachedTokens.get(idx);
				return t;
			}
		}
		
		public Token getNext() throws Exception {
			Token t = lookAheadToken(0);
			if (t!=null) {
				cachedTokens.remove(0);
			}
			return t;
		}
	}
	
	
	public void consumeLine(int line) throws Exception {
		// Consumes every token on the given line and stops at the first token on another line or
		// at end of input.
		while (true) {
			Token la = lookAheadToken(0);
			if (la!=null) {
				if (line!=la.line) {
					break;
				}
			}
			Token t = getNext();
			if (t==null) break;
		}
	}
	
	public List<Token> lookAheadLine(int line) throws Exception {
		List<Token> r = new ArrayList<>();
		int i=0;
		while (true) {
			Token la = lookAheadToken(i);
			if (la==null || line!=la.line) {
				break;
			}
			else r.add(la);
			i++;
		}
		// Returns null rather than an empty list when no token is on that line.
		return r.size()>0 ? r : null;
	}

	
	/**
	 * Override to filter a line before it is split into tokens
	 * @param line
	 * @return the filtered line
	 */
	protected String filterLine(String line) {
		return line;
	}
	
	/**
	 * Clean up 
	 * @throws Exception
	 */
	protected void clean() throws Exception {
		this.lineTokens = null;
		this.idx = 0;
		if (reader!=null) reader.close();
	}

	
	protected int getLine() {
		return this.cLine;
	}
	
	/**
	 * Reads further lines until one produces at least one token. Empty tokens from the split are
	 * skipped.
	 */
	private String getToken() throws Exception {
		String token = null;
		do {
			token = null;
			if (lineTokens==null || idx >= lineTokens.length) {
				String line = null;
				do {
					line = reader.readLine();
					// The line counter is 1-based and also advances past skipped empty lines, so
					// token line numbers match the file.
					cLine++;
					if (line!=null && line.length() > 0) {
						String filteredLine = filterLine(line);
						if (filteredLine!=null && filteredLine.length()>0) {
							lineTokens = splitLine(filteredLine);
							// A line made up only of whitespace splits into no tokens and is
							// skipped.
							if (lineTokens.length>0) {
								idx = 0;
								break;
							}
						}
					}
				} 
				while (line!=null );
			}
			if (lineTokens!=null && idx<lineTokens.length) {
				token = lineTokens[idx];
				idx++;
			}
		}
		while (token!=null && token.length() == 0);
		return token;
	}

	/**
	 * Split Line into tokens.
	 * @param line
	 * @return the tokens of the line
	 */
	protected String[] splitLine(String line) {
		return line.split("\\s");
	}

	public List<String> getImports() {
		return null;
	}

	public List<String> getJSPResources() {
		return null;
	}
}

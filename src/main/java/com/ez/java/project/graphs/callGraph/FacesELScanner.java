package com.ez.java.project.graphs.callGraph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tool class to scan JSF or JAVA EE Faces xhtml files in order to extract managed bean references (using EL expressions
 * of type {@code #{xxx.yyyy}}). */
public class FacesELScanner {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n"
			+ "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	
	/**
	 * Matches one #{...} expression up to the first closing brace; nested braces end the match
	 * early.
	 */
	private static final Pattern EL_PATTERN = Pattern.compile("#\\{[^\\}]+\\}");
	/**
	 * Takes the text after "#{" up to the first dot or brace, and only when more characters and a
	 * closing brace follow. For "#{bean.prop}" this yields "bean"; for "#{bean}" there is no match
	 * and null results.
	 */
	private static final Pattern EL_BEAN_REF_PATTERN = Pattern.compile("(?<=#\\{)[^\\.\\}]++(?=.+\\})");
	
	
	/**
	 * Manual runner over fixed local paths; any read failure stops the whole run with
	 * IllegalStateException.
	 */
	public static void main(String[] args) {
		String paths[] = {
				"/home/devuser/Desktop/JSF/Sample - Java/testJavaPrj/src_front/wc-prototype-pres-jsf/src/main/webapp/pages/srl005001.xhtml",
				"/home/devuser/Desktop/JSF/Sample - Java/testJavaPrj/src_back_workflow/PtsNbBGitWeb/src/main/webapp/sra9000.xhtml"
		};
		
		for (String path : paths) {
			try {
				System.out.println(path);
				Set<ELOccurence> result = scan(path);
				for (ELOccurence occurence : result) {
					System.out.println(occurence);
				}
			} catch (FileNotFoundException e) {
				throw new IllegalStateException("File " + path + " not found");
			} catch (IOException e) {
				throw new IllegalStateException("Unexpected IOException for file " + path + " not found", e);
			}
			System.out.println();
		}
		
	}

	/**
	 * Scans the file for EL expressions.
	 * 
	 * @param path  path to the file
	 * @return set containing the expression occurences
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static Set<ELOccurence> scan(String path) throws FileNotFoundException, IOException {
		File file = new File(path);
		return scan(file);
	}
	
	
	/**
	 * Scans the file for EL expressions.
	 * 
	 * @param file  the file to be scanned
	 * @return set containing the expression occurences
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static Set<ELOccurence> scan(File file) throws FileNotFoundException, IOException {
		// LinkedHashSet keeps file order; ELOccurence does not override equals, so repeated
		// expressions are all kept.
		Set<ELOccurence> occurences = new LinkedHashSet<FacesELScanner.ELOccurence>();
		
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader(file));
			
			String line;
			// Line numbers are 1-based and counted per physical line, so an expression split
			// across lines is not found.
			int lineNR = 1;
			while ((line = bufferedReader.readLine()) != null) {
				scanLine(line, occurences, lineNR++);
			}

		} finally {
			if (bufferedReader != null) {
				try {
					// A close failure is only printed, so the occurrences already read are still
					// returned.
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return occurences;
	}


	private static void scanLine(String line, Set<ELOccurence> occurences, int lineNR) {
		Matcher m = EL_PATTERN.matcher(line);
		
		while (m.find()) {
			String value = m.group();
			occurences.add(new ELOccurence(lineNR, value));
		}
		
	}
	
	public static class ELOccurence {
		private int line;
		private String value;
		
		public ELOccurence(int line, String value) {
			this.line = line;
			this.value = value;
		}

		public int getLine() {
			return line;
		}
		public String getValue() {
			return value;
		}
		
		/**
		 * @return the bean name referenced by the expression, or null if none is found
		 */
		public String getBeanReference() {
			Matcher m = EL_BEAN_REF_PATTERN.matcher(value);
			String retVal = null;
			
			if (m.find()) {
				retVal = m.group();
			}
			
			return retVal;
		}
		
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Occurence [");
			builder.append("line=");
			builder.append(line);
			builder.append(", value=");
			builder.append(value);
			builder.append(", beanReference=");
			builder.append(getBeanReference());
			builder.append("]");
			return builder.toString();
		}
	}
}

package com.ez.jsp.compiler;

/**
 * Gives the id of a JSP, from which the name of its generated servlet class is made. The id of a
 * JSP must stay the same from one build to the next, so that a clean finds the class a build
 * generated.
 */
public interface ResourceIdGenerator {

	/**
	 * @param resourcePath the path of the JSP relative to the project, e.g. "web/index.jsp"
	 * @return the id of that JSP, unique in its project
	 */
	String newId(String resourcePath);
}

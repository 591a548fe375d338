/*
 * Decides whether the call-graph analysis can run on a selection. Every input must be a source
 * project, and at least one must describe a Java Wazi project running in a JVM off the mainframe.
 */
package com.ez.java.project.graphs.callGraph.java.wazi;

import com.ez.internal.analysis.config.inputs.EZSourceProjectInputType;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.model.ProjectType;
import com.ez.workspace.analysis.EZInputFilter;

import java.util.Collection;
import java.util.Map;

public class JavaWaziCallGraphFilter implements EZInputFilter
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n0000-000\n\ufffd Copyright Example Vendor Co. 2003, 2021.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Co.\n\n"; //$NON-NLS-1$

	public boolean checkAnalysisAvailability(Collection inputs)
	{
		boolean check = false;
		int countProjects = countProjects(inputs);
		
		// Every input must be a project: two projects plus one other input give 2 != 3, which is
		// false. Null or empty inputs count 0, and the short-circuit skips inputs.size().
		check = (countProjects > 0 && countProjects == inputs.size());    

		if (check) {
			check = checkResources(inputs);
		}

		return check;
	}

	private int countProjects(Collection inputs)
	{
		int count = 0;

		if (inputs != null) {
			for (Object inpObj : inputs) {
				if (inpObj instanceof EZSourceProjectInputType) {
					count++;
				}
			}

			return count;
		}

		return count;
	}

	private boolean checkResources(Collection inputs)
	{
		boolean ret = false;

		for (Object inpObj : inputs) {

			if (!(inpObj instanceof EZSourceProjectInputType)) {
				continue;
			}

			EZSourceProjectInputType pit = (EZSourceProjectInputType) inpObj;
			// Projects without info, or whose info map lacks either key, are skipped rather than
			// rejected.
			ProjectInfo pInfo = (ProjectInfo) pit.getProperty("PROJECT_INFO"); //$NON-NLS-1$

			if (pInfo == null) {
				continue;
			}

			Map<String, Object> info = pInfo.getInfo();
			if (info == null || info.isEmpty() || !info.containsKey("onMainframe") || !info.containsKey("environment")) {  //$NON-NLS-1$
				continue;
			}

			Boolean onMainframe = (Boolean) info.get("onMainframe");  //$NON-NLS-1$
			String environment = (String) info.get("environment");  //$NON-NLS-1$

			// One matching project is enough, and the loop stops there.
			if ("JVM".equals(environment) &&  //$NON-NLS-1$
					!onMainframe && ProjectType.javaWazi.equals(pInfo.getType())) {
				ret = true;
				break;
			}
		}

		return ret;
	}
}

/*
 * Static helpers shared by the visitors and the manager: they build the generated-output path,
 * test folder containment by canonical file-system path, recognize JSPs by extension, and map an
 * Eclipse project to its Java project model.
 */
package com.ez.java.project.jsp.builder;

import com.ez.java.project.model.JavaProject;
import com.ez.java.project.model.JavaProjectInfo;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.EZWorkspace;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A set of utility methods for project related operations.
 * 
 * 
 */
public class ProjectUtils {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\ufffd\ufffd Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	private static Logger L = LoggerFactory.getLogger(ProjectUtils.class);

	public static String getOutputPath(JavaProject p, String webFolder) {		
		Set<String> outputList = p.getInfo().getList(20);
		File fullPath = null;
		// Default used when the project's list has no entries. Example: with an empty list and
		// webFolder "web", the result is generated_jsp followed by the platform separator and web.
		String path = "generated_jsp";
		if (outputList != null && outputList.size() > 0) {
			path = outputList.iterator().next();
		}
		fullPath = new File(path, webFolder);		
		return fullPath != null ? fullPath.getPath() : null;
	}

	public static boolean isUnderWebFolder(JavaProject prj, IResource folder) {
		JavaProjectInfo pi = prj.getInfo();
		Set<String> webSrcs = pi.getList(10);
		IProject iPrj = prj.getProject();
		IFolder webFolder;
		boolean is = false;
		// The loop stops at the first configured web source folder that contains the resource; the
		// result is false when none does.
		for (String webSrc : webSrcs) {
			webFolder = iPrj.getFolder(webSrc);
			is = folderContains(webFolder, folder);
			if (is) {
				break;
			}
		}
		return is;
	}

	public static boolean folderContains(IFolder folder, IResource resource) {
		boolean r = false;
		try {
			// A resource equal to the folder counts as contained; otherwise canonical file-system
			// paths are compared, so linked locations resolve to their real place. An IOException
			// is logged and the result is false.
			r = folder.equals(resource) || FilenameUtils.directoryContains(
					folder.getLocation().toFile().getCanonicalPath(),
					resource.getLocation().toFile().getCanonicalPath());
		} catch (IOException e) {
			L.error("Unexpected error.", e);
		}
		return r;
	}

	public static boolean isJsp(IResource res) {
		String ext = res.getFileExtension();
		// A resource with no extension, such as a file without a dot, is not a JSP.
		if (ext != null && ext.equalsIgnoreCase("jsp")) {
			return true;
		}
		return false;
	}

	public static JavaProject getJavaProject(IProject iPrj) {
		JavaProject jPrj = null;
		EZProject ezPrj = EZWorkspace.getInstance().getPrjModel(iPrj);
		// Returns null when the workspace model holds no Java project for this project.
		if (ezPrj instanceof JavaProject) {
			jPrj = (JavaProject)ezPrj;
		}
		return jPrj;
	}
	
}

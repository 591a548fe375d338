package com.ez.java.compiler.compiler.manager;

import java.net.URL;

/**
 * A compilation unit of a project: a source file, known by its name without extension and its
 * path in the project without extension ("src/a/B" for src/a/B.java). A unit with the full delete
 * flag stands for the whole project.
 */
public class JavaUnit {

	private String name;

	private String projectName;

	private String pathInProject;

	private URL url;

	private int unitType;

	private boolean linked;

	private boolean generated;

	private boolean fullDelete;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getPathInProject() {
		return pathInProject;
	}

	public void setPathInProject(String pathInProject) {
		this.pathInProject = pathInProject;
	}

	/**
	 * @return the location of the source file
	 */
	public URL getURL() {
		return url;
	}

	public void setURL(URL url) {
		this.url = url;
	}

	public int getUnitType() {
		return unitType;
	}

	public void setUnitType(int unitType) {
		this.unitType = unitType;
	}

	public boolean isLinked() {
		return linked;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	/**
	 * The compiler also treats a unit as generated when its existing files row is, so this flag
	 * only adds to that.
	 */
	public boolean isGenerated() {
		return generated;
	}

	public void setIsGenerated(boolean generated) {
		this.generated = generated;
	}

	/**
	 * In a remove session, this unit's task deletes every row of its project. In a compile, its
	 * reports carry the flag.
	 */
	public boolean isFullDelete() {
		return fullDelete;
	}

	public void setFullDeleteFlag(boolean fullDelete) {
		this.fullDelete = fullDelete;
	}

	@Override
	public String toString() {
		// Used in log messages, for example "proj/src/a/B".
		return projectName + "/" + pathInProject; //$NON-NLS-1$
	}
}

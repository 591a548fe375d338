package com.ez.analysis.db.model;

/**
 * A file of a repository project: its name without extension and its folder in the project.
 */
public class Resource {

	private final String name;

	/**
	 * Not final: a resource made before its project is known gets it later through setProject.
	 */
	private Project project;

	private final String pathInProject;

	private ResourceType type;

	/**
	 * @param name the file name without extension
	 * @param project the repository project, or null when not known yet
	 * @param pathInProject the project-relative folder of the file
	 */
	public Resource(String name, Project project, String pathInProject) {
		this.name = name;
		this.project = project;
		this.pathInProject = pathInProject;
	}

	public String getName() {
		return name;
	}

	public String getPathInProject() {
		return pathInProject;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public void setType(ResourceType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// No separator is added: "src/a/" and "Main" give "src/a/Main", while "src/a" would give
		// "src/aMain".
		return pathInProject + name;
	}
}

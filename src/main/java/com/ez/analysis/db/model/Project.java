package com.ez.analysis.db.model;

/**
 * The row of a project in the repository database (table projects): its id, name, type, sid and location.
 */
public class Project {

	/**
	 * Null until the row is stored; getProject and insertProject set it from the database.
	 */
	private Integer id;

	private final String name;

	private final int type;

	private final String sid;

	/**
	 * Not final, unlike name, type and sid: filled after construction from the row or by the
	 * caller.
	 */
	private String path;

	/**
	 * A project not stored yet (no id).
	 * @param name the project name
	 * @param type the project type (see {@link com.ez.analysis.db.service.ProjectManager})
	 * @param sid the project's sid, or null
	 */
	public Project(String name, int type, String sid) {
		this.name = name;
		this.type = type;
		this.sid = sid;
	}

	/** The id of the project's row, or null when it is not stored. */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getSid() {
		return sid;
	}

	/** The project location. */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

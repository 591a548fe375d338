package com.ez.analysis.db.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import com.ez.analysis.db.model.Project;
import com.ez.analysis.db.utils.DbException;
import com.ez.analysis.db.utils.Utils;

/**
 * Reads and stores the project rows (table projects) of the repository database of an Eclipse project.
 */
public class ProjectManager {

	/** The type of the Java projects. */
	public static final int JAVA_PROJECT = 1;

	private final IProject project;

	/**
	 * @param project the Eclipse project whose database settings name the repository database
	 */
	ProjectManager(IProject project) {
		this.project = project;
	}

	/**
	 * The stored project of that name, sid and type.
	 * @param name the project name
	 * @param sid the project's sid; null matches a project stored without one
	 * @param path the project location the row must have, or null for any
	 * @param type the project type
	 * @param create true to store the project when it is missing
	 * @return the project, or null when it is missing and not created
	 * @throws DbException when the database can't be read
	 */
	public Project getProject(String name, String sid, String path, int type, boolean create) {
		// Only placeholders go into the SQL; params holds the values in the order of the ? marks.
		StringBuilder sql = new StringBuilder("select id, path from projects where name = ? and type = ?"); //$NON-NLS-1$
		List<Object> params = new ArrayList<>(List.of(name, type));
		if (sid == null) {
			// "= ?" with null matches no row, so a null sid needs "is null" to find rows stored
			// without one.
			sql.append(" and sid is null"); //$NON-NLS-1$
		} else {
			sql.append(" and sid = ?"); //$NON-NLS-1$
			params.add(sid);
		}
		if (path != null) {
			sql.append(" and path = ?"); //$NON-NLS-1$
			params.add(path);
		}
		try (Connection conn = Utils.getProjectConnection(project);
				PreparedStatement st = conn.prepareStatement(sql.toString())) {
			// JDBC parameter indices start at 1.
			for (int i = 0; i < params.size(); i++) {
				st.setObject(i + 1, params.get(i));
			}
			try (ResultSet rs = st.executeQuery()) {
				// Only the first matching row is used; with a null path, rows of several locations
				// may match, and the returned path is the row's.
				if (rs.next()) {
					Project result = new Project(name, type, sid);
					result.setId(rs.getInt(1));
					result.setPath(rs.getString(2));
					return result;
				}
			}
		} catch (SQLException e) {
			// Unchecked, so callers need not declare it.
			throw new DbException("cannot read project " + name, e); //$NON-NLS-1$
		}
		if (!create) {
			return null;
		}
		// A missing row with create set is stored with the given path, which may be null.
		Project result = new Project(name, type, sid);
		result.setPath(path);
		insertProject(result);
		return result;
	}

	/**
	 * Stores the project as a new row and sets its id.
	 * @throws DbException when the database can't be written
	 */
	public void insertProject(Project prj) {
		try (Connection conn = Utils.getProjectConnection(project);
				PreparedStatement st = conn.prepareStatement(
						"insert into projects (name, sid, type, path) values (?, ?, ?, ?)", //$NON-NLS-1$
						Statement.RETURN_GENERATED_KEYS)) {
			st.setString(1, prj.getName());
			// A null sid is stored as SQL NULL, which the "sid is null" clause of getProject then
			// finds.
			st.setString(2, prj.getSid());
			st.setInt(3, prj.getType());
			st.setString(4, prj.getPath());
			st.executeUpdate();
			try (ResultSet keys = st.getGeneratedKeys()) {
				keys.next();
				prj.setId(keys.getInt(1));
			}
		} catch (SQLException e) {
			throw new DbException("cannot store project " + prj.getName(), e); //$NON-NLS-1$
		}
	}
}

package com.ez.jsp.compiler.dao;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The rows of the <code>files</code> table of one project: a file is stored by its name without
 * extension (fname), its name (fullfname) and its folder relative to the project, ending in "/"
 * (path), with its kind and whether it was generated.
 */
public class FileRepository {

	private static final String DELETE = "DELETE FROM files WHERE projectid = ? AND path = ? AND fullfname = ?"; //$NON-NLS-1$

	private static final String INSERT = "INSERT INTO files (fname, fullfname, path, kind, projectid, generated)" //$NON-NLS-1$
			+ " VALUES (?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$

	private final Connection conn;

	private final String projectPath;

	private final int projectId;

	FileRepository(Connection conn, String projectPath, int projectId) {
		this.conn = conn;
		// Made canonical once, so folder can compare it with the canonical folders of files. On an
		// I/O failure the absolute path is used.
		this.projectPath = canonical(new File(projectPath));
		this.projectId = projectId;
	}

	/**
	 * Writes the row of a file, in place of any row of the same file.
	 * 
	 * @param file a file of the project
	 * @param kind the file type id
	 * @param generated whether the file was generated from another one
	 */
	public void save(File file, int kind, boolean generated) throws SQLException {
		// Delete then insert keeps one row per project, folder and name. The two statements are
		// not grouped here; they run on the caller's connection as it stands.
		remove(file);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		try (PreparedStatement st = conn.prepareStatement(INSERT)) {
			// fname drops only the last extension: "a.b.jsp" gives "a.b". A name with no dot or
			// only a leading dot (".project") is kept whole.
			st.setString(1, dot > 0 ? name.substring(0, dot) : name);
			st.setString(2, name);
			st.setString(3, folder(file));
			st.setInt(4, kind);
			st.setInt(5, projectId);
			st.setInt(6, generated ? 1 : 0);
			st.executeUpdate();
		}
	}

	/**
	 * Removes the row of a file, if there is one.
	 */
	public void remove(File file) throws SQLException {
		try (PreparedStatement st = conn.prepareStatement(DELETE)) {
			st.setInt(1, projectId);
			st.setString(2, folder(file));
			st.setString(3, file.getName());
			st.executeUpdate();
		}
	}

	/**
	 * The path of a file as its row holds it: its folder (path) followed by its name (fullfname).
	 */
	public String path(File file) {
		return folder(file) + file.getName();
	}

	/**
	 * The folder of a file relative to the project, "/" separated and ending in "/" ("" at the
	 * project root); a file outside the project keeps its absolute folder.
	 */
	private String folder(File file) {
		String dir = canonical(file.getAbsoluteFile().getParentFile());
		if (dir.equals(projectPath)) {
			return ""; //$NON-NLS-1$
		}
		// The separator test keeps a sibling folder such as "/work/app2" from matching the project
		// "/work/app".
		if (dir.startsWith(projectPath + File.separator)) {
			dir = dir.substring(projectPath.length() + 1);
		}
		// E.g. project C:\ws\app and file C:\ws\app\web\index.jsp give "web/".
		return dir.replace(File.separatorChar, '/') + '/';
	}

	private static String canonical(File f) {
		try {
			return f.getCanonicalPath();
		} catch (IOException e) {
			return f.getAbsolutePath();
		}
	}
}

/*
 * Wizard page that fills its resource list from the project's analysis database, using a query the
 * caller sets through setQuery. fillAvailableList reads the "ezProject" wizard value and finds the
 * project's server and database record. It then runs inputQuery with the project ID as its only
 * parameter and adds one WizardResElem per row, named from column 2 and carrying the ID from
 * column 1. If no query is set, nothing is loaded.
 */
package com.ez.java.project.reports.wu.sqltables;

import com.ez.analysis.db.model.Project;
import com.ez.analysis.db.service.AccessPoint;
import com.ez.analysis.db.service.ProjectManager;
import com.ez.common.model.BaseResourceInput;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.reports.ui.selectiondialog.SelectProgramsPage;
import com.ez.workspace.analysis.dialog.filtereddialog.WizardResElem;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.utils.EclipseProjectsUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.eclipse.core.resources.IProject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectInputResourcesPage extends SelectProgramsPage
{
	public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of Example Corp\n" + "5737-B16\n" + "\ufffd\ufffd Copyright Example Corp. 2003, 2016." + "\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Example Corp." + "\n\n";

	private static final Logger L = LoggerFactory.getLogger(SelectInputResourcesPage.class);
	/**
	 * The SQL must take the project ID as parameter 1 and return the resource ID and name as
	 * columns 1 and 2.
	 */
	String inputQuery = null;

	public SelectInputResourcesPage(final String pageName)
	{
		super(pageName);
	}

	public SelectInputResourcesPage(final String pageName, final boolean useFilters)
	{
		super(pageName, useFilters);
	}

	/**
	 * populate available list
	 */
	@Override
	protected void fillAvailableList()
	{
		// No query, or an empty one, leaves the list unchanged rather than raising an error.
		if ( (inputQuery == null) || (inputQuery.isEmpty() == true))
		{
			return;
		}

		final EZProject jPrj = (EZProject) wizard.getValue("ezProject");

		final IProject iPrj = jPrj.getProject();
		String serverHost = EclipseProjectsUtils.getProjectServer(iPrj);
		Integer serverPort = EclipseProjectsUtils.getProjectServerPort(iPrj, serverHost);
		final ProjectManager pm = AccessPoint.getProjectManager(jPrj.getName(), serverHost, serverPort);
		// When no project manager is found, the list stays empty and only a warning is logged.
		if (pm == null)
		{
			L.warn("no db connection for project: {}", jPrj.getName());
			return;
		}

		String sid = EclipseProjectsUtils.getProjectSid(iPrj);
		Project dbPrj = pm.getProject(jPrj.getName(), sid, null, ProjectManager.JAVA_PROJECT, false);
		// A project with no record in the database leaves the list unchanged and logs nothing.
		if (dbPrj == null)
		{
			return;
		}
		final Integer prjID = dbPrj.getId();

		Connection conn = null;

		try
		{
			String query;
			conn = DBConnection.getConnection(jPrj.getProject(), serverHost, serverPort);

			if (conn != null)
			{
				query = inputQuery;
				final PreparedStatement stmt = conn.prepareStatement(query);
				stmt.setLong(1, prjID.intValue());
				final ResultSet rs = stmt.executeQuery();
				String resName;
				while (rs.next())
				{
					final Integer resId = rs.getInt(1);
					resName = rs.getString(2);

					// strip surrounding quotation marks from resName
					if (resName.charAt(0) == '"')
					{
						// Each end is checked separately, so a name with only a leading quote mark
						// loses just that first character.
						resName = resName.substring(1, resName.length());
					}
					if (resName.charAt(resName.length() - 1) == '"')
					{
						resName = resName.substring(0, resName.length() - 1);
					}

					final WizardResElem el = new WizardResElem(resName);
					( (BaseResourceInput) el.getListable()).setResourceID(resId);

					selectedList.add(el);
				}
			}
			else
			{
				L.warn("cannot connect to project's database");
			}
		} catch (final Exception e)
		{
			// Any failure while querying is logged and ends the loop; rows already added stay in
			// the list.
			L.warn("", e);
		} finally
		{
			// Closing is attempted on every path once a connection was opened, including after an
			// exception; a failure to close is logged only at debug level.
			if (conn != null)
			{
				try
				{
					conn.close();
				} catch (final Exception e)
				{
					L.debug("Unexpected error.", e);
				}
				conn = null;
			}
		}
	}

	/**
	 * set the query to use for fetching the data
	 * 
	 * @param query
	 */
	public void setQuery(final String query)
	{
		inputQuery = query;
	}
}

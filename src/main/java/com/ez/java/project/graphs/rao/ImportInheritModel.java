/*
 * Builds and caches the import and inheritance model for a set of workspace resources from the
 * repository database. A constructor wraps each non-null resource. The first call to getModel or
 * getModelForResource deduplicates the inputs and loads the classes. Then, as the selected case
 * bits allow, it adds extends, implements and imports data to the resulting list of
 * ImportInheritObject. getModel uses the faster classes with shared lookup maps and a temporary
 * table, and getModelForResource uses the plain RAO classes. They share one computed flag, so only
 * the first call of either runs queries.
 */
package com.ez.java.project.graphs.rao;

import com.ez.java.compiler.compiler.manager.RepositorySettings;
import com.ez.java.project.graphs.rao.faster.AllClassesRAOFaster;
import com.ez.java.project.graphs.rao.faster.EZHelpingTable4Imports;
import com.ez.java.project.graphs.rao.faster.ExtendsRAOFaster;
import com.ez.java.project.graphs.rao.faster.ImplementsRAOFaster;
import com.ez.java.project.graphs.rao.faster.ImportsKindRAOFaster;
import com.ez.java.project.graphs.rao.faster.ImportsRAOFaster;
import com.ez.java.project.graphs.rao.faster.StructureObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportInheritModel
{
	public final static String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n" + "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";
	private final static Logger L = LoggerFactory.getLogger(ImportInheritModel.class);

	/**
	 * Whichever of getModel or getModelForResource runs first decides which pipeline built the
	 * model that both return afterwards.
	 */
	private boolean alreadyComputed = false;
	/**
	 * Holds one object per non-null input resource until a compute method replaces it with the
	 * list returned by the class query.
	 */
	private List<ImportInheritObject> model = new ArrayList<>();
	private List<IResource> inputs;
	private Connection connection;
	/**
	 * Bit mask read by testCase: 8 for extends, 4 for implements, 2 for imports.
	 */
	private int selectedCases;

	/**
	 * Must be set before the first compute call whenever case 8, 4 or 2 is selected, since those
	 * branches read the database server type from it.
	 */
	private RepositorySettings repositorySettings;

	public ImportInheritModel(IResource[] resources, int cases, Connection conn)
	{
		if (inputs == null)
		{
			inputs = new ArrayList<>();
		}
		selectedCases = cases;
		connection = conn;

		for (IResource res : resources)
		{
			if (res != null)
			{
				ImportInheritObject obj = new ImportInheritObject();
				obj.setResource(res);
				model.add(obj);
				inputs.add(res);
			}
		}
	}

	/**
	 * Unlike the array constructor, inputs here is the caller's own list, null entries included.
	 */
	public ImportInheritModel(List<IResource> resources, int cases, Connection conn)
	{
		connection = conn;
		selectedCases = cases;
		Iterator<IResource> it = resources.iterator();
		IResource resource;

		while (it.hasNext())
		{
			resource = it.next();
			if (resource != null)
			{
				ImportInheritObject obj = new ImportInheritObject();
				obj.setResource(resource);
				model.add(obj);
			}
		}

		inputs = resources;
	}

	public void setRepositorySettings(RepositorySettings rp)
	{
		repositorySettings = rp;
	}

	/**
	 * Keeps the first occurrence of each resource by equals, in order, so [A, B, A] becomes [A,
	 * B]. With the List constructor inputs is the caller's list, so clear() empties that list
	 * before inputs is switched to the copy.
	 */
	private void removeDuplicates(boolean remove)
	{
		if (remove)
		{
			List<IResource> aux = new ArrayList<>();
			Iterator<IResource> it = inputs.iterator();
			IResource resource;

			while (it.hasNext())
			{
				resource = it.next();
				if (!aux.contains(resource))
				{
					aux.add(resource);
				}
			}

			inputs.clear();
			inputs = aux;

		}
	}

	private void computeAll()
	{
		if (!alreadyComputed)
		{

			removeDuplicates(true); // from inputs
			// The objects built by the constructor are dropped here; every later step fills the
			// objects returned by the class query.
			AllClassesRAO classes = new AllClassesRAO(inputs, connection);

			model = classes.computeResultsAsList();

			if (testCase(8)) // GET ALL EXTENDS
			{
				ExtendsRAO extendsRao = new ExtendsRAO(model, connection, repositorySettings.getDBServerType());
				extendsRao.computeResultsList(); // model updated on each
													// module
				L.debug("{}", model);
			}

			if (testCase(4)) // GET ALL IMPLEMENTS
			{

				ImplementsRAO implementsRao = new ImplementsRAO(model, connection, repositorySettings.getDBServerType());
				implementsRao.computeResultsList(); // model updated on each
													// module

				L.debug("{}", model);
			}

			if (testCase(2)) // GET IMPORTS
			{

				ImportsRAO importsRao = new ImportsRAO(model, connection, repositorySettings.getDBServerType());
				importsRao.computeResultsList();

				// Runs after ImportsRAO because it reads the import entries ImportsRAO added to
				// each object.
				ImportsKindRAO importsKindRAO = new ImportsKindRAO(model, connection, repositorySettings.getDBServerType());
				importsKindRAO.computeResultsList();

			}

			alreadyComputed = true;

		}

	}

	private void computeAllFaster()
	{
		if (!alreadyComputed)
		{

			removeDuplicates(true); // from inputs

			// The temporary table is given the inputs before the faster class query runs and is
			// cleared and committed after the last step.
			EZHelpingTable4Imports tempTable = new EZHelpingTable4Imports(connection);
			tempTable.insertFileIDIntoTempTable(inputs);

			L.debug("compute all: getting model");
			AllClassesRAOFaster classes = new AllClassesRAOFaster(inputs, connection);

			model = classes.computeResultsAsListFaster();

			// map created and passed on for faster computing
			HashMap<Integer, StructureObject> strMap = classes.getMap4ClassFileIDS();
			HashMap<Integer, ImportInheritObject> map = classes.getStructToModel();

			L.trace("strMap: {}", strMap);
			L.trace("map {}", map);

			if (testCase(8)) // GET ALL EXTENDS
			{
				L.trace("extended");
				ExtendsRAOFaster extendsRao = new ExtendsRAOFaster(model, connection, repositorySettings.getDBServerType());
				extendsRao.setStrToModel(map);
				extendsRao.computeResultsListFaster(); // model updated on each
														// module
				L.debug("{}", model);
			}

			if (testCase(4)) // GET ALL IMPLEMENTS
			{
				L.trace("implemented");
				ImplementsRAOFaster implementsRao = new ImplementsRAOFaster(model, connection, repositorySettings.getDBServerType());
				implementsRao.setStrToModel(map);
				implementsRao.computeResultsListFaster(); // model updated on
															// each module

				L.debug("{}", model);
			}

			if (testCase(2)) // GET IMPORTS
			{
				L.trace("imported");
				ImportsRAOFaster importsRao = new ImportsRAOFaster(model, connection, repositorySettings.getDBServerType());
				importsRao.setFileToModel(map, strMap);
				importsRao.computeResultsListFaster();

				ImportsKindRAOFaster importsKindRAO = new ImportsKindRAOFaster(model, connection, repositorySettings.getDBServerType());
				// Takes its file map from importsRao, so it must run after
				// importsRao.computeResultsListFaster.
				importsKindRAO.setFileToModel(importsRao.getFileToModel());
				importsKindRAO.setMapModel(map);
				importsKindRAO.setStrMap(strMap);
				importsKindRAO.computeResultsListFaster();
			}

			// clear the temporary tables
			L.trace("clearing tables");
			tempTable.clearTable();
			tempTable.commit();

			alreadyComputed = true;

		}

	}

	/**
	 * Returns the <code>List</code> of <code>ImportInheritObject</code>
	 * 
	 * @return List < ImportInheritObject>
	 */
	public List<ImportInheritObject> getModel()
	{
		// After the first call computeAllFaster does nothing, so the logged time then covers only
		// the flag check.
		long last = System.currentTimeMillis();
		this.computeAllFaster(); // execute all queries and store in ImportInheritObject
		L.info("Total time to compute data (milisec): {}", System.currentTimeMillis() - last);
		return model;
	}

	/**
	 * Return the <code>ImportInheritObject</code> related with the given resource
	 * 
	 * @param res
	 *            - The IResource for which to return the model
	 * @return ImportInheritObject The model for the given Resource
	 */

	public ImportInheritObject getModelForResource(IResource res)
	{
		// Queries run only if nothing was computed yet. The lookup is a linear scan by resource
		// equals that returns null when no object matches. Every model object needs a non-null
		// resource, since equals is called on it.
		computeAll();

		ImportInheritObject result = null;
		Iterator<ImportInheritObject> it = model.iterator();
		ImportInheritObject one;

		while (it.hasNext())
		{
			one = it.next();
			if (one.getResource().equals(res))
			{
				result = one;
				break;
			}
		}

		return result;
	}

	// bit 1 selects every case
	public boolean testCase(int x)
	{
		if (x == (selectedCases & x) || ((selectedCases & 1) == 1))
		{
			return true;
		}
		return false;
	}

}

/*
 * Loads every structure declared in the files listed in metrics_temp with one query and turns each
 * one into an ImportInheritObject model linked to its resource and its outer structure.
 * computeResultsAsListFaster maps file name and path to input resources, runs the query and fills
 * structureMap by structure id. It then builds the models in one pass and links inner models to
 * their outer ones in a second. structureMap and strToModel stay filled afterwards and are
 * returned by the getters, while resMap is cleared.
 * EZHelpingTable4Imports.insertFileIDIntoTempTable writes file ids into min_int, and the join here
 * matches against those ids.
 */
package com.ez.java.project.graphs.rao.faster;

import com.ez.java.project.graphs.rao.AbstractImportInheritRAO;
import com.ez.java.project.graphs.rao.ImportInheritObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllClassesRAOFaster extends AbstractImportInheritRAO
{

	/**
	 * DISTINCT is needed because metrics_temp holds one row per structure of a file, while this
	 * join matches on file id only. A file with 3 structures has 3 temp rows, so each of its
	 * structures would otherwise come back 3 times. The LEFT JOIN keeps top-level structures,
	 * whose outer id finds no parent.
	 */
	private static final String GET_CLASSES_FILES_IDS = new String(
			"SELECT DISTINCT a.referableid AS STRUCTUREID, a.sname AS SNAME, b.referablekind AS KINDS, "
					+ "parent.referableid AS PARENTID, "
					+ "d.qname AS PACKAGES,  c.fileid AS FILEID,  c.fname AS FNAME, c.path AS PATH "
					+ "FROM structures AS a "
					+ " INNER JOIN referables AS b "
					+ "ON b.referableid = a.referableid "

					+ "LEFT JOIN structures AS parent "
					+ "ON a.outerid = parent.referableid "

					+ "INNER JOIN files AS c "
					+ " ON c.fileid = b.fileid "

					+ "INNER JOIN packages AS d "
					+ "ON a.packageid = d.referableid "
					
					+  "INNER JOIN metrics_temp AS tmp "
					+  "ON tmp.min_int = c.fileid;"

	);

	
	/**
	 * Maps each structure id to the row read for it; getQualifiedName also walks outer structures
	 * through it.
	 */
	private HashMap<Integer, StructureObject> structureMap;
	/**
	 * Keyed by getResourceKey; it holds entries only during computeResultsAsListFaster.
	 */
	private HashMap<String, IResource> resMap;
	/**
	 * Maps each structure id to its model, so the linking pass can find parent models.
	 */
	private HashMap<Integer, ImportInheritObject> strToModel;

	/* (non-Javadoc)
	 * @see com.ez.java.project.graphs.rao.AbstractImportInheritRAO#computeResultsList()
	 * 
	 * only implements the abstract method; results come from computeResultsAsListFaster()
	 */
	@Override
	protected List<ImportInheritObject> computeResultsList()
	{
		return null;
	}

	private static final Logger L = LoggerFactory.getLogger(AllClassesRAOFaster.class);

	/**
	 * AllClassesRAOFaster constructor
	 * 
	 * @param input
	 * @param conn
	 */
	public AllClassesRAOFaster(List<IResource> input, Connection conn)
	{
		structureMap = new HashMap<Integer, StructureObject>();
		resMap = new HashMap<String, IResource>();
		strToModel = new HashMap<Integer, ImportInheritObject>();
		setInputs(input);
		initConnection(conn);
	}
	
	private void createResourceMap()
	{
		Iterator<IResource> it = inputs.iterator();
		while (it.hasNext())
		{
			IResource res = it.next();
			String fname = getFileName(res);
			String path = getPathInProject(res);
			String key = getResourceKey(fname, path);
			resMap.put(key, res);
		}
	}

	private IResource getResource(String fname, String path)
	{
			String key = getResourceKey(fname, path);
			IResource res = resMap.get(key);
			return res;
	}

	private String getResourceKey(String fname, String path)
	{
		// The name comes before the path, so A.java and src/p give "A.java/src/p". Both map
		// filling and lookup use this helper, which keeps the keys matching.
		String result = fname.concat("/").concat(path);
		return result;
	}
	
	
	
	/**
	 * Builds a model for every structure found in the files of the temp table
	 * and links inner structures to their outer ones.
	 */
	public List<ImportInheritObject> computeResultsAsListFaster()
	{	
		List<ImportInheritObject> listResult = new ArrayList<ImportInheritObject>();
		
		// The map must be filled before models look up their resources. A structure whose file
		// matches no input resource gets a null resource.
		createResourceMap();
		
		// query for all class names
		// mapped with fileID

		ResultSet rs = query4ClassNamesAndIDS();
		if (rs != null)
		{
			fillMappedClassData(rs);
			
			// The key set is a live view of structureMap, and both passes below iterate over it.
			Set<Integer> structureIDS = structureMap.keySet();
			L.trace("structure ids: {}", structureIDS.size());
			Iterator<Integer> it = structureIDS.iterator();
			
			// create the models
			while (it.hasNext())
			{
				Integer structureID = it.next();
				StructureObject obj = structureMap.get(structureID);
				ImportInheritObject o = new ImportInheritObject();
				o.setName(obj.getStructureName());
				o.setKind(obj.getStructureKind());
				String packageWithOuterClassName = obj.getPackageName();
				o.setPackage(packageWithOuterClassName);
				o.setQualifiedName(getQualifiedName(obj));
				String fname = obj.getFileName();
				String path = obj.getFilePath();
				IResource res = getResource(fname, path);
				o.setResource(res);
				listResult.add(o);
				// Every model is registered before the linking pass, so parent models can be found
				// whatever the iteration order.
				strToModel.put(obj.getStructureID(), o);
				L.trace("strToModel: {}", o);
			}

			// set the children
			L.trace("setting children");
			Iterator<Integer> it1 = structureIDS.iterator();
			while (it1.hasNext())
			{
				Integer strID = it1.next();
				StructureObject obj = structureMap.get(strID);
				if (obj != null)
				{
					// A top-level structure reads back with parent id 0, because getInt maps SQL
					// NULL to 0. So the id is not null here, and the structure is linked only if
					// some model is stored under that id.
					Integer parentID = obj.getStructureParentID();
					if (parentID != null)
					{
						ImportInheritObject parent = strToModel.get(parentID);
						ImportInheritObject child = strToModel.get(strID);
						if (child != null && parent != null)
						{
							child.setOuterStructure(parent);
						}
						else
						{
							L.trace("no parent or child for {}", obj);
						}
						
					}
					else
					{
						L.trace("null parentID");
					}
				}
				else
				{
					L.trace("null structure");
				}
			}
		}
		// The resources are dropped after use, while structureMap and strToModel keep this run's
		// data for the getters.
		resMap.clear();
		L.trace("computeResultsAsList - return with {}", listResult);

		return listResult;
	}

	/**
	 * Prepends outer names up the parent chain, then adds the package. With package a.b, Outer (id
	 * 5, parent 0) and Inner (id 6, parent 5), Inner gives Outer.Inner and then a.b.Outer.Inner.
	 * The loop ends at a null or non-positive parent id, or after about 200 steps.
	 */
	private String getQualifiedName(StructureObject o)
	{
		String result = o.getStructureName();
		Integer parentID = o.getStructureParentID();
		int error = 200; // we are not expecting inner classes to be consumed recursively over 200 times
		while ((parentID != null && parentID > 0))
		{
			StructureObject parent = structureMap.get(parentID);
			if (parent != null)
			{
				String parentName = parent.getStructureName();
				if (parentName != null)
				{
					result = parentName.concat(".").concat(result);
				}
			}
			parentID = parent.getStructureParentID();
			
			if (error-- < 0)
			{
				L.error("Qualified name of inner classes is too long ");
				break;
			}
		}
		result = o.getPackageName().concat(".").concat(result);
		return result;
	}

	
	/**
	 * Returns the live field rather than a copy, so changes made by callers show up in this
	 * object.
	 */
	public HashMap<Integer, StructureObject> getMap4ClassFileIDS()
	{
		return structureMap;
	}
	
	public HashMap<Integer, ImportInheritObject> getStructToModel()
	{
		return strToModel;
	}

	/**
	 * Reads the structure rows into the structure map and closes the result set.
	 * 
	 * @param rs
	 */
	private void fillMappedClassData(ResultSet rs)
	{
		try
		{
			L.trace("fillMappedClassData");
			while (rs.next())
			{
				// Columns are read by the aliases in GET_CLASSES_FILES_IDS, so renaming an alias
				// there breaks these reads.
				Integer fileID = rs.getInt("FILEID");
				Integer structureID = rs.getInt("STRUCTUREID");
				Integer parentID = rs.getInt("PARENTID");
				Integer kind = rs.getInt("KINDS");
				String fileName = rs.getString("FNAME");
				String structureName = rs.getString("SNAME");
				String filePath = rs.getString("PATH");
				String packageName = rs.getString("PACKAGES");

				L.debug("fileID: {}", fileID);
				L.debug("structureID: {}", structureID);
				L.debug("parentID: {}", parentID);
				L.debug("kind: {}", kind);
				L.debug("fileName: {}", fileName);
				L.debug("structureName: {}", structureName);
				L.debug("filePath: {}", filePath);
				L.debug("packageName: {}", packageName);

				// Rows without a file name or path are skipped, because a model finds its resource
				// from both values.
				if (structureID == null || fileID == null || kind == null || fileName == null || filePath == null)
					continue;

				StructureObject obj = new StructureObject(structureName, fileName, filePath, packageName, structureID,
						kind, parentID, fileID);
				// If a structure id comes back twice, the last row read wins.
				structureMap.put(structureID, obj);
			}
			L.trace("fillMappedClassData - done");
		} catch (SQLException e)
		{
			L.error("Cannot read data from result set ", e);
		} finally
		{
			// The result set is always closed here, so the caller must not read it afterwards.
			try
			{
				if (rs != null)
					rs.close();
			} catch (SQLException e)
			{
				L.error("Cannot close result set ", e);
			}
		}
	}

	/**
	 * 
	 * @return the structures of the files in the temp table, or null on failure
	 */
	private ResultSet query4ClassNamesAndIDS()
	{
		// Returns null on failure, and computeResultsAsListFaster then returns an empty list.
		PreparedStatement stmt = null;
		ResultSet result = null;
		try
		{
			stmt = connection.prepareStatement(GET_CLASSES_FILES_IDS);
			result = stmt.executeQuery();
		} catch (SQLException e)
		{
			L.error("Cannot select data from temp table ", e);
		}
		return result;
	}
}

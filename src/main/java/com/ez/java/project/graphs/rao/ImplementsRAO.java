/*
 * Fills the implemented-interface list of each ImportInheritObject by querying the repository
 * database for every input class, matched by simple name, file name and path. computeResultsList
 * picks one query for a server type of sqlServer and a pair of queries for any other type. It
 * prepares them once and reuses them for every object. Each result set becomes
 * ImplementedInterface values through one of three parsers, two of which join name parts spread
 * over several rows by sequence number. Those two parsers share currentPackage with dealWithNames,
 * which records the package of the name being built.
 */
package com.ez.java.project.graphs.rao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImplementsRAO extends AbstractImportInheritRAO
{
	public final static String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n" + "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";
	private final static Logger L = LoggerFactory.getLogger(ImplementsRAO.class);

	/**
	 * Used only for sqlServer; returns one row per name part of each implemented type, with
	 * REFNAMES holding the part, SEQU its position and PACKAGES the package of the referenced
	 * structure when one is stored.
	 */
	private static final String GET_IMPLEMENTS = new String("SELECT aa.sname AS NAMES, aaa.qname AS PACKAGES, f.sname AS REFNAMES, f.sequence AS SEQU FROM packages AS aaa " //
			+ " RIGHT JOIN structures AS aa ON aa.packageid = aaa.referableid " //
			+ "RIGHT JOIN referrences AS a " //
			+ " ON aa.referableid = a.referableid " //
			+ "RIGHT JOIN implementations AS b ON a.referenceid = b.typeid " //
			+ " RIGHT JOIN structures AS c " //
			+ " ON c.referableid = b.structureid RIGHT JOIN referables AS d " //
			+ " ON d.referableid = c.referableid RIGHT JOIN files AS e " //
			+ " ON e.fileid = d.fileid " //
			+ " RIGHT JOIN refnames AS f ON f.referenceid = a.referenceid " //
			+ "WHERE c.sname = ? AND e.fname = ? AND e.path = ? ");

	/**
	 * For any other server type: returns the simple name and package of each implemented type that
	 * is itself stored as a structure; the three parameters are class simple name, file name and
	 * file path, in that order.
	 */
	private static final String GET_IMPLEMENTS_WHEN_CLASS_DEFINED_HSQL = new String("SELECT  doilea.sname AS NAMES , packages.qname AS PACKAGES " //
			+ "FROM structures " //
			+ "INNER JOIN implementations ON implementations.structureid = structures.referableid " //
			+ "INNER JOIN referrences ON referrences.referenceid = implementations.typeid " //
			+ "INNER JOIN structures AS doilea ON doilea.referableid = referrences.referableid " //
			+ "RIGHT JOIN packages ON packages.referableid = doilea.packageid " //
			+ "INNER JOIN referables ON structures.referableid = referables.referableid " //
			+ "INNER JOIN files ON referables.fileid = files.fileid " //
			+ "WHERE structures.sname = ? AND files.fname = ?  AND files.path = ? ;");

	/**
	 * Fallback taking the same three parameters: returns the reference name parts and their
	 * sequence numbers for each implemented type, with no package column.
	 */
	private static final String GET_IMPLEMENTS_WHEN_CLASS_NOT_DEFINED_HSQL = new String("SELECT  refnames.sname AS REFNAMES ,refnames.sequence AS SEQU " //
			+ "FROM structures INNER JOIN implementations ON implementations.structureid = structures.referableid " //
			+ "INNER JOIN refnames  ON refnames.referenceid = implementations.typeid " //
			+ "INNER JOIN referables ON structures.referableid = referables.referableid " //
			+ " INNER JOIN files ON referables.fileid = files.fileid " //
			+ " WHERE structures.sname = ? AND files.fname = ?  AND files.path = ? ;");

	/**
	 * Package of the interface being assembled. dealWithNames writes it, and the parsers reset it
	 * to null at the start of each result set and after each interface they emit, so it carries
	 * nothing useful between calls.
	 */
	private String currentPackage;

	/**
	 * input is the list of objects that computeResultsList fills in place; dbServer decides there
	 * which queries run.
	 */
	public ImplementsRAO(List<ImportInheritObject> input, Connection conn, String dbServer)
	{
		this.dbServer = dbServer;
		setInputClasses(input);
		initConnection(conn);
	}

	/**
	 * Binds className, filename and path to the placeholders in the order the queries expect, then
	 * appends the parsed interfaces to model. Parameters are cleared first because the same
	 * statement is reused for every input object. On SQLException the error is logged and model
	 * keeps its list as it was, so the caller moves on to the next object.
	 */
	private void calcQueryResult(String filename, String path, String className, PreparedStatement stmt, ImportInheritObject model)
	{
		ResultSet resultSet = null;
		List<ImplementedInterface> result = null;

		try
		{
			stmt.clearParameters();
			stmt.setString(1, className);
			stmt.setString(2, filename);
			stmt.setString(3, path);

			resultSet = stmt.executeQuery();
			result = getImplements(resultSet);
			model.addImplements(result);

		}

		catch (SQLException e)
		{
			L.error("Cannot retrieve data from database for resource {}, {}", new Object[] { path, filename, e });
		}

	}

	/**
	 * Runs the structure query first and only uses the refnames statement, bound with the same
	 * three values, when that yields no interface. For example, a class whose implemented
	 * interface has no stored structure gets an empty first list, so its name is rebuilt from
	 * reference name rows with a null package. Only the chosen list is appended to model.
	 */
	private void calcQueryResultHSQL(String filename, String path, String className, PreparedStatement stmt, PreparedStatement stmtRefnames, ImportInheritObject model)
	{
		ResultSet resultSet = null;
		List<ImplementedInterface> result = null;

		try
		{
			stmt.clearParameters();
			stmt.setString(1, className);
			stmt.setString(2, filename);
			stmt.setString(3, path);

			resultSet = stmt.executeQuery();
			result = getImplementsHsqlClass(resultSet);
			if (result.isEmpty()) // interface not stored as a structure: use its reference names
			{
				stmtRefnames.clearParameters();
				stmtRefnames.setString(1, className);
				stmtRefnames.setString(2, filename);
				stmtRefnames.setString(3, path);

				resultSet = stmtRefnames.executeQuery();
				result = getImplementsHsqlNoClass(resultSet);

			}
			model.addImplements(result);

		}

		catch (SQLException e)
		{
			L.error("Cannot retrieve data from database for resource {}, {}", new Object[] { path, filename, e });
		}

	}

	/**
	 * Joins name parts into full names: a row with SEQU 1 closes the name built so far and starts
	 * a new one, and any other row appends a dot and its part. Rows with SEQU 1, 2, 1 and REFNAMES
	 * Outer, Inner, Other give Outer.Inner and then Other. Rows must arrive grouped by name with
	 * SEQU 1 first; a first row with another number would make the name start with a dot. A null
	 * rs yields an empty list.
	 */
	private List<ImplementedInterface> getImplements(ResultSet rs) throws SQLException
	{
		List<ImplementedInterface> result = new ArrayList<ImplementedInterface>();
		if (rs != null)
		{
			String pack = "";
			String refnames = "";
			int sequ = -2;
			String allSequ = "";
			currentPackage = null; // means no explicit package definition

			while (rs.next())
			{
				// first retrieve package and class name
				pack = rs.getString("PACKAGES");
				refnames = rs.getString("REFNAMES");
				sequ = rs.getInt("SEQU");
				if (sequ == 1)
				{ // we have a new class
					// The previous name is emitted with its gathered package before currentPackage
					// is reset, so this has to happen before dealWithNames records the new row's
					// package.
					if (allSequ.length() > 0)
					{
						ImplementedInterface extClass = new ImplementedInterface(currentPackage, allSequ);
						result.add(extClass);
						allSequ = "";
						currentPackage = null;
					}
					allSequ = dealWithNames(refnames, pack);
				}
				else
				{
					// dealWithNames may replace currentPackage here as well, so the last part row
					// carrying a real package decides the package of the whole name.
					allSequ = allSequ + "." + dealWithNames(refnames, pack);
				}

			}
			// The final name has no following SEQU 1 row to close it, so it is emitted after the
			// loop.
			if (allSequ.length() > 0)
			{
				ImplementedInterface extClass = new ImplementedInterface(currentPackage, allSequ);
				result.add(extClass);
			}

		}

		return result;
	}

	/**
	 * Returns one interface, with its name and package, for each row that has a non-empty name.
	 */
	private List<ImplementedInterface> getImplementsHsqlClass(ResultSet rs) throws SQLException
	{
		List<ImplementedInterface> result = new ArrayList<ImplementedInterface>();
		if (rs != null)
		{
			String names = "";
			String pack = "";

			currentPackage = null; // means no explicit package definition

			while (rs.next())
			{
				// first retrieve package and class name
				names = rs.getString("NAMES");
				pack = rs.getString("PACKAGES");
				// Rows with a null or empty name are skipped; if none remain the list is empty,
				// which makes the caller fall back to the refnames query.
				if (names != null && names.length() > 0)
				{
					ImplementedInterface extClass = new ImplementedInterface(pack, names);
					result.add(extClass);
				}

			}

		}

		return result;
	}

	/**
	 * Same joining rule as getImplements, but dealWithNames gets a null package, so currentPackage
	 * stays null and every interface returned here has a null package.
	 */
	private List<ImplementedInterface> getImplementsHsqlNoClass(ResultSet rs) throws SQLException
	{
		List<ImplementedInterface> result = new ArrayList<ImplementedInterface>();
		if (rs != null)
		{
			String refnames = "";
			int sequ = -2;
			String allSequ = "";
			currentPackage = null; // means no explicit package definition

			while (rs.next())
			{

				refnames = rs.getString("REFNAMES");
				sequ = rs.getInt("SEQU");
				if (sequ == 1)
				{ // we have a new class
					if (allSequ.length() > 0)
					{
						ImplementedInterface extClass = new ImplementedInterface(currentPackage, allSequ);
						result.add(extClass);
						allSequ = "";
						currentPackage = null;
					}
					allSequ = dealWithNames(refnames, null);
				}
				else
				{
					allSequ = allSequ + "." + dealWithNames(refnames, null);
				}

			}
			if (allSequ.length() > 0)
			{
				ImplementedInterface extClass = new ImplementedInterface(currentPackage, allSequ);
				result.add(extClass);
			}

		}

		return result;
	}

	// remembers a real package as the current one and returns the reference name part
	private String dealWithNames(String refnames, String pack)
	{
		String concat = "";

		// A package of "@" is handled like null and leaves currentPackage as it was.
		if (pack != null && !pack.equals("@"))
		{
			currentPackage = pack;
		}
		else
		{
			pack = "";
		}

		// A null or empty part becomes an empty string, so it leaves an empty segment in a joined
		// name, e.g. Outer. for parts Outer and null.
		if (refnames != null && refnames.length() > 0)
		{
			concat = refnames;
		}
		else
		{
			concat = "";
		}
		return concat;
	}

	/**
	 * Objects are filled in place and the returned list is inputClasses itself. If preparing a
	 * statement fails, no object is queried and the list comes back unchanged.
	 */
	@Override
	protected List<ImportInheritObject> computeResultsList()
	{

		PreparedStatement stmt = null;
		PreparedStatement stmtHsqlRefname = null;
		try
		{


			// Only a case-insensitive match on sqlServer selects GET_IMPLEMENTS; any other value,
			// null included, prepares the two fallback-capable queries.
			if ("sqlServer".equalsIgnoreCase(dbServer))
			{
				stmt = connection.prepareStatement(GET_IMPLEMENTS);
			}
			else
			{
				stmt = connection.prepareStatement(GET_IMPLEMENTS_WHEN_CLASS_DEFINED_HSQL);
				stmtHsqlRefname = connection.prepareStatement(GET_IMPLEMENTS_WHEN_CLASS_NOT_DEFINED_HSQL);
			}

			Iterator<ImportInheritObject> it = inputClasses.iterator();

			while (it.hasNext())
			{
				ImportInheritObject obj = it.next();

				String filename = getFileName(obj.getResource());
				String path = getPathInProject(obj.getResource());
				String className = obj.getName();

				// The same server test is repeated per object so each one goes to the calc method
				// that matches the statements prepared above.
				if ("sqlServer".equalsIgnoreCase(dbServer))
				{
					this.calcQueryResult(filename, path, className, stmt, obj);
				}
				else
				{
					this.calcQueryResultHSQL(filename, path, className, stmt, stmtHsqlRefname, obj);
				}

				L.debug("finished get implements for resource {}", filename);
			}

		}
		catch (SQLException e)
		{
			L.error("Fail to get preparedStatement that retrieves data ", e);
		}
		finally
		{
			// Runs whether or not the loop completed; stmtHsqlRefname is still null here when
			// sqlServer was chosen.
			closeStatement(stmt);
			closeStatement(stmtHsqlRefname);
		}

		return inputClasses;
	}


	/**
	 * Package and name of one implemented interface; the package is null when no real package was
	 * found, and toString then prints package:{null}.
	 */
	public static class ImplementedInterface
	{
		private String interfaceName;
		private String interfacePackage;

		public ImplementedInterface(String pack, String name)
		{
			interfaceName = name;
			interfacePackage = pack;
		}

		public void setInterfaceName(String name)
		{
			interfaceName = name;
		}

		public String getInterfaceName()
		{
			return interfaceName;
		}

		public void setInterfacePackage(String pack)
		{
			interfacePackage = pack;
		}

		public String getInterfacePackage()
		{
			return interfacePackage;
		}

		@Override
		public String toString()
		{
			return new StringBuilder("package:{").append(interfacePackage).append("} ").append("  name:{").append(interfaceName).append("}").toString();
		}
	}

}

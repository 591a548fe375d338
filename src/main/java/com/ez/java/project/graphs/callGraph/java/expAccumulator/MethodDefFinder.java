package com.ez.java.project.graphs.callGraph.java.expAccumulator;

import com.ez.internal.utils.Pair;
import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the actual method definition of a method call by matching its parameter list.
 * 
 */
public class MethodDefFinder {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	private final static Logger L = LoggerFactory.getLogger(MethodDefFinder.class);

	private Integer prjId;
	private Integer clsId;
	private CallGraphBuilder builder;
	/**
	 * Stays 0 until a matching definition is found; found() tests it for a positive value.
	 */
	private int methId;
	private String methType;
	private int methKindId;
	private int methReturnedDim;
	private int methTypeId;

	private static final String getClassID = "SELECT structures.referableid, files.fileid"
	    + " FROM structures INNER JOIN packages ON structures.packageid = packages.referableid INNER JOIN metadata ON structures.metadataid = metadata.metadataid INNER JOIN files ON metadata.fileid = files.fileid"
	    + " WHERE (files.projectid = ?) AND (structures.sname = ?)";

	private static final String methodFromClassQuery = "SELECT functions.referableid, functions.functionkind, functions.metadataid, functions.modifiersid, functions.fname, functions.returneddimension, functions.bodyid, functions.valueid, referrences.referableid, functions.structureid, refnames.sname AS retType, referrences.dimension"
	    + " FROM structures INNER JOIN functions ON structures.referableid = functions.structureid LEFT OUTER JOIN refnames on functions.typeid = refnames.referenceid LEFT OUTER JOIN referrences  on referrences.referenceid = functions.typeid WHERE (structures.referableid = ?) AND (functions.fname = ?) ORDER BY functions.structureid, functions.fname";

	private static final String paramPerMethodQuery = "SELECT formalparameters.variableid, formalparameters.sequence, refnames.sname, referrences.referableid, referrences.dimension "
	    + "FROM formalparameters INNER JOIN variables ON formalparameters.variableid = variables.referableid INNER JOIN refnames ON variables.typeid = refnames.referenceid INNER JOIN referrences ON variables.typeid = referrences.referenceid "
	    + "WHERE (formalparameters.functionid = ? ) ORDER BY formalparameters.sequence";

	public MethodDefFinder(Integer prjId, CallGraphBuilder builder) {
		this.builder = builder;
		this.prjId = prjId;
	}

	/**
	 * True only after a find call has matched a definition with a positive id.
	 */
	public boolean found() {
		if (methId > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Finds the method definition in the given class whose parameters match the given ones
	 * 
	 * @param clsName
	 *            fully qualified name
	 * 
	 * @param clsId
	 *            declaration id of the class
	 * @param methName
	 *            method name
	 * @param paramTypes
	 *            list of param
	 */
	public void find(String clsName, Integer clsId, String methName, ExprInfo[] paramTypes) {
		this.clsId = clsId;

		// Without a usable class id, the id is looked up by class name; if that also fails nothing
		// is searched and found() stays false.
		if (clsId == null || clsId <= 0) {
			if (clsName != null) {
				L.debug("search id for class: " + clsName);
				this.clsId = findClassId(prjId, clsName);
			}
		}

		if (this.clsId != null && this.clsId > 0) {
			try {
				Connection conn = builder.getDBConnection();
				PreparedStatement stmt = conn.prepareStatement(methodFromClassQuery);

				stmt.setObject(1, this.clsId);
				stmt.setObject(2, methName);
				ResultSet rs1 = stmt.executeQuery();
				// All candidate rows are read first, since the loop below prepares and runs
				// further statements on the same connection.
				List<Object[]> methodsDetails = new ArrayList<Object[]>();
				while (rs1.next()) {
					int methID = rs1.getInt(1);
					int methKind = rs1.getInt(2);
					int returnedDim = rs1.getInt(6);
					int typeId = rs1.getInt(9);
					String type = rs1.getString(11);
					int retTypeDim = rs1.getInt(12);

					// The total returned dimension is the method's own dimension plus the
					// dimension of its return type reference.
					returnedDim += retTypeDim;
					methodsDetails.add(new Object[] { methID, methKind, returnedDim, typeId, type });
				}
				rs1.close();
				stmt.close();

				// check more than one method in case of overload
				for (Object[] methDet : methodsDetails) {
					int methID = (Integer) methDet[0];
					int methKind = (Integer) methDet[1];
					int returnedDim = (Integer) methDet[2];
					int typeId = (Integer) methDet[3];
					String type = methDet[4] != null ? methDet[4].toString() : null;

					List<Integer> typeRefIds = new ArrayList<>();
					List<Pair<String, Integer>> names = new ArrayList<>();
					// search for more details about the method signature
					stmt = conn.prepareStatement(paramPerMethodQuery);
					stmt.setObject(1, methID);
					ResultSet rs = stmt.executeQuery();

					Integer variableID = null;
					int oldRefID = -1;
					int oldDim = -1;
					String name = "";
					while (rs.next()) {
						Integer varID = rs.getInt(1);
						String refName = rs.getString(3);
						Integer refId = rs.getInt(4);
						int dimension = rs.getInt(5);

						// for composite type we concat the parts as a list of
						// names
						if (variableID == null) {
							variableID = varID;
							name = refName;
							oldRefID = refId;
							oldDim = dimension;
						} else if (variableID.intValue() != varID.intValue()) {
							names.add(new Pair<String, Integer>(name, oldDim));
							typeRefIds.add(oldRefID);

							variableID = varID;
							name = refName;
							oldRefID = refId;
							oldDim = dimension;
						} else {
							name = name.concat(".").concat(refName);
						}
					}
					rs.close();
					stmt.close();

					// Stores the last parameter, which no following row has closed.
					if (!name.isEmpty() && oldRefID != -1) {
						names.add(new Pair<String, Integer>(name, oldDim));
						typeRefIds.add(oldRefID);
					}

					// check the parameter list and take the first matching signature
					if (matchParameterList(names, typeRefIds, paramTypes)) {
						methId = methID;
						methKindId = methKind;
						methReturnedDim = returnedDim;
						methTypeId = typeId;
						methType = type;
						break;
					}
				}

			} catch (Exception e) {
				L.error("error at processing methods from classid " + this.clsId, e);
			}
		}
	}

	/**
	 * Checks the parameter list read from the database against the searched parameters. A searched parameter that is
	 * null matches any type and receives the type read from the database.
	 * 
	 * @param names
	 *            parameter type names and dimensions from the database
	 * @param paramFromDb
	 *            parameter type ids from the database
	 * @param toSearchParam
	 *            searched parameters
	 * @return true if the parameter lists match
	 */
	private boolean matchParameterList(List<Pair<String, Integer>> names, List<Integer> paramFromDb, ExprInfo[] toSearchParam) {
		// Parameter counts must agree; a null search array never matches, not even a method
		// without parameters.
		if (toSearchParam != null && paramFromDb.size() == toSearchParam.length) {
			boolean ret = true;

			int i = 0;
			for (Integer p : paramFromDb) {
				ExprInfo pInfo = toSearchParam[i];
				Integer toSearchP = pInfo.getRefId();
				Integer dimensionFromDb = names.get(i).getSecond();

				// A null argument matches any declared type; otherwise both the type id and the
				// dimension must be equal.
				if (pInfo.isNull() || (p.equals(toSearchP) && pInfo.getDimension().equals(dimensionFromDb))) {
					i++;
				} else {
					ret = false;
					break;
				}
			}
			if (ret) {
				i = 0;
				for (ExprInfo pInfo : toSearchParam) {
					if (pInfo.isNull()) {
						// Only after a full match are null arguments given the declared type, with
						// one pair of brackets per dimension, e.g. String with dimension 2 becomes
						// String[][].
						pInfo.setRefId(paramFromDb.get(i));
						Integer dimension = names.get(i).getSecond();
						String name = names.get(i).getFirst();
						if (dimension != null) {
							for (int k = 0; k < dimension; k++) {
								name += "[]";
							}
						}
						pInfo.setExpType(name);
					}
					i++;
				}
			}

			return ret;
		}

		return false;
	}

	/**
	 * finds the class declaration id from the projId and class name.
	 * 
	 * @param projectId
	 *            project
	 * @param clsName
	 *            fully qualified name
	 * @return the class declaration id
	 */
	public int findClassId(int projectId, String clsName) {
		int id = -1;
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(getClassID);
			stmt.setObject(1, projectId);
			stmt.setObject(2, clsName);
			ResultSet rs1 = stmt.executeQuery();
			// With several matching rows the last one read wins; -1 means none was found or the
			// query failed.
			while (rs1.next()) {
				id = rs1.getInt(1);
			}
			rs1.close();
			stmt.close();

		} catch (Exception e) {
			L.error("error at finding class " + clsName, e);
		}

		return id;
	}

	public int getMethId() {
		return methId;
	}

	public String getMethType() {
		return methType;
	}

	public Integer getClsId() {
		return clsId;
	}

	public Integer getMethTypeId() {
		return methTypeId;
	}

	public Integer getRetDimension() {
		return methReturnedDim;
	}

}

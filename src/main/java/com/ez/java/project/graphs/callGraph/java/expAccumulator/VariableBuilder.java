package com.ez.java.project.graphs.callGraph.java.expAccumulator;

import com.ez.java.compiler.mem.EZJReferableKind;
import com.ez.java.compiler.mem.EZJVariableKind;
import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for building a variable ExprInfo out of a variable Id
 *
 */
public class VariableBuilder {
	public static final String COPYRIGHT = "\n\n" +
			"Licensed Materials - Property of Acme Systems\n" +
			"5737-B16\n" +
			"\ufffd\ufffd Copyright Acme Systems 2003, 2016.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Acme Systems.\n\n";
	// logger
	private static final Logger L = LoggerFactory.getLogger(VariableBuilder.class);

	private AccumulatorIntf accumulator;
	private CallGraphBuilder builder;
	private Integer prjDBId;
	private IProject prj;

	/**
	 * A reference can have several name rows; getClassName joins them with dots.
	 */
	private static final String getName = "SELECT     refnames.sname AS name " +
			"FROM         referrences INNER JOIN " +
			"                      refnames ON referrences.referenceid = refnames.referenceid " +
			"WHERE     (referrences.referenceid = ?)";

	/**
	 * Gives the qualified name of the binary element that the reference points to.
	 */
	private static final String getExternalName = "SELECT     binaryelements.qname AS name " +
			"FROM         binaryelements INNER JOIN " +
			"                      referrences ON binaryelements.referableid = referrences.referableid " +
			"WHERE     (referrences.referenceid = ?)";

	/**
	 * The LEFT JOIN keeps variables whose reference has no referables row; referablekind is then
	 * NULL and getInt reads it as 0.
	 */
	private static final String variableDetails = "SELECT variables.variablekind, variables.metadataid, variables.modifiersid, variables.typeid, " +
			"variables.vname, variables.isvararg, variables.initializerid, " +
			"referrences.referenceid, referrences.receiverid, referrences.context, referrences.referableid, referrences.dimension, " +
			"referrences.isclass, referrences.isqualifiedthis, referrences.scopeid, referrences.scopekind, referrences.line, " +
			"referrences.structureid, referrences.packageid, referables.referablekind, packages.qname, " +
			"modifiers.accesskind, modifiers.abstract, modifiers.static, modifiers.final, modifiers.synchronized, " +
			"modifiers.native, modifiers.transient, modifiers.volatile, modifiers.strictfp " +
			"FROM         referrences INNER JOIN\r\n" +
			"                      variables ON referrences.referenceid = variables.typeid INNER JOIN " +
			"                      packages ON referrences.packageid = packages.referableid INNER JOIN " +
			"                      modifiers ON variables.modifiersid = modifiers.modifiersid LEFT JOIN " +
			"                      referables ON referrences.referableid = referables.referableid " +
			"WHERE (variables.referableid = ?)";

	/**
	 * Query for the annotations of a modifiers set
	 */
	private static final String annotationsQuery = "SELECT modjavaannotations.annotationid " +
			"from modjavaannotations " +
			"WHERE (modjavaannotations.modifiersid = ? )";

	/**
	 * Constructor 
	 * 
	 * @param accumulator the expression accumulator
	 * @param builder the call graph builder
	 */
	public VariableBuilder(AccumulatorIntf accumulator, CallGraphBuilder builder) {
		this.accumulator = accumulator;
		this.builder = builder;
	}

	/**
	 * Returns null when no row matches, when the name is missing or when the kind is not one of
	 * the three handled. Exceptions are only logged, so the caller may get a partly filled result.
	 */
	public ExprInfo processVariable(Integer varId) {
		L.debug("visitVariable: " + varId);
		ExprInfo varInfo = null;

		int initializerid = -1;
		int modifiersId = -1;
		int varKind = -1;
		String varName = null;
		String clsName = null;
		Integer refkind = null;
		Integer typeRefId = null;
		int clsId = -1;
		int refId = -1;
		int dimension = -1;

		try {
			Connection conn = builder.getDBConnection();

			PreparedStatement stmt = conn.prepareStatement(variableDetails);
			stmt.setObject(1, varId);

			ResultSet rs = stmt.executeQuery();
			// Only the first row is read, even if the joins return more.
			if (rs.next()) {
				varName = rs.getString(5);
				dimension = rs.getInt(12);
				// getInt returns 0 for SQL NULL, so a missing referable kind becomes kind 0 here.
				refkind = rs.getInt(20);
				rs.getString(21); //package name

				modifiersId = rs.getInt(3);
				varKind = rs.getInt(1);
				initializerid = rs.getInt(7);
				refId = rs.getInt(11);
				typeRefId = rs.getInt(4);
				clsId = rs.getInt(18);
			}
			rs.close();
			stmt.close();

			// class name
			clsName = getClassName(typeRefId, refId, refkind);

			if (varName != null && varKind > -1) {
				// varKind is used as an ordinal of EZJVariableKind, so the stored numbers must
				// follow the enum's order.
				EZJVariableKind kind = EZJVariableKind.values()[varKind];
				switch (kind) {
					case FORMAL_PARAMETER:
						L.debug("formalParam: " + varId);
						varInfo = processFormalParam(varId, clsName);
						varInfo.setRefId(refId);
						break;
					case FIELD:
						L.debug("field: " + varId);
						varInfo = processField(varId, clsName);
						varInfo.setRefId(refId);
						break;
					case LOCAL_VARIABLE:
						if (varName.equals("hc"))
							System.out.println("here");
						L.debug("local variable: " + varId + " : " + varName);
						varInfo = processLocalVariable(varId, clsName);
						varInfo.setRefId(refId);
						// The initializer gets its own ExpressionBuilder, scoped to the variable's
						// class id and project. Its result is recorded against the variable
						// through accumulator.variable.
						if (initializerid > 0) {
							ExpressionBuilder initializerInfo = new ExpressionBuilder(accumulator,
									builder);
							initializerInfo.setCurrentClassId(clsId);
							initializerInfo.setPrjInfo(prj, prjDBId);
							ExprInfo info = initializerInfo.processExpression(initializerid);
							accumulator.variable(varInfo, info);
						}
						break;
				}

				//annotations
				if (modifiersId > 0) {
					// Annotation ids are all read into a list before any of them is processed, so
					// this result set is fully read before nested queries run on the same
					// connection.
					stmt = conn.prepareStatement(annotationsQuery);
					stmt.setObject(1, modifiersId);
					ResultSet annotationRs = stmt.executeQuery();
					ArrayList<Integer> annotationIds = new ArrayList<Integer>();
					while (annotationRs.next()) {
						int annotationId = annotationRs.getInt(1);
						if (annotationId > 0)
							annotationIds.add(annotationId);
					}
					annotationRs.close();
					stmt.close();

					if (!annotationIds.isEmpty()) {
						// One builder is reused for every annotation of this modifiers set. Their
						// annotations are merged into varInfo in query order.
						ExpressionBuilder annInfoBuilder = new ExpressionBuilder(accumulator, builder);
						annInfoBuilder.setCurrentClassId(clsId);
						annInfoBuilder.setPrjInfo(prj, prjDBId);
						for (Integer annotationId : annotationIds) {
							ExprInfo info = annInfoBuilder.processExpression(annotationId);
							L.debug("annotation info : " + info);
							//set annotations to variable info
							varInfo.addAnnotations(info.getAnnotations());
						}
					}
				}

				// set the dimension
				varInfo.setDimension(dimension);
			}

		} catch (Exception e) {
			L.error("error at processing variable " + varId, e);
		}
		return varInfo;
	}

	/**
	 * - used to resolve expression type.
	 * - uses the name of the binary element when the referable is a binary element,
	 *    otherwise the reference names joined with dots
	 * 
	 * @param referenceId the reference id
	 * @param referableId the referable id
	 * @param refkind the referable kind
	 * @return String
	 */
	private String getClassName(Integer referenceId, Integer referableId, Integer refkind) {
		// getExternalName is used only for a non-negative referable id whose kind is
		// BINARY_ELEMENT; everything else uses the reference name parts.
		String query = "";
		if (referableId == null || referableId < 0
				|| EZJReferableKind.BINARY_ELEMENT.ordinal() != refkind) {
			query = getName;
		} else {
			query = getExternalName;
		}

		StringBuilder sb = new StringBuilder();
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(query);
			stmt.setObject(1, referenceId);
			ResultSet rs = stmt.executeQuery();

			boolean first = true;
			// Example: rows "java", "util", "List" give "java.util.List". No rows or a query error
			// give an empty string.
			while (rs.next()) {
				if (first) {
					first = false;
				} else {
					sb.append(".");
				}
				sb.append(rs.getString(1));
			}
			rs.close();
			stmt.close();

		} catch (Exception e) {
			L.error("error while processing reference names " + referableId, e);
		}

		return sb.toString();
	}

	/**
	 * Creates expression information for a local variable.
	 * @param varId expression Id
	 * @param clsName class name
	 * @return the newly created expression info
	 */
	private ExprInfo processLocalVariable(Integer varId, String clsName) {
		// constructs an expression information;
		ExprInfo newExprInfo = accumulator.newExprInfo(varId);
		newExprInfo.setExpType(clsName);
		accumulator.localVariable(newExprInfo);

		return newExprInfo;
	}

	/**
	 * Creates expression information for a field
	 * @param varId expression Id
	 * @param clsName class name
	 * @return the newly created expression info
	 */
	private ExprInfo processField(Integer varId, String clsName) {
		// constructs an expression information;
		ExprInfo newExprInfo = accumulator.newExprInfo(varId);
		newExprInfo.setExpType(clsName);
		accumulator.field(newExprInfo);

		return newExprInfo;
	}

	/**
	 * Creates expression information for a parameter
	 * @param varId expression Id
	 * @param clsName class name
	 * @return the newly created expression info
	 */
	private ExprInfo processFormalParam(Integer varId, String clsName) {
		// constructs an expression information;
		ExprInfo newExprInfo = accumulator.newExprInfo(varId);
		newExprInfo.setExpType(clsName);
		accumulator.formalParam(newExprInfo);

		return newExprInfo;
	}

	/**
	 * Set the project
	 * 
	 * @param prj - the project to be set
	 * @param prjDBId - Integer 
	 */
	public void setPrjInfo(IProject prj, Integer prjDBId) {
		// Must be called before processVariable; otherwise the ExpressionBuilders created there
		// receive null project info.
		this.prjDBId = prjDBId;
		this.prj = prj;
	}
}

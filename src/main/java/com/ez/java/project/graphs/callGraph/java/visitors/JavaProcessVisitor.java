/*
 * Walks a program model stored in a relational database and turns each visited item into child
 * items queued on one shared work list, from source file down to individual method calls. A file
 * yields its classes, interfaces and enums; a class yields method definitions with parameter type
 * labels; a method yields its statements and local variables; statements yield nested statements
 * and expressions; expressions yield call items; and a call item yields a class item limited to
 * the called method. Each visit binds ids into a prepared SQL query on the builder's connection
 * and copies class id, project id, block id and the caller node onto the new items. Expressions
 * and variables are inserted at the head of the list while structures, methods and statements are
 * appended at the tail, and database failures are logged and swallowed.
 */
package com.ez.java.project.graphs.callGraph.java.visitors;

import com.ez.analysis.db.model.Resource;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.compiler.api.files.FileType;
import com.ez.java.compiler.mem.EZJBlockKind;
import com.ez.java.compiler.mem.EZJReferableKind;
import com.ez.java.compiler.mem.EZJStatementKind;
import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.expAccumulator.EICalls;
import com.ez.java.project.graphs.callGraph.java.expAccumulator.ExprInfo;
import com.ez.java.project.graphs.callGraph.java.expAccumulator.ExpressionBuilder;
import com.ez.java.project.graphs.callGraph.java.expAccumulator.MethodCallAccumulator;
import com.ez.java.project.graphs.callGraph.java.expAccumulator.MethodCallInfo;
import com.ez.java.project.graphs.callGraph.java.expAccumulator.Parameter;
import com.ez.java.project.graphs.callGraph.java.items.AssertStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.CallMethodItem;
import com.ez.java.project.graphs.callGraph.java.items.ClassItem;
import com.ez.java.project.graphs.callGraph.java.items.DoWhileStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.EnumItem;
import com.ez.java.project.graphs.callGraph.java.items.ExpressionItem;
import com.ez.java.project.graphs.callGraph.java.items.ExpressionStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.FileItem;
import com.ez.java.project.graphs.callGraph.java.items.ForStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.IfStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.InterfaceItem;
import com.ez.java.project.graphs.callGraph.java.items.Item;
import com.ez.java.project.graphs.callGraph.java.items.LabeledStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.MethodDefItem;
import com.ez.java.project.graphs.callGraph.java.items.ReturnStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.StmtBlockItem;
import com.ez.java.project.graphs.callGraph.java.items.StructureItem;
import com.ez.java.project.graphs.callGraph.java.items.SwitchStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.SynchronizedStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.ThrowStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.TryStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.VariableItem;
import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance is bound to one caller node and one builder; every item it creates is tagged with
 * that caller and added to the same toProcess list, which grows across successive visit calls.
 */
public class JavaProcessVisitor implements CallItemVisitor {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n"
			+ "\ufffd\ufffd Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	private static final Logger L = LoggerFactory.getLogger(JavaProcessVisitor.class);

	/**
	 * Parameters are project id, path in project and file name. The thirteen columns are read by
	 * position in processStructureInfo: 1 structure id, 2 file id, 3 simple name, 4 package, 5 to
	 * 8 bounds, 9 referable kind, 10 to 12 file name, full name and kind, 13 generated flag. The
	 * flag comes through a LEFT JOIN on the scope file, so a structure without one reads as 0.
	 */
	private static final String classesPerFileQuery = "SELECT structures.referableid AS structureID, files.fileid,"
			+ "structures.sname structureName, packages.qname packageQName, " + " metadata.startline, "
			+ "metadata.endline, metadata.startcolumn, metadata.endcolumn, "
			+ "referables.referablekind, files.fname, files.fullfname, files.kind, files1.generated"
			+ " FROM metadata INNER JOIN " + " structures ON metadata.metadataid = structures.metadataid INNER JOIN"
			+ " files ON metadata.fileid = files.fileid INNER JOIN " + " packages ON structures.packageid = packages.referableid"
			+ " INNER JOIN referables ON structures.referableid = referables.referableid"
			+ " LEFT JOIN files files1 ON structures.scopeid = files1.fileid" + " WHERE (files.projectid = ?) AND (files.path = ?)" + " AND (files.fname = ?)" + " order by packageQName, structureID";

	/**
	 * Returns the same thirteen columns in the same order as classesPerFileQuery so that
	 * processStructureInfo can read either result. Parameters are project id, simple name and
	 * package qualified name; here the file is reached through referables.fileid rather than
	 * through metadata.
	 */
	private static final String structuresByName = "SELECT " + "    structures.referableid AS structureID, files.fileid,"
			+ " structures.sname AS structureName, packages.qname AS packageQName, " + "                      metadata.startline,"
			+ " metadata.endline, metadata.startcolumn, metadata.endcolumn, " + "referables.referablekind,"
			+ " files.fname, files.fullfname, files.kind, files1.generated" + " FROM         structures INNER JOIN "
			+ "                      packages ON structures.packageid = packages.referableid INNER JOIN "
			+ "                      metadata ON structures.metadataid = metadata.metadataid INNER JOIN "
			+ "                      referables ON structures.referableid = referables.referableid INNER JOIN "
			+ "                      files ON referables.fileid = files.fileid LEFT JOIN files files1 ON structures.scopeid = files1.fileid"
			+ " WHERE     (files.projectid = ?) and (structures.sname = ?) and (packages.qname = ?)";

	/**
	 * One parameter, the structure id. Column 1 is the function id, 2 its kind, 4 modifiers id, 5
	 * name, 6 returned dimension, 9 type id, 11 to 14 bounds, 15 to 17 file name, full name and
	 * kind. Metadata and files are LEFT JOINed, so a function without metadata still returns a row
	 * whose bounds read as 0 and whose names are null.
	 */
	private final static String methodsPerClassQuery = "SELECT functions.referableid, functions.functionkind, functions.metadataid, functions.modifiersid, functions.fname, functions.returneddimension, functions.bodyid, functions.valueid, functions.typeid, "
			+ "functions.structureid, metadata.startline, metadata.endline, metadata.startcolumn, metadata.endcolumn, files.fname, files.fullfname, files.kind "
			+ "FROM structures INNER JOIN functions ON structures.referableid = functions.structureid "
			+ "LEFT JOIN metadata ON functions.metadataid = metadata.metadataid LEFT JOIN files ON metadata.fileid = files.fileid WHERE (structures.referableid = ?) ORDER BY functions.structureid, functions.fname";

	/**
	 * One row per reference name of each formal parameter of the given function, sorted by
	 * parameter sequence. A parameter whose type has several refnames rows gives several rows with
	 * the same variable id, which processMethods joins into one dotted label.
	 */
	private final static String paramTypeQuery = "SELECT formalparameters.variableid, formalparameters.sequence, refnames.sname, referrences.dimension "
			+ "FROM formalparameters INNER JOIN " + "variables ON formalparameters.variableid = variables.referableid INNER JOIN "
			+ "refnames ON variables.typeid = refnames.referenceid INNER JOIN "
			+ "referrences ON variables.typeid = referrences.referenceid WHERE (formalparameters.functionid = ? )" + " ORDER BY formalparameters.sequence";

	/**
	 * Same columns as methodsPerClassQuery, with a second parameter that narrows the result to the
	 * single function id a call resolved to.
	 */
	private final static String methodFromClassQuery = "SELECT functions.referableid, functions.functionkind, functions.metadataid, functions.modifiersid, functions.fname, functions.returneddimension, functions.bodyid, functions.valueid, functions.typeid, "
			+ "functions.structureid, metadata.startline, metadata.endline, metadata.startcolumn, metadata.endcolumn, files.fname, files.fullfname, files.kind "
			+ "FROM structures INNER JOIN functions ON structures.referableid = functions.structureid "
			+ "LEFT JOIN metadata ON functions.metadataid = metadata.metadataid LEFT JOIN files ON metadata.fileid = files.fileid WHERE (structures.referableid = ?)" + " AND (functions.referableid = ?)"
			+ " ORDER BY functions.structureid, functions.fname";

	/**
	 * Three-part UNION, each part bound to the same method id. The first part lists statements of
	 * the method body with their kind and expression id; the second lists local variables of the
	 * body block; the third lists local structures. Columns a part does not supply are NULL and
	 * read as 0 with getInt, and the positive checks in visitMethodDefItem use that to tell the
	 * row kinds apart.
	 */
	private final static String stmtsPerMethod = "SELECT functions.typeid, localstatements.blockid, javastatements.statementid, javastatements.statementkind, expressionstatements.expressionid, NULL AS variableid, NULL AS structureid "
			+ "FROM javastatements INNER JOIN localstatements ON javastatements.statementid = localstatements.statementid INNER JOIN functions ON localstatements.blockid = functions.bodyid "
			+ "LEFT OUTER JOIN expressionstatements ON localstatements.statementid = expressionstatements.statementid "
			+ "WHERE (functions.referableid = ?) " + "UNION " + "SELECT DISTINCT functions.typeid, blocks.statementid AS blockid, NULL AS statementid, NULL AS statementkind, "
			+ "NULL AS expressionid, localvariables.variableid, NULL AS structureid "
			+ "FROM localvariables LEFT OUTER JOIN blocks ON localvariables.blockid = blocks.statementid INNER JOIN functions ON blocks.statementid = functions.bodyid "
			+ "WHERE (functions.referableid = ?) " + "UNION SELECT DISTINCT functions.typeid, blocks.statementid AS blockid, NULL AS statementid, NULL AS statementkind, "
			+ "NULL AS expressionid, NULL AS variableid, localstructures.structureid "
			+ "FROM blocks  RIGHT OUTER JOIN localstructures ON blocks.statementid = localstructures.blockid INNER JOIN functions ON blocks.statementid = functions.bodyid "
			+ "WHERE (functions.referableid = ?)";

	/**
	 * One parameter, the statement id; returns the expression id of an expression statement.
	 */
	private final static String getExprStmtDetails = "SELECT expressionstatements.expressionid from expressionstatements INNER JOIN javastatements ON expressionstatements.statementid = javastatements.statementid WHERE javastatements.statementid = ?";

	/**
	 * Column 1 is the variable kind, 5 the name, 7 the initializer id, 20 the type's simple name
	 * and 21 its package. All joins are inner, so a variable lacking a type reference, refname,
	 * package or modifiers row returns no row at all.
	 */
	private static final String variableDetails = "SELECT "
			+ "variables.variablekind, variables.metadataid, variables.modifiersid, variables.typeid, variables.vname, variables.isvararg, variables.initializerid, "
			+ "referrences.referenceid, referrences.receiverid, referrences.context, referrences.referableid, referrences.dimension, referrences.isclass, referrences.isqualifiedthis, referrences.scopeid, referrences.scopekind, referrences.line, referrences.structureid, referrences.packageid, "
			+ "refnames.sname AS className, packages.qname, "
			+ "modifiers.accesskind, modifiers.abstract, modifiers.static, modifiers.final, modifiers.synchronized, modifiers.native, modifiers.transient, modifiers.volatile, modifiers.strictfp"
			+ " FROM referrences INNER JOIN variables ON referrences.referenceid = variables.typeid INNER JOIN refnames ON referrences.referenceid = refnames.referenceid INNER JOIN packages ON referrences.packageid = packages.referableid INNER JOIN modifiers ON variables.modifiersid = modifiers.modifiersid WHERE (variables.referableid = ?)";

	/**
	 * The then and else kinds come through LEFT JOINs, so an if without an else gives a NULL else
	 * id and kind, both read as 0.
	 */
	private static final String ifStmtDetails = "SELECT ifstatements.expressionid, ifstatements.thenid, ifstatements.elseid, javastatements_then.statementkind AS thenKind, javastatements_else.statementkind AS elseKind FROM ifstatements LEFT OUTER JOIN javastatements AS javastatements_then ON ifstatements.thenid = javastatements_then.statementid LEFT OUTER JOIN javastatements AS javastatements_else ON ifstatements.elseid = javastatements_else.statementid WHERE (ifstatements.statementid = ?)";

	/**
	 * Four-part UNION, each part bound to the same for-statement id. Each row fills one group
	 * only: condition plus body statement, one init variable, one init expression id, or one
	 * update expression id; the other columns are NULL and read as 0.
	 */
	private static final String forStmtDetails = "SELECT forstatements.expressionid, forstatements.thestatementid, javastatements.statementkind, NULL AS variableid, NULL AS initid, NULL AS updateid FROM javastatements INNER JOIN forstatements ON javastatements.statementid = forstatements.thestatementid WHERE (forstatements.statementid = ?) "
			+ "UNION SELECT NULL AS expressionid, NULL AS thestatementid, NULL AS statementkind, initvariables.variableid,  NULL AS initid, NULL AS updateid FROM initvariables LEFT OUTER JOIN forstatements ON initvariables.statementid = forstatements.statementid WHERE (forstatements.statementid = ?) "
			+ "UNION SELECT NULL AS expressionid, NULL AS thestatementid, NULL AS statementkind, NULL AS variableid, initexpressions.initid, NULL AS updateid FROM initexpressions LEFT OUTER JOIN forstatements ON initexpressions.statementid = forstatements.statementid WHERE (forstatements.statementid = ?) "
			+ "UNION SELECT NULL AS expressionid, NULL AS thestatementid, NULL AS statementkind, NULL AS variableid, NULL AS initid, updateexpressions.updateid FROM updateexpressions LEFT OUTER JOIN forstatements ON updateexpressions.statementid = forstatements.statementid  WHERE (forstatements.statementid = ?)";

	/**
	 * Two-part UNION bound twice to the block id. The first part lists the block's statements; the
	 * second lists its local variables, and its RIGHT OUTER JOIN keeps a row with the block kind
	 * even when the block has no variables. Column 2 is the block kind, 6 statement kind, 7
	 * statement id, 8 expression id, 9 variable id; column 10 is always NULL.
	 */
	private static final String blockDetails = "SELECT blocks.statementid AS blockId, blocks.blockkind, blocks.switchlabelid, blocks.scopeid, blocks.scopekind, "
			+ "javastatements.statementkind AS statementkind, javastatements.statementid AS statementid, expressionstatements.expressionid AS expressionid, NULL AS variableid, NULL AS structureid "
			+ " FROM  blocks  LEFT OUTER JOIN localstatements ON blocks.statementid = localstatements.blockid  INNER JOIN javastatements ON localstatements.statementid = javastatements.statementid  "
			+ " LEFT OUTER JOIN expressionstatements ON localstatements.statementid = expressionstatements.statementid WHERE (blocks.statementid = ?) "
			+ " UNION SELECT DISTINCT blocks.statementid AS blockid, blocks.blockkind, blocks.switchlabelid, blocks.scopeid, blocks.scopekind,        "
			+ "NULL AS statementkind, NULL AS statementid, NULL AS expressionid, localvariables.variableid, NULL AS structureid FROM  localvariables RIGHT OUTER JOIN       "
			+ "blocks ON localvariables.blockid = blocks.statementid  LEFT OUTER JOIN       "
			+ "localstatements ON blocks.statementid = localstatements.blockid WHERE (blocks.statementid = ?)";

	/**
	 * Inner join with expressions, so a return statement with no expression yields no row. Column
	 * 1 is the expression id and column 3 its kind.
	 */
	private final static String returnStmtDetails = "SELECT returnedorthrown.expressionid, expressions.parenthesized, expressions.expressionkind, returnedorthrown.statementid FROM returnedorthrown "
			+ "INNER JOIN   " + "expressions ON returnedorthrown.expressionid = expressions.expressionid WHERE (returnedorthrown.statementid = ?)";

	/**
	 * Both expression ids of an assert; a missing second expression reads as 0.
	 */
	private static final String assertStmtDetailsQuery = "SELECT assertstatements.expression1, assertstatements.expression2  FROM assertstatements WHERE assertstatements.statementid = ?";

	/**
	 * The condition expression id, the body statement id and, through a LEFT JOIN, the body
	 * statement's kind.
	 */
	private static final String doWhileStmtDetails = "SELECT dowhilestatements.expressionid, dowhilestatements.thestatementid, javastatements.statementkind AS thestatementKind FROM dowhilestatements LEFT OUTER JOIN javastatements ON dowhilestatements.thestatementid = javastatements.statementid WHERE (dowhilestatements.statementid = ?)";

	/**
	 * One row per catch block, with the try and finally ids and kinds repeated on each row. With
	 * no catch blocks the LEFT JOIN still returns one row whose catch id reads as 0.
	 */
	private static final String tryStmtDetails = "SELECT trystatements.tryblock, trystatements.finallyblock, catchblocks.blockid AS catchblockid, javastatements_tryblock.statementkind AS tryKind, javastatements_finallyblock.statementkind AS finallyKind, "
			+ "javastatements_catchblock.statementkind as catchKind FROM "
			+ "trystatements LEFT OUTER JOIN catchblocks ON trystatements.statementid = catchblocks.statementid LEFT OUTER JOIN javastatements AS javastatements_tryblock ON trystatements.tryblock = javastatements_tryblock.statementid LEFT OUTER JOIN "
			+ "javastatements AS javastatements_finallyblock ON trystatements.finallyblock = javastatements_finallyblock.statementid LEFT OUTER JOIN javastatements AS javastatements_catchblock ON catchblocks.blockid = javastatements_catchblock.statementid "
			+ "WHERE (trystatements.statementid = ?)";

	/**
	 * One row per case block, with the switch expression id repeated on each row; a switch without
	 * case blocks still gives one row.
	 */
	private static final String switchStmtDetails = "SELECT switchstatements.expressionid, caseblocks.caseblockid, javastatements_caseblock.statementkind FROM switchstatements LEFT OUTER JOIN caseblocks ON caseblocks.statementid = switchstatements.statementid LEFT OUTER JOIN "
			+ "javastatements AS javastatements_caseblock ON javastatements_caseblock.statementid  = caseblocks.caseblockid WHERE (switchstatements.statementid = ?)";

	/**
	 * One row per expression recorded for the throw statement.
	 */
	private static final String throwStmtDetails = "SELECT returnedorthrown.expressionid FROM returnedorthrown WHERE (returnedorthrown.statementid = ?)";

	/**
	 * The inner statement of a labeled statement and, through a LEFT JOIN, its kind.
	 */
	private final static String labeledStmtDetails = "SELECT labeledstatements.labeledstatementid, javastatements.statementkind FROM labeledstatements LEFT OUTER JOIN javastatements ON javastatements.statementid = labeledstatements.labeledstatementid WHERE (labeledstatements.statementid = ?)";

	/**
	 * The lock expression id, the guarded block id and that block's statement kind.
	 */
	private final static String synchronizedStmtDetails = "SELECT synchronizedstatements.expressionid, synchronizedstatements.blockid, "
			+ "javastatements_block.statementkind AS blockStatementKind FROM synchronizedstatements LEFT OUTER JOIN "
			+ "javastatements AS javastatements_block ON synchronizedstatements.blockid = javastatements_block.statementid WHERE (synchronizedstatements.statementid = ?)";

	/**
	 * Looks a structure up by id alone. Column 1 is the file name, 2 the package, 3 to 6 the
	 * bounds, 7 the referable kind, 8 the full file name and 9 the file kind.
	 */
	private static final String getClassDescriptionByID = "SELECT files.fname, packages.qname packageQName, "
			+ " metadata.startline, metadata.endline, metadata.startcolumn, metadata.endcolumn, "
			+ "referables.referablekind, files.fullfname, files.kind" + " FROM metadata INNER JOIN " + " structures ON metadata.metadataid = structures.metadataid INNER JOIN"
			+ " files ON metadata.fileid = files.fileid INNER JOIN " + " packages ON structures.packageid = packages.referableid"
			+ " INNER JOIN referables ON structures.referableid = referables.referableid WHERE " + " (structures.referableid = ?)" + "order by packageQName";

	/**
	 * Parameters are project id and structure id; column 1 is the simple name, 2 the file id and 3
	 * the package.
	 */
	private static final String getClassName = "SELECT structures.sname, files.fileid, packages.qname " + "FROM structures INNER JOIN "
			+ "packages ON structures.packageid = packages.referableid INNER JOIN "
			+ "metadata ON structures.metadataid = metadata.metadataid INNER JOIN " + "files ON metadata.fileid = files.fileid " + "WHERE (files.projectid = ?) AND (structures.referableid = ?)";

	/**
	 * The shared work list. Visits insert here, and getToProcessItems hands out this same list
	 * object, so whoever drains it sees items added by every later visit.
	 */
	private List toProcess = new ArrayList();

	/**
	 * Node every item created by this visitor is attached to through setCaller.
	 */
	private CallNode caller;

	/**
	 * Supplies the database connection and the project used by the expression builder.
	 */
	private CallGraphBuilder builder;

	public CallNode getCaller() {
		return caller;
	}

	/**
	 * Both values are kept for the visitor's lifetime; nothing here checks them for null.
	 */
	public JavaProcessVisitor(CallNode caller, CallGraphBuilder builder) {
		this.caller = caller;
		this.builder = builder;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List getToProcessItems() {
		return toProcess;
	}

	/**
	 * Looks a structure up by its qualified name and queues it with processStructureInfo, with
	 * item supplying the project id.
	 */
	public void processStructure(final StructureItem item) {
		String name = null;
		String pack = null;
		String qname = item.getQName();
		// Splits at the last dot: "a.b.C" gives name "C" and package "a.b"; a name with no dot
		// keeps package null.
		int idx = qname.lastIndexOf("."); //$NON-NLS-1$
		if (idx == -1) {
			name = qname;

		} else {
			// lastIndexOf returns either -1 or an index below the length, so this branch always
			// starts at idx + 1; a trailing dot such as "a.b." gives an empty name.
			name = qname.substring((idx < qname.length()) ? idx + 1 : qname.length(), qname.length());
			pack = qname.substring(0, idx);
		}
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(structuresByName);
			stmt.setLong(1, item.getPrjID());
			stmt.setString(2, name);
			stmt.setString(3, pack);
			ResultSet rs = stmt.executeQuery();
			// Null file names make processStructureInfo take them from columns 10 and 11; the
			// returned file id is discarded.
			processStructureInfo(rs, null, null, item);
		} catch (Exception e) {
			L.error("Unable to find {}", name, e);
		}
	}

	/**
	 * Loads the top-level structures of one source file and queues one class-kind item per
	 * structure.
	 */
	@Override
	public void visitFileItem(final FileItem item) {
		Resource res = item.getResource();
		String fileName = res.getName();
		EZEntityID ezId = item.getEZEntityID();
		// The full file name comes from the entity id's proxy segment and is applied to every
		// structure found in this file.
		EZProxyIDSg proxySg = (EZProxyIDSg) ezId.getSegment(EZProxyIDSg.class);
		String fullFileName = proxySg.getName();

		L.debug("visitFile: {}", res);
		// load all top level structures
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(classesPerFileQuery);
			stmt.setObject(1, res.getProject().getId());
			stmt.setObject(2, res.getPathInProject());
			stmt.setObject(3, fileName);
			ResultSet rs = stmt.executeQuery();
			// Stores the file id of the last row read, or -1 when the query returns nothing.
			item.id = processStructureInfo(rs, fileName, fullFileName, item);
		} catch (Exception e) {
			L.error("Unable to find path for: {}", fileName, e);
		}
	}

	/**
	 * Reads each row, builds a ClassItem, InterfaceItem or EnumItem from the kind column and
	 * appends it to toProcess. The casts below require InterfaceItem and EnumItem to be ClassItem
	 * subtypes. Returns the file id of the last row read, skipped rows included, or -1 when the
	 * result set is empty.
	 */
	int processStructureInfo(final ResultSet rs, final String fileName, final String fullFileName, Item parent) throws Exception {
		int fileid = -1;
		while (rs.next()) {
			int id = rs.getInt(1);
			fileid = rs.getInt(2);
			String mName = rs.getString(3);// class name
			String packName = rs.getString(4);
			int sLine = rs.getInt(5);
			int eLine = rs.getInt(6);
			int sCol = rs.getInt(7);
			int eCol = rs.getInt(8);
			int kind = rs.getInt(9);
			// Column 13 comes from a LEFT JOIN; NULL reads as 0 and so marks the structure as not
			// generated.
			int generated = rs.getInt(13);
			// Bounds are stored as start line, start column, end line, end column, not in column
			// order.
			int[] bounds = new int[] { sLine, sCol, eLine, eCol };

			// set name & package
			Item itm = null;

			// The referable kind is matched against EZJReferableKind ordinals. A row of any other
			// kind leaves itm null and is skipped.
			if (kind == EZJReferableKind.CLASS.ordinal()) {
				itm = new ClassItem();
			} else if (kind == EZJReferableKind.INTERFACE.ordinal()) {
				itm = new InterfaceItem();
			} else if (kind == EZJReferableKind.ENUM.ordinal()) {
				itm = new EnumItem();
			}
			if (itm == null) {
				continue;
			}

			((ClassItem) itm).setName(mName);
			((ClassItem) itm).setPackName(packName);

			// A caller-supplied name wins over the row's; processStructure passes null so the
			// row's value is used.
			if (fileName != null) {
				((ClassItem) itm).setFileName(fileName);
			} else {
				((ClassItem) itm).setFileName(rs.getString(10));
			}
			if (fullFileName != null) {
				((ClassItem) itm).setFullFileName(fullFileName);
			} else {
				((ClassItem) itm).setFullFileName(rs.getString(11));
			}
			((ClassItem) itm).setFileType(FileType.getById(rs.getInt(12)));

			((ClassItem) itm).setBounds(bounds);
			((ClassItem) itm).setKind(kind);
			((ClassItem) itm).setGenerated(generated == 1);

			// The item id is the structure id, which processMethods binds into its method query.
			itm.id = id;
			itm.setCaller(this.caller);
			// The project id is inherited from the parent item, not read from the row.
			itm.setPrjID(parent.getPrjID());

			addForProcess(itm);
		}
		// Only the last row's file id survives, so all rows are expected to belong to one file.
		return fileid;
	}

	/**
	 * Queues the class's method definitions; the two initializer steps that follow have empty
	 * bodies.
	 */
	@Override
	public void visitClassItem(final ClassItem item) {
		processMethods(item);
		processStaticInitializers();
		processInstanceInitializers();

	}

	private void processInstanceInitializers() {

	}

	private void processStaticInitializers() {

	}

	/**
	 * Works in two modes. When methodId is set, the item was built by visitCallMethod for a call
	 * target: only that method is loaded and the call's resolved argument types in item.paramTypes
	 * become its formal parameters. Otherwise every method of the class is loaded and parameter
	 * labels are built from paramTypeQuery. Method rows are copied into arrays and the first
	 * statement closed before the per-method queries run on the same connection.
	 */
	private void processMethods(final ClassItem item) {
		L.debug("visitClass: {}", item.id);

		String qryName = methodsPerClassQuery;
		// In call-target mode this is the item's own list, so the clear() at the end of the loop
		// empties item.paramTypes as well.
		List<String> paramTypes = item.paramTypes;
		if (item.methodId != null) {
			qryName = methodFromClassQuery;
		} else {
			paramTypes = new ArrayList<String>();
		}
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(qryName);
			stmt.setObject(1, item.id);
			if (item.methodId != null) {
				stmt.setObject(2, item.methodId);
			}

			ResultSet rs1 = stmt.executeQuery();
			List<Object[]> methodsDetails = new ArrayList<Object[]>();
			while (rs1.next()) {
				int methID = rs1.getInt(1);
				int methKind = rs1.getInt(2);
				String methName = rs1.getString(5);
				int returnedDim = rs1.getInt(6);
				int typeId = rs1.getInt(9);
				int modifId = rs1.getInt(4);
				int startLine = rs1.getInt(11);
				int endLine = rs1.getInt(12);
				int startCol = rs1.getInt(13);
				int endCol = rs1.getInt(14);
				String fileName = rs1.getString(15);
				String fullFileName = rs1.getString(16);
				Integer fileType = rs1.getInt(17);
				// filterMethod returns true for methods to drop.
				if (!filterMethod(item, methName)) {
					// Array layout: 0 id, 1 kind, 2 name, 3 returned dimension, 4 type id, 5
					// modifiers id, 6 to 9 bounds, 10 file name, 11 full file name, 12 file kind
					// id.
					methodsDetails.add(new Object[] { methID, methKind, methName, returnedDim, typeId, modifId, startLine, endLine, startCol, endCol, fileName, fullFileName, fileType });
				}
			}
			rs1.close();
			stmt.close();

			for (Object[] methDet : methodsDetails) {
				int methID = (Integer) methDet[0];
				int methKind = (Integer) methDet[1];
				String methName = methDet[2].toString();
				int returnedDim = (Integer) methDet[3];
				int typeId = (Integer) methDet[4];
				Integer integer = (Integer) methDet[5];
				int startLine = (Integer) methDet[6];
				int endLine = (Integer) methDet[7];
				int startCol = (Integer) methDet[8];
				int endCol = (Integer) methDet[9];
				String fileName = (String) methDet[10];
				String fullFileName = (String) methDet[11];
				Integer id = (Integer) methDet[12];
				FileType fileType = FileType.getById(id);
				// Parameter labels are rebuilt from the database only in full-class mode.
				if (item.methodId == null) {
					// processing parameters
					stmt = conn.prepareStatement(paramTypeQuery);
					stmt.setObject(1, methID);
					ResultSet rs = stmt.executeQuery();
					// variableID tracks the parameter being assembled, name its dotted type text
					// and oldDim its array dimension; -1 means no parameter yet.
					Integer variableID = null;
					String name = "";
					int oldDim = -1;
					// Rows arrive grouped by parameter. When the variable id changes, the finished
					// label is emitted with one "[]" per dimension. Example: rows (7,"java",0),
					// (7,"util",0), (7,"List",0), (9,"String",1) in that order give
					// "java.util.List" when id 9 appears, then "String[]" after the loop.
					while (rs.next()) {
						Integer varID = rs.getInt(1);
						String refName = rs.getString(3);
						int dimension = rs.getInt(4);
						if (variableID == null) {
							variableID = varID;
							name = refName;
							oldDim = dimension;
						} else if (variableID.intValue() != varID.intValue()) {
							StringBuilder dimensionLbl = new StringBuilder();
							if (oldDim > 0) {
								for (int i = 0; i < oldDim; i++) {
									dimensionLbl.append("[]");
								}
							}
							paramTypes.add(name + dimensionLbl);
							variableID = varID;
							name = refName;
							oldDim = dimension;
						} else {
							// Further rows of the same parameter extend its type with a dot.
							name = name.concat(".").concat(refName);
						}
					}
					rs.close();
					stmt.close();
					// Flushes the last parameter; a method with no parameters leaves name empty
					// and adds nothing.
					if (!name.isEmpty()) {
						StringBuilder dimensionLbl = new StringBuilder();
						if (oldDim > 0) {
							for (int i = 0; i < oldDim; i++) {
								dimensionLbl.append("[]");
							}
						}
						paramTypes.add(name + dimensionLbl);
					}
				}
				// Builds the definition item from the row values and the class's identity.
				MethodDefItem methDefItem = makeMethodDefItem(item, methID, methKind, methName, returnedDim, typeId, startLine, endLine, startCol, endCol, fileName, fullFileName, fileType);
				// Formal parameters are numbered from 1 in list order, each with an empty third
				// argument.
				int i = 1;
				for (String ptype : paramTypes) {
					methDefItem.addFormalParameter(i, ptype, "");
					i++;
				}
				addForProcess(methDefItem);
				// Resets the list so the next method starts with no parameters.
				paramTypes.clear();
			}
		} catch (Exception e) {
			L.error("error at processing classItem {}", item, e);
		}
	}

	/**
	 * Copies the class's entity id, id, name, kind, package and project onto a new method item
	 * together with the method's location and file data.
	 */
	private MethodDefItem makeMethodDefItem(final ClassItem item, int methID, int methKind, String methName, int returnedDim, int typeId, int startLine, int endLine, int startCol, int endCol,
			String fileName, String fullFileName, FileType fileType) {
		MethodDefItem methDefItem = new MethodDefItem();
		methDefItem.setCaller(caller);
		methDefItem.setEntityID(item.getEZEntityID());
		methDefItem.setClassId(item.id);
		// Concatenating "" turns a null class name into the string "null".
		methDefItem.setClassName(item.getName() + "");
		methDefItem.setClsKind(item.getKind());
		methDefItem.setName(methName);
		methDefItem.setMethodKind(methKind);
		methDefItem.setMethodId(methID);
		methDefItem.setReturnedDimension(returnedDim);
		methDefItem.setTypeId(typeId);
		methDefItem.setPrjID(item.getPrjID());
		methDefItem.setStartLine(startLine);
		methDefItem.setEndLine(endLine);
		methDefItem.setStartCol(startCol);
		methDefItem.setEndCol(endCol);
		methDefItem.setFileName(fileName);
		methDefItem.setFullFileName(fullFileName);
		methDefItem.setFileType(fileType);
		methDefItem.setPackage(item.getPackName());
		return methDefItem;
	}

	/**
	 * Lists the statements, local variables and local structures of one method body and queues an
	 * item for each usable row.
	 */
	@Override
	public void visitMethodDefItem(final MethodDefItem item) {
		L.debug("visitMethod: {}", item.getMethodID());
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(stmtsPerMethod);
			// The same method id fills all three UNION parts.
			stmt.setObject(1, item.getMethodID());
			stmt.setObject(2, item.getMethodID());
			stmt.setObject(3, item.getMethodID());
			ResultSet rs1 = stmt.executeQuery();

			// Each array is statement id, statement kind, block id, expression id, variable id,
			// structure id, read fully before the connection is reused.
			List<int[]> infos = new ArrayList<int[]>();
			while (rs1.next()) {
				int stmtID = rs1.getInt(3);
				int stmtKind = rs1.getInt(4);
				int blockID = rs1.getInt(2);
				int exprID = rs1.getInt(5);
				int variableid = rs1.getInt(6);
				int structureid = rs1.getInt(7);
				infos.add(new int[] { stmtID, stmtKind, blockID, exprID, variableid, structureid });
			}
			rs1.close();
			stmt.close();
			for (int[] info : infos) {
				Item it = null;
				// Variable and structure rows have statement id 0, so the body block id is used
				// instead, with the kind read as 0 from a NULL column.
				int id = (info[0] > 0) ? info[0] : info[2];
				if (id > 0) {
					it = visitStmt(item, id, info[1], this.caller, item.getClassId());
				}
				// A variable row replaces whatever visitStmt built with a VariableItem; its block
				// id comes from the method item.
				if (info[4] > 0) {
					it = new VariableItem();
					it.id = info[4];
					it.clsId = item.getClassId();
					it.setPrjID(item.getPrjID());
					it.blockID = item.blockID;
					it.setCaller(this.caller);
				}
				int i = info[5];
				// Statements and variables found here go to the tail of the list.
				if (it != null) {
					addForProcess(it);
				}
			}
		} catch (Exception e) {
			L.error("error at processing classItem {}", item, e);
		}
	}

	/**
	 * Maps a statement kind ordinal to an item type and copies class id, statement id, caller and
	 * project onto it. Kinds not listed are logged at debug level and give null, which
	 * addForProcess ignores. An ordinal outside EZJStatementKind's range throws
	 * ArrayIndexOutOfBoundsException, which each calling visit catches and logs.
	 */
	private Item visitStmt(final Item parentItem, final int stmtID, final int stmtKind, final CallNode caller, final Integer clsId) {
		Item it = null;
		EZJStatementKind k = EZJStatementKind.values()[stmtKind];
		switch (k) {
			case ASSERT :
				it = new AssertStmtItem();
				it.clsId = clsId;
				it.id = stmtID;
				it.setCaller(caller);
				it.setPrjID(parentItem.getPrjID());
				break;
			// Both for forms share ForStmtItem; DO and WHILE below likewise share DoWhileStmtItem.
			case BASIC_FOR :
			case ENHANCED_FOR :
				it = new ForStmtItem();
				it.clsId = clsId;
				it.id = stmtID;
				it.setCaller(caller);
				it.setPrjID(parentItem.getPrjID());
				break;
			case BLOCK :
				it = new StmtBlockItem();
				it.clsId = clsId;
				it.id = stmtID;
				it.setCaller(caller);
				it.setPrjID(parentItem.getPrjID());
				break;
			case DO :
			case WHILE :
				it = new DoWhileStmtItem();
				it.clsId = clsId;
				it.id = stmtID;
				it.setCaller(caller);
				it.setPrjID(parentItem.getPrjID());
				break;
			case EXPRESSION :
				it = new ExpressionStmtItem();
				it.clsId = clsId;
				it.id = stmtID;
				it.setCaller(caller);
				it.setPrjID(parentItem.getPrjID());
				break;
			case IF :
				it = new IfStmtItem();
				it.clsId = clsId;
				it.id = stmtID;
				it.setCaller(caller);
				it.setPrjID(parentItem.getPrjID());
				break;
			case LABELED :
				it = new LabeledStmtItem();
				it.clsId = clsId;
				it.id = stmtID;
				it.setCaller(caller);
				it.setPrjID(parentItem.getPrjID());
				break;
			case RETURN :
				it = new ReturnStmtItem();
				it.clsId = clsId;
				// Only a return item gets its block id set to its own statement id;
				// visitReturnStmt copies that block id onto its expression items.
				it.id = stmtID;
				((ReturnStmtItem) it).blockID = stmtID;
				it.setCaller(caller);
				it.setPrjID(parentItem.getPrjID());
				break;
			case SWITCH :
				it = new SwitchStmtItem();
				it.clsId = clsId;
				it.id = stmtID;
				it.setCaller(caller);
				it.setPrjID(parentItem.getPrjID());
				break;
			case SYNCHRONIZED :
				it = new SynchronizedStmtItem();
				it.clsId = clsId;
				it.id = stmtID;
				it.setCaller(caller);
				it.setPrjID(parentItem.getPrjID());
				break;
			case THROW :
				it = new ThrowStmtItem();
				it.clsId = clsId;
				it.id = stmtID;
				it.setCaller(caller);
				it.setPrjID(parentItem.getPrjID());
				break;
			case TRY :
				it = new TryStmtItem();
				it.clsId = clsId;
				it.id = stmtID;
				it.setCaller(caller);
				it.setPrjID(parentItem.getPrjID());
				break;
			default :
				L.debug("stmt kind: {}", stmtKind);
				break;

		}
		return it;
	}

	/**
	 * Analyses one expression through ExpressionBuilder with a MethodCallAccumulator, given the
	 * project and the enclosing class id, and queues a CallMethodItem for each call found. A null
	 * result ends the visit; a non-null result must be an EICalls. Unlike the other visits there
	 * is no catch here, so any exception reaches the caller.
	 */
	@Override
	public void visitExpression(final ExpressionItem expressionItem) {

		int exprId = expressionItem.id;
		L.debug("visitExpression: {}", exprId);
		MethodCallAccumulator mca = new MethodCallAccumulator();
		ExpressionBuilder eb = new ExpressionBuilder(mca, builder);
		eb.setPrjInfo(builder.getProject(), expressionItem.getPrjID());
		Integer id = expressionItem.clsId;
		eb.setCurrentClassId(id);
		// Returns null when the expression yields nothing to analyse, and the visit ends with
		// nothing queued.
		ExprInfo ei = eb.processExpression(exprId);
		if (ei == null) {
			return;
		}
		L.debug("expr type --------- {}", ei.getExpType());
		List<MethodCallInfo> calls = ((EICalls) ei).getMethodCalls();
		L.debug("calls {}", calls);
		if (calls != null) {
			for (MethodCallInfo call : calls) {
				CallMethodItem it = new CallMethodItem();
				it.setCaller(this.caller);
				it.setPrjID(expressionItem.getPrjID());
				it.info = call;
				ExprInfo targetInfo = call.getTargetInfo();
				String clsName = (targetInfo != null) ? targetInfo.getExpType() : null;
				Integer clsId = (targetInfo != null) ? targetInfo.getRefId() : null;
				int cid = -1;
				// Looks up the name and package of the class holding the expression; both are
				// empty strings when no row is found.
				String[] crClsAndPack = findClassAndPackName(it.getPrjID(), id);
				String crClsName = crClsAndPack[0];
				String crPack = crClsAndPack[1];
				// Three cases. A resolved target type other than NOT_FOUND_CLASS uses the target's
				// reference id, or -1 if it has none. NOT_FOUND_CLASS gives -1. No target info or
				// no type treats the call as made on the enclosing class, with its id and name.
				if (clsName != null && !clsName.equals(ExpressionBuilder.NOT_FOUND_CLASS.toString())) {
					if (clsId != null) {
						cid = clsId;
					}
				} else {
					if (ExpressionBuilder.NOT_FOUND_CLASS.toString().equals(clsName)) {
						cid = -1;
					} else {
						cid = expressionItem.clsId;
						clsName = crClsName;
					}
				}
				it.setCrClassName(crClsName);
				it.setPack(crPack);
				L.debug(crPack);
				it.clsName = clsName;
				// A class id of -1 makes visitCallMethod return without queuing anything.
				it.clsId = cid;
				addForProcess(it);
			}
		}
	}

	/**
	 * Queues the expression of an expression statement at the head of the list with the statement
	 * as its parent.
	 */
	@Override
	public void visitExpressionStmt(final ExpressionStmtItem exprStmtItem) {
		int exprStmtId = exprStmtItem.id;
		L.debug("visitExprStmtItem: {}", exprStmtId);
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(getExprStmtDetails);
			stmt.setObject(1, exprStmtItem.id);
			ResultSet rs = stmt.executeQuery();
			// Only the first row is used, and an expression id of 0 (NULL) queues nothing.
			if (rs.next()) {
				int exprId = rs.getInt(1);
				if (exprId > 0) {
					ExpressionItem it = new ExpressionItem();
					it.clsId = exprStmtItem.clsId;
					it.id = exprId;
					it.blockID = exprStmtItem.blockID;
					it.parent = exprStmtItem;
					it.setCaller(this.caller);
					it.setPrjID(exprStmtItem.getPrjID());
					addForProcess(0, it);
				}
			}
			rs.close();
			stmt.close();

		} catch (Exception e) {
			L.error("error at processing expressionStmt {}", exprStmtItem.id, e);
		}
	}

	/**
	 * Fills the variable's name, type name, package and kind from the database, then queues its
	 * initializer expression.
	 */
	@Override
	public void visitVariable(final VariableItem item) {
		int varId = item.id;
		L.debug("visitVariable: {}", varId);

		int initializerid = -1;
		int varKind = -1;
		String varName = null;
		String packName = null;
		String clsName = null;
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(variableDetails);
			stmt.setObject(1, varId);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				varName = rs.getString(5);
				clsName = rs.getString(20);
				packName = rs.getString(21);
				varKind = rs.getInt(1);
				initializerid = rs.getInt(7);
			}
			// The item is left unchanged when no row is found, since varName is then still null.
			if (varName != null) {
				item.name = varName;
				item.className = clsName;
				item.packageName = packName;
				item.kind = varKind;
			}

		} catch (Exception e) {
			L.error("error at processing variable {}", varId, e);
		}
		// The initializer is queued only when the variable has a name and a positive initializer
		// id; a failed query leaves initializerid at -1, so nothing is queued.
		if (item.name != null && initializerid > 0) {
			ExpressionItem it = new ExpressionItem();
			it.id = initializerid;
			it.clsId = item.clsId;
			it.blockID = item.blockID;
			it.parent = item;
			it.setCaller(this.caller);
			it.setPrjID(item.getPrjID());
			addForProcess(0, it);
		}
	}

	/**
	 * Queues the condition expression at the head and the then and else statements at the tail,
	 * with kinds from the joined statement rows.
	 */
	@Override
	public void visitIfStmt(final IfStmtItem item) {
		L.debug("visitIf: {}", item.id);
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(ifStmtDetails);
			stmt.setObject(1, item.id);
			ResultSet rs1 = stmt.executeQuery();
			if (rs1.next()) {
				int exprID = rs1.getInt(1);
				int thenId = rs1.getInt(2);
				int thenKind = rs1.getInt(4);
				int elseID = rs1.getInt(3);
				int elseKind = rs1.getInt(5);
				if (exprID > 0) {
					ExpressionItem it = new ExpressionItem();
					it.clsId = item.clsId;
					it.id = exprID;
					it.blockID = item.blockID;
					it.setCaller(this.caller);
					it.setPrjID(item.getPrjID());
					addForProcess(0, it);
				} else {
					L.warn("if without expression! {}", item.id);
				}
				if (thenId > 0) {
					Item it = visitStmt(item, thenId, thenKind, this.caller, item.clsId);
					addForProcess(it);
				}
				// An if without an else has else id 0 and adds nothing.
				if (elseID > 0) {
					Item it = visitStmt(item, elseID, elseKind, this.caller, item.clsId);
					addForProcess(it);
				}
			}
		} catch (Exception e) {
			L.error("error at processing ifItem {}", item, e);
		}
	}

	/**
	 * Collects all rows of the four-part query first, then queues the condition and init variables
	 * at the head and the body, init and update statements at the tail.
	 */
	@Override
	public void visitForStmt(final ForStmtItem item) {
		L.debug("visitFor: {}", item.id);
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(forStmtDetails);
			stmt.setObject(1, item.id);
			stmt.setObject(2, item.id);
			stmt.setObject(3, item.id);
			stmt.setObject(4, item.id);
			ResultSet rs1 = stmt.executeQuery();
			List<int[]> infos = new ArrayList<int[]>();
			while (rs1.next()) {
				int exprID = rs1.getInt(1);
				int loopStmtId = rs1.getInt(2);
				int loopStmtKind = rs1.getInt(3);
				int varid = rs1.getInt(4);
				int initid = rs1.getInt(5);
				int updateid = rs1.getInt(6);
				infos.add(new int[] { exprID, loopStmtId, loopStmtKind, varid, initid, updateid });
			}
			for (int[] info : infos) {
				if (info[1] > 0) {
					Item it = visitStmt(item, info[1], info[2], this.caller, item.clsId);
					addForProcess(it);
				}
				if (info[0] > 0) {
					ExpressionItem it = new ExpressionItem();
					it.clsId = item.clsId;
					it.id = info[0];
					it.blockID = item.blockID;
					it.parent = item;
					it.setCaller(this.caller);
					it.setPrjID(item.getPrjID());
					addForProcess(0, it);
				}
				if (info[4] > 0) {
					// Init and update ids are passed with the fixed kind ordinal 8 rather than a
					// kind read from the database.
					Item it = visitStmt(item, info[4], 8, this.caller, item.clsId);
					addForProcess(it);
				}
				// Loop variables go to the head, so they sit ahead of previously queued
				// statements.
				if (info[3] > 0) {
					VariableItem vi = new VariableItem();
					vi.id = info[3];
					vi.clsId = item.clsId;
					vi.setPrjID(item.getPrjID());
					vi.blockID = item.blockID;
					vi.setCaller(this.caller);
					addForProcess(0, vi);
				}
				if (info[5] > 0) {
					Item it = visitStmt(item, info[5], 8, this.caller, item.clsId);
					addForProcess(it);
				}
			}
		} catch (Exception e) {
			L.error("error at processing forItem {}", item, e);
		}
	}

	/**
	 * Queues an item for each statement or local variable of a block whose kind is listed below;
	 * rows of any other block kind are logged and skipped.
	 */
	@Override
	public void visitBlock(final StmtBlockItem item) {
		L.debug("visitBlock: {}", item.id);
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(blockDetails);
			stmt.setObject(1, item.id);
			stmt.setObject(2, item.id);
			ResultSet rs1 = stmt.executeQuery();
			List<int[]> infos = new ArrayList<int[]>();
			while (rs1.next()) {
				int blockKind = rs1.getInt(2);
				int stmtId = rs1.getInt(7);
				int stmtKind = rs1.getInt(6);
				int exprID = rs1.getInt(8);
				int variableid = rs1.getInt(9);
				int structureid = rs1.getInt(10);
				infos.add(new int[] { blockKind, stmtId, stmtKind, exprID, variableid, structureid });
			}
			for (int[] info : infos) {
				Item it = null;
				// The block kind is taken as an ordinal of EZJBlockKind. The guard below queues a
				// statement only for rows that carry a statement id.
				EZJBlockKind kind = EZJBlockKind.values()[info[0]];
				// Every listed kind is handled the same way; only unlisted kinds reach the
				// warning.
				switch (kind) {
					case STATEMENT :
					case CASE :
					case SYNCHRONIZED :
					case TRY :
					case CATCH :
					case FINALLY :
						if (info[1] > 0) {
							// This call passes the block item's own caller, whereas the variable
							// item below takes this.caller.
							it = visitStmt(item, info[1], info[2], item.getCaller(), item.clsId);
						}
						// Variable rows have statement id 0, so a row yields either a statement
						// item or a variable item; a row from an empty block yields neither.
						if (info[4] > 0) {
							it = new VariableItem();
							it.id = info[4];
							it.clsId = item.clsId;
							it.setPrjID(item.getPrjID());
							it.blockID = item.blockID;
							it.setCaller(this.caller);
						}
						int i = info[5];
						break;
					default :
						L.warn("unknown type of block: {}", info[0]);
						break;
				}
				if (it != null) {
					addForProcess(it);
				}
			}
		} catch (Exception e) {
			L.error("error at processing classItem {}", item, e);
		}
	}

	/**
	 * Queues the returned expression at the head for each row; a bare return has no row because of
	 * the inner join.
	 */
	@Override
	public void visitReturnStmt(final ReturnStmtItem item) {
		L.debug("visitBlock: {}", item.id);
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(returnStmtDetails);
			stmt.setObject(1, item.id);
			ResultSet rs1 = stmt.executeQuery();
			List<int[]> infos = new ArrayList<int[]>();
			while (rs1.next()) {
				// The first array slot holds the item's block id, not a value from the row, and is
				// not read later.
				int blockKind = item.blockID;
				int exprId = rs1.getInt(1);
				int exprKind = rs1.getInt(3);
				infos.add(new int[] { blockKind, exprId, exprKind });
			}
			for (int[] info : infos) {
				if (info[1] > 0) {
					ExpressionItem it = new ExpressionItem();
					it.clsId = item.clsId;
					it.id = info[1];
					it.blockID = item.blockID;
					it.setCaller(this.caller);
					it.setPrjID(item.getPrjID());
					addForProcess(0, it);
				} else {
					L.warn("return without expression {}", item.id);
				}
			}
		} catch (Exception e) {
			L.error("error at processing classItem {}", item, e);
		}
	}

	/**
	 * Turns a resolved call into a class-kind item that names the called method and carries the
	 * call's argument types, so visitClassItem later loads only that method. Nothing is queued
	 * unless both the target class id and the method id are positive.
	 */
	@Override
	public void visitCallMethod(final CallMethodItem item) {
		L.debug("visitCallMethod: {}", item.id);
		L.debug("class id for method call: {}", item.clsId);
		Integer methId = item.info.getMethodId();
		if (item.clsId <= 0 || ((methId == null) || (methId <= 0))) {
			return;
		}
		ClassItem it = null;
		L.debug("visitBlock: {}", item.id);
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(getClassDescriptionByID);
			stmt.setObject(1, item.clsId);
			ResultSet rs = stmt.executeQuery();
			// Only the first row is used; a missing class leaves it null and nothing is queued.
			if (rs.next()) {
				int sLine = rs.getInt(3);
				int eLine = rs.getInt(4);
				int sCol = rs.getInt(5);
				int eCol = rs.getInt(6);
				int[] bounds = new int[] { sLine, sCol, eLine, eCol };
				int kind = rs.getInt(7);
				// A kind other than the three listed leaves it null; the setter call that follows
				// then throws, the catch logs it, and nothing is queued.
				if (kind == EZJReferableKind.CLASS.ordinal()) {
					it = new ClassItem();
				} else if (kind == EZJReferableKind.INTERFACE.ordinal()) {
					it = new InterfaceItem();
				} else if (kind == EZJReferableKind.ENUM.ordinal()) {
					it = new EnumItem();
				}
				it.setCaller(this.caller);
				it.setPrjID(item.getPrjID());
				// The class name comes from the call item, not from the database row.
				it.setName(item.clsName);
				it.methodName = item.info.getMethodCallName();
				it.methodId = item.info.getMethodId();
				it.id = item.clsId;
				it.setBounds(bounds);
				it.setFileName(rs.getString(1));
				it.setFullFileName(rs.getString(8));
				it.setFileType(FileType.findById(rs.getInt(9)));
				it.setPackName(rs.getString(2));
				it.setKind(rs.getInt(7));
			}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			L.error("error at processing classItem {}", item, e);
		}
		// Argument types are taken in call order from the resolved types; a call without parameter
		// info gives an empty list.
		List<Parameter> params = item.info.getParameters();
		List<String> paramTypes = new ArrayList<String>();
		if (params != null) {
			for (Parameter p : params) {
				String type = p.getResolvedType();
				paramTypes.add(type);
			}
		}
		// Queued at the tail, where processMethods will run in call-target mode because methodId
		// is set.
		if (it != null) {
			it.paramTypes = paramTypes;
			addForProcess(it);
		}

	}

	/**
	 * Queues the loop condition at the head and the loop body at the tail; unlike most other
	 * visits the condition item gets no block id.
	 */
	@Override
	public void visitDoWhileStmt(final DoWhileStmtItem item) {
		L.debug("visitDoWhile: {}", item.id);
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(doWhileStmtDetails);
			stmt.setObject(1, item.id);
			ResultSet rs1 = stmt.executeQuery();
			List<int[]> infos = new ArrayList<int[]>();
			while (rs1.next()) {
				int exprID = rs1.getInt(1);
				int thestatementId = rs1.getInt(2);
				int thestatementKind = rs1.getInt(3);

				infos.add(new int[] { exprID, thestatementId, thestatementKind });
			}
			for (int[] info : infos) {
				if (info[0] > 0) {
					ExpressionItem exprItem = new ExpressionItem();
					exprItem.clsId = item.clsId;
					exprItem.id = info[0];
					exprItem.setCaller(this.caller);
					exprItem.setPrjID(item.getPrjID());
					addForProcess(0, exprItem);
				} else {
					L.warn("while without expression! {}", item.id);
				}
				if (info[1] > 0) {
					Item it = visitStmt(item, info[1], info[2], this.caller, item.clsId);
					addForProcess(it);
				}
			}

		} catch (Exception e) {
			L.error("error at processing doWhileItem {}", item, e);
		}
	}

	/**
	 * Queues both assert expressions at the head of the list, each with the assert as parent.
	 */
	@Override
	public void visitAssertStmt(final AssertStmtItem assertStmtItem) {
		int stmtId = assertStmtItem.id;
		L.debug("visitAssertStmt: {}", stmtId);

		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(assertStmtDetailsQuery);
			stmt.setObject(1, stmtId);
			ResultSet rs = stmt.executeQuery();
			List<int[]> infos = new ArrayList<int[]>();
			while (rs.next()) {
				int expression1Id = rs.getInt(1);
				int expression2Id = rs.getInt(2);
				infos.add(new int[] { expression1Id, expression2Id });
			}

			for (int[] info : infos) {
				if (info[0] > 0) {// expression1Id
					ExpressionItem it = new ExpressionItem();
					it.id = info[0];
					it.clsId = assertStmtItem.clsId;
					it.blockID = assertStmtItem.blockID;
					it.parent = assertStmtItem;
					it.setCaller(this.caller);
					it.setPrjID(assertStmtItem.getPrjID());
					addForProcess(0, it);
				}
				// Inserted at position 0 after the first, so the second expression ends ahead of
				// it: [X] becomes [e1, X] and then [e2, e1, X].
				if (info[1] > 0) {// expression2Id
					ExpressionItem it = new ExpressionItem();
					it.id = info[1];
					it.clsId = assertStmtItem.clsId;
					it.blockID = assertStmtItem.blockID;
					it.parent = assertStmtItem;
					it.setCaller(this.caller);
					it.setPrjID(assertStmtItem.getPrjID());
					addForProcess(0, it);
				}
			}
		} catch (Exception e) {
			L.error("error at processing allocation expression {}", stmtId, e);
		}
	}

	/**
	 * Queues the try block, every catch block and the finally block at the tail, using kinds from
	 * the joined statement rows.
	 */
	@Override
	public void visitTryStmt(final TryStmtItem item) {
		L.debug("visitTry: {}", item.id);
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(tryStmtDetails);
			stmt.setObject(1, item.id);
			ResultSet rs1 = stmt.executeQuery();
			while (rs1.next()) {
				int tryblockId = rs1.getInt(1);
				int finallyblockId = rs1.getInt(2);
				int catchblockId = rs1.getInt(3);
				int tryKind = rs1.getInt(4);
				int finallyKind = rs1.getInt(5);
				int catchKind = rs1.getInt(6);

				// Try and finally ids repeat on every row, so only the first row queues them. With
				// catches c1 and c2 the order is try, c1, finally, c2.
				boolean isFirst = rs1.isFirst();
				if (isFirst && tryblockId > 0) {
					Item it = visitStmt(item, tryblockId, tryKind, this.caller, item.clsId);
					addForProcess(it);
				}
				if (catchblockId > 0) {
					Item it = visitStmt(item, catchblockId, catchKind, this.caller, item.clsId);
					addForProcess(it);
				}
				if (isFirst && finallyblockId > 0) {
					Item it = visitStmt(item, finallyblockId, finallyKind, this.caller, item.clsId);
					addForProcess(it);
				}
			}

		} catch (Exception e) {
			L.error("error at processing tryItem {}", item, e);
		}
	}

	/**
	 * Queues the switch expression at the head and each case block at the tail.
	 */
	@Override
	public void visitSwitchStmt(final SwitchStmtItem item) {
		L.debug("visitSwitch: {}", item.id);

		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(switchStmtDetails);
			stmt.setObject(1, item.id);
			ResultSet rs1 = stmt.executeQuery();
			while (rs1.next()) {
				int exprId = rs1.getInt(1);
				int caseblockId = rs1.getInt(2);
				int caseKind = rs1.getInt(3);
				// The expression id repeats on every row, so only the first row queues it.
				boolean isFirst = rs1.isFirst();
				if (isFirst && exprId > 0) {
					ExpressionItem it = new ExpressionItem();
					it.clsId = item.clsId;
					it.id = exprId;
					it.blockID = item.blockID;
					it.setCaller(this.caller);
					it.setPrjID(item.getPrjID());
					addForProcess(0, it);
				} else {
					L.warn("switch without expression! {}", item.id);
				}
				if (caseblockId > 0) {
					Item it = visitStmt(item, caseblockId, caseKind, this.caller, item.clsId);
					addForProcess(it);
				}
			}

		} catch (Exception e) {
			L.error("error at processing SwitchItem {}", item, e);
		}
	}

	/**
	 * Queues each expression recorded for the throw at the head of the list.
	 */
	@Override
	public void visitThrowStmt(final ThrowStmtItem item) {
		L.debug("visitThrow: {}", item.id);
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(throwStmtDetails);
			stmt.setObject(1, item.id);
			ResultSet rs1 = stmt.executeQuery();
			List<Integer> info = new ArrayList<Integer>();
			while (rs1.next()) {
				int exprID = rs1.getInt(1);
				info.add(exprID);
			}
			for (Integer exprID : info) {
				if (exprID > 0) {
					ExpressionItem it = new ExpressionItem();
					it.clsId = item.clsId;
					it.id = exprID;
					it.blockID = item.blockID;
					it.setCaller(this.caller);
					it.setPrjID(item.getPrjID());
					addForProcess(0, it);
				} else {
					L.warn("throw without expression! {}", item.id);
				}
			}
		} catch (Exception e) {
			L.error("error at processing throwItem {}", item, e);
		}
	}

	/**
	 * Queues the statement inside a label at the tail with the kind read from the join.
	 */
	@Override
	public void visitLabeledStmt(final LabeledStmtItem item) {
		L.debug("visitLabeled: {}", item.id);

		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(labeledStmtDetails);
			stmt.setObject(1, item.id);
			ResultSet rs1 = stmt.executeQuery();
			List<int[]> infos = new ArrayList<int[]>();
			while (rs1.next()) {
				int labeledstatementId = rs1.getInt(1);
				int labeledstatementKind = rs1.getInt(2);

				infos.add(new int[] { labeledstatementId, labeledstatementKind });
			}
			for (int[] info : infos) {
				if (info[0] > 0) {
					Item it = visitStmt(item, info[0], info[1], this.caller, item.clsId);
					addForProcess(it);
				}
			}
		} catch (Exception e) {
			L.error("error at processing labeledItem {}", item, e);
		}

	}

	/**
	 * Queues the lock expression at the head and the guarded block at the tail.
	 */
	@Override
	public void visitSynchronizedStmt(final SynchronizedStmtItem item) {
		L.debug("visitSynchronized: {}", item.id);
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(synchronizedStmtDetails);
			stmt.setObject(1, item.id);
			ResultSet rs1 = stmt.executeQuery();
			List<int[]> infos = new ArrayList<int[]>();
			while (rs1.next()) {
				int exprId = rs1.getInt(1);
				int blockId = rs1.getInt(2);
				int blockStatementKind = rs1.getInt(3);
				infos.add(new int[] { exprId, blockId, blockStatementKind });
			}
			for (int[] info : infos) {
				if (info[0] > 0) {
					ExpressionItem it = new ExpressionItem();
					it.clsId = item.clsId;
					it.id = info[0];
					it.blockID = item.blockID;
					it.setCaller(this.caller);
					it.setPrjID(item.getPrjID());
					addForProcess(0, it);
				} else {
					L.warn("synchronized without expression! {}", item.id);
				}
				if (info[1] > 0) {
					Item it = visitStmt(item, info[1], info[2], this.caller, item.clsId);
					addForProcess(it);
				}

			}
		} catch (Exception e) {
			L.error("error at processing synchronizedItem {}", item, e);
		}
	}

	/**
	 * Appends to the tail; a null item, such as an unknown statement kind from visitStmt, is
	 * dropped.
	 */
	private void addForProcess(final Item it) {
		if (it != null) {
			toProcess.add(it);
		}
	}

	/**
	 * Every caller passes 0, which is always a valid index, so the item goes to the head of the
	 * list.
	 */
	private void addForProcess(final int position, final Item it) {
		if (it != null) {
			toProcess.add(position, it);
		}

	}

	/**
	 * Returns a two-element array of simple name and package for a structure id within a project.
	 */
	private String[] findClassAndPackName(final int projectId, final int clsId) {

		String clsName = "";
		String packName = "";
		try {
			Connection conn = builder.getDBConnection();
			PreparedStatement stmt = conn.prepareStatement(getClassName);
			stmt.setObject(1, projectId);
			stmt.setObject(2, clsId);
			ResultSet rs1 = stmt.executeQuery();
			// If several rows match, the last one read wins.
			while (rs1.next()) {
				clsName = rs1.getString(1);
				packName = rs1.getString(3);
			}
			rs1.close();
			stmt.close();
		} catch (Exception e) {
			L.error("error at finding name for class {}", clsId, e);
		}
		// Both entries stay empty strings when nothing matches or the query fails.
		String[] crClsAndPack = new String[] { clsName, packName };
		return crClsAndPack;
	}

	/**
	 * Returns true when a method must be skipped. Only generated classes under a file node are
	 * filtered, and of those only _jspService is kept; every method of any other class
	 * passes.
	 */
	private boolean filterMethod(final ClassItem item, final String methName) {
		boolean ret = true;
		// generated classes under a file node keep only their _jspService method
		if (item.isGenerated() && (item.getCaller().getType() == CallNode.FILE)) {
			if ("_jspService".equals(methName)) {
				ret = false;
			}
		} else {
			ret = false;
		}
		return ret;
	}
}

/*
 * Works out the static type of one stored Java expression by reading its rows from the SQL model
 * behind CallGraphBuilder. processExpression looks up the expression kind and dispatches to one
 * handler per kind. Each handler queries its own tables and resolves operands, receivers and
 * arguments through new ExpressionBuilder instances. Those child builders copy the accumulator,
 * the CallGraphBuilder, the current class id and the project info, so the setters must run before
 * processExpression. Results go into ExprInfo objects made by the shared accumulator, which also
 * gets callbacks for method calls, type invocations, allocations and other kinds. Method calls are
 * matched first against source definitions through MethodDefFinder, then by reflection on the
 * project's external class loader. Query errors are logged, and the partial info is kept.
 */
package com.ez.java.project.graphs.callGraph.java.expAccumulator;

import com.ez.internal.utils.Triplet;
import com.ez.java.compiler.api.files.FileType;
import com.ez.java.compiler.mem.EZJAnnotationKind;
import com.ez.java.compiler.mem.EZJExpressionKind;
import com.ez.java.compiler.mem.EZJReferableKind;
import com.ez.java.compiler.mem.EZJReferenceContext;
import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpressionBuilder {

  private static final Logger L = LoggerFactory.getLogger(ExpressionBuilder.class);

  /**
   * Shared with every child builder, VariableBuilder and AnnotationExpressionBuilder made here.
   * Every ExprInfo and every per-kind callback from one top-level call therefore reaches the same
   * accumulator.
   */
  private AccumulatorIntf accumulator;
  /**
   * Stays 0 until setCurrentClassId is called. It is the class searched for calls that have no
   * receiver, and the ref id given to THIS references. Each child builder copies it.
   */
  private int currentClassId;
  /**
   * Supplies the JDBC connection, the external class loader and the visited or pushed expression
   * ids. That state lives here, not in ExpressionBuilder, so throwaway child builders still share
   * it.
   */
  protected CallGraphBuilder builder;
  /**
   * Null until setPrjInfo is called. It is handed to MethodDefFinder when source method
   * definitions are searched.
   */
  private Integer prjDBId;
  /**
   * Null until setPrjInfo is called. It is used only to get the external class loader for
   * reflective method lookup.
   */
  private IProject prj;
  /**
   * Stored as the class id of a method call whose receiver expression produced no info. This keeps
   * such calls apart from unqualified calls, which fall back to currentClassId.
   */
  public static final Integer NOT_FOUND_CLASS = -100;

  /**
   * Class id and project info are not set here. Every place in this class that builds a child
   * calls setCurrentClassId and setPrjInfo before processExpression.
   */
  public ExpressionBuilder(AccumulatorIntf accumulator, CallGraphBuilder builder) {
    this.builder = builder;
    this.accumulator = accumulator;
  }

  public void setCurrentClassId(int currentClassId){
    this.currentClassId = currentClassId;
  }

  public void setPrjInfo(IProject prj, Integer prjDBId){
    this.prjDBId = prjDBId;
    this.prj = prj;
  }

  /*
   * entry point for expression processing
   */
  public ExprInfo processExpression(Integer exprId) {
    L.debug("visitExpression: " + exprId);
    // An already visited id returns null before anything is pushed, so push and pop stay paired.
    // Callers then see the expression as unresolved; for example, findParameterInfo reports the
    // call's parameters as not resolved.
    if (builder.visitedExpression(exprId)) {
      // dont visit again same expression
      return null;
    }
    // Pushed before any work so that nested processExpression calls made by the handlers run with
    // this id on the builder.
    builder.pushExpressionId(exprId);
    int exprKind = -1;
    ExprInfo exprInfo = null;

    PreparedStatement stmt = null;
    try {
      Connection conn = builder.getDBConnection();
      // Only column 3, the expression kind, is read. The block id and the parenthesized flag from
      // the outer joins are fetched but not used.
      stmt = conn.prepareStatement(getStmtExpression);
      stmt.setObject(1, exprId);

      ResultSet rs = stmt.executeQuery();
      // Only the first row is used. With no row, exprKind stays -1, no handler runs and the method
      // returns null.
      if (rs.next()) {
        exprKind = rs.getInt(3);
      }

    } catch (Exception e) {
      L.error("error at processing expression " + exprId, e);
    } finally {
      closeStatement(stmt);
    }
    if (exprKind >= 0) {
      exprInfo = continueWithExpressionKind(exprKind, exprId);
    }
    // The popped id is compared with exprId to check that nested calls left the builder as they
    // found it. The mismatch is only printed, and the result is still returned.
    int id = builder.popExpressionId();
    if (id != exprId){
      System.out.println("bug");
    }
    return exprInfo;
  }

  /*
   * process expressions according to their kind
   */
  private ExprInfo continueWithExpressionKind(int exprKind, int exprId) {
    // The stored kind is an ordinal into EZJExpressionKind. A value outside the enum throws
    // ArrayIndexOutOfBoundsException, which is not caught here and reaches the caller of
    // processExpression.
    EZJExpressionKind k = EZJExpressionKind.values()[exprKind];
    ExprInfo exprInfo = null;

    switch (k) {
      case ALLOCATION:
        L.debug("allocation expression: " + exprId);
        exprInfo = processAllocationExpression(exprId);
        break;
      case ARRAY_ACCESS:
        L.debug("arrayAccess expression: " + exprId);
        exprInfo = processArrayAccessExpression(exprId);
        break;
      case ARRAY_INITIALIZER:
        L.debug("arrayInit expression: " + exprId);
        exprInfo = processArrayInitializerExpression(exprId);
        break;
      case BINARY:
        L.debug("binary expression: " + exprId);
        exprInfo = processBinaryExpression(exprId);
        break;
      case CAST:
        L.debug("cast expression: " + exprId);
        exprInfo = processCastExpression(exprId);
        break;
      case CONDITIONAL:
        L.debug("conditional expression: " + exprId);
        exprInfo = processConditionalExpression(exprId);
        break;
      case INSTANCE_OF:
        L.debug("instanceOf expression: " + exprId);
        exprInfo = processInstanceOfExpression(exprId);
        break;
      case LITERAL:
        L.debug("literal expression: " + exprId);
        exprInfo = processLiteralExpression(exprId);
        break;
      case REFERENCE:
        L.debug("reference expression: " + exprId);
        exprInfo = processReferenceExpression(exprId);
        break;
      case UNARY:
        L.debug("unary expression: " + exprId);
        exprInfo = processUnaryExpression(exprId);
        break;
      case ANNOTATION:
        L.debug("annnotation expression: " + exprId);
        exprInfo = processAnnotationExpression(exprId);
        break;
      // Kinds without a handler fall through with exprInfo still null, so processExpression
      // returns null for them.
      default:
        break;
    }
    return exprInfo;
  }

  /**
   * One row per name part of each matching reference in the given scope. Rows are ordered by
   * reference id and then sequence, so each name's parts arrive together, starting at sequence 1.
   */
  private static final String importDetails = "SELECT refnames.sname, refnames.sequence FROM refnames INNER JOIN referrences ON refnames.referenceid = referrences.referenceid " +
          "WHERE referrences.context in (8, 9, 10, 11) AND referrences.scopekind = 3 "
          + "AND (referrences.scopeid  = ?) ORDER BY  refnames.referenceid, refnames.sequence ASC";

  /**
   * Pairs the package qualified name with the structure simple name for one source structure's
   * referable id.
   */
  private static final String qualifiedName = "SELECT packages.qname, structures.sname FROM packages INNER JOIN structures ON packages.referableid = structures.packageid WHERE  (structures.referableid = ?)";

  /**
   * Rebuilds dotted import names from the name-part rows. For example, rows
   * (java,1),(util,2),(List,3),(java,1),(io,2) give ["java.util.List", "java.io"]. A part at
   * position 1 flushes the previous name and starts a new one; later parts are appended with a
   * dot. No rows give an empty list.
   */
  private List<String> computeImports(int fileId) {
    List<String> imports = new ArrayList<String>();
    PreparedStatement stmt = null;
    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(importDetails);

      //get import list
      stmt.setObject(1, fileId);
      ResultSet rs = stmt.executeQuery();
      String imp = null;
      while (rs.next()) {
        String packageName = rs.getString(1);
        int position = rs.getInt(2);
        // Position 1 marks the start of a new name, so the name built so far is complete and is
        // added first.
        if (position == 1) {
          if (imp != null) {
            imports.add(imp);
          }
          imp = packageName;
        } else {
          imp += "."+packageName;
        }
        // A name is flushed only when the next one starts, so the final name is added when the
        // last row is reached. Without this step it would be lost.
        if (rs.isLast()) {
          imports.add(imp);
        }
      }
      return imports;
    } catch (Exception e) {
      L.error("error at processing import details " + fileId, e);
    } finally {
      closeStatement(stmt);
    }
    return imports;
  }

  /**
   * Builds "package.Class" from the source structure tables. For example, package "com.a" and
   * structure "B" give "com.a.B". If there is no structure row, it uses the binaryelements qName
   * for the same id instead, and it returns "" when neither table has the id.
   */
  private String computeQualifiedName(Integer id) {
    String packageName = null;
    StringBuilder qName = new StringBuilder();
    PreparedStatement stmt = null;
    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(qualifiedName);
      stmt.setObject(1, id);
      ResultSet rs = stmt.executeQuery();
      String clsName = null;
      boolean isExtern = true;
      while (rs.next()) {
        packageName = rs.getString(1);
        clsName = rs.getString(2);
        qName.append(packageName);
        qName.append(".");
        qName.append(clsName);
        isExtern = false;
      }
      // isExtern stays true only when the structures query returned no row, meaning the id is not
      // a source class.
      if (isExtern){
        // The first statement is closed before the variable is reused, because the finally block
        // closes only the statement held at that point.
        stmt.close();
        stmt = conn.prepareStatement(binaryElemDetails);
        stmt.setObject(1, id);
        ResultSet rs1 = stmt.executeQuery();
        while (rs1.next()) {
          clsName = rs1.getString(1);
          qName.append(clsName);
        }
      }
    } catch (Exception e) {
      L.error("error at processing qualified name query " + id, e);
    } finally {
      closeStatement(stmt);
    }

    return qName.toString();
  }

  /**
   * The left outer joins keep expressions that are not statements. processExpression reads only
   * the kind column.
   */
  private static final String getStmtExpression = "SELECT expressions.expressionid, localstatements.blockid, expressions.expressionkind, expressions.parenthesized FROM expressions "
          + "LEFT OUTER JOIN expressionstatements ON expressions.expressionid = expressionstatements.expressionid "
          + "LEFT OUTER JOIN localstatements ON expressionstatements.statementid = localstatements.statementid "
          + "WHERE (expressions.expressionid = ?)";

  private static final String binaryExprDetails = "SELECT binaryexpressions.leftid, binaryexpressions.rightid, binaryexpressions.operator FROM binaryexpressions WHERE (binaryexpressions.expressionid = ?)";

  private static final String unaryExprDetails = "SELECT unaryexpressions.theexpressionid, unaryexpressions.operator FROM unaryexpressions WHERE (unaryexpressions.expressionid = ?)";

  /**
   * Joins both refnames and refarguments, so it returns one row per pair of name part and
   * argument. processReferenceExpression reads every row and takes arguments only from rows of the
   * first name part.
   */
  protected final static String referenceExprDetails = "SELECT  refnames.sname, refnames.sequence, referrences.receiverid, referrences.context, referrences.dimension, " +
          "                      referrences.isclass, referrences.isqualifiedthis, referrences.scopeid, referrences.scopekind, referrences.line, " +
          "                      packages.qname, referrences.referableid, refarguments.argumentid, refarguments.sequence AS Expr1, expressions.metadataid, " +
          "                      expressions.fileid, referables.referablekind FROM         refnames RIGHT OUTER JOIN " +
          "                      referrences ON refnames.referenceid = referrences.referenceid RIGHT OUTER JOIN " +
          "                      packages ON packages.referableid = referrences.packageid LEFT OUTER JOIN " +
          "                      refarguments ON referrences.referenceid = refarguments.referenceid INNER JOIN " +
          "                      expressions ON expressions.expressionid = referrences.referenceid LEFT OUTER JOIN " +
          "                      referables ON referrences.referableid = referables.referableid WHERE     (referrences.referenceid = ?)";

  /**
   * Name part, package and referable id of one reference. It is used for array allocations, where
   * only the element type name is needed.
   */
  private final static String referenceExprNameQuery = "SELECT  refnames.sname, packages.qname, referrences.referableid FROM         refnames RIGHT OUTER JOIN " +
          "referrences ON refnames.referenceid = referrences.referenceid RIGHT OUTER JOIN " +
          "packages ON packages.referableid = referrences.packageid WHERE     (referrences.referenceid = ?)";

  private static final String arrayAccessDetails = "SELECT arrayaccessexpressions.receiverid, arrayaccessexpressions.dimexpressionid, expressions.fileid FROM arrayaccessexpressions inner join expressions on expressions.expressionid = arrayaccessexpressions.expressionid WHERE (arrayaccessexpressions.expressionid = ?)";

  private static final String arrayInitializerDetails = "SELECT arrayvariableinitializers.initializerid, arrayvariableinitializers.sequence FROM arrayvariableinitializers WHERE (arrayvariableinitializers.arrayinitializerid = ?)";

  /**
   * Self-joins expressions to reach the cast operand's row, giving the operand kind, the operand
   * id and the target type expression id.
   */
  private static final String castExpr = "SELECT expressions_1.expressionkind, expressions_1.expressionid, castexpressions.typeid FROM  expressions  " +
          "INNER JOIN castexpressions ON expressions.expressionid = castexpressions.expressionid " +
          " INNER JOIN expressions AS expressions_1 ON castexpressions.theexpressionid = expressions_1.expressionid WHERE (expressions.expressionid = ? )";

  /**
   * One allocation row: the optional receiver, the reference for the created type, the initializer
   * and the array dimension count.
   */
  private static final String allocationExpr = "SELECT allocationexpressions.expressionid, allocationexpressions.receiverid, allocationexpressions.referenceid, "
          + "allocationexpressions.initializerid AS varID, allocationexpressions.dimension FROM allocationexpressions WHERE (allocationexpressions.expressionid = ? )";

  /**
   * Structure row for a referable id. searchStructureDetails reads only the simple name.
   */
  private static final String structDetails = "SELECT structures.sname, structures.islocal, structures.metadataid, structures.packageid, "
          + "structures.modifiersid, structures.scopeid, structures.scopekind FROM structures WHERE (structures.referableid = ?)";

  protected static final String literalExpr = "SELECT  literalexpressions.typeid, literalexpressions.literal as value FROM literalexpressions WHERE (literalexpressions.expressionid = ?)";

  /**
   * Source position and file of an expression's metadata. The left join keeps the position when
   * there is no file row.
   */
  private static final String methodCallDetails = "SELECT metadata.startline, metadata.endline, metadata.startcolumn, metadata.endcolumn, files.fname, files.fullfname, files.kind " +
          "FROM metadata LEFT JOIN files ON metadata.fileid = files.fileid WHERE (metadata.metadataid = ?)";

  private static final String conditionalDetails = "SELECT condexpressions.conditionid, condexpressions.trueid, condexpressions.falseid FROM condexpressions "
          + "WHERE (condexpressions.expressionid = ? )";

  /**
   * Qualified name and primitive flag of a referable that comes from a binary (non-source)
   * element.
   */
  private static final String binaryElemDetails = "SELECT binaryelements.qName, binaryelements.isPrimitive FROM binaryelements WHERE (binaryelements.referableid = ? )";

  /**
   * One row per element/value pair of an annotation. The left outer join still yields one row when
   * the annotation has no element values.
   */
  private static final String annotationElements = "SELECT javaannotations.annotationkind, javaannotations.metadataid, javaannotations.typeid, elementvalues.elementid, elementvalues.valueid " +
          "FROM javaannotations LEFT OUTER JOIN elementvalues ON javaannotations.expressionid = elementvalues.annotationid WHERE (javaannotations.expressionid = ?)";

  /**
   * Maps a qualified class name back to its binaryelements referable id.
   */
  private static final String findDBIdForBinary = "select referableid from  binaryelements where qname = ?";

  /**
   * Operand id, type id and file id of an instanceof expression.
   */
  private static final String instOfDetails = "SELECT iofexpressions.theexpressionid, iofexpressions.typeid, expressions.fileid FROM iofexpressions INNER JOIN " +
  "expressions ON expressions.expressionid = iofexpressions.expressionid " +
  "WHERE iofexpressions.expressionid = ?";

  private ExprInfo processAnnotationExpression(int exprId) {
    L.debug("annotation expression : " + exprId);
    int annKind = -1;
    int typeId = -1;
    // Each entry is {elementId, valueId}. A pair is stored only if either id is positive, because
    // JDBC getInt returns 0 for SQL NULL when the outer join found no element values.
    List<Integer[]> elemDetails = new ArrayList<Integer[]>();
    ExprInfo newExprInfo = accumulator.newExprInfo(exprId);
    PreparedStatement stmt = null;
    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(annotationElements);
      stmt.setObject(1, exprId);
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        // Kind and type id come from the last row read.
        annKind = rs.getInt(1);
        rs.getInt(2);
        typeId = rs.getInt(3);
        int elemId =  rs.getInt(4);

        int valueId = rs.getInt(5);
        if (elemId > 0 || valueId > 0) {
          elemDetails.add(new Integer[] { elemId, valueId });//we need multiple results
        }
      }
      // With no rows, annKind is still -1 and this index throws. The exception is caught below,
      // and the bare info is returned with no annotation attached.
      EZJAnnotationKind kind = EZJAnnotationKind.values()[annKind];
      // A dedicated builder resolves the annotation type and the element expressions, with the
      // same class id and project info as this builder.
      AnnotationExpressionBuilder ab = new AnnotationExpressionBuilder(accumulator, builder);
      ab.setCurrentClassId(currentClassId);
      ab.setPrjInfo(prj, prjDBId);
      // The annotation type's expression gives the annotation name through getExpType. If it gives
      // null, no AnnotationDetails is made.
      ExprInfo theExprInfo = ab.processExpression(typeId);
      if (theExprInfo != null) {
        AnnotationDetails ad = new AnnotationDetails(theExprInfo.getExpType(), annKind);
        ExprInfo elemInfo, valueInfo;
        switch (kind) {
        // NORMAL annotations record member name and value pairs. Either one stays null when its id
        // is not positive.
        case NORMAL:
          for (int i = 0; i < elemDetails.size(); i++) {
            Integer elemId = elemDetails.get(i)[0];
            Integer valueId = elemDetails.get(i)[1];
            String member = null;
            String value = null;
            if (elemId > 0) {
              elemInfo = ab.processExpression(elemId);
              member = elemInfo.getExpType();
            }
            if (valueId > 0) {
              valueInfo = ab.processExpression(valueId);
              value = valueInfo.getExpType();
            }
            ad.addAnnotationElem(value, member);
          }
          break;
        // SINGLE annotations record only values, with a null member. Kinds other than NORMAL and
        // SINGLE add no elements but still attach the annotation.
        case SINGLE:
          for (Integer[] detail : elemDetails) {
            Integer valueId = detail[1];
            String value = null;
            if (valueId > 0) {
              valueInfo = ab.processExpression(valueId);
              value = valueInfo.getExpType();
            }
            ad.addAnnotationElem(value, null);
          }
          break;
        default:
          break;
        }
        newExprInfo.addAnnotation(ad);
      }
    } catch (Exception e) {
      L.error("error at processing annotation " + exprId, e);
    } finally {
      closeStatement(stmt);
    }

    return newExprInfo;
  }

  private ExprInfo processInstanceOfExpression(int exprId) {
    int theexpressionid = -1;
    int fileid = -1;
    ExprInfo newExprInfo = accumulator.newExprInfo(exprId); // info about the expression

    PreparedStatement stmt = null;
    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(instOfDetails);

      stmt.setObject(1, exprId);
      ResultSet rs = stmt.executeQuery();
      // Only the first row is read. With no row, the operand id stays -1 and only the boolean
      // result below is set.
      if (rs.next()) {
        theexpressionid = rs.getInt(1); // theexpressionid
        rs.getInt(2); // typeid
        fileid = rs.getInt(3);
      }
    } catch (Exception e) {
      L.error("error at processing instanceof Expression " + exprId, e);
    } finally {
      closeStatement(stmt);
    }

    if (theexpressionid > 0) {
      ExprInfo theExpressionInfo;
      ExpressionBuilder eb = new ExpressionBuilder(accumulator, builder);
      eb.setCurrentClassId(currentClassId);
      eb.setPrjInfo(prj, prjDBId);
      // The operand is resolved so that its own accumulator callbacks fire, and its info is then
      // handed to instanceofExpr.
      theExpressionInfo = eb.processExpression(theexpressionid); // compute theExpressionInfo
      accumulator.instanceofExpr(newExprInfo, theExpressionInfo); // update newExprInfo ( typeid, dimension, etc )
    }
    // The result type is "boolean" whatever the operand is. Its ref id is the binaryelements id
    // for "boolean", or null when that name is not stored.
    newExprInfo.setExpType("boolean");
    newExprInfo.setRefId(findDBIdForBinary("boolean", fileid));
    return newExprInfo;
  }

  private ExprInfo processConditionalExpression(int exprId) {
    int conditionId = -1;
    int trueId = -1;
    int falseId = -1;
    ExprInfo newExprInfo = accumulator.newExprInfo(exprId); // info about the expression
    PreparedStatement stmt = null;
    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(conditionalDetails);

      stmt.setObject(1, exprId);
      ResultSet rs = stmt.executeQuery();
      // Only the first row is used. If there is none, conditionId stays -1 and the returned info
      // has no type.
      if (rs.next()) {
        conditionId = rs.getInt(1); // condition expression id
        trueId = rs.getInt(2);
        falseId = rs.getInt(3);
      }
      if (conditionId > 0) {
        ExprInfo conditionInfo, trueInfo, falseInfo;
        ExpressionBuilder eb = new ExpressionBuilder(accumulator, builder);
        eb.setCurrentClassId(currentClassId);
        eb.setPrjInfo(prj, prjDBId);
        // The condition, then the true branch, then the false branch are resolved by one child
        // builder. The type of the result is left to accumulator.conditional, since this method
        // sets none itself.
        conditionInfo = eb.processExpression(conditionId); // compute condition expression info
        trueInfo = eb.processExpression(trueId); // compute trueId expression info
        falseInfo = eb.processExpression(falseId); // compute falseId expression info
        accumulator.conditional(newExprInfo, conditionInfo, trueInfo, falseInfo); // update newExprInfo ( typeid, dimension, etc )
      }
    } catch (Exception e) {
      L.error("error at processing arrayInitializer conditional Expression " + exprId, e);
    } finally {
      closeStatement(stmt);
    }
    return newExprInfo;
  }

  private ExprInfo processArrayInitializerExpression(int exprId) {
    ExprInfo newExprInfo;
    int initializerId = -1;
    newExprInfo = accumulator.newExprInfo(exprId); // info about the expression
    PreparedStatement stmt = null;
    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(arrayInitializerDetails);

      stmt.setObject(1, exprId);
      ResultSet rs = stmt.executeQuery();
      List<Integer> initializers = new ArrayList<Integer>();
      // Collects all element ids first, skipping non-positive ones, so the statement is no longer
      // in use while each element is resolved.
      while (rs.next()) {
        initializerId = rs.getInt(1); // initializer expression id
        rs.getInt(2);
        if (initializerId > 0) {
          initializers.add(initializerId);
        }
      }
      ExpressionBuilder eb;
      ExprInfo exprInfo;
      // Each element is resolved and passed to arrayInitializer one at a time, in the order the
      // query returned them. The accumulator derives the array's type from these calls.
      for (Integer initId : initializers) {
        eb = new ExpressionBuilder(accumulator, builder);
        eb.setCurrentClassId(currentClassId);
        eb.setPrjInfo(prj, prjDBId);
        exprInfo = eb.processExpression(initId); // compute initializer expression info
        accumulator.arrayInitializer(newExprInfo, exprInfo); // update newExprInfo ( typeid, dimension, etc )
      }

    } catch (Exception e) {
      L.error("error at processing arrayInitializer expression " + exprId, e);
    } finally {
      closeStatement(stmt);
    }
    return newExprInfo;
  }

  private ExprInfo processArrayAccessExpression(int exprId) {
    int receiverId = -1;
    int dimExprId = -1;
    ExprInfo newExprInfo = null;
    PreparedStatement stmt = null;
    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(arrayAccessDetails);

      stmt.setObject(1, exprId);
      ResultSet rs = stmt.executeQuery();

      // The last row read sets the receiver and index ids. The file id column is read but not
      // kept.
      while (rs.next()) {
        receiverId = rs.getInt(1);
        dimExprId = rs.getInt(2);
        rs.getInt(3);

      }
    } catch (Exception e) {
      L.error("error at processing ArrayAccess expression " + exprId, e);
    } finally {
      closeStatement(stmt);
    }
    ExprInfo dimExprInfo = null;
    ExprInfo receiverExprInfo = null;
    // The result info is created even when the query failed, so callers get an object with no type
    // rather than null.
    newExprInfo = accumulator.newExprInfo(exprId);
    if (receiverId>0){
      ExpressionBuilder eb = new ExpressionBuilder(accumulator, builder);
      eb.setCurrentClassId(currentClassId);
      eb.setPrjInfo(prj, prjDBId);
      receiverExprInfo = eb.processExpression(receiverId); // compute receiverId expression info
    }
    if (dimExprId > 0) {
      ExpressionBuilder eb = new ExpressionBuilder(accumulator, builder);
      eb.setCurrentClassId(currentClassId);
      eb.setPrjInfo(prj, prjDBId);
      dimExprInfo = eb.processExpression(dimExprId); // compute dimExprId expression info
    }
    // The accumulator is called before this method copies the receiver's type, so it sees
    // newExprInfo without a type.
    accumulator.arrayAccess(newExprInfo, receiverExprInfo, dimExprInfo); // update newExprInfo ( typeid, dimension, etc )
    if (receiverExprInfo != null){
      // Without an index expression, the receiver's type and ref id are copied with no change to
      // dimension.
      if (dimExprInfo == null){
        newExprInfo.setExpType(receiverExprInfo.getExpType());
        newExprInfo.setRefId(receiverExprInfo.getRefId());
      }
      else {
        // With an index, one array level is removed. For example, a receiver of type "String" with
        // dimension 2 gives a result with dimension 1. A receiver dimension of 0 is logged, and
        // the result's dimension is left unset.
        String typeName = receiverExprInfo.getExpType();
        Integer id = receiverExprInfo.getRefId();
        newExprInfo.setExpType(typeName);
        newExprInfo.setRefId(id);
        Integer receiverDim = receiverExprInfo.getDimension();
        if (receiverDim == 0) {
          L.error("receiver Dimension is not setted for " + typeName);
        } else {
          newExprInfo.setDimension(receiverDim - 1);
        }
      }
    }
    return newExprInfo;
  }


  protected ExprInfo processReferenceExpression(int exprId) {
    ExprInfo newExprInfo = null; // info about the expression
    PreparedStatement stmt = null;
    try {

      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(referenceExprDetails);
      stmt.setObject(1, exprId);

      ResultSet rs = stmt.executeQuery();
      String refName = null;
      String entireNames = "";
      String refPackage = null;

      int referableId = -1;
      int referablekind = -1;
      int receiverId = -1;
      int refCtx = -1;
      int fileid = -1;
      boolean isClass = false;
      int dimension = -1;
      Set<Parameter> args = new HashSet<Parameter>();
      int metadataid = -1;
      // Scalar columns are overwritten on every row, so the last row wins. Non-null name parts are
      // joined with dots into entireNames.
      while (rs.next()) {
        refName = rs.getString(1);
        if (!entireNames.isEmpty()) {
          entireNames = entireNames.concat(".");
        }
        if (refName != null) {
          entireNames = entireNames.concat(refName);
        }
        isClass = rs.getBoolean(6);
        rs.getBoolean(7);
        refPackage = rs.getString(11);
        referableId = rs.getInt(12);
        fileid = rs.getInt(16);
        receiverId = rs.getInt(3);
        int argId = rs.getInt(13);
        int position = rs.getInt(14);
        int sequence = rs.getInt(2);
        // Arguments are taken only from rows of the first name part. Without this check, each
        // argument would be added again for every further name part.
        if (argId > 0 && sequence == 1) {
          args.add(new Parameter(position, argId));
        }
        refCtx = rs.getInt(4);
        // The kind is read only for a positive referable id. Otherwise it stays -1 and is never
        // used as an enum index below.
        if (referableId>0)
          referablekind = rs.getInt(17);
        metadataid = rs.getInt(15);
        dimension = rs.getInt(5);
      }
      // refCtx stays -1 when the reference has no row. No case runs, and the null check at the end
      // supplies an empty info.
      if(refCtx >= 0){
        ExprInfo receiverExprInfo = null;
        ExprInfo[] argExprArray = null;
        String paramTypesArray[] = new String[0];
        // The stored context is an ordinal into EZJReferenceContext. An out-of-range value throws,
        // and the exception is caught and logged below.
        EZJReferenceContext ctx = EZJReferenceContext.values()[refCtx];
        switch (ctx) {
        case FUNCTION_CALL: {
        // The receiver is resolved first so that its type can name the class whose method is
        // looked up.
        if (receiverId > 0) {
          ExpressionBuilder receiverExprBuilder = new ExpressionBuilder(accumulator, builder);
          receiverExprBuilder.setCurrentClassId(currentClassId);
          receiverExprBuilder.setPrjInfo(prj, prjDBId);
          receiverExprInfo = receiverExprBuilder.processExpression(receiverId); // compute receiverId expression info
          if (receiverExprInfo != null) {
            L.debug("{}", receiverExprInfo.getAnnotations());
          }
        }
        boolean paramResolved = true;
        argExprArray = new ExprInfo[args.size()];
        paramTypesArray = new String[args.size()];
        // Fills both arrays by argument position. It returns false if any argument gave no info,
        // which blocks the definition search below.
        paramResolved = findParameterInfo(args, argExprArray, paramTypesArray);
        newExprInfo = accumulator.newExprInfo(exprId);
        Integer dbMethodId = null;
        String clsName = null;
        // Unqualified calls are searched in the current class. For example, foo(x) inside class 42
        // looks in class 42.
        Integer clsId = currentClassId;

        if (receiverId > 0) {
          if (receiverExprInfo != null) {
            clsName = receiverExprInfo.getExpType();
            clsId = receiverExprInfo.getRefId();
            // A call named "this" takes the receiver's type name as its method name.
            if (refName != null && refName.equals("this")) {
              refName = clsName;
            }
          }
          else {
            // The receiver exists but produced no info, so the sentinel replaces the current class
            // as the search class.
            clsId = NOT_FOUND_CLASS;
          }
        }

        if (paramResolved && (clsName != null || clsId != null)) {
          MethodDefFinder mdf = new MethodDefFinder(prjDBId, builder);
          mdf.find(clsName, clsId, refName, argExprArray);
          if (mdf.found()) {
            // The expression type is the qualified name of the method's return type. clsId is
            // replaced by the class that holds the matched definition.
            newExprInfo.setExpType(computeQualifiedName(mdf.getMethTypeId()));
            newExprInfo.setRefId(mdf.getMethTypeId());
            newExprInfo.setDimension(mdf.getRetDimension());
            dbMethodId = mdf.getMethId();
            clsId = mdf.getClsId(); //method can be defined in super class
          }
          else {
            // Reflective lookup is tried only when the receiver's type name is known, so
            // unqualified calls that miss get no external result.
            if (clsName != null){
              findExternalMethod(newExprInfo, clsName, refName, argExprArray, refPackage, fileid);
            }
          }
        }
        // The call is recorded even when unresolved, with a null method id and possibly a null
        // type, as long as a name exists.
        if (refName != null){
          List<ExprInfo> argsExprList = null;
          if (argExprArray != null) argsExprList = Arrays.asList(argExprArray);
          // processMethodCallInfo fills bounds as start line, start column, end line, end column
          // plus one.
          int[] bounds = new int[4];
          Triplet<String, String, FileType> triplet = processMethodCallInfo(metadataid, bounds);
          String fileName = triplet.getFirst();
          String fulFileName = triplet.getSecond();
          FileType fileType = triplet.getThird();
          accumulator.methodCall(newExprInfo, refName, newExprInfo.getExpType(), dbMethodId, receiverExprInfo, argsExprList, clsId, fileName, bounds, fulFileName, fileType);
        }
        break;
        }
      case THIS:
      case SUPER:
        // THIS and SUPER references take the structure's simple name. For THIS, the ref id is set
        // to the current class; for SUPER, it stays as searchStructureDetails left it.
        if (referableId > 0) {
          EZJReferableKind kind = EZJReferableKind.values()[referablekind];
          switch (kind) {
          case CLASS:
          case INTERFACE:
            newExprInfo = searchStructureDetails(referableId, exprId);
            if (ctx == EZJReferenceContext.THIS){
              newExprInfo.setRefId(currentClassId);
            }
            break;
          default:
            L.debug("name invocation type other than CLASS or INTERFACE");
          }
        }
        break;
      case EXTENSION:
        L.debug("extension");
        break;
      case TYPE_INVOCATION:
        // The class name is used both as the class and as the method name, with no class id. This
        // matches a constructor of that class by name.
        if (referableId > 0) {
          EZJReferableKind kind = EZJReferableKind.values()[referablekind];
          argExprArray = new ExprInfo[args.size()];
          paramTypesArray = new String[args.size()];
          boolean paramResolved = findParameterInfo(args, argExprArray, paramTypesArray);
          Integer dbMethodId = null;
          Integer clsId = null;
          switch (kind) {
          case CLASS:
            newExprInfo = accumulator.newExprInfo(exprId);
            if (paramResolved){
              MethodDefFinder mdf = new MethodDefFinder(prjDBId, builder);
              mdf.find(refName, null, refName, argExprArray);
              // The type and ref id come from the referenced class whether or not a matching
              // constructor is found.
              newExprInfo.setExpType(refName);
              newExprInfo.setRefId(referableId);
              if (mdf.found()) {
                dbMethodId = mdf.getMethId();
                clsId = mdf.getClsId();
                newExprInfo.setDimension(mdf.getRetDimension());
              }
              else {
                findExternalMethod(newExprInfo, refName, refName, argExprArray, refPackage, fileid);
              }
            }
            break;
          case BINARY_ELEMENT:
            newExprInfo = handleBinaryElement(referableId, exprId);
            break;
          default:
            break;
          }
          // A type invocation is recorded only when a name and an info exist and the isClass flag
          // from the last row is false.
          if (refName != null && newExprInfo != null && !isClass){
            List<ExprInfo> argsExprList = null;
            if (argExprArray != null) argsExprList = Arrays.asList(argExprArray);
            int[] bounds = new int[4];
            Triplet<String, String, FileType> triplet = processMethodCallInfo(metadataid, bounds);
            String fileName = triplet.getFirst();
            String fulFileName = triplet.getSecond();
            FileType fileType = triplet.getThird();
            accumulator.typeInvocation(newExprInfo, refName, clsId, dbMethodId, argsExprList, fileName, bounds, fulFileName, fileType);
          }
        }
        else { // referableId <= 0
          // With no resolved referable, the type is only the last name part read.
          newExprInfo = accumulator.newExprInfo(exprId);// exprName/type need to be setted
          newExprInfo.setExpType(refName);
        }
        break;
      case NAME_INVOCATION:
        if (referableId > 0) {
          EZJReferableKind kind = EZJReferableKind.values()[referablekind];
          switch (kind) {
          // A primitive is only logged, and the null info is replaced at the end by an empty one.
          case PRIMITIVE:
            L.debug("name invocation type is PRIMITIVE");
            break;
          case CLASS:
            newExprInfo = searchStructureDetails(referableId, exprId);
            newExprInfo.setRefId(referableId);
            newExprInfo.setDimension(dimension);
            break;
          case VARIABLE:
            VariableBuilder vb = new VariableBuilder(accumulator, builder);
            vb.setPrjInfo(prj, prjDBId);
            // VariableBuilder resolves the variable's declaration. Its type, ref id, annotations
            // and dimension are copied onto this expression's info.
            ExprInfo ei = vb.processVariable(referableId);
            newExprInfo = accumulator.newExprInfo(exprId);// exprName/type need to be setted
            newExprInfo.setExpType(ei.getExpType());
            accumulator.variable(newExprInfo, ei);
            newExprInfo.setRefId(ei.getRefId());
            newExprInfo.setAnnotations(ei.getAnnotations());
            newExprInfo.setDimension(ei.getDimension());
            break;
          case BINARY_ELEMENT:
            newExprInfo = handleBinaryElement(referableId, exprId);
            newExprInfo.setDimension(dimension);
            break;

          default:
            L.debug("name invocation type other than CLASS,PRIMITIVE, VARIABLE");
          }
        } else {
          // An unresolved name keeps the whole dotted text as its type. For example, parts
          // "System" and "out" give "System.out".
          newExprInfo = accumulator.newExprInfo(exprId);// exprName/type need to be setted
          newExprInfo.setExpType(entireNames);
        }
        break;
      default:
        break;
      }
      }
    } catch (Exception e) {
      L.error("error at processing reference expression " + exprId, e);
    } finally {
      closeStatement(stmt);
    }
    // This handler returns an empty info instead of null, unlike the other kinds.
    if (newExprInfo == null){
      newExprInfo = accumulator.newExprInfo(exprId);
    }
    return newExprInfo;
  }

  private void findExternalMethod(ExprInfo newExprInfo, String clsName, String methodName,
          ExprInfo[] argExprArray, String pName, int fileid) {
    // A package name of "@" is treated as no package, so no package-qualified candidate is built
    // from it.
    if (pName.equals("@")) {
      pName = "";
    }
    List<String> imports = computeImports(fileid);
    List<String> paramQNames = getParameterList(argExprArray);
    // Candidate class names are tried in list order; the loop below stops at the first one that
    // yields a return type.
    List<String> clsNames = getPossibleClassNames(clsName, pName, imports);
    ExternalMethodFinder emf = new ExternalMethodFinder();
    emf.setClassLoader(builder.getExternalLoader(prj));
    ExternalMethodFinder.MethodDescription md = new ExternalMethodFinder.MethodDescription();
    md.setMethodName(methodName);
    md.setParamQNames(paramQNames);
    Class returnType = null;
    for (String cName : clsNames) {
      md.setClassQName(cName);
      emf.clearParamTypes();
      returnType = emf.findReturnType(md);
      // When a candidate has no matching method, the reflective superclass chain is walked. The
      // walk stops once a class cannot be loaded or has no superclass, and the next candidate is
      // tried.
      while (returnType == null && cName != null && !cName.isEmpty()) {
        Class cls = emf.getClass(cName);
        if (cls == null || cls.getSuperclass() == null) {
          break;
        }
        String sName = cls.getSuperclass().getName();
        cName = sName;
        md.setClassQName(cName);
        returnType = emf.findReturnType(md);
      }
      if (returnType != null) {
        break;
      }
    }
    if (returnType != null) {
      // Arguments typed as null take the declared parameter types of the matched method, by
      // position.
      Class paramTypes[] = emf.getParamDefinitionsTypes();
      for ( int i = 0; i < argExprArray.length; i++) {
        ExprInfo pInfo = argExprArray[i];
        if (pInfo.isNull()) {
          pInfo.setExpType(paramTypes[i].getName());
        }
      }

      newExprInfo.setExpType(returnType.getCanonicalName());
      // Array levels are counted by following component types. For example, String[][] goes to
      // String[] and then String, giving dimension 2 and base class java.lang.String, whose
      // binaryelements id becomes the ref id.
      Class baseCls = returnType;
      int dimension = 0;
      Class cls = returnType.getComponentType();
      while (cls != null) {
        dimension++;
        baseCls = cls;
        cls = cls.getComponentType();
      }
      newExprInfo.setRefId(findDBIdForBinary(baseCls.getCanonicalName(), fileid));
      newExprInfo.setDimension(dimension);
      newExprInfo.setExtern(true);
    }
  }

  /**
   * Returns the first matching id. It returns null when the name is not stored or the query fails.
   */
  private Integer findDBIdForBinary(String className, int fileid) {
    Integer rez = null;
    PreparedStatement stmt = null;
    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(findDBIdForBinary);
      stmt.setObject(1, className);
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        rez = rs.getInt(1);
      }
    } catch (Exception e) {
      L.error("error finding binary id for "+ className, e);
    } finally {
      closeStatement(stmt);
    }
    return rez;
  }

  /**
   * Builds lookup candidates in order: the bare name, the package-qualified name, java.lang, the
   * first single import ending in that name, and every wildcard import. For example, "List" with
   * package "com.x" and imports ["java.util.List", "java.io.*"] gives List, com.x.List,
   * java.lang.List, java.util.List, java.io.List.
   */
  private List<String> getPossibleClassNames(String clsName, String pName, List<String> imports) {
    List<String> names = new ArrayList<String>();
    names.add(clsName);
    if (pName != null && pName.length() > 0) {
      names.add(pName + "." + clsName);
    }
    names.add("java.lang."+clsName);
    if (imports != null) {
      for(String imp : imports){
        if (imp.equals(clsName) || imp.endsWith("." + clsName)){
          names.add(imp);
          break;
        }
      }
      for(String imp : imports){
        // A wildcard import keeps everything before the '*' and appends the class name.
        // "java.io.*" cuts at index 8 to "java.io.".
        int pos = imp.lastIndexOf('*');
        if (pos != -1){
          names.add(imp.substring(0, pos)+clsName);
        }
      }

    } else {
      L.debug("null list of imports for: " + clsName);
    }

    return names;
  }

  /**
   * Gives one name per argument, in the same order. Null-typed arguments get "" as a placeholder.
   * Others use the qualified name of their ref id, or their expression type when that lookup gives
   * "".
   */
  private List<String> getParameterList(ExprInfo[] argExprArray) {
    List<String> paramQNames = new ArrayList<String>();
    for (ExprInfo pInfo : argExprArray) {
      String qName = "";
      if (pInfo.isNull()) {
        paramQNames.add(qName);
      }
      else {
        qName = computeQualifiedName(pInfo.getRefId()); // create query to find qualified name for paramInfo
        paramQNames.add(qName.length() == 0 ? pInfo.getExpType() : qName);
      }
    }
    return paramQNames;
  }

  /**
   * Positions are 1-based, and position p is stored at index p-1. The arrays are sized by
   * args.size(), so positions must run from 1 to that size.
   */
  private boolean findParameterInfo(Set<Parameter> args, ExprInfo[] argExprArray, String[] paramTypesArray) {
    boolean paramResolved = true;
    for (Parameter arg : args) {
      ExpressionBuilder paramExprBuilder = new ExpressionBuilder(accumulator, builder);
      paramExprBuilder.setCurrentClassId(currentClassId);
      paramExprBuilder.setPrjInfo(prj, prjDBId);
      ExprInfo paramExprInfo = paramExprBuilder.processExpression(arg.getParamId()); // compute argument expression info
      argExprArray[arg.getPosition() - 1] = paramExprInfo;
      if (paramExprInfo != null) {
        paramTypesArray[arg.getPosition() - 1] = paramExprInfo.getExpType();
      } else {
        // cant compute argInfo
        paramResolved = false;
      }
    }
    return paramResolved;
  }

  /**
   * Builds an extern info whose type is the stored qualified name. It returns null when the
   * binaryelements row is missing.
   */
  private ExprInfo handleBinaryElement(int referableId, int exprId) {
    ExprInfo newExprInfo = null;
    PreparedStatement stmt = null;
    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(binaryElemDetails);
      stmt.setObject(1, referableId);
      ResultSet rs1 = stmt.executeQuery();
      if (rs1.next()) {
        String qName = rs1.getString(1);
        rs1.getString(2);
        
        newExprInfo = accumulator.newExprInfo(exprId);// exprName/type need to be setted
        newExprInfo.setRefId(referableId);
        newExprInfo.setExtern(true);
        newExprInfo.setExpType(qName);
      }
    } catch (Exception e) {
      L.error("error at processing binary element " + referableId, e);
    } finally {
      closeStatement(stmt);
    }
    return newExprInfo;
  }

  private Triplet<String, String, FileType> processMethodCallInfo(int metadataid, int[] bounds) {
    String fileName = "";
    int sLine = -1;
    int eLine = -1;
    int sCol = -1;
    int eCol = -1;
    String fullFileName = "";
    FileType fileType = null;
    PreparedStatement stmt = null;
    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(methodCallDetails);
      stmt.setObject(1, metadataid); // metadata id for expression

      ResultSet rs = stmt.executeQuery();
      // The last row wins. With no row, lines and columns stay -1, names stay "" and the file type
      // stays null, so bounds becomes {-1,-1,-1,0}.
      while (rs.next()) {
        sLine = rs.getInt(1);
        eLine = rs.getInt(2);
        sCol = rs.getInt(3);
        eCol = rs.getInt(4);
        fileName = rs.getString(5);
        fullFileName = rs.getString(6);
        fileType = FileType.getById(rs.getInt(7));
      }
    } catch (Exception e) {
      L.error("error at processing reference expression " + metadataid, e);
    } finally {
      closeStatement(stmt);
    }
    bounds[0] = sLine;
    bounds[1] = sCol;
    bounds[2] = eLine;
    bounds[3] = eCol + 1;
    return new Triplet<String, String, FileType>(fileName, fullFileName, fileType);
  }

  private ExprInfo processUnaryExpression(int exprId) {
    PreparedStatement stmt = null;
    int theExprID = -1;
    int operator = -1;
    ExprInfo newExprInfo = null; // info about the expression
    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(unaryExprDetails);
      stmt.setObject(1, exprId);

      ResultSet rs = stmt.executeQuery();
      boolean hadResult = false;
      // Only the first row is used. With none, the method returns null instead of an empty info.
      if (rs.next()) {
        theExprID = rs.getInt(1); // the expression id of expr in unary expression
        operator = rs.getInt(2); // the operator
        hadResult = true;
      }
      if (hadResult) {
        ExpressionBuilder eb = new ExpressionBuilder(accumulator, builder);
        eb.setCurrentClassId(currentClassId);
        eb.setPrjInfo(prj, prjDBId);
        ExprInfo theExprInfo = eb.processExpression(theExprID); // compute the expression info
        newExprInfo = accumulator.newExprInfo(exprId);// exprName/type need to be setted
        // The operand's type and ref id are copied first; the accumulator then gets the operator
        // to adjust the result.
        newExprInfo.setExpType(theExprInfo.getExpType());
        newExprInfo.setRefId(theExprInfo.getRefId());
        accumulator.unary(newExprInfo, theExprInfo, operator); // update newExprInfo ( typeid, dimension, etc )
      }
    } catch (Exception e) {
      L.error("error at processing unary expression " + exprId, e);
    } finally {
      closeStatement(stmt);
    }
    return newExprInfo;
  }

  private ExprInfo processBinaryExpression(int exprId) {
    PreparedStatement stmt = null;
    int exprLeftID = -1;
    int exprRightID = -1;
    int operator = -1;
    ExprInfo newExprInfo = null;
    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(binaryExprDetails);
      stmt.setObject(1, exprId);
      ResultSet rs = stmt.executeQuery();
      boolean hadResult = false;
      if (rs.next()) {
        exprLeftID = rs.getInt(1);
        exprRightID = rs.getInt(2);
        operator = rs.getInt(3);
        hadResult = true;
      }
      if (hadResult) {
        ExpressionBuilder eb = new ExpressionBuilder(accumulator, builder);
        eb.setCurrentClassId(currentClassId);
        eb.setPrjInfo(prj, prjDBId);
        // The right operand is resolved before the left. The result starts with the left operand's
        // type, ref id and extern flag, and accumulator.binary may change them.
        ExprInfo rightExprInfo = eb.processExpression(exprRightID); // compute right expression info
        ExprInfo leftExprInfo = eb.processExpression(exprLeftID); // compute exprLeft expression info
        newExprInfo = accumulator.newExprInfo(exprId);// exprName/type need to be setted
        newExprInfo.setExpType(leftExprInfo.getExpType());
        newExprInfo.setRefId(leftExprInfo.getRefId());
        newExprInfo.setExtern(leftExprInfo.isExtern());
        accumulator.binary(newExprInfo, leftExprInfo, rightExprInfo, operator); // update newExprInfo ( typeid, dimension, etc )
      }
    } catch (Exception e) {
      L.error("error at processing binary expression " + exprId, e);
    } finally {
      closeStatement(stmt);
    }
    return newExprInfo;
  }

  private ExprInfo processAllocationExpression(int exprId) {
    PreparedStatement stmt = null;
    int receiverId = -1;
    int referenceId = -1;
    int initializerId = -1;
    int dimension = -1;
    ExprInfo newExprInfo = null; // info about the expression
    ExprInfo receiverExprInfo = null;
    ExprInfo initializerExprInfo = null;
    ExprInfo referenceExprInfo = null;

    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(allocationExpr);
      stmt.setObject(1, exprId); // allocation expression id

      ResultSet rs = stmt.executeQuery();
      // The last allocation row read sets the receiver, reference, initializer and dimension.
      while (rs.next()) {
        receiverId = rs.getInt(2);
        referenceId = rs.getInt(3); // reference id
        initializerId = rs.getInt(4); // initializer id
        dimension = rs.getInt(5); // dimension
      }
    } catch (Exception e) {
      L.error("error at processing allocation expression " + exprId, e);
    } finally {
      closeStatement(stmt);
    }
    if (receiverId>0){
      ExpressionBuilder receiverExprBuilder = new ExpressionBuilder(accumulator, builder);
      receiverExprBuilder.setCurrentClassId(currentClassId);
      receiverExprBuilder.setPrjInfo(prj, prjDBId);
      receiverExprInfo = receiverExprBuilder.processExpression(receiverId); // compute receiverId expression info
    }
    if (referenceId > 0) {
      // For an array allocation, the type name is the element name plus one "[]" per dimension.
      // For example, "int" with dimension 2 gives "int[][]", with the reference's referable id as
      // the ref id.
      if (dimension > 0) {
        StringBuilder dimensionLbl = new StringBuilder();
        for (int i = 0; i < dimension; i++) {
          dimensionLbl.append("[]");
        }
        referenceExprInfo = accumulator.newExprInfo(exprId);// exprName/type need to be setted
        String refName = "";
        int refId = -1;
        PreparedStatement stmPrep = null;
        try {
          Connection conn = builder.getDBConnection();
          stmPrep = conn.prepareStatement(referenceExprNameQuery);
          stmPrep.setObject(1, referenceId); // reference id for expression

          ResultSet rs = stmPrep.executeQuery();
          while (rs.next()) {
            refName = rs.getString(1);
            rs.getString(2);
            refId = rs.getInt(3);
          }
        } catch (Exception e) {
          L.error("error at processing allocation expression " + exprId, e);
        } finally {
          closeStatement(stmPrep);
        }
        referenceExprInfo.setExpType(refName.concat(dimensionLbl.toString())); // union between refName and dimensionLbl
        referenceExprInfo.setRefId(refId);
        referenceExprInfo.setDimension(dimension);
      } else {
        // A non-array allocation resolves its type reference by calling the REFERENCE handler
        // directly. This skips processExpression, so the reference id is neither checked as
        // visited nor pushed.
        referenceExprInfo = continueWithExpressionKind(EZJExpressionKind.REFERENCE.ordinal(), referenceId); // compute exprkind expression info
        referenceExprInfo.setExpType(referenceExprInfo.getExpType());
        referenceExprInfo.setRefId(referenceExprInfo.getRefId());
      }
    }
    // The initializer is resolved after the type so that the accumulator receives all three parts
    // together.
    if (initializerId > 0) {
      ExpressionBuilder initializerExprBuilder = new ExpressionBuilder(accumulator, builder);
      initializerExprBuilder.setCurrentClassId(currentClassId);
      initializerExprBuilder.setPrjInfo(prj, prjDBId);
      initializerExprInfo = initializerExprBuilder.processExpression(initializerId); // compute initializer expression info
    }
    // The result copies the created type's name, ref id and extern flag before the accumulator's
    // allocation callback runs.
    newExprInfo = accumulator.newExprInfo(exprId);
    newExprInfo.setExpType(referenceExprInfo.getExpType());
    newExprInfo.setRefId(referenceExprInfo.getRefId());
    newExprInfo.setExtern(referenceExprInfo.isExtern());
    accumulator.allocation(newExprInfo, receiverExprInfo, referenceExprInfo, initializerExprInfo);
    return newExprInfo;
  }

  protected ExprInfo processLiteralExpression(int exprId) {
    ExprInfo newExprInfo = null; // info about the expression
    PreparedStatement stmt = null;
    int litTypeExprID = -1;
    String value = null;
    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(literalExpr);
      stmt.setObject(1, exprId); // literal expression id

      ResultSet rs = stmt.executeQuery();
      // The last row gives the literal's type expression id and its raw text value.
      while (rs.next()) {
        litTypeExprID = rs.getInt(1);
        value = rs.getString(2);
      }

    } catch (Exception e) {
      L.error("error at processing literal expression " + exprId, e);
    } finally {
      closeStatement(stmt);
    }

    newExprInfo = accumulator.newExprInfo(exprId);// exprName/type need to be setted
    ExprInfo litTypeExprInfo = null;
    // The literal's type expression is resolved, when present, so that stringLiteral can set the
    // result type from it.
    if (litTypeExprID > 0) {
      ExpressionBuilder ebr = new ExpressionBuilder(accumulator, builder);
      ebr.setCurrentClassId(currentClassId);
      ebr.setPrjInfo(prj, prjDBId);
      litTypeExprInfo = ebr.processExpression(litTypeExprID); // compute literal type expression info
    }
    accumulator.stringLiteral(newExprInfo, litTypeExprInfo, value);
    return newExprInfo;
  }

  private ExprInfo processCastExpression(int exprId) {

    ExprInfo newExprInfo = null; // info about the expression
    PreparedStatement stmt = null;
    int castExprID = -1;
    int exprTypeID = -1;
    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(castExpr);
      stmt.setObject(1, exprId); // cast expression id

      ResultSet rs = stmt.executeQuery();
      // Operand id and target type id come from the last row. The operand kind column is read but
      // not kept.
      while (rs.next()) {
        castExprID = rs.getInt(2);
        rs.getInt(1); // kind of the cast operand
        exprTypeID = rs.getInt(3); // type expression id
      }
    } catch (Exception e) {
      L.error("error at processing cast expression " + exprId, e);
    } finally {
      closeStatement(stmt);
    }

    newExprInfo = accumulator.newExprInfo(exprId);// exprName/type need to be setted
    ExprInfo castExprInfo = null;
    // The operand is resolved first for its own callbacks. Its info is then passed to
    // accumulator.cast.
    if (castExprID > 0) {
      ExpressionBuilder ebr = new ExpressionBuilder(accumulator, builder);
      ebr.setCurrentClassId(currentClassId);
      ebr.setPrjInfo(prj, prjDBId);
      castExprInfo = ebr.processExpression(castExprID); // compute cast expression info
    }
    // The result type and ref id come from the target type expression. Without one, the result
    // reaches cast with no type.
    if (exprTypeID > 0) {
      ExpressionBuilder eb = new ExpressionBuilder(accumulator, builder);
      eb.setCurrentClassId(currentClassId);
      eb.setPrjInfo(prj, prjDBId);
      ExprInfo typeExprInfo = eb.processExpression(exprTypeID); // compute type expression info
      newExprInfo.setExpType(typeExprInfo.getExpType());
      newExprInfo.setRefId(typeExprInfo.getRefId());
    }
    accumulator.cast(newExprInfo, castExprInfo);
    return newExprInfo;
  }

  private ExprInfo searchStructureDetails(int referableId, int exprId) {
    ExprInfo newExprInfo = null; // info about the expression
    PreparedStatement stmt = null;

    try {
      Connection conn = builder.getDBConnection();
      stmt = conn.prepareStatement(structDetails);
      stmt.setObject(1, referableId); // referable id of the structure
      ResultSet rs1 = stmt.executeQuery();
      // Only the simple name is used. A missing row or an empty name gives null, and callers set
      // the ref id themselves.
      if (rs1.next()) {
        String sname = rs1.getString(1);
        rs1.getInt(7);
        if (sname != null && !sname.isEmpty()) {
          newExprInfo = accumulator.newExprInfo(exprId);// exprName/type need to be setted
          newExprInfo.setExpType(sname);

        }
      }
    } catch (Exception e) {
      L.error("error at processing structure details " + referableId, e);
    } finally {
      closeStatement(stmt);
    }
    return newExprInfo;
  }

  /** Closes the statement, which also closes its open result set. */
  protected static void closeStatement(PreparedStatement stmt) {
    if (stmt != null) {
      try {
        // Close errors are logged at debug level and swallowed, so cleanup in finally blocks does
        // not replace an exception already being handled.
        stmt.close();
      } catch (Exception e) {
        L.debug("error closing statement", e);
      }
    }
  }
}

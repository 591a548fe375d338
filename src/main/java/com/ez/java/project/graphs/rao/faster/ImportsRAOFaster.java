/*
 * Collects the Java import statements stored in the database for a set of files and groups them by
 * file id. Call setFileToModel first: it creates an empty list for each file that has both a
 * structure entry and an input object. computeResultsListFaster then runs one query over every
 * file listed in metrics_temp, binding the four import reference contexts. fetchResultSet streams
 * the rows, which are sorted by file, reference and sequence, and rebuilds each dotted import name
 * from its parts. Each finished import is added to its file's list, which getFileToModel exposes.
 */
package com.ez.java.project.graphs.rao.faster;

import com.ez.java.compiler.mem.EZJReferenceContext;
import com.ez.java.project.graphs.rao.AbstractImportInheritRAO;
import com.ez.java.project.graphs.rao.ImportInheritObject;
import com.ez.java.project.graphs.rao.ImportsRAO.IntString;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportsRAOFaster extends AbstractImportInheritRAO {

  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Contoso\n5737-B16\n\ufffd\ufffd Copyright Contoso Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";
  private final static Logger L = LoggerFactory.getLogger(ImportsRAOFaster.class);
  private final static String GET_IMPORTS_FILEID = new String(
      "SELECT a.referenceid AS IDS, a.sequence AS ORDERS,  a.sname AS NAMES, d.context AS CONTEXT, c.fileid AS FILEID FROM refnames AS a  INNER JOIN expressions AS b ON a.referenceid = b.expressionid INNER JOIN files AS c ON c.fileid = b.fileid INNER JOIN referrences AS d ON d.referenceid = a.referenceid INNER JOIN metrics_temp as tmp ON tmp.min_int = c.fileid WHERE  d.context IN (?, ?, ?, ?)  ORDER BY c.fileid;");

  /**
   * Sorting by reference and sequence after file is what lets fetchResultSet detect the end of one
   * import by a change of reference id; only the four context placeholders are bound.
   */
  private final static String GET_IMPORTS_FILEID_DUPLICATES = new String(
      "SELECT  a.referenceid AS IDS, a.sequence AS ORDERS,  a.sname AS NAMES, d.context  AS CONTEXT, c.fileid AS FILEID FROM refnames AS a   INNER JOIN expressions AS b ON a.referenceid = b.expressionid INNER JOIN files AS c  ON c.fileid = b.fileid  INNER JOIN referrences AS d ON d.referenceid = a.referenceid INNER JOIN metrics_temp as tmp  ON tmp.min_int = c.fileid  WHERE  d.context IN (?, ?, ?, ?)  ORDER BY c.fileid, a.referenceid, a.sequence;");

  /**
   * Keys come from setFileToModel; imports for files without a key are dropped in resolveImport.
   */
  private HashMap<Integer, List<IntString>> fileToModel;

  /**
   * Stores the server name and input list and hands the connection to the base class's
   * initConnection.
   */
  public ImportsRAOFaster(List<ImportInheritObject> input, Connection conn, String dbServer) {
    super();
    this.dbServer = dbServer;
    setInputClasses(input);
    initConnection(conn);
  }

  /**
   * Builds the map keys by linking each structure id to its file id through strMap. A structure id
   * is skipped if strMap has no entry for it, if that entry has no file id, or if map holds null
   * for it. Each file gets a fresh empty list, so calling this again discards imports collected
   * earlier.
   */
  public void setFileToModel(HashMap<Integer, ImportInheritObject> map,
      HashMap<Integer, StructureObject> strMap) {
    Set<Integer> strIDS = map.keySet();
    fileToModel = new HashMap<>();
    for (Iterator<Integer> it = strIDS.iterator(); it.hasNext();) {
      Integer strID = it.next();
      StructureObject o = strMap.get(strID);
      if (o != null) {
        Integer fileID = o.getFileID();
        if (fileID != null) {
          ImportInheritObject obj = map.get(strID);
          if (obj != null) {
            fileToModel.put(fileID, new ArrayList<IntString>());
          }
        }
      }
    }
  }

  private ResultSet getQueryResult(String filename, String path, PreparedStatement stmt) {
    ResultSet result = null;
    try {
      stmt.clearParameters();
      stmt.setString(1, filename);
      stmt.setString(2, path);
      stmt.setInt(3, EZJReferenceContext.ONDEMAND_IMPORT.ordinal());
      stmt.setInt(4, EZJReferenceContext.ONDEMAND_STATIC_IMPORT.ordinal());
      stmt.setInt(5, EZJReferenceContext.SINGLE_IMPORT.ordinal());
      stmt.setInt(6, EZJReferenceContext.SINGLE_STATIC_IMPORT.ordinal());
      result = stmt.executeQuery();
    } catch (SQLException e) {
      L.error("Cannot get class ids in database for resource {}, {}", path, filename, e);
    }
    return result;
  }

  /**
   * Binds the ordinals of the four import contexts to the IN list. On an SQLException the error is
   * logged and null is returned.
   */
  private ResultSet getQueryResultFaster(PreparedStatement stmt) {
    ResultSet result = null;
    try {
      stmt.clearParameters();
      stmt.setInt(1, EZJReferenceContext.ONDEMAND_IMPORT.ordinal());
      stmt.setInt(2, EZJReferenceContext.ONDEMAND_STATIC_IMPORT.ordinal());
      stmt.setInt(3, EZJReferenceContext.SINGLE_IMPORT.ordinal());
      stmt.setInt(4, EZJReferenceContext.SINGLE_STATIC_IMPORT.ordinal());
      result = stmt.executeQuery();
    } catch (SQLException e) {
      L.error("Cannot execute statement for imports ", e);
    }
    return result;
  }

  public HashMap<Integer, List<IntString>> getFileToModel() {
    return fileToModel;
  }

  /**
   * Returns the input list as given; no database work happens here.
   */
  @Override
  protected List<ImportInheritObject> computeResultsList() {
    return inputClasses;
  }


  /**
   * Fills the fileToModel lists as a side effect and returns inputClasses unchanged. Preparing the
   * statement can fail; that error is logged and the same list is still returned.
   */
  public List<ImportInheritObject> computeResultsListFaster() {
    PreparedStatement stmt;
    try {
      stmt = connection.prepareStatement(GET_IMPORTS_FILEID_DUPLICATES);
      ResultSet rs = getQueryResultFaster(stmt);
      fetchResultSet(rs);
    } catch (SQLException e) {
      L.error("Fail to get preparedStatement that retrieves data", e);
    }

    return inputClasses;
  }

  /**
   * Decides whether the current row starts a new import. A null or incomplete last row counts as a
   * change, so the first row starts a group. An incomplete current row counts as no change.
   * Otherwise only the reference ids are compared; sequence does not matter.
   */
  private boolean notSameAsLast(EZImportData last, EZImportData now) {
    boolean result = false;
    if (last != null && last.id != null && last.order != null) {
      if (now != null && now.id != null && now.order != null) {
        result = now.id.intValue() != last.id.intValue();
      } else {
        return false;
      }
    } else {
      return true;
    }
    return result;
  }

  /**
   * Joins the collected parts in sequence order. For example, with index [2, 0, 1] and slots
   * "java", "util", "List", the result is "java.util.List". Empty parts are skipped, and each used
   * slot is reset to "". The index is cleared, so the buffers are ready for the next import.
   */
  private String getStringConcatFromArray(String[] src, List<Integer> index) {
    String result = "";
    Collections.sort(index);
    for (Iterator<Integer> it = index.iterator(); it.hasNext();) {
      Integer i = it.next();
      if (i != null && src.length > i.intValue()) {
        String namePart = src[i.intValue()];
        if (namePart != null && namePart.length() > 0) {
          result = result + namePart + ".";
        }
        src[i.intValue()] = "";
      }
    }
    if (result.endsWith(".")) {
      result = result.substring(0, result.length() - 1);
    }
    index.clear();
    return result;
  }

  /**
   * Records a name part at its sequence slot. A sequence already in the index keeps its first
   * name. A sequence at or beyond the array length is ignored.
   */
  private void addPartName(String[] src, List<Integer> index, String newName, Integer i) {
    if (src != null && index != null && newName != null && i != null && src.length > i.intValue()
        && !index.contains(i)) {
      index.add(i);
      src[i.intValue()] = newName;
    }
  }

  // Rows come sorted by file, reference and sequence; the name parts of one reference
  // are collected and joined into a single import when the reference id changes.
  private void fetchResultSet(ResultSet rs) {
    try {
      EZImportData last = null;
      // Indexed by sequence number, so at most 1024 parts of one reference are kept.
      String[] orders = new String[1024];
      List<Integer> index = new ArrayList<Integer>();
      while (rs.next()) {
        Integer id = rs.getInt("IDS");
        Integer order = rs.getInt("ORDERS");
        Integer fileID = rs.getInt("FILEID");
        Integer context = rs.getInt("CONTEXT");
        String name = rs.getString("NAMES");
        if (id != null) {
          EZImportData current = new EZImportData();
          current.id = id;
          current.order = order;
          current.fileID = fileID;
          current.context = context;
          current.name = name;
          if (notSameAsLast(last, current)) {
            resolveImport(last, current, orders, index);
          } else {
            addPartName(orders, index, current.name, current.order);
          }
          last = current;
        }
      }
      // The final group has no following row to trigger it, so it is flushed here with no new row.
      resolveImport(last, null, orders, index);

    } catch (SQLException e) {
      L.error("Cannot fetch data from result set for imports ", e);
    }
  }

  /**
   * Turns the parts gathered so far into one IntString tagged with the last row's context and
   * file. The import is added only if that file has a list and the list does not already contain
   * an equal entry. Then the current row's name is placed as the first part of the next group.
   * When there is no previous row, it only records the current part.
   */
  private void resolveImport(EZImportData last, EZImportData current, String[] orders,
      List<Integer> index) {
    if (last != null && last.id != null) {
      String allName = getStringConcatFromArray(orders, index);
      IntString ec = new IntString(allName, last.context);
      List<IntString> list = fileToModel.get(last.fileID);
      if (list != null && !list.contains(ec)) {
        list.add(ec);
      }
      if (current != null) {
        addPartName(orders, index, current.name, current.order);
      }
    } else if (current != null) {
      addPartName(orders, index, current.name, current.order);
    }

  }

  /**
   * Holds the columns of one result row, so consecutive rows can be compared.
   */
  private class EZImportData {
    Integer id;
    Integer order;
    Integer fileID;
    Integer context;
    String name;
  }

  private void getImports(ResultSet rs, ImportInheritObject model) throws SQLException {
    String ordString[] = new String[25];
    List<IntString> impList = new ArrayList<IntString>();
    String importClass = "";

    for (int i = 0; i < ordString.length; i++) {
      ordString[i] = null;
    }
    int idOld = -1;
    int id = -1;
    int order = -1;
    String names = "";
    int context = -1;
    int lastContext = context;
    boolean dirty = false;
    while (rs.next()) {
      id = rs.getInt("IDS");
      order = rs.getInt("ORDERS");
      names = rs.getString("NAMES");
      context = rs.getInt("CONTEXT");
      if (id != idOld) {
        importClass = "";
        for (int i = 0; i < ordString.length; i++) {
          if (ordString[i] != null) {
            importClass = importClass + "." + ordString[i];
          }

        }
        if (importClass.length() > 0 && importClass.charAt(0) == '.') {
          importClass = importClass.substring(1, importClass.length());
        }
        if (importClass.length() > 0) {
          int cont = lastContext;
          if (cont < 0) {
            cont = context;
          }
          IntString obj = new IntString(importClass, cont);
          impList.add(obj);
          lastContext = -1;
          for (int i = 0; i < ordString.length; i++) {
            ordString[i] = null;
          }
        }
        ordString[order] = names;
        dirty = true;
      } else {
        ordString[order] = names;
        dirty = true;
        lastContext = context;
      }
      idOld = id;
    }
    if (dirty) {
      importClass = "";
      for (int i = 0; i < ordString.length; i++) {
        if (ordString[i] != null) {
          importClass = importClass + "." + ordString[i];
        }
      }
      if (importClass.length() > 0 && importClass.charAt(0) == '.') {
        importClass = importClass.substring(1, importClass.length());
      }
      ordString[order] = names;
      if (importClass.length() > 0) {
        int cont = lastContext;
        if (cont < 0) {
          cont = context;
        }
        IntString obj = new IntString(importClass, cont);
        impList.add(obj);
      }
    }
    model.addImports(impList);
  }

}

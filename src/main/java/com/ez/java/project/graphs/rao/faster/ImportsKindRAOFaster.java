/*
 * Works out the structure kind of each import by using metrics_temp as a scratch table.
 * computeResultsListFaster empties the table, then batch-inserts the id of every structure whose
 * simple name and package match an import, with the importing file's id stored in min_int. It then
 * reads those rows back with their kinds and marks the matching import in that file's list.
 * restructureData then gives each file's import list to the model of every structure in strMap
 * that lives in that file. fileToModel, strMap and mapModel must be set before
 * computeResultsListFaster runs. getImports, getWholeName and getQueryResult form a separate
 * lookup by simple name that rebuilds nested names through the outer-id chain.
 */
package com.ez.java.project.graphs.rao.faster;

import com.ez.java.project.graphs.rao.AbstractImportInheritRAO;
import com.ez.java.project.graphs.rao.ImportInheritObject;
import com.ez.java.project.graphs.rao.ImportsRAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportsKindRAOFaster extends AbstractImportInheritRAO {

    public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of IBM\n" + "5737-B16\n" +
            "\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";


    private static final Logger L = LoggerFactory.getLogger(ImportsKindRAOFaster.class);

    /**
     * Finds every structure with the bound simple name, together with its package qname, its kind
     * and its outerid, which getWholeName follows for nested types.
     */
    private static final String GET_STRUCTURE = new String(
            "SELECT a.referableid AS refID, c.qname AS PACK, a.sname AS NAME, a.outerid AS OUTID, b.referablekind AS KIND " +
                    "FROM structures AS a INNER JOIN referables AS b ON a.referableid = b.referableid " +
                    "INNER JOIN packages AS c ON c.referableid = a.packageid " +
                    "WHERE a.sname = ? ");
    /**
     * Fetches the name and outer id of one structure by id, so that getWholeName can step one
     * level outward per call.
     */
    private static final String GET_OUTER = new String(
            "SELECT a.sname AS NAME, a.outerid AS OUTID " +
                    "FROM structures AS a INNER JOIN referables AS b ON a.referableid = b.referableid " +
                    "INNER JOIN packages AS c ON c.referableid = a.packageid " +
                    "WHERE a.referableid = ? ");
    /**
     * Inserts one row per structure that matches the bound name and package; min_int carries the
     * importing file id, which links the row back to a fileToModel list. An import that matches no
     * structure inserts nothing.
     */
    private static final String INS_INTO_TEMP_STRUCTURES = new String(
            "INSERT into metrics_temp (metrics_int, min_int) "
                    + " SELECT a.referableid AS STRUCTUREID, ? FROM structures AS a  "
                    + " INNER JOIN packages AS b ON b.referableid = a.packageid WHERE a.sname = ? " +
                    "AND b.qname = ?;");
    /**
     * Reads back every metrics_temp row. FILEID is the file that holds the structure, while
     * LASTFILEID (min_int) is the file that imported it.
     */
    private static final String GET_STRUCTURE_ID_KIND = new String("select \ta.sname AS SRUCTURENAME, "
            + "b.qname AS PACKAGE, "
            + "a.referableid AS STRUCTUREID, "
            + "c.referablekind AS STRUCTUREKIND, c.fileid as FILEID, tmp.min_int AS LASTFILEID "
            + "from metrics_temp as tmp "
            + "inner join structures as a on tmp.metrics_int = a.referableid "
            + "inner join packages as b on b.referableid = a.packageid "
            + "inner join referables as c on c.referableid = a.referableid");

    /*
     * key=fileID
     * value=list of imports
     */
    private HashMap<Integer, List<ImportsRAO.IntString>> fileToModel;
    /**
     * Maps a structure id to its StructureObject, whose file id selects the import list in
     * restructureData.
     */
    private HashMap<Integer, StructureObject> strMap;
    /**
     * Maps a structure id to the model that receives that file's imports.
     */
    private HashMap<Integer, ImportInheritObject> mapModel;

    public ImportsKindRAOFaster(List<ImportInheritObject> input, Connection conn, String dbServer) {
        this.dbServer = dbServer;
        this.setInputClasses(input);
        this.initConnection(conn);
    }


    /**
     * Adds one batch entry per non-null import name. For a name with no dot, getPackage returns
     * null, and under SQL rules "b.qname = NULL" matches no row. All entries run as one batch
     * followed by a commit, and a failure is logged rather than thrown.
     */
    private void insertIntoTempTableStructures() {
        try {
            PreparedStatement stmt = connection.prepareStatement(INS_INTO_TEMP_STRUCTURES);
            Iterator<Integer> it = fileToModel.keySet().iterator();
            while (it.hasNext()) {
                Integer fileID = it.next();
                List<ImportsRAO.IntString> imports = fileToModel.get(fileID);
                if (imports != null) {
                    Iterator<ImportsRAO.IntString> iter = imports.iterator();
                    while (iter.hasNext()) {
                        ImportsRAO.IntString imp = iter.next();
                        if (imp != null) {
                            String name = imp.getImportName();
                            String packageName = null;
                            String structureName = null;
                            if (name != null) {
                                packageName = this.getPackage(name);
                                structureName = this.getName(name);

                                stmt.setInt(1, fileID);
                                stmt.setString(2, structureName);
                                stmt.setString(3, packageName);
                                stmt.addBatch();
                            }
                        }
                    }
                }
            }
            stmt.executeBatch();
            connection.commit();
        } catch (SQLException e) {
            L.error("Cannot insert into temporary table structure ids ", e);
        }
    }


    /**
     * Returns the text before the last dot, or null when there is none: "java.util.List" gives
     * "java.util".
     */
    private String getPackage(String name) {
        String result = null;
        int i = name.lastIndexOf(".");
        if (i > -1) {
            result = name.substring(0, i);
        }
        return result;
    }

    /**
     * Returns the text after the last dot, or the whole name when there is none: "java.util.List"
     * gives "List".
     */
    private String getName(String name) {
        String result = name;
        int i = name.lastIndexOf(".");
        if (i > -1) {
            result = name.substring(i + 1);
        }
        return result;
    }


    public void setFileToModel(HashMap<Integer, List<ImportsRAO.IntString>> fMap) {
        this.fileToModel = fMap;
    }

    private ResultSet query4StructureKind() {
        ResultSet rs = null;
        try {
            PreparedStatement stmt = connection.prepareStatement(GET_STRUCTURE_ID_KIND);
            rs = stmt.executeQuery();
        } catch (SQLException e) {
            L.error("Cannot interrogate database for structure kind (class vs. interface)", e);
        }
        return rs;
    }


    /**
     * For each read-back row, searches the import list of the importing file (LASTFILEID) and
     * compares each import's split name with the row case-insensitively. For example, import
     * "java.util.List" matches a row with SRUCTURENAME "List" and PACKAGE "java.util", so it
     * receives that row's kind.
     */
    private void fetchDataFromResultSet(ResultSet rs) {
        try {
            while (rs.next()) {
                String structureName = rs.getString("SRUCTURENAME");
                String packageName = rs.getString("PACKAGE");
                Integer strID = rs.getInt("STRUCTUREID");
                Integer strKind = rs.getInt("STRUCTUREKIND");
                Integer fileID = rs.getInt("FILEID");
                Integer lastFileID = rs.getInt("LASTFILEID");
                if (structureName != null && strID != null && strKind != null && fileID != null) {
                    List<ImportsRAO.IntString> list = fileToModel.get(lastFileID);
                    if (list != null) {
                        Iterator<ImportsRAO.IntString> it = list.iterator();
                        while (it.hasNext()) {
                            ImportsRAO.IntString o = it.next();
                            if (o != null && o.getImportName() != null) {
                                String name = o.getImportName();
                                String localStrName = this.getName(name);
                                String localStrPackage = this.getPackage(name);
                                if (localStrName.equalsIgnoreCase(structureName) &&
                                        localStrPackage.equalsIgnoreCase(packageName)) {
                                    o.setStructureKind(strKind);
                                    // Marks only the first matching import for each row.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (SQLException e) {
            L.error("Cannot fetch data from result set for imports kind ", e);

        }
    }


    /**
     * The same import list of a file is passed to addImports for every structure in that file.
     * Structures without a file id, without a file entry or without a model are skipped.
     */
    private void restructureData() {
        Iterator<Integer> it = strMap.keySet().iterator();
        while (it.hasNext()) {
            Integer strID = it.next();
            StructureObject o = strMap.get(strID);
            if (o != null) {
                Integer fileID = o.getFileID();
                if (fileID != null) {
                    List<ImportsRAO.IntString> imports = fileToModel.get(fileID);
                    if (imports != null) {
                        ImportInheritObject obj = mapModel.get(strID);
                        if (obj != null) {
                            obj.addImports(imports);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected List<ImportInheritObject> computeResultsList() {
        return null;
    }

    /**
     * The order is required: clearing comes first so that rows from an earlier run are not read
     * back, and restructureData comes after the kinds are set. If the read-back query fails, kinds
     * are not set and no imports are attached.
     */
    public List<ImportInheritObject> computeResultsListFaster() {
        this.clearTable();
        this.insertIntoTempTableStructures();
        ResultSet rs = this.query4StructureKind();
        if (rs != null) {
            this.fetchDataFromResultSet(rs);
            this.restructureData();
        }
        L.debug("stop here");
        return inputClasses;
    }

    /**
     * Qualifies each candidate row as package + "." + outer names + simple name, and sets the
     * row's kind on the import whose name equals that text ignoring case. It stops at the first
     * match.
     */
    private void getImports(ResultSet rs, ImportsRAO.IntString imp, PreparedStatement stmt) {
        try {
            while (rs.next()) {
                String pack = rs.getString("PACK");
                String name = rs.getString("NAME");
                int outid = rs.getInt("OUTID");
                int kind = rs.getInt("KIND");
                name = this.getWholeName(name, outid, stmt);
                name = pack + "." + name;

                if (imp.getImportName().equalsIgnoreCase(name)) {
                    imp.setStructureKind(kind);
                    break;
                }
            }
        } catch (Exception e) {
            L.error("Cannot read ResultSet ", e);
        }
    }

    /**
     * Prefixes outer names while outid is positive. For example, "Entry" whose outer structure is
     * "Map" with outer id 0 gives "Map.Entry".
     */
    private String getWholeName(String name, int outid, PreparedStatement stmt) {
        String result = name;
        try {
            while (outid > 0) {
                stmt.clearParameters();
                stmt.setInt(1, outid);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    String outName = rs.getString("NAME");
                    outid = rs.getInt("OUTID");
                    result = outName + "." + result;
                }
            }
        } catch (SQLException e) {
            L.error("Cannot retrieve outer classes ", e);
        }
        return result;
    }

    /**
     * Binds the simple name as the only parameter of the GET_STRUCTURE statement; returns null if
     * the query fails.
     */
    private ResultSet getQueryResult(String param, PreparedStatement stmt) {
        ResultSet result = null;
        try {
            stmt.clearParameters();
            stmt.setString(1, param);
            result = stmt.executeQuery();
        } catch (SQLException e) {
            L.error("Error on interrogating db ", e);
        }
        return result;
    }


    /**
     * Deletes every row of metrics_temp, the table that the insert fills and GET_STRUCTURE_ID_KIND
     * reads back. A failure is only logged.
     */
    private void clearTable() {
        try {
            PreparedStatement stmt = connection.prepareStatement("delete from metrics_temp;");
            stmt.execute();
        } catch (SQLException e) {
            L.error("Cannot clear rows ", e);
        }
    }


    public HashMap<Integer, StructureObject> getStrMap() {
        return strMap;
    }

    public void setStrMap(HashMap<Integer, StructureObject> strMap) {
        this.strMap = strMap;
    }


    public HashMap<Integer, ImportInheritObject> getMapModel() {
        return mapModel;
    }


    public void setMapModel(HashMap<Integer, ImportInheritObject> mapModel) {
        this.mapModel = mapModel;
    }

}

package com.ez.java.project.graphs.rao.faster;

import com.ez.java.project.graphs.rao.AbstractImportInheritRAO;
import com.ez.java.project.graphs.rao.ExtendsRAO;
import com.ez.java.project.graphs.rao.ImportInheritObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves, for every structure whose id is in metrics_temp, the classes it extends, and appends
 * them to the matching model object. Call setStrToModel before computeResultsListFaster.
 */
public class ExtendsRAOFaster extends AbstractImportInheritRAO {
    public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of IBM\n" + "5737-B16\n" +
            "\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    private static final Logger L = LoggerFactory.getLogger(ExtendsRAOFaster.class);

    /**
     * Rows come ordered by structure, then by reference and then by name-part sequence, and fetchDataFromResultSet
     * depends on that order to group the parts of one reference. The RIGHT JOIN keeps references
     * that have no matching structure row, so NAMES and PACKAGES can be null.
     */
    private static final String GET_EXTENDS_4_ALL_FASTER = new String(
            "SELECT " +
            "  aa.sname AS NAMES, aaa.qname AS PACKAGES,  f.sname AS REFNAMES," +
            "    f.sequence AS SEQU ,  aa.referableid AS EXTENSIONID, c.referableid AS STRUCTUREID, a.referenceid AS REFID" +
            " FROM structures AS aa " +
            "LEFT JOIN packages AS aaa " +
            "ON aa.packageid = aaa.referableid " +
            " RIGHT JOIN referrences AS a " +
            " ON aa.referableid = a.referableid " +
            " INNER JOIN extensions AS b " +
            " ON a.referenceid = b.typeid " +
            " INNER JOIN structures AS c" +
            " ON c.referableid = b.structureid" +
            " INNER JOIN refnames AS f ON f.referenceid = a.referenceid" +
            " INNER JOIN metrics_temp AS tmp ON tmp.metrics_int = c.referableid" +
            " order by c.referableid, a.referenceid, f.sequence ; ");



    /**
     * Maps a structure id to its model. It must be set before the query runs, because
     * resolveRecord dereferences it without a null check.
     */
    private HashMap<Integer, ImportInheritObject> strToModel;

    public ExtendsRAOFaster(List<ImportInheritObject> input, Connection conn, String dbServer) {
        this.dbServer = dbServer;

        this.setInputClasses(input);
        this.initConnection(conn);
    }

    /**
     * @param strToModel the strToModel to set
     */
    public void setStrToModel(HashMap<Integer, ImportInheritObject> strToModel) {
        this.strToModel = strToModel;
    }



    /*
     * get resultset for all structures
     */
    private ResultSet getResultSetData(PreparedStatement stmt) {
        // Returns null when the query fails; the caller then skips processing.
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
        } catch (SQLException e) {
            L.error("Cannot fetch data for extentions ", e);
        }

        return rs;
    }

    private class ExtensionData {
        String extName;
        String extPackage;
        String extRefName;
        Integer  seg;
        Integer extID;
        Integer strID;
        Integer refID;
    }

    /**
     * Returns true when a new group starts: on the first row, or when the structure or reference id changes. A
     * null current row never counts as a change.
     */
    private boolean notSameAsLast(ExtensionData last, ExtensionData now) {
        boolean result = false;
        if (last == null || last.strID == null)
            return true;
        if (now == null || now.strID == null)
            return false;
        result = now.strID.intValue() != last.strID.intValue() || !now.refID.equals(last.refID);
        return result;
    }

    /*
     * rows are ordered by structure and reference; the reference name parts of consecutive rows
     * of the same reference are joined with "." and resolved into an extended class
     * whenever the structure or reference changes
     */
    private void fetchDataFromResultSet(ResultSet rs) {
        try {
            ExtensionData last = null;
            String allPack = "";
            while (rs.next()) {

                String extName = rs.getString("NAMES");
                String extPackage = rs.getString("PACKAGES");
                String extRefName = rs.getString("REFNAMES");
                // getInt returns 0 for SQL NULL, and autoboxing never yields null, so the null
                // check below always passes.
                Integer seq = rs.getInt("SEQU");
                Integer extID = rs.getInt("EXTENSIONID");
                Integer strID = rs.getInt("STRUCTUREID");
                Integer refID = rs.getInt("REFID");

                if ( strID != null) {
                    ExtensionData ext = new ExtensionData();
                    ext.extID = extID;
                    ext.extName = extName;
                    ext.extPackage = extPackage;
                    ext.extRefName = extRefName;
                    ext.seg = seq;
                    ext.strID = strID;
                    ext.refID = refID;

                    // On a new reference, the finished group is resolved and the accumulator is
                    // reset to this row's first part. Otherwise the part is appended with a
                    // trailing dot, e.g. "java." then "java.util.".
                    if (notSameAsLast(last, ext)) {
                        allPack = this.resolveRecord(last, ext, allPack);
                    } else {
                        allPack += (ext.extRefName + ".");
                    }

                    last = ext;
                }

            }
            // Flushes the last group, which no following row would otherwise close.
            allPack = this.resolveRecord(last, null, allPack);

        } catch (SQLException e) {
            L.error("Cannot fetch data from result set for extensions ", e);

        } finally {
            try {
                // Closes the result set on every path; the caller closes the statement.
                rs.close();
            } catch (SQLException e) {
                L.error("Cannot close result set for extensions ", e);
            }
        }
    }

    /**
     * Builds one ExtendedClass from the accumulated dotted parts of the group ending at last. It
     * returns the new accumulator seeded from ext, or allPack unchanged when ext is null.
     */
    private String resolveRecord(ExtensionData last, ExtensionData ext, String allPack) {
        if (last != null && last.strID != null) {

            // Drops the trailing separator, e.g. "java.util.List." becomes "java.util.List".
            if(allPack.endsWith(".")) {
                allPack = allPack.substring(0, allPack.length()-1);
            }

            String name = null;
            String pack = null;
            // A single part means the reference was not qualified, so the joined structure's name
            // and package are preferred over it.
            if(!allPack.contains(".")){
                name = last.extName;
                if(name==null){
                    name = last.extRefName;
                }
                pack = last.extPackage;
                if(pack==null && last.extRefName!=null && last.extRefName.contains(".")){
                    pack = Utils.getPackageFromFull(last.extRefName);
                }
                name = Utils.getNameFromFull(name);
            }else {

                // Only reached when allPack contains a dot, so its length is never 0 here and this
                // replacement cannot happen.
                if(last.extPackage!=null && allPack.length()==0){
                    allPack = last.extPackage;
                }

                name = last.extName;
                if(name==null){
                    name = last.extRefName;
                }
                // Overwrites the name chosen just above; the name always comes from the joined
                // parts.
                name = allPack;
                name = Utils.getNameFromFull(name);
                pack = Utils.getPackageFromFull(allPack);
            }
            ExtendsRAO.ExtendedClass ec = new ExtendsRAO.ExtendedClass(pack, name);
            ImportInheritObject o = this.strToModel.get(last.strID);
            if (o != null) {
                List<ExtendsRAO.ExtendedClass> list = o.getExtended();
                if (list == null) {
                    list = new ArrayList<ExtendsRAO.ExtendedClass>();
                    o.addExtends(list);
                }
                list.add(ec);
            }
            if(ext!=null){
                allPack = ext.extRefName + ".";
            }
        } else {
            if (ext != null) {
                allPack += (ext.extRefName + ".");
            }
        }

        return allPack;
    }

    @Override
    protected List<ImportInheritObject> computeResultsList() {
        // Returns null; callers use computeResultsListFaster instead.
        return null;
    }

    /**
     * Adds results to the models held in strToModel and returns the input list.
     */
    public List<ImportInheritObject> computeResultsListFaster() {

        PreparedStatement stmt = null;
        try {
            stmt = connection.prepareStatement(GET_EXTENDS_4_ALL_FASTER);
        } catch (SQLException e) {
            L.error("Cannot prepare statement for extensions ", e);
        }
        if (stmt != null) {
            ResultSet rs = this.getResultSetData(stmt);
            if (rs != null) {
                this.fetchDataFromResultSet(rs);
            }
            closeStatement(stmt);
        }
        return inputClasses;
    }

}

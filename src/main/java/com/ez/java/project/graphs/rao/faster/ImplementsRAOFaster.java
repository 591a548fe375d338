/*
 * Attaches implemented-interface entries to models, keyed by structure id, from a single query
 * limited to the structures listed in metrics_temp. computeResultsListFaster prepares and runs the
 * query, and fetchDataFromResultSet walks the rows in order of structure, reference and name-part
 * sequence. It joins the name parts of one implemented type into a dotted string. When a group
 * ends, resolveImplements splits that string into package and simple name and appends the result
 * to the model found in strToModel. setStrToModel has to be called before
 * computeResultsListFaster, because resolveImplements reads the map without a null check. The
 * input list is returned as given.
 */
package com.ez.java.project.graphs.rao.faster;

import com.ez.java.project.graphs.rao.AbstractImportInheritRAO;
import com.ez.java.project.graphs.rao.ImplementsRAO;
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

public class ImplementsRAOFaster extends AbstractImportInheritRAO {
    public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of IBM\n" + "5737-B16\n" +
            "\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    private static final Logger L = LoggerFactory.getLogger(ImplementsRAOFaster.class);

    /**
     * The result has no reference-id column, so the grouping in notSameAsLast can only use the
     * structure id and the sequence. The RIGHT JOIN keeps references with no matching structure
     * row, which is why NAMES and PACKAGES can be null.
     */
    private static final String GET_EXTENDS_4_ALL_FASTER = new String(
            "SELECT " +
            "  aa.sname AS NAMES, aaa.qname AS PACKAGES,  f.sname AS REFNAMES," +
            "    f.sequence AS SEQU ,  aa.referableid AS EXTENSIONID, c.referableid AS STRUCTUREID" +
            " FROM structures AS aa " +
            "LEFT JOIN packages AS aaa " +
            "ON aa.packageid = aaa.referableid " +
            " RIGHT JOIN referrences AS a " +
            " ON aa.referableid = a.referableid " +
            " INNER JOIN implementations AS b " +
            " ON a.referenceid = b.typeid " +
            " INNER JOIN structures AS c" +
            " ON c.referableid = b.structureid" +
            " INNER JOIN refnames AS f ON f.referenceid = a.referenceid" +
            " INNER JOIN metrics_temp AS tmp ON tmp.metrics_int = c.referableid" +
            " order by c.referableid, f.referenceid , f.sequence; ");

    /**
     * Maps a STRUCTUREID value to the model that receives the interfaces found for it.
     */
    private HashMap<Integer, ImportInheritObject> strToModel;

    public ImplementsRAOFaster(List<ImportInheritObject> input, Connection conn, String dbServer) {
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
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
        } catch (SQLException e) {
            L.error("Cannot fetch data for extentions ", e);
        }

        return rs;
    }

    private class ImplementationData {
        String extName;
        String extPackage;
        String extRefName;
        Integer  seg;
        Integer extID;
        Integer strID;
    }

    /**
     * Returns true on the first row, or when the structure id changes. Within one structure, a
     * sequence that does not increase starts another interface: last seg 2 followed by now seg 1
     * gives true, while 1 followed by 2 gives false. A null current row never counts as a change.
     */
    private boolean notSameAsLast(ImplementationData last, ImplementationData now) {
        boolean result = false;
        if (last == null || last.strID == null)
            return true;
        if (now == null || now.strID == null)
            return false;
        result = now.strID.intValue() != last.strID.intValue();
        if(!result) {
            // a restarting sequence within the same structure marks another interface
            if(now.seg!=null && last.seg!=null) {
                result = now.seg <= last.seg;
                if(result)
                    L.debug("another");
            }
        }
        return result;
    }

    /**
     * Builds allPack from consecutive rows of one group, each part followed by a dot, for example
     * "java." and then "java.io.". At each group boundary resolveImplements flushes the finished
     * group and reseeds allPack with the first part of the new row.
     */
    private void fetchDataFromResultSet(ResultSet rs) {
        try {
            ImplementationData last = null;
            String allPack = "";
            while (rs.next()) {

                String extName = rs.getString("NAMES");
                String extPackage = rs.getString("PACKAGES");
                String extRefName = rs.getString("REFNAMES");
                Integer seq = rs.getInt("SEQU");
                Integer extID = rs.getInt("EXTENSIONID");
                Integer strID = rs.getInt("STRUCTUREID");

                if ( strID != null) {
                    ImplementationData impl = new ImplementationData();
                    impl.extID = extID;
                    impl.extName = extName;
                    impl.extPackage = extPackage;
                    impl.extRefName = extRefName;
                    impl.seg = seq;
                    impl.strID = strID;

                    if (notSameAsLast(last, impl)) {
                        allPack = this.resolveImplements(last, impl, allPack);
                    } else {
                        allPack += (impl.extRefName + ".");
                    }

                    last = impl;
                }

            }
            // Flushes the last open group. Passing null for impl stops the accumulator from being
            // reseeded, so the returned value is not needed.
            this.resolveImplements(last, null, allPack);

        } catch (SQLException e) {
            L.error("Cannot fetch data from result set for extensions ", e);

        } finally {
            try {
                // Closes the result set on every path; computeResultsListFaster closes the
                // statement afterwards.
                rs.close();
            } catch (SQLException e) {
                L.error("Cannot close result set for extensions ", e);
            }
        }
    }

    /**
     * With no previous row there is nothing to resolve, so the first row's part is only appended.
     * Otherwise the trailing dot is trimmed. A string with no dot is a single-part name, so the
     * name comes from extName or extRefName and the package from extPackage. A dotted string is
     * split into package and name.
     */
    private String resolveImplements(ImplementationData last, ImplementationData impl, String allPack) {
        if (last != null && last.strID != null) {

            // Turns "java.io.Serializable." into "java.io.Serializable" so that the contains(".")
            // test and the split see only the joined parts.
            if(allPack.endsWith(".")) {
                allPack = allPack.substring(0, allPack.length()-1);
            }

            String name = null;
            String pack = null;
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

                // Qualifies the simple name from the joined parts with the package when the package
                // name is longer, e.g. parts "a.B" against package "org.x.y".
                if(last.extPackage!=null && allPack.length()<last.extPackage.length()){
                    // For example, parts "a.B" (3 characters) against package "org.x.y" (7
                    // characters) become "org.x.y." followed by the simple name from "a.B".
                    allPack = last.extPackage + "." + Utils.getNameFromFull(allPack);
                }

                name = last.extName;
                if(name==null){
                    name = last.extRefName;
                }
                name = allPack;
                name = Utils.getNameFromFull(name);
                pack = Utils.getPackageFromFull(allPack);
            }
            ImplementsRAO.ImplementedInterface ec = new ImplementsRAO.ImplementedInterface(pack, name);
            // A structure id with no model in strToModel is resolved but not stored.
            ImportInheritObject o = this.strToModel.get(last.strID);
            if (o != null) {
                List<ImplementsRAO.ImplementedInterface> list = o.getImplements();
                // The first interface for a model creates its list and registers it through
                // addImplements. Later interfaces are added to the list that getImplements
                // returns.
                if (list == null) {
                    list = new ArrayList<ImplementsRAO.ImplementedInterface>();
                    o.addImplements(list);
                }
                list.add(ec);
                L.debug("{}", list);
            }
            if(impl!=null){
                // Seeds the next group with its first part, for the same reason the first-row
                // branch appends.
                allPack = impl.extRefName + ".";
            }
        } else {
            if (impl != null) {
                allPack += (impl.extRefName + ".");
            }
        }

        return allPack;
    }

    @Override
    protected List<ImportInheritObject> computeResultsList() {
        return null;
    }

    /**
     * If preparing the statement fails, the error is logged, nothing is queried and inputClasses
     * is still returned. When the statement was prepared, it is closed after the rows are read.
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

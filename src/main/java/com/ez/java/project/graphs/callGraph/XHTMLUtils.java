/*
 * Finds the Java classes that an XHTML page refers to by bean name through the named annotation,
 * and queues them in a call graph builder. The page is scanned for EL bean references, and the
 * distinct names are inserted into a helper table on the builder's database connection. One SQL
 * Server query then joins the project's annotation, file, structure and package rows and keeps
 * classes whose bean name matches a stored name. Each matching row becomes a ClassItem whose
 * caller is the page's resource node. The helper table's rows are deleted at the end, so each call
 * matches only its own names.
 */
package com.ez.java.project.graphs.callGraph;

import com.ez.java.compiler.api.files.FileType;
import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.items.ClassItem;
import com.ez.java.project.graphs.callGraph.java.nodes.ResourceNode;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class used for scanning XHTML files for beans referenced through the named annotation.
 * 
 */
public class XHTMLUtils
{
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n5737-B16\n" //$NON-NLS-1$
                                         + "\uFFFD\uFFFD Copyright Examplesoft 2003, 2016.\n" //$NON-NLS-1$
                                         + "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
                                         + "restricted by GSA ADP Schedule Contract with Examplesoft.\n\n"; //$NON-NLS-1$
  private static final Logger L = LoggerFactory.getLogger(XHTMLUtils.class);
  
  /**
   * The create statement and the lookup query build this name from the constant, but the insert
   * and delete statements write it out literally, so a rename has to change those strings as well.
   */
  public static final String TEMP_TABLE_NAME = "named_temp_table"; 
  
  /**
   * Scan the XHTML file searching for bean names referred by EL and extract from the database all the ClassItem whose
   * named annotation values match the names referred in the XHTML file
   * 
   * @param elScaner - the EL scanner
   * @param res - the resource that need to be scanned
   * @param prjId - the project id
   * @param cgb - the call graph builder receiving the found classes
   * @param resource - the node set as caller of the found classes
   * @param monitor - the progress monitor
   */   
  public static void searchForJavaClass(FacesELScanner elScaner, IResource res, int prjId, CallGraphBuilder cgb, ResourceNode resource, IProgressMonitor monitor)
  {
    // An IOException from the scan is logged and nothing is queued, while an SQLException is
    // rethrown wrapped in a RuntimeException and stops the method before any later statement runs.
    try
    {
      // look up the bean references used in the EL code
      Set<FacesELScanner.ELOccurence> occurrences = FacesELScanner.scan(res.getLocation().toFile());
      // A page with no EL bean references returns here without touching the database.
      if (occurrences.isEmpty())
        return;
      Connection conn = cgb.getDBConnection();
      // Puts the builder's shared connection into manual-commit mode, and this method leaves it
      // that way after returning.
      conn.setAutoCommit(false);
      // Uses SQL Server syntax: the table is created only when sysobjects has no object of that
      // name, so later calls reuse the existing table.
      PreparedStatement st = conn.prepareStatement("if not exists (select * from sysobjects where name='" +
                                                   XHTMLUtils.TEMP_TABLE_NAME + "')\n create table " +
                                                   XHTMLUtils.TEMP_TABLE_NAME + " (name nvarchar(MAX) )");
      st.execute();
      st.close();
      // add the names to a temporal table
      st = conn.prepareStatement("insert into named_temp_table (name) VALUES (?)");
      // Remembers which names are already batched, so each distinct name is inserted once. For
      // references user, user and cart, only two inserts are batched.
      Set<String> beanRefs = new HashSet();
      
      // avoid dupplicates names
      for (Iterator iterator = occurrences.iterator(); iterator.hasNext();)
      {
        FacesELScanner.ELOccurence occurence = (FacesELScanner.ELOccurence)iterator.next();
        String beanRef = occurence.getBeanReference();
        if (beanRefs.contains(beanRef) == false)
        {
          st.setString(1, beanRef);
          st.addBatch();
          beanRefs.add(beanRef);
        }
      }
      // The batch holds at least one insert, because the occurrence set was not empty, so result
      // has at least one update count.
      int[] result = st.executeBatch();
      st.close();
      // The lookup runs only when the first insert reports an affected row; otherwise only the
      // delete below runs.
      if (result != null && result[0] > 0)
      {
        // The query's single parameter is the project id, and bean names are matched against every
        // row currently in the helper table.
        PreparedStatement stmt = conn.prepareStatement(XHTMLUtils.query);
        stmt.setLong(1, prjId);
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
        {
          // Result columns follow the inner select: 2 fname, 3 fullfname, 5 package qname, 6
          // structure id, 7 structure name, and 8 to 11 start line, end line, start column and end
          // column.
          ClassItem item = new ClassItem();
          item.setFileName(rs.getString(2));
          item.setName(rs.getString(7));
          item.setFullFileName(rs.getString(3));
          item.id = rs.getInt(6);
          item.setFileType(FileType.Java);
          item.setPackName(rs.getString(5));
          // Bounds are ordered as start line, start column, end line, end column, which is why the
          // column indexes run 8, 10, 9, 11.
          item.setBounds(new int[] { rs.getInt(8), rs.getInt(10), rs.getInt(9), rs.getInt(11) });
          // Each found class gets the XHTML resource node as its caller, so the builder can link
          // it back to the page.
          item.setCaller(resource);
          item.setPrjID(prjId);
          cgb.addToProcessing(item);
        }
        rs.close();
        stmt.close();
      }
      // finally, delete the temporary values
      PreparedStatement delSt = conn.prepareStatement("delete from named_temp_table");
      // Empties the helper table so names from this page are not matched by the next scan.
      delSt.execute();
      delSt.close();
    }
    catch (IOException ex)
    {
      L.error("Unexpected error.",ex);
    }
    catch (SQLException ex)
    {
      throw new RuntimeException(ex);
    }

  }

  /**
   * The bean name is the literal annotation value with its surrounding quotes stripped, for
   * example "cart" in quotes gives cart. Without a value, it is the structure name with the first
   * letter lowercased, so OrderBean gives orderBean. Only annotations whose reference name is
   * named and whose element value has no element reference are kept. The match against the helper
   * table uses a case-insensitive collation.
   */
  public final static String query = "\n" +
                                     "    SELECT * FROM (\n" +
                                     "\t\t\tSELECT \n" +
                                     "\t\t\t\tfiles.fileid, \n" +
                                     "\t\t\t\tfiles.fname, \n" +
                                     "\t\t\t\tfiles.fullfname,\n" +
                                     "\t\t\t\tfiles.kind,\n" +
                                     "\t\t\t\tpackages.qname,\n" +
                                     "\t\t\t\tstructures.referableid AS structid, \n" +
                                     "\t\t\t\tstructures.sname AS structname,\n" +
                                     "\t\t\t\tmetadata.startline, metadata.endline, metadata.startcolumn, metadata.endcolumn,\n" +
                                     "\t\t\t\treferrences.refQname as annotation, \n" +
                                     "\t\t\t\tliteralexpressions.literal as attrValue,\n" +
                                     "\t\t\t\tCAST (CASE  \n" +
                                     "\t\t\t\t\tWHEN literalexpressions.literal is NULL THEN  LOWER(LEFT(sname,1))+SUBSTRING(sname,2,LEN(sname)) \n" +
                                     "\t\t\t\t\tELSE \n" +
                                     "\t\t\t\t\t\tCASE \n" +
                                     "\t\t\t\t\t\t\tWHEN literalexpressions.literal LIKE '\"%\"' THEN SUBSTRING(literalexpressions.literal,2,LEN(CAST (literalexpressions.literal as nvarchar(MAX)))-2)\n" +
                                     "\t\t\t\t\t\t\tELSE literalexpressions.literal\n" +
                                     "\t\t\t\t\t\tEND\n" +
                                     "\t\t\t\t\tEND as nvarchar(MAX)) as beanName\n" +
                                     "\t\t\tfrom dbo.javaannotations \n" +
                                     "\t\t\t\tINNER JOIN dbo.referrences ON dbo.javaannotations.typeid = dbo.referrences.referenceid \n" +
                                     "\t\t\t\tINNER JOIN files on files.fileid = referrences.fileid\n" +
                                     "\t\t\t\tINNER JOIN metadata ON metadata.fileid = files.fileid \n" +
                                     "\t\t\t\tINNER JOIN structures ON metadata.metadataid = structures.metadataid\n" +
                                     "\t\t\t\tINNER JOIN packages ON structures.packageid = packages.referableid \n" +
                                     "\t\t\t\tLEFT JOIN dbo.elementvalues ON dbo.javaannotations.expressionid = dbo.elementvalues.annotationid\n" +
                                     "\t\t\t\tLEFT JOIN dbo.referrences AS referrences_1 ON dbo.elementvalues.elementid = referrences_1.referenceid\n" +
                                     "\t\t\t\tLEFT JOIN dbo.expressions ON dbo.elementvalues.valueid = dbo.expressions.expressionid \n" +
                                     "\t\t\t\tLEFT JOIN dbo.literalexpressions ON dbo.expressions.expressionid = dbo.literalexpressions.expressionid \n" +
                                     "\t\tWHERE referrences.refQname = 'named'\n" +
                                     "\t\t\t and projectid = ? and referrences_1.refQname is null) innerSelect\n" +
                                     "\t\t\t\t WHERE beanName COLLATE Latin1_General_CI_AS in (select * from " +
                                     XHTMLUtils.TEMP_TABLE_NAME + ")";

}

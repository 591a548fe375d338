package com.ez.java.project.graphs.callGraph.java.visitors;

import com.ez.java.project.graphs.callGraph.images.LoadSVGImages;
import com.ez.java.project.graphs.callGraph.java.CallGraph;
import com.ez.java.project.graphs.callGraph.java.JavaCallGraphModel;
import com.ez.java.project.graphs.callGraph.java.expAccumulator.AnnotationDetails;
import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ClassNode;
import com.ez.java.project.graphs.callGraph.java.nodes.DSourceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.EndCallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.EnumNode;
import com.ez.java.project.graphs.callGraph.java.nodes.FileNode;
import com.ez.java.project.graphs.callGraph.java.nodes.InterfaceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodCallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodDefNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ResourceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ThirdPartyNode;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.reports.inventory.webmodel.LoadWebConfigUtils;
import com.ez.java.project.reports.inventory.webmodel.Persistence;
import com.ez.java.project.reports.inventory.webmodel.PersistenceUnit;
import com.ez.workspace.analysis.graph.LoadTSESVGImage;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSESVGImage;

import java.net.MalformedURLException;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.resources.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A visitor for {@link MethodCallNode} that creates the nodes reachable through annotations (@PersistenceUnit)
 * 
 */
public class AnnotationsVisitor implements CallNodeVisitor
{
    public static final String COPYRIGHT = "\n" + "\nLicensed Materials - Property of Example Vendor" + "\n5737-B16" + "\n" // $NON-NLS-1$
        + "\ufffd\ufffd Copyright Example Vendor 2003, 2016." + "\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$

    private static final Logger L = LoggerFactory.getLogger(AnnotationsVisitor.class);

    private List<AnnotationDetails> annotations;
    private TSEGraphManager graphManager;
    private TSEGraph graph;
    private JavaProject javaPrj;
    private CallGraph cg;
    private JavaCallGraphModel cgModel;
    private int uiStyle = 0;

    public AnnotationsVisitor(JavaCallGraphModel cgModel, CallGraph cg)
    {
        this.cg = cg;
        this.cgModel = cgModel;
        graphManager = cgModel.getGraphManager();
        graph = cgModel.getGraph();
        javaPrj = cgModel.getJavaPrj();
    }

    /**
     * @param node the ({@link CallNode})
     * @param callNode the corresponding {@link TSENode}
     * @return a new {@link TSENode} that is linked to callNode and represents some node reachable through annotations
     */
    public TSENode drawAnnDetails(CallNode node, TSENode callNode)
    {
        TSENode aNode = null;
        annotations = null;
        node.accept(this);

        // Annotations are cleared before each visit, so a non-method node leaves the list empty.
        if (annotations == null)
        {
            return null;
        }

        // When several annotations match, each overwrites aNode, so only the last node created is
        // returned, though every edge stays in the graph.
        for (AnnotationDetails ad : annotations)
        {

            if ("PersistenceUnit".equalsIgnoreCase(ad.getName())) //$NON-NLS-1$
            {
                TreeMap<String, String> elements = ad.getElements();
                // An annotation with no elements cannot name or imply a unit and is skipped.
                if (elements == null || elements.isEmpty())
                    continue;
                Persistence xmlObj = null;
                // The project lookup takes the file name alone; the -1 argument is passed through
                // as it stands.
                IResource persistenceXml = javaPrj.getResource("persistence.xml", -1); //$NON-NLS-1$
                if (persistenceXml != null && persistenceXml.exists())
                {
                    try
                    {
                        xmlObj = (Persistence) LoadWebConfigUtils.load(LoadWebConfigUtils.ConfigFileType.PERSISTENCE,
                            persistenceXml.getLocationURI().toURL());
                    }
                    catch (MalformedURLException e)
                    {
                        L.error("error at parsing persistence.xml"); //$NON-NLS-1$
                    }

                }

                // With no readable persistence.xml nothing is drawn for this annotation.
                if (xmlObj != null)
                {
                    List<PersistenceUnit> units = xmlObj.getPersUnits();

                    boolean foundUnitName = false;

                    // Elements map each value to its key name, so the loop scans values looking
                    // for the one whose key is unitName.
                    pUnitForKey: for (String value : elements.keySet())
                    {
                        if ("unitName".equalsIgnoreCase(elements.get(value))) //$NON-NLS-1$
                        {
                            foundUnitName = true;
                            for (PersistenceUnit pu : units)
                            {
                                String name = pu.getName();
                                // The stored value keeps its source quotes, so the unit name is
                                // wrapped in quotes before the case-insensitive compare, e.g.
                                // "\"myPU\"" matches unit myPU.
                                if (value.equalsIgnoreCase("\"" + name + "\"")) //$NON-NLS-1$//$NON-NLS-2$
                                {
                                    aNode = makeTSNode(pu, callNode);
                                    break;
                                }
                            }
                            // Stops at the first unitName element; if no unit matches, aNode stays
                            // null and no fallback is applied.
                            break pUnitForKey;
                        }
                    }

                    // Without a unitName element the first declared unit is used; an empty unit
                    // list makes get(0) throw.
                    if (!foundUnitName)
                    {
                        PersistenceUnit pu = units.get(0);
                        aNode = makeTSNode(pu, callNode);
                    }
                }
            }
        }

        return aNode;
    }

    /**
     * Create datasource call graph node for a persistence unit object.
     * 
     * If no datasource call node exists for the JTA datasource of the unit, a new one is created and attached as a leaf to call node.
     * If a datasource call node already exists, only an edge from the call node to it is added.
     * 
     * @param pu - persistence unit
     * @param callNode - ts call node
     * @return ts datasource node, or null if it already existed
     */
    private TSENode makeTSNode(PersistenceUnit pu, TSENode callNode)
    {
        TSENode aNode = null;
        // add datasource as child node
        String jtaDS = pu.getJtaDataSource();
        // Data source nodes are shared across the graph by their JTA data source name, so each
        // name gets one node however many calls reach it.
        DSourceNode dsCallNode = this.cg.getDSourceNode(jtaDS);
        if (dsCallNode == null)
        {
            aNode = graphManager.getNodeBuilder().addNode(graph);
            aNode.setName(jtaDS);
            aNode.setTooltipText(jtaDS);
            aNode.setAttribute("HAS_PROPERTIES_IN_PROPVIEW", new Boolean(false)); //$NON-NLS-1$

            setUIStyleForAnnotation(aNode);

            graph.addEdge(callNode, aNode);

            dsCallNode = new DSourceNode(jtaDS);
            // Registering the new node lets later calls with the same data source only add an
            // edge.
            this.cg.addDSourceNode(jtaDS, dsCallNode);
        }
        else
        {
            // the node already exists in the graph
            TSENode existentNode = this.cgModel.getTSNode(dsCallNode);
            // only add an edge
            graph.addEdge(callNode, existentNode);
        }
        return aNode;
    }

    /**
     * @param dsNodeTS the {@link TSENode} for which we need the ds node (if any)
     * @return a {@link DSourceNode}  
     */
    public DSourceNode getDSNode(TSENode dsNodeTS)
    {
        // Looks up by the node's displayed text, which matches the key only because new data
        // source nodes take the JTA name as their name.
        return this.cg.getDSourceNode(dsNodeTS.getText());
    }

    /**
     * Custom graphics options: color or icon
     * @param uiStyle
     */
    public void setUiStyle(int uiStyle)
    {
        this.uiStyle = uiStyle;
    }

    /**
     * Set graphics-related options for annotation nodes
     * @param tsNode
     */
    public void setUIStyleForAnnotation(TSENode tsNode)
    {
        tsNode.setResizability(3);
        if (uiStyle == 0)
        {
            tsNode.setAttribute("uiStyle", "!svg"); // draw the node without an svg image. //$NON-NLS-1$ //$NON-NLS-2$
        }

        switch (uiStyle)
        {
            case 0:
                // set color for ds node
                tsNode.setAttribute("Fill_Color", new TSEColor(TSEColor.darkCyan)); //$NON-NLS-1$
                break;
            case 2:
                TSESVGImage svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "DBTable.svg"); //$NON-NLS-1$
                // If the image cannot be loaded the node keeps its default style and no image.
                if (svgimage != null)
                {
                    // set node ui style as svg
                    tsNode.setAttribute("uiStyle", "svg"); //$NON-NLS-1$ //$NON-NLS-2$
                    tsNode.setAttribute("uiImage", svgimage); //$NON-NLS-1$
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void visitClassNode(ClassNode classNode)
    {

    }

    @Override
    public void visitEndNode(EndCallNode endCallNode)
    {

    }

    @Override
    public void visitFileNode(FileNode fileNode)
    {

    }

    @Override
    public void visitInterfaceNode(InterfaceNode intfNode)
    {

    }

    @Override
    public void visitMethodCallNode(MethodCallNode methodCallNode)
    {
        // Only this hook records data; drawAnnDetails relies on it to find annotations.
        this.annotations = methodCallNode.getAnnotations();
    }

    @Override
    public void visitMethodDefNode(MethodDefNode methodDefNode)
    {

    }

    @Override
    public void visitDataSourceNode(DSourceNode dsNode)
    {

    }

    @Override
    public void visitResourceNode(ResourceNode resNode)
    {

    }

    @Override
    public void visitThirdPartyNode(ThirdPartyNode thirdPartyNode)
    {

    }

    @Override
    public void visitEnumNode(EnumNode enumNode)
    {

    }

}

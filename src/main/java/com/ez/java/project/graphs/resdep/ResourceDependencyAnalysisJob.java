/*
 * Builds a graph of how JSP and HTML pages depend on the JSP, CSS and JS files and the link
 * references each page uses. The constructor sets up the graph info, the model and a filter-info
 * object. computeResults runs a resource processor on each input page, turns each referenced name
 * into a workspace resource relative to the page's folder, and hands one map of JSP pages and one
 * of HTML pages to the model. After the graph is built, finalTSGraphOperations registers the
 * node-type filters and starts them over the model's nodes. One mouse hook per job is given to the
 * content provider at init and wired to the analysis, select job, info and model once the UI is
 * built.
 */
package com.ez.java.project.graphs.resdep;

import com.ez.common.ui.ImageDescriptorProvider;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxy;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.project.graphs.callGraph.JavaMouseActionsHook;
import com.ez.java.project.graphs.callGraph.resources.JSPResourceProcessor;
import com.ez.java.project.graphs.imports.ImportsContentProvider;
import com.ez.java.project.graphs.resdep.nodes.CSSNode;
import com.ez.java.project.graphs.resdep.nodes.HTMLNode;
import com.ez.java.project.graphs.resdep.nodes.JSNode;
import com.ez.java.project.graphs.resdep.nodes.JSPNode;
import com.ez.java.project.graphs.resdep.nodes.LinkNode;
import com.ez.java.project.internal.Activator;
import com.ez.java.project.internal.Messages;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.graph.AnalysisGraphManager;
import com.ez.workspace.analysis.graph.gui.ComponentBuilderInterface;
import com.ez.workspace.analysis.graph.gui.LegendPanel;
import com.ez.workspace.analysis.graph.model.AbstractAnalysisGraphModel;
import com.ez.workspace.analysis.graph.model.GraphFilterInfo;
import com.ez.workspace.analysis.graph.model.GraphInfoAdapter;
import com.ez.workspace.analysis.graph.mouseHook.EZMouseTool;
import com.ez.workspace.analysis.listeners.EZClientGraphAnalysisJob;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.segments.AnalysisIDSegment;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.interactive.swing.overview.TSEOverviewComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Constructs the graph for the Resource Dependency analysis
 */

public class ResourceDependencyAnalysisJob extends EZClientGraphAnalysisJob
{
  public static final String COPYRIGHT = 
    "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n" +
    "\ufffd\ufffd Copyright Example Corp. 2003, 2018.\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n"+
    "restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	
	/** messages logger */
  private static final Logger L = LoggerFactory.getLogger(ResourceDependencyAnalysisJob.class);
  
  /** graph actions */
  private JavaMouseActionsHook mouseActionsHook = new JavaMouseActionsHook();

  /**
   * Creates a new <code>ResourceDependencyAnalysisJob</code> 
   * @param		id	The selected input ID 
   */
  public ResourceDependencyAnalysisJob(EZEntityID id) 
  {
    // Field initializers run after super(id) returns and before initGraphDetails, so
    // mouseActionsHook is already non-null when the content provider is created below.
    super(id);
    
    initGraphDetails();
  }
  
  protected void initGraphDetails()
  {
    // graphInfo, graphModel and gfi are not declared in this class; they are all assigned here,
    // before super.initGraphDetails runs.
    graphInfo = new ResourceDependencyGraphInfo(id);
    graphInfo.setCloseHook(this);
    graphModel = new ResourceDependencyModel(new AnalysisGraphManager());
    
    // The imports content provider is added only when the info has no content providers yet. It
    // shares the job's mouse hook and has export turned off.
    if (graphInfo.getContentProviders() == null)
    {
      ImportsContentProvider icp = new ImportsContentProvider(mouseActionsHook);
      icp.setHasExport(false);
      graphInfo.setContentProvider(icp);
    }
    // The info object receives this same filter-info instance, so the legend built in
    // getLegendControl and the filters set up in finalTSGraphOperations work on one object.
    gfi = new GraphFilterInfo();
    graphInfo.setGraphFilterInfo(gfi);
    
    // Base initialization runs last, once info, model and filter info all exist.
    super.initGraphDetails();
  }

  /** overrides the base method to build specific UI components
   * (blocking methods) */
  public void buildComponents(Composite composite)
  {      
    // The base call runs first because the mouse tool is registered on its canvas.
    super.buildComponents(composite);
    
    //replacing the mouse tool    
    canvas.getToolManager().register("mouse", new EZMouseTool(mouseActionsHook));
    // Registering under "mouse" and making it the default puts the hook-driven tool in place of
    // the standard one.
    canvas.getToolManager().setDefaultTool(canvas.getToolManager().getTool("mouse"));    
    
    // The hook gets the analysis, select job, info and model only here, after the components are
    // built.
    mouseActionsHook.setAnalysis(analysis);
    mouseActionsHook.setSelectJob(selectJob);
    mouseActionsHook.setGraphInfo(graphInfo);
    mouseActionsHook.setGraphModel(graphModel);
  }
  
  /**
   * Each input is treated as a JSP or HTML page. Half of each page's 100-unit sub-monitor goes to
   * the resource processor, and the gathered names are resolved through processFiles.
   */
  protected void computeResults(AbstractAnalysisGraphModel graphModel, IProgressMonitor pmonitor) 
  {
    pmonitor.subTask(Messages.getString(ResourceDependencyAnalysisJob.class, "compute.results.task.name")); //$NON-NLS-1$
    
    //get the input from the analysis
    List<EZEntityID> inputs = analysis.getInputs();
    
    //process the list
    Map<EZEntityID, Object[]> jspDependencies = new HashMap<EZEntityID, Object[]>();
    // Each map value is a four-element array in the order JSP list, CSS list, JS list, raw link
    // names. The first three lists mix resolved resources and unresolved strings.
    Map<EZEntityID, Object[]> htmlDependencies = new HashMap<EZEntityID, Object[]>();
    // A set of plain names, so two pages both named index.jsp in different folders appear once in
    // the title.
    Set<String> resNames = new HashSet<String>();
    for (EZEntityID entityId : inputs)
    {
      //entityId is a jsp or html
      EZProxyIDSg proxySg = (EZProxyIDSg)entityId.getSegment(EZProxyIDSg.class);
      EZProxy proxy = proxySg.getProxy();
      IResource resource = proxy.getResource();
      resNames.add(resource.getName());
      
      // The work total is 100, and the processor is given a 50-unit child.
      SubMonitor monitor = SubMonitor.convert(pmonitor, Messages.getString(ResourceDependencyAnalysisJob.class, "processing.res.task.name", new String[]{resource.getName()}), 100); //$NON-NLS-1$
      JSPResourceProcessor jspProc = new JSPResourceProcessor(resource);
      jspProc.process(monitor.newChild(50));
      
      List<String> jspFileNames = jspProc.getJSPResources();
      List<Object> jsp = processFiles(jspFileNames, entityId);
      
      List<String> cssFileNames = jspProc.getCSSResources();
      List<Object> css = processFiles(cssFileNames, entityId);
      
      List<String> jsFileNames = jspProc.getJSResources();
      List<Object> js = processFiles(jsFileNames, entityId);
      
      List<String> linksNames = jspProc.getReferences();
      
      // proxy type 11 is a JSP, 13 an HTML page
      if(proxy.getType() == 11)
        jspDependencies.put(entityId, new Object[]{jsp, css, js, linksNames});
      else if(proxy.getType() == 13)
        htmlDependencies.put(entityId, new Object[]{jsp, css, js, linksNames});
    }
    
    // When not all resources were taken, the page names collected above become the input set that
    // getText lists in the title.
    if(!((ResourceDependencyAnalysis)analysis).isAllResourcesTaken())
      ((AbstractAnalysis)analysis).setInputSet(resNames);
    
    ((ResourceDependencyModel)graphModel).setJSPDependencies(jspDependencies);
    ((ResourceDependencyModel)graphModel).setHtmlDependencies(htmlDependencies);
  }
  
  /**
   * Returns one entry per name, in the same order: the found IResource, or the name itself when no
   * member exists.
   */
  private List<Object> processFiles(List<String> fileNames, EZEntityID entityId)
  {
    List<Object> files = new ArrayList<Object>();
    EZProjectIDSg projectSg = (EZProjectIDSg)entityId.getSegment(EZProjectIDSg.class);
    EZProject jPrj = projectSg.getEzProject();
    EZProxyIDSg proxySg = (EZProxyIDSg)entityId.getSegment(EZProxyIDSg.class);
    EZProxy proxy = proxySg.getProxy();
    for(String file : fileNames)
    {
    	IResource res = null;
      // The path is split on "/" and the whole name is appended to the page's folder, so
      // "css/site.css" resolves in a css subfolder beside the page.
      String[] names = file.split("/");
      // The referencing page's resource is used as the base for every name.
      IResource r = proxy.getResource();
      IPath path = r.getFullPath();
      if(!names[0].equals("/"))
      {
        IPath newPath = path.removeLastSegments(1);
        newPath = newPath.append(file);
        
        // Dropping the first segment makes the path project-relative for findMember. Example: page
        // /proj/WebContent/a.jsp with "css/site.css" gives /proj/WebContent/css/site.css, which
        // becomes WebContent/css/site.css.
        res = jPrj.getProject().findMember(newPath.removeFirstSegments(1));
      }
      if (res != null)
      {
        files.add(res);
      }
      else 
        files.add(file);
    } 
    return files;
  }
  
  /**
   * Registers all five node classes, one per resource kind, as filter types; it is called only
   * from finalTSGraphOperations.
   */
  private void addFilters()
  {
    gfi.registerFilterType(JSPNode.class);
    gfi.registerFilterType(JSNode.class);
    gfi.registerFilterType(HTMLNode.class);
    gfi.registerFilterType(CSSNode.class);
    gfi.registerFilterType(LinkNode.class);
  }  
  
  /**
   * Filters are set up only when gfi exists, and this happens before the base final operations.
   */
  protected IStatus finalTSGraphOperations(IProgressMonitor monitor, IStatus result)
  {
    IStatus st = null;
    if (gfi != null) {
    	addFilters();
      Collection <TSGraphMember> nodes = new HashSet <TSGraphMember> ();
      // The model's node values are copied into a HashSet, so a node stored under two keys is
      // passed to the filters once.
      nodes.addAll(((ResourceDependencyModel)graphModel).tsNodes.values());
      gfi.initFilters(graphManager, graphModel.getGraph(), canvas, (TSEOverviewComponent)graphInfo.getOverviewComponent(), nodes);
    }
    st = super.finalTSGraphOperations(monitor, result);
    return st;
  }
  
  public void makeGraphActions()
  {
    // Edge and icon actions are created after the base actions.
    super.makeGraphActions();
    
    createEdgesActions();
    createIconActions();
  }
  
  public List getMenuItems()
  {
    List menus = super.getMenuItems();
    
    contributeEdgesEntries(menus);
    contributeIconEntries(menus);
    
    return menus;
  }

  public List getToolBarItems() 
  {
    List defaultTools = super.getToolBarItems();

    // The toolbar order is edge entries, then a separator, then the default tools.
    List toolbars = new ArrayList();
    
    contributeEdgesEntries(toolbars);
    
    toolbars.add(new Separator());
    toolbars.addAll(defaultTools);
    
    return toolbars;
  }

  public void changeActionsState(boolean state)
  {
    super.changeActionsState(state);
    
    // The edge-actions update takes no state flag, while the icon-actions update gets the same
    // state passed to the base.
    changeEdgesActionsState();
    changeIconsActionsState(state);
  }
  
  /** graph customization class */
  public class ResourceDependencyGraphInfo extends GraphInfoAdapter
  {
    public static final String COPYRIGHT = 
        "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n" +
        "\ufffd\ufffd Copyright Example Corp. 2003, 2016.\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n"+
        "restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    /**
     * This field is separate from the job's gfi. It is filled through setGraphFilterInfo and
     * handed to the legend.
     */
    private GraphFilterInfo gfi = null;
    
    public void setGraphFilterInfo(GraphFilterInfo gfi) {
      this.gfi = gfi;
    }
    public ResourceDependencyGraphInfo(EZEntityID id)
    {
      super(id);
    }
    
    public Image getImage() 
    {
      // The icon is created on first use and cached in image, so later calls reuse it.
      if (image == null)
        image = Activator.getImageDescriptor("icons/relationshipdiagram.png").createImage(); //$NON-NLS-1$
      
      return image;
    }
    
    public String getText()
    {
      return getText(true);
    }
    
    public String getTooltip()
    {
      return getText(false);
    }
    
    /**
     * Joins the input-set names with ", ". With truncate, at most three names are shown and the
     * rest are counted. Example: five names, so after three idx is 3, nr = 5 - 3 = 2, and the
     * "with.more" title gets "a, b, c" and 2. With exactly three names the loop ends without
     * cutting. If there is no analysis segment or no set, an empty name list goes into the plain
     * title.
     */
    public String getText(boolean truncate)
    {
      StringBuilder buf = new StringBuilder();
      String text = "";
      int nr = 0;
      boolean cut = false;
      
      EZEntityID entityID = getID();    
      AnalysisIDSegment seg = (AnalysisIDSegment) entityID.getSegment(AnalysisIDSegment.class);
      if (seg != null) 
      {
        AbstractAnalysis analysis = (AbstractAnalysis) seg.getAnalysis();
        
        Set set = analysis.getInputSet();            
        if (set != null)
        {
          int idx = 0;
          
          // Name order follows the set's iterator. For the HashSet filled in computeResults this
          // order is unspecified.
          Iterator tIt = set.iterator();
          while (tIt.hasNext())
          {
            if (truncate && idx >= 3) 
            {
              nr = set.size() - idx;
              cut = true;
              break;
            }
            
            if (idx > 0) 
              buf.append(", ");
            
            buf.append((String)tIt.next());
            
            idx ++;
          }
        }
      }
  
      if (!cut)
        text = Messages.getString(ResourceDependencyAnalysisJob.class, "analyze.title", new String[]{buf.toString()}); //$NON-NLS-1$
      else
        text = Messages.getString(ResourceDependencyAnalysisJob.class, "analyze.title.with.more", new Object[]{buf.toString(), Integer.valueOf(nr) }); //$NON-NLS-1$
      
      return text;
    }
    
    public ComponentBuilderInterface getLegendControl()
    {
      return new ComponentBuilderInterface()
      {
        public org.eclipse.swt.widgets.Composite buildComponent(org.eclipse.swt.widgets.Composite parent) 
        {
          // The legend is wrapped in a scrolled composite so that it can scroll both ways when its
          // area is smaller.
          ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
          legend = new LegendPanel(sc, SWT.NONE);
          
          legend.setImageDescriptorProvider(new ImageDescriptorProvider() 
          {
            public ImageDescriptor getImageDescriptor(String image) 
            {
              return Activator.getImageDescriptor(image);
            }
          });
          
          legend.setFilters(gfi);
          String msg;
          // UI style 2 gets file icons, style 0 gets colour swatches, and any other style gets
          // only the two edge entries added after these blocks.
          int uiStyle = graphModel.getUIStyle();
          
          // This JSP text is loaded before the style checks, so whichever block runs uses it for
          // its first entry.
          msg = Messages.getString(ResourceDependencyAnalysisJob.class, "jsp.legend.text");
          //add nodes
          if(uiStyle == 2) {
            legend.placeLegendEntry(JSPNode.class, "icons/legend/jspFile.png", msg);
            msg = Messages.getString(ResourceDependencyAnalysisJob.class, "js.legend.text");
            legend.placeLegendEntry(JSNode.class, "icons/legend/jsFile.png", msg);
            msg = Messages.getString(ResourceDependencyAnalysisJob.class, "css.legend.text");          
            legend.placeLegendEntry(CSSNode.class, "icons/legend/cssFile.png", msg);
            msg = Messages.getString(ResourceDependencyAnalysisJob.class, "html.legend.text");       
            legend.placeLegendEntry(HTMLNode.class, "icons/legend/htmlFile.png", msg);
            msg = Messages.getString(ResourceDependencyAnalysisJob.class, "link.legend.text");          
            legend.placeLegendEntry(LinkNode.class, "icons/legend/linksFile.png", msg);
          }    
          
         if(uiStyle == 0) {
          	legend.placeLegendEntry(JSPNode.class, "icons/legend/darkRed.gif", msg);
            msg = Messages.getString(ResourceDependencyAnalysisJob.class, "js.legend.text");
            legend.placeLegendEntry(JSNode.class, "icons/legend/darkMagenta.gif", msg);
            msg = Messages.getString(ResourceDependencyAnalysisJob.class, "css.legend.text");          
            legend.placeLegendEntry(CSSNode.class, "icons/legend/paleGreen.gif", msg);
            msg = Messages.getString(ResourceDependencyAnalysisJob.class, "html.legend.text");       
            legend.placeLegendEntry(HTMLNode.class, "icons/legend/darkCyan.gif", msg);
            msg = Messages.getString(ResourceDependencyAnalysisJob.class, "link.legend.text");          
            legend.placeLegendEntry(LinkNode.class, "icons/legend/paleCyan.gif", msg);        
          }

          // The two arrow entries are added for every UI style.
          msg = Messages.getString(ResourceDependencyAnalysisJob.class, "link.dep.text");
          legend.placeLegendEntry("icons/legend/rightContinousBlueArrow.gif", msg);
          msg = Messages.getString(ResourceDependencyAnalysisJob.class, "res.dep.text");
          legend.placeLegendEntry("icons/legend/rightContinousBlackArrow.gif", msg);
          
          sc.setContent(legend);
          
          // Expanding with a minimum size equal to the packed legend size lets the composite fill
          // its space, and scrollbars appear once the space falls below the legend size.
          sc.setExpandHorizontal(true);
          sc.setExpandVertical(true);
          legend.pack();
          sc.setMinSize(legend.getSize());
          
          return sc;
        };
        
        // Returns the integer percentage of the grandparent's width not taken by the legend.
        // Example: container 800 and legend 200 give 100 * 600 / 800 = 75.
        public int getPercent()
        {
          int legendW = legend.getSize().x;
          int x = legend.getParent().getParent().getSize().x;
          
          int percent = 100 * (x - legendW) / x;
          
          return percent;
        }
      };
    }
    
    public boolean hasLegend()
    {
      // Always reports a legend for this graph.
      return true;
    }
    
    public ISelectionListener getSelectionListener() 
    {
      return null;
    }
  }
}

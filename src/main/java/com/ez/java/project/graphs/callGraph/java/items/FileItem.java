/*
 * Turns one workspace file into a call-graph node and queues the work that file implies. process
 * reads the proxy from the entity ID, records the file's project on the builder, and dispatches on
 * the proxy type. Java and JSP files get a FileNode or JspFileNode whose contents a
 * JavaProcessVisitor walks. JS files get a ResourceNode and a ResourceProcessor scan whose JSP
 * references become new FileItems and whose single-type imports become StructureItems, while XHTML
 * files get a ResourceNode scanned for Java classes. Nodes are cached in the shared CallGraph by
 * id, so a file already present is not scanned again.
 */
package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.analysis.db.model.Resource;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxy;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.compiler.api.files.FileType;
import com.ez.java.project.graphs.callGraph.FacesELScanner;
import com.ez.java.project.graphs.callGraph.XHTMLUtils;
import com.ez.java.project.graphs.callGraph.java.CallGraph;
import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.FileNode;
import com.ez.java.project.graphs.callGraph.java.nodes.JspFileNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ResourceNode;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;
import com.ez.java.project.graphs.callGraph.resources.JSResourceProcessor;
import com.ez.java.project.graphs.callGraph.resources.ResourceProcessor;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.proxy.JSPFileProxy;
import com.ez.workspace.model.segments.EZProjectIDSg;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * wraps a java file
 * 
 * 
 */
public class FileItem extends Item {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n\ufffd\ufffd Copyright Example Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"; // $JL-SI18N$
  private static final Logger L = LoggerFactory.getLogger(FileItem.class);

  /**
   * Supplies the name and project path used for Java and JSP nodes, so setResource must be called
   * before process reaches those branches.
   */
  Resource res;

  @Override
  public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
    // The entity ID must carry an EZProxyIDSg segment; neither the cast nor getProxy is guarded.
    EZProxyIDSg idSg = (EZProxyIDSg) getEZEntityID().getSegment(EZProxyIDSg.class);
    EZProxy proxy = idSg.getProxy();
    IResource resource = proxy.getResource();
    // The builder keeps one project, which every file item processed overwrites.
    cgb.setProject(resource.getProject());

    final int fileType = proxy.getType();
    switch (fileType) {
    case CallNode.JAVA_RESOURCE:
      processJavaOrJspFile(cgb, monitor, resource, FileType.Java);
      break;
    case CallNode.JSP_RESOURCE:
      processJavaOrJspFile(cgb, monitor, resource, FileType.JSP);
      break;
    case CallNode.JS_RESOURCE: {
      JSResourceProcessor jsProc = new JSResourceProcessor(resource);
      processResource(jsProc, resource, CallNode.JS_RESOURCE, cgb, monitor);
      break;

    }
    case CallNode.XHTML_RESOURCE: {
      FacesELScanner elScaner = new FacesELScanner();
      processXHtmlFile(elScaner, resource, CallNode.XHTML_RESOURCE, cgb, monitor);
      break;
    }

    // Any other proxy type produces no node and no caller link.
    default:
      break;
    }

  }

  private void processXHtmlFile(FacesELScanner elScaner, IResource res, int fileType, CallGraphBuilder cgb,
      IProgressMonitor pmonitor) {
    // Progress is split into 100 units, and the scan below consumes 50 of them.
    SubMonitor monitor = SubMonitor.convert(pmonitor,
        Messages.getString(FileItem.class, "task.name", new String[] { res.getName() }), 100); //$NON-NLS-1$

    // The id is the hash of the file's absolute location, so the same file reached from two
    // callers maps to one cached node.
    int id = res.getLocation().toString().hashCode();
    CallGraph cg = cgb.getCg();

    ResourceNode node = cg.getResourceNode(id);
    // A cached node only gains the new caller edge; the file is not scanned again.
    if (node != null) {
      makeCallerLinks(cgb, node);
    } else {
      node = new ResourceNode(id, res, fileType);
      node.setEntityID(entityID);
      makeCallerLinks(cgb, node);
      cg.addResourceNode(node, id);
      XHTMLUtils.searchForJavaClass(elScaner, res, getPrjID(), cgb, node, monitor.newChild(50)); // cit xhtml pentru a gasi clasele java

    }
  }

  private void processJavaOrJspFile(CallGraphBuilder cgb, IProgressMonitor monitor, IResource resource, FileType type) {
    // Name and path come from the res field, while fullFileName comes from the workspace resource
    // passed in.
    final String resName = res.getName();
    final String resPath = res.getPathInProject();
    final String fullFileName = resource.getName();

    CallGraph cg = cgb.getCg();
    FileNode node = null;

    // id keeps its default of -1 until it is set; in that case no cache lookup is made and a new
    // node is always built.
    if (id != -1) {
      node = cg.getFileNode(id);
    }
    if (node != null) {
      // A cached Java or JSP node is returned as is, without being linked to this item's caller,
      // unlike in the resource branches.
      return;
    }

    if (FileType.Java.equals(type)) {
      node = new FileNode(id, resName, fullFileName, resPath);
    } else {
      node = new JspFileNode(id, resName, fullFileName, resPath);
    }
    node.setEntityID(entityID);
    node.setResource(resource);

    // The caller edge, or start-node status when there is no caller, is made before the visitor
    // runs.
    makeCallerLinks(cgb, node);

    // The visitor is rooted at the new node, so the members it finds are attached beneath the
    // file.
    JavaProcessVisitor visitor = new JavaProcessVisitor(node, cgb);
    accept(visitor);
    scheduleVisitorResults(cgb, visitor);
    node.id = id;
    cg.addFileNode(node, id);
  }

  private void processResource(ResourceProcessor rp, IResource res, int fileType, CallGraphBuilder cgb,
      IProgressMonitor pmonitor) {
    // nodul cu resursa
    SubMonitor monitor = SubMonitor.convert(pmonitor,
        Messages.getString(FileItem.class, "task.name", new String[] { res.getName() }), 100); //$NON-NLS-1$

    // Uses the same location-hash id scheme as the XHTML branch, so JS files share the resource
    // node cache.
    int id = res.getLocation().toString().hashCode();
    CallGraph cg = cgb.getCg();

    ResourceNode node = cg.getResourceNode(id);
    if (node != null) {
      makeCallerLinks(cgb, node);
    } else {
      node = new ResourceNode(id, res, fileType);
      node.setEntityID(this.entityID);
      makeCallerLinks(cgb, node);
      cg.addResourceNode(node, id);

      // The processor must run before getJSPResources and getImports are read, since those return
      // what the scan found.
      rp.process(monitor.newChild(50));
      List<String> jspFiles = rp.getJSPResources();
      EZProjectIDSg prjSg = (EZProjectIDSg) getEZEntityID().getSegment(EZProjectIDSg.class);
      EZProxyIDSg idSg = (EZProxyIDSg) getEZEntityID().getSegment(EZProxyIDSg.class);
      for (String file : jspFiles) {
        IResource resource = null;
        // The whole name is appended to the current file's folder, so "inc/a.jsp" is looked up
        // in an inc subfolder beside the current file.
        String[] names = file.split("/");
        // fName is the last path segment, for example "a.jsp" for "inc/a.jsp", and it names the
        // new proxy segment.
        String fName = names[names.length - 1];
        EZProxy proxy = idSg.getProxy();
        IResource r = proxy.getResource();
        IPath path = r.getFullPath();

        if (!names[0].equals("/")) {
          // add the sibling path
          IPath newPath = path.removeLastSegments(1);
          newPath = newPath.append(file);
          IProject prj = prjSg.getEzProject().getProject();
          // The new path is workspace-relative and starts with the project name, so its first
          // segment is dropped before findMember; for example, /P/web/page.jsp with "inc/a.jsp"
          // becomes /P/web/inc/a.jsp and is looked up as web/inc/a.jsp in project P.
          resource = prj.findMember(newPath.removeFirstSegments(1));
        }
        // References that do not resolve to a project member are skipped silently.
        if (resource != null) {
          // Each resolved include becomes a FileItem identified by the project segment plus a
          // JSPFileProxy segment, with the resource node as caller and the same project id.
          Item item = new FileItem();
          EZEntityID entityID = new EZEntityID();
          entityID.addSegment(prjSg);
          JSPFileProxy jspproxy = new JSPFileProxy(resource);
          EZProxyIDSg jspProxyID = new EZProxyIDSg(jspproxy, fName);
          entityID.addSegment(jspProxyID);
          item.setEntityID(entityID);
          item.setCaller(node);
          item.setPrjID(getPrjID());
          cgb.addToProcessing(item);
        }

      }
      //add imports java
      List<String> javaImports = rp.getImports();
      if (javaImports != null) {
        for (String imp : javaImports) {
          // Wildcard imports are skipped, and only imports naming a single type are queued as
          // StructureItems.
          if (!imp.endsWith("*")) {
            StructureItem itm = new StructureItem();
            itm.setQName(imp);
            // Imports hang off this item's caller when one exists, otherwise off the resource
            // node.
            itm.setCaller(caller == null ? node : caller);
            itm.setPrjID(getPrjID());
            cgb.addToProcessing(itm);
          }
        }
      }
    }

  }

  public void setResource(Resource res) {
    this.res = res;

  }

  public Resource getResource() {
    return res;

  }

  @Override
  public void accept(CallItemVisitor visitor) {
    visitor.visitFileItem(this);
  }
}

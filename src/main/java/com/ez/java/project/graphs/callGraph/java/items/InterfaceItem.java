/*
 * Builds or reuses the InterfaceNode for an interface, keyed by id in the shared CallGraph, and
 * links it to the caller. It then walks the interface's members with a JavaProcessVisitor rooted
 * at that node and queues what the visitor finds. Unlike file nodes, a cached interface is visited
 * again on every call, so its members are re-queued each time it is reached.
 */
package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.java.project.graphs.callGraph.java.CallGraph;
import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.InterfaceNode;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * wraps a EzInterface
 * 
 * 
 */
public class InterfaceItem extends ClassItem {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n\ufffd\ufffd Copyright Example Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"; // $JL-SI18N$
  private static final Logger L = LoggerFactory.getLogger(InterfaceItem.class);

  @Override
  public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
    InterfaceNode node = null;
    CallGraph cg = cgb.getCg();
    node = cg.getInterfaceNode(id);
    if (node != null) {
      L.debug("interface {} already processed", name);
      makeCallerLinks(cgb, node);
      if (id > 0) {
        JavaProcessVisitor visitor = new JavaProcessVisitor(node, cgb);
        accept(visitor);
        scheduleVisitorResults(cgb, visitor);
      }
    } else {
      node = new InterfaceNode(id);
      node.setEntityID(entityID);

      node.setPackageName(packName);
      node.setClassName(name);
      node.setFileName(fileName);
      node.setFullFileName(fullFileName);
      node.setFileType(fileType);
      node.setBounds(bounds);
      node.setKind(kind);
      // caller is dereferenced here, so building a new interface node requires a caller to be set,
      // even though makeCallerLinks below also accepts none.
      node.isFromFile = caller.getType() == CallNode.FILE;
      makeCallerLinks(cgb, node);
      cg.addInterfaceNode(id, node);

      // Only positive ids get a member walk; a node with id 0 or -1 is still added to the graph,
      // but without children.
      if (id > 0) {
        JavaProcessVisitor visitor = new JavaProcessVisitor(node, cgb);
        accept(visitor);
        scheduleVisitorResults(cgb, visitor);
      }
    }

  }
}

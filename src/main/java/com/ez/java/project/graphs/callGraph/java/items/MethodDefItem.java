package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.internal.id.EZEntityID;
import com.ez.java.compiler.api.files.FileType;
import com.ez.java.project.graphs.callGraph.java.CallGraph;
import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ClassNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodCallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodDefNode;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * wraps a method
 * 
 * 
 */

public class MethodDefItem extends Item {

  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n\ufffd\ufffd Copyright Example Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"; // $JL-SI18N$
  private static final Logger L = LoggerFactory.getLogger(MethodDefItem.class);

  private Integer classId;
  private String className;
  private String packName;
  String name;

  int methodKind;

  int modifierType;
  int returnedDimension;
  int typeId;

  private List<String> formalParametersType = new ArrayList<String>();
  private int startLine;
  private int endLine;
  private int startCol;
  private int endCol;
  private String fileName;
  private String fullFileName;
  private FileType fileType;
  private int clskind;

  /*
   * (non-Javadoc)
   * 
   * @see com.ez.java.project.graphs.callGraph.java.items.Item#process(com.ez.java.project.graphs.callGraph.java.CallGraphBuilder,
   * org.eclipse.core.runtime.IProgressMonitor)
   */
  @Override
  public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
    L.debug("start processing of methdodDef: {}", name);

    MethodDefNode methodNode = null;
    final CallGraph cg = cgb.getCg();

    // Requires a non-null caller. The new method node takes the caller's entity ID.
    EZEntityID fileEntityId = caller.getEntityID();

    /* se cauta un nod similar daca exista in caller o referinta la methoda apelata */
    CallNode grandParent = findMethodCallNode();

    if (grandParent != null) {
      // The matching call node is detached from the caller's incoming list and reattached below to
      // the definition, so the call points at the method rather than at the class.
      caller.getIncomming().remove(grandParent);
    }

    methodNode = cg.getMethodDefNode(id);

    // A definition already in the graph is only relinked. Its body is not visited again, so each
    // method body is scanned once.
    if (methodNode != null) {
      if (caller != null) {
        cg.connectNodes(methodNode, caller);
      }

      if (grandParent != null) {
        cg.connectNodes(methodNode, grandParent); // conecteaza cu parintele din callegraph
      }
      return;
    }

    methodNode =
        new MethodDefNode(classId, className, name, formalParametersType, startLine, endLine, startCol, endCol, fileName,
            fullFileName, fileType, packName, clskind);

    methodNode.classID = classId;
    methodNode.setEntityID(fileEntityId);

    // leaga de nodul de file
    makeCallerLinks(cgb, methodNode);

    // caller-ul este ClassNode-ul daca exista

    if (caller != null) { // se adauga in clasa definitia metodei
      cg.connectNodes(methodNode, caller);
    }

    // in cantecul apelurilor leaga grandParentul

    if (grandParent != null) {
      cg.connectNodes(methodNode, grandParent); // conecteaza cu parintele din callegraph

      if (caller.getType() == CallNode.CLASS || caller.getType() == CallNode.INTERFACE) {
        // pentru inner class schimba nivelul din parinete
        if (!(((ClassNode) caller).isFromFile)) {
          methodNode.setLevel(grandParent.getLevel());
        }
      }
    }

    // The node is registered before the items for its body are queued.
    cg.addMethodDefNode(methodNode, id);
    JavaProcessVisitor visitor = new JavaProcessVisitor(methodNode, cgb);
    accept(visitor);
    scheduleVisitorResults(cgb, visitor);

  }

  @Override
  public void accept(CallItemVisitor visitor) {
    visitor.visitMethodDefItem(this);
  }

  /**
   * informeaza despre un nou parametru formal
   * 
   * @param position
   *          pozitia
   * @param paramType
   *          tipul
   * @param paramName
   *          numele parametrului
   */
  public void addFormalParameter(int position, String paramType, String paramName) {
    // Positions are 1-based and must arrive in order 1, 2, 3. Position 1 goes to index 0, and a
    // gap makes ArrayList.add throw IndexOutOfBoundsException.
    formalParametersType.add(position - 1, paramType);
  }

  private CallNode findMethodCallNode() {
    CallNode mcNode = null;
    if (caller.getIncomming().size() == 0) {
      return mcNode;
    }
    // daca exista nodul apelat in containerul din care apartine returneaza nodul
    List<CallNode> nodes = caller.getIncomming();
    for (CallNode cn : nodes) {
      if (cn.getType() == CallNode.METHOD_CALL && (caller.getType() == CallNode.CLASS || caller.getType() == CallNode.INTERFACE)) {
        MethodCallNode currentcn = (MethodCallNode) cn;
        // A match needs the same name ignoring case, the same class id, and equal parameter type
        // lists in order. The first match wins, and a null classId throws here.
        if (name.equalsIgnoreCase(currentcn.getName()) && classId.equals(((ClassNode) caller).getClassID())
            && formalParametersType.equals(currentcn.getParamTypes())) {
          mcNode = cn;
          break;
        }
      }
    }

    return mcNode;
  }

  /**
   * @return the classId
   */
  public Integer getClassId() {
    return classId;
  }

  /**
   * @param classId
   *          the classId to set
   */
  public void setClassId(Integer classId) {
    this.classId = classId;
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * @param name
   *          the name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return the methodKind
   */
  public int getMethodKind() {
    return methodKind;
  }

  /**
   * @param methodKind
   *          the methodKind to set
   */
  public void setMethodKind(int methodKind) {
    this.methodKind = methodKind;
  }

  /**
   * @return the modifierType
   */
  public int getModifierType() {
    return modifierType;
  }

  /**
   * @param modifierType
   *          the modifierType to set
   */
  public void setModifierType(int modifierType) {
    this.modifierType = modifierType;
  }

  /**
   * @return the returnedDimension
   */
  public int getReturnedDimension() {
    return returnedDimension;
  }

  /**
   * @param returnedDimension
   *          the returnedDimension to set
   */
  public void setReturnedDimension(int returnedDimension) {
    this.returnedDimension = returnedDimension;
  }

  /**
   * @return the typeId
   */
  public int getTypeId() {
    return typeId;
  }

  /**
   * @param typeId
   *          the typeId to set
   */
  public void setTypeId(int typeId) {
    this.typeId = typeId;
  }

  public void setMethodId(int methID) {
    this.id = methID;
  }

  public int getMethodID() {
    return id;
  }

  public void setStartLine(int startLine) {
    this.startLine = startLine;

  }

  public void setEndLine(int endLine) {
    this.endLine = endLine;

  }

  public void setStartCol(int startCol) {
    this.startCol = startCol;
  }

  public void setEndCol(int endCol) {
    this.endCol = endCol;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;

  }

  public void setFullFileName(String fileName) {
    this.fullFileName = fileName;

  }

  public void setFileType(FileType fileType) {
    this.fileType = fileType;

  }

  public void setClassName(String className) {
    this.className = className;

  }

  public void setPackage(String packName) {
    this.packName = packName;
  }

  public void setClsKind(int clskind) {
    this.clskind = clskind;
  }

  /**
   * @return the clskind
   */
  public int getClskind() {
    return clskind;
  }

}

package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.internal.id.EZEntityID;
import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * implementeaza un element care poate fi procesat. in java fiecare element (clasa, metoda, nume de clasa etc) va reprezenta un asemena element
 * 
 * 
 */
public abstract class Item {
  protected CallNode caller;

  protected EZEntityID entityID;
  /**
   * A value of -1 means no id has been assigned.
   */
  public int id = -1;

  int prjID = -1;
  public int clsId;
  public int blockID;

  public void setEntityID(EZEntityID entityID) {
    this.entityID = entityID;
  }

  public EZEntityID getEZEntityID() {
    return entityID;
  }

  /**
   * proceseaza elementul pentru a gasi calle-ii
   * 
   * @param cgb
   *          graficul de chemari
   * @param monitor
   *          monitor pentru progress
   */
  public abstract void process(CallGraphBuilder cgb, IProgressMonitor monitor);

  /**
   * seteaza nodul de la care a pornit procesarea
   * 
   * @param caller
   *          nodul caller
   */
  public void setCaller(CallNode caller) {
    this.caller = caller;
  }

  /**
   * @return node caller
   */
  public CallNode getCaller() {
    return caller;
  }

  /**
   * adauga nodul in arbore ca node initial daca caller este null, altfel creaza legatura intre node si caller
   * 
   * @param cgb
   * @param node
   */
  protected void makeCallerLinks(CallGraphBuilder cgb, CallNode node) {
    // A null caller makes the node a root of the graph at level 0.
    if (caller == null) {
      cgb.getCg().addStartNode(node);
      node.setLevel(0);
    } else {
      cgb.getCg().connectNodes(node, caller);
    }
  }

  /**
   * planifica procesarea listei din visitor
   * 
   * @param cgb
   * @param visitor
   */
  protected void scheduleVisitorResults(CallGraphBuilder cgb, JavaProcessVisitor visitor) {

    // Every item the visitor collected is handed to the builder's queue. None of them is processed
    // here.
    List toBeProcessed = visitor.getToProcessItems();

    cgb.addToProcessing(toBeProcessed);
  }

  /**
   * @return numele itemului
   */
  public Object getName() {
    // frecevent suprascrisa
    return null;
  }

  /**
   * @return the prjID
   */
  public int getPrjID() {
    return prjID;
  }

  /**
   * @param prjID
   *          the prjID to set
   */
  public void setPrjID(int prjID) {
    this.prjID = prjID;
  }

  public abstract void accept(CallItemVisitor visitor);
}

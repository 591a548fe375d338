package com.ez.java.project.test;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import com.ez.internal.analysis.config.context.NavigatorContext;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.EZAnalysis;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.model.StructureContentProvider;
import com.ez.workspace.model.EZWorkspace;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graph.TSNode;

/** Runs the graph analyses as the navigator actions do, and lists what they draw, for the tests. */
public final class Graphs {

  private Graphs() {
  }

  /** The analysis of that class on the whole project, its input and scope set as the navigator action sets them. */
  public static <T extends EZAnalysis> T analysis(IProject p, Class<T> type) {
    EZWorkspace wk = EZWorkspace.getInstance();
    EZEntityID projID = wk.getProjID(p);
    EZObjectType input = new EZJavaProject();
    input.setEntID(projID);
    input.setName(p.getName());
    input.setContext(NavigatorContext.class);
    // The cast fails with ClassCastException if the implementor is not of the requested class.
    T analysis = type.cast(wk.getSpecificAnalysisType(input, type).getImplementorInstance());
    List<Object> inputs = new ArrayList<>();
    inputs.add(input);
    analysis.setInputs(inputs);
    // The scope holds this project's id alone.
    analysis.setScope(1, Set.of(projID));
    return analysis;
  }

  /** Once a wizard dialog is open, lets fill fill it in, then presses its Finish button. */
  public static void finishWizard(Consumer<WizardDialog> fill) {
    Display display = Display.getDefault();
    // Runs on the UI thread and polls every 100 ms until a wizard shell is open. As long as none
    // appears, it keeps re-arming itself.
    display.asyncExec(new Runnable() {
      @Override
      public void run() {
        for (Shell s : display.getShells()) {
          if (s.getData() instanceof WizardDialog) {
            fill.accept((WizardDialog) s.getData());
            // A Selection event sent straight to the button acts as a click. If no Finish button
            // exists, finish returns null and this throws NullPointerException.
            finish(s).notifyListeners(SWT.Selection, new Event());
            return;
          }
        }
        display.timerExec(100, this);
      }
    });
  }

  /**
   * Depth-first search for the button whose data equals FINISH_ID as an Integer; null if there is
   * none.
   */
  private static Button finish(Composite c) {
    for (Control child : c.getChildren()) {
      if (child instanceof Button && Integer.valueOf(IDialogConstants.FINISH_ID).equals(child.getData())) {
        return (Button) child;
      } else if (child instanceof Composite) {
        Button b = finish((Composite) child);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }

  /** Waits for the job and asserts that it ended well. */
  public static void done(Job job) throws InterruptedException {
    job.join();
    // The status text is the assertion message, so a failing job shows its reason.
    assertTrue(String.valueOf(job.getResult()), job.getResult().isOK());
  }

  /** The graph that the first member (a node or an edge) of the provider's first category is in. */
  public static TSGraph graph(StructureContentProvider provider) {
    // Throws IndexOutOfBoundsException when the tree or its first category is empty.
    GraphInnerElement category = ((GraphInnerElement) provider.getInputTree()).getElems().get(0);
    return category.getElems().get(0).getMember().getOwner();
  }

  /** The nodes' texts, sorted. */
  public static String nodes(TSGraph g) {
    return nodes(g, TSNode::getText);
  }

  /** The nodes as text tells, sorted; those it gives null for are left out. */
  public static String nodes(TSGraph g, Function<TSNode, String> text) {
    // A TreeSet sorts and drops duplicates. Two nodes both named "A" plus one "B" give "[A, B]".
    Set<String> names = new TreeSet<>();
    for (TSNode n : g.nodes()) {
      String s = text.apply(n);
      if (s != null) {
        names.add(s);
      }
    }
    return names.toString();
  }

  /** The edges as "source>target", sorted. */
  public static String edges(TSGraph g) {
    return edges(g, Graphs::edge);
  }

  /** The edges as text tells, sorted; those it gives null for are left out. */
  public static String edges(TSGraph g, Function<TSEdge, String> text) {
    Set<String> names = new TreeSet<>();
    for (TSEdge e : g.edges()) {
      String s = text.apply(e);
      if (s != null) {
        names.add(s);
      }
    }
    return names.toString();
  }

  /** The edge as "source>target". */
  public static String edge(TSEdge e) {
    // An edge from node A to node B gives "A>B".
    return e.getSourceNode().getText() + ">" + e.getTargetNode().getText();
  }

  /** The simple name of the node's class. */
  public static String type(TSNode n) {
    // Throws ClassCastException unless attribute "class_name" holds a Class.
    return ((Class<?>) n.getAttributeValue("class_name")).getSimpleName();
  }

  /** Runs the display's events until done says so, 20 seconds at most. */
  public static void spin(Display display, BooleanSupplier done) throws InterruptedException {
    // Ends when done is true or after 20 s, whichever comes first. A timeout does not fail; the
    // caller must check. It sleeps 10 ms only when no event was waiting.
    for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
      if (!display.readAndDispatch()) {
        Thread.sleep(10);
      }
    }
  }

  /** The first control of that class in the composite, or null. */
  public static Control find(Composite c, Class<? extends Control> type) {
    for (Control child : c.getChildren()) {
      // A child's whole subtree is searched before the child's next sibling.
      Control found = type.isInstance(child) ? child : child instanceof Composite ? find((Composite) child, type) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}

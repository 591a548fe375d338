package com.ez.java.project.graphs.callGraph.java;

import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxy;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.project.graphs.callGraph.java.items.Item;
import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.java.project.utils.Utils;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.change.DirtyStatus;
import com.ez.workspace.change.EZChangingManager;
import com.ez.workspace.preferences.WorkspacePrefUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class builds the call graph. It maintains the start items from where this graph will be
 * generated and provides access to current call graph via {@link #getCg()}.
 * <p>
 */
public class CallGraphBuilder
{
  public static final String COPYRIGHT =
      "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2018.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

  public static final boolean MAKE_CALL_NODES = true;
  protected static final Logger L = LoggerFactory.getLogger(CallGraphBuilder.class);

  /** The queue. */
  private List queue;

  /** The limited. */
  private boolean isLimited = true;

  /** Provides the maximum depth in the call graph that the grapher will traverse. */
  private int levelLimit = 10;

  /** This call graph will contain all the nodes in the call graph. Used by {@link #getCg()} method. */
  private CallGraph cg;

  /** The analysis. */
  private AbstractAnalysis analysis;

  /**
   * Dirty status of the resources the call graph is built from.
   */
  private DirtyStatus dirtyStatus;

  /** The server host. */
  private String serverHost;

  /** The database connection. */
  private Connection conn = null;

  /** The project. */
  private IProject project = null;

  private ClassLoader externalLoader = null;

  /**
   * Stack of expression ids currently being walked; visitedExpression lets items stop on
   * recursion. Each push must be matched by a pop.
   */
  private Stack<Integer> visitedExpressions = new Stack<>();

  private Map<CallNode, List<Item>> itemsWithLimitMap = new HashMap<>();

  /**
   * Instantiates a new call graph builder.
   */
  public CallGraphBuilder()
  {
    this(null);
  }

  /**
   * Instantiates a new call graph builder.
   *
   * @param cg
   *          the cg
   */
  public CallGraphBuilder(CallGraph cg)
  {
    // levels control
    IPreferenceStore store = WorkspacePrefUtils.getPreferenceStore();
    // Preference values override the field defaults (10 levels, limited); an unset int preference
    // gives 0, which blocks every queued item when limiting is on.
    levelLimit = store.getInt("callgraphLimitExceed"); //$NON-NLS-1$
    isLimited = store.getBoolean("callgraphLevelsLimitedPreference"); //$NON-NLS-1$

    // A shared graph can be passed in; otherwise each builder gets its own.
    if (cg == null)
      cg = new CallGraph();
    this.cg = cg;

  }

  public Map<CallNode, List<Item>> getItmsWithLimitMap()
  {
    return itemsWithLimitMap;
  }

  public void pushExpressionId(Integer id)
  {
    visitedExpressions.push(id);
  }

  public int popExpressionId()
  {
    return visitedExpressions.pop();
  }

  public boolean visitedExpression(Integer id)
  {
    return visitedExpressions.contains(id);
  }

  /**
   * Sets the start items from which the call graph is generated.
   * <p>
   *
   * @param startItems
   *          a list, elements of this list are of type {@link Item}
   */
  public void setStartItems(List startItems)
  {
    // Replaces any previous start items rather than adding to them.
    initializeQueue();
    queue.addAll(startItems);
  }

  /**
   * Sets the level limit.
   * <p>
   *
   * @param levelLimit
   *          the new levelLimit - Limits the number of levels in the generated call graph.
   */
  public void setLevelLimit(int levelLimit)
  {
    this.levelLimit = levelLimit;
  }

  /**
   * Sets the limited. true if callgraph is limited, false otherwise
   * <p>
   *
   * @param isLimited
   *          boolean variable
   */
  public void setLimited(boolean isLimited)
  {
    this.isLimited = isLimited;
  }

  private void initializeQueue()
  {
    if (queue != null)
    {
      queue.clear();
    }
    else
      queue = new ArrayList();
  }

  /**
   * Starts build call graph elements from ground zero.
   * <p>
   *
   * @param monitor
   *          the progress monitor
   * @param clearOnlyStartNodes
   *          indicates if all graph needs to be cleared or just the nodes which made that start graph
   * @return true if the build was not canceled
   */
  public boolean start(IProgressMonitor monitor, boolean clearOnlyStartNodes)
  {
    // With clearOnlyStartNodes the limit map is kept, so entries for callers that remain in the
    // graph are not lost.
    cg.clearCallGraph(clearOnlyStartNodes);
    if (!clearOnlyStartNodes)
      itemsWithLimitMap.clear();
    return build(monitor);
  }

  /**
   * Builds a call graph based on set start items by processing the queued items.
   * <p>
   *
   * @param pmonitor
   *          the progress monitor
   * @return true if the build was not canceled
   */
  public boolean build(IProgressMonitor pmonitor)
  {
    SubMonitor monitor = SubMonitor.convert(pmonitor, 100);
    monitor.setTaskName(Messages.getString(CallGraphBuilder.class, "graph.taskName")); //$NON-NLS-1$
    // Without setStartItems nothing was ever queued, so the build counts as finished and not
    // canceled.
    if (queue == null)
      return true;

    // Reset per build: an empty queue means CLEAN_OR_NO_MODEL, otherwise null until items report a
    // status.
    dirtyStatus = null;
    if (queue.isEmpty())
      dirtyStatus = DirtyStatus.CLEAN_OR_NO_MODEL;

    // Cancel is checked before the loop and after each item, never in the middle of processing
    // one.
    boolean canceled = monitor.isCanceled();
    long startTime = System.currentTimeMillis();
    L.debug(new StringBuilder("callgraph started at: ").append(new Date(startTime).toString()).toString()); //$NON-NLS-1$
    L.debug(new StringBuilder("queue size: ").append(queue.size()).toString()); //$NON-NLS-1$
    L.debug(new StringBuilder("isLimited:").append(isLimited).toString()); //$NON-NLS-1$
    if (isLimited)
      L.debug(new StringBuilder("levelLimit:").append(levelLimit).toString()); //$NON-NLS-1$
    try
    {
      // builds the list until there are no more items, or
      // until monitor is canceled
      conn = DBConnection.getConnection(project, serverHost, null);
      while (!queue.isEmpty() && !canceled)
      {
        Item itm = null;
        try
        {
          // Items run from the front; addToQueueFront and addToProcessing push there, so newly
          // found callees are processed depth-first.
          itm = (Item) queue.remove(0);
          L.debug(new StringBuilder("queue item ").append(itm).toString()); //$NON-NLS-1$
          CallNode caller = itm.getCaller();
          int callerLevel = caller == null ? 0 : itm.getCaller().getLevel();
          L.debug(new StringBuilder("callerLevel:").append(callerLevel).toString()); //$NON-NLS-1$
          // when limited and the caller level is not -1, process only
          // if the caller level is smaller than levelLimit
          if (isLimited && callerLevel != -1 && (!isLimited || (callerLevel >= levelLimit)))
          {
            L.debug(
                new StringBuilder("item ").append(itm.getName()).append(" was not processed due to callgraph limit: ") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(callerLevel).append("/").append(levelLimit).toString()); //$NON-NLS-1$
            // Skipped items are kept per caller and the caller is marked incomplete, so the
            // cut-off branch can be expanded later; with no caller, the item is dropped without a
            // record.
            if (caller != null)
            {
              caller.setIncomplete(true);
              List<Item> itemsList = itemsWithLimitMap.get(caller);
              if (itemsList == null)
                itemsList = new ArrayList<>();
              itemsList.add(itm);
              // The put is needed only when the list was just created; putting an existing list
              // again is harmless.
              itemsWithLimitMap.put(caller, itemsList);
            }
          }
          else
          {
            itm.process(this, monitor);
          }
          canceled = monitor.isCanceled();
        }
        catch (Exception e)
        { // limit exception impact to the current item
          L.error(new StringBuilder("error while processing item ").append(itm).toString(), e); //$NON-NLS-1$
        }
      }
    }
    catch (Exception e)
    {
      L.error("Unexpected error.", e);
    }
    finally
    {
      // The connection is closed and cleared even on failure, so it never outlives build().
      if (conn != null)
      {
        try
        {
          conn.close();
        }
        catch (Exception e)
        {
          L.debug("Unexpected error.", e);
        }
        conn = null;
      }
    }

    long endTime = System.currentTimeMillis();
    L.debug(new StringBuilder("callgraph finished at: ").append(new Date(endTime).toString()).toString());
    L.debug(new StringBuilder("total run (miliseconds):").append(endTime - startTime).toString());
    return (!canceled);
  }

  /**
   * Returns the single connection used for all the queue items during a build.
   * <p>
   *
   * @return the connection
   */
  public Connection getDBConnection()
  {
    return conn;
  }

  /**
   * Returns an indication about the status of the call graph, from the perspective of the resources from which it is build. If the returned value
   * would be null then there is no resource based dirty status.
   * <p>
   *
   * @return the current call graph dirty status
   */
  public DirtyStatus getDirtyStatus()
  {
    return dirtyStatus;
  }

  /**
   * Gets the dirty status for an Item, depending on its location.
   * <p>
   *
   * @param item
   *          the item
   */
  private void check4ResourceDirtyStatus(Item item)
  {
    // Once the status is CLEAN_OR_NO_MODEL no resource lookups are done; every link of the
    // id-to-resource chain may be null and then nothing changes.
    if (checkDrityStatusFurther() && item != null)
    {
      EZEntityID id = item.getEZEntityID();
      if (id != null)
      {
        EZProxyIDSg segm = (EZProxyIDSg) id.getSegment(EZProxyIDSg.class);
        if (segm != null)
        {
          EZProxy proxy = segm.getProxy();
          if (proxy != null)
          {
            IResource resource = proxy.getResource();
            if (resource != null)
            {
              DirtyStatus dirtyStatus = EZChangingManager.getManager().checkDirtyTypes4Resource(resource);
              if (dirtyStatus != null)
                updateDirtyStatus(dirtyStatus);
            }
          }
        }
      }
    }
  }

  /**
   * Checks drity status further.
   * <p>
   *
   * @return true, if successful
   */
  private boolean checkDrityStatusFurther()
  {
    boolean result = true;
    if (dirtyStatus != null)
    {
      // if the dirty status is CLEAN_OR_NO_MODEL -> no point to check further
      if (dirtyStatus == DirtyStatus.CLEAN_OR_NO_MODEL)
      {
        result = false;
      }
    }
    return result;
  }

  /**
   * Updates the current call graph dirty status, but only if it is lower than the current one.
   * <p>
   *
   * @param status
   *          the status
   */
  private void updateDirtyStatus(DirtyStatus status)
  {
    // Only a status lower than the current one is kept, so the result tends to the lowest status
    // seen.
    if (status != null && status.lowerThan(dirtyStatus))
      dirtyStatus = status;
  }

  /**
   * Returns the current call graph.
   * <p>
   *
   * @return the current call graph
   */
  public CallGraph getCg()
  {
    return this.cg;
  }

  /**
   * Adds to the front of the processing queue.
   * <p>
   *
   * @param itm
   *          an item to be added to the processing queue
   */
  public void addToQueueFront(Item itm)
  {
    if (itm == null)
    {
      L.error("null item");
      return;
    }
    queue.add(0, itm);
  }

  /**
   * Adds to the processing.
   * <p>
   *
   * @param itm
   *          an item to be added to the processing queue
   */
  public void addToProcessing(Item itm)
  {
    if (itm == null)
    {
      L.error("null item");
      return;
    }
    // Same as addToQueueFront: the item is processed next.
    queue.add(0, itm);

  }

  /**
   * Adds to the processing.
   * <p>
   *
   * @param itms
   *          a list of items to be added to the processing queue
   */
  public void addToProcessing(List itms)
  {
    // corner cases
    List nnitms = new ArrayList();
    Iterator it = itms.iterator();
    while (it.hasNext())
    {
      Object o = it.next();
      if (o != null)
        nnitms.add(o);
      else
        L.error("null item");
    }
    // Non-null items go ahead of the existing queue in their given order, e.g. [a,b] onto [x,y]
    // gives [a,b,x,y].
    List nq = new ArrayList(nnitms.size() + queue.size());
    nq.addAll(nnitms);
    nq.addAll(queue);
    queue.clear();
    queue.addAll(nq);
  }

  public AbstractAnalysis getAnalysis()
  {
    return analysis;
  }

  public void setAnalysis(AbstractAnalysis analysis)
  {
    this.analysis = analysis;
  }

  /**
   * Sets the server host.
   * <p>
   *
   * @param serverHost
   *          the new server host
   */
  public void setServerHost(String serverHost)
  {
    this.serverHost = serverHost;
  }

  /**
   * Sets the project.
   * <p>
   *
   * @param project
   *          the new project
   */
  public void setProject(IProject project)
  {
    this.project = project;
  }

  /**
   * Gets the project.
   * <p>
   *
   * @return the project
   */
  public IProject getProject()
  {
    return project;
  }

  /**
   * Gets the class loader for the external items.
   * <p>
   *
   * @param prj
   *          the current project
   * @return the external class loader
   */
  public ClassLoader getExternalLoader(IProject prj)
  {
    // Built once from the first project given; later calls return the same loader even for another
    // project.
    if (externalLoader == null)
    {
      String externalClasspath = Utils.getExternalClasspath(prj);
      String libClasspath = Utils.getLibClasspath(prj);

      // Lib entries come before external ones, joined by ';'; a missing part leaves an empty
      // entry, which File turns into a path relative to the working directory.
      String allClasspath = new StringBuilder(libClasspath != null ? libClasspath : "") //$NON-NLS-1$
          .append(";") //$NON-NLS-1$
          .append(externalClasspath != null ? externalClasspath : "") //$NON-NLS-1$
          .toString();
      String[] jars = allClasspath.split(";"); //$NON-NLS-1$
      List<URL> urls = new ArrayList<URL>();
      for (int i = 0; i < jars.length; i++)
      {
        try
        {
          // A path that cannot become a URL is left out and the rest are still used.
          urls.add(new File(jars[i]).toURI().toURL());
        }
        catch (MalformedURLException e)
        {
          e.printStackTrace();
        }
      }
      externalLoader = new URLClassLoader(urls.toArray(new URL[] {}));
    }
    return externalLoader;
  }
}

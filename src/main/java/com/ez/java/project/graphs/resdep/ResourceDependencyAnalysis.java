/*
 * Runs a resource dependency analysis over HTML and JSP resources, either on selected files or on
 * a whole project. setInputs turns the incoming input types into the inputs list and also collects
 * resource names, project names and the server host and port. For a project input, filterInputs
 * opens a wizard on the UI thread so the user can choose the resources; it replaces the inputs
 * with that choice and records whether every available resource was chosen. getJob and makeID give
 * the job and the identity the base analysis works with, and equals compares two analyses by their
 * inputs and the elements of their scope.
 */
package com.ez.java.project.graphs.resdep;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxy;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.internal.utils.Utils;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.reports.PrepareJavaReportWizard;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.dialog.filtereddialog.AbstractSelectionWizard;
import com.ez.workspace.analysis.dialog.filtereddialog.IListElementResource;
import com.ez.workspace.analysis.dialog.filtereddialog.SelectResourcesPage;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.AnalysisIDSegment;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.ez.workspace.utils.EclipseProjectsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkingSet;

public class ResourceDependencyAnalysis extends AbstractAnalysis
{
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n" + //$NON-NLS-1$
                                         "5737-B16\n" + //$NON-NLS-1$
                                         "\ufffd\ufffd Copyright Sample Vendor 2003, 2016.\n" + //$NON-NLS-1$
                                         "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
                                         "restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$
  /**
   * Fetched from the workspace on first use and reused after that.
   */
  protected ResourceDependencyAnalysisJob job = null;
  /**
   * Written only by filterInputs when the wizard is not cancelled; it stays false otherwise.
   */
  private boolean allResourcesTaken = false;

  public ResourceDependencyAnalysis()
  {
    // Puts this analysis's job in the graph job group.
    addContextValue("JOB_BELONGS_TO", "GRAPH_JOB");
  }

  protected AbstractAnalysisJob getJob(EZEntityID id)
  {
    if (null == job)
    {
      EZWorkspace wk = EZWorkspace.getInstance();
      // The workspace hands out the job for this ID and job class; the cast requires it to be a
      // ResourceDependencyAnalysisJob.
      job = (ResourceDependencyAnalysisJob) wk.getJob(id, ResourceDependencyAnalysisJob.class);
    }
    // Re-links the job to this analysis on every call, so a reused job points at the analysis that
    // asked for it last.
    job.setAnalysis(this);
    return job;
  }

  protected EZEntityID makeID()
  {
    // The ID holds a single analysis segment built from this instance.
    EZEntityID id = new EZEntityID();
    AnalysisIDSegment sg = new AnalysisIDSegment(this);
    id.addSegment(sg);
    return id;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setInputs(List inputs)
  {
    // Replaces any earlier inputs instead of adding to them; elements that are not EZObjectType
    // are dropped.
    this.inputs = new ArrayList<>();
    Iterator iIt = inputs.iterator();
    while (iIt.hasNext())
    {
      Object o = iIt.next();
      EZEntityID entityID;

      if (o instanceof EZObjectType)
      {
        EZObjectType objType = (EZObjectType) o;
        // Project inputs are kept whole so filterInputs can see them, while every other input is
        // reduced to its entity ID.
        if (o instanceof EZProjectInputType) this.inputs.add(objType);
        else this.inputs.add(objType.getEntID());
        entityID = objType.getEntID();
        EZProxyIDSg proxySG = (EZProxyIDSg) entityID.getSegment(EZProxyIDSg.class);
        // Only resource inputs have a proxy segment. Their resource name goes into inpSet with its
        // extension removed by Utils.removeExtension.
        if (null != proxySG)
        {
          EZProxy proxy = proxySG.getProxy();
          String resourceName = proxy.getResourceName();
          resourceName = Utils.removeExtension(resourceName);
          inpSet.add(resourceName);
        }
        if (null == entityID) continue;
        EZProjectIDSg prgSg = (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);
        IProject prj = prgSg.getEzProject().getProject();
        String prjName = prj.getName();
        inpProjNameSet.add(prjName);
        // A project input adds no resource name, so the project name stands in for it in inpSet
        // when nothing else was added.
        if (inpSet.isEmpty()) inpSet.add(prjName);
        // Server host and port come from the project of the first input processed and are not
        // reset by later inputs.
        if (null == this.serverHost)
        {
          this.serverHost = EclipseProjectsUtils.getProjectServer(prj);
          this.serverPort = EclipseProjectsUtils.getProjectServerPort(prj, this.serverHost);
        }
      }
    }
  }

  @Override
  public String getLabelType()
  {
    return Messages.getString(ResourceDependencyAnalysis.class, "properties.column.name");
  }

  protected AnalysisType getAnalysisType()
  {
    return AnalysisType.RES_DEPENDENCY_ANALYSIS;
  }

  public boolean scopeIsShared()
  {
    boolean scopeIsShared = com.ez.workspace.mu.client.Utils.scopeShared(this.inputs);
    return scopeIsShared;
  }

  /**
   * Returns true only when the user cancelled the wizard. It returns false without opening a
   * wizard when the inputs are missing, empty or do not start with a project input, and also after
   * a completed selection.
   */
  protected boolean filterInputs()
  {
    boolean result = false;

    // the selection wizard is only shown for a project input
    if (inputs == null || inputs.isEmpty() || !(inputs.get(0) instanceof EZProjectInputType))
    {
      return result;
    }

    EZProjectInputType projectInput = (EZProjectInputType) inputs.get(0);
    EZEntityID entityID = projectInput.getEntID();
    EZProjectIDSg projectSg = (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);
    // The project segment must hold a JavaProject, since the wizard gets it as its "ezProject"
    // data.
    JavaProject project = (JavaProject) projectSg.getEzProject();

    // create wizard
    AbstractSelectionWizard wizard = null;
    if (wizard == null)
    {
      wizard = new PrepareJavaReportWizard();
      String wizardName = Messages.getString(ResourceDependencyAnalysis.class, "wizzard.title");

      List<IListElementResource> inputsList = new ArrayList<IListElementResource>();

      // The wizard starts with an empty input list; the resources it offers come from the project
      // and the filters set below.
      wizard.setInputs(inputsList);
      wizard.putData("ezProject", project);

      String pageTitle = Messages.getString(ResourceDependencyAnalysis.class, "wizard.resourcePage.title");
      String pageDesc = Messages.getString(ResourceDependencyAnalysis.class, "wizard.resourcePage.description");
      SelectResourcesPage selectProgramsPage = new SelectResourcesPage("selection page", pageTitle, pageDesc);

      List<String> abapExtensions = new ArrayList<String>();
      abapExtensions.add("html");

      List<String> xmlExtensions = new ArrayList<String>();

      xmlExtensions.add("jsp");

      // resource kinds: 13 = HTML, 11 = JSP
      Map<Integer, List<String>> filters = new HashMap<Integer, List<String>>();
      // These kinds match the resource types that ResDependencyNavigatorDelegate accepts, so the
      // wizard offers the same kinds of files that enable the action.
      filters.put(13, abapExtensions);
      filters.put(11, xmlExtensions);

      selectProgramsPage.setFilters(filters);

      wizard.setWindowTitle(wizardName);
      wizard.addPage(selectProgramsPage);
    }

    final AbstractSelectionWizard wiz = wizard;

    // open wizard here
    Display.getDefault().syncExec(new Runnable()
    {
      @Override
      public void run()
      {
        Shell shell = new Shell(0);
        WizardDialog dialog = new WizardDialog(shell, wiz);
        dialog.create();
        dialog.open();
      }
    });

    if (wizard.isCanceled())
    {
      // the cancel button has been pressed.
      result = true;
    }
    else
    {
      // The user's selection, returned as the wizard's "entityIDs" data, becomes the new inputs.
      this.inputs = (List) wizard.getData("entityIDs");
      List allAvailableResources = wizard.getInputList();
      List resourcesToAnalyse = (List) wizard.getData("outputList");
      // Compares only counts, so if the wizard offered 5 resources and 5 were chosen, this is
      // true.
      allResourcesTaken = allAvailableResources.size() == resourcesToAnalyse.size();
    }

    return result;
  }

  /**
   * Returns true if all the resources were taken
   */
  public boolean isAllResourcesTaken()
  {
    return allResourcesTaken;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (!(obj instanceof ResourceDependencyAnalysis)) return false;

    ResourceDependencyAnalysis other = (ResourceDependencyAnalysis) obj;

    List list = other.inputs;
    // Inputs are compared first, element by element in list order.
    boolean ret = inputs.equals(list);
    if (ret)
    {

      IWorkingSet[] otherScope = other.getScope();
      // Scopes of different length make the analyses unequal.
      ret = scope.length == otherScope.length;
      if (ret)
      {
        // Each scope is flattened into one list of working-set elements in scope order, skipping
        // sets that have no elements. Two scopes that each hold one working set containing the
        // same project give equal lists.
        List prj1 = new ArrayList();
        for (int i = 0; i < scope.length; ++i)
        {
          IWorkingSet ws = scope[i];
          IAdaptable[] adapts = ws.getElements();
          if (adapts != null) prj1.addAll(Arrays.asList(adapts));
        }
        List prj2 = new ArrayList();
        for (int i = 0; i < otherScope.length; ++i)
        {
          IWorkingSet ws = otherScope[i];
          IAdaptable[] adapts = ws.getElements();
          if (adapts != null) prj2.addAll(Arrays.asList(adapts));
        }
        ret = prj1.equals(prj2);
        return ret;
      }
    }
    return ret;
  }
}

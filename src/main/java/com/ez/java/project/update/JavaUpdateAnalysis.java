/*
 * Ties the Java update analysis to its analysis type and supplies the job that runs it. The static
 * block sets the inherited type when the class loads, and getJob fetches the workspace's
 * JavaUpdateJob for the given id and links it back to this analysis before returning it.
 */
package com.ez.java.project.update;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.update.GenericUpdateAnalysis;

/**
 * Analysis to run update on Java project.
 *
 */
public class JavaUpdateAnalysis extends GenericUpdateAnalysis<JavaUpdateJob> {
  /** Copyright marker. */
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor Inc.\n" //$NON-NLS-1$
      + "5737-B16\n" //$NON-NLS-1$
      + "\ufffd\ufffd Copyright Example Vendor Inc. 2003, 2016.\n" //$NON-NLS-1$
      + "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
      + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"; //$NON-NLS-1$

  static {
    // Runs once at class load, before any instance exists, so the type is already set by the time
    // getJob can be called.
    type = AnalysisType.JAVA_UPDATE_ANALYSIS;
  }

  @Override
  protected AbstractAnalysisJob getJob(EZEntityID id) {
    JavaUpdateJob job = null;
    EZWorkspace wk = EZWorkspace.getInstance();
    job = wk.getJob(id, JavaUpdateJob.class);
    // Binding the job to this analysis instance lets the job work with the analysis that requested
    // it.
    job.setAnalysis(this);
    return job;
  }
}

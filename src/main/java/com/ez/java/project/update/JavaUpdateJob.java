package com.ez.java.project.update;

import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.internal.Messages;
import com.ez.workspace.update.UpdateJob;

/**
 * Java Update job.
 *
 */
public class JavaUpdateJob extends UpdateJob {
  /** Copyright marker. */
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor Inc.\n" //$NON-NLS-1$
      + "5737-B16\n" //$NON-NLS-1$
      + "\ufffd\ufffd Copyright Example Vendor Inc. 2003, 2016.\n" //$NON-NLS-1$
      + "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
      + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"; //$NON-NLS-1$

  /**
   * @param name
   *          name of the job
   * @param waitObject
   *          wait object
   */
  public JavaUpdateJob(String name, Object waitObject) {
    super(name, waitObject);
  }

  /**
   * @param id
   *          id
   */
  public JavaUpdateJob(EZEntityID id) {
    super(id);
  }

  @Override
  public String getPluginID() {
    // Plugin id used by the update job; it must match the plugin id logged with by
    // EZJavaProjectLogUtil.
    return "com.ez.java.project"; //$NON-NLS-1$
  }

  @Override
  public String getBuilderID() {
    // Builder id of this plugin's Java builder, returned to the update job.
    return "com.ez.java.project.ezjavabuilder"; //$NON-NLS-1$
  }

  @Override
  public String getMessage(String id, Object[] args) {
    // Message lookup goes through this class, so message keys resolve against this job's entries.
    return Messages.getString(JavaUpdateJob.class, id, args);
  }

  /**
   * Specific implementation.
   *
   * @return {@link EZJavaProject}
   */
  @Override
  protected EZProjectInputType getProjectType() {
    // A fresh Java project input each call, marking the update as applying to Java projects.
    return new EZJavaProject();
  }

}

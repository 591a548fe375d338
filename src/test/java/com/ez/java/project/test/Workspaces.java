package com.ez.java.project.test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/** Real workspace projects and files for the tests. */
public final class Workspaces {

  private Workspaces() {
  }

  /** A new open project of that name (an old one of the same name is deleted first). */
  public static IProject project(String name) throws CoreException {
    IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    if (p.exists()) {
      // Force, and the old contents on disk go too, so each test starts with an empty project.
      p.delete(true, true, null);
    }
    p.create(null);
    p.open(null);
    return p;
  }

  /** Writes a file, creating its folders. */
  public static IFile file(IProject project, String path, String text) throws CoreException {
    IFile f = project.getFile(path);
    // Walks up only through missing folders and stops at the project or at an existing folder.
    for (org.eclipse.core.resources.IContainer c = f.getParent(); c instanceof IFolder && !c.exists(); c = c.getParent()) {
      mkdirs((IFolder) c);
    }
    ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    if (f.exists()) {
      // force true writes even when the file is out of sync with disk; no local history is kept.
      f.setContents(in, true, false, null);
    } else {
      f.create(in, true, null);
    }
    return f;
  }

  private static void mkdirs(IFolder folder) throws CoreException {
    // Parents are created first, because creating a folder under a missing parent fails.
    if (folder.getParent() instanceof IFolder && !folder.getParent().exists()) {
      mkdirs((IFolder) folder.getParent());
    }
    folder.create(true, true, null);
  }
}

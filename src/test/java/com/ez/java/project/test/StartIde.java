package com.ez.java.project.test;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts the Eclipse IDE workbench (org.eclipse.ui.ide.workbench) with the plug-in installed, from the jars on the
 * java class path (ide/start). Argument: the work folder (configuration, workspace).
 */
public final class StartIde {

  private StartIde() {
  }

  public static void main(String[] args) throws Exception {
    Path work = Path.of(args.length > 0 ? args[0] : "target/ide").toAbsolutePath();
    // Only the plug-in's libraries are boot-delegated; JUnit is not.
    Map<String, String> p = EclipseBoot.properties(work, EclipseBoot.LIBRARIES, "test-classes");
    p.put("eclipse.application", "org.eclipse.ui.ide.workbench");
    // Unlike the tests, the workbench application runs, and the framework shuts down when it
    // returns.
    p.put("eclipse.ignoreApp", "false");
    p.put("osgi.noShutdown", "false");
    EclipseStarter.setInitialProperties(p);
    // Started before run, which blocks until the workbench closes.
    reportBundles();
    // -data names the same folder as osgi.instance.area.
    Object r = EclipseStarter.run(new String[] {"-consoleLog", "-data", work.resolve("workspace").toString(),
        "-nosplash"}, null);
    System.out.println("[ide] application returned " + r);
    EclipseStarter.shutdown();
    // Ends the JVM even while non-daemon threads remain.
    System.exit(0);
  }

  /** Prints, once the workbench had time to come up, the state of the plug-in and any unresolved bundle. */
  private static void reportBundles() {
    Thread t = new Thread(() -> {
      try {
        // A fixed wait. If the framework is already down by then, nothing is printed.
        Thread.sleep(20000);
        BundleContext ctx = EclipseStarter.getSystemBundleContext();
        if (ctx == null) return;
        List<String> bad = Arrays.stream(ctx.getBundles()).filter(b -> b.getState() == Bundle.INSTALLED)
            .map(b -> b.getSymbolicName() + " " + b.getVersion()).collect(Collectors.toList());
        String plugin = Arrays.stream(ctx.getBundles()).filter(b -> "com.ez.java.project".equals(b.getSymbolicName()))
            .map(b -> b.getState() == Bundle.ACTIVE ? "ACTIVE" : "state " + b.getState()).findFirst().orElse("missing");
        System.out.println("[ide] " + ctx.getBundles().length + " bundles, com.ez.java.project " + plugin
            + ", unresolved: " + bad);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }, "ide-bundles");
    // A daemon thread, so it never keeps the JVM alive.
    t.setDaemon(true);
    t.start();
  }
}

package com.ez.java.project.test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.manipulation.Filterable;
import org.junit.runner.manipulation.InvalidOrderingException;
import org.junit.runner.manipulation.NoTestsRemainException;
import org.junit.runner.manipulation.Orderable;
import org.junit.runner.manipulation.Orderer;
import org.junit.runner.manipulation.Sorter;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.wiring.BundleWiring;

/**
 * JUnit 4 runner that runs a test class inside a headless Equinox framework.
 *
 * <p>Use as {@code @RunWith(InEclipse.class)} on a class in a test fragment ({@code src/test/resources/META-INF/MANIFEST.MF}
 * with {@code Fragment-Host: <plug-in>}). Once per JVM it boots Equinox from the Surefire class path (every jar with a
 * {@code Bundle-SymbolicName}), installs {@code target/classes} as the plug-in and {@code target/test-classes} as its
 * fragment, then loads the test class again by name through the plug-in bundle and hands that class to a normal
 * {@link BlockJUnit4ClassRunner}. Test bodies therefore see the plug-in's classes and the Eclipse API as bundle
 * classes, without reflection.
 *
 * <p>System properties (all optional): {@code inEclipse.work} (work folder, default {@code target/in-eclipse}, wiped
 * at every boot), {@code inEclipse.bootdelegation} (packages of plain jars that bundles load from the class path),
 * {@code inEclipse.debug=true} (print the bundle list).
 */
public class InEclipse extends Runner implements Filterable, Orderable {

  /**
   * Plain (non-OSGi) jars reach the bundles through boot delegation. Note that Equinox matches "p.*" only against
   * sub-packages of p, so the package itself must be listed too (org.junit.Test lives in package org.junit).
   */
  static final String DEFAULT_BOOTDELEGATION =
      "org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*," + EclipseBoot.LIBRARIES;

  private final Runner delegate;

  public InEclipse(Class<?> testClass) throws InitializationError {
    Class<?> inOsgi;
    try {
      // The first test class boots Equinox; every later class reuses the same framework.
      Bundle host = Equinox.hostOf(testClass);
      // This is a second Class, distinct from testClass (loaded by the app class loader). Only
      // this one sees the plug-in and Eclipse as bundle classes.
      inOsgi = host.loadClass(testClass.getName());
      ClassLoader expected = host.adapt(BundleWiring.class).getClassLoader();
      // A boot-delegated test package would hand back the class path copy. This check reports that
      // plainly instead of letting cast errors show up inside the tests.
      if (inOsgi.getClassLoader() != expected) {
        throw new IllegalStateException(testClass.getName() + " was loaded by " + inOsgi.getClassLoader()
            + ", not by bundle " + host.getSymbolicName() + " (is it boot-delegated?)");
      }
    } catch (Exception | LinkageError e) {
      // Linkage errors from missing classes are wrapped too, so JUnit fails this class only.
      throw new InitializationError(e);
    }
    delegate = new BlockJUnit4ClassRunner(inOsgi);
  }

  @Override
  public Description getDescription() {
    return delegate.getDescription();
  }

  @Override
  public void run(RunNotifier notifier) {
    delegate.run(notifier);
  }

  @Override
  public void filter(Filter filter) throws NoTestsRemainException {
    // Filtering, sorting and ordering are forwarded so that test selection from IDE or Surefire
    // reaches the inner runner.
    filter.apply(delegate);
  }

  @Override
  public void sort(Sorter sorter) {
    sorter.apply(delegate);
  }

  @Override
  public void order(Orderer orderer) throws InvalidOrderingException {
    orderer.apply(delegate);
  }

  /** The one Equinox instance of this JVM. */
  static final class Equinox {
    /**
     * Static, so there is one per JVM. hostOf is synchronized, so test classes created in parallel
     * boot it once.
     */
    private static BundleContext context;
    private static Throwable bootFailure;

    /** Boots Equinox if needed and returns the bundle hosting the fragment that holds {@code testClass}. */
    static synchronized Bundle hostOf(Class<?> testClass) throws Exception {
      // A failed boot is remembered. Later classes fail at once with the first cause attached,
      // rather than booting again over a half-started framework.
      if (bootFailure != null) throw new IllegalStateException("Equinox failed to boot (see first test class)", bootFailure);
      if (context == null) {
        try {
          context = boot();
        } catch (Exception | Error e) {
          bootFailure = e;
          throw e;
        }
      }
      // This is target/test-classes, whose manifest declares the fragment's host.
      Path testDir = Path.of(testClass.getProtectionDomain().getCodeSource().getLocation().toURI());
      Manifest mf = EclipseBoot.manifest(testDir);
      String hostName = mf == null ? null : mf.getMainAttributes().getValue("Fragment-Host");
      if (hostName == null) {
        throw new IllegalStateException(testDir + "/META-INF/MANIFEST.MF must declare Fragment-Host: <plug-in>");
      }
      // Strips directives such as ";bundle-version=...".
      hostName = hostName.split(";")[0].trim();
      for (Bundle b : context.getBundles()) {
        if (hostName.equals(b.getSymbolicName())) {
          // A host that is still INSTALLED did not resolve.
          if ((b.getState() & (Bundle.INSTALLED | Bundle.UNINSTALLED)) != 0) {
            b.start(Bundle.START_TRANSIENT); // throws a BundleException that explains the missing requirement
          }
          return b;
        }
      }
      throw new IllegalStateException("plug-in " + hostName + " is not installed; bundles: " + describe(context));
    }

    private static BundleContext boot() throws Exception {
      long t0 = System.nanoTime();
      Path work = Path.of(System.getProperty("inEclipse.work", "target/in-eclipse")).toAbsolutePath();
      // The workspace is wiped as well, so no project carries over from an earlier run.
      deleteTree(work); // fresh configuration and instance area on every run
      Files.createDirectories(work);
      String bootDelegation = System.getProperty("inEclipse.bootdelegation", DEFAULT_BOOTDELEGATION);
      Map<String, String> p = EclipseBoot.properties(work, bootDelegation, null);
      // No application is launched; noShutdown keeps the framework up after startup returns.
      p.put("eclipse.ignoreApp", "true");
      p.put("osgi.noShutdown", "true");
      EclipseStarter.setInitialProperties(p);
      BundleContext ctx = EclipseStarter.startup(new String[0], null);

      // The framework is stopped when the JVM ends, since no test stops it.
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
        try {
          EclipseStarter.shutdown(); // stops all bundles (~75 ms); core.resources closes the workspace, no full save
        } catch (Exception e) {
          e.printStackTrace();
        }
      }, "InEclipse-shutdown"));

      // Bundles still INSTALLED after startup could not resolve; they are listed in the boot
      // message.
      List<String> unresolved = Arrays.stream(ctx.getBundles()).filter(b -> b.getState() == Bundle.INSTALLED)
          .map(b -> b.getSymbolicName() + " " + b.getVersion()).collect(Collectors.toList());
      // Boot counts as failed unless core.resources is ACTIVE and has registered IWorkspace.
      Bundle resources = Arrays.stream(ctx.getBundles())
          .filter(b -> "org.eclipse.core.resources".equals(b.getSymbolicName())).findFirst().orElse(null);
      if (resources == null || resources.getState() != Bundle.ACTIVE
          // ask core.resources' own context: the system bundle's class loader (the app class loader) has its own
          // copy of IWorkspace from the class path, so a system-context lookup filters the service out
          || resources.getBundleContext().getServiceReference("org.eclipse.core.resources.IWorkspace") == null) {
        throw new BundleException("org.eclipse.core.resources did not open the workspace; unresolved bundles: "
            + unresolved + "; bundles: " + describe(ctx));
      }
      System.out.printf("[InEclipse] Equinox booted in %d ms: %d bundles, unresolved %s, workspace %s%n",
          (System.nanoTime() - t0) / 1_000_000, ctx.getBundles().length, unresolved, work.resolve("workspace"));
      return ctx;
    }

    private static String describe(BundleContext ctx) {
      return Arrays.stream(ctx.getBundles()).map(b -> b.getSymbolicName() + "=" + state(b.getState()))
          .collect(Collectors.joining(", "));
    }

    private static String state(int s) {
      switch (s) {
        case Bundle.INSTALLED: return "INSTALLED";
        case Bundle.RESOLVED: return "RESOLVED";
        case Bundle.STARTING: return "STARTING";
        case Bundle.ACTIVE: return "ACTIVE";
        case Bundle.STOPPING: return "STOPPING";
        // Covers UNINSTALLED and any other value.
        default: return "UNINSTALLED";
      }
    }

    private static void deleteTree(Path dir) throws IOException {
      if (!Files.exists(dir)) return;
      try (Stream<Path> walk = Files.walk(dir)) {
        // Reverse order puts "a/b/c" before "a/b" before "a", so every entry is deleted before its
        // folder.
        for (Path f : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
      }
    }
  }
}

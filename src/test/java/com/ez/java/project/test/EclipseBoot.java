package com.ez.java.project.test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

/**
 * The framework properties that boot Equinox from the Maven-resolved jars on the java class path, with the plug-in
 * (target/classes) installed: every jar with a Bundle-SymbolicName becomes a bundle, the plug-in's plain libraries
 * are handed on by boot delegation, and the batik jars that Eclipse's CSS engine requires are wrapped into the one
 * folder bundle org.apache.batik.css. Shared by the test runner ({@link InEclipse}) and the IDE start
 * ({@link StartIde}).
 */
public final class EclipseBoot {

  /** The plug-in's plain libraries; Equinox matches "p.*" only below p, so p itself is listed too. */
  static final String LIBRARIES = "net.sf.jasperreports.*,org.exolab.castor.*,org.castor.*,javax.json,javax.json.*,"
      + "org.slf4j,org.slf4j.*,org.apache.commons.io,org.apache.commons.io.*,org.apache.batik.util,"
      + "com.orientechnologies.*,com.tinkerpop.*,org.h2,org.h2.*,javax.lang.model,javax.lang.model.*,javax.annotation.processing,javax.tools,org.apache.jasper,org.apache.jasper.*,"
      + "org.apache.tomcat,org.apache.tomcat.*,org.apache.juli,org.apache.juli.*,org.apache.el,org.apache.el.*,"
      + "javax.servlet,javax.servlet.*,javax.el";

  /** Start levels of the bundles that must be active; everything else is installed at level 4 (lazy ones lazily). */
  static final Map<String, String> START = Map.of(
      "org.eclipse.equinox.common", "@2:start",
      "org.apache.felix.scr", "@2:start",
      "org.eclipse.equinox.event", "@2:start",
      "org.eclipse.core.contenttype", "@3:start",
      "org.eclipse.core.runtime", "@4:start",
      "org.eclipse.core.resources", "@4:start", // opens the workspace once SCR and content types are up
      "com.ez.java.project", "@4:start");

  /** Maven Central jars without OSGi headers that Eclipse's CSS engine needs as bundle org.apache.batik.css. */
  static final List<String> BATIK_WRAP = List.of("batik-css-", "batik-util-", "batik-i18n-", "batik-constants-",
      "batik-shared-resources-", "xmlgraphics-commons-", "xml-apis-ext-");

  private EclipseBoot() {
  }

  /**
   * @param work configuration, instance (workspace) and user areas
   * @param bootDelegation packages loaded from the java class path
   * @param skip class path entries (ending) that are not installed
   */
  static Map<String, String> properties(Path work, String bootDelegation, String skip) throws IOException {
    // Each boot-delegation package becomes a jar path prefix: "org.h2.*" and "org.h2" both give
    // "org/h2/", and "javax.json" gives "javax/json/". A prefix also matches sub-folders, so
    // "org/slf4j/" catches org.slf4j.helpers too.
    List<String> stems = Arrays.stream(bootDelegation.split(","))
        .map(s -> s.trim().replace(".*", "").replace('.', '/') + "/").collect(Collectors.toList());
    List<String> bundles = new ArrayList<>();
    List<Path> toWrap = new ArrayList<>();
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      // Blank entries are ignored. StartIde passes "test-classes" as skip, so the test fragment is
      // never installed in the IDE.
      if (entry.isBlank() || (skip != null && entry.endsWith(skip))) continue;
      Path p = Path.of(entry).toAbsolutePath();
      // A jar or a class folder without a manifest counts as a plain jar below.
      Manifest mf = manifest(p);
      String bsn = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
      if (bsn == null) {
        String name = p.getFileName().toString();
        if (BATIK_WRAP.stream().anyMatch(name::startsWith)) toWrap.add(p);
        continue; // plain jar: only reachable by boot delegation
      }
      // Directives such as ";singleton:=true" are cut off, because START is keyed by the bare
      // symbolic name.
      bsn = bsn.split(";")[0].trim();
      if (bsn.equals("org.eclipse.osgi")) continue; // the framework itself, on the class path
      // Only jar files are checked. A bundle jar holding any class under a boot-delegated package
      // is left out, so those classes come from the class path alone. Folders such as
      // target/classes always stay bundles.
      if (Files.isRegularFile(p) && containsAny(p, stems)) continue; // served by boot delegation instead
      // The suffix, e.g. "@2:start", sets start level and activation. An empty suffix takes the
      // default level 4 set below.
      bundles.add("reference:file:" + p + START.getOrDefault(bsn, ""));
    }
    // All batik jars together make one bundle, added only if at least one was found. It lives
    // under work, so it is rebuilt whenever work is wiped.
    if (!toWrap.isEmpty()) bundles.add("reference:file:" + wrapBatik(toWrap, work.resolve("wrapped/org.apache.batik.css")));

    Map<String, String> p = new HashMap<>();
    p.put("osgi.bundles", String.join(",", bundles));
    p.put("osgi.bundles.defaultStartLevel", "4");
    // Level 6 lies above every level in START and the default 4, so every bundle marked to start
    // reaches its level.
    p.put("osgi.startLevel", "6");
    p.put("osgi.install.area", work.toUri().toString());
    p.put("osgi.configuration.area", work.resolve("configuration").toUri().toString());
    p.put("osgi.instance.area", work.resolve("workspace").toUri().toString());
    p.put("osgi.user.area", work.resolve("user").toUri().toString());
    // Cached bundle state from an earlier run is dropped, so changed jars and folders are read
    // again.
    p.put("osgi.clean", "true");
    p.put("eclipse.consoleLog", "true");
    p.put("osgi.framework.useSystemProperties", "false");
    // Bundles' parent loader is the application class loader, the one that holds the
    // boot-delegated plain jars.
    p.put("osgi.parentClassloader", "app");
    p.put("org.osgi.framework.bootdelegation", bootDelegation);
    // EclipseStarter defaults this to true: a class missing from a bundle's wiring would then silently be loaded
    // from the class path (where all Eclipse jars sit too), hiding a missing Require-Bundle/Import-Package
    p.put("osgi.compatibility.bootdelegation", "false");
    return p;
  }

  /** The manifest of a jar or of a class folder, or null. */
  static Manifest manifest(Path p) throws IOException {
    if (Files.isDirectory(p)) {
      Path mf = p.resolve("META-INF/MANIFEST.MF");
      if (!Files.isRegularFile(mf)) return null;
      try (InputStream in = Files.newInputStream(mf)) {
        return new Manifest(in);
      }
    }
    if (!Files.isRegularFile(p)) return null;
    try (JarFile jar = new JarFile(p.toFile())) {
      return jar.getManifest();
    }
  }

  private static boolean containsAny(Path jar, List<String> stems) throws IOException {
    try (JarFile jf = new JarFile(jar.toFile())) {
      // Stops at the first matching entry; a jar without one is read to its end.
      return jf.stream().anyMatch(e -> stems.stream().anyMatch(s -> e.getName().startsWith(s)));
    }
  }

  /** A folder bundle "org.apache.batik.css" whose Bundle-ClassPath holds the plain jars, exporting their packages. */
  private static Path wrapBatik(List<Path> jars, Path dir) throws IOException {
    Files.createDirectories(dir.resolve("META-INF"));
    // The TreeMap keeps Export-Package sorted by package. putIfAbsent keeps the version of the
    // first jar that holds a package.
    TreeMap<String, String> pkgs = new TreeMap<>();
    List<String> cp = new ArrayList<>();
    for (Path j : jars) {
      Files.copy(j, dir.resolve(j.getFileName()), StandardCopyOption.REPLACE_EXISTING);
      cp.add(j.getFileName().toString());
      // xml-apis-ext packages are exported as 1.3.4; every other wrapped package as 1.18.0, the
      // same as Bundle-Version.
      String ver = j.getFileName().toString().startsWith("xml-apis-ext") ? "1.3.4" : "1.18.0";
      try (JarFile jf = new JarFile(j.toFile())) {
        // Classes in the default package export nothing.
        // "org/apache/batik/css/engine/CSSEngine.class" gives package
        // "org.apache.batik.css.engine".
        jf.stream().map(JarEntry::getName).filter(n -> n.endsWith(".class") && n.contains("/"))
            .map(n -> n.substring(0, n.lastIndexOf('/')).replace('/', '.'))
            .forEach(pk -> pkgs.putIfAbsent(pk, ver));
      }
    }
    String exports = pkgs.entrySet().stream().map(e -> e.getKey() + ";version=\"" + e.getValue() + "\"")
        .collect(Collectors.joining(",\n "));
    Files.writeString(dir.resolve("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\n"
        + "Bundle-ManifestVersion: 2\n"
        + "Bundle-SymbolicName: org.apache.batik.css\n"
        + "Bundle-Version: 1.18.0\n"
        + "Bundle-ClassPath: " + String.join(",\n ", cp) + "\n"
        + "Export-Package: " + exports + "\n"
        + "DynamicImport-Package: *\n");
    return dir;
  }
}

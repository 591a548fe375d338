package com.ez.java.project.test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.spec.SecretKeySpec;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import com.ez.internal.utils.PasswUtil;
import com.ez.internal.utils.Utils;

/**
 * Repository databases for the tests: the SQL Server stand-in keeps them in the framework's work folder (wiped at
 * every boot), projects name them in their database settings, and the first commit's SQL is read from its sources.
 */
public final class Repositories {

  private static final Path SOURCES = Path.of("src/main/java/com/ez/java/project");

  /** A string literal, a comment, a name, or any other character. */
  private static final Pattern TOKEN =
      Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|//[^\n]*|/\\*.*?\\*/|\\s+|([A-Za-z_][\\w.]*)|(.)", Pattern.DOTALL);

  static {
    // H2 sleeps after a wrong password, drawing on secure randomness that may block here for many seconds
    System.setProperty("h2.delayWrongPasswordMin", "0");
    System.setProperty("sqlserver.standin.dir",
        Path.of(System.getProperty("inEclipse.work", "target/in-eclipse"), "sqlserver").toAbsolutePath().toString());
  }

  private Repositories() {
  }

  /** Stores the settings of a repository database on this machine, the password encrypted, in the project. */
  public static void settings(IProject p, String db, String user, String password) throws CoreException {
    String n = p.getName();
    p.setPersistentProperty(Utils.buildProjectSQLHost(n), "repo.example");
    p.setPersistentProperty(Utils.buildProjectSQLPort(n), "1433");
    p.setPersistentProperty(Utils.buildProjectDB(n), db);
    p.setPersistentProperty(Utils.buildProjectSQLUser(n), user);
    p.setPersistentProperty(Utils.buildProjectSQLPassw(n),
        new PasswUtil(new SecretKeySpec(PasswUtil.KDBDEF, "DES")).encrypt(password));
  }

  /** The value of a String constant of a first-commit file (path under com/ez/java/project). */
  public static String constant(String file, String name) throws IOException {
    String src = Files.readString(SOURCES.resolve(file));
    Matcher m = Pattern.compile("String\\s+" + name + "\\s*=").matcher(src);
    if (!m.find()) {
      throw new IllegalArgumentException(name + " not in " + file);
    }
    return expression(file, src, m.end());
  }

  /** The SQL of every prepareStatement(...) call of a first-commit file, in order. */
  public static List<String> prepared(String file) throws IOException {
    String src = Files.readString(SOURCES.resolve(file));
    List<String> result = new ArrayList<>();
    Matcher m = Pattern.compile("prepareStatement\\(").matcher(src);
    while (m.find()) {
      result.add(expression(file, src, m.end()));
    }
    return result;
  }

  /** Joins the string literals and constants of a '+' expression starting at from. */
  private static String expression(String file, String src, int from) throws IOException {
    StringBuilder value = new StringBuilder();
    Matcher t = TOKEN.matcher(src);
    for (int at = from; t.find(at) && t.start() == at; at = t.end()) {
      if (t.group(1) != null) {
        value.append(unescape(t.group(1)));
      } else if (t.group(2) != null) {
        String name = t.group(2);
        value.append(constant(file, name.substring(name.lastIndexOf('.') + 1)));
      } else if (t.group(3) != null && !t.group(3).equals("+")) {
        break;
      }
    }
    return value.toString();
  }

  private static String unescape(String s) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '\\') {
        b.append(c);
        continue;
      }
      c = s.charAt(++i);
      switch (c) {
      case 'n': b.append('\n'); break;
      case 't': b.append('\t'); break;
      case 'r': b.append('\r'); break;
      case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
      default: b.append(c);
      }
    }
    return b.toString();
  }
}

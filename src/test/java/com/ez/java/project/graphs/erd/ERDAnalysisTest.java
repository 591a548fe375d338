/*
 * Draws the entity-relationship diagram of a small shop project. The JPA annotations Entity,
 * ManyToOne and OneToMany are compiled on the fly into a jar placed in the project's lib folder,
 * so the entities meet them as binary types. Three classes use them, the project is built, and the
 * ERD analysis is run on it. Only the two annotated entities become nodes, with one edge per
 * relation, labelled with its kind. Cart refers to Customer without annotations and is not drawn.
 */
package com.ez.java.project.graphs.erd;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.graphs.imports.ImportsContentProvider;
import com.ez.java.project.test.Graphs;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graphicaldrawing.TSEEdge;

@RunWith(InEclipse.class)
public class ERDAnalysisTest {

  /** A jar of the JPA annotations the entities use, compiled here, so that they are binary elements. */
  private static byte[] persistenceJar() throws Exception {
    // A fresh temporary directory holds both the generated sources and the compiled classes.
    Path dir = Files.createTempDirectory("jpa");
    List<String> sources = new ArrayList<>();
    for (String name : new String[] { "Entity", "ManyToOne", "OneToMany" }) {
      Path src = dir.resolve(name + ".java");
      // Each annotation is an empty @interface. Only its package and name matter, since they are
      // what the entities import.
      Files.writeString(src, "package javax.persistence;\npublic @interface " + name + " {}\n");
      sources.add(src.toString());
    }
    // With -d the classes are written under their package path, javax/persistence/Name.class,
    // which is where the jar loop reads them.
    List<String> args = new ArrayList<>(List.of("-d", dir.toString()));
    args.addAll(sources);
    // The system compiler returns 0 on success; the null streams send its messages to the standard
    // streams.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    ByteArrayOutputStream jar = new ByteArrayOutputStream();
    // The stream is closed by try-with-resources before toByteArray, so the jar is complete when
    // its bytes are taken.
    try (JarOutputStream out = new JarOutputStream(jar)) {
      for (String name : new String[] { "Entity", "ManyToOne", "OneToMany" }) {
        out.putNextEntry(new ZipEntry("javax/persistence/" + name + ".class"));
        out.write(Files.readAllBytes(dir.resolve("javax/persistence/" + name + ".class")));
      }
    }
    return jar.toByteArray();
  }

  /**
   * Order refers to its customer by a field (@ManyToOne), Customer to its orders by a getter (@OneToMany of a list):
   * the two entities are nodes, each relation an edge from its owner, labelled with its kind.
   */
  @Test
  public void drawsEntitiesAndTheirRelations() throws Exception {
    IProject p = Workspaces.project("erd");
    Repositories.settings(p, "erd", "sa", "pw");
    Workspaces.file(p, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/>"
        + "<classpathentry kind=\"lib\" path=\"lib\"/></classpath>\n");
    // The lib folder is made first, since the jar file cannot be created without its parent
    // folder.
    p.getFolder("lib").create(true, true, null);
    // The jar goes into lib, which the .classpath lists as a library entry.
    p.getFile("lib/persistence.jar").create(new ByteArrayInputStream(persistenceJar()), true, null);
    Workspaces.file(p, "src/shop/Customer.java", "package shop;\nimport java.util.List;\n"
        + "import javax.persistence.Entity;\nimport javax.persistence.OneToMany;\n"
        + "@Entity\npublic class Customer {\n  private List<Order> orders;\n"
        + "  @OneToMany\n  public List<Order> getOrders() {\n    return orders;\n  }\n}\n");
    Workspaces.file(p, "src/shop/Order.java", "package shop;\n"
        + "import javax.persistence.Entity;\nimport javax.persistence.ManyToOne;\n"
        + "@Entity\npublic class Order {\n  @ManyToOne\n  private Customer customer;\n}\n");
    // Cart has a plain Customer field and no @Entity, so it must appear neither as a node nor as
    // an edge.
    Workspaces.file(p, "src/shop/Cart.java", "package shop;\npublic class Cart {\n  private Customer customer;\n}\n");
    // The nature is added, the auto-build waited for and a full build forced, so both entities are
    // built before the analysis runs.
    ToggleNatureActionTest.toggle(p, "com.ez.java.project.builder.AddNatureAction");
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);

    // as the navigator action runs it once the licence allows it
    ERDAnalysis analysis = Graphs.analysis(p, ERDAnalysis.class);
    analysis.execute();
    // The analysis's job field is waited on before its graph info is read.
    Graphs.done(analysis.job);

    // The first content provider of the job is read as the imports provider, and its graph is the
    // one checked.
    TSGraph g = Graphs.graph((ImportsContentProvider) analysis.job.getGraphInfo().getContentProviders().iterator()
        .next());
    assertEquals("[shop.Customer, shop.Order]", Graphs.nodes(g));
    // Each edge is shown with the text of its first label. Customer>Order is 1:N, from @OneToMany
    // on the getter, and Order>Customer is N:1, from @ManyToOne on the field.
    assertEquals("[shop.Customer>shop.Order 1:N, shop.Order>shop.Customer N:1]",
        Graphs.edges(g, e -> Graphs.edge(e) + " " + ((TSEEdge) e).labels().get(0).getText()));
  }
}

/*
 * Loads a persistence.xml and a web.xml written in the newer jcp namespaces through
 * LoadWebConfigUtils.load, passing each file's location as a URL. It then checks that the parsed
 * models expose the data source, display name and servlet class.
 */
package com.ez.java.project.reports.inventory.webmodel;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.reports.inventory.webmodel.LoadWebConfigUtils.ConfigFileType;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Workspaces;

@RunWith(InEclipse.class)
public class LoadWebConfigUtilsTest {

  /** persistence.xml 2.1 and web.xml 3.1, in the jcp.org namespaces, give their values as in the java.sun.com ones. */
  @Test
  public void readsTheJcpNamespaces() throws Exception {
    IProject p = Workspaces.project("descriptors");
    // The loaded result is cast to the model class that matches the ConfigFileType passed.
    Persistence persistence = (Persistence) LoadWebConfigUtils.load(ConfigFileType.PERSISTENCE, Workspaces.file(p,
        "persistence.xml", "<persistence xmlns=\"http://xmlns.jcp.org/xml/ns/persistence\" version=\"2.1\">"
            + "<persistence-unit name=\"shopPU\"><jta-data-source>jdbc/ShopDS</jta-data-source></persistence-unit>"
            + "</persistence>").getLocationURI().toURL());
    assertEquals("jdbc/ShopDS", persistence.getPersUnits().get(0).getJtaDataSource());
    Web web = (Web) LoadWebConfigUtils.load(ConfigFileType.WEB, Workspaces.file(p, "web.xml",
        "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"><display-name>Shop</display-name>"
            + "<servlet><servlet-name>cart</servlet-name><servlet-class>shop.CartServlet</servlet-class></servlet>"
            + "</web-app>").getLocationURI().toURL());
    assertEquals("Shop", web.getDisplayName());
    // Index 0 is the only servlet the descriptor declares.
    assertEquals("shop.CartServlet", web.getServlets().get(0).getServlet_class());
  }
}

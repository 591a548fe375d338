package com.ez.eclient.service.configuration.waziproxy;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.java.compiler.mem.EZJReferenceContext;
import com.ez.java.compiler.mem.EZJScopeKind;
import com.ez.java.project.builder.EZJavaNature;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.workspace.model.EZWorkspace;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Wazi proxy server, which answers from the hypercubes (the analysed code) of mainframe projects. A
 * hypercube here is the repository database of the EZ Java project of this workspace that has its name; it is loaded
 * at once. The server listens on the loopback address only and answers GET requests with JSON:
 * <ul>
 * <li><code>/hypercube/{id}/status</code>, <code>/load</code>, <code>/unload</code>: <code>{"value": status}</code>,
 * LOADED, UNLOADED (after unload) or UNAVAILABLE (no such EZ Java project);</li>
 * <li><code>/javaGraph/{project}/{package}/{class}/{method}/{depth}</code>: the methods of that name and the methods
 * they call, the calls followed depth levels deep, as
 * <code>{"data":{"javaGraph":{"nodes":{id:{label, metadata{class, package, signature}}}, "edges":[{source, target}]}}}</code>.</li>
 * </ul>
 */
class WaziProxyServer {

	private static final Logger L = LoggerFactory.getLogger(WaziProxyServer.class);

	/** The methods of that name in the project's classes. */
	private static final String METHODS = "SELECT f.referableid FROM functions f " //$NON-NLS-1$
			+ "INNER JOIN structures s ON s.referableid = f.structureid INNER JOIN packages p ON p.referableid = s.packageid " //$NON-NLS-1$
			+ "INNER JOIN referables r ON r.referableid = f.referableid INNER JOIN files fi ON fi.fileid = r.fileid " //$NON-NLS-1$
			+ "INNER JOIN projects pr ON pr.id = fi.projectid " //$NON-NLS-1$
			+ "WHERE pr.name = ? AND p.qname = ? AND s.sname = ? AND f.fname = ? ORDER BY f.referableid"; //$NON-NLS-1$

	/** The methods of the project that a method calls in its body. */
	private static final String CALLED = "SELECT DISTINCT r.referableid FROM referrences r " //$NON-NLS-1$
			+ "INNER JOIN functions f ON f.referableid = r.referableid " //$NON-NLS-1$
			+ "WHERE r.context = ? AND r.scopekind = ? AND r.scopeid = ? ORDER BY r.referableid"; //$NON-NLS-1$

	private static final String METHOD = "SELECT f.fname, s.sname, p.qname FROM functions f " //$NON-NLS-1$
			+ "INNER JOIN structures s ON s.referableid = f.structureid INNER JOIN packages p ON p.referableid = s.packageid " //$NON-NLS-1$
			+ "WHERE f.referableid = ?"; //$NON-NLS-1$

	/** The type names of a method's parameters, in order. */
	private static final String PARAMETERS = "SELECT t.refQname FROM formalparameters fp " //$NON-NLS-1$
			+ "INNER JOIN variables v ON v.referableid = fp.variableid INNER JOIN referrences t ON t.referenceid = v.typeid " //$NON-NLS-1$
			+ "WHERE fp.functionid = ? ORDER BY fp.sequence"; //$NON-NLS-1$

	private final HttpServer http;

	private final Set<String> unloaded = ConcurrentHashMap.newKeySet();

	private WaziProxyServer(HttpServer http) {
		this.http = http;
	}

	/** Starts a server on the loopback address, on that port (0: any free port). */
	static WaziProxyServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		WaziProxyServer server = new WaziProxyServer(http);
		http.createContext("/", server::handle); //$NON-NLS-1$
		http.start();
		return server;
	}

	void stop() {
		http.stop(0);
	}

	/** The URL of the server, e.g. http://127.0.0.1:4711 (the port the server got). */
	String getBaseURL() {
		InetSocketAddress a = http.getAddress();
		try {
			return new URI("http", null, a.getAddress().getHostAddress(), a.getPort(), null, null, null).toString(); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] seg = ex.getRequestURI().getPath().split("/"); //$NON-NLS-1$
		int code = 200;
		String body;
		try {
			if (seg.length == 4 && "hypercube".equals(seg[1])) { //$NON-NLS-1$
				if ("load".equals(seg[3])) { //$NON-NLS-1$
					unloaded.remove(seg[2]);
				} else if ("unload".equals(seg[3])) { //$NON-NLS-1$
					unloaded.add(seg[2]);
				}
				body = Json.createObjectBuilder().add("value", status(seg[2])).build().toString(); //$NON-NLS-1$
			} else if (seg.length == 7 && "javaGraph".equals(seg[1])) { //$NON-NLS-1$
				body = javaGraph(seg[2], seg[3], seg[4], seg[5], Integer.parseInt(seg[6]));
			} else {
				code = 404;
				body = "{}"; //$NON-NLS-1$
			}
		} catch (Exception e) {
			L.error("cannot answer {}", ex.getRequestURI(), e); //$NON-NLS-1$
			code = 500;
			body = Json.createObjectBuilder().add("error", String.valueOf(e)).build().toString(); //$NON-NLS-1$
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String status(String hypercube) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(hypercube);
		if (!EZWorkspace.hasNature(project, EZJavaNature.NATURE_ID)) {
			return "UNAVAILABLE"; //$NON-NLS-1$
		}
		return unloaded.contains(hypercube) ? "UNLOADED" : "LOADED"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String javaGraph(String projectName, String packageName, String className, String methodName, int depth)
			throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		JsonObjectBuilder nodes = Json.createObjectBuilder();
		JsonArrayBuilder edges = Json.createArrayBuilder();
		try (Connection c = DBConnection.getConnection(project, null, null)) {
			Set<Integer> methods = new LinkedHashSet<Integer>(ids(c, METHODS, projectName, packageName, className, methodName));
			List<Integer> level = new ArrayList<Integer>(methods);
			for (int d = 0; d < depth && !level.isEmpty(); d++) {
				List<Integer> next = new ArrayList<Integer>();
				for (Integer caller : level) {
					for (Integer called : ids(c, CALLED, EZJReferenceContext.FUNCTION_CALL.ordinal(), EZJScopeKind.FUNCTION.ordinal(), caller)) {
						edges.add(Json.createObjectBuilder().add("source", caller.toString()).add("target", called.toString())); //$NON-NLS-1$ //$NON-NLS-2$
						if (methods.add(called)) {
							next.add(called);
						}
					}
				}
				level = next;
			}
			for (Integer id : methods) {
				nodes.add(id.toString(), node(c, id));
			}
		}
		return Json.createObjectBuilder().add("data", Json.createObjectBuilder().add("javaGraph", //$NON-NLS-1$ //$NON-NLS-2$
				Json.createObjectBuilder().add("nodes", nodes).add("edges", edges))).build().toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static JsonObjectBuilder node(Connection c, int id) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(METHOD)) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				String name = rs.getString(1);
				List<String> types = new ArrayList<String>();
				try (PreparedStatement pp = c.prepareStatement(PARAMETERS)) {
					pp.setInt(1, id);
					try (ResultSet prs = pp.executeQuery()) {
						while (prs.next()) {
							types.add(prs.getString(1));
						}
					}
				}
				return Json.createObjectBuilder().add("label", name).add("metadata", Json.createObjectBuilder() //$NON-NLS-1$ //$NON-NLS-2$
						.add("class", rs.getString(2)).add("package", rs.getString(3)) //$NON-NLS-1$ //$NON-NLS-2$
						.add("signature", name + "(" + String.join(",", types) + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
	}

	private static List<Integer> ids(Connection c, String sql, Object... params) throws SQLException {
		List<Integer> ids = new ArrayList<Integer>();
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getInt(1));
				}
			}
		}
		return ids;
	}
}

package com.microsoft.sqlserver.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for SQL Server and its JDBC driver: SQL Server can't run here. It takes the {@code jdbc:sqlserver:} URLs
 * ({@code jdbc:sqlserver://host[\instance][:port][;databaseName=db][;user=u;password=p]}) and hands every
 * connection on to an H2 database in its MSSQLServer mode, on this machine whatever host the URL names. Each
 * database name is one H2 database in the folder named by the system property {@value #DIR_PROPERTY} (by default
 * {@code .sqlserver-standin} in the user's home); a connection without a database name is on {@code master}.
 * <p>
 * A database that does not exist is created by the first connection to it, as the repository databases of the
 * server are: its login (user and password) becomes the one of the database, H2 checks it on every later connection
 * to it, and a repository database gets the repository schema ({@code sql/repository.sql}). Text compares ignore
 * case, as under SQL Server's default collation, the tables live in the schema {@code dbo}, the default one, and
 * {@code value} is a plain name, as it is for SQL Server.
 * <p>
 * Only what H2 lacks is made up for: {@code USE db} switches the connection to that database;
 * {@code if not exists (select ... from sysobjects ...) create table t ...} becomes {@code create table if not
 * exists t ...}; {@code COLLATE name} is dropped; and a table created inside a transaction is dropped again by the
 * transaction's rollback (or by closing the connection with the transaction open), as SQL Server undoes it. Unlike
 * SQL Server, H2 commits the work done before a {@code create table} in the same transaction.
 */
public class SQLServerDriver implements Driver {

	/** The system property naming the folder of the databases. */
	public static final String DIR_PROPERTY = "sqlserver.standin.dir"; //$NON-NLS-1$

	private static final String PREFIX = "jdbc:sqlserver:"; //$NON-NLS-1$

	private static final String MASTER = "master"; //$NON-NLS-1$

	private static final String SCHEMA = "/sql/repository.sql"; //$NON-NLS-1$

	/** A lock for each database file, held while a connection opens the database (and makes it when it is missing). */
	private static final Map<String, Object> CREATING = new ConcurrentHashMap<String, Object>();

	private static final Pattern USE = Pattern.compile("(?is)\\s*use\\s+\\[?(\\w+)\\]?\\s*;?\\s*"); //$NON-NLS-1$

	private static final Pattern IF_NOT_EXISTS = Pattern.compile(
			"(?is)^\\s*if\\s+not\\s+exists\\s*\\(\\s*select\\b[^()]*\\bfrom\\s+sysobjects\\b[^()]*\\)\\s*create\\s+table\\s+"); //$NON-NLS-1$

	private static final Pattern COLLATE = Pattern.compile("(?i)\\s+collate\\s+\\w+"); //$NON-NLS-1$

	private static final Pattern CREATE_TABLE = Pattern.compile(
			"(?is)^\\s*create\\s+table\\s+(?:if\\s+not\\s+exists\\s+)?(?:dbo\\.)?(\\w+)"); //$NON-NLS-1$

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Properties props = new Properties();
		String[] parts = url.split(";"); //$NON-NLS-1$
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0) {
				props.setProperty(parts[i].substring(0, eq).trim().toLowerCase(), parts[i].substring(eq + 1).trim());
			}
		}
		if (info != null) {
			for (String key : info.stringPropertyNames()) {
				props.setProperty(key.toLowerCase(), info.getProperty(key));
			}
		}
		String db = props.getProperty("databasename", props.getProperty("database", MASTER)); //$NON-NLS-1$ //$NON-NLS-2$
		String user = props.getProperty("user"); //$NON-NLS-1$
		if (user == null || user.isEmpty()) {
			throw new SQLException("Login failed: no user name", "28000"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Session session = new Session(user, props.getProperty("password", "")); //$NON-NLS-1$ //$NON-NLS-2$
		session.h2 = open(db, session.user, session.password);
		session.db = db;
		session.proxy = (Connection) Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(),
				new Class<?>[] { Connection.class }, session);
		return session.proxy;
	}

	/** An H2 connection to the database of that name, creating the database (with its schema) if it is missing. */
	static Connection open(String db, String user, String password) throws SQLException {
		if (!db.matches("[A-Za-z_][A-Za-z0-9_]*")) { //$NON-NLS-1$
			throw new SQLException("Invalid database name '" + db + "'", "42000"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		Path dir = Path.of(System.getProperty(DIR_PROPERTY, System.getProperty("user.home") + "/.sqlserver-standin")); //$NON-NLS-1$ //$NON-NLS-2$
		Path file = dir.resolve(db.toLowerCase());
		// one connection at a time opens a database: two first connections at once (a build's and a page's) both
		// found it missing and both made its schema, one failing with "object already exists"; one that waited
		// finds the database made and has its login checked, as on SQL Server
		synchronized (CREATING.computeIfAbsent(file.toAbsolutePath().toString(), k -> new Object())) {
			return open(db, file, user, password);
		}
	}

	private static Connection open(String db, Path file, String user, String password) throws SQLException {
		boolean created = !Files.exists(Path.of(file + ".mv.db")); //$NON-NLS-1$
		Properties login = new Properties();
		login.setProperty("user", user); //$NON-NLS-1$
		login.setProperty("password", password); //$NON-NLS-1$
		Connection h2 = org.h2.Driver.load().connect(
				"jdbc:h2:file:" + file.toAbsolutePath() + ";MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE", login); //$NON-NLS-1$ //$NON-NLS-2$
		try (Statement st = h2.createStatement()) {
			if (created) {
				st.execute("create schema if not exists dbo"); //$NON-NLS-1$
			}
			st.execute("set schema dbo"); //$NON-NLS-1$
			if (created && !MASTER.equalsIgnoreCase(db)) {
				for (String ddl : schema()) {
					st.execute(ddl);
				}
			}
		} catch (SQLException e) {
			h2.close();
			throw e;
		}
		return h2;
	}

	/** The statements of the repository schema, comment lines left out. */
	private static List<String> schema() throws SQLException {
		try (InputStream in = SQLServerDriver.class.getResourceAsStream(SCHEMA)) {
			if (in == null) {
				throw new SQLException("missing " + SCHEMA); //$NON-NLS-1$
			}
			StringBuilder text = new StringBuilder();
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) { //$NON-NLS-1$
				if (!line.trim().startsWith("--")) { //$NON-NLS-1$
					text.append(line).append('\n');
				}
			}
			List<String> result = new ArrayList<>();
			for (String s : text.toString().split(";")) { //$NON-NLS-1$
				if (!s.isBlank()) {
					result.add(s.trim());
				}
			}
			return result;
		} catch (IOException e) {
			throw new SQLException("cannot read " + SCHEMA, e); //$NON-NLS-1$
		}
	}

	/** The SQL that H2 runs for the given SQL Server SQL. */
	static String translate(String sql) {
		sql = IF_NOT_EXISTS.matcher(sql).replaceFirst("create table if not exists "); //$NON-NLS-1$
		return COLLATE.matcher(sql).replaceAll(""); //$NON-NLS-1$
	}

	/**
	 * Gives no properties, whereas SQL Server's JDBC driver describes each connection property it
	 * takes.
	 */
	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	/**
	 * A fixed 1.0 (with getMinorVersion), not the version of SQL Server's JDBC driver.
	 */
	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	/**
	 * SQL Server's JDBC driver reports true here.
	 */
	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	/**
	 * SQL Server's JDBC driver returns its parent logger here instead of throwing.
	 */
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/** One connection: the H2 connection of its current database, and the tables its open transaction created. */
	private static final class Session implements InvocationHandler {
		final String user;
		final String password;
		final List<String> createdTables = new ArrayList<>();
		Connection h2;
		String db;
		Connection proxy;

		Session(String user, String password) {
			this.user = user;
			this.password = password;
		}

		@Override
		public Object invoke(Object p, Method m, Object[] args) throws Throwable {
			switch (m.getName()) {
			case "createStatement": //$NON-NLS-1$
				return statement(call(h2, m, args), null);
			case "prepareStatement": //$NON-NLS-1$
			case "prepareCall": //$NON-NLS-1$
				args[0] = translate((String) args[0]);
				return statement(call(h2, m, args), (String) args[0]);
			case "nativeSQL": //$NON-NLS-1$
				return translate((String) args[0]);
			case "commit": //$NON-NLS-1$
				h2.commit();
				createdTables.clear();
				return null;
			case "rollback": //$NON-NLS-1$
				// Only a full rollback drops the tables that the transaction made. A rollback to a
				// savepoint goes to H2 unchanged, so tables made after the savepoint stay, whereas
				// SQL Server undoes their creation.
				if (args == null) {
					rollback();
					return null;
				}
				break;
			case "setAutoCommit": //$NON-NLS-1$
				if ((Boolean) args[0] && !h2.getAutoCommit()) {
					createdTables.clear();
				}
				break;
			case "close": //$NON-NLS-1$
				if (!h2.isClosed() && !h2.getAutoCommit()) {
					rollback();
				}
				break;
			default:
				break;
			}
			return call(h2, m, args);
		}

		private void rollback() throws SQLException {
			h2.rollback();
			try (Statement st = h2.createStatement()) {
				for (String table : createdTables) {
					st.execute("drop table if exists " + table); //$NON-NLS-1$
				}
			}
			createdTables.clear();
		}

		/** USE db: the connection goes on in that database. */
		private void use(String name) throws SQLException {
			if (name.equalsIgnoreCase(db)) {
				return;
			}
			Connection next = open(name, user, password);
			next.setAutoCommit(h2.getAutoCommit());
			h2.close();
			h2 = next;
			db = name;
		}

		/** A statement whose SQL texts are translated; sql is the text of a prepared statement. */
		private Object statement(Object st, String sql) {
			List<Class<?>> types = new ArrayList<>();
			for (Class<?> type : new Class<?>[] { CallableStatement.class, PreparedStatement.class, Statement.class }) {
				if (type.isInstance(st)) {
					types.add(type);
				}
			}
			return Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(), types.toArray(new Class<?>[0]),
					(p, m, args) -> {
						String name = m.getName();
						if (name.equals("getConnection")) { //$NON-NLS-1$
							return proxy;
						}
						boolean run = name.startsWith("execute"); //$NON-NLS-1$
						if (args != null && args.length > 0 && args[0] instanceof String && (run || name.equals("addBatch"))) { //$NON-NLS-1$
							Matcher useDb = USE.matcher((String) args[0]);
							if (run && useDb.matches()) {
								use(useDb.group(1));
								return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null;
							}
							args[0] = translate((String) args[0]);
							return run ? created((String) args[0], st, m, args) : call(st, m, args);
						}
						return run && sql != null ? created(sql, st, m, args) : call(st, m, args);
					});
		}

		/** Runs a statement, noting the table that a create table makes inside a transaction. */
		private Object created(String sql, Object st, Method m, Object[] args) throws Throwable {
			Matcher create = CREATE_TABLE.matcher(sql);
			if (!create.find() || h2.getAutoCommit()) {
				return call(st, m, args);
			}
			String table = create.group(1).toUpperCase();
			boolean existed;
			try (ResultSet rs = h2.getMetaData().getTables(null, "DBO", table, null)) { //$NON-NLS-1$
				existed = rs.next();
			}
			Object result = call(st, m, args);
			if (!existed) {
				createdTables.add(table);
			}
			return result;
		}

		private static Object call(Object target, Method m, Object[] args) throws Throwable {
			try {
				return m.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}
}

package Manager.wfm;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

/**
 * Plays the servlet container's part for the tests and the example: binds a MySQL DataSource
 * under the DataSource name that the beans look up, with Tomcat's naming classes, as the web
 * application's container does. The database is set by -Dwfm.url, -Dwfm.user and -Dwfm.password.
 * The bound DataSource counts the connections handed out and not yet closed in open, as a pool's
 * active count would.
 */
public class TestHost {

	private static DataSource ds = null;

	public static int open = 0;

	private static Object call(Object target, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	public static synchronized DataSource bind() throws Exception {
		if (ds != null)
			return ds;
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
		System.setProperty(Context.URL_PKG_PREFIXES, "org.apache.naming");
		MysqlDataSource mysql = new MysqlDataSource();
		mysql.setURL(System.getProperty("wfm.url", "jdbc:mysql://127.0.0.1:3306/wfm?useSSL=false"));
		mysql.setUser(System.getProperty("wfm.user", "wfm"));
		mysql.setPassword(System.getProperty("wfm.password", "wfm"));
		InitialContext init = new InitialContext();
		init.createSubcontext("java:");
		init.createSubcontext("java:comp");
		init.createSubcontext("java:comp/env");
		init.createSubcontext("java:comp/env/jdbc");
		ds = (DataSource) Proxy.newProxyInstance(TestHost.class.getClassLoader(), new Class[] {DataSource.class}, (dsProxy, dsMethod, dsArgs) -> {
			Object ret = call(mysql, dsMethod, dsArgs);
			if (!(ret instanceof Connection))
				return ret;
			open++;
			boolean[] closed = {false};
			InvocationHandler counting = (proxy, m, args) -> {
				if (m.getName().equals("close") && !closed[0]) {
					closed[0] = true;
					open--;
				}
				return call(ret, m, args);
			};
			return Proxy.newProxyInstance(TestHost.class.getClassLoader(), new Class[] {Connection.class}, counting);
		});
		init.bind("java:comp/env/jdbc/aheevaccs", ds);
		return ds;
	}

	/** Empties every table, then runs the given statements. */
	public static void reset(String... sql) throws Exception {
		Connection conn = bind().getConnection();
		Statement stat = conn.createStatement();
		Vector tables = new Vector();
		ResultSet rs = stat.executeQuery("SHOW TABLES");
		while (rs.next())
			tables.add(rs.getString(1));
		for (int i = 0; i < tables.size(); i++)
			stat.executeUpdate("TRUNCATE TABLE " + tables.elementAt(i));
		for (int i = 0; i < sql.length; i++)
			stat.executeUpdate(sql[i]);
		conn.close();
	}

	/** The rows of a query, each as its columns' strings joined by '|'. */
	public static Vector rows(String sql) throws Exception {
		Connection conn = bind().getConnection();
		ResultSet rs = conn.createStatement().executeQuery(sql);
		Vector rows = new Vector();
		while (rs.next()) {
			String row = "";
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				row += (i > 1 ? "|" : "") + rs.getString(i);
			rows.add(row);
		}
		conn.close();
		return rows;
	}
}

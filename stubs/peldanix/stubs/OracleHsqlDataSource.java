package peldanix.stubs;

import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.hsqldb.jdbc.JDBCDataSource;

/**
 * STAND-IN for the Oracle database, which can't be had here. An in-memory HSQLDB in Oracle syntax
 * mode (nvl, ||, NUMBER, VARCHAR2) that runs the project's schema and data script /conev2.sql
 * when it is built. HSQLDB has no CONNECT BY, so a query of the form
 * SELECT ... FROM f CONNECT BY PRIOR a = b START WITH c [UNION ALL ... | ORDER BY ...] is rewritten
 * into WITH RECURSIVE before it is prepared; every other statement goes to HSQLDB as it is.
 */
public class OracleHsqlDataSource implements DataSource {

    private static final Pattern CONNECT_BY = Pattern.compile(
            "^\\s*(SELECT\\s.*?)\\sFROM\\s(.*?)\\sCONNECT\\s+BY\\s+PRIOR\\s+(\\w+)\\s*=\\s*(\\w+)"
            + "\\s+START\\s+WITH\\s(.*?)(\\sUNION\\s+ALL\\s.*|\\sORDER\\s+BY\\s.*)?$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final JDBCDataSource hsql = new JDBCDataSource();

    public OracleHsqlDataSource() throws Exception {
        this("conev2");
    }

    /** Each name is a separate in-memory database, filled once by the script. */
    public OracleHsqlDataSource(String nombre) throws Exception {
        hsql.setUrl("jdbc:hsqldb:mem:" + nombre + ";sql.syntax_ora=true;hsqldb.tx=mvcc");
        hsql.setUser("SA");
        try (InputStream in = getClass().getResourceAsStream("/conev2.sql");
             Scanner sc = new Scanner(in, "UTF-8").useDelimiter(";\\s*(\\n|$)");
             Connection con = hsql.getConnection();
             Statement st = con.createStatement()) {
            while (sc.hasNext()) {
                String sql = sc.next().replaceAll("(?m)^\\s*--.*$", "").trim();
                if (!sql.isEmpty()) {
                    st.execute(sql);
                }
            }
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        Connection con = hsql.getConnection();
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Connection.class}, (proxy, metodo, args) -> {
                    if (metodo.getName().equals("prepareStatement") && args[0] instanceof String) {
                        args[0] = reescribe(con, (String) args[0]);
                    }
                    try {
                        return metodo.invoke(con, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    @Override
    public Connection getConnection(String usuario, String clave) throws SQLException {
        return getConnection();
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return hsql.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        hsql.setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int segundos) throws SQLException {
        hsql.setLoginTimeout(segundos);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return hsql.getLoginTimeout();
    }

    @Override
    public Logger getParentLogger() {
        return Logger.getLogger("peldanix.stubs");
    }

    @Override
    public <T> T unwrap(Class<T> tipo) throws SQLException {
        return tipo.cast(this);
    }

    @Override
    public boolean isWrapperFor(Class<?> tipo) {
        return tipo.isInstance(this);
    }

    /**
     * src holds the rows of f, cb the rows reached from the START WITH rows by following
     * PRIOR a = b upwards or downwards; the select list then reads cb. Parameters keep their
     * order, since f comes first in both forms.
     */
    static String reescribe(Connection con, String sql) throws SQLException {
        Matcher m = CONNECT_BY.matcher(sql);
        if (!m.matches()) {
            return sql;
        }
        StringBuilder columnas = new StringBuilder();
        try (PreparedStatement ps = con.prepareStatement("SELECT * FROM " + m.group(2))) {
            ResultSetMetaData md = ps.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                columnas.append(i > 1 ? "," : "").append(md.getColumnLabel(i));
            }
        }
        return "WITH RECURSIVE src(" + columnas + ") AS (SELECT * FROM " + m.group(2) + "), "
                + "cb(" + columnas + ") AS (SELECT * FROM src WHERE " + m.group(5)
                + " UNION ALL SELECT src.* FROM src JOIN cb ON src." + m.group(4) + " = cb."
                + m.group(3) + ") " + m.group(1) + " FROM cb"
                + (m.group(6) == null ? "" : m.group(6));
    }
}

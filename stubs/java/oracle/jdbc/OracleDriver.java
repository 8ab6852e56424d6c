/*
 * Stand-in for Oracle's JDBC driver and the Oracle database behind it, which
 * can't be had here. It takes jdbc:oracle:thin:@<name> URLs and opens the H2
 * database <name> on disk in Oracle mode. The SQL it is handed stays as
 * written but for where H2 differs from Oracle: "x_seq.nextval from dual" is
 * labelled nextval, empty_clob() becomes an empty text, and every result set
 * is an OracleResultSet whose getCLOB gives an oracle.sql.CLOB.
 */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import oracle.jdbc.driver.OracleResultSet;
import oracle.sql.CLOB;

public class OracleDriver implements Driver, InvocationHandler
{
    private static final String PREFIX = "jdbc:oracle:thin:@";
    private static final Pattern NEXTVAL =
            Pattern.compile("(?i)(\\w+\\.nextval)(\\s+from\\s+dual)");
    private static final Pattern EMPTY_CLOB =
            Pattern.compile("(?i)empty_clob\\(\\)");

    private Object target;

    public OracleDriver()
    {
    }

    private OracleDriver(Object target)
    {
        this.target = target;
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        Connection con = new org.h2.Driver().connect("jdbc:h2:" +
                url.substring(PREFIX.length()) + ";MODE=Oracle", info);
        return (Connection)wrap(con, Connection.class);
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable
    {
        if (method.getName().equals("getCLOB"))
        {
            return new CLOB(((ResultSet)target).getString((String)args[0]));
        }
        if (args != null && args.length > 0 && args[0] instanceof String &&
            method.getName().matches("prepareStatement|execute.*"))
        {
            String sql = NEXTVAL.matcher((String)args[0])
                    .replaceAll("$1 AS nextval$2");
            args[0] = EMPTY_CLOB.matcher(sql).replaceAll("''");
        }
        Object result;
        try
        {
            result = method.invoke(target, args);
        } catch (InvocationTargetException ite)
        {
            throw ite.getCause();
        }
        if (result instanceof ResultSet)
        {
            return wrap(result, OracleResultSet.class);
        }
        if (result instanceof Statement)
        {
            return wrap(result, method.getReturnType());
        }
        return result;
    }

    private static Object wrap(Object target, Class type)
    {
        return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
                                      new Class[] {type},
                                      new OracleDriver(target));
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}

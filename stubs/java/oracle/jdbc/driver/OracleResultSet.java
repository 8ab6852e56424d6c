/*
 * Stand-in for Oracle's result set type: a java.sql.ResultSet that also
 * hands out a column as an oracle.sql.CLOB (see oracle.jdbc.OracleDriver).
 */
package oracle.jdbc.driver;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.CLOB;

public interface OracleResultSet extends ResultSet
{
    public CLOB getCLOB(String column) throws SQLException;
}

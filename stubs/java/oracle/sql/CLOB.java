/*
 * Stand-in for Oracle's CLOB type: a java.sql.Clob holding a column's text.
 * What is written through getCharacterOutputStream() is its content at once,
 * so that a later PreparedStatement.setClob stores it.
 */
package oracle.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * In this stub, position, setString, truncate, getAsciiStream and setAsciiStream throw
 * SQLFeatureNotSupportedException, unlike Oracle's CLOB, which supports them. free() does nothing
 * here, so the object stays usable after it, unlike the Clob contract, under which later calls
 * throw SQLException.
 */
public class CLOB implements Clob
{
    private StringBuffer text;

    public CLOB(String text)
    {
        this.text = new StringBuffer(text == null ? "" : text);
    }

    public Writer getCharacterOutputStream()
    {
        return setCharacterStream(1);
    }

    public Writer setCharacterStream(final long pos)
    {
        return new Writer()
        {
            private int at = (int)pos - 1;

            public void write(char[] cbuf, int off, int len)
            {
                String s = new String(cbuf, off, len);
                text.replace(at, Math.min(at + len, text.length()), s);
                at += len;
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        };
    }

    public long length()
    {
        return text.length();
    }

    public String getSubString(long pos, int length)
    {
        int from = (int)pos - 1;
        return text.substring(from, Math.min(from + length, text.length()));
    }

    public Reader getCharacterStream()
    {
        return new StringReader(text.toString());
    }

    public Reader getCharacterStream(long pos, long length)
    {
        return new StringReader(getSubString(pos, (int)length));
    }

    public InputStream getAsciiStream() throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public long position(String searchstr, long start) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public long position(Clob searchstr, long start) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public int setString(long pos, String str) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public int setString(long pos, String str, int offset, int len)
            throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public OutputStream setAsciiStream(long pos) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void truncate(long len) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public void free()
    {
    }
}

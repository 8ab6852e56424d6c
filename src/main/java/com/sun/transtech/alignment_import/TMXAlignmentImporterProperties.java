/*
 * Holds string settings by key name in an untyped map, with constant key names for an output
 * directory, four TMX DTDs, an attributes DTD and a JDBC URL. The getProperty method casts the
 * stored value back to String.
 */
package com.sun.transtech.alignment_import;

import java.util.HashMap;
import java.util.Map;

public class TMXAlignmentImporterProperties
{
    private Map props;
    public static final String OUTPUT_DIR = "OutputDir";
    public static final String TMX11_DTD = "TMX11DTD";
    public static final String TMX12_DTD = "TMX12DTD";
    public static final String TMX13_DTD = "TMX13DTD";
    public static final String TMX14_DTD = "TMX14DTD";
    public static final String TMX_ATTRIBUTES_DTD = "TMXAttributesDTD";
    public static final String JDBC_URL = "JDBCURL";


    public TMXAlignmentImporterProperties()
    {
        props = new HashMap();
    }

    public String getProperty(String key)
    {
        // Returns null when the key was never set.
        return (String)props.get(key);
    }

    public void setProperty(String key, String val)
    {
        props.put(key, val);
    }
}

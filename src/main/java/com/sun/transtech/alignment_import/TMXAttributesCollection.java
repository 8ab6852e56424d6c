/*
 * Defines a keyed store of TMXAttributes plus a global flag. GLOBAL is a reserved key string, and
 * getTMXAttributesCollection exposes all stored values.
 */
package com.sun.transtech.alignment_import;

import java.util.Collection;

public interface TMXAttributesCollection
{
    public static final String GLOBAL = "SunTrans::Global";

    public TMXAttributes getTMXAttributes(String key);
    public void setTMXAttributes(String key, TMXAttributes value);
    public boolean isGlobal();
    public void setGlobal(boolean isGlobal);
    public Collection getTMXAttributesCollection();

}

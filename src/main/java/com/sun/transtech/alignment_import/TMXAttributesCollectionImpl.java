/*
 * Implements TMXAttributesCollection with a HashMap, and the global flag starts as true. Storing
 * under a key that already exists replaces its earlier TMXAttributes.
 */
package com.sun.transtech.alignment_import;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TMXAttributesCollectionImpl implements TMXAttributesCollection
{
   private boolean global;
   private Map tmxAttributesMap;

   public TMXAttributesCollectionImpl()
   {
       global = true;
       tmxAttributesMap = new HashMap();
   }

   public TMXAttributes getTMXAttributes(String key)
   {
       // Returns null for a key with no entry.
       return(TMXAttributes)tmxAttributesMap.get(key);
   }

   public boolean isGlobal()
   {
       return global;
   }

   public void setGlobal(boolean isGlobal)
   {
       this.global = isGlobal;
   }

   public void setTMXAttributes(String key, TMXAttributes value)
   {
       tmxAttributesMap.put(key, value);
   }

   public Collection getTMXAttributesCollection()
   {
       // Returns the map's live values view, so later setTMXAttributes calls show through it, and
       // its order follows HashMap iteration, not insertion order.
       return tmxAttributesMap.values();
   }

}

/*
 * Stand-in for the SunTrans search index's entry: a source segment's id and
 * the text that the index holds for it.
 */
package com.sun.tt.search;

import java.io.Serializable;
import java.math.BigDecimal;

public class SunTransEntry implements Serializable
{
    private BigDecimal id;
    private String text;

    public SunTransEntry(BigDecimal id, String text)
    {
        this.id = id;
        this.text = text;
    }

    public BigDecimal getId()
    {
        return id;
    }

    public String getText()
    {
        return text;
    }
}

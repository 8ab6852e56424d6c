/*
 * Stand-in for the command that the importer sends to the SunTrans index
 * servlet: 0 inserts its entry, 1 deletes it.
 */
package com.sun.tt.search;

import java.io.Serializable;

public class SunTransIndexCommand implements Serializable
{
    public static final int INSERT = 0;
    public static final int DELETE = 1;

    private int command;
    private SunTransEntry entry;

    public SunTransIndexCommand(int command)
    {
        this.command = command;
    }

    public void setEntry(SunTransEntry entry)
    {
        this.entry = entry;
    }

    public int getCommand()
    {
        return command;
    }

    public SunTransEntry getEntry()
    {
        return entry;
    }
}

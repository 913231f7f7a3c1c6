package com._1c.g5.v8.dt.metadata.mdclass;

/**
 * Stand-in for the host IDE's common attribute of a configuration (e.g. a data separator).
 */
public class CommonAttribute
{
    private final String name;

    public CommonAttribute(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}

package com._1c.g5.v8.dt.debug.core.model.values;

/**
 * Stand-in for the host IDE's BslValuePath: the path of a value from its frame.
 */
public final class BslValuePath
{
    private final String path;

    public BslValuePath(String path)
    {
        this.path = path;
    }

    @Override
    public String toString()
    {
        return path;
    }
}

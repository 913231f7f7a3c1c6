package com._1c.g5.v8.dt.metadata.mdclass;

import java.util.List;

/**
 * Stand-in for the host IDE's configuration of a project.
 */
public class Configuration
{
    private final List<CommonAttribute> commonAttributes;

    public Configuration(List<CommonAttribute> commonAttributes)
    {
        this.commonAttributes = commonAttributes;
    }

    public List<CommonAttribute> getCommonAttributes()
    {
        return commonAttributes;
    }
}

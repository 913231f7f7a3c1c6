package com._1c.g5.v8.dt.mcore.util;

import com._1c.g5.v8.dt.mcore.TypeItem;

/**
 * Stand-in for the host IDE's mcore utilities.
 */
public final class McoreUtil
{
    public static String getTypeName(TypeItem typeItem)
    {
        return typeItem.getName();
    }

    private McoreUtil()
    {
    }
}

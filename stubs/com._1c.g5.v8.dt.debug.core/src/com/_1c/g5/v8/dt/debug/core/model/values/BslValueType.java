package com._1c.g5.v8.dt.debug.core.model.values;

/**
 * Stand-in for the host IDE's BslValueType: the kinds of BSL values.
 */
public enum BslValueType
{
    PRIMITIVE, REFERENCE, INDEXED
}

package com._1c.g5.v8.dt.debug.core.model.values;

/**
 * Stand-in for the host IDE's IBslPrimitiveValue: a primitive BSL value.
 */
public interface IBslPrimitiveValue
    extends IBslValue
{
    /**
     * Returns Boolean, Date, BigDecimal or String.
     */
    Class<?> getPrimitiveType();
}

package com._1c.g5.v8.dt.debug.core.model.values;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IIndexedValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * Stand-in for the host IDE's IBslIndexedValue: a BSL collection value.
 */
public interface IBslIndexedValue
    extends IBslValue, IIndexedValue
{
    /**
     * Returns the value's own properties, shown beside its elements.
     */
    IVariable[] getContextVariables()
        throws DebugException;
}

package com._1c.g5.v8.dt.debug.core.model;

import org.eclipse.debug.core.model.IDebugElement;

/**
 * Stand-in for the host IDE's IRuntimeDebugElement: an element of a runtime debug target.
 */
public interface IRuntimeDebugElement
    extends IDebugElement
{
    @Override
    IRuntimeDebugClientTarget getDebugTarget();
}

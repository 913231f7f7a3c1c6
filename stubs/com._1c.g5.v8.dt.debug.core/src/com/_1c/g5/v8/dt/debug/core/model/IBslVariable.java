package com._1c.g5.v8.dt.debug.core.model;

import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;

/**
 * Stand-in for the host IDE's IBslVariable: a BSL variable.
 */
public interface IBslVariable
    extends IVariable, IRuntimeDebugElement
{
    @Override
    IBslValue getValue();

    IBslStackFrame getStackFrame();

    /**
     * Returns the expression that evaluates to this variable in its frame.
     */
    String toWatchExpression();

    boolean isEvaluated();

    <T> void setTypedValue(T editingValue)
        throws DebugException;

    <T> boolean verifyTypedValue(T editingValue)
        throws DebugException;
}

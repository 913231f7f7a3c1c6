package com._1c.g5.v8.dt.debug.core.model.values;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugElement;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationChain;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;

/**
 * Stand-in for the host IDE's IBslValue: a BSL value.
 */
public interface IBslValue
    extends IValue, IRuntimeDebugElement
{
    @Override
    IBslVariable[] getVariables()
        throws DebugException;

    String getDetailString();

    boolean isUnreadable();

    void removeVariables();

    BslValueType getType();

    BslValuePath getPath();

    String getValueTypeName();

    IBslStackFrame getStackFrame();

    boolean isPending();

    boolean isEvaluated();

    IEvaluationChain reevaluate();

    boolean isIndexedElementValue();
}

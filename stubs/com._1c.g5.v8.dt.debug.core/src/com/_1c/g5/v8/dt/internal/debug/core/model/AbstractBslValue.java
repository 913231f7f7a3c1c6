package com._1c.g5.v8.dt.internal.debug.core.model;

import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.values.BslValuePath;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;

/**
 * Stand-in for the host IDE's BSL values: a value the runtime holds, known by its path from the
 * frame, and never pending.
 */
public abstract class AbstractBslValue
    extends RuntimeDebugElement
    implements IBslValue
{
    private final BslStackFrame frame;
    private final String path;
    private final boolean indexedElement;

    protected AbstractBslValue(BslStackFrame frame, String path, boolean indexedElement)
    {
        super(frame.getDebugTarget());
        this.frame = frame;
        this.path = path;
        this.indexedElement = indexedElement;
    }

    @Override
    public abstract String getValueString();

    @Override
    public BslStackFrame getStackFrame()
    {
        return frame;
    }

    @Override
    public BslValuePath getPath()
    {
        return new BslValuePath(path);
    }

    @Override
    public String getReferenceTypeName()
    {
        return getValueTypeName();
    }

    @Override
    public String getDetailString()
    {
        return getValueString();
    }

    @Override
    public boolean isAllocated()
    {
        return true;
    }

    @Override
    public boolean isUnreadable()
    {
        return false;
    }

    @Override
    public boolean isPending()
    {
        return false;
    }

    @Override
    public boolean isEvaluated()
    {
        return true;
    }

    /**
     * The runtime holds its values, so there is nothing to evaluate again.
     */
    @Override
    public IEvaluationChain reevaluate()
    {
        return null;
    }

    /**
     * The runtime holds its values' children, so there is no cache to drop.
     */
    @Override
    public void removeVariables()
    {
    }

    @Override
    public boolean isIndexedElementValue()
    {
        return indexedElement;
    }
}

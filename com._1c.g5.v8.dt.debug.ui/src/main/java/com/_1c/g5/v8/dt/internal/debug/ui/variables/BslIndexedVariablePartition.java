package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.debug.core.model.values.IBslIndexedValue;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.views.variables.IndexedValuePartition;

/**
 * The node that groups the elements of a BSL collection, shown first among the collection's
 * children, before its own properties. Its value covers all the elements, so expanding it lists
 * them, split into pages of {@link OriginalAwareIndexedVariablePartition} when there are many. The
 * node is read-only.
 */
@SuppressWarnings("restriction")
public class BslIndexedVariablePartition
    extends PlatformObject
    implements IVariable
{
    private final IBslIndexedValue indexedValue;

    private final IValue elements;

    /**
     * Creates the node.
     *
     * @param indexedValue the collection whose elements the node groups
     * @throws DebugException if the collection's size cannot be read
     */
    public BslIndexedVariablePartition(IBslIndexedValue indexedValue)
        throws DebugException
    {
        this.indexedValue = indexedValue;
        // Not the collection itself: its children would list this node again.
        this.elements =
            new IndexedValuePartition(indexedValue, indexedValue.getInitialOffset(), indexedValue.getSize());
    }

    /**
     * Returns the collection whose elements the node groups.
     *
     * @return the collection
     */
    public IBslIndexedValue getIndexedValue()
    {
        return indexedValue;
    }

    @Override
    public IValue getValue()
    {
        return elements;
    }

    @Override
    public String getName()
    {
        return Messages.BslIndexedVariablePartition_Elements;
    }

    @Override
    public String getReferenceTypeName()
        throws DebugException
    {
        return indexedValue.getReferenceTypeName();
    }

    @Override
    public boolean hasValueChanged()
    {
        return false;
    }

    @Override
    public String getModelIdentifier()
    {
        return indexedValue.getModelIdentifier();
    }

    @Override
    public IDebugTarget getDebugTarget()
    {
        return indexedValue.getDebugTarget();
    }

    @Override
    public ILaunch getLaunch()
    {
        return indexedValue.getLaunch();
    }

    @Override
    public void setValue(String expression)
        throws DebugException
    {
        throw new DebugException(new Status(IStatus.ERROR, "org.eclipse.debug.ui", DebugPlugin.INTERNAL_ERROR, //$NON-NLS-1$
            Messages.BslIndexedVariablePartition_Modification_not_supported, null));
    }

    @Override
    public void setValue(IValue value)
        throws DebugException
    {
        setValue((String)null);
    }

    @Override
    public boolean supportsValueModification()
    {
        return false;
    }

    @Override
    public boolean verifyValue(String expression)
    {
        return false;
    }

    @Override
    public boolean verifyValue(IValue value)
    {
        return false;
    }

    @Override
    public int hashCode()
    {
        return indexedValue.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof BslIndexedVariablePartition
            && indexedValue.equals(((BslIndexedVariablePartition)obj).indexedValue);
    }
}

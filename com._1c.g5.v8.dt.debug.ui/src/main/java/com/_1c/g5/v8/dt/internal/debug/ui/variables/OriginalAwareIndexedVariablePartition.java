package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;

import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IIndexedValue;
import org.eclipse.debug.internal.ui.views.variables.IndexedVariablePartition;

/**
 * A page of the elements of a BSL collection that keeps the collection it comes from. A page of a
 * page only sees the outer page's value, so the collection is taken over from the outer page. What
 * the page does not adapt to itself, the collection adapts to.
 */
@SuppressWarnings("restriction")
public class OriginalAwareIndexedVariablePartition
    extends IndexedVariablePartition
{
    private final IBslValue originalValue;

    /**
     * Creates the page.
     *
     * @param parent the variable, node or page whose value is split
     * @param value the value that is split
     * @param offset the index of the page's first element in the value
     * @param length the number of elements of the page
     */
    public OriginalAwareIndexedVariablePartition(IDebugElement parent, IIndexedValue value, int offset, int length)
    {
        super(parent, value, offset, length);
        if (value instanceof IBslValue)
        {
            originalValue = (IBslValue)value;
        }
        else if (parent instanceof OriginalAwareIndexedVariablePartition)
        {
            originalValue = ((OriginalAwareIndexedVariablePartition)parent).getOriginalValue();
        }
        else if (parent instanceof BslIndexedVariablePartition)
        {
            originalValue = ((BslIndexedVariablePartition)parent).getIndexedValue();
        }
        else
        {
            originalValue = ((IBslVariable)parent).getValue();
        }
    }

    /**
     * Returns the BSL value the page's elements belong to.
     *
     * @return the original value
     */
    public IBslValue getOriginalValue()
    {
        return originalValue;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        T result = super.getAdapter(adapter);
        return result != null ? result : originalValue.getAdapter(adapter);
    }
}

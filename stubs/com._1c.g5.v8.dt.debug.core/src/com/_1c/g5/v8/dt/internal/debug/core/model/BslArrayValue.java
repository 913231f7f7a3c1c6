package com._1c.g5.v8.dt.internal.debug.core.model;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.BslValueType;
import com._1c.g5.v8.dt.debug.core.model.values.IBslIndexedValue;

import java.util.Arrays;

import org.eclipse.debug.core.model.IVariable;

/**
 * Stand-in for the host IDE's BSL array value: an indexed value whose elements, named
 * {@code [0]}, {@code [1]}..., start Undefined.
 */
public class BslArrayValue
    extends AbstractBslValue
    implements IBslIndexedValue
{
    private final BslVariable[] elements;

    BslArrayValue(BslStackFrame frame, String path, int size)
    {
        super(frame, path, false);
        elements = new BslVariable[size];
        for (int i = 0; i < size; i++)
        {
            elements[i] = new BslVariable(frame, "[" + i + ']', path + '[' + i + ']', true); //$NON-NLS-1$
        }
    }

    /**
     * Returns the element of the index, or {@code null} outside the array.
     */
    BslVariable getElement(int index)
    {
        return index < elements.length ? elements[index] : null;
    }

    @Override
    public BslValueType getType()
    {
        return BslValueType.INDEXED;
    }

    @Override
    public String getValueTypeName()
    {
        return "Array"; //$NON-NLS-1$
    }

    @Override
    public String getValueString()
    {
        return getValueTypeName();
    }

    @Override
    public IBslVariable[] getVariables()
    {
        return elements.clone();
    }

    @Override
    public boolean hasVariables()
    {
        return elements.length > 0;
    }

    @Override
    public IVariable getVariable(int offset)
    {
        return elements[offset];
    }

    @Override
    public IVariable[] getVariables(int offset, int length)
    {
        return Arrays.copyOfRange(elements, offset, offset + length);
    }

    @Override
    public int getSize()
    {
        return elements.length;
    }

    @Override
    public int getInitialOffset()
    {
        return 0;
    }

    @Override
    public IVariable[] getContextVariables()
    {
        return new IVariable[0];
    }
}

package com._1c.g5.v8.dt.internal.debug.core.model;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.core.DebugCorePlugin;

import java.math.BigDecimal;
import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;

/**
 * Stand-in for the host IDE's BSL variable: a variable of a frame or an element of an array, known
 * by its path from the frame. A primitive value can be changed: to a literal or another value
 * given as an expression, or to a Boolean, Date, BigDecimal or String.
 */
public class BslVariable
    extends RuntimeDebugElement
    implements IBslVariable
{
    private final BslStackFrame frame;
    private final String name;
    private final String path;
    private final boolean indexedElement;
    private volatile IBslValue value;

    BslVariable(BslStackFrame frame, String name, String path, boolean indexedElement)
    {
        super(frame.getDebugTarget());
        this.frame = frame;
        this.name = name;
        this.path = path;
        this.indexedElement = indexedElement;
        this.value = new BslValue(frame, path, null, indexedElement);
    }

    /**
     * Sets the value the runtime computed: an array is shared, a primitive is copied.
     */
    void assign(Object newValue)
    {
        value = newValue instanceof BslArrayValue ? (BslArrayValue)newValue
            : new BslValue(frame, path, BslExpressions.raw(newValue), indexedElement);
    }

    @Override
    public IBslValue getValue()
    {
        return value;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getReferenceTypeName()
    {
        return value.getValueTypeName();
    }

    @Override
    public boolean hasValueChanged()
    {
        return false;
    }

    @Override
    public BslStackFrame getStackFrame()
    {
        return frame;
    }

    @Override
    public String toWatchExpression()
    {
        return path;
    }

    @Override
    public boolean isEvaluated()
    {
        return true;
    }

    @Override
    public boolean supportsValueModification()
    {
        return value instanceof BslValue;
    }

    @Override
    public void setValue(String expression)
        throws DebugException
    {
        change(parse(expression));
    }

    @Override
    public boolean verifyValue(String expression)
    {
        try
        {
            parse(expression);
            return true;
        }
        catch (DebugException e)
        {
            return false;
        }
    }

    @Override
    public void setValue(IValue newValue)
    {
        value = (IBslValue)newValue;
        fireChangeEvent(DebugEvent.CONTENT);
    }

    @Override
    public boolean verifyValue(IValue newValue)
    {
        return newValue instanceof IBslValue;
    }

    @Override
    public <T> void setTypedValue(T editingValue)
        throws DebugException
    {
        if (!verifyTypedValue(editingValue))
        {
            throw new DebugException(
                new Status(IStatus.ERROR, DebugCorePlugin.PLUGIN_ID, Messages.BslVariable_Only_primitive_values));
        }
        change(editingValue);
    }

    @Override
    public <T> boolean verifyTypedValue(T editingValue)
    {
        return editingValue instanceof Boolean || editingValue instanceof Date || editingValue instanceof BigDecimal
            || editingValue instanceof String;
    }

    /**
     * Returns the Java value of the expression, which must not be an array.
     */
    private Object parse(String expression)
        throws DebugException
    {
        try
        {
            Object newValue = BslExpressions.raw(BslExpressions.evaluate(expression, frame));
            if (newValue instanceof BslArrayValue)
            {
                throw new IllegalArgumentException(Messages.BslVariable_Only_primitive_values);
            }
            return newValue;
        }
        catch (IllegalArgumentException | ArithmeticException e)
        {
            throw new DebugException(new Status(IStatus.ERROR, DebugCorePlugin.PLUGIN_ID, e.getMessage(), e));
        }
    }

    private void change(Object newValue)
    {
        value = new BslValue(frame, path, newValue, indexedElement);
        fireChangeEvent(DebugEvent.CONTENT);
    }
}

package com._1c.g5.v8.dt.internal.debug.core.model;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.BslValueType;
import com._1c.g5.v8.dt.debug.core.model.values.IBslPrimitiveValue;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the host IDE's primitive BSL value: Undefined ({@code null}), a Boolean, a Date, a
 * Number (BigDecimal) or a String. Undefined and Booleans read as the keywords of the target's
 * script variant.
 */
public class BslValue
    extends AbstractBslValue
    implements IBslPrimitiveValue
{
    private final Object value;

    BslValue(BslStackFrame frame, String path, Object value, boolean indexedElement)
    {
        super(frame, path, indexedElement);
        this.value = value;
    }

    /**
     * Returns the Java value: {@code null}, Boolean, Date, BigDecimal or String.
     */
    public Object getRaw()
    {
        return value;
    }

    @Override
    public Class<?> getPrimitiveType()
    {
        return value instanceof Date ? Date.class : value == null ? null : value.getClass();
    }

    @Override
    public BslValueType getType()
    {
        return BslValueType.PRIMITIVE;
    }

    @Override
    public String getValueTypeName()
    {
        if (value instanceof Boolean)
        {
            return "Boolean"; //$NON-NLS-1$
        }
        if (value instanceof Date)
        {
            return "Date"; //$NON-NLS-1$
        }
        if (value instanceof BigDecimal)
        {
            return "Number"; //$NON-NLS-1$
        }
        return value == null ? "Undefined" : "String"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public String getValueString()
    {
        boolean russian = getDebugTarget().getScriptVariant() == ScriptVariant.RUSSIAN;
        if (value == null)
        {
            return russian ? "Неопределено" : "Undefined"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (value instanceof Boolean)
        {
            if ((Boolean)value)
            {
                return russian ? "Истина" : "True"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            return russian ? "Ложь" : "False"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (value instanceof Date)
        {
            return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format((Date)value); //$NON-NLS-1$
        }
        return value instanceof BigDecimal ? ((BigDecimal)value).toPlainString() : (String)value;
    }

    @Override
    public IBslVariable[] getVariables()
    {
        return new IBslVariable[0];
    }

    @Override
    public boolean hasVariables()
    {
        return false;
    }
}

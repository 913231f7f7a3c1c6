package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.IBslPrimitiveValue;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.values.BslValueLocalization;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.viewers.ICellModifier;

/**
 * Modifies the value of a primitive BSL variable in the value column with the cell editor that
 * {@link BslVariableEditor} gives for its type: the index of the localized True/False in a combo box
 * for Boolean, a {@link Date} for dates, and text for numbers and strings. The new value is set
 * typed.
 */
public class BslVariableCellModifier
    implements ICellModifier
{
    /**
     * The presentation of a BSL date, e.g. {@code 31.12.2024 23:59:59}.
     */
    private static final String DATE_FORMAT = "dd.MM.yyyy H:mm:ss"; //$NON-NLS-1$

    private static final int TRUE_INDEX = 0;

    private static final int FALSE_INDEX = 1;

    @Override
    public boolean canModify(Object element, String property)
    {
        if (IDebugUIConstants.COLUMN_ID_VARIABLE_VALUE.equals(property) && element instanceof IBslVariable)
        {
            IBslVariable variable = (IBslVariable)element;
            return variable.getValue() instanceof IBslPrimitiveValue && variable.supportsValueModification();
        }
        return false;
    }

    @Override
    public Object getValue(Object element, String property)
    {
        if (!canModify(element, property))
        {
            return null;
        }
        IBslPrimitiveValue value = (IBslPrimitiveValue)((IBslVariable)element).getValue();
        try
        {
            String valueString = value.getValueString();
            Class<?> primitiveType = value.getPrimitiveType();
            if (primitiveType == Boolean.class)
            {
                // The combo box lists True first and False second, as BslVariableEditor builds it.
                ScriptVariant scriptVariant = value.getStackFrame().getDebugTarget().getScriptVariant();
                boolean isTrue = BslValueLocalization.TRUE.getValue(scriptVariant).equalsIgnoreCase(valueString);
                return isTrue ? TRUE_INDEX : FALSE_INDEX;
            }
            if (primitiveType == Date.class)
            {
                try
                {
                    return new SimpleDateFormat(DATE_FORMAT).parse(valueString);
                }
                catch (ParseException e)
                {
                    // An empty or unknown presentation leaves the date editor at its own date.
                    return null;
                }
            }
            return valueString;
        }
        catch (DebugException e)
        {
            DebugUiPlugin.log(e);
            return null;
        }
    }

    @Override
    public void modify(Object element, String property, Object value)
    {
        // Nothing is set when the cell editor gave nothing or the value is left as it was.
        if (value == null || value.equals(getValue(element, property)))
        {
            return;
        }
        IBslVariable variable = (IBslVariable)element;
        Class<?> primitiveType = ((IBslPrimitiveValue)variable.getValue()).getPrimitiveType();
        try
        {
            if (primitiveType == Boolean.class)
            {
                // A combo box without a selection reports -1.
                int index = (Integer)value;
                if (index >= 0)
                {
                    variable.setTypedValue(Boolean.valueOf(index == TRUE_INDEX));
                }
            }
            else if (primitiveType == Date.class)
            {
                variable.setTypedValue((Date)value);
            }
            else if (primitiveType == BigDecimal.class)
            {
                variable.setTypedValue(new BigDecimal((String)value));
            }
            else
            {
                variable.setTypedValue((String)value);
            }
        }
        catch (DebugException e)
        {
            DebugUiPlugin.log(e);
        }
    }
}

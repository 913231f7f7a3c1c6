/*
 * Lets the debug views edit variables of simple types in place. Every element gets a
 * BslVariableCellModifier, and the cell editor is chosen from the primitive type of a BSL
 * variable's value. Boolean gets a read-only combo of the localized true and false words, Date
 * gets a date-time editor, BigDecimal gets a decimal editor, and String gets the base text editor.
 * Values of other primitive types, non-primitive values and non-BSL elements get null.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.IBslPrimitiveValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.ui.values.BslValueLocalization;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import java.math.BigDecimal;
import java.util.Date;

import org.eclipse.debug.internal.ui.model.elements.VariableEditor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Поддержка редактирования переменных простых типов
 *
 */
public class BslVariableEditor
    extends VariableEditor
{

    @Override
    public ICellModifier getCellModifier(IPresentationContext context, Object element)
    {
        // A new modifier on every call; the context and the element are not consulted.
        return new BslVariableCellModifier();
    }

    @Override
    public CellEditor getCellEditor(IPresentationContext context, String columnId, Object element, Composite parent)
    {
        if (element instanceof IBslVariable)
        {
            IBslVariable variable = (IBslVariable)element;
            IBslValue value = variable.getValue();
            if (value instanceof IBslPrimitiveValue)
            {
                IBslPrimitiveValue primitiveValue = ((IBslPrimitiveValue)value);
                Class<?> primitiveType = primitiveValue.getPrimitiveType();
                if (primitiveType == Boolean.class)
                {
                    // The words follow the script variant of the frame's debug target.
                    final ScriptVariant scriptVariant = primitiveValue.getStackFrame()
                        .getDebugTarget()
                        .getScriptVariant();
                    // ComboBoxCellEditor works with item indexes, so index 0 stands for true and
                    // index 1 for false.
                    return new ComboBoxCellEditor(parent, new String[] {BslValueLocalization.TRUE
                        .getValue(scriptVariant), BslValueLocalization.FALSE.getValue(scriptVariant) },
                        SWT.READ_ONLY);
                }

                if (primitiveType == Date.class)
                {
                    return new DateTimeCellEditor(parent);
                }

                if (primitiveType == BigDecimal.class)
                {
                    return new DecimalCellEditor(parent);
                }

                if (primitiveType == String.class)
                {
                    return super.getCellEditor(context, columnId, element, parent);
                }

                // Any other primitive type gets no cell editor.
                return null;
            }
        }

        return null;
    }
}

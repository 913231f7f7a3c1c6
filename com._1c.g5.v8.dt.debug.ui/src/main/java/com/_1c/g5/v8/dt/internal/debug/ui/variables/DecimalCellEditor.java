package com._1c.g5.v8.dt.internal.debug.ui.variables;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A text cell editor for numbers. Typing accepts only what can still become a decimal number, e.g.
 * {@code -} or {@code 12.}, and the value is valid only when it is one. The value is the text.
 */
public class DecimalCellEditor
    extends TextCellEditor
{
    /**
     * Text on its way to a decimal number: an optional minus, digits and at most one dot.
     */
    private static final Pattern DECIMAL_INPUT = Pattern.compile("-?\\d*(\\.\\d*)?"); //$NON-NLS-1$

    /**
     * Creates the editor.
     *
     * @param parent the parent control
     */
    public DecimalCellEditor(Composite parent)
    {
        super(parent);
        // Checks the text as it would be after the edit, not the inserted fragment.
        text.addVerifyListener(event -> {
            String newValue = new StringBuilder(text.getText()).replace(event.start, event.end, event.text)
                .toString();
            event.doit = DECIMAL_INPUT.matcher(newValue).matches();
        });
        setValidator(value -> isDecimal((String)value) ? null : Messages.DecimalCellEditor_Not_a_number);
    }

    private static boolean isDecimal(String value)
    {
        try
        {
            new BigDecimal(value);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}

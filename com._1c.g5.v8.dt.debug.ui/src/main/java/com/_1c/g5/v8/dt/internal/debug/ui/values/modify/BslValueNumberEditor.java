/*
 * Edits a number value in a tab that holds one single-line text field. A verify listener stops any
 * edit after which the text would not parse as a BigDecimal, and a modify listener keeps the last
 * text that did parse as the result. createContent must run before setValue, because setValue
 * writes into the field that createContent builds. The field starts at "0", so the result is 0
 * until a valid edit changes it. The tab label comes from the localization for the script variant
 * passed to the constructor.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import com._1c.g5.v8.dt.internal.debug.ui.values.BslValueLocalization;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import java.math.BigDecimal;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Вкладка редактора для числовых типов.
 *
 */
public class BslValueNumberEditor
    implements IBslValueTypeEditor<BigDecimal>
{
    private final ScriptVariant scriptVariant;
    private Text input;
    /**
     * Last text that parsed as a BigDecimal; text that does not parse, such as an empty field,
     * leaves the previous number in place.
     */
    private BigDecimal result;

    /**
     * Строит вкладку редактора для числовых типов
     * 
     * @param scriptVariant вариант встроенного языка для локализации.
     */
    public BslValueNumberEditor(ScriptVariant scriptVariant)
    {
        this.scriptVariant = scriptVariant;
    }

    @Override
    public void createContent(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults()
            .applyTo(composite);
        GridDataFactory.fillDefaults()
            .grab(true, true)
            .applyTo(composite);

        this.input = new Text(composite, SWT.BORDER);
        GridDataFactory.fillDefaults()
            .grab(true, false)
            .applyTo(this.input);
        // Runs after the text has changed. A parse failure is swallowed, so deleting the only
        // digit of "5" leaves the result at 5 until the field is reset to "0".
        this.input.addModifyListener(e -> {
            try
            {
                this.result = new BigDecimal(((Text)e.getSource()).getText());
            }
            catch (NumberFormatException exception)
            {
                // ignore
            }
        });
        // Runs before the change is applied. It builds the text the field would hold by replacing
        // e.start..e.end of the current text with e.text, and allows the edit only if that text
        // parses. For example, with "12" and the caret at 2, typing "a" gives "12a", which is
        // rejected, while typing "3" gives "123", which is accepted.
        this.input.addVerifyListener(e -> {
            String newValue = "";
            // A typed minus is rejected at once unless the selection starts at 0 and the text has
            // no minus yet. An allowed minus still goes through the parse check below.
            if ("-".equals(e.text) && !minusAllowed(input.getText()))
            {
                e.doit = false;
                return;
            }

            try
            {
                StringBuilder builder = new StringBuilder(this.input.getText());
                newValue = builder.replace(e.start, e.end, e.text).toString();
                new BigDecimal(newValue);
            }
            catch (NumberFormatException ex)
            {
                // An empty text, for example after deleting the only digit, is let through: GTK
                // deletes a selection before it inserts the text typed over it. The field is reset
                // to "0" if it stays empty.
                e.doit = newValue.isEmpty();
                // If the rejected text is one character long, the field is reset to "0" instead.
                if (newValue.length() == 1)
                {
                    // The edit itself stays cancelled because doit is false, so the field shows
                    // "0" instead of the rejected character.
                    this.input.setText(String.valueOf(0));
                }
                else if (newValue.isEmpty())
                {
                    // The reset is deferred so the pending edit can finish first. The check that
                    // the field is not disposed and is still empty keeps the reset from touching a
                    // closed widget or overwriting text typed in the meantime.
                    this.input.getDisplay().asyncExec(() -> {
                        if (!this.input.isDisposed() && this.input.getText().isEmpty())
                        {
                            this.input.setText(String.valueOf(0));
                        }
                    });
                }
            }
        });
        // This initial text goes through both listeners, so the result starts as 0 and not null.
        this.input.setText(String.valueOf(0));
    }

    @Override
    public void setValue(BigDecimal editingValue)
    {
        // Needs createContent to have run and a non-null value. Exponent forms such as "1E+3" from
        // toString parse back, so the verify listener accepts them.
        this.input.setText(editingValue.toString());
    }

    @Override
    public BigDecimal getResult()
    {
        return this.result;
    }

    @Override
    public Class<BigDecimal> getModificationType()
    {
        return BigDecimal.class;
    }

    @Override
    public String getLabel()
    {
        return BslValueLocalization.NUMBER.getValue(this.scriptVariant);
    }

    /**
     * Returns true only when the selection starts at index 0 and the text has no '-'. For example,
     * "12" with the caret at 0 gives true, "-12" gives false, and "12" with the caret at 1 gives
     * false.
     */
    private boolean minusAllowed(String text)
    {
        Point selection = this.input.getSelection();
        int cursorIndex = selection.x;
        if (cursorIndex == 0 && text.indexOf('-') == -1)
        {
            return true;
        }
        return false;
    }
}

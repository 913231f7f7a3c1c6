/*
 * Edits a string value in a tab that holds a multi-line text field with scroll bars. The field's
 * modify listener copies every change into the result. getResult does not return that raw text: it
 * passes it, together with the top-variable flag from the constructor, to
 * BslValueEditorUtils.getStringValueExpression. createContent must be called before setValue,
 * which writes into the field that createContent creates.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import com._1c.g5.v8.dt.internal.debug.ui.values.BslValueLocalization;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Вкладка редактора для типа "Строка".
 *
 */
public class BslValueStringEditor
    implements IBslValueTypeEditor<String>
{
    private final ScriptVariant scriptVariant;
    private Text input;
    private String result;
    /**
     * Set once in the constructor and only forwarded to the expression builder in getResult.
     */
    private boolean isTopVariable;

    /**
     * Строит вкладку редактора для типа "Строка".
     * 
     * @param scriptVariant вариант встроенного языка для локализации.
     * @param isTopVariable признак того, что переменная является получаемой из стека.
     */
    public BslValueStringEditor(ScriptVariant scriptVariant, boolean isTopVariable)
    {
        this.isTopVariable = isTopVariable;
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
        this.input = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        GridDataFactory.fillDefaults()
            .grab(true, true)
            .applyTo(this.input);
        this.input.addModifyListener(e -> {
            // This is the only place the result is assigned, so until the first modification
            // (setValue counts as one) it is null, and getResult passes null on.
            this.result = this.input.getText();
        });
    }

    @Override
    public void setValue(String editingValue)
    {
        input.setText(editingValue);
    }

    @Override
    public String getResult()
    {
        // The conversion runs on every call, so it always reflects the latest text.
        return BslValueEditorUtils.getStringValueExpression(this.result, this.isTopVariable);
    }

    @Override
    public Class<String> getModificationType()
    {
        return String.class;
    }

    @Override
    public String getLabel()
    {
        return BslValueLocalization.STRING.getValue(this.scriptVariant);
    }
}

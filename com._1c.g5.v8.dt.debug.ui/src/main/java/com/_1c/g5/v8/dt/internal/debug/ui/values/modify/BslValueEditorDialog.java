package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.IBslPrimitiveValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the new value of a BSL variable: a typed value, entered in the tab of its type, or an
 * expression. The tab of the variable's type starts with its current value.
 */
public class BslValueEditorDialog
    extends TitleAreaDialog
{
    private final List<IBslValueTypeEditor<?>> editors;

    /**
     * The type of the current value, or {@code null} when it is not primitive.
     */
    private final Class<?> type;

    private final String valueString;

    private Button typed;

    private TabFolder tabs;

    private Text expression;

    private Object result;

    /**
     * Creates the dialog.
     *
     * @param parentShell the parent shell
     * @param variable the modified variable
     * @throws DebugException if the current value cannot be read
     */
    public BslValueEditorDialog(Shell parentShell, IBslVariable variable)
        throws DebugException
    {
        super(parentShell);
        IBslValue value = variable.getValue();
        ScriptVariant scriptVariant = variable.getStackFrame().getDebugTarget().getScriptVariant();
        editors = List.of(new BslValueNumberEditor(scriptVariant),
            new BslValueStringEditor(scriptVariant, !value.isIndexedElementValue()));
        type = value instanceof IBslPrimitiveValue ? ((IBslPrimitiveValue)value).getPrimitiveType() : null;
        valueString = value.getValueString();
    }

    /**
     * Returns what the user entered: the result of the selected tab, or the text of the expression.
     *
     * @return a typed value, or a BSL expression as a String; {@code null} before OK
     */
    public Object getResult()
    {
        return result;
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.BslValueEditorDialog_Change_value_type_dialog);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        setTitle(Messages.BslValueEditorDialog_Change_value_type_dialog);
        setMessage(Messages.BslValueEditorDialog_Dialog_description);
        Composite area = (Composite)super.createDialogArea(parent);
        Composite composite = new Composite(area, SWT.NONE);
        GridLayoutFactory.swtDefaults().applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        Group modification = new Group(composite, SWT.NONE);
        modification.setText(Messages.BslValueEditorDialog_Modification_properties);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(modification);
        typed = new Button(modification, SWT.RADIO);
        typed.setText(Messages.BslValueEditorDialog_Typed_modification);
        typed.setSelection(true);
        new Button(modification, SWT.RADIO).setText(Messages.BslValueEditorDialog_Expression_based_modification);

        new Label(composite, SWT.NONE).setText(Messages.BslValueEditorDialog_Select_type);
        tabs = new TabFolder(composite, SWT.TOP);
        GridDataFactory.fillDefaults().grab(true, true).hint(400, 120).applyTo(tabs);
        for (IBslValueTypeEditor<?> editor : editors)
        {
            Composite page = new Composite(tabs, SWT.NONE);
            GridLayoutFactory.swtDefaults().applyTo(page);
            new Label(page, SWT.NONE).setText(Messages.BslValueEditorDialog_Enter_new_type);
            editor.createContent(page);
            TabItem tab = new TabItem(tabs, SWT.NONE);
            tab.setText(editor.getLabel());
            tab.setControl(page);
            if (editor.getModificationType() == type)
            {
                show(editor, type == BigDecimal.class ? new BigDecimal(valueString) : valueString);
                tabs.setSelection(tab);
            }
        }

        expression = new Text(composite, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(expression);
        expression.setEnabled(false);
        // Selecting either radio button also deselects the other, which notifies this one too.
        typed.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            tabs.setEnabled(typed.getSelection());
            expression.setEnabled(!typed.getSelection());
        }));
        return area;
    }

    @Override
    protected void okPressed()
    {
        result = typed.getSelection() ? editors.get(tabs.getSelectionIndex()).getResult() : expression.getText();
        super.okPressed();
    }

    private static <T> void show(IBslValueTypeEditor<T> editor, Object value)
    {
        editor.setValue(editor.getModificationType().cast(value));
    }
}

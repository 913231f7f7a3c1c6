package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import org.eclipse.swt.widgets.Composite;

/**
 * A tab of the value editor that edits a value of one type.
 *
 * @param <T> the type of the edited value
 */
public interface IBslValueTypeEditor<T>
{
    /**
     * Creates the controls of the tab.
     *
     * @param parent the composite of the tab, cannot be {@code null}
     */
    void createContent(Composite parent);

    /**
     * Shows the given value in the tab; the controls must have been created.
     *
     * @param editingValue the current value, cannot be {@code null}
     */
    void setValue(T editingValue);

    /**
     * Returns the value the user entered, in the form the variable is modified with.
     *
     * @return the entered value, may be {@code null} when nothing was entered
     */
    T getResult();

    /**
     * Returns the type of the values this tab edits.
     *
     * @return the value type, never {@code null}
     */
    Class<T> getModificationType();

    /**
     * Returns the label of the tab: the name of the type in the script variant of the target.
     *
     * @return the label, never {@code null}
     */
    String getLabel();
}

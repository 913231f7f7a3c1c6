package com._1c.g5.v8.dt.internal.debug.ui.variables;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;

/**
 * A cell editor for a date with its time: a date control and a time control side by side. The
 * value is a {@link Date}. Enter applies the value, Escape cancels the edit, and moving the focus
 * out of both controls applies the value too.
 */
public class DateTimeCellEditor
    extends CellEditor
{
    private Composite composite;

    private DateTime date;

    private DateTime time;

    /**
     * Creates the editor.
     *
     * @param parent the parent control
     */
    public DateTimeCellEditor(Composite parent)
    {
        super(parent);
    }

    @Override
    protected Control createControl(Composite parent)
    {
        composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).applyTo(composite);
        date = new DateTime(composite, SWT.DATE | SWT.MEDIUM | SWT.DROP_DOWN);
        time = new DateTime(composite, SWT.TIME | SWT.MEDIUM);

        SelectionAdapter applyOnDefaultSelection = new SelectionAdapter()
        {
            @Override
            public void widgetDefaultSelected(SelectionEvent event)
            {
                fireApplyEditorValue();
                deactivate();
            }
        };
        // GTK hands the controls only the release of Enter and Escape, not their press.
        KeyAdapter applyOnEnterCancelOnEscape = new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent event)
            {
                keyReleaseOccured(event);
            }
        };
        // Focus moving from one control to the other stays inside the editor; the value is applied
        // only once neither control has it.
        FocusAdapter applyOnFocusLeft = new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent event)
            {
                composite.getDisplay().asyncExec(() -> {
                    if (!composite.isDisposed() && !date.isFocusControl() && !time.isFocusControl())
                    {
                        DateTimeCellEditor.this.focusLost();
                    }
                });
            }
        };
        for (DateTime control : new DateTime[] { date, time })
        {
            control.addSelectionListener(applyOnDefaultSelection);
            control.addKeyListener(applyOnEnterCancelOnEscape);
            control.addFocusListener(applyOnFocusLeft);
        }
        return composite;
    }

    @Override
    protected Object doGetValue()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date.getYear(), date.getMonth(), date.getDay(), time.getHours(), time.getMinutes(),
            time.getSeconds());
        return calendar.getTime();
    }

    @Override
    protected void doSetFocus()
    {
        date.setFocus();
    }

    @Override
    protected void doSetValue(Object value)
    {
        // Without a date the controls keep showing the current one.
        if (value instanceof Date)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date)value);
            date.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
            time.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
        }
    }

    @Override
    protected boolean dependsOnExternalFocusListener()
    {
        // The editor tracks the focus of its two controls itself.
        return false;
    }
}

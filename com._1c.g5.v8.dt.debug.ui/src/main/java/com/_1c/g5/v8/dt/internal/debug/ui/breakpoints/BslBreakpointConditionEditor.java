/*
 * Lets the user edit a line breakpoint's condition and whether it is on, and stores both back on
 * the breakpoint. createControl must run first, because the other methods use the check box, combo
 * and text it creates. setInput copies the breakpoint's values into those widgets. Each edit then
 * compares the widgets with the breakpoint to set the dirty flag. doSave writes the values back,
 * records the condition in the shared settings history and rebuilds the combo from that history.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.IBslModuleLocator;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Condition editor of a line breakpoint: a check box that turns the condition on, the condition's
 * text and a list of the conditions entered before. The conditions saved are kept, most recent
 * first, in the plug-in's dialog settings.
 */
public class BslBreakpointConditionEditor
    extends AbstractBreakpointEditor
{
    /**
     * Name of the settings section that holds the history; getSettings creates the section the
     * first time it is asked for.
     */
    private static final String SETTINGS_SECTION = "BslBreakpointConditionEditor"; //$NON-NLS-1$

    private static final String HISTORY_KEY = "conditionHistory"; //$NON-NLS-1$

    /**
     * Cap on stored conditions: addToHistory drops the oldest entries past this count.
     */
    private static final int HISTORY_SIZE = 10;

    /**
     * Preferred height of the condition text in pixels; the text can still grow, since it grabs
     * space in both directions.
     */
    private static final int CONDITION_TEXT_HEIGHT = 60;

    private Button enablementButton;

    private Combo historyCombo;

    private Text conditionText;

    /**
     * Stays null until setInput receives a line breakpoint; updateDirty and doSave return early
     * while it is null.
     */
    private IBslLineBreakpoint breakpoint;

    /**
     * Creates the editor.
     *
     * @param resourceServiceProvider the BSL resource services
     * @param bslModuleLocator the locator of BSL modules
     */
    public BslBreakpointConditionEditor(IResourceServiceProvider resourceServiceProvider,
        IBslModuleLocator bslModuleLocator)
    {
        // The condition is edited as plain text, so the BSL services are not needed.
        super();
    }

    @Override
    public Control createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        enablementButton = new Button(composite, SWT.CHECK);
        enablementButton.setText(Messages.BslBreakpointConditionEditor_Conditional);

        // Read-only, so the user can only pick an entry, which is then copied into the condition
        // text.
        historyCombo = new Combo(composite, SWT.READ_ONLY);
        historyCombo.setToolTipText(Messages.BslBreakpointConditionEditor_Choose_previously_entered);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(historyCombo);

        conditionText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, CONDITION_TEXT_HEIGHT).applyTo(conditionText);

        enablementButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                boolean enabled = enablementButton.getSelection();
                // Turning the check box off only disables the combo and text; the text keeps its
                // content, so turning it back on restores it.
                setEnabled(enabled);
                if (enabled)
                {
                    conditionText.setFocus();
                }
                // Dirty is recomputed against the breakpoint, so toggling back to the stored state
                // clears the flag again.
                updateDirty();
            }
        });
        historyCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                // The first item is the prompt, not a condition.
                if (historyCombo.getSelectionIndex() > 0)
                {
                    // setText fires the text's modify listener, which updates the dirty flag.
                    conditionText.setText(historyCombo.getText());
                }
            }
        });
        // Every keystroke compares the text with the breakpoint's stored condition again.
        conditionText.addModifyListener(event -> updateDirty());

        return composite;
    }

    @Override
    public void dispose()
    {
        // The widgets are cleared here, so setFocus, setInput and doSave with a dirty editor need
        // a new createControl after dispose.
        enablementButton = null;
        historyCombo = null;
        conditionText = null;
        super.dispose();
    }

    @Override
    public boolean setFocus()
    {
        return conditionText.setFocus();
    }

    @Override
    public void setInput(IBslBreakpoint breakpoint)
        throws CoreException
    {
        // Other breakpoint types are ignored, leaving the previous breakpoint and the widgets as
        // they were.
        if (breakpoint instanceof IBslLineBreakpoint)
        {
            IBslLineBreakpoint lineBreakpoint = (IBslLineBreakpoint)breakpoint;
            // Set before the controls change, so their listeners compare with this breakpoint.
            this.breakpoint = lineBreakpoint;
            String condition = lineBreakpoint.getCondition();
            boolean enabled = lineBreakpoint.isConditionEnabled();
            enablementButton.setSelection(enabled);
            setEnabled(enabled);
            // A missing condition is shown as empty text, the same substitution updateDirty makes
            // when comparing.
            conditionText.setText(condition == null ? "" : condition); //$NON-NLS-1$
            fillHistory();
            // Cleared last, so loading the breakpoint never leaves the editor dirty, whatever the
            // listeners computed.
            setDirty(false);
        }
    }

    @Override
    public void doSave()
        throws CoreException
    {
        // Does nothing until a breakpoint with a marker has been set as input.
        if (breakpoint == null || breakpoint.getMarker() == null)
        {
            return;
        }

        if (isDirty())
        {
            String condition = conditionText.getText();
            // If setCondition throws, nothing after it runs: the enablement, the history and the
            // dirty flag stay as they were.
            breakpoint.setCondition(condition);
            breakpoint.setConditionEnabled(enablementButton.getSelection());
            addToHistory(condition);
            // The saved condition now appears at index 1, right after the prompt.
            fillHistory();
            setDirty(false);
        }
    }

    private void setEnabled(boolean enabled)
    {
        historyCombo.setEnabled(enabled);
        conditionText.setEnabled(enabled);
    }

    /**
     * Dirty when the check box or the text differs from what the breakpoint holds.
     */
    private void updateDirty()
    {
        if (breakpoint == null)
        {
            return;
        }
        try
        {
            String condition = breakpoint.getCondition();
            // Example: a breakpoint with no condition and an empty text count as unchanged.
            boolean conditionChanged = !conditionText.getText().equals(condition == null ? "" : condition); //$NON-NLS-1$
            setDirty(conditionChanged || enablementButton.getSelection() != breakpoint.isConditionEnabled());
        }
        catch (CoreException e)
        {
            // On failure the dirty flag keeps its previous value.
            DebugUiPlugin.log(e);
        }
    }

    private void fillHistory()
    {
        List<String> items = new ArrayList<>();
        items.add(Messages.BslBreakpointConditionEditor_Choose_previously_entered);
        items.addAll(getHistory());
        historyCombo.setItems(items.toArray(new String[items.size()]));
        // Selecting the prompt makes the next pick of any history entry a real selection change.
        historyCombo.select(0);
    }

    private List<String> getHistory()
    {
        String[] history = getSettings().getArray(HISTORY_KEY);
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and
        // addToHistory removes and inserts.
        return history == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(history));
    }

    /**
     * Puts the condition first in the history, once, keeping at most {@link #HISTORY_SIZE}
     * conditions. Blank conditions are not kept.
     */
    private void addToHistory(String condition)
    {
        if (condition.trim().isEmpty())
        {
            return;
        }
        List<String> history = getHistory();
        // Removes an earlier equal entry so the condition appears once; for example, saving b with
        // history [a, b, c] gives [b, a, c].
        history.remove(condition);
        history.add(0, condition);
        if (history.size() > HISTORY_SIZE)
        {
            // For example, 11 entries become the first 10, dropping the oldest.
            history = history.subList(0, HISTORY_SIZE);
        }
        getSettings().put(HISTORY_KEY, history.toArray(new String[history.size()]));
    }

    private IDialogSettings getSettings()
    {
        IDialogSettings settings = DebugUiPlugin.getDefault().getDialogSettings();
        IDialogSettings section = settings.getSection(SETTINGS_SECTION);
        return section == null ? settings.addNewSection(SETTINGS_SECTION) : section;
    }
}

/*
 * Preference page with two field editors, a colour for inline debugging and a combo for the hover
 * dialog's content style, both bound to this plugin's store. init must run before createContents,
 * because the editors take the page's store. performDefaults only reloads defaults into the
 * editors. performOk writes both values and passes the chosen colour to the injected inline
 * debugger service.
 */
package com._1c.g5.v8.dt.internal.debug.ui.preferences;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.IInlineDebuggerService;
import com.google.inject.Inject;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class DebugPreferencePage
    extends PreferencePage
    implements IWorkbenchPreferencePage
{
    /**
     * Keys shared with DebugPreferenceInitializer, which sets their defaults.
     */
    public static final String INLINEDEBUGGING_PREFERENCE_COLOR = "debug.inline.color";
    public static final String HOVERDIALOG_PREFERENCE_STYLE = "debug.dialog.hover.style";
    /**
     * These two strings are the values the combo stores, not labels shown to the user.
     */
    public static final String HOVERDIALOG_STYLE_AS_TREE = "HOVERDIALOG_STYLE_AS_TREE";
    public static final String HOVERDIALOG_STYLE_AS_TABLE = "HOVERDIALOG_STYLE_AS_TABLE";

    private static final String HELP_CONTEXT_ID = "com._1c.g5.v8.dt.debug.ui.v8_debug_prefs_context"; //$NON-NLS-1$

    private ColorFieldEditor colorEditor;
    private ComboFieldEditor hoverDialogStyleEditor;

    /**
     * Filled by field injection; performOk dereferences it, so the page must be created through
     * the injector.
     */
    @Inject
    private IInlineDebuggerService inlineDebuggerService;

    @Override
    public void init(IWorkbench workbench)
    {
        IPreferenceStore store = DebugUiPlugin.getDefault().getPreferenceStore();
        setPreferenceStore(store);
    }

    @Override
    public boolean performOk()
    {
        // The editors write into the page's store before super.performOk.
        colorEditor.store();
        hoverDialogStyleEditor.store();

        // Reads the colour from the editor's selector, the same value just stored.
        inlineDebuggerService.setColor(colorEditor.getColorSelector().getColorValue());

        return super.performOk();
    }

    @Override
    public void createControl(Composite parent)
    {
        super.createControl(parent);

        // getControl is only non-null after super.createControl, so the help context is attached
        // afterwards.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), HELP_CONTEXT_ID);
    }

    @Override
    protected Control createContents(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);

        GridDataFactory.fillDefaults()
            .align(SWT.RIGHT, SWT.CENTER)
            .grab(true, false)
            .applyTo(composite);
        // Two columns, because each field editor puts its label and control side by side in the
        // parent grid.
        GridLayoutFactory.fillDefaults()
            .numColumns(2)
            .applyTo(composite);

        colorEditor = new ColorFieldEditor(
            DebugPreferencePage.INLINEDEBUGGING_PREFERENCE_COLOR,
            Messages.DebugPreferencePage_Inline_debugging_color,
            composite);
        colorEditor.setPreferenceStore(getPreferenceStore());
        colorEditor.load();

        // Each row pairs the label shown in the combo with the value stored for it.
        final String[][] entryNamesAndValues = {
            {
                Messages.DebugPreferencePage_Tree,
                HOVERDIALOG_STYLE_AS_TREE
            },
            {
                Messages.DebugPreferencePage_Table,
                HOVERDIALOG_STYLE_AS_TABLE
            },
        };

        hoverDialogStyleEditor = new ComboFieldEditor(
            HOVERDIALOG_PREFERENCE_STYLE,
            Messages.DebugPreferencePage_Hover_dialog_content_style,
            entryNamesAndValues,
            composite);

        hoverDialogStyleEditor.setPreferenceStore(getPreferenceStore());
        hoverDialogStyleEditor.load();

        return composite;
    }

    @Override
    protected void performDefaults()
    {
        // Only updates the editors; nothing reaches the store until performOk calls store.
        colorEditor.loadDefault();
        hoverDialogStyleEditor.loadDefault();
    }
}

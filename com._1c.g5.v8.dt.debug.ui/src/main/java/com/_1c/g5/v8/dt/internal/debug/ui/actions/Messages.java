/*
 * Holds the localized strings of the debug UI actions package. The NLS class fills them once, when
 * this class initializes.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import org.eclipse.osgi.util.NLS;

final class Messages
    extends NLS
{
    /**
     * Base name of the properties bundle; NLS.initializeMessages sets each public static String
     * field to the value whose key matches the field name.
     */
    private static final String BUNDLE_NAME =
        "com._1c.g5.v8.dt.internal.debug.ui.actions.messages"; //$NON-NLS-1$

    public static String AddBslExceptionBreakpointAction_Adding_breakpoint_job_name;

    public static String BslBreakpointPropertiesRulerAction_Breakpoint_properties;

    public static String BslBreakpointPropertiesRulerAction_Double_click;

    public static String BslExceptionSelectionDialog_Catch_all;

    public static String BslExceptionSelectionDialog_Exception_selection_dialog_title;

    public static String BslExceptionSelectionDialog_Select_exception_to_catch;

    public static String ConnectCommandAction_Connect;

    public static String DebugTargetsConfigureAction_Auto_attach__0;

    public static String PendingAwareInspectPopupDialog_Action_text;

    public static String VirtualCopyPathToClipboardAction_Action_text;

    public static String VirtualCopyToClipboardAction_Copy_Variables;

    public static String WatchAction_Create_watch_expression;

    public static String WatchAction_Watch;
    
    /**
     * Runs at class load, so the fields are set before any code reads them.
     */
    static 
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class is used only through its static fields.
     */
    private Messages()
    {
    }
}

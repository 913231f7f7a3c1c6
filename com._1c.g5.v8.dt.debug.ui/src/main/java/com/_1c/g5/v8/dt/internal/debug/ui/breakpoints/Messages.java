/*
 * Holds the localized strings of the breakpoints UI as public static fields. NLS fills these once,
 * when the class is loaded, from the bundle named by BUNDLE_NAME, matching each field to the
 * bundle key of the same name.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import org.eclipse.osgi.util.NLS;

/**
 * Messages (localized strings) for breakpoints package.
 *
 */
public class Messages
    extends NLS
{

    /**
     * Base name of the properties bundle; the lookup follows this package path plus any locale
     * suffixes.
     */
    private static final String BUNDLE_NAME =
        "com._1c.g5.v8.dt.internal.debug.ui.breakpoints.messages"; //$NON-NLS-1$

    public static String BslBreakpointConditionEditor_Choose_previously_entered;

    public static String BslBreakpointConditionEditor_Conditional;

    public static String BslBreakpointHitCountEditor_Hit_count;

    public static String BslBreakpointManager_Breakpoint;

    public static String BslBreakpointManager_Error;

    public static String BslBreakpointManager_Error_occurred_in_bsl_module__0;

    public static String BslBreakpointManager_Exception_breakpoint;

    public static String BslBreakpointManager_Line_breakpoint;

    public static String BslBreakpointPage_Line_breakpoint_title;

    public static String BslBreakpointPage_Line_number;
    
    public static String BslBreakpointPage_Module;

    public static String BslConditionalBreakpointErrorDialog_Conditional_breakpoint_error;

    public static String BslConditionalBreakpointErrorDialog_Edit_condition;
    
    public static String BslLineBreakpointAdapter_Are_you_sure;
    
    public static String BslLineBreakpointAdapter_Confirm_delete;
    
    public static String BslLineBreakpointDetailPane_Line_breakpoint_detail_description;

    public static String BslLineBreakpointDetailPane_Line_breakpoint_detail_name;

    public static String BslBreakpointErrorDialog_Error_dialog_analyze_button_name;
    
    /**
     * Runs on first use of the class. A field with no matching key gets a missing-message marker
     * from NLS rather than null.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor allows only static access to the fields.
     */
    private Messages()
    {
    }

}

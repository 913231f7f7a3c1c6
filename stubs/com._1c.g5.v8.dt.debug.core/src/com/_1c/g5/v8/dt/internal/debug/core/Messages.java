package com._1c.g5.v8.dt.internal.debug.core;

import org.eclipse.osgi.util.NLS;

/**
 * Stand-in for the host IDE's debug core: the user texts of the package.
 */
public class Messages
    extends NLS
{
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.core.messages"; //$NON-NLS-1$

    public static String BslModelPresentation__0__line__1;

    public static String BslModelPresentation__0__line__1__breakpoint;

    public static String BslModelPresentation_Condition__0;

    public static String BslModelPresentation_Hit_count__0;

    public static String BslModelPresentation_Running;

    public static String BslModelPresentation_Suspended;

    public static String BslModelPresentation_Terminated;

    public static String BslModelPresentation_Thread__0__1;

    public static String StacktraceConsole_Name;

    public static String StacktraceConsole_Project__0;

    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}

package com._1c.g5.v8.dt.internal.debug.core.model;

import org.eclipse.osgi.util.NLS;

/**
 * Stand-in for the host IDE's debug core: the user texts of the package.
 */
public class Messages
    extends NLS
{
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.core.model.messages"; //$NON-NLS-1$

    public static String BslExpressions_Cannot_evaluate__0;

    public static String BslExpressions_Division_by_zero;

    public static String BslExpressions_Operation__0__does_not_apply;

    public static String BslExpressions_Variable__0__is_not_defined;

    public static String BslVariable_Only_primitive_values;

    public static String BslWatchExpressionDelegate_No_stack_frame;

    public static String RuntimeClientLaunchDelegate_Module__0__does_not_exist;

    public static String RuntimeClientLaunchDelegate_Server__0__needs_password;

    public static String RuntimeClientLaunchDelegate_Server__0__needs_user_and_password;

    public static String RuntimeClientLaunchDelegate_Server__0__refused_credentials;

    public static String RuntimeClientLaunchDelegate_Session_of__0__on__1__is_running;

    public static String RuntimeDebugTarget_Client;

    public static String RuntimeDebugTarget_Idle_thread;

    public static String RuntimeDebugTarget_Name__0__1;

    public static String RuntimeDebugTarget_Server;

    public static String RuntimeThread_Condition__0__is_not_Boolean;

    public static String RuntimeThread_Condition_error;

    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}

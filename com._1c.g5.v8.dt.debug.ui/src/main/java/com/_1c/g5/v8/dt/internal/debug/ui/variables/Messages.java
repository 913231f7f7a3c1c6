package com._1c.g5.v8.dt.internal.debug.ui.variables;

import org.eclipse.osgi.util.NLS;

/**
 * Messages (localized strings) for variables package. NLS fills each public static field from the
 * key with the same name.
 */
final class Messages
    extends NLS
{
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.variables.messages"; //$NON-NLS-1$

    public static String BslIndexedVariablePartition_Elements;

    public static String BslIndexedVariablePartition_Modification_not_supported;

    public static String BslModuleVariablesContainer_Modification_not_supported;

    public static String DecimalCellEditor_Not_a_number;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Holds only static fields, so it is never instantiated.
     */
    private Messages()
    {
    }
}

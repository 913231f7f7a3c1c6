/*
 * Holds the localized strings for the value editor and its type-change dialog. The static
 * initializer has NLS fill each public static String field from the bundle named below, matching
 * field names to keys, so a field and its key must be renamed together.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import org.eclipse.osgi.util.NLS;

final class Messages
    extends NLS
{
    /**
     * Base name of the properties bundle; it follows the package path plus "messages".
     */
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.values.modify.messages"; //$NON-NLS-1$

    public static String BslValueEditor_Error_occurred;
    public static String BslValueEditor_Error;
    public static String BslValueEditor_Error_title;
    public static String BslValueEditor_Value__0__not_allowed;

    public static String BslValueEditorDialog_Change_value_type_dialog;
    public static String BslValueEditorDialog_Dialog_description;
    public static String BslValueEditorDialog_Enter_new_type;
    public static String BslValueEditorDialog_Expression_based_modification;
    public static String BslValueEditorDialog_Modification_properties;
    public static String BslValueEditorDialog_Select_type;
    public static String BslValueEditorDialog_Typed_modification;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private: the class carries only static fields.
     */
    private Messages()
    {
    }
}

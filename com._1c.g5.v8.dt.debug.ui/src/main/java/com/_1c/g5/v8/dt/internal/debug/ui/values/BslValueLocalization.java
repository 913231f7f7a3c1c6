package com._1c.g5.v8.dt.internal.debug.ui.values;

import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

/**
 * The words of the BSL language that the value editors show, in both script variants. They are
 * language words, not user interface text, so they follow the script variant of the debug target
 * instead of the user interface language.
 */
public enum BslValueLocalization
{
    /**
     * The Boolean literal true.
     */
    TRUE("True", "Истина"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The Boolean literal false.
     */
    FALSE("False", "Ложь"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The name of the number type.
     */
    NUMBER("Number", "Число"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The name of the string type.
     */
    STRING("String", "Строка"); //$NON-NLS-1$ //$NON-NLS-2$

    private final String english;

    private final String russian;

    BslValueLocalization(String english, String russian)
    {
        this.english = english;
        this.russian = russian;
    }

    /**
     * Returns the word in the given script variant.
     *
     * @param scriptVariant the script variant, cannot be {@code null}
     * @return the Russian word for {@link ScriptVariant#RUSSIAN}, the English one otherwise
     */
    public String getValue(ScriptVariant scriptVariant)
    {
        return scriptVariant == ScriptVariant.RUSSIAN ? russian : english;
    }
}

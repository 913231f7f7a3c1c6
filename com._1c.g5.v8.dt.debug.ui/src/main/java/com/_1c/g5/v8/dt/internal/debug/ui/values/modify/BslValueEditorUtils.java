package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

/**
 * Turns values entered in the value editors into BSL expressions.
 */
public final class BslValueEditorUtils
{
    private static final char QUOTE = '"';

    /**
     * Starts every line of a string literal after the first one.
     */
    private static final char CONTINUATION = '|';

    private static final char LINE_BREAK = '\n';

    /**
     * Returns the BSL string literal of a text. The text goes between double quotes, its double
     * quotes are doubled, and every line after the first starts with the continuation mark {@code |},
     * as in a BSL multi-line string; any line break ({@code \r\n}, {@code \r} or {@code \n}) becomes
     * {@code \n}. For example, {@code Say "Hi"} gives {@code "Say ""Hi"""}, and the two lines
     * {@code a} and {@code b} give {@code "a} + line break + {@code |b"}.
     * <p>
     * A variable of the stack frame (a top variable) is given the bare literal. A nested value (a
     * property or an element of a collection) is given the literal in parentheses, so that it stays a
     * single operand wherever it is placed in the assignment to the member's path.
     *
     * @param value the text, may be {@code null}, which is taken as an empty text
     * @param isTopVariable whether the modified variable is a variable of the stack frame
     * @return the expression, never {@code null}
     */
    public static String getStringValueExpression(String value, boolean isTopVariable)
    {
        StringBuilder expression = new StringBuilder();
        expression.append(QUOTE);
        if (value != null)
        {
            String text = value.replace("\r\n", "\n").replace('\r', LINE_BREAK); //$NON-NLS-1$ //$NON-NLS-2$
            for (int i = 0; i < text.length(); i++)
            {
                char c = text.charAt(i);
                expression.append(c);
                if (c == QUOTE)
                {
                    expression.append(QUOTE);
                }
                else if (c == LINE_BREAK)
                {
                    expression.append(CONTINUATION);
                }
            }
        }
        expression.append(QUOTE);
        return isTopVariable ? expression.toString() : '(' + expression.toString() + ')';
    }

    private BslValueEditorUtils()
    {
    }
}

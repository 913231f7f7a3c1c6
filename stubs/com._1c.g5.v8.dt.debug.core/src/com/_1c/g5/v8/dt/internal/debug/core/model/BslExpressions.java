package com._1c.g5.v8.dt.internal.debug.core.model;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host IDE's BSL evaluation, in a frame: a term, or one operation of two terms
 * ({@code + - * /} or {@code = <> < > <= >=}), or an expression in parentheses. A term is a literal (a number, a string in double
 * quotes with {@code ""} for a quote, a date such as {@code '20240131'} or
 * {@code '20240131120000'}, True/False, Истина/Ложь, Undefined/Неопределено) or the path of a
 * variable, such as {@code Total} or {@code Items[3]}. An expression that cannot be evaluated
 * throws {@link IllegalArgumentException}; a division by zero throws {@link ArithmeticException}.
 */
final class BslExpressions
{
    static final Pattern NAME = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_]*"); //$NON-NLS-1$
    static final Pattern PATH = Pattern.compile("(" + NAME + ")((?:\\[\\d+\\])*)"); //$NON-NLS-1$ //$NON-NLS-2$
    static final Pattern INDEX = Pattern.compile("\\[(\\d+)\\]"); //$NON-NLS-1$
    private static final String TERM =
        "\"(?:[^\"]|\"\")*\"|'\\d{8}(?:\\d{6})?'|-?\\d+(?:\\.\\d+)?|" + PATH; //$NON-NLS-1$
    private static final Pattern TERM_PATTERN = Pattern.compile(TERM);
    private static final Pattern OPERATION = Pattern.compile("(?<left>" + TERM //$NON-NLS-1$
        + ")\\s*(?<operator><=|>=|<>|=|<|>|\\+|-|\\*|/)\\s*(?<right>" + TERM + ")"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Returns the value of the expression: a value of the frame for a path, otherwise {@code null},
     * a Boolean, Date, BigDecimal or String.
     */
    static Object evaluate(String expression, BslStackFrame frame)
    {
        String text = expression.trim();
        if (text.startsWith("(") && text.endsWith(")")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            return evaluate(text.substring(1, text.length() - 1), frame);
        }
        if (TERM_PATTERN.matcher(text).matches())
        {
            return evaluateTerm(text, frame);
        }
        Matcher operation = OPERATION.matcher(text);
        if (!operation.matches())
        {
            throw new IllegalArgumentException(
                MessageFormat.format(Messages.BslExpressions_Cannot_evaluate__0, text));
        }
        return operate(raw(evaluateTerm(operation.group("left"), frame)), operation.group("operator"), //$NON-NLS-1$ //$NON-NLS-2$
            raw(evaluateTerm(operation.group("right"), frame))); //$NON-NLS-1$
    }

    /**
     * Returns the Java value of a primitive value; other values are returned as they are.
     */
    static Object raw(Object value)
    {
        return value instanceof BslValue ? ((BslValue)value).getRaw() : value;
    }

    private static Object evaluateTerm(String term, BslStackFrame frame)
    {
        char first = term.charAt(0);
        if (first == '"')
        {
            return term.substring(1, term.length() - 1).replace("\"\"", "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (first == '\'')
        {
            String date = term.substring(1, term.length() - 1);
            SimpleDateFormat format =
                new SimpleDateFormat(date.length() == 8 ? "yyyyMMdd" : "yyyyMMddHHmmss"); //$NON-NLS-1$ //$NON-NLS-2$
            format.setLenient(false);
            try
            {
                return format.parse(date);
            }
            catch (ParseException e)
            {
                throw new IllegalArgumentException(
                    MessageFormat.format(Messages.BslExpressions_Cannot_evaluate__0, term));
            }
        }
        if (first == '-' || Character.isDigit(first))
        {
            return new BigDecimal(term);
        }
        switch (term.toLowerCase(Locale.ROOT))
        {
        case "true": //$NON-NLS-1$
        case "истина": //$NON-NLS-1$
            return Boolean.TRUE;
        case "false": //$NON-NLS-1$
        case "ложь": //$NON-NLS-1$
            return Boolean.FALSE;
        case "undefined": //$NON-NLS-1$
        case "неопределено": //$NON-NLS-1$
            return null;
        default:
            BslVariable variable = frame.findVariable(term);
            if (variable == null)
            {
                throw new IllegalArgumentException(
                    MessageFormat.format(Messages.BslExpressions_Variable__0__is_not_defined, term));
            }
            return variable.getValue();
        }
    }

    private static Object operate(Object left, String operator, Object right)
    {
        if (left instanceof BigDecimal && right instanceof BigDecimal)
        {
            BigDecimal a = (BigDecimal)left;
            BigDecimal b = (BigDecimal)right;
            switch (operator)
            {
            case "+": //$NON-NLS-1$
                return a.add(b);
            case "-": //$NON-NLS-1$
                return a.subtract(b);
            case "*": //$NON-NLS-1$
                return a.multiply(b);
            case "/": //$NON-NLS-1$
                if (b.signum() == 0)
                {
                    throw new ArithmeticException(Messages.BslExpressions_Division_by_zero);
                }
                return a.divide(b, MathContext.DECIMAL64).stripTrailingZeros();
            default:
                break;
            }
        }
        if ("+".equals(operator) && left instanceof String && right instanceof String) //$NON-NLS-1$
        {
            return (String)left + right;
        }
        if ("=".equals(operator) || "<>".equals(operator)) //$NON-NLS-1$ //$NON-NLS-2$
        {
            boolean equal = left instanceof BigDecimal && right instanceof BigDecimal
                ? ((BigDecimal)left).compareTo((BigDecimal)right) == 0 : Objects.equals(left, right);
            return equal == "=".equals(operator); //$NON-NLS-1$
        }
        if (left instanceof Comparable && right != null && left.getClass() == right.getClass())
        {
            @SuppressWarnings("unchecked")
            int comparison = ((Comparable<Object>)left).compareTo(right);
            switch (operator)
            {
            case "<": //$NON-NLS-1$
                return comparison < 0;
            case ">": //$NON-NLS-1$
                return comparison > 0;
            case "<=": //$NON-NLS-1$
                return comparison <= 0;
            case ">=": //$NON-NLS-1$
                return comparison >= 0;
            default:
                break;
            }
        }
        throw new IllegalArgumentException(
            MessageFormat.format(Messages.BslExpressions_Operation__0__does_not_apply, operator));
    }

    private BslExpressions()
    {
    }
}

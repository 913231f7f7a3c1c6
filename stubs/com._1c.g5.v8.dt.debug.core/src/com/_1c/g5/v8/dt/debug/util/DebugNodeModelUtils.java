package com._1c.g5.v8.dt.debug.util;

import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;

/**
 * Stand-in for the host IDE's debug node utilities: the method of a line and its signature.
 */
public final class DebugNodeModelUtils
{
    /**
     * Returns the method whose body holds the given 1-based line, or {@code null} for module code.
     */
    public static Method getLineMethod(Module module, int lineNumber)
    {
        for (Method method : module.getMethods())
        {
            if (method.getStartLine() <= lineNumber && lineNumber <= method.getEndLine())
            {
                return method;
            }
        }
        return null;
    }

    /**
     * Returns the signature of the method, e.g. {@code Calculate(A, B)}.
     */
    public static String getMethodSignature(Method method)
    {
        return method.getName() + '(' + method.getParameters() + ')';
    }

    private DebugNodeModelUtils()
    {
    }
}

package com._1c.g5.v8.dt.debug.util;

import com._1c.g5.v8.dt.bsl.model.Module;
import java.util.Map;

/**
 * Stand-in for the host IDE's breakpoint location validator: a breakpoint stands on an executable
 * line.
 */
public final class BreakpointLocationValidator
{
    /**
     * Returns the first executable line at or after the given 1-based line, or the line itself when
     * no executable line follows.
     */
    public static int getValidLocation(Module module, int lineNumber)
    {
        if (module == null)
        {
            return lineNumber;
        }
        Map.Entry<Integer, String> entry = module.getStatements().ceilingEntry(lineNumber);
        return entry == null ? lineNumber : entry.getKey();
    }

    private BreakpointLocationValidator()
    {
    }
}

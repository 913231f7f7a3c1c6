/*
 * Declares an on/off switch, a color setting, and a call that shows inline debugging for a stack
 * frame in a BSL editor.
 */
package com._1c.g5.v8.dt.internal.debug.ui.inlinedebug;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextEditor;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;

import org.eclipse.swt.graphics.RGB;

public interface IInlineDebuggerService
{

    void setEnabled(boolean enabled);
    boolean isEnabled();
    void setColor(RGB color);
    void displayInlineDebugging(BslXtextEditor editor, IBslStackFrame stackFrame);
}

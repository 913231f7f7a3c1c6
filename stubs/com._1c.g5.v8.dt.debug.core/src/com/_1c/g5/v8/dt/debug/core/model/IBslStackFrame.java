package com._1c.g5.v8.dt.debug.core.model;

import com._1c.g5.v8.dt.bsl.model.Module;
import org.eclipse.debug.core.model.IStackFrame;

/**
 * Stand-in for the host IDE's IBslStackFrame: a BSL stack frame.
 */
public interface IBslStackFrame
    extends IStackFrame, IRuntimeDebugElement
{
    @Override
    IRuntimeDebugTargetThread getThread();

    /**
     * Returns the signature that identifies the frame within its thread.
     */
    String getSignature();

    Module getModule();

    /**
     * Returns the variables of the frame's module, which are not among {@link #getVariables()}.
     */
    IBslVariable[] getModuleVariables();
}

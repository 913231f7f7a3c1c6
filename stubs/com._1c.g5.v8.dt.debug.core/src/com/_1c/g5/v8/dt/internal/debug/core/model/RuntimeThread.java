package com._1c.g5.v8.dt.internal.debug.core.model;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointListener;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslRunToLineBreakpoint;
import com._1c.g5.v8.dt.internal.debug.core.DebugCorePlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;

/**
 * Stand-in for the host IDE's runtime thread. A module thread runs through the executable lines of
 * its module in order, in a Java thread, pausing after each line; at a line it suspends for a hit
 * breakpoint, an ended step or a suspend request, then runs the line's assignment, if any. A thread
 * without a module only waits, and can be suspended and resumed.
 */
public class RuntimeThread
    extends RuntimeDebugElement
    implements IRuntimeDebugTargetThread, Runnable
{
    private static final Pattern ASSIGNMENT =
        Pattern.compile("(?<path>" + BslExpressions.PATH + ")\\s*=\\s*(?<expression>.+?)\\s*;?"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final Pattern NEW_ARRAY =
        Pattern.compile("(?iu)(?:new\\s+array|новый\\s+массив)\\s*\\(\\s*(\\d+)\\s*\\)"); //$NON-NLS-1$
    private static final IBreakpoint[] NO_BREAKPOINTS = new IBreakpoint[0];
    private final RuntimeThreadGroup group;
    private final String name;
    private final BslStackFrame frame;
    private boolean suspended;
    private boolean suspendRequested;
    private boolean stepping;
    private boolean terminated;
    private IBreakpoint[] breakpoints = NO_BREAKPOINTS;

    RuntimeThread(RuntimeThreadGroup group, String name, Module module)
    {
        super(group.getDebugTarget());
        this.group = group;
        this.name = name;
        this.frame = module == null ? null : new BslStackFrame(this, module);
    }

    /**
     * Returns the module's name in run-time errors, e.g. "Calculations.Module" for
     * {@code src/CommonModules/Calculations/Module.bsl}.
     */
    static String getModuleName(Module module)
    {
        List<String> segments = module.getUri().segmentsList();
        return segments.get(segments.size() - 2) + '.' + module.getUri().trimFileExtension().lastSegment();
    }

    boolean isModuleThread()
    {
        return frame != null;
    }

    void start()
    {
        if (frame != null)
        {
            Thread thread = new Thread(this, name);
            thread.setDaemon(true);
            thread.start();
        }
    }

    @Override
    public void run()
    {
        RuntimeDebugTarget target = (RuntimeDebugTarget)getDebugTarget();
        try
        {
            for (Map.Entry<Integer, String> statement : frame.getModule().getStatements().entrySet())
            {
                frame.setLineNumber(statement.getKey());
                pause(getHitBreakpoints(target, statement.getKey()));
                if (isTerminated())
                {
                    break;
                }
                execute(statement.getKey(), statement.getValue());
                Thread.sleep(target.getLineDelay());
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        terminate();
    }

    private synchronized void pause(IBreakpoint[] hits)
        throws InterruptedException
    {
        int detail = hits.length > 0 ? DebugEvent.BREAKPOINT
            : stepping ? DebugEvent.STEP_END : suspendRequested ? DebugEvent.CLIENT_REQUEST : DebugEvent.UNSPECIFIED;
        if (detail != DebugEvent.UNSPECIFIED)
        {
            breakpoints = hits;
            suspended = true;
            stepping = false;
            suspendRequested = false;
            fireSuspendEvent(detail);
            while (suspended && !terminated)
            {
                wait();
            }
        }
    }

    /**
     * Returns the enabled breakpoints of the module at the line that are hit.
     */
    private IBreakpoint[] getHitBreakpoints(RuntimeDebugTarget target, int line)
    {
        List<IBreakpoint> hits = new ArrayList<>();
        for (IBreakpoint breakpoint : target.getBreakpoints())
        {
            try
            {
                if (breakpoint.getMarker().exists() && ((ILineBreakpoint)breakpoint).getLineNumber() == line
                    && breakpoint.isEnabled() && target.getFile().equals(breakpoint.getMarker().getResource())
                    && (breakpoint instanceof IBslRunToLineBreakpoint
                        || DebugPlugin.getDefault().getBreakpointManager().isEnabled())
                    && isHit((IBslBreakpoint)breakpoint))
                {
                    hits.add(breakpoint);
                }
            }
            catch (CoreException e)
            {
                DebugCorePlugin.log(e);
            }
        }
        return hits.toArray(NO_BREAKPOINTS);
    }

    /**
     * A breakpoint whose condition is false is not hit; one whose condition cannot be evaluated is
     * hit after the listeners learn the error. Otherwise the thread suspends if any listener asks
     * to, or if there are none.
     */
    private boolean isHit(IBslBreakpoint breakpoint)
        throws CoreException
    {
        List<IBslBreakpointListener> listeners = DebugCorePlugin.getDefault().getBreakpointService().getListeners();
        if (breakpoint instanceof IBslLineBreakpoint && ((IBslLineBreakpoint)breakpoint).isConditionEnabled()
            && !((IBslLineBreakpoint)breakpoint).getCondition().isBlank())
        {
            String condition = ((IBslLineBreakpoint)breakpoint).getCondition();
            try
            {
                Object value = BslExpressions.raw(BslExpressions.evaluate(condition, frame));
                if (!(value instanceof Boolean))
                {
                    throw new IllegalArgumentException(
                        MessageFormat.format(Messages.RuntimeThread_Condition__0__is_not_Boolean, condition));
                }
                if (!(Boolean)value)
                {
                    return false;
                }
            }
            catch (IllegalArgumentException | ArithmeticException e)
            {
                for (IBslBreakpointListener listener : listeners)
                {
                    listener.breakpointHasRuntimeError((IBslLineBreakpoint)breakpoint,
                        Messages.RuntimeThread_Condition_error, e.getMessage());
                }
                return true;
            }
        }
        boolean suspend = listeners.isEmpty();
        for (IBslBreakpointListener listener : listeners)
        {
            suspend |= listener.breakpointHit(breakpoint) == IBslBreakpointListener.Action.SUSPEND;
        }
        return suspend;
    }

    /**
     * Runs an assignment of a new array or of an expression; the runtime skips other statements. A
     * division by zero is reported to the breakpoint listeners, and the thread goes on.
     */
    private void execute(int line, String statement)
    {
        // Only statements that match ASSIGNMENT change anything here. Conditions, loops and
        // procedure calls, which the platform does execute, are passed over, so the lines inside
        // them still run one after another in line order.
        Matcher assignment = ASSIGNMENT.matcher(statement);
        if (!assignment.matches())
        {
            return;
        }
        String path = assignment.group("path"); //$NON-NLS-1$
        String expression = assignment.group("expression"); //$NON-NLS-1$
        Matcher newArray = NEW_ARRAY.matcher(expression);
        try
        {
            frame.assign(path, newArray.matches() ? new BslArrayValue(frame, path, Integer.parseInt(newArray.group(1)))
                : BslExpressions.evaluate(expression, frame));
        }
        catch (IllegalArgumentException e)
        {
            // the runtime does not understand the statement and skips it
        }
        catch (ArithmeticException e)
        {
            Module module = frame.getModule();
            String moduleName = getModuleName(module);
            String presentation = '{' + moduleName + '(' + line + ")}: " + e.getMessage() //$NON-NLS-1$
                + System.lineSeparator() + statement;
            for (IBslBreakpointListener listener : DebugCorePlugin.getDefault().getBreakpointService().getListeners())
            {
                listener.showErrorRequested(module.getUri(), line, 1, moduleName, e.getMessage(), presentation);
            }
        }
    }

    @Override
    public RuntimeThreadGroup getThreadGroup()
    {
        return group;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public int getPriority()
    {
        return 0;
    }

    @Override
    public IStackFrame[] getStackFrames()
    {
        // At most one frame is ever returned, the module's own. The platform's debugger gives one
        // frame for each procedure call on the stack.
        IStackFrame top = getTopStackFrame();
        return top == null ? new IStackFrame[0] : new IStackFrame[] { top };
    }

    @Override
    public boolean hasStackFrames()
    {
        return getTopStackFrame() != null;
    }

    @Override
    public synchronized IStackFrame getTopStackFrame()
    {
        return suspended ? frame : null;
    }

    @Override
    public synchronized IBreakpoint[] getBreakpoints()
    {
        return breakpoints;
    }

    @Override
    public synchronized boolean canResume()
    {
        return suspended;
    }

    @Override
    public synchronized boolean canSuspend()
    {
        return !suspended && !terminated;
    }

    @Override
    public synchronized boolean isSuspended()
    {
        return suspended;
    }

    @Override
    public void resume()
    {
        resume(DebugEvent.CLIENT_REQUEST);
    }

    /**
     * A module thread suspends at its next line; a waiting thread suspends at once.
     */
    @Override
    public synchronized void suspend()
    {
        suspendRequested = frame != null;
        if (frame == null)
        {
            suspended = true;
            fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
        }
    }

    @Override
    public boolean canStepInto()
    {
        return frame != null && canResume();
    }

    @Override
    public boolean canStepOver()
    {
        return canStepInto();
    }

    @Override
    public boolean canStepReturn()
    {
        return canStepInto();
    }

    @Override
    public synchronized boolean isStepping()
    {
        return stepping;
    }

    /**
     * Every step runs to the next executable line.
     */
    @Override
    public void stepInto()
    {
        // Step into, step over and step return all behave alike here. In the platform's debugger,
        // step into enters a called procedure and step return runs until the current procedure
        // returns.
        step(DebugEvent.STEP_INTO);
    }

    @Override
    public void stepOver()
    {
        step(DebugEvent.STEP_OVER);
    }

    @Override
    public void stepReturn()
    {
        step(DebugEvent.STEP_RETURN);
    }

    @Override
    public synchronized boolean canTerminate()
    {
        return !terminated;
    }

    @Override
    public synchronized boolean isTerminated()
    {
        return terminated;
    }

    @Override
    public void terminate()
    {
        synchronized (this)
        {
            if (terminated)
            {
                return;
            }
            terminated = true;
            suspended = false;
            notifyAll();
        }
        fireTerminateEvent();
        ((RuntimeDebugTarget)getDebugTarget()).threadTerminated();
    }

    /**
     * A suspended thread also adapts to its top stack frame, the context of watch expressions.
     */
    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        return adapter == IStackFrame.class ? adapter.cast(getTopStackFrame()) : super.getAdapter(adapter);
    }

    private synchronized void step(int detail)
    {
        stepping = true;
        resume(detail);
    }

    private synchronized void resume(int detail)
    {
        suspended = false;
        breakpoints = NO_BREAKPOINTS;
        notifyAll();
        fireResumeEvent(detail);
    }
}

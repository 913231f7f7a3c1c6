package com._1c.g5.v8.dt.internal.debug.core.model;

import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.util.DebugNodeModelUtils;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IVariable;

/**
 * Stand-in for the host IDE's BSL stack frame: the one frame of a module thread, at the current
 * line, holding the variables of the assignments run so far in their order and the module
 * variables. Variable names are case-insensitive, as in BSL.
 */
public class BslStackFrame
    extends RuntimeDebugElement
    implements IBslStackFrame
{
    private final RuntimeThread thread;
    private final Module module;
    private final Map<String, BslVariable> variables = new LinkedHashMap<>();
    private final Map<String, BslVariable> moduleVariables = new LinkedHashMap<>();
    private volatile int lineNumber;

    BslStackFrame(RuntimeThread thread, Module module)
    {
        super(thread.getDebugTarget());
        this.thread = thread;
        this.module = module;
        module.getVariables().forEach(
            name -> moduleVariables.put(name.toLowerCase(Locale.ROOT), new BslVariable(this, name, name, false)));
    }

    void setLineNumber(int lineNumber)
    {
        this.lineNumber = lineNumber;
    }

    /**
     * Returns the variable of a name or an element path such as {@code Items[3]}, or {@code null}.
     */
    synchronized BslVariable findVariable(String path)
    {
        Matcher matcher = BslExpressions.PATH.matcher(path);
        if (!matcher.matches())
        {
            return null;
        }
        String name = matcher.group(1).toLowerCase(Locale.ROOT);
        BslVariable variable = variables.getOrDefault(name, moduleVariables.get(name));
        Matcher index = BslExpressions.INDEX.matcher(matcher.group(2));
        while (variable != null && index.find())
        {
            variable = variable.getValue() instanceof BslArrayValue
                ? ((BslArrayValue)variable.getValue()).getElement(Integer.parseInt(index.group(1))) : null;
        }
        return variable;
    }

    /**
     * Assigns the value to the variable of the path; a new name declares a variable.
     */
    synchronized void assign(String path, Object value)
    {
        BslVariable variable = findVariable(path);
        if (variable == null)
        {
            if (!BslExpressions.NAME.matcher(path).matches())
            {
                throw new IllegalArgumentException(
                    MessageFormat.format(Messages.BslExpressions_Variable__0__is_not_defined, path));
            }
            variable = new BslVariable(this, path, path, false);
            variables.put(path.toLowerCase(Locale.ROOT), variable);
        }
        variable.assign(value);
    }

    @Override
    public RuntimeThread getThread()
    {
        return thread;
    }

    @Override
    public Module getModule()
    {
        return module;
    }

    /**
     * Returns the module's path and the frame's name, e.g.
     * {@code /DebugSample/src/CommonModules/Calculations/Module.bsl:Calculate(A, B)}.
     */
    @Override
    public String getSignature()
    {
        return module.getUri().toPlatformString(true) + ':' + getName();
    }

    /**
     * Returns the signature of the line's method, or the module's name for the module body.
     */
    @Override
    public String getName()
    {
        Method method = DebugNodeModelUtils.getLineMethod(module, lineNumber);
        return method == null ? RuntimeThread.getModuleName(module) : DebugNodeModelUtils.getMethodSignature(method);
    }

    @Override
    public synchronized IVariable[] getVariables()
    {
        return variables.values().toArray(new IVariable[0]);
    }

    @Override
    public synchronized IBslVariable[] getModuleVariables()
    {
        return moduleVariables.values().toArray(new IBslVariable[0]);
    }

    @Override
    public synchronized boolean hasVariables()
    {
        return !variables.isEmpty() || !moduleVariables.isEmpty();
    }

    @Override
    public int getLineNumber()
    {
        return lineNumber;
    }

    @Override
    public int getCharStart()
    {
        return -1;
    }

    @Override
    public int getCharEnd()
    {
        return -1;
    }

    @Override
    public IRegisterGroup[] getRegisterGroups()
    {
        return new IRegisterGroup[0];
    }

    @Override
    public boolean hasRegisterGroups()
    {
        return false;
    }

    @Override
    public boolean canStepInto()
    {
        return thread.canStepInto();
    }

    @Override
    public boolean canStepOver()
    {
        return thread.canStepOver();
    }

    @Override
    public boolean canStepReturn()
    {
        return thread.canStepReturn();
    }

    @Override
    public boolean isStepping()
    {
        return thread.isStepping();
    }

    @Override
    public void stepInto()
    {
        thread.stepInto();
    }

    @Override
    public void stepOver()
    {
        thread.stepOver();
    }

    @Override
    public void stepReturn()
    {
        thread.stepReturn();
    }

    @Override
    public boolean canResume()
    {
        return thread.canResume();
    }

    @Override
    public boolean canSuspend()
    {
        return thread.canSuspend();
    }

    @Override
    public boolean isSuspended()
    {
        return thread.isSuspended();
    }

    @Override
    public void resume()
    {
        thread.resume();
    }

    @Override
    public void suspend()
    {
        thread.suspend();
    }

    @Override
    public boolean canTerminate()
    {
        return thread.canTerminate();
    }

    @Override
    public boolean isTerminated()
    {
        return thread.isTerminated();
    }

    @Override
    public void terminate()
    {
        thread.terminate();
    }
}

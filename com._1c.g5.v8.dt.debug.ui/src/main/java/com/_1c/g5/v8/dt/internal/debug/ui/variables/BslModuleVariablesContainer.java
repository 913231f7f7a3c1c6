/*
 * Groups a stack frame's module variables under one expandable, read-only node named after the
 * module. Every modification entry point either throws with the not-supported message or reports
 * false. The node's value is an inner ContainerValue, which hands the debug target, launch and
 * children back to the container. The container in turn asks the stack frame for the module
 * variables on every request, so only the module owner is cached. Equality and the hash are built
 * from the name and the frame signature, so two containers for the same module and signature
 * match.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.values.BslValuePath;
import com._1c.g5.v8.dt.debug.core.model.values.BslValueType;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com.google.common.base.Objects;

import java.util.UUID;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.emf.ecore.EObject;

/**
 * Программная модель, представляющая группу переменных кадра, происходящих из одного модуля
 * 
 *
 */
public class BslModuleVariablesContainer
    extends PlatformObject
    implements IBslVariable
{
    private final IBslStackFrame stackFrame;
    private final String name;
    /**
     * Created once in the constructor; it reads the outer instance's fields, so it shares the
     * frame and the name.
     */
    private final ContainerValue value;
    /**
     * Resolved lazily by getOwner; it stays null while the frame has no module, so the lookup is
     * retried on later calls.
     */
    private EObject owner;

    /**
     * Конструктор
     * 
     * @param name
     *            - имя модуля
     * @param stackFrame
     *            - кадр, к которому относятся переменные контейнера
     */
    public BslModuleVariablesContainer(String name, IBslStackFrame stackFrame)
    {
        this.stackFrame = stackFrame;
        this.name = name;
        value = new ContainerValue();
    }

    @Override
    public String getModelIdentifier()
    {
        // Fixed model identifier, which ContainerValue also reports.
        return "com._1c.g5.v8.dt.debug"; //$NON-NLS-1$
    }

    @Override
    public IRuntimeDebugClientTarget getDebugTarget()
    {
        return stackFrame.getDebugTarget();
    }

    @Override
    public ILaunch getLaunch()
    {
        return stackFrame.getLaunch();
    }

    @Override
    public void setValue(String expression)
        throws DebugException
    {
        // Both setValue overloads and setTypedValue refuse every change with the same
        // not-supported message; only the IValue overload throws an unchecked exception.
        throw new DebugException(new Status(IStatus.ERROR, IDebugUIConstants.PLUGIN_ID, DebugPlugin.INTERNAL_ERROR,
            Messages.BslModuleVariablesContainer_Modification_not_supported, null));
    }

    @Override
    public void setValue(IValue value)
    {
        throw new UnsupportedOperationException(Messages.BslModuleVariablesContainer_Modification_not_supported);
    }

    @Override
    public <T> void setTypedValue(T editingValue)
        throws DebugException
    {
        throw new DebugException(new Status(IStatus.ERROR, IDebugUIConstants.PLUGIN_ID, DebugPlugin.INTERNAL_ERROR,
            Messages.BslModuleVariablesContainer_Modification_not_supported, null));
    }

    @Override
    public boolean supportsValueModification()
    {
        // Reports false so views do not offer editing; the verify methods below also answer false
        // for every input.
        return false;
    }

    @Override
    public boolean verifyValue(String expression)
        throws DebugException
    {
        return false;
    }

    @Override
    public boolean verifyValue(IValue value)
        throws DebugException
    {
        return false;
    }

    @Override
    public IBslValue getValue()
    {
        return value;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getReferenceTypeName()
        throws DebugException
    {
        // Empty type name, which ContainerValue also reports.
        return ""; //$NON-NLS-1$
    }

    @Override
    public boolean hasValueChanged()
        throws DebugException
    {
        return false;
    }

    @Override
    public <T> boolean verifyTypedValue(T editingValue)
        throws DebugException
    {
        return false;
    }

    /**
     * @return идентификатор переменной
     */
    public UUID getUuid()
    {
        // Returns no identifier; ContainerValue.getParentUuid passes this null on.
        return null;
    }

    @Override
    public IBslStackFrame getStackFrame()
    {
        return stackFrame;
    }

    @Override
    public String toWatchExpression()
    {
        return null;
    }

    @Override
    public boolean isEvaluated()
    {
        // The container reports itself as evaluated, evaluate does nothing and reevaluate gives
        // null; only ContainerValue checks the children.
        return true;
    }

    public void evaluate()
        throws DebugException
    {

    }

    public IEvaluationChain reevaluate()
    {
        return null;
    }

    @Override
    public int hashCode()
    {
        // Uses the same two parts as equals. Both methods call stackFrame.getSignature(), so the
        // frame passed to the constructor must be non-null.
        return Objects.hashCode(name, stackFrame.getSignature());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Compares exact classes, so an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        BslModuleVariablesContainer other = (BslModuleVariablesContainer)obj;
        if (Objects.equal(name, other.name)
            && Objects.equal(stackFrame.getSignature(), other.stackFrame.getSignature()))
        {
            return true;
        }
        return false;
    }

    /**
     * @return ссылка на владельца модуля
     */
    public EObject getOwner()
    {

        // The first call that finds a module stores its owner. Without a module the result is null
        // and nothing is stored.
        if (owner == null)
        {
            Module module = stackFrame.getModule();
            if (module != null)
            {
                this.owner = module.getOwner();
            }
        }
        return owner;
    }

    /**
     * @return - переменные контейнера
     * @throws DebugException - если переменные не удалось получить
     */
    public IBslVariable[] getVariables() throws DebugException
    {
        // Fetched from the frame on every call, so each caller sees the frame's current module
        // variables.
        return stackFrame.getModuleVariables();
    }

    /**
     * Реализация модели значения для контейнера
     * 
     */
    private final class ContainerValue
        extends PlatformObject
        implements IBslValue
    {
        @Override
        public String getModelIdentifier()
        {
            return BslModuleVariablesContainer.this.getModelIdentifier();
        }

        @Override
        public IRuntimeDebugClientTarget getDebugTarget()
        {
            return BslModuleVariablesContainer.this.getDebugTarget();
        }

        @Override
        public ILaunch getLaunch()
        {
            return BslModuleVariablesContainer.this.getLaunch();
        }

        @Override
        public String getReferenceTypeName()
            throws DebugException
        {
            return BslModuleVariablesContainer.this.getReferenceTypeName();
        }

        @Override
        public String getValueString()
            throws DebugException
        {
            // The value string and the detail string are empty, so the node shows only the module
            // name.
            return ""; //$NON-NLS-1$
        }

        @Override
        public boolean isAllocated()
            throws DebugException
        {
            return false;
        }

        @Override
        public IBslVariable[] getVariables()
            throws DebugException
        {
            return BslModuleVariablesContainer.this.getVariables();
        }

        @Override
        public boolean hasVariables()
        {
            // Always true, so the view draws an expander even if the frame returns no module
            // variables.
            return true;
        }

        @Override
        public String getDetailString()
        {
            return ""; //$NON-NLS-1$
        }

        @Override
        public boolean isUnreadable()
        {
            return false;
        }

        @Override
        public void removeVariables()
        {

        }

        @Override
        public BslValueType getType()
        {
            // Reported as a reference type.
            return BslValueType.REFERENCE;
        }

        public UUID getParentUuid()
        {
            return BslModuleVariablesContainer.this.getUuid();
        }

        @Override
        public BslValuePath getPath()
        {
            // The path holds only the module name.
            return new BslValuePath(BslModuleVariablesContainer.this.name);
        }

        public String getValueTypeName()
        {
            return ""; //$NON-NLS-1$
        }

        @Override
        public IBslStackFrame getStackFrame()
        {
            return BslModuleVariablesContainer.this.stackFrame;
        }

        @Override
        public boolean isPending()
        {
            return false;
        }

        @Override
        public boolean isEvaluated()
        {
            // Returns false as soon as a non-null child's value is not evaluated; for example,
            // three children with the second still pending give false. If fetching the children
            // throws, the status is logged and the result is true.
            try
            {
                for (IBslVariable variable : getVariables())
                {
                    if (variable != null && !variable.getValue()
                        .isEvaluated())
                    {
                        return false;
                    }
                }
            }
            catch (DebugException e)
            {
                DebugUiPlugin.log(e.getStatus());
            }
            return true;
        }

        public void evaluate()
            throws DebugException
        {
            // Only triggers the frame's fetch; the returned array is discarded.
            getVariables();
        }

        @Override
        public IEvaluationChain reevaluate()
        {
            // Delegates to the container, which returns null.
            return BslModuleVariablesContainer.this.reevaluate();
        }

        @Override
        public boolean isIndexedElementValue()
        {
            return false;
        }
    }
}

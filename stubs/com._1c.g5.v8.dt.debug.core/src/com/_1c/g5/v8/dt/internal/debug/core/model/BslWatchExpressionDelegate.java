package com._1c.g5.v8.dt.internal.debug.core.model;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;
import org.eclipse.debug.core.model.IWatchExpressionResult;

/**
 * Stand-in for the host IDE's watch expression delegate of the BSL debug model: it evaluates the
 * expression in the BSL stack frame of the context (a frame, or a suspended thread). An expression
 * that cannot be evaluated gives a result with its error message.
 */
public class BslWatchExpressionDelegate
    implements IWatchExpressionDelegate
{
    @Override
    public void evaluateExpression(String expression, IDebugElement context, IWatchExpressionListener listener)
    {
        IStackFrame frame = Adapters.adapt(context, IStackFrame.class);
        try
        {
            if (!(frame instanceof BslStackFrame))
            {
                throw new IllegalArgumentException(Messages.BslWatchExpressionDelegate_No_stack_frame);
            }
            Object value = BslExpressions.evaluate(expression, (BslStackFrame)frame);
            listener.watchEvaluationFinished(new Result(expression, value instanceof IValue ? (IValue)value
                : new BslValue((BslStackFrame)frame, expression, value, false), null));
        }
        catch (IllegalArgumentException | ArithmeticException e)
        {
            listener.watchEvaluationFinished(new Result(expression, null, e.getMessage()));
        }
    }

    private static final class Result
        implements IWatchExpressionResult
    {
        private final String expression;

        private final IValue value;

        private final String error;

        Result(String expression, IValue value, String error)
        {
            this.expression = expression;
            this.value = value;
            this.error = error;
        }

        @Override
        public IValue getValue()
        {
            return value;
        }

        @Override
        public boolean hasErrors()
        {
            return error != null;
        }

        @Override
        public String[] getErrorMessages()
        {
            return error == null ? new String[0] : new String[] { error };
        }

        @Override
        public String getExpressionText()
        {
            return expression;
        }

        @Override
        public DebugException getException()
        {
            return null;
        }
    }
}

package com._1c.g5.v8.dt.bsl.model;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Stand-in for the host IDE's BSL method: a procedure or function of a module, with its lines.
 */
public class Method
    extends MinimalEObjectImpl.Container
{
    private final String name;

    private final boolean function;

    private final String parameters;

    private final int startLine;

    private int endLine;

    public Method(String name, boolean function, String parameters, int startLine)
    {
        this.name = name;
        this.function = function;
        this.parameters = parameters;
        this.startLine = startLine;
        this.endLine = Integer.MAX_VALUE;
    }

    public String getName()
    {
        return name;
    }

    public boolean isFunction()
    {
        return function;
    }

    public String getParameters()
    {
        return parameters;
    }

    /**
     * Returns the 1-based line of the method's header.
     */
    public int getStartLine()
    {
        return startLine;
    }

    /**
     * Returns the 1-based line of the method's end keyword.
     */
    public int getEndLine()
    {
        return endLine;
    }

    void setEndLine(int endLine)
    {
        this.endLine = endLine;
    }
}

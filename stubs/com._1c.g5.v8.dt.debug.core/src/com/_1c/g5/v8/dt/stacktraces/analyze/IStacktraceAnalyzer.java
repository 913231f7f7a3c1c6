package com._1c.g5.v8.dt.stacktraces.analyze;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the host IDE's IStacktraceAnalyzer: the stack trace analyzer.
 */
public interface IStacktraceAnalyzer
{
    /**
     * Analyzes the given error presentation (its stack trace) within the project, if any.
     */
    void analyze(String stacktrace, IProject project, IProgressMonitor monitor);
}

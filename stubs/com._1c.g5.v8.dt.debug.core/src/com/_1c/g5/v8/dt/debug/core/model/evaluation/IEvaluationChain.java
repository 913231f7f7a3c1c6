package com._1c.g5.v8.dt.debug.core.model.evaluation;

/**
 * Stand-in for the host IDE's IEvaluationChain: a chain of pending evaluations.
 */
public interface IEvaluationChain
{
}

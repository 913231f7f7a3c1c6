package com._1c.g5.v8.dt.common;

/**
 * Stand-in for the host IDE's Pair: a pair of values.
 */
public final class Pair<F, S>
{
    public final F first;

    public final S second;

    private Pair(F first, S second)
    {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> newPair(F first, S second)
    {
        return new Pair<>(first, second);
    }
}

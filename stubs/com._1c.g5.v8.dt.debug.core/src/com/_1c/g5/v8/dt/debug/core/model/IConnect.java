package com._1c.g5.v8.dt.debug.core.model;

/**
 * Stand-in for the host IDE's IConnect: an element that can connect to a debug server.
 */
public interface IConnect
{
    boolean canConnect();
}

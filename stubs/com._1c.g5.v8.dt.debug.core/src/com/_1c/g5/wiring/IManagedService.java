package com._1c.g5.wiring;

/**
 * Stand-in for the host IDE's IManagedService: a service the host's service manager activates and deactivates.
 */
public interface IManagedService
{
    void activate();

    void deactivate();
}

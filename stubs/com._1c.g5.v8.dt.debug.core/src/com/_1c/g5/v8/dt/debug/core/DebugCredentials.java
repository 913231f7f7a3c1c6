package com._1c.g5.v8.dt.debug.core;

/**
 * Stand-in for the host IDE's DebugCredentials: the credentials of a debug server.
 */
public final class DebugCredentials
{
    private final String userName;

    private final String password;

    public DebugCredentials(String userName, String password)
    {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }
}

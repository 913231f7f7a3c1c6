package com._1c.g5.v8.dt.metadata.mdclass;

/**
 * Stand-in for the host IDE's ScriptVariant: the script variant (language of the BSL keywords).
 */
public enum ScriptVariant
{
    ENGLISH, RUSSIAN
}

package com._1c.g5.v8.dt.platform.version;

import java.util.Objects;

/**
 * Stand-in for the host IDE's platform version, e.g. 8.3.21.
 */
public final class Version
{
    public static final Version V8_3_20 = new Version(8, 3, 20);

    public static final Version V8_3_21 = new Version(8, 3, 21);

    public static final Version V8_3_24 = new Version(8, 3, 24);

    public static final Version LATEST = V8_3_24;

    private final int major;

    private final int minor;

    private final int micro;

    private Version(int major, int minor, int micro)
    {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    /**
     * Parses a version such as "8.3.21" or "8.3.21.1624"; parts beyond the third are ignored.
     */
    public static Version create(String version)
    {
        String[] parts = version.trim().split("\\."); //$NON-NLS-1$
        return new Version(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0,
            parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
    }

    public boolean isLessThan(Version other)
    {
        return compareTo(other) < 0;
    }

    /**
     * Returns the dotted form, e.g. "8.3.21".
     */
    public String getVersion()
    {
        return major + "." + minor + "." + micro; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private int compareTo(Version other)
    {
        if (major != other.major)
        {
            return Integer.compare(major, other.major);
        }
        return minor != other.minor ? Integer.compare(minor, other.minor) : Integer.compare(micro, other.micro);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Version && compareTo((Version)obj) == 0;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(major, minor, micro);
    }

    /**
     * Returns the form used in platform bundle names, e.g. "8_3_21".
     */
    @Override
    public String toString()
    {
        return major + "_" + minor + "_" + micro; //$NON-NLS-1$ //$NON-NLS-2$
    }
}

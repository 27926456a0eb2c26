package com.nhn.android.baseapi;

/**
 * An immutable pair of values.
 */
public class NPair<F, S>
{
    public final F first;
    public final S second;

    public NPair(F first, S second)
    {
        this.first = first;
        this.second = second;
    }
}

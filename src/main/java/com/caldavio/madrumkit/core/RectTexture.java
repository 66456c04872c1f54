/*
 * Plain mutable holder for an integer rectangle given by its left, top, width and height.
 */
package com.caldavio.madrumkit.core;

public class RectTexture
{
    public int Left, Top, Width, Height;

    public RectTexture(int l, int t, int w, int h)
    {
        Left = l;
        Top = t;
        Width = w;
        Height = h;
    }
}

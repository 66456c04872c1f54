/*
 * Plain holder for where a texture is drawn: position, a separate left offset used when flipped,
 * size, a flip flag and resource ids for the normal and flipped images.
 */
package com.caldavio.madrumkit.core;

public class DataTexture
{
    public int Left, Top, LeftFlip, Width, Height, ResourceId, ResourceFlipId;
    public boolean IsFlip;

    /**
     * The flip flag comes before the two resource ids in the argument list, unlike the field
     * order.
     */
    public DataTexture(int l, int t, int l2, int w, int h, boolean f, int id, int fId)
    {
        Left = l;
        Top = t;
        LeftFlip = l2;
        Width = w;
        Height = h;
        IsFlip = f;
        ResourceId = id;
        ResourceFlipId = fId;
    }
}

package com.alrafen.activities.turnin.checklist.holders;

import android.view.View;

/**
 * An abstract view holder.
 */
public abstract class BaseViewHolder
{
    /**
     * Set once in the constructor and never replaced.
     */
    private View view;

    /**
     * Constructor.
     * @param view The view used by this view holder.
     */
    public BaseViewHolder(View view)
    {
        this.view = view;
    }

    /**
     * Returns the view.
     * @return The view.
     */
    public View getView()
    {
        return view;
    }
}

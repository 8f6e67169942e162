/*
 * A support-library list divider fixed to vertical orientation, so callers pass only a context.
 */
package com.selvoto.pharmacyapp;

import android.content.Context;

/**
 * Vertical list dividers.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}

/*
 * Spinner that, once it gets an adapter, clears AdapterView's current and pending selection by
 * reflection so that no entry shows as preselected.
 */
package com.calbevel.workassure.ir.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.lang.reflect.Method;

public class NoDefaultSpinner extends Spinner 
{
    public NoDefaultSpinner(Context context) 
    {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) 
    {
        super.setAdapter(adapter);

        // Unless there is exactly one item, clear the initial selection so nothing is preselected
        if (adapter.getCount() != 1)
        {
            // An adapter with exactly one item keeps the default selection of that item; with zero
            // or several items both positions become -1, AdapterView's invalid position.
            try 
            {
                final Method m = AdapterView.class.getDeclaredMethod(
                    "setNextSelectedPositionInt", int.class);
                m.setAccessible(true);
                m.invoke(this, -1);

                final Method n = AdapterView.class.getDeclaredMethod(
                    "setSelectedPositionInt", int.class);
                n.setAccessible(true);
                n.invoke(this, -1);
            } 
            catch (Exception e) 
            {
                // Any reflection failure, such as a platform that lacks these hidden methods,
                // comes out of setAdapter as an unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }
}

/*
 * Builds a horizontal row of radio buttons from parallel arrays of labels and top icons, inflating
 * one button per position from a layout resource. Each button's id equals its index, so a checked
 * id can be turned back into a child with getChildAt.
 */
package com.jaltazo.tabpageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class CustomRadioGroup extends RadioGroup
{
    private RadioButton rb;

    private Context mContext;
    private int radioButtonRes;

    public CustomRadioGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public CustomRadioGroup(Context context)
    {
        super(context);
        this.mContext = context;
    }

    public void setData(String[] arr_text_string, int[] arr_icon_res, int radioButtonRes)
    {
        // When both arrays are null the method returns at once and leaves any existing buttons in
        // place.
        if (arr_text_string == null && arr_icon_res == null)
        {
            return;
        }
        int len;
        if (arr_text_string == null || arr_icon_res == null)
        {
            // With one array null, the other one's length sets the button count.
            len = arr_text_string == null ? arr_icon_res.length : arr_text_string.length;
        } else
        {
            // With both given, the longer array sets the count: 3 labels and 2 icons give 3
            // buttons, and the third has a label only.
            len = arr_text_string.length > arr_icon_res.length ? arr_text_string.length : arr_icon_res.length;
        }

        setOrientation(LinearLayout.HORIZONTAL);
        // A second call replaces the buttons of the first, so ids stay equal to indices.
        removeAllViews();
        clearCheck();
        // A resource of 0 falls back to the bundled custom_radiobutton layout.
        if (radioButtonRes != 0)
        {
            this.radioButtonRes = radioButtonRes;
        } else
        {
            this.radioButtonRes = R.layout.custom_radiobutton;
        }
        for (int i = 0; i < len; i++)
        {
            rb = (RadioButton) View.inflate(mContext, this.radioButtonRes, null);
            if (arr_text_string != null && arr_text_string.length > i)
            {
                rb.setText(arr_text_string[i]);
            }

            if (arr_icon_res != null && arr_icon_res.length > i)
            {
                // The icon goes in the top slot, above the label, at its intrinsic size.
                rb.setCompoundDrawablesWithIntrinsicBounds(0, arr_icon_res[i], 0, 0);
            }
            this.addView(rb, i);
            rb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            rb.setBackgroundDrawable(null);
            // Using index i as the id is what lets getChildAt(checkedId) find this button.
            rb.setId(i);
        }
    }
}

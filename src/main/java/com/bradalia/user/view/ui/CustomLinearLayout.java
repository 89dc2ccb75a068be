/*
 * Keeps a hidden line image next to its children and shows it while any direct EditText child has
 * focus. The two-argument constructor, which XML inflation uses, adds the image before inflation
 * adds the XML children, so the image is child 0. onFinishInflate then attaches the same focus
 * listener to each EditText, and every field toggles the one shared image.
 */
package com.bradalia.user.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.ResourceUtil;

public class CustomLinearLayout extends LinearLayout {   
   
    /**
     * Set only by the two-argument constructor.
     */
    private ImageView focusLine;   
   
    public CustomLinearLayout(Context context) {   
        super(context);   
    }   
   
    public CustomLinearLayout(Context context, AttributeSet attrs) {   
        super(context, attrs);   

        focusLine = new ImageView(context);

        // The drawable is looked up at run time by its type and name strings, not through a
        // generated R field.
        focusLine.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "gowan_login_register_org_line"));
        // INVISIBLE, not GONE, keeps the image's space in the layout, so showing it does not move
        // the other children.
        focusLine.setVisibility(View.INVISIBLE);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;

        addView(focusLine, lp);
    }   
   
    @Override   
    protected void onFinishInflate() {   
        super.onFinishInflate();   
        for (int i = 0; i < getChildCount(); i++) {   
            View view = getChildAt(i);   
            // Only direct children are checked, so an EditText nested in another group gets no
            // listener. setOnFocusChangeListener replaces any focus listener the field already
            // had.
            if (view instanceof EditText) {
                ((EditText) view)
                .setOnFocusChangeListener(new OnFocusChangeListener() {                   
                    @Override   
                    public void onFocusChange(View v, boolean hasFocus) {   
                        if (hasFocus) {   
                            focusLine.setVisibility(VISIBLE);   
                        } else {   
                            focusLine.setVisibility(INVISIBLE);   
                        }   
                    }   
                });   
            }
        }
    }   
}

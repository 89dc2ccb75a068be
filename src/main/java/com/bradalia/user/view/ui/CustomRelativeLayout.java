/*
 * Does the same focus indication as CustomLinearLayout, but in a RelativeLayout. The two-argument
 * constructor adds a hidden line image before the XML children are inflated. After inflation, each
 * direct EditText child gets a listener that shows the image on focus gain and hides it on focus
 * loss. All fields share the one image.
 */
package com.bradalia.user.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.ResourceUtil;

public class CustomRelativeLayout extends RelativeLayout {   
   
    /**
     * Set only by the two-argument constructor.
     */
    private ImageView focusLine;   
   
    public CustomRelativeLayout(Context context) {   
        super(context);   
    }   
   
    public CustomRelativeLayout(Context context, AttributeSet attrs) {   
        super(context, attrs);   

        focusLine = new ImageView(context);

        focusLine.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "gowan_login_register_org_line"));
        // INVISIBLE keeps the image measured in place, so toggling it never changes the layout of
        // other children.
        focusLine.setVisibility(View.INVISIBLE);

        LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // CENTER_VERTICAL set to TRUE centres the image vertically in the parent. With no
        // horizontal rule, it sits at the left edge.
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        addView(focusLine, lp);
    }   
   
    @Override   
    protected void onFinishInflate() {   
        super.onFinishInflate();   
        for (int i = 0; i < getChildCount(); i++) {   
           View view = getChildAt(i);   
           // Only direct children are wired. The new listener replaces any focus listener the
           // EditText had before.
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

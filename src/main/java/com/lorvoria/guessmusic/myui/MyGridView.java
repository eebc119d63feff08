/*
 * Grid layout that rebuilds its children from a list of option items. It inflates one button per
 * item, writes the item's index and button back into the item, and routes each tap to the listener
 * stored beforehand.
 */
package com.lorvoria.guessmusic.myui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import com.lorvoria.guessmusic.model.OnOptionListener;
import com.lorvoria.guessmusic.model.OptionItem;
import com.quchangli.guesssongmaster.R;

import java.util.ArrayList;

//显示全部选项按钮
public class MyGridView extends GridLayout {

    private OnOptionListener onOptionListener;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOptionListener(OnOptionListener onOptionListener) {
        this.onOptionListener = onOptionListener;
    }

    public void setOptionItems(ArrayList<OptionItem> optionItems) {
        // Clears the previous stage's buttons, so each call replaces the grid rather than
        // appending to it.
        removeAllViews();
        for (int i = 0; i < optionItems.size(); i++) {
            final OptionItem item = optionItems.get(i);
            //resetItem通过index找回这个按钮
            item.index = i;
            // Passing this grid with attachToRoot false returns the button itself with layout
            // params for this parent; it is added explicitly below.
            item.button = (Button) LayoutInflater.from(getContext())
                    .inflate(R.layout.self_ui_gridview_item, this, false);
            item.button.setText(item.text);
            item.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The field is read at tap time, so the listener may be set after this method
                    // but must be set before any tap, or a NullPointerException results.
                    onOptionListener.onOptionClick(item);
                }
            });
            addView(item.button);
        }
    }
}

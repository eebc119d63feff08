/*
 * Mutable record tying one inflated text button to its character, selection flag and list
 * position.
 */
package com.lorvoria.guessmusic.model;

import android.widget.Button;

//一个文字按钮: 选项或答案栏
public class OptionItem {

    public Button button;
    public String text = "";
    public boolean selected;
    //选项在列表中的位置
    public int index;
}

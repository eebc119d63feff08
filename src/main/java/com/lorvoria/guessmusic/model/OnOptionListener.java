/*
 * Callback that the option grid invokes with the item whose button was tapped.
 */
package com.lorvoria.guessmusic.model;

//点击选项的回调
public interface OnOptionListener {

    void onOptionClick(OptionItem item);
}

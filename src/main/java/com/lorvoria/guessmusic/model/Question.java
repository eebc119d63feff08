/*
 * Holds one stage's audio asset name and answer title. Its length and characters are derived from
 * the answer on each call.
 */
package com.lorvoria.guessmusic.model;

//一关的歌曲和答案
public class Question {

    //歌曲文件名
    private String audio;
    //歌名
    private String answer;

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Throws NullPointerException if setAnswer was never called; getChars does the same.
     */
    public int getLength() {
        return answer.length();
    }

    public char[] getChars() {
        return answer.toCharArray();
    }
}

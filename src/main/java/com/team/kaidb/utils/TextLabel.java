/*
 * Lazily created singleton that holds one success text string, which any caller can set and read.
 */
package com.team.kaidb.utils;

public class TextLabel {
    private static TextLabel instance;

    private String successText;

    private TextLabel() {

    }

    public static TextLabel getInstance() {
        if (instance == null) {
            instance = new TextLabel();
        }
        return instance;
    }

    /**
     * Returns null until setSuccessText has been called.
     */
    public String getSuccessText() {
        return successText;
    }

    public void setSuccessText(String successText) {
        this.successText = successText;
    }
}

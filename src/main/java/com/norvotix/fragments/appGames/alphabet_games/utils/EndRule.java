/*
 * Mirrors BeginRule's bracket so its tick stands at the right end; tickX is the only change.
 */
package com.norvotix.fragments.appGames.alphabet_games.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Marker of a rule about the end of a word: the same bracket as BeginRule under the last letters
 * of the rules page's example word, opened on the right, with its tick at the word's end.
 */
public class EndRule extends BeginRule {

    public EndRule(Context context) {
        this(context, null);
    }

    public EndRule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public float tickX() {
        // E.g. width 100 and a 6 px stroke put the tick at 97, half a stroke inside the right
        // edge.
        return ruleWidth - paint.getStrokeWidth() / 2;
    }
}

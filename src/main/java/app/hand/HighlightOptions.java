/*
 * Carries the settings of one hand-pointer showing as a value object: every field is final and set
 * only through the constructor, and the getters return them unchanged.
 */
package app.hand;

import android.view.View;
import android.view.ViewGroup;

/**
 * What a tutorial hand points at. scene and level are the keys of the tutorial count in
 * AppPreferences (level -1 for a whole screen). The hand starts on the centre of target and
 * glides to the centre of endTarget (null: it stays on target). targetX and targetY, when not -1,
 * give the start point in container coordinates instead of the target's centre. container is
 * where the hand is added (null: the activity's content view). fadeIn makes the hand fade in
 * rather than appear at once.
 */
public class HighlightOptions {

    /**
     * Either a course type (2 or 3) or one of the PrefKeys scene numbers such as 100 and 101.
     */
    public final int scene;
    public final int level;
    public final View target;
    public final View endTarget;
    public final boolean fadeIn;
    public final ViewGroup container;
    /**
     * Values other than -1, including 0, are taken as a point in container coordinates.
     */
    public final int targetX;
    public final int targetY;

    /**
     * No argument is checked here; a null target or an unknown scene is passed on as given.
     */
    public HighlightOptions(int scene, int level, View target, View endTarget, boolean fadeIn, ViewGroup container, int targetX, int targetY) {
        this.scene = scene;
        this.level = level;
        this.target = target;
        this.endTarget = endTarget;
        this.fadeIn = fadeIn;
        this.container = container;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public int getScene() {
        return scene;
    }

    public int getLevel() {
        return level;
    }

    public View getTarget() {
        return target;
    }

    public View getEndTarget() {
        return endTarget;
    }

    public boolean isFadeIn() {
        return fadeIn;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public int getTargetX() {
        return targetX;
    }

    public int getTargetY() {
        return targetY;
    }
}

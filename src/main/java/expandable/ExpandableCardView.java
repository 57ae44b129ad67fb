/*
 * Thin subclass of ExpandableRelativeLayout: it adds a stored flag and wraps the parent's expand
 * calls under clearer names. It keeps no state of its own beyond moreLevelsExist.
 */
package expandable;

import android.content.Context;
import android.util.AttributeSet;

import com.norvotix.widgets.expendableLayoutExtends.ExpandableRelativeLayout;

/**
 * The expandable part of a topic or section card, built in code under the card: it holds the
 * subtopic list and opens and closes by its height. It starts collapsed.
 */
public class ExpandableCardView extends ExpandableRelativeLayout {

    // Whether the list ends with the row that offers more levels.
    public boolean moreLevelsExist;

    /**
     * Constructor used when the card is built in code.
     */
    public ExpandableCardView(Context context) {
        super(context);
    }

    public ExpandableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only stored and read back through isMoreLevelsExist; this class does not act on it.
     */
    public void setMoreLevelsExist(boolean moreLevelsExist) {
        this.moreLevelsExist = moreLevelsExist;
    }

    public boolean isMoreLevelsExist() {
        return moreLevelsExist;
    }

    /**
     * The animated path, through the parent's expand().
     */
    public void expandAnimated() {
        expand();
    }

    /**
     * Same call as expandImmediately: the expanded state is set directly, with no animation.
     */
    public void expandWithoutAnimation() {
        setExpanded(true);
    }

    public void expandImmediately() {
        setExpanded(true);
    }

    /**
     * Closes at once, so the next expand animates from nothing.
     */
    public void resetCollapsed() {
        setExpanded(false);
    }
}

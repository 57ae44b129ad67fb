/*
 * Immutable event that carries only the changed page number.
 */
package events;

/**
 * Posted on the bus with the page that changed, so the favorites screen can refresh it.
 */
public class PageChangedEvent {
    public final int page;

    public PageChangedEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}

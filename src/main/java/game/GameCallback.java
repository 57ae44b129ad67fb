package game;

public interface GameCallback {
    /**
     * Reports the outcome of a game to the host.
     */
    void reportResult(int language, int gameID, int code, String mainTitle, int startType);
    Integer getLevelFor(int gameId);
    void refresh();
}

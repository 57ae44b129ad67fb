package game;

public interface GameCallback {
    /**
     * Reports the outcome of a game to the host.
     */
    void reportResult(int language, int gameID, int code, String mainTitle, int startType);
    /** Access state of the course for the game (see wpActivity.getAccessLevel). */
    Integer getAccessLevel(int appCode);

    default Integer getLevelFor(int gameId) {
        return getAccessLevel(gameId);
    }
    void refresh();
}

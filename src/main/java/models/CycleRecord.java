/*
 * Records one answer in one of two shapes, and is Serializable so records can be written with Java
 * serialization. The nine-argument constructor fills the full context and leaves timestamp at 0.
 * The four-argument constructor fills only the fields the short form needs, leaving topicId,
 * subtopicId and word at their defaults.
 */
package models;

import java.io.Serializable;

/**
 * One answer to store as progress. The game screen records it with where it was given (topic,
 * subtopic, circle, game), the word and the answer (1 or 2 correct, 0 wrong) and whether it counts;
 * the sync and migration code builds the short form: course type, word id, game id and the answer
 * time, for an answer that was correct. ProgressTask.syncProgress writes them: the game bit comes
 * from getSubType (the game), the iteration bit from getLevel (the circle), getSyncFlag is the
 * answer and a positive getTimestamp replaces the answer time.
 */
public class CycleRecord implements Serializable {

    public int appId;
    public int topicId;
    public int subtopicId;
    public int circleGameId;
    public int gameId;
    public int wordId;
    public String word;
    public int answer;
    public boolean counted;
    public long timestamp;

    public CycleRecord(int appId, int topicId, int subtopicId, int circleGameId, int gameId, int wordId,
                       String word, int answer, boolean counted) {
        this.appId = appId;
        this.topicId = topicId;
        this.subtopicId = subtopicId;
        this.circleGameId = circleGameId;
        this.gameId = gameId;
        this.wordId = wordId;
        this.word = word;
        this.answer = answer;
        this.counted = counted;
    }

    /** A correct answer given at timestamp (0: at the time the records are saved). */
    public CycleRecord(int appId, int wordId, int gameId, long timestamp) {
        this.appId = appId;
        this.wordId = wordId;
        this.gameId = gameId;
        // circleGameId is set to gameId, so getLevel and getSubType return the same value for
        // records in the short form.
        this.circleGameId = gameId;
        // Fixed at 1 with counted true, because this form always stands for a correct answer that
        // counts.
        this.answer = 1;
        this.counted = true;
        this.timestamp = timestamp;
    }

    public int getAppId() {
        return appId;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getSubtopicId() {
        return subtopicId;
    }

    public int getCircleGameId() {
        return circleGameId;
    }

    /**
     * getLevel, getSubType, getSourceId, getId and getSyncFlag are aliases over circleGameId,
     * gameId, wordId and answer, so changing a field changes every alias of it.
     */
    public int getLevel() {
        return circleGameId;
    }

    public int getGameId() {
        return gameId;
    }

    public int getSubType() {
        return gameId;
    }

    public int getWordId() {
        return wordId;
    }

    public int getSourceId() {
        return wordId;
    }

    public int getId() {
        return wordId;
    }

    public String getWord() {
        return word;
    }

    public int getAnswer() {
        return answer;
    }

    public int getSyncFlag() {
        return answer;
    }

    public boolean isCounted() {
        return counted;
    }

    public long getTimestamp() {
        return timestamp;
    }
}

/*
 * Holds the repetition schedule and builds the SQL that reads the progress tables.
 * getActivityBucket and computeExpiration deal first with cycles of 0 or less and of 5 or more, so
 * they only index CYCLE_DAYS with 1 to 4. The query builders put languageId, ids and bit values
 * straight into the SQL text. buildSyncQuery first derives a games bit mask from the chosen games,
 * then narrows it with applySettingsMask, and writes one counting column per remaining bit.
 */
package app.dashboard4;

import com.norvotix.utils.AppUtils;

import java.util.List;

/**
 * The repetition schedule of learned words and phrases, and the progress-table queries built on
 * it. A word that has passed every allowed game enters learning cycle 1; each time it is answered
 * again after its rest time it moves one cycle on, and cycle 5 means learned.
 */
public class TimeCalculator {
    /**
     * A fixed 24-hour day; expirations add whole multiples of it to the answer time.
     */
    public static final long DAY_MILLIS = 86400000L;

    // Rest time in days after reaching cycle 1, 2, 3 and 4 before the word is due again.
    public static final int[] CYCLE_DAYS = {0, 1, 3, 7, 30};

    public static final int LEARNED_CYCLE = 5;

    /**
     * The progress table of a course type: 1 alphabet, 2 words, any other value phrases.
     */
    public static String getTableName(int type) {
        if (type == 1) {
            return "progressAbc";
        }
        return type == 2 ? "progressWords" : "progressPhrases";
    }

    /**
     * Where a word stands in its repetition schedule, days after its last correct answer:
     * 0 when it is not in a cycle or its rest time has not passed, 1 to 4 when it is due for the
     * repetition of that cycle, 5 when it is learned. For example cycle 3 (rest 7 days) gives 0 on
     * day 6 and 3 on day 7.
     */
    public int getActivityBucket(int activityCycle, int days) {
        if (activityCycle <= 0) {
            return 0;
        }
        if (activityCycle >= LEARNED_CYCLE) {
            return LEARNED_CYCLE;
        }
        // For cycle 1 the rest is CYCLE_DAYS[1] = 1, so on day 0 the word gives 0, and from day 1
        // on it gives 1.
        return days < CYCLE_DAYS[activityCycle] ? 0 : activityCycle;
    }

    /**
     * The time the word of the given cycle is due again, counted from its correct answer date.
     * A learned word (cycle 5) and a word out of the cycles keep the date itself.
     */
    public long computeExpiration(int activityCycle, long activityCorrectAnswerDate) {
        if (activityCycle <= 0 || activityCycle >= LEARNED_CYCLE) {
            return activityCorrectAnswerDate;
        }
        // DAY_MILLIS is a long, so the product is computed in long and 30 days cannot overflow an
        // int. For example, cycle 2 answered at time t is due at t + 3 × 86400000 = t + 259200000
        // ms.
        return activityCorrectAnswerDate + CYCLE_DAYS[activityCycle] * DAY_MILLIS;
    }

    public long calculate(int activityCycle, long activityCorrectAnswerDate) {
        return computeExpiration(activityCycle, activityCorrectAnswerDate);
    }

    /**
     * The stored progress of one word (type 2) or phrase (type 3), with the columns in the order
     * the answer sync reads them: games played/best/last masks, iterations played/best/last masks,
     * activity date, cycle, state and expiration, session stamp and mask, sync bits, learned day.
     */
    public String buildProgressQuery(int languageId, int type, int wpId) {
        return "Select gamesPlayedStatus, gamesBestAnswerStatus, gamesLastAnswerStatus,"
                + " iterationsPlayedStatus, iterationsBestAnswerStatus, iterationsLastAnswerStatus,"
                + " activityCorrectAnswerDate, activityCycle, activityState, activityExpiration,"
                + " sessionDayStamp, sessionIterationsPlayedStatus, timestamp, learnedDay"
                + " from " + getTableName(type)
                + " where languageID = " + languageId + " and p_WP_ID = " + wpId;
    }

    /**
     * One row, one column: how many of the listed words are marked known.
     */
    public String buildRatioQuery(int languageId, int type, String idList) {
        // Several rows of the same word count as one, thanks to distinct.
        return "Select count() from (select distinct p_WP_ID from " + getTableName(type)
                + " where languageID = " + languageId
                + " and p_WP_ID in (" + idList + ")"
                + " and isKnow = 1) as a";
    }

    /**
     * One row with a column per game that counts: how many of the listed words that are not
     * marked known have that game answered correctly (its bit in gamesBestAnswerStatus). The games
     * are all games of the type (8 for words, 12 for phrases), or the first game plus the chosen
     * ones, less those the settings hide (hideLearned, restricted, and the similar-language game
     * when similarLanguage is false). knownOnly counts the words marked known instead; multiply is
     * not needed for the counts and is left unused.
     */
    public String buildSyncQuery(int languageId, int type, String idList, boolean hideLearned, boolean restricted,
                                 boolean similarLanguage, int multiply, boolean knownOnly, List<Integer> selectedGames) {
        // Every bit of the type's game range: 0xFF covers 8 games, 0xFFF covers 12.
        int allowed = type == 2 ? 0xFF : 0xFFF;

        if (selectedGames != null && !selectedGames.isEmpty()) {
            // Once games are chosen, the type's first game (201 or 301) always stays allowed next
            // to the chosen ones.
            allowed = AppUtils.getCategoryFlag(type, type == 2 ? 201 : 301);
            for (int gameId : selectedGames) {
                // Games of the other course are ignored. A selection of only phrase games
                // therefore leaves a words query with just game 201 allowed.
                if ((type == 2 && gameId < 300) || (type != 2 && gameId >= 300)) {
                    allowed = allowed | AppUtils.getCategoryFlag(type, gameId);
                }
            }
        }

        allowed = applySettingsMask(type, allowed, hideLearned, restricted, similarLanguage);

        StringBuilder columns = new StringBuilder();
        // Bits above 8 or 12 are never turned into columns, even if a flag sets them.
        for (int bit = 0; bit < (type == 2 ? 8 : 12); bit++) {
            int flag = 1 << bit;
            if ((allowed & flag) != 0) {
                if (columns.length() > 0) {
                    columns.append(", ");
                }
                // Each comparison gives 0 or 1, so SUM counts the rows whose best-answer mask has
                // the bit. For example, allowed = 5 (binary 101) gives two columns, for flags 1
                // and 4.
                columns.append("SUM((gamesBestAnswerStatus & ").append(flag).append(") > 0)");
            }
        }
        if (columns.length() == 0) {
            // When the settings clear every bit, the query still returns one column, the constant
            // 0, so a reader always finds column 0.
            columns.append("0");
        }

        return "Select " + columns + " from " + getTableName(type)
                + " where languageID = " + languageId
                + " and p_WP_ID in (" + idList + ")"
                + " and isKnow " + (knownOnly ? "= 1" : "!= 1");
    }

    /**
     * Removes the bits of the games that the settings switch off, as the answer sync does.
     */
    public int applySettingsMask(int type, int bits, boolean hideLearned, boolean restricted, boolean similarLanguage) {
        // The same game can be cleared by more than one setting; 213 is cleared by both
        // hideLearned and restricted, and clearing it twice changes nothing more.
        if (type == 2) {
            if (hideLearned) {
                bits = clear(type, bits, 212, 213);
            }
            if (!similarLanguage) {
                bits = clear(type, bits, 209);
            }
            if (restricted) {
                bits = clear(type, bits, 213, 214);
            }
        } else {
            if (hideLearned) {
                bits = clear(type, bits, 306, 311, 308, 309, 307, 310);
            }
            if (!similarLanguage) {
                bits = clear(type, bits, 304, 306, 305, 309, 308);
            }
            if (restricted) {
                bits = clear(type, bits, 303, 305, 307, 311);
            }
        }
        return bits;
    }

    private int clear(int type, int bits, int... gameIds) {
        for (int gameId : gameIds) {
            // Each game's flag comes from AppUtils.getCategoryFlag for the type. AND with its
            // complement removes that bit and leaves the others as they were.
            bits = bits & ~AppUtils.getCategoryFlag(type, gameId);
        }
        return bits;
    }
}

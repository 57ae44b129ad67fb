/*
 * Serializable quiz record with id, name, score, level, total, a done flag and either an answers
 * list or a questions list depending on the constructor; total and done can be updated afterwards.
 */
package app.data.models;

import java.io.Serializable;
import java.util.ArrayList;

public class QuizResult implements Serializable {
    public int id;
    public String name;
    public int total;
    public int level;
    public boolean done;
    public int score;
    public ArrayList answers;
    public ArrayList questions;

    /**
     * Sets answers and the done flag, leaving questions null.
     */
    public QuizResult(int id, String name, int score, int level, int total, boolean done, ArrayList answers) {
        this.id = id;
        this.name = name;
        this.score = score;
        this.level = level;
        this.total = total;
        this.done = done;
        this.answers = answers;

    }

    /**
     * Sets questions instead, so answers stays null and done starts false until setDone changes
     * it.
     */
    public QuizResult(int id, String name, int score, int level, int total, ArrayList questions) {
        this.id = id;
        this.name = name;
        this.score = score;
        this.level = level;
        this.total = total;
        this.questions = questions;
    }

    public int getTotal() {
        return total;
    }

    public int getScore() {
        return score;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList getAnswers() {
        return answers;
    }

    public ArrayList getQuestions() {
        return questions;
    }

    public int getLevel() {return level;}

    public boolean isDone() {
        return done;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}

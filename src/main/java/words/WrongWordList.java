package words;

import java.io.Serializable;
import java.util.ArrayList;

/** The wrong choices of a game question, kept across recreation ("listWrongWords"). */
public class WrongWordList implements Serializable {

    public final ArrayList<WrongWord> words;

    public WrongWordList(ArrayList<WrongWord> words) {
        this.words = words;
    }

    public ArrayList<WrongWord> getWords() {
        return words;
    }
}

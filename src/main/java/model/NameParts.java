/*
 * Carries one word or phrase from the course database to the game screens and lets it travel
 * between them as a Parcelable. A caller builds it with the id and type, then fills the rest
 * through the setters, while the many getter aliases all read back the same few fields.
 * writeToParcel and the Parcel constructor must list the fields in the same order, because a
 * parcel is read back purely by position.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parts of one word or phrase as the games and the rules screen show it (GameListBuilder
 * fills them from the course database): id and course type, the word, its article, the alternate
 * text (transcription, shown when the display mode asks for it), image, sound, topic, subtopic,
 * group and level. The game screens read these under their own names: getWordId/getItemId/getId
 * (and getLevel in the choose-word game) are the id, getMode the type, getImage/getIndex the image,
 * getMediaId the sound, getLessonId/getTopicIndex the subtopic, getSubtype the group,
 * getQuestionText the alternate text and getText the word.
 */
public class NameParts implements Parcelable {

    public int id;
    public int type;
    public String word;
    /**
     * Starts as an empty string so a word with no article set reads as empty text, not null; the
     * Parcel constructor replaces it with whatever value was written.
     */
    public String article = "";
    public String alternateText;
    public int imageId;
    public int soundId;
    public int topicId;
    public int subtopicId;
    public int groupId;
    public int levelId;

    public NameParts(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public void setAlternateText(String alternateText) {
        this.alternateText = alternateText;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setSubtopicId(int subtopicId) {
        this.subtopicId = subtopicId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Despite its name, this writes levelId, which only getLevelId reads back; getLevel returns id
     * instead.
     */
    public void setLevel(int levelId) {
        this.levelId = levelId;
    }

    public int getId() {
        return id;
    }

    public int getWordId() {
        return id;
    }

    public int getItemId() {
        return id;
    }

    public int getLevel() {
        return id;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getType() {
        return type;
    }

    public int getMode() {
        return type;
    }

    public String getWord() {
        return word;
    }

    public String getText() {
        return word;
    }

    public String getArticle() {
        return article;
    }

    public String getAlternateText() {
        return alternateText;
    }

    public String getQuestionText() {
        return alternateText;
    }

    public int getImageId() {
        return imageId;
    }

    public int getImage() {
        return imageId;
    }

    public int getIndex() {
        return imageId;
    }

    public int getSoundId() {
        return soundId;
    }

    public int getMediaId() {
        return soundId;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getSubtopicId() {
        return subtopicId;
    }

    public int getLessonId() {
        return subtopicId;
    }

    public int getTopicIndex() {
        return subtopicId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getSubtype() {
        return groupId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: two ints, three strings,
     * then six ints. A new field has to go in at the same position in both methods, or every later
     * field would be read from the wrong slot.
     */
    protected NameParts(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        word = in.readString();
        article = in.readString();
        alternateText = in.readString();
        imageId = in.readInt();
        soundId = in.readInt();
        topicId = in.readInt();
        subtopicId = in.readInt();
        groupId = in.readInt();
        levelId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(word);
        dest.writeString(article);
        dest.writeString(alternateText);
        dest.writeInt(imageId);
        dest.writeInt(soundId);
        dest.writeInt(topicId);
        dest.writeInt(subtopicId);
        dest.writeInt(groupId);
        dest.writeInt(levelId);
    }

    /**
     * No file descriptors are written, so there are no special contents to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild the object from a parcel; newArray only allocates the array, leaving
     * every slot null.
     */
    public static final Creator<NameParts> CREATOR = new Creator<NameParts>() {
        @Override
        public NameParts createFromParcel(Parcel in) {
            return new NameParts(in);
        }

        @Override
        public NameParts[] newArray(int size) {
            return new NameParts[size];
        }
    };
}

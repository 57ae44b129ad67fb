/*
 * View ids by name, for findViewById. A lookup finds a view only in a hierarchy whose layout
 * declares that id and returns null otherwise, so each field works only under the layouts that use
 * it.
 */
package app.resources;

import com.norvotix.R;

/**
 * View id identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class IdRes {

	// GEN-START names read by callers, valued from the generated R
	public static int accentLayout = R.id.accentLayout;
	public static int beginRule = R.id.beginRule;
	public static int endRule = R.id.endRule;
	public static int exampleText = R.id.exampleText;
	public static int hintText = R.id.hintText;
	/**
	 * infoContainer and infoLayout are distinct ids; a lookup with one never returns the view
	 * declared with the other.
	 */
	public static int infoContainer = R.id.infoContainer;
	public static int infoLayout = R.id.infoLayout;
	public static int learnedText = R.id.learnedText;
	public static int listContainer = R.id.listContainer;
	public static int listenButton = R.id.listenButton;
	public static int mainText = R.id.mainText;
	public static int micButton = R.id.micButton;
	public static int micView = R.id.micView;
	public static int phoneticText = R.id.phoneticText;
	public static int playWordButton = R.id.playWordButton;
	public static int repeatButton = R.id.repeatButton;
	public static int ruleLayout = R.id.ruleLayout;
	public static int secondaryText = R.id.secondaryText;
	public static int showSpeakLayout = R.id.showSpeakLayout;
	public static int speakInfo = R.id.speakInfo;
	public static int speakLayout = R.id.speakLayout;
	public static int wordsLayout = R.id.wordsLayout;
	public static int wordsList = R.id.wordsList;
	// GEN-END
}

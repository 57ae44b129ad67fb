/*
 * Copies two layout ids from the generated R into non-final static ints when the class is first
 * initialized.
 */
package app.resources;

import com.norvotix.R;

/**
 * Layout identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class LayoutRes {

	// GEN-START names read by callers, valued from the generated R
	public static int dash_main = R.layout.dash_main;
	public static int fragmentRulesLearnWords = R.layout.fragment_rules_learn_words;
	// GEN-END
}

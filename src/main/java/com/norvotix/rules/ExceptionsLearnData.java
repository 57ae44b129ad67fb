/*
 * Serializable holder that pairs a rule's id with its list of exception words; both fields are
 * final and are set only by the constructor.
 */
package com.norvotix.rules;

import java.io.Serializable;
import java.util.ArrayList;

/** The exceptions page of a rule: the rule's MediaID and its exception words (ExceptionItem). */
public class ExceptionsLearnData implements Serializable {

    public final int ruleId;
    public final ArrayList<ExceptionItem> items;

    public ExceptionsLearnData(int ruleId, ArrayList<ExceptionItem> items) {
        this.ruleId = ruleId;
        // The list reference is stored as given, not copied, so later changes the caller makes to
        // that list show up here, and a null list stays null.
        this.items = items;
    }

    public int getRuleId() {
        return ruleId;
    }

    public ArrayList<ExceptionItem> getItems() {
        return items;
    }
}

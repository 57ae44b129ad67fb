package app.hand;

import tutorial.TutorialHand;

/**
 * A hand-pointer tutorial together with the keys it and its screens count under: the tutorial
 * scene numbers of the screens without a course type (the course dashboards use the course type
 * 2 or 3 as their scene) and the preference key of the selected bottom-navigation item.
 */
public class PrefKeys extends TutorialHand {
    /** Tutorial scene of the store dashboard. */
    public static final int STORE_DASHBOARD = 100;
    /** Tutorial scene of the courses screen. */
    public static final int COURSES_SCREEN = 101;
    /** Preference key of the bottom-navigation item selected last. */
    public static final String selectedItem = "selected_item";
}

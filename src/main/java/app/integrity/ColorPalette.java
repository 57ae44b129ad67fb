/*
 * Keeps a fixed table that pairs an integer id with two color strings, a light one and a dark one,
 * and looks entries up by id. The constructor fills the table through populateColors.
 * findColorById then scans the table in insertion order and returns the matching entry, or null
 * when nothing matches.
 */
package app.integrity;

import java.util.ArrayList;

public final class ColorPalette {

    /**
     * Public and mutable, so other code can replace or edit it. findColorById allows it to be
     * null, and populateColors swaps in a fresh list each time it runs.
     */
    public ArrayList<ColorEntry> colorEntries;

    public ColorPalette() {
        populateColors();
    }

    /**
     * Compares ids with Integer.equals, so equal values match even when they are different Integer
     * objects. Example: targetId 65 returns the entry whose colors start with "#66B734". A null
     * targetId, an unknown id such as 1, or a null list all give null. Callers must handle null
     * before reading the colors.
     */
    public ColorEntry findColorById(Integer targetId) {
        if (colorEntries != null) {
            for (ColorEntry entry : colorEntries) {
                // All ids in the table are distinct, so the first match is the only match. If an
                // entry with a duplicate id were added, insertion order would decide which one is
                // returned.
                if (entry.getId().equals(targetId)) {
                    return entry;
                }
            }
        }
        return null;
    }


    /**
     * Builds a new list instead of clearing the old one, so a caller still holding the old list
     * keeps its contents. Any entries added from outside are dropped. Calling it again restores
     * these 51 entries. They are not sorted by id, and the lookup does not need them to be. Each
     * color is a "#"-prefixed six-digit hex string.
     */
    public final void populateColors() {
        colorEntries = new ArrayList<>();
        colorEntries.add(new ColorEntry(80, "#143984", "#3C62AF"));
        colorEntries.add(new ColorEntry(3, "#FBB040", "#F7D079"));
        colorEntries.add(new ColorEntry(6, "#EAA221", "#D88807"));
        colorEntries.add(new ColorEntry(7, "#6CB4DF", "#4F98D3"));
        colorEntries.add(new ColorEntry(65, "#66B734", "#479116"));
        colorEntries.add(new ColorEntry(8, "#99B49F", "#74997A"));
        colorEntries.add(new ColorEntry(9, "#FC513B", "#DB301A"));
        colorEntries.add(new ColorEntry(10, "#006600", "#004800"));
        colorEntries.add(new ColorEntry(13, "#CE385B", "#AA1F43"));
        colorEntries.add(new ColorEntry(12, "#ED7BA3", "#D06389"));
        colorEntries.add(new ColorEntry(14, "#5FC1F7", "#0B89E1"));
        colorEntries.add(new ColorEntry(15, "#F5962C", "#F27916"));
        colorEntries.add(new ColorEntry(16, "#BA1400", "#D63730"));
        colorEntries.add(new ColorEntry(18, "#4DAF95", "#319379"));
        colorEntries.add(new ColorEntry(20, "#4B80B2", "#346493"));
        colorEntries.add(new ColorEntry(19, "#8F428C", "#7E317B"));
        colorEntries.add(new ColorEntry(21, "#183487", "#2B4FB2"));
        colorEntries.add(new ColorEntry(23, "#BA696F", "#99484E"));
        colorEntries.add(new ColorEntry(24, "#FFB000", "#FFBF1F"));
        colorEntries.add(new ColorEntry(25, "#C46433", "#9B3913"));
        colorEntries.add(new ColorEntry(28, "#3377EF", "#1364D8"));
        colorEntries.add(new ColorEntry(30, "#1EA547", "#0E872D"));
        colorEntries.add(new ColorEntry(32, "#6F56C8", "#5E45B7"));
        colorEntries.add(new ColorEntry(34, "#F15A29", "#D1370D"));
        colorEntries.add(new ColorEntry(37, "#3B3BBC", "#1F1F93"));
        colorEntries.add(new ColorEntry(39, "#6BC1FF", "#4DABED"));
        colorEntries.add(new ColorEntry(40, "#9AA1FF", "#838CFF"));
        colorEntries.add(new ColorEntry(41, "#FF9C35", "#EF7F1B"));
        colorEntries.add(new ColorEntry(42, "#D24D79", "#BF366A"));
        colorEntries.add(new ColorEntry(77, "#E98420", "#D8730F"));
        colorEntries.add(new ColorEntry(69, "#2B6943", "#1B5933"));
        colorEntries.add(new ColorEntry(72, "#9A1C49", "#890B38"));
        colorEntries.add(new ColorEntry(44, "#7045AD", "#582593"));
        colorEntries.add(new ColorEntry(45, "#0F8969", "#007858"));
        colorEntries.add(new ColorEntry(47, "#AA1D1D", "#821616"));
        colorEntries.add(new ColorEntry(48, "#54A042", "#307A1F"));
        colorEntries.add(new ColorEntry(49, "#D34B31", "#AF2917"));
        colorEntries.add(new ColorEntry(81, "#CE7377", "#AE5A5C"));
        colorEntries.add(new ColorEntry(51, "#006950", "#00503D"));
        colorEntries.add(new ColorEntry(52, "#9C86E2", "#8976D3"));
        colorEntries.add(new ColorEntry(53, "#A458CC", "#B373DD"));
        colorEntries.add(new ColorEntry(55, "#F09D13", "#FFC50B"));
        colorEntries.add(new ColorEntry(58, "#F9BE03", "#F2A700"));
        colorEntries.add(new ColorEntry(11, "#FFAE43", "#F99B2B"));
        colorEntries.add(new ColorEntry(59, "#F15A29", "#D1370D"));
        colorEntries.add(new ColorEntry(60, "#0C85F2", "#0560BD"));
        colorEntries.add(new ColorEntry(61, "#126629", "#0F5C20"));
        colorEntries.add(new ColorEntry(62, "#B4412B", "#A4311B"));
        colorEntries.add(new ColorEntry(29, "#B25DAA", "#A34A96"));
        colorEntries.add(new ColorEntry(35, "#D34F4F", "#BF1D1D"));
        colorEntries.add(new ColorEntry(46, "#CE4A7A", "#C4275B"));
    }

    /**
     * Immutable value holder. The fields are final and exposed both directly and through getters.
     * The constructor takes its arguments without any checks.
     */
    public static class ColorEntry {
        public final Integer id;
        public final String lightColor;
        public final String darkColor;

        public ColorEntry(Integer id, String lightColor, String darkColor) {
            this.id = id;
            this.lightColor = lightColor;
            this.darkColor = darkColor;
        }

        public Integer getId() {
            return id;
        }

        public String getLightColor() {
            return lightColor;
        }

        public String getDarkColor() {
            return darkColor;
        }
    }
}

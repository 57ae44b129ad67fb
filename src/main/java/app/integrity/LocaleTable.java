/*
 * Maps integer locale codes to BCP 47 tags, each with a flag marking whether the locale is
 * supported. The constructor fills the table once, and getLocale looks a code up, returning null
 * for any code that is not listed.
 */
package app.integrity;

import android.util.SparseArray;

public class LocaleTable {

    /**
     * Keys are the integer codes and values the entries. The table is filled in the constructor,
     * so lookups afterward see the full set.
     */
    public final SparseArray<LocaleEntry> localeMap;

    public LocaleTable() {
        localeMap = new SparseArray<>();
        populateLocales();
    }

    /**
     * Returns the entry for localeCode, or null for codes with no entry, such as 0x05 or 0x16,
     * which fall in gaps of the table; callers must handle null.
     */
    public LocaleEntry getLocale(int localeCode) {
        if (localeMap != null) {
            return localeMap.get(localeCode);
        }

        return null;
    }

    /**
     * SparseArray.append is fastest when keys arrive in increasing order. Here they do not (0x50
     * comes first, then 0x10), so those calls fall back to a binary-search insert, which still
     * keeps the array sorted by key. Each code appears once; appending an existing code would
     * replace its entry.
     */
    public final void populateLocales() {
        // Single-argument entries are marked supported. For example, getLocale(0x50) gives en-US
        // as supported, while 0x02 below gives sq-AL as unsupported.
        this.localeMap.append(0x50, new LocaleEntry("en-US"));
        this.localeMap.append(0x10, new LocaleEntry("en-GB"));
        this.localeMap.append(0x01, new LocaleEntry("af-ZA"));
        this.localeMap.append(0x02,new LocaleEntry("sq-AL", false));
        this.localeMap.append(0x42,new LocaleEntry("am-ET", false));
        this.localeMap.append(0x03, new LocaleEntry("ar-SA"));
        this.localeMap.append(0x04,new LocaleEntry("az-Latn-AZ", false));
        this.localeMap.append(0x07,new LocaleEntry("be-Cyrl-BY", false));
        this.localeMap.append(0x06,new LocaleEntry("bn-BD", false));
        this.localeMap.append(0x43,new LocaleEntry("bs-Latn-BA", false));
        this.localeMap.append(0x41, new LocaleEntry("pt-BR"));
        this.localeMap.append(0x08, new LocaleEntry("bg-BG"));
        this.localeMap.append(0x0b, new LocaleEntry("zh-Hant-TW"));
        this.localeMap.append(0x09, new LocaleEntry("ca-ES"));
        this.localeMap.append(0x0a,new LocaleEntry("zh-Hans-CN"));
        this.localeMap.append(0x0c, new LocaleEntry("hr-HR"));
        this.localeMap.append(0x0d, new LocaleEntry("cs-CZ"));
        this.localeMap.append(0x0e, new LocaleEntry("da-DK"));
        this.localeMap.append(0x0f, new LocaleEntry("nl-NL"));
        this.localeMap.append(0x11,new LocaleEntry("eo", false));
        this.localeMap.append(0x12,new LocaleEntry("et-EE", false));
        this.localeMap.append(0x13, new LocaleEntry("tl-PH"));
        this.localeMap.append(0x14, new LocaleEntry("fi-FI"));
        this.localeMap.append(0x15, new LocaleEntry("fr-FR"));
        this.localeMap.append(0x17,new LocaleEntry("ka-GE", false));
        this.localeMap.append(0x18, new LocaleEntry("de-DE"));
        this.localeMap.append(0x19, new LocaleEntry("el-GR"));
        this.localeMap.append(0x1c, new LocaleEntry("he-IL"));
        this.localeMap.append(0x1d, new LocaleEntry("hi-IN"));
        this.localeMap.append(0x1e, new LocaleEntry("hu-HU"));
        this.localeMap.append(0x1f, new LocaleEntry("is-IS"));
        this.localeMap.append(0x46,new LocaleEntry("ig-NG", false));
        this.localeMap.append(0x20, new LocaleEntry("id-ID"));
        this.localeMap.append(0x21,new LocaleEntry("ga-IE", false));
        this.localeMap.append(0x22, new LocaleEntry("it-IT"));
        this.localeMap.append(0x23, new LocaleEntry("ja-JP"));
        this.localeMap.append(0x4a,new LocaleEntry("jv-Latn-ID", false));
        this.localeMap.append(0x47,new LocaleEntry("kk-Cyrl-KZ", false));
        this.localeMap.append(0x4b,new LocaleEntry("km-KH", false));
        this.localeMap.append(0x25, new LocaleEntry("ko-KR"));
        this.localeMap.append(0x4c, new LocaleEntry("es-419"));
        this.localeMap.append(0x27,new LocaleEntry("lv-LV", false));
        this.localeMap.append(0x28, new LocaleEntry("lt-LT"));
        this.localeMap.append(0x29,new LocaleEntry("mk-MK", false));
        this.localeMap.append(0x2a, new LocaleEntry("ms-MY"));
        this.localeMap.append(0x4d, new LocaleEntry("es-MX"));
        this.localeMap.append(0x45,new LocaleEntry("mn-MN", false));
        this.localeMap.append(0x48,new LocaleEntry("ne-NP", false));
        this.localeMap.append(0x2c, new LocaleEntry("nb-NO"));
        this.localeMap.append(0x2d, new LocaleEntry("fa-IR"));
        this.localeMap.append(0x2e, new LocaleEntry("pl-PL"));
        this.localeMap.append(0x2f, new LocaleEntry("pt-PT"));
        this.localeMap.append(0x30, new LocaleEntry("ro-RO"));
        this.localeMap.append(0x31, new LocaleEntry("ru-RU"));
        this.localeMap.append(0x51, new LocaleEntry("sr-Cyrl-RS"));
        this.localeMap.append(0x33, new LocaleEntry("sk-SK"));
        this.localeMap.append(0x34, new LocaleEntry("sl-SI"));
        this.localeMap.append(0x35, new LocaleEntry("es-ES"));
        this.localeMap.append(0x36,new LocaleEntry("sw-KE", false));
        this.localeMap.append(0x37, new LocaleEntry("sv-SE"));
        this.localeMap.append(0x3a, new LocaleEntry("th-TH"));
        this.localeMap.append(0x3b, new LocaleEntry("tr-TR"));
        this.localeMap.append(0x3c, new LocaleEntry("uk-UA"));
        this.localeMap.append(0x3d,new LocaleEntry("ur-PK", false));
        this.localeMap.append(0x3e, new LocaleEntry("vi-VN"));
        this.localeMap.append(0x4e,new LocaleEntry("yo-NG", false));
        this.localeMap.append(0x4f, new LocaleEntry("zu-ZA"));
    }

    /**
     * One row of the table: a language tag and whether it is supported. The fields are public and
     * mutable, so changing an entry returned by getLocale changes it for every later lookup.
     */
    public static class LocaleEntry {

        public String tag;
        public boolean supported;

        /**
         * Defaults supported to true.
         */
        public LocaleEntry(String tag) {
            this(tag, true);
        }

        public LocaleEntry(String tag, boolean supported) {
            this.tag = tag;
            this.supported = supported;
        }

        /** Get the BCP 47 language tag of the regional locale for this entry */
        public String getTag() {
            return tag;
        }

        public boolean getSupported() {
            return supported;
        }
    }
}

/*
 * Holds one immutable row for the family members list: every field is final and set once by the
 * constructor, so a changed status means building a new item.
 */
package model;

/**
 * One row of the family members list (FamilyMembersFragment): either the table header (its name
 * and status are the column titles) or a member of the family subscription with uid, name, email
 * (each null when unknown) and the shown status (accepted / pending).
 */
public class MemberItem {

    /**
     * When true, the row is the header, and name and status carry the column titles instead of
     * member data.
     */
    public final boolean header;
    public final String uid;
    public final String name;
    public final String email;
    public final String status;

    public MemberItem(boolean header, String uid, String name, String email, String status) {
        this.header = header;
        this.uid = uid;
        this.name = name;
        this.email = email;
        this.status = status;
    }

    public boolean isHeader() {
        return header;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }
}

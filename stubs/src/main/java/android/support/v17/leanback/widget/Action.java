// Stand-in for leanback's android.support.v17.leanback.widget.Action: an id and a label.
package android.support.v17.leanback.widget;

/**
 * One label only; leanback's Action also has label2 and an icon.
 */
public class Action {
    private final long mId;
    private CharSequence mLabel1;

    public Action(long id) {
        this(id, null);
    }

    public Action(long id, CharSequence label) {
        mId = id;
        mLabel1 = label;
    }

    public final long getId() {
        return mId;
    }

    public final CharSequence getLabel1() {
        return mLabel1;
    }

    public final void setLabel1(CharSequence label) {
        mLabel1 = label;
    }
}

/*
 * Fills UserInfoFragment's seven view fields from its layout when constructed and empties them on
 * unbind, which may run only once; the fields must not be used after that. The edit-email view
 * must be a CyteroTextView and the skip button a CyteroButton, while the rest may be any TextView.
 */
package co.cytero.videoapp.ui.userinfo.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroButton;
import co.cytero.videoapp.ui.view.CyteroTextView;

public class UserInfoFragment_ViewBinding implements Unbinder {
  private UserInfoFragment target;

  public UserInfoFragment_ViewBinding(UserInfoFragment target, View source) {
    this.target = target;

    // A view of the wrong class, e.g. a plain TextView at edit_email, fails here with the field's
    // name rather than later at first use.
    target.mEditEmail = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'mEditEmail'", CyteroTextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", TextView.class);
    target.mGender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'mGender'", TextView.class);
    target.mDateOfBirthday = Utils.findRequiredViewAsType(source, R.id.date_of_birthday, "field 'mDateOfBirthday'", TextView.class);
    target.mBirthdayLabel = Utils.findRequiredViewAsType(source, R.id.birthday_label, "field 'mBirthdayLabel'", TextView.class);
    target.mSkip = Utils.findRequiredViewAsType(source, R.id.btn_skip, "field 'mSkip'", CyteroButton.class);
  }

  @Override
  public void unbind() {
    UserInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated unbind throws.
    this.target = null;

    target.mEditEmail = null;
    target.mName = null;
    target.mEmail = null;
    target.mGender = null;
    target.mDateOfBirthday = null;
    target.mBirthdayLabel = null;
    target.mSkip = null;
  }
}

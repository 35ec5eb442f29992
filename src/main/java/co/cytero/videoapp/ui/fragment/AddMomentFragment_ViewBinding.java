/*
 * Binds the fragment's four hashtag buttons, its tag field, its save button and its close button
 * by id, after the parent binding has set up the base class's views. Binding fails if any view is
 * missing or has the wrong type. unbind clears these seven fields, then calls the parent's unbind,
 * and may run only once.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class AddMomentFragment_ViewBinding extends BaseMomentFragment_ViewBinding {
  private AddMomentFragment target;

  @UiThread
  public AddMomentFragment_ViewBinding(AddMomentFragment target, View source) {
    // Parent bindings run first, so the fields declared in BaseMomentFragment are set before this
    // class's own fields.
    super(target, source);
    this.target = target;

    target.mLoveHashtagButton = Utils.findRequiredViewAsType(source, R.id.hashtag_love, "field 'mLoveHashtagButton'", Button.class);
    target.mWtfHashtagButton = Utils.findRequiredViewAsType(source, R.id.hashtag_wtf, "field 'mWtfHashtagButton'", Button.class);
    target.mOmgHashtagButton = Utils.findRequiredViewAsType(source, R.id.hashtag_omg, "field 'mOmgHashtagButton'", Button.class);
    target.mLolHashtagButton = Utils.findRequiredViewAsType(source, R.id.hashtag_lol, "field 'mLolHashtagButton'", Button.class);
    target.mTagText = Utils.findRequiredViewAsType(source, R.id.tag, "field 'mTagText'", EditText.class);
    target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.btn_save_moment, "field 'mSaveButton'", ImageButton.class);
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.close, "field 'mCloseButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    AddMomentFragment target = this.target;
    // A repeated unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoveHashtagButton = null;
    target.mWtfHashtagButton = null;
    target.mOmgHashtagButton = null;
    target.mLolHashtagButton = null;
    target.mTagText = null;
    target.mSaveButton = null;
    target.mCloseButton = null;

    // The parent's fields are cleared last, after this class's own fields.
    super.unbind();
  }
}

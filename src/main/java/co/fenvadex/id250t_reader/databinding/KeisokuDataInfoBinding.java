/*
 * Binds the keisoku_data_info layout, whose root is a LinearLayout holding one required
 * AutoshrinkTextView; inflate always ends in bind, which finds that text view and throws if it is
 * absent.
 */
package co.fenvadex.id250t_reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.view.AutoshrinkTextView;

public final class KeisokuDataInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind casts the root itself into this field, so it needs no lookup.
   */
  @NonNull
  public final LinearLayout lstLKeisokuInfo;

  @NonNull
  public final AutoshrinkTextView txtKeisokuData;

  private KeisokuDataInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout lstLKeisokuInfo, @NonNull AutoshrinkTextView txtKeisokuData) {
    this.rootView = rootView;
    this.lstLKeisokuInfo = lstLKeisokuInfo;
    this.txtKeisokuData = txtKeisokuData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeisokuDataInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeisokuDataInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; when attachToParent is true it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.keisoku_data_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeisokuDataInfoBinding bind(@NonNull View rootView) {
    LinearLayout lstLKeisokuInfo = (LinearLayout) rootView;

    int id = R.id.txtKeisokuData;
    AutoshrinkTextView txtKeisokuData = ViewBindings.findChildViewById(rootView, id);
    // A layout without this view fails here, with its resource name in the message, rather than
    // later when its text is set.
    if (txtKeisokuData == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new KeisokuDataInfoBinding((LinearLayout) rootView, lstLKeisokuInfo, txtKeisokuData);
  }
}

/*
 * Binds the spinner_simple_item layout, a LinearLayout root with two required TextViews found
 * under it by ID; inflate ends in bind, which returns a binding only when both are present and
 * otherwise throws with the name of the missing one.
 */
package co.fenvadex.id250t_reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenvadex.id250t_reader.R;

public final class SpinnerSimpleItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtSimpleId;

  @NonNull
  public final TextView txtSimpleName;

  private SpinnerSimpleItemBinding(@NonNull LinearLayout rootView, @NonNull TextView txtSimpleId,
      @NonNull TextView txtSimpleName) {
    this.rootView = rootView;
    this.txtSimpleId = txtSimpleId;
    this.txtSimpleName = txtSimpleName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerSimpleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating against parent without attaching gives the root layout params that fit parent while
   * still returning the root itself; parent must be non-null if attachToParent is true.
   */
  @NonNull
  public static SpinnerSimpleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.spinner_simple_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerSimpleItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Assigning id before each lookup lets the code after the labeled block report which one
      // failed; for example, it reports txtSimpleName's resource name if only txtSimpleId was
      // found.
      id = R.id.txtSimpleId;
      TextView txtSimpleId = ViewBindings.findChildViewById(rootView, id);
      if (txtSimpleId == null) {
        break missingId;
      }

      id = R.id.txtSimpleName;
      TextView txtSimpleName = ViewBindings.findChildViewById(rootView, id);
      if (txtSimpleName == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout, or it throws ClassCastException.
      return new SpinnerSimpleItemBinding((LinearLayout) rootView, txtSimpleId, txtSimpleName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

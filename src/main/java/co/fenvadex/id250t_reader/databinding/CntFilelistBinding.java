/*
 * Typed view holder for the cnt_filelist layout: inflate creates the layout, and bind finds four
 * buttons and a ListView by ID, throwing a NullPointerException that names the first one missing.
 * The LinearLayout root is also stored as layoutFileList, so only five lookups are made for six
 * view fields. Everything is final, so the holder keeps the views it was bound to.
 */
package co.fenvadex.id250t_reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenvadex.id250t_reader.R;

/**
 * Holds typed references to the views with an ID in the cnt_filelist layout.
 */
public final class CntFilelistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDataComparison;

  @NonNull
  public final Button btnDataView;

  @NonNull
  public final Button btnDelCsvList;

  @NonNull
  public final Button btnSelFileCancel;

  /**
   * Same object as the root; bind passes rootView for it rather than looking it up.
   */
  @NonNull
  public final LinearLayout layoutFileList;

  @NonNull
  public final ListView listFileList;

  private CntFilelistBinding(@NonNull LinearLayout rootView, @NonNull Button btnDataComparison,
      @NonNull Button btnDataView, @NonNull Button btnDelCsvList, @NonNull Button btnSelFileCancel,
      @NonNull LinearLayout layoutFileList, @NonNull ListView listFileList) {
    this.rootView = rootView;
    this.btnDataComparison = btnDataComparison;
    this.btnDataView = btnDataView;
    this.btnDelCsvList = btnDelCsvList;
    this.btnSelFileCancel = btnSelFileCancel;
    this.layoutFileList = layoutFileList;
    this.listFileList = listFileList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CntFilelistBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params stay unresolved until it is added
    // to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CntFilelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding afterwards means bind always receives the layout's own root;
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.cnt_filelist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CntFilelistBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out with id naming the missing view.
    missingId: {
      // Each step sets id before the lookup, so a break leaves id naming the view that was
      // missing.
      id = R.id.btnDataComparison;
      Button btnDataComparison = ViewBindings.findChildViewById(rootView, id);
      if (btnDataComparison == null) {
        break missingId;
      }

      id = R.id.btnDataView;
      Button btnDataView = ViewBindings.findChildViewById(rootView, id);
      if (btnDataView == null) {
        break missingId;
      }

      id = R.id.btnDelCsvList;
      Button btnDelCsvList = ViewBindings.findChildViewById(rootView, id);
      if (btnDelCsvList == null) {
        break missingId;
      }

      id = R.id.btnSelFileCancel;
      Button btnSelFileCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnSelFileCancel == null) {
        break missingId;
      }

      id = R.id.listFileList;
      ListView listFileList = ViewBindings.findChildViewById(rootView, id);
      if (listFileList == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the root is not a LinearLayout; rootView fills both
      // the root and layoutFileList slots.
      return new CntFilelistBinding((LinearLayout) rootView, btnDataComparison, btnDataView,
          btnDelCsvList, btnSelFileCancel, (LinearLayout) rootView, listFileList);
    }
    // Only reached by a break; getResourceName turns the missing ID into a readable name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

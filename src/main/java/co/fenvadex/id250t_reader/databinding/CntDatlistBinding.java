/*
 * Typed view holder for the cnt_datlist layout: inflate creates the layout, and bind looks up
 * buttons, a ListView, a nested LinearLayout and status text views by ID in a fixed order,
 * throwing a NullPointerException that names the first one missing. The LinearLayout root also
 * fills the layoutDataList field. The fields are final and public, so callers read views straight
 * from a holder that never changes after bind returns.
 */
package co.fenvadex.id250t_reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenvadex.id250t_reader.R;

/**
 * Holds typed references to the views with an ID in the cnt_datlist layout.
 */
public final class CntDatlistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddEditData;

  @NonNull
  public final Button btnDataTransfer;

  @NonNull
  public final Button btnDelEditData;

  @NonNull
  public final Button btnSelDataBack;

  /**
   * Same object as the root; bind passes rootView for it instead of searching, since the root's
   * own ID is not looked up.
   */
  @NonNull
  public final LinearLayout layoutDataList;

  @NonNull
  public final LinearLayout linearList;

  /**
   * Found by ID like the other views; bind only returns it and sets no adapter.
   */
  @NonNull
  public final ListView listDataList;

  @NonNull
  public final TextView txtDelLogger;

  @NonNull
  public final TextView txtDelTaskLogger;

  /**
   * A view with this ID also appears in cnt_bt_read; each binding finds it only inside its own
   * layout's root, so the two fields refer to separate views.
   */
  @NonNull
  public final TextView txtDeviceStatus;

  private CntDatlistBinding(@NonNull LinearLayout rootView, @NonNull Button btnAddEditData,
      @NonNull Button btnDataTransfer, @NonNull Button btnDelEditData,
      @NonNull Button btnSelDataBack, @NonNull LinearLayout layoutDataList,
      @NonNull LinearLayout linearList, @NonNull ListView listDataList,
      @NonNull TextView txtDelLogger, @NonNull TextView txtDelTaskLogger,
      @NonNull TextView txtDeviceStatus) {
    this.rootView = rootView;
    this.btnAddEditData = btnAddEditData;
    this.btnDataTransfer = btnDataTransfer;
    this.btnDelEditData = btnDelEditData;
    this.btnSelDataBack = btnSelDataBack;
    this.layoutDataList = layoutDataList;
    this.linearList = linearList;
    this.listDataList = listDataList;
    this.txtDelLogger = txtDelLogger;
    this.txtDelTaskLogger = txtDelTaskLogger;
    this.txtDeviceStatus = txtDeviceStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CntDatlistBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's XML layout params are not applied against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CntDatlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then adding keeps the returned root as the layout itself;
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.cnt_datlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CntDatlistBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out with id naming the missing view.
    missingId: {
      // Lookups run in this order, so with several views missing the message names the first in
      // this list.
      id = R.id.btnAddEditData;
      Button btnAddEditData = ViewBindings.findChildViewById(rootView, id);
      if (btnAddEditData == null) {
        break missingId;
      }

      id = R.id.btnDataTransfer;
      Button btnDataTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnDataTransfer == null) {
        break missingId;
      }

      id = R.id.btnDelEditData;
      Button btnDelEditData = ViewBindings.findChildViewById(rootView, id);
      if (btnDelEditData == null) {
        break missingId;
      }

      id = R.id.btnSelDataBack;
      Button btnSelDataBack = ViewBindings.findChildViewById(rootView, id);
      if (btnSelDataBack == null) {
        break missingId;
      }

      // A nested LinearLayout under the root, distinct from the root that serves as
      // layoutDataList.
      id = R.id.linearList;
      LinearLayout linearList = ViewBindings.findChildViewById(rootView, id);
      if (linearList == null) {
        break missingId;
      }

      id = R.id.listDataList;
      ListView listDataList = ViewBindings.findChildViewById(rootView, id);
      if (listDataList == null) {
        break missingId;
      }

      id = R.id.txtDelLogger;
      TextView txtDelLogger = ViewBindings.findChildViewById(rootView, id);
      if (txtDelLogger == null) {
        break missingId;
      }

      id = R.id.txtDelTaskLogger;
      TextView txtDelTaskLogger = ViewBindings.findChildViewById(rootView, id);
      if (txtDelTaskLogger == null) {
        break missingId;
      }

      id = R.id.txtDeviceStatus;
      TextView txtDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceStatus == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the root is not a LinearLayout; rootView is passed
      // twice, as root and as layoutDataList.
      return new CntDatlistBinding((LinearLayout) rootView, btnAddEditData, btnDataTransfer,
          btnDelEditData, btnSelDataBack, (LinearLayout) rootView, linearList, listDataList,
          txtDelLogger, txtDelTaskLogger, txtDeviceStatus);
    }
    // Only reached through a break, so id still holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Typed view holder for the cnt_bt_read layout: inflate creates the layout and hands its root to
 * bind, which looks up each required child by ID and builds the holder, or throws naming the first
 * view it could not find. The root is a LinearLayout and also fills the layoutBTReader field,
 * since the root is not searched for its own ID. All fields are final, so a holder is fixed once
 * built and keeps these exact view objects.
 */
package co.fenvadex.id250t_reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenvadex.id250t_reader.R;

/**
 * Holds typed references to the views with an ID in the cnt_bt_read layout.
 */
public final class CntBtReadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnReaderCancel;

  @NonNull
  public final ImageView imgNg;

  @NonNull
  public final ImageView imgOk;

  /**
   * Same object as the root; bind passes rootView here instead of looking it up.
   */
  @NonNull
  public final LinearLayout layoutBTReader;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView txtDeviceStatus;

  @NonNull
  public final TextView txtReadDebug;

  @NonNull
  public final TextView txtTranStatus;

  private CntBtReadBinding(@NonNull LinearLayout rootView, @NonNull Button btnReaderCancel,
      @NonNull ImageView imgNg, @NonNull ImageView imgOk, @NonNull LinearLayout layoutBTReader,
      @NonNull ProgressBar progressBar, @NonNull TextView txtDeviceStatus,
      @NonNull TextView txtReadDebug, @NonNull TextView txtTranStatus) {
    this.rootView = rootView;
    this.btnReaderCancel = btnReaderCancel;
    this.imgNg = imgNg;
    this.imgOk = imgOk;
    this.layoutBTReader = layoutBTReader;
    this.progressBar = progressBar;
    this.txtDeviceStatus = txtDeviceStatus;
    this.txtReadDebug = txtReadDebug;
    this.txtTranStatus = txtTranStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CntBtReadBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CntBtReadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding afterwards lets parent supply layout params while
    // bind still receives the layout's own root, not the parent; attachToParent true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.cnt_bt_read, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CntBtReadBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out with id naming the missing view.
    missingId: {
      // Lookups run in this fixed order, so when several views are missing the exception names the
      // earliest one.
      id = R.id.btnReaderCancel;
      Button btnReaderCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnReaderCancel == null) {
        break missingId;
      }

      id = R.id.imgNg;
      ImageView imgNg = ViewBindings.findChildViewById(rootView, id);
      if (imgNg == null) {
        break missingId;
      }

      id = R.id.imgOk;
      ImageView imgOk = ViewBindings.findChildViewById(rootView, id);
      if (imgOk == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.txtDeviceStatus;
      TextView txtDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceStatus == null) {
        break missingId;
      }

      id = R.id.txtReadDebug;
      TextView txtReadDebug = ViewBindings.findChildViewById(rootView, id);
      if (txtReadDebug == null) {
        break missingId;
      }

      id = R.id.txtTranStatus;
      TextView txtTranStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtTranStatus == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the bound root is not a LinearLayout; the same root
      // fills both the rootView and layoutBTReader slots.
      return new CntBtReadBinding((LinearLayout) rootView, btnReaderCancel, imgNg, imgOk,
          (LinearLayout) rootView, progressBar, txtDeviceStatus, txtReadDebug, txtTranStatus);
    }
    // Only reached through a break, so id still holds the ID of the lookup that returned null;
    // getResourceName turns it into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Typed view holder for the fragment_250util layout, whose root is a ScrollView rather than a
 * LinearLayout. inflate creates the layout and bind finds twenty-four views by ID in a fixed
 * order: buttons, an EditText, an ImageView, two nested LinearLayouts and many text views. The
 * first lookup that returns null stops the search and produces a NullPointerException naming that
 * view. Unlike the LinearLayout-rooted bindings, no field here refers to the root itself, so every
 * field comes from a lookup.
 */
package co.fenvadex.id250t_reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenvadex.id250t_reader.R;

/**
 * Holds typed references to the views with an ID in the fragment_250util layout.
 */
public final class Fragment250utilBinding implements ViewBinding {
  /**
   * A ScrollView can hold only one direct child, so the looked-up views all sit inside that child;
   * getRoot hands this ScrollView to the caller.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btn250UtilBack;

  @NonNull
  public final Button btn250UtilSave;

  @NonNull
  public final Button btnReload;

  @NonNull
  public final Button btnSokuteiKankakuTani;

  @NonNull
  public final Button btnSync250;

  /**
   * The only editable view here; bind just finds it and sets no input type, text or listener.
   */
  @NonNull
  public final EditText edtSokuteiKankaku;

  /**
   * Found by ID like the rest; bind sets no image on it.
   */
  @NonNull
  public final ImageView img250Power;

  /**
   * Nested LinearLayout found by lookup, not the root; the same holds for rel250Util.
   */
  @NonNull
  public final LinearLayout rel250System;

  @NonNull
  public final LinearLayout rel250Util;

  @NonNull
  public final TextView txtDevName;

  @NonNull
  public final TextView txtDeviceStatus;

  @NonNull
  public final TextView txtHeaderDevName;

  @NonNull
  public final TextView txtHeaderDevStatus;

  @NonNull
  public final TextView txtHeaderDevUtil;

  @NonNull
  public final TextView txtHeaderKeisokuwork;

  @NonNull
  public final TextView txtHeaderSokuteiKankaku;

  @NonNull
  public final TextView txtMaxPoint;

  @NonNull
  public final TextView txtNowData;

  @NonNull
  public final TextView txtNowPoint;

  @NonNull
  public final TextView txtSaveComp;

  @NonNull
  public final TextView txtSetteiAlert;

  @NonNull
  public final TextView txtSokuteiKikan;

  @NonNull
  public final TextView txtSuion;

  @NonNull
  public final TextView txtSyncTime;

  private Fragment250utilBinding(@NonNull ScrollView rootView, @NonNull Button btn250UtilBack,
      @NonNull Button btn250UtilSave, @NonNull Button btnReload,
      @NonNull Button btnSokuteiKankakuTani, @NonNull Button btnSync250,
      @NonNull EditText edtSokuteiKankaku, @NonNull ImageView img250Power,
      @NonNull LinearLayout rel250System, @NonNull LinearLayout rel250Util,
      @NonNull TextView txtDevName, @NonNull TextView txtDeviceStatus,
      @NonNull TextView txtHeaderDevName, @NonNull TextView txtHeaderDevStatus,
      @NonNull TextView txtHeaderDevUtil, @NonNull TextView txtHeaderKeisokuwork,
      @NonNull TextView txtHeaderSokuteiKankaku, @NonNull TextView txtMaxPoint,
      @NonNull TextView txtNowData, @NonNull TextView txtNowPoint, @NonNull TextView txtSaveComp,
      @NonNull TextView txtSetteiAlert, @NonNull TextView txtSokuteiKikan,
      @NonNull TextView txtSuion, @NonNull TextView txtSyncTime) {
    this.rootView = rootView;
    this.btn250UtilBack = btn250UtilBack;
    this.btn250UtilSave = btn250UtilSave;
    this.btnReload = btnReload;
    this.btnSokuteiKankakuTani = btnSokuteiKankakuTani;
    this.btnSync250 = btnSync250;
    this.edtSokuteiKankaku = edtSokuteiKankaku;
    this.img250Power = img250Power;
    this.rel250System = rel250System;
    this.rel250Util = rel250Util;
    this.txtDevName = txtDevName;
    this.txtDeviceStatus = txtDeviceStatus;
    this.txtHeaderDevName = txtHeaderDevName;
    this.txtHeaderDevStatus = txtHeaderDevStatus;
    this.txtHeaderDevUtil = txtHeaderDevUtil;
    this.txtHeaderKeisokuwork = txtHeaderKeisokuwork;
    this.txtHeaderSokuteiKankaku = txtHeaderSokuteiKankaku;
    this.txtMaxPoint = txtMaxPoint;
    this.txtNowData = txtNowData;
    this.txtNowPoint = txtNowPoint;
    this.txtSaveComp = txtSaveComp;
    this.txtSetteiAlert = txtSetteiAlert;
    this.txtSokuteiKikan = txtSokuteiKikan;
    this.txtSuion = txtSuion;
    this.txtSyncTime = txtSyncTime;
  }

  /**
   * Typed as ScrollView, so callers get the concrete root type without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static Fragment250utilBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the ScrollView's XML layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Fragment250utilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding afterwards keeps the returned root as the ScrollView itself;
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_250util, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Fragment250utilBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out with id naming the missing view.
    missingId: {
      // Lookups run in this order, so if several views are missing the message names the first one
      // here.
      id = R.id.btn250UtilBack;
      Button btn250UtilBack = ViewBindings.findChildViewById(rootView, id);
      if (btn250UtilBack == null) {
        break missingId;
      }

      id = R.id.btn250UtilSave;
      Button btn250UtilSave = ViewBindings.findChildViewById(rootView, id);
      if (btn250UtilSave == null) {
        break missingId;
      }

      id = R.id.btnReload;
      Button btnReload = ViewBindings.findChildViewById(rootView, id);
      if (btnReload == null) {
        break missingId;
      }

      id = R.id.btnSokuteiKankakuTani;
      Button btnSokuteiKankakuTani = ViewBindings.findChildViewById(rootView, id);
      if (btnSokuteiKankakuTani == null) {
        break missingId;
      }

      id = R.id.btnSync250;
      Button btnSync250 = ViewBindings.findChildViewById(rootView, id);
      if (btnSync250 == null) {
        break missingId;
      }

      // The variable's type sets the lookup's return type, so a view of another class under this
      // ID throws ClassCastException instead of breaking out.
      id = R.id.edtSokuteiKankaku;
      EditText edtSokuteiKankaku = ViewBindings.findChildViewById(rootView, id);
      if (edtSokuteiKankaku == null) {
        break missingId;
      }

      id = R.id.img250Power;
      ImageView img250Power = ViewBindings.findChildViewById(rootView, id);
      if (img250Power == null) {
        break missingId;
      }

      id = R.id.rel250System;
      LinearLayout rel250System = ViewBindings.findChildViewById(rootView, id);
      if (rel250System == null) {
        break missingId;
      }

      id = R.id.rel250Util;
      LinearLayout rel250Util = ViewBindings.findChildViewById(rootView, id);
      if (rel250Util == null) {
        break missingId;
      }

      id = R.id.txtDevName;
      TextView txtDevName = ViewBindings.findChildViewById(rootView, id);
      if (txtDevName == null) {
        break missingId;
      }

      id = R.id.txtDeviceStatus;
      TextView txtDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceStatus == null) {
        break missingId;
      }

      id = R.id.txtHeaderDevName;
      TextView txtHeaderDevName = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderDevName == null) {
        break missingId;
      }

      id = R.id.txtHeaderDevStatus;
      TextView txtHeaderDevStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderDevStatus == null) {
        break missingId;
      }

      id = R.id.txtHeaderDevUtil;
      TextView txtHeaderDevUtil = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderDevUtil == null) {
        break missingId;
      }

      id = R.id.txtHeaderKeisokuwork;
      TextView txtHeaderKeisokuwork = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderKeisokuwork == null) {
        break missingId;
      }

      id = R.id.txtHeaderSokuteiKankaku;
      TextView txtHeaderSokuteiKankaku = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderSokuteiKankaku == null) {
        break missingId;
      }

      id = R.id.txtMaxPoint;
      TextView txtMaxPoint = ViewBindings.findChildViewById(rootView, id);
      if (txtMaxPoint == null) {
        break missingId;
      }

      id = R.id.txtNowData;
      TextView txtNowData = ViewBindings.findChildViewById(rootView, id);
      if (txtNowData == null) {
        break missingId;
      }

      id = R.id.txtNowPoint;
      TextView txtNowPoint = ViewBindings.findChildViewById(rootView, id);
      if (txtNowPoint == null) {
        break missingId;
      }

      id = R.id.txtSaveComp;
      TextView txtSaveComp = ViewBindings.findChildViewById(rootView, id);
      if (txtSaveComp == null) {
        break missingId;
      }

      id = R.id.txtSetteiAlert;
      TextView txtSetteiAlert = ViewBindings.findChildViewById(rootView, id);
      if (txtSetteiAlert == null) {
        break missingId;
      }

      id = R.id.txtSokuteiKikan;
      TextView txtSokuteiKikan = ViewBindings.findChildViewById(rootView, id);
      if (txtSokuteiKikan == null) {
        break missingId;
      }

      id = R.id.txtSuion;
      TextView txtSuion = ViewBindings.findChildViewById(rootView, id);
      if (txtSuion == null) {
        break missingId;
      }

      // The last lookup; once it succeeds every field has a non-null view and the holder can be
      // built.
      id = R.id.txtSyncTime;
      TextView txtSyncTime = ViewBindings.findChildViewById(rootView, id);
      if (txtSyncTime == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the bound root is not a ScrollView, even when every
      // child lookup succeeded.
      return new Fragment250utilBinding((ScrollView) rootView, btn250UtilBack, btn250UtilSave,
          btnReload, btnSokuteiKankakuTani, btnSync250, edtSokuteiKankaku, img250Power,
          rel250System, rel250Util, txtDevName, txtDeviceStatus, txtHeaderDevName,
          txtHeaderDevStatus, txtHeaderDevUtil, txtHeaderKeisokuwork, txtHeaderSokuteiKankaku,
          txtMaxPoint, txtNowData, txtNowPoint, txtSaveComp, txtSetteiAlert, txtSokuteiKikan,
          txtSuion, txtSyncTime);
    }
    // Only reached through a break, so id holds the ID of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_menu layout. It inflates a root RelativeLayout or accepts one, finds fifteen
 * child views under it by resource ID, and keeps them in final fields so callers can use them
 * without repeated lookups. Both inflate overloads end in bind, which is the one place where views
 * are looked up and checked. The private constructor is called only from bind, so a
 * FragmentMenuBinding exists only when every lookup has succeeded; otherwise bind throws and names
 * the first missing ID.
 */
package co.fenvadex.id250t_reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.view.AutoshrinkTextView;

public final class FragmentMenuBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, returned by getRoot; each public field below is a view found
   * under it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView blblVersion;

  @NonNull
  public final Button btnAppEnd;

  /**
   * Typed as TextView although named like a button, to match the type bind assigns; the same holds
   * for every btn field except btnAppEnd.
   */
  @NonNull
  public final TextView btnDelBleLog;

  @NonNull
  public final TextView btnMenu250Util;

  @NonNull
  public final TextView btnMenuComparison;

  @NonNull
  public final TextView btnMenuLogMail;

  @NonNull
  public final TextView btnMenuRead250;

  @NonNull
  public final TextView btnMenuTransfer;

  @NonNull
  public final TextView btnSelectBle;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ScrollView scrMenu;

  @NonNull
  public final TextView txtHeaderApp;

  @NonNull
  public final AutoshrinkTextView txtHeaderCompany;

  @NonNull
  public final TextView txtSelectBle;

  @NonNull
  public final TextView txtSelectBleStatus;

  /**
   * Private, so instances come only from bind after all views are known to be non-null; it only
   * stores references.
   */
  private FragmentMenuBinding(@NonNull RelativeLayout rootView, @NonNull TextView blblVersion,
      @NonNull Button btnAppEnd, @NonNull TextView btnDelBleLog, @NonNull TextView btnMenu250Util,
      @NonNull TextView btnMenuComparison, @NonNull TextView btnMenuLogMail,
      @NonNull TextView btnMenuRead250, @NonNull TextView btnMenuTransfer,
      @NonNull TextView btnSelectBle, @NonNull ImageView imgLogo, @NonNull ScrollView scrMenu,
      @NonNull TextView txtHeaderApp, @NonNull AutoshrinkTextView txtHeaderCompany,
      @NonNull TextView txtSelectBle, @NonNull TextView txtSelectBleStatus) {
    this.rootView = rootView;
    this.blblVersion = blblVersion;
    this.btnAppEnd = btnAppEnd;
    this.btnDelBleLog = btnDelBleLog;
    this.btnMenu250Util = btnMenu250Util;
    this.btnMenuComparison = btnMenuComparison;
    this.btnMenuLogMail = btnMenuLogMail;
    this.btnMenuRead250 = btnMenuRead250;
    this.btnMenuTransfer = btnMenuTransfer;
    this.btnSelectBle = btnSelectBle;
    this.imgLogo = imgLogo;
    this.scrMenu = scrMenu;
    this.txtHeaderApp = txtHeaderApp;
    this.txtHeaderCompany = txtHeaderCompany;
    this.txtSelectBle = txtSelectBle;
    this.txtSelectBleStatus = txtSelectBleStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * unattached.
   */
  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, because addView is called on it.
   */
  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params for the
    // parent's type but still returns the inflated root rather than parent, and bind needs that
    // root as its starting view.
    View root = inflater.inflate(R.layout.fragment_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds these IDs, including one inflated elsewhere; rootView must
   * be a RelativeLayout or the final cast throws ClassCastException.
   */
  @NonNull
  public static FragmentMenuBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID in id before the lookup, so a break out of this labeled block leaves
    // id holding the ID that was not found. Lookups run in field order and stop at the first miss;
    // for example, if scrMenu is absent, txtHeaderApp and the later views are never searched.
    missingId: {
      id = R.id.blblVersion;
      TextView blblVersion = ViewBindings.findChildViewById(rootView, id);
      if (blblVersion == null) {
        break missingId;
      }

      id = R.id.btnAppEnd;
      Button btnAppEnd = ViewBindings.findChildViewById(rootView, id);
      if (btnAppEnd == null) {
        break missingId;
      }

      id = R.id.btnDelBleLog;
      TextView btnDelBleLog = ViewBindings.findChildViewById(rootView, id);
      if (btnDelBleLog == null) {
        break missingId;
      }

      id = R.id.btnMenu250Util;
      TextView btnMenu250Util = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu250Util == null) {
        break missingId;
      }

      id = R.id.btnMenuComparison;
      TextView btnMenuComparison = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuComparison == null) {
        break missingId;
      }

      id = R.id.btnMenuLogMail;
      TextView btnMenuLogMail = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuLogMail == null) {
        break missingId;
      }

      id = R.id.btnMenuRead250;
      TextView btnMenuRead250 = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuRead250 == null) {
        break missingId;
      }

      id = R.id.btnMenuTransfer;
      TextView btnMenuTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuTransfer == null) {
        break missingId;
      }

      id = R.id.btnSelectBle;
      TextView btnSelectBle = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectBle == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.scrMenu;
      ScrollView scrMenu = ViewBindings.findChildViewById(rootView, id);
      if (scrMenu == null) {
        break missingId;
      }

      id = R.id.txtHeaderApp;
      TextView txtHeaderApp = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderApp == null) {
        break missingId;
      }

      id = R.id.txtHeaderCompany;
      AutoshrinkTextView txtHeaderCompany = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderCompany == null) {
        break missingId;
      }

      id = R.id.txtSelectBle;
      TextView txtSelectBle = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectBle == null) {
        break missingId;
      }

      id = R.id.txtSelectBleStatus;
      TextView txtSelectBleStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectBleStatus == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null views.
      return new FragmentMenuBinding((RelativeLayout) rootView, blblVersion, btnAppEnd,
          btnDelBleLog, btnMenu250Util, btnMenuComparison, btnMenuLogMail, btnMenuRead250,
          btnMenuTransfer, btnSelectBle, imgLogo, scrMenu, txtHeaderApp, txtHeaderCompany,
          txtSelectBle, txtSelectBleStatus);
    }
    // getResourceName turns the numeric ID into its resource name for the message, so a missing
    // view fails here at bind time instead of at its first use.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

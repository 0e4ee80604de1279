/*
 * Binds the views of the fragment_log_mail layout: inflate builds the layout and passes its root
 * to bind, which looks up every required view under that root in a fixed order and builds the
 * binding from them, or throws naming the first ID it could not find. The constructor is private,
 * so bind is the only way to get an instance, and every field is final and set once, holding the
 * view found at bind time for as long as the binding lives. relLogMail is not searched for; it is
 * given the root view itself.
 */
package co.fenvadex.id250t_reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenvadex.id250t_reader.R;

/**
 * Holds typed references to the views with an ID in the fragment_log_mail layout.
 */
public final class FragmentLogMailBinding implements ViewBinding {
  /**
   * The same object getRoot returns; bind casts the view it is given to LinearLayout, so binding a
   * view of any other type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCycleStart;

  @NonNull
  public final Button btnFromMailUtil;

  @NonNull
  public final Button btnInputEnable;

  @NonNull
  public final Button btnLogMailBack;

  /**
   * bind gets each view through a generic lookup typed by the local it is assigned to, so a view
   * of another class under this ID fails with ClassCastException at that assignment in bind, not
   * later when the field is used.
   */
  @NonNull
  public final EditText edtKeihouKankaku;

  @NonNull
  public final EditText edtSokuteiKankaku;

  @NonNull
  public final ImageView img250Power;

  @NonNull
  public final ListView listSendToMail;

  /**
   * Never looked up by ID: bind passes the root view for this parameter as well, so relLogMail and
   * getRoot() are the same LinearLayout.
   */
  @NonNull
  public final LinearLayout relLogMail;

  @NonNull
  public final LinearLayout relScroll;

  @NonNull
  public final ScrollView scrKeisokuUtil;

  @NonNull
  public final TextView txtAddMailList;

  @NonNull
  public final TextView txtDelMailLog;

  @NonNull
  public final TextView txtDevName;

  @NonNull
  public final TextView txtDeviceStatus;

  @NonNull
  public final TextView txtDoAlertOver;

  @NonNull
  public final TextView txtDoAlertOverHeader;

  @NonNull
  public final TextView txtDoAlertOvertani;

  @NonNull
  public final TextView txtDoAlertUnder;

  @NonNull
  public final TextView txtDoAlertUnderHeader;

  @NonNull
  public final TextView txtDoAlertUndertani;

  @NonNull
  public final TextView txtHeaderDevName;

  @NonNull
  public final TextView txtHeaderKansiWork;

  @NonNull
  public final TextView txtHeaderKeihouWork;

  @NonNull
  public final TextView txtHeaderKeisokuwork;

  @NonNull
  public final TextView txtHeaderKkanshiKankaku;

  @NonNull
  public final TextView txtHeaderSendToMail;

  @NonNull
  public final TextView txtHeaderSokuteiKankaku;

  @NonNull
  public final TextView txtKansiNextTime;

  @NonNull
  public final TextView txtKeihouKankaku;

  @NonNull
  public final TextView txtLastTime;

  @NonNull
  public final TextView txtLogMailHeader;

  @NonNull
  public final TextView txtMaxPoint;

  @NonNull
  public final TextView txtNowData;

  @NonNull
  public final TextView txtNowPoint;

  @NonNull
  public final TextView txtSuion;

  /**
   * Matches R.id.txtkeihouNextTime with its lower-case k, and is the last view bind looks up.
   */
  @NonNull
  public final TextView txtkeihouNextTime;

  /**
   * Called only from bind; its 38 parameters follow the field order, including relLogMail between
   * listSendToMail and relScroll, so a view added to the layout needs a field, a parameter, an
   * assignment and a lookup, with the call in bind kept in the same positional order.
   */
  private FragmentLogMailBinding(@NonNull LinearLayout rootView, @NonNull Button btnCycleStart,
      @NonNull Button btnFromMailUtil, @NonNull Button btnInputEnable,
      @NonNull Button btnLogMailBack, @NonNull EditText edtKeihouKankaku,
      @NonNull EditText edtSokuteiKankaku, @NonNull ImageView img250Power,
      @NonNull ListView listSendToMail, @NonNull LinearLayout relLogMail,
      @NonNull LinearLayout relScroll, @NonNull ScrollView scrKeisokuUtil,
      @NonNull TextView txtAddMailList, @NonNull TextView txtDelMailLog,
      @NonNull TextView txtDevName, @NonNull TextView txtDeviceStatus,
      @NonNull TextView txtDoAlertOver, @NonNull TextView txtDoAlertOverHeader,
      @NonNull TextView txtDoAlertOvertani, @NonNull TextView txtDoAlertUnder,
      @NonNull TextView txtDoAlertUnderHeader, @NonNull TextView txtDoAlertUndertani,
      @NonNull TextView txtHeaderDevName, @NonNull TextView txtHeaderKansiWork,
      @NonNull TextView txtHeaderKeihouWork, @NonNull TextView txtHeaderKeisokuwork,
      @NonNull TextView txtHeaderKkanshiKankaku, @NonNull TextView txtHeaderSendToMail,
      @NonNull TextView txtHeaderSokuteiKankaku, @NonNull TextView txtKansiNextTime,
      @NonNull TextView txtKeihouKankaku, @NonNull TextView txtLastTime,
      @NonNull TextView txtLogMailHeader, @NonNull TextView txtMaxPoint,
      @NonNull TextView txtNowData, @NonNull TextView txtNowPoint, @NonNull TextView txtSuion,
      @NonNull TextView txtkeihouNextTime) {
    // Plain assignments with no checks; the @NonNull annotations are not enforced at run time, so
    // the values are non-null only because bind tested each lookup before calling here.
    this.rootView = rootView;
    this.btnCycleStart = btnCycleStart;
    this.btnFromMailUtil = btnFromMailUtil;
    this.btnInputEnable = btnInputEnable;
    this.btnLogMailBack = btnLogMailBack;
    this.edtKeihouKankaku = edtKeihouKankaku;
    this.edtSokuteiKankaku = edtSokuteiKankaku;
    this.img250Power = img250Power;
    this.listSendToMail = listSendToMail;
    this.relLogMail = relLogMail;
    this.relScroll = relScroll;
    this.scrKeisokuUtil = scrKeisokuUtil;
    this.txtAddMailList = txtAddMailList;
    this.txtDelMailLog = txtDelMailLog;
    this.txtDevName = txtDevName;
    this.txtDeviceStatus = txtDeviceStatus;
    this.txtDoAlertOver = txtDoAlertOver;
    this.txtDoAlertOverHeader = txtDoAlertOverHeader;
    this.txtDoAlertOvertani = txtDoAlertOvertani;
    this.txtDoAlertUnder = txtDoAlertUnder;
    this.txtDoAlertUnderHeader = txtDoAlertUnderHeader;
    this.txtDoAlertUndertani = txtDoAlertUndertani;
    this.txtHeaderDevName = txtHeaderDevName;
    this.txtHeaderKansiWork = txtHeaderKansiWork;
    this.txtHeaderKeihouWork = txtHeaderKeihouWork;
    this.txtHeaderKeisokuwork = txtHeaderKeisokuwork;
    this.txtHeaderKkanshiKankaku = txtHeaderKkanshiKankaku;
    this.txtHeaderSendToMail = txtHeaderSendToMail;
    this.txtHeaderSokuteiKankaku = txtHeaderSokuteiKankaku;
    this.txtKansiNextTime = txtKansiNextTime;
    this.txtKeihouKankaku = txtKeihouKankaku;
    this.txtLastTime = txtLastTime;
    this.txtLogMailHeader = txtLogMailHeader;
    this.txtMaxPoint = txtMaxPoint;
    this.txtNowData = txtNowData;
    this.txtNowPoint = txtNowPoint;
    this.txtSuion = txtSuion;
    this.txtkeihouNextTime = txtkeihouNextTime;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers get the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflater has no container to build layout params from, so the layout_
   * attributes of the root element take no effect until the view is added somewhere.
   */
  @NonNull
  public static FragmentLogMailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLogMailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed on to the inflater: parent only supplies layout params here,
    // and the view is attached by addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_log_mail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Usable on a view inflated elsewhere, as long as it is a LinearLayout holding every required
   * ID; each lookup searches the tree under rootView.
   */
  @NonNull
  public static FragmentLogMailBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the view that was missing.
    int id;
    // A lookup that returns null breaks out with id naming the missing view.
    missingId: {
      // Lookups run in a fixed order and stop at the first miss, so a layout missing several views
      // reports only the earliest of them in this sequence, starting with btnCycleStart.
      id = R.id.btnCycleStart;
      Button btnCycleStart = ViewBindings.findChildViewById(rootView, id);
      if (btnCycleStart == null) {
        break missingId;
      }

      id = R.id.btnFromMailUtil;
      Button btnFromMailUtil = ViewBindings.findChildViewById(rootView, id);
      if (btnFromMailUtil == null) {
        break missingId;
      }

      id = R.id.btnInputEnable;
      Button btnInputEnable = ViewBindings.findChildViewById(rootView, id);
      if (btnInputEnable == null) {
        break missingId;
      }

      id = R.id.btnLogMailBack;
      Button btnLogMailBack = ViewBindings.findChildViewById(rootView, id);
      if (btnLogMailBack == null) {
        break missingId;
      }

      id = R.id.edtKeihouKankaku;
      EditText edtKeihouKankaku = ViewBindings.findChildViewById(rootView, id);
      if (edtKeihouKankaku == null) {
        break missingId;
      }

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

      // No lookup for relLogMail comes between listSendToMail and relScroll; the root view is
      // passed for it at construction.
      id = R.id.listSendToMail;
      ListView listSendToMail = ViewBindings.findChildViewById(rootView, id);
      if (listSendToMail == null) {
        break missingId;
      }

      id = R.id.relScroll;
      LinearLayout relScroll = ViewBindings.findChildViewById(rootView, id);
      if (relScroll == null) {
        break missingId;
      }

      id = R.id.scrKeisokuUtil;
      ScrollView scrKeisokuUtil = ViewBindings.findChildViewById(rootView, id);
      if (scrKeisokuUtil == null) {
        break missingId;
      }

      id = R.id.txtAddMailList;
      TextView txtAddMailList = ViewBindings.findChildViewById(rootView, id);
      if (txtAddMailList == null) {
        break missingId;
      }

      id = R.id.txtDelMailLog;
      TextView txtDelMailLog = ViewBindings.findChildViewById(rootView, id);
      if (txtDelMailLog == null) {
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

      id = R.id.txtDoAlertOver;
      TextView txtDoAlertOver = ViewBindings.findChildViewById(rootView, id);
      if (txtDoAlertOver == null) {
        break missingId;
      }

      id = R.id.txtDoAlertOverHeader;
      TextView txtDoAlertOverHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtDoAlertOverHeader == null) {
        break missingId;
      }

      id = R.id.txtDoAlertOvertani;
      TextView txtDoAlertOvertani = ViewBindings.findChildViewById(rootView, id);
      if (txtDoAlertOvertani == null) {
        break missingId;
      }

      id = R.id.txtDoAlertUnder;
      TextView txtDoAlertUnder = ViewBindings.findChildViewById(rootView, id);
      if (txtDoAlertUnder == null) {
        break missingId;
      }

      id = R.id.txtDoAlertUnderHeader;
      TextView txtDoAlertUnderHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtDoAlertUnderHeader == null) {
        break missingId;
      }

      id = R.id.txtDoAlertUndertani;
      TextView txtDoAlertUndertani = ViewBindings.findChildViewById(rootView, id);
      if (txtDoAlertUndertani == null) {
        break missingId;
      }

      id = R.id.txtHeaderDevName;
      TextView txtHeaderDevName = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderDevName == null) {
        break missingId;
      }

      id = R.id.txtHeaderKansiWork;
      TextView txtHeaderKansiWork = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderKansiWork == null) {
        break missingId;
      }

      id = R.id.txtHeaderKeihouWork;
      TextView txtHeaderKeihouWork = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderKeihouWork == null) {
        break missingId;
      }

      id = R.id.txtHeaderKeisokuwork;
      TextView txtHeaderKeisokuwork = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderKeisokuwork == null) {
        break missingId;
      }

      id = R.id.txtHeaderKkanshiKankaku;
      TextView txtHeaderKkanshiKankaku = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderKkanshiKankaku == null) {
        break missingId;
      }

      id = R.id.txtHeaderSendToMail;
      TextView txtHeaderSendToMail = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderSendToMail == null) {
        break missingId;
      }

      id = R.id.txtHeaderSokuteiKankaku;
      TextView txtHeaderSokuteiKankaku = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderSokuteiKankaku == null) {
        break missingId;
      }

      id = R.id.txtKansiNextTime;
      TextView txtKansiNextTime = ViewBindings.findChildViewById(rootView, id);
      if (txtKansiNextTime == null) {
        break missingId;
      }

      id = R.id.txtKeihouKankaku;
      TextView txtKeihouKankaku = ViewBindings.findChildViewById(rootView, id);
      if (txtKeihouKankaku == null) {
        break missingId;
      }

      id = R.id.txtLastTime;
      TextView txtLastTime = ViewBindings.findChildViewById(rootView, id);
      if (txtLastTime == null) {
        break missingId;
      }

      id = R.id.txtLogMailHeader;
      TextView txtLogMailHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtLogMailHeader == null) {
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

      id = R.id.txtSuion;
      TextView txtSuion = ViewBindings.findChildViewById(rootView, id);
      if (txtSuion == null) {
        break missingId;
      }

      id = R.id.txtkeihouNextTime;
      TextView txtkeihouNextTime = ViewBindings.findChildViewById(rootView, id);
      if (txtkeihouNextTime == null) {
        break missingId;
      }
      // rootView is cast twice, once as the root and once as relLogMail; every local here is
      // non-null, since each failed lookup left the block before this point.
      return new FragmentLogMailBinding((LinearLayout) rootView, btnCycleStart, btnFromMailUtil,
          btnInputEnable, btnLogMailBack, edtKeihouKankaku, edtSokuteiKankaku, img250Power,
          listSendToMail, (LinearLayout) rootView, relScroll, scrKeisokuUtil, txtAddMailList,
          txtDelMailLog, txtDevName, txtDeviceStatus, txtDoAlertOver, txtDoAlertOverHeader,
          txtDoAlertOvertani, txtDoAlertUnder, txtDoAlertUnderHeader, txtDoAlertUndertani,
          txtHeaderDevName, txtHeaderKansiWork, txtHeaderKeihouWork, txtHeaderKeisokuwork,
          txtHeaderKkanshiKankaku, txtHeaderSendToMail, txtHeaderSokuteiKankaku, txtKansiNextTime,
          txtKeihouKankaku, txtLastTime, txtLogMailHeader, txtMaxPoint, txtNowData, txtNowPoint,
          txtSuion, txtkeihouNextTime);
    }
    // Reached only by a break out of missingId; getResourceName turns the numeric ID into its
    // named form for the message, and the failure is an unchecked NullPointerException, so callers
    // need no try.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

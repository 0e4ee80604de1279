/*
 * Binds the send_mail_info layout. The root LinearLayout is kept both as rootView and as
 * lineSendToMailClm, and three required children are found under it by ID. inflate always passes
 * its root to bind, which builds the binding only once all three lookups succeed and otherwise
 * throws with the missing ID's name.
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
import co.fenvadex.id250t_reader.view.AutoshrinkTextView;

public final class SendMailInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not a separate child; it holds the same LinearLayout as rootView.
   */
  @NonNull
  public final LinearLayout lineSendToMailClm;

  @NonNull
  public final TextView txtSendMailDel;

  @NonNull
  public final TextView txtSendMailHist;

  @NonNull
  public final AutoshrinkTextView txtSendToMail;

  private SendMailInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout lineSendToMailClm, @NonNull TextView txtSendMailDel,
      @NonNull TextView txtSendMailHist, @NonNull AutoshrinkTextView txtSendToMail) {
    this.rootView = rootView;
    this.lineSendToMailClm = lineSendToMailClm;
    this.txtSendMailDel = txtSendMailDel;
    this.txtSendMailHist = txtSendMailHist;
    this.txtSendToMail = txtSendToMail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendMailInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendMailInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.send_mail_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendMailInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException before any missing ID is checked.
      LinearLayout lineSendToMailClm = (LinearLayout) rootView;
      // id is set before each lookup so that after a break it still names the view that was not
      // found; checks stop at the first miss, in the order txtSendMailDel, txtSendMailHist,
      // txtSendToMail.
      id = R.id.txtSendMailDel;
      TextView txtSendMailDel = ViewBindings.findChildViewById(rootView, id);
      if (txtSendMailDel == null) {
        break missingId;
      }

      id = R.id.txtSendMailHist;
      TextView txtSendMailHist = ViewBindings.findChildViewById(rootView, id);
      if (txtSendMailHist == null) {
        break missingId;
      }

      id = R.id.txtSendToMail;
      AutoshrinkTextView txtSendToMail = ViewBindings.findChildViewById(rootView, id);
      if (txtSendToMail == null) {
        break missingId;
      }

      return new SendMailInfoBinding((LinearLayout) rootView, lineSendToMailClm, txtSendMailDel,
          txtSendMailHist, txtSendToMail);
    }
    // Converts the failing ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of the fragment_data_transfer layout once, so callers read typed fields instead
 * of searching by ID. inflate builds the view tree and hands its root to bind, which looks up each
 * required view in a fixed order and either builds the binding from all of them or throws naming
 * the first one it could not find. The two includes are wrapped in their own binding classes and
 * reached through incCntChart and incCntFilelist.
 */
package co.fenvadex.id250t_reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenvadex.id250t_reader.R;

/**
 * Holds typed references to the views with an ID in the fragment_data_transfer layout.
 * Each include is held as its own binding.
 */
public final class FragmentDataTransferBinding implements ViewBinding {
  /**
   * The same object getRoot returns; bind casts the view it is given to FrameLayout, so binding
   * any other view type fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar TaskProgress;

  @NonNull
  public final CntChartBinding incCntChart;

  @NonNull
  public final CntFilelistBinding incCntFilelist;

  @NonNull
  public final LinearLayout linearBaseBody;

  @NonNull
  public final LinearLayout linearProgress;

  private FragmentDataTransferBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar TaskProgress, @NonNull CntChartBinding incCntChart,
      @NonNull CntFilelistBinding incCntFilelist, @NonNull LinearLayout linearBaseBody,
      @NonNull LinearLayout linearProgress) {
    this.rootView = rootView;
    this.TaskProgress = TaskProgress;
    this.incCntChart = incCntChart;
    this.incCntFilelist = incCntFilelist;
    this.linearBaseBody = linearBaseBody;
    this.linearProgress = linearProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params from it, while false keeps the view
    // detached; the addView below attaches it only when asked, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_data_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataTransferBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out with id naming the missing view.
    missingId: {
      id = R.id.TaskProgress;
      ProgressBar TaskProgress = ViewBindings.findChildViewById(rootView, id);
      if (TaskProgress == null) {
        break missingId;
      }

      id = R.id.incCntChart;
      View incCntChart = ViewBindings.findChildViewById(rootView, id);
      if (incCntChart == null) {
        break missingId;
      }
      // Only the include's root carries the incCntChart ID, so its children are bound by handing
      // that root to CntChartBinding.bind rather than searched for here.
      CntChartBinding binding_incCntChart = CntChartBinding.bind(incCntChart);

      id = R.id.incCntFilelist;
      View incCntFilelist = ViewBindings.findChildViewById(rootView, id);
      if (incCntFilelist == null) {
        break missingId;
      }
      CntFilelistBinding binding_incCntFilelist = CntFilelistBinding.bind(incCntFilelist);

      id = R.id.linearBaseBody;
      LinearLayout linearBaseBody = ViewBindings.findChildViewById(rootView, id);
      if (linearBaseBody == null) {
        break missingId;
      }

      id = R.id.linearProgress;
      LinearLayout linearProgress = ViewBindings.findChildViewById(rootView, id);
      if (linearProgress == null) {
        break missingId;
      }
      return new FragmentDataTransferBinding((FrameLayout) rootView, TaskProgress,
          binding_incCntChart, binding_incCntFilelist, linearBaseBody, linearProgress);
    }
    // Reached only by a break, so id still holds the ID of the lookup that failed, and its
    // resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

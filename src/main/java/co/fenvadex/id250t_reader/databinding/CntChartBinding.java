/*
 * Typed view holder for the cnt_chart layout, built the same way as the other bindings: inflate
 * creates the layout, bind finds every required child by ID and fails fast with a
 * NullPointerException naming the first missing one. Besides buttons, text views and nested
 * LinearLayouts it holds a LineChart from the MPAndroidChart library, an EditText and a Spinner.
 * The LinearLayout root doubles as the layoutCahrt field. Callers reach the views only through
 * these final fields, so a holder always points at the same views it was bound to.
 */
package co.fenvadex.id250t_reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenvadex.id250t_reader.R;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Holds typed references to the views with an ID in the cnt_chart layout.
 */
public final class CntChartBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view to add to a container or pass to setContentView.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBackChart;

  @NonNull
  public final Button btnCsvDel;

  @NonNull
  public final Button btnCsvSave;

  @NonNull
  public final Button btnCsvTransfer;

  @NonNull
  public final Button btnStepDownChart;

  @NonNull
  public final Button btnStepUpChart;

  @NonNull
  public final Button btnTrnChart;

  /**
   * A chart view from the charting library, found by ID like any other view; bind fails if the
   * layout declares it under another ID.
   */
  @NonNull
  public final LineChart chartDynamicMultiLineGraph;

  @NonNull
  public final EditText edtCsvName;

  /**
   * Same object as rootView; the root is never looked up by its own ID, so bind passes it in
   * directly.
   */
  @NonNull
  public final LinearLayout layoutCahrt;

  @NonNull
  public final TextView lblCsvTyp;

  @NonNull
  public final LinearLayout lineReadCsvGroup;

  @NonNull
  public final LinearLayout linearCsvTittle;

  @NonNull
  public final Spinner spinStepKeisu;

  @NonNull
  public final TextView txtBackReadChart;

  @NonNull
  public final TextView txtHeaderReadChart;

  @NonNull
  public final TextView txtNextReadChart;

  @NonNull
  public final LinearLayout viewChartBack;

  private CntChartBinding(@NonNull LinearLayout rootView, @NonNull Button btnBackChart,
      @NonNull Button btnCsvDel, @NonNull Button btnCsvSave, @NonNull Button btnCsvTransfer,
      @NonNull Button btnStepDownChart, @NonNull Button btnStepUpChart,
      @NonNull Button btnTrnChart, @NonNull LineChart chartDynamicMultiLineGraph,
      @NonNull EditText edtCsvName, @NonNull LinearLayout layoutCahrt, @NonNull TextView lblCsvTyp,
      @NonNull LinearLayout lineReadCsvGroup, @NonNull LinearLayout linearCsvTittle,
      @NonNull Spinner spinStepKeisu, @NonNull TextView txtBackReadChart,
      @NonNull TextView txtHeaderReadChart, @NonNull TextView txtNextReadChart,
      @NonNull LinearLayout viewChartBack) {
    this.rootView = rootView;
    this.btnBackChart = btnBackChart;
    this.btnCsvDel = btnCsvDel;
    this.btnCsvSave = btnCsvSave;
    this.btnCsvTransfer = btnCsvTransfer;
    this.btnStepDownChart = btnStepDownChart;
    this.btnStepUpChart = btnStepUpChart;
    this.btnTrnChart = btnTrnChart;
    this.chartDynamicMultiLineGraph = chartDynamicMultiLineGraph;
    this.edtCsvName = edtCsvName;
    this.layoutCahrt = layoutCahrt;
    this.lblCsvTyp = lblCsvTyp;
    this.lineReadCsvGroup = lineReadCsvGroup;
    this.linearCsvTittle = linearCsvTittle;
    this.spinStepKeisu = spinStepKeisu;
    this.txtBackReadChart = txtBackReadChart;
    this.txtHeaderReadChart = txtHeaderReadChart;
    this.txtNextReadChart = txtNextReadChart;
    this.viewChartBack = viewChartBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CntChartBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are left unresolved until the view
    // is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CntChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root afterwards, so bind gets the layout's own root rather
    // than the parent; attachToParent true with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.cnt_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CntChartBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out with id naming the missing view.
    missingId: {
      // Each lookup sets id first, so a failed lookup leaves id naming exactly the view that was
      // missing.
      id = R.id.btnBackChart;
      Button btnBackChart = ViewBindings.findChildViewById(rootView, id);
      if (btnBackChart == null) {
        break missingId;
      }

      id = R.id.btnCsvDel;
      Button btnCsvDel = ViewBindings.findChildViewById(rootView, id);
      if (btnCsvDel == null) {
        break missingId;
      }

      id = R.id.btnCsvSave;
      Button btnCsvSave = ViewBindings.findChildViewById(rootView, id);
      if (btnCsvSave == null) {
        break missingId;
      }

      id = R.id.btnCsvTransfer;
      Button btnCsvTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnCsvTransfer == null) {
        break missingId;
      }

      id = R.id.btnStepDownChart;
      Button btnStepDownChart = ViewBindings.findChildViewById(rootView, id);
      if (btnStepDownChart == null) {
        break missingId;
      }

      id = R.id.btnStepUpChart;
      Button btnStepUpChart = ViewBindings.findChildViewById(rootView, id);
      if (btnStepUpChart == null) {
        break missingId;
      }

      id = R.id.btnTrnChart;
      Button btnTrnChart = ViewBindings.findChildViewById(rootView, id);
      if (btnTrnChart == null) {
        break missingId;
      }

      // The lookup's generic return type is inferred from the variable, so a view of a different
      // class under this ID throws ClassCastException rather than breaking out.
      id = R.id.chartDynamicMultiLineGraph;
      LineChart chartDynamicMultiLineGraph = ViewBindings.findChildViewById(rootView, id);
      if (chartDynamicMultiLineGraph == null) {
        break missingId;
      }

      id = R.id.edtCsvName;
      EditText edtCsvName = ViewBindings.findChildViewById(rootView, id);
      if (edtCsvName == null) {
        break missingId;
      }

      id = R.id.lblCsvTyp;
      TextView lblCsvTyp = ViewBindings.findChildViewById(rootView, id);
      if (lblCsvTyp == null) {
        break missingId;
      }

      // Nested LinearLayouts under the root are looked up like leaf views; only the root itself is
      // handled without a lookup.
      id = R.id.lineReadCsvGroup;
      LinearLayout lineReadCsvGroup = ViewBindings.findChildViewById(rootView, id);
      if (lineReadCsvGroup == null) {
        break missingId;
      }

      id = R.id.linearCsvTittle;
      LinearLayout linearCsvTittle = ViewBindings.findChildViewById(rootView, id);
      if (linearCsvTittle == null) {
        break missingId;
      }

      id = R.id.spinStepKeisu;
      Spinner spinStepKeisu = ViewBindings.findChildViewById(rootView, id);
      if (spinStepKeisu == null) {
        break missingId;
      }

      id = R.id.txtBackReadChart;
      TextView txtBackReadChart = ViewBindings.findChildViewById(rootView, id);
      if (txtBackReadChart == null) {
        break missingId;
      }

      id = R.id.txtHeaderReadChart;
      TextView txtHeaderReadChart = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderReadChart == null) {
        break missingId;
      }

      id = R.id.txtNextReadChart;
      TextView txtNextReadChart = ViewBindings.findChildViewById(rootView, id);
      if (txtNextReadChart == null) {
        break missingId;
      }

      id = R.id.viewChartBack;
      LinearLayout viewChartBack = ViewBindings.findChildViewById(rootView, id);
      if (viewChartBack == null) {
        break missingId;
      }
      // Casting to LinearLayout throws ClassCastException if the root is another type; rootView
      // appears twice, once as the root and once as layoutCahrt.
      return new CntChartBinding((LinearLayout) rootView, btnBackChart, btnCsvDel, btnCsvSave,
          btnCsvTransfer, btnStepDownChart, btnStepUpChart, btnTrnChart,
          chartDynamicMultiLineGraph, edtCsvName, (LinearLayout) rootView, lblCsvTyp,
          lineReadCsvGroup, linearCsvTittle, spinStepKeisu, txtBackReadChart, txtHeaderReadChart,
          txtNextReadChart, viewChartBack);
    }
    // Reached only through a break, so id names the missing view; the exception is a
    // NullPointerException carrying the resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

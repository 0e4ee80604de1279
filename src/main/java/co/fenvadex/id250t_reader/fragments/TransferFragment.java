/*
 * Lets the user browse saved CSV logs and tick files in a list. One file can be opened as a
 * two-line chart of DO (left axis) and water temperature (right axis), and from the chart the user
 * can step to a neighbouring file, rename it, delete it or share it. All file and chart work runs
 * in AsyncBackTask jobs, with the latest one held in BackTaskLoder, and showProgress covers the
 * screen until that job's onPostExecute hides it. Jobs chain: reading a file goes through
 * changeViewChart to a chart-building job, whose result initChart and then updateGraph draw. The
 * full list (SaveCsvLst), the ticked subset (selectCsvLst) and the opened file (selectData) are
 * shared by the click handlers and the background jobs, and task_status tells the back key which
 * view is showing.
 */
package co.fenvadex.id250t_reader.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.adapter.CsvFileListAdapter;
import co.fenvadex.id250t_reader.databinding.FragmentDataTransferBinding;
import co.fenvadex.id250t_reader.dialog.BaseDialog;
import co.fenvadex.id250t_reader.dialog.DelLogCheckDialog;
import co.fenvadex.id250t_reader.file.CsvManage;
import co.fenvadex.id250t_reader.model.CsvModel;
import co.fenvadex.id250t_reader.model.MeasDataModel;
import co.fenvadex.id250t_reader.sort.DateTimeSortUnderComparator;
import co.fenvadex.id250t_reader.view.ClickEvener;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.muddzdev.styleabletoast.StyleableToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class TransferFragment extends BaseFragment implements ClickEvener.ClickInterface {

	/**
	 * The most recently started background job, or null when none is pending; onPostExecute and
	 * onCancelled reset it to null, and onPostExecute checks it to decide whether to hide the
	 * progress view.
	 */
	private AsyncBackTask BackTaskLoder = null;
	public static final int DIP_CHART_TRANSFER_FRAGMENT = 3;

	private FragmentDataTransferBinding binding;

	private CsvFileListAdapter csvFilelstAdpt;
	/**
	 * One x-axis label per data point, filled by setViewChart; the index in this array is the x
	 * value of the matching chart entries.
	 */
	private String[] xLabel;
	/**
	 * The chart's current zoom factors, reset to 1 for each new chart and updated in onChartScale;
	 * below 1.2 on both axes the chart counts as unzoomed for the left-axis minimum.
	 */
	private float scale_x, scale_y;

	/**
	 * Axis bounds computed in setViewChart from the opened file's data, with headroom added, and
	 * applied in initChart and onChartScale.
	 */
	private float doYAxisMax = 0;
	private float doYAxisMin = 0;
	private float waterYAxisMax = 0;
	private float waterYAxisMin = 0;

	/**
	 * The file opened in the chart; a freshly constructed CsvModel means none is open, which
	 * onCreateView detects through its empty FileName.
	 */
	private CsvModel selectData = new CsvModel();

	/**
	 * Every saved CSV found by the list job; the job replaces this reference wholesale, so the
	 * adapter is handed the new list through DataSetChanged.
	 */
	private List<CsvModel> SaveCsvLst = new ArrayList<>();
	/**
	 * Entries the user has ticked in the list, kept free of duplicate `no` values; the view,
	 * delete and list-delete actions all work from it.
	 */
	List<CsvModel> selectCsvLst = new ArrayList<CsvModel>();

	/**
	 * Chart points for DO and temperature, rebuilt together in setViewChart so both series share
	 * the same x indices.
	 */
	ArrayList<Entry> valuesDo = new ArrayList<Entry>();
	ArrayList<Entry> valuesWater = new ArrayList<Entry>();

	/**
	 * The orientation code returned by mInterface, compared with SCREEN_ORIENTATION_PORTRAIT to
	 * size the rename button and to pick the opposite orientation.
	 */
	private int display_type = 0;
	/**
	 * Set to 1 by the orientation button so that a later onCreateView reopens the chart for
	 * selectData instead of the list; any way back to the list resets it to 0.
	 */
	private int chart_trn = 0;
	/**
	 * 0 while the file list is showing and 1 while the chart is showing; the back key uses it to
	 * decide between leaving to the menu and returning to the list.
	 */
	private int task_status = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The fields above outlive the view because the instance is retained, so the view is
		// rebuilt here from that surviving state.
		binding = FragmentDataTransferBinding.inflate(inflater, container, false);
		rootView = binding.getRoot();

		mCsvManage = new CsvManage(rootView.getContext());
		mClickManage = new ClickEvener(this);

		mClickManage.installListener(R.id.btnCsvTransfer, rootView);
		mClickManage.installListener(R.id.btnBackChart, rootView);
		mClickManage.installListener(R.id.btnSelFileCancel, rootView);
		mClickManage.installListener(R.id.btnTrnChart, rootView);
		mClickManage.installListener(R.id.txtBackReadChart, rootView);
		mClickManage.installListener(R.id.txtNextReadChart, rootView);
		mClickManage.installListener(R.id.btnCsvSave, rootView);
		mClickManage.installListener(R.id.btnCsvDel, rootView);
		mClickManage.installListener(R.id.btnDataView, rootView);
		mClickManage.installListener(R.id.btnDelCsvList, rootView);

		binding.incCntChart.btnCsvSave.setText("ファイル名\n変更");

		csvFilelstAdpt = new CsvFileListAdapter(getActivity(), SaveCsvLst);
		csvFilelstAdpt.setList_mode(0);
		binding.incCntFilelist.listFileList.setAdapter(csvFilelstAdpt);

		// Tapping a row toggles its `select` flag. Ticking adds the entry to selectCsvLst unless
		// one with the same `no` is already there, and unticking removes the entry that has that
		// `no`. The view and delete buttons stay enabled only while at least one file is ticked.
		binding.incCntFilelist.listFileList.setOnItemClickListener((adapterView, view, position, id) -> {
			CsvModel sel_data = SaveCsvLst.get(position);
			for (int ii = 0; ii < SaveCsvLst.size(); ii++) {
				// Rows are matched by `no`, not by position, so the toggle lands on the entry
				// carrying the tapped row's number.
				if (SaveCsvLst.get(ii).no == sel_data.no) {
					if (SaveCsvLst.get(ii).select == 0) {
						SaveCsvLst.get(ii).select = 1;
						int chk = 0;
						for (int i = 0; i < selectCsvLst.size(); i++) {
							if (selectCsvLst.get(i).no == sel_data.no) {
								chk = 1;
								break;
							}
						}
						if (chk == 0) {
							selectCsvLst.add(sel_data);
						}
					} else {
						SaveCsvLst.get(ii).select = 0;
						for (int i = 0; i < selectCsvLst.size(); i++) {
							if (selectCsvLst.get(i).no == sel_data.no) {
								selectCsvLst.remove(i);
								break;
							}
						}
					}
					break;
				}
			}
			if (selectCsvLst.size() > 0) {
				binding.incCntFilelist.btnDataView.setEnabled(true);
				binding.incCntFilelist.btnDelCsvList.setEnabled(true);
			} else {
				binding.incCntFilelist.btnDataView.setEnabled(false);
				binding.incCntFilelist.btnDelCsvList.setEnabled(false);
			}
			// The adapter redraws so the tick state shown in each row follows the changed `select`
			// flags.
			csvFilelstAdpt.DataSetChanged(SaveCsvLst);
		});

		// Tapping the chart area hides the soft keyboard raised by the file-name field and takes
		// focus away from it.
		binding.incCntChart.layoutCahrt.setOnClickListener(view -> {
			InputMethodManager inputMethodManager = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(binding.incCntChart.layoutCahrt.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			binding.incCntChart.layoutCahrt.requestFocus();
		});

		// With no file open, any stale selection is dropped and the list is reloaded from storage.
		// With a file open and chart_trn at 1, the chart is rebuilt for it. With a file open and
		// chart_trn at 0, neither happens.
		if (selectData.FileName.isEmpty()) {
			selectCsvLst.clear();
			showFileList(0);
		} else if (chart_trn == 1) {
			changeViewChart();
		}

		return rootView;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The callback is registered with this fragment as lifecycle owner, so the dispatcher
		// stops calling it once the fragment is destroyed.
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				switch (task_status) {
					case 0 :
						mInterface.swapFragment(MenuFragment.class, false, false);
						break;
					// Returning from the chart reuses the list already in SaveCsvLst (flag 1), so
					// no reload job runs.
					case 1 :
						chart_trn = 0;
						selectData = new CsvModel();
						showFileList(1);
						break;
					default:
						break;
				}
			}
		};
		requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes such as rotation, which is what lets
		// selectData, chart_trn and the lists survive for onCreateView.
		setRetainInstance(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A task still running when the screen is left is cancelled, so its end touches no
		// detached fragment.
		if (BackTaskLoder != null) BackTaskLoder.cancel(true);
	}

	/**
	 * Switches to the list layout and sets the view and delete buttons from the current selection.
	 * A flag of 0 also starts a background reload of the list behind the progress view; a flag of
	 * 1 shows the list already held.
	 */
	private void showFileList(int flg) {
		task_status = 0;
		// Asks mInterface for portrait and keeps the code it returns, which changeViewChart and
		// the orientation button compare against.
		display_type = mInterface.displayPortrait();
		binding.incCntFilelist.layoutFileList.setVisibility(View.VISIBLE);
		binding.incCntChart.layoutCahrt.setVisibility(View.GONE);
		binding.incCntFilelist.btnDataView.setVisibility(View.VISIBLE);
		binding.incCntFilelist.btnDelCsvList.setVisibility(View.VISIBLE);
		binding.incCntFilelist.btnDataComparison.setVisibility(View.GONE);
		if (selectCsvLst.size() > 0) {
			binding.incCntFilelist.btnDataView.setEnabled(true);
			binding.incCntFilelist.btnDelCsvList.setEnabled(true);
		} else {
			binding.incCntFilelist.btnDataView.setEnabled(false);
			binding.incCntFilelist.btnDelCsvList.setEnabled(false);
		}
		if (flg == 0) {
			showProgress(true);
			if (BackTaskLoder != null) {
				BackTaskLoder = null;
			}
			BackTaskLoder = new AsyncBackTask(AsyncBackTask.TASK_READ_CSV_LIST);
			BackTaskLoder.execute((Void) null);
		}
	}

	/**
	 * Switches to the chart layout for selectData, hides the step and coefficient controls, and
	 * fills the name field. It then sorts the data and starts the chart-building job, whose
	 * onPostExecute draws the chart and hides the progress view.
	 */
	private void changeViewChart() {
		if (display_type == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			binding.incCntChart.btnCsvSave.setTextSize(10);
		} else {
			binding.incCntChart.btnCsvSave.setTextSize(7);
		}
		// From here the back key returns to the list instead of leaving to the menu.
		task_status = 1;
		binding.incCntFilelist.layoutFileList.setVisibility(View.GONE);
		binding.incCntChart.layoutCahrt.setVisibility(View.VISIBLE);
		binding.incCntChart.lineReadCsvGroup.setVisibility(View.GONE);
		binding.incCntChart.btnStepDownChart.setVisibility(View.GONE);
		binding.incCntChart.btnStepUpChart.setVisibility(View.GONE);
		binding.incCntChart.spinStepKeisu.setVisibility(View.GONE);

		binding.incCntChart.btnBackChart.setVisibility(View.VISIBLE);
		binding.incCntChart.btnCsvTransfer.setVisibility(View.VISIBLE);
		binding.incCntChart.linearCsvTittle.setVisibility(View.VISIBLE);
		binding.incCntChart.txtBackReadChart.setVisibility(View.VISIBLE);
		binding.incCntChart.txtNextReadChart.setVisibility(View.VISIBLE);
		binding.incCntChart.txtHeaderReadChart.setVisibility(View.VISIBLE);
		binding.incCntChart.btnCsvSave.setVisibility(View.VISIBLE);
		binding.incCntChart.btnCsvDel.setVisibility(View.VISIBLE);

		setSelectCsv(binding.incCntChart.lblCsvTyp, binding.incCntChart.edtCsvName);
		try {
			// The sort runs on its own thread but is joined at once, so the data is fully ordered
			// before the chart job indexes it; entry x values and xLabel both follow this order.
			Thread thSort = new Thread() {
				public void run() {
					try {
						Collections.sort(selectData.DataList, new DateTimeSortUnderComparator());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			thSort.start();
			thSort.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// A new chart starts unzoomed, so initChart applies the zero-based left-axis minimum when
		// the DO minimum is positive.
		scale_x = 1;
		scale_y = 1;
		if (BackTaskLoder != null) {
			BackTaskLoder = null;
		}
		BackTaskLoder = new AsyncBackTask(AsyncBackTask.TASK_MAKE_CHART);
		BackTaskLoder.execute((Void) null);
	}

	/**
	 * Shows the file name without its first two characters and its ".csv" ending. For example,
	 * "D_run1.csv" gives "run1", the same part the rename handler wraps back into "D_" + name +
	 * ".csv". The name must contain ".csv" at index 2 or later, or substring throws.
	 */
	private void setSelectCsv(View lbl, View editer) {
		String _Name;
		_Name = selectData.FileName.substring(2, selectData.FileName.indexOf(".csv"));
		((TextView) lbl).setText(getResources().getString(R.string.bt_typ_tag_d));
		((EditText) editer).setText(_Name);
	}

	/**
	 * Runs on the background thread of the chart job. It scans the data once for DO and
	 * temperature extremes, seeded from the first point, and records each point's time label. It
	 * then builds one entry per point at x = its position. It returns false if any step throws,
	 * and the job then reports that the chart could not be made.
	 */
	private boolean setViewChart() {
		double bdTemp;
		double bdDo;

		try {
			doYAxisMax = 0;
			doYAxisMin = 0;
			waterYAxisMax = 0;
			waterYAxisMin = 0;
			// An empty list leaves xLabel empty and all four bounds at 0, since the seeding branch
			// never runs.
			xLabel = new String[selectData.DataList.size()];
			int ii = 0;
			for (MeasDataModel dat : selectData.DataList) {
				if (ii == 0) {
					doYAxisMax = dat.Do;
					doYAxisMin = dat.Do;
					waterYAxisMax = dat.Temp;
					waterYAxisMin = dat.Temp;
				} else {
					if (doYAxisMax < dat.Do)
						doYAxisMax = dat.Do;
					if (doYAxisMin > dat.Do)
						doYAxisMin = dat.Do;
					if (waterYAxisMax < dat.Temp)
						waterYAxisMax = dat.Temp;
					if (waterYAxisMin > dat.Temp)
						waterYAxisMin = dat.Temp;
				}
				xLabel[ii] = dat.DateTimeStr;
				ii++;
			}

			// Adds 10% headroom on each side, outwards for negative values too. For example, a DO
			// range of 5.5 to 8.0 becomes 5.0 to 8.8.
			doYAxisMax = (float) (doYAxisMax >= 0 ? doYAxisMax * 1.1 : doYAxisMax / 1.1);
			waterYAxisMax = (float) (waterYAxisMax >= 0 ? waterYAxisMax * 1.1 : waterYAxisMax / 1.1);
			doYAxisMin = (float) (doYAxisMin >= 0 ? doYAxisMin / 1.1 : doYAxisMin * 1.1);
			waterYAxisMin = (float) (waterYAxisMin >= 0 ? waterYAxisMin / 1.1 : waterYAxisMin * 1.1);

			// Both series are cleared first, so a second chart does not append to the points of
			// the previous file.
			valuesDo.clear();
			valuesWater.clear();
			ii = 0;
			for (MeasDataModel data : selectData.DataList) {
				// Temperature is rounded to one decimal and DO to two. For example, 21.36 becomes
				// 21.4, and 7.456 becomes round(745.6) = 746, then 7.46.
				bdTemp = Math.round(data.Temp * 10.0) / 10.0;
				bdDo = Math.round(data.Do * 100.0) / 100.0;

				valuesDo.add(new Entry(ii, (float)bdDo));
				valuesWater.add(new Entry(ii, (float)bdTemp));
				ii++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@SuppressLint("UseCompatLoadingForColorStateLists")
	private void initChart() {
		binding.incCntChart.chartDynamicMultiLineGraph.clear();
		binding.incCntChart.chartDynamicMultiLineGraph.getDescription().setEnabled(true);
		binding.incCntChart.chartDynamicMultiLineGraph.getDescription().setText(getResources().getString(R.string.chart_Description));
		binding.incCntChart.chartDynamicMultiLineGraph.getDescription().setTextColor(Color.BLACK);
		binding.incCntChart.chartDynamicMultiLineGraph.getDescription().setTextSize(10);
		binding.incCntChart.chartDynamicMultiLineGraph.getDescription().setPosition(0f, 0f);

		binding.incCntChart.chartDynamicMultiLineGraph.setTouchEnabled(true);

		binding.incCntChart.chartDynamicMultiLineGraph.setScaleEnabled(true);
		binding.incCntChart.chartDynamicMultiLineGraph.setDragEnabled(true);

		binding.incCntChart.chartDynamicMultiLineGraph.setDoubleTapToZoomEnabled(false);
		binding.incCntChart.chartDynamicMultiLineGraph.setPinchZoom(true);

		binding.incCntChart.chartDynamicMultiLineGraph.setBackgroundColor( Color.WHITE );
		LineData data = new LineData();
		binding.incCntChart.chartDynamicMultiLineGraph.setData(data);

		// Only double tap and scale are handled. A double tap toggles pinch zoom, turning the
		// frame green while it is off so that the axes zoom separately. Scaling re-evaluates the
		// left-axis minimum.
		binding.incCntChart.chartDynamicMultiLineGraph.setOnChartGestureListener(new OnChartGestureListener() {
			@Override
			public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
			}

			@Override
			public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
			}

			@Override
			public void onChartLongPressed(MotionEvent me) {
			}

			@Override
			public void onChartDoubleTapped(MotionEvent me) {
				if (binding.incCntChart.chartDynamicMultiLineGraph.isPinchZoomEnabled()) { //PinchZoom有効
					binding.incCntChart.chartDynamicMultiLineGraph.setPinchZoom(false); //PinchZoom無効にする
					binding.incCntChart.viewChartBack.setBackgroundColor(getResources().getColor(R.color.colorBootstarpGreen));
					new StyleableToast.Builder(rootView.getContext()).text("全ピンチオフ").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
				} else {
					binding.incCntChart.chartDynamicMultiLineGraph.setPinchZoom(true); //PinchZoom有効にする
					binding.incCntChart.viewChartBack.setBackgroundColor(getResources().getColor(R.color.colorWhite));
					new StyleableToast.Builder(rootView.getContext()).text("全ピンチオン").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onChartSingleTapped(MotionEvent me) {
			}

			@Override
			public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
			}

			//スケール時に現在のxy方向の拡大率を取得して判断
			@Override
			public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
				Log.d("onChartScale_scaleX", String.valueOf(scaleX));
				Log.d("onChartScale_scaleY", String.valueOf(scaleY));
				Log.d("onChartScale_getX", String.valueOf(binding.incCntChart.chartDynamicMultiLineGraph.getScaleX()));
				Log.d("onChartScale_getY", String.valueOf(binding.incCntChart.chartDynamicMultiLineGraph.getScaleY()));
				Log.d("isFullyZoomedOut", String.valueOf(binding.incCntChart.chartDynamicMultiLineGraph.isFullyZoomedOut()));
				// The chart's viewport zoom factors are kept so initChart, on a later rebuild of
				// the same chart, applies the same minimum rule.
				scale_x = binding.incCntChart.chartDynamicMultiLineGraph.getScaleX();
				scale_y = binding.incCntChart.chartDynamicMultiLineGraph.getScaleY();

				YAxis leftYAxis = binding.incCntChart.chartDynamicMultiLineGraph.getAxisLeft();
				// Near full zoom-out, a positive DO range is drawn from 0; once zoomed past 1.2 on
				// either axis, the axis starts at the data minimum. For example, with a minimum of
				// 5.0 the axis starts at 0 at scale 1 and at 5.0 at scale 1.5.
				if ((scale_x < 1.2) && (scale_y < 1.2)) {
					if (doYAxisMin > 0) {
						leftYAxis.setAxisMinimum(0);
					} else {
						leftYAxis.setAxisMinimum(doYAxisMin);
					}
				} else {
					leftYAxis.setAxisMinimum(doYAxisMin);
				}
			}

			@Override
			public void onChartTranslate(MotionEvent me, float dX, float dY) {
			}
		});

		binding.incCntChart.viewChartBack.setBackgroundColor(getResources().getColor(R.color.colorWhite));

		YAxis leftYAxis = binding.incCntChart.chartDynamicMultiLineGraph.getAxisLeft();
		// The left axis carries DO and uses the same purple as the DO line, so the axis and its
		// series can be told apart from the temperature side.
		leftYAxis.setAxisMaximum(doYAxisMax);
		if ((scale_x < 1.2) && (scale_y < 1.2)) {
			if (doYAxisMin > 0) {
				leftYAxis.setAxisMinimum(0);
			} else {
				leftYAxis.setAxisMinimum(doYAxisMin);
			}
		} else {
			leftYAxis.setAxisMinimum(doYAxisMin);
		}
		leftYAxis.setTextColor(Color.rgb(156, 39, 176));

		YAxis rightYAxis = binding.incCntChart.chartDynamicMultiLineGraph.getAxisRight();
		// The temperature axis always spans the computed range and ignores zoom, unlike the DO
		// axis.
		rightYAxis.setAxisMaximum(waterYAxisMax);
		rightYAxis.setAxisMinimum(waterYAxisMin);
		rightYAxis.setTextColor(Color.rgb(0, 54, 158));

		XAxis xAxis = binding.incCntChart.chartDynamicMultiLineGraph.getXAxis();
		// Granularity 1 and the index formatter map each integer x back to xLabel[x], which holds
		// because setViewChart gives entries consecutive positions as x.
		xAxis.setSpaceMin(1f);
		xAxis.setSpaceMax(1f);
		xAxis.setLabelRotationAngle(20);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setGranularity(1f);
		xAxis.setValueFormatter(new IndexAxisValueFormatter(xLabel));
	}

	/**
	 * Adds the DO series on the left axis and the temperature series on the right axis to the
	 * LineData set by initChart, then redraws. It does nothing if the chart has no data object.
	 */
	private void updateGraph() {
		LineData lineData = binding.incCntChart.chartDynamicMultiLineGraph.getData();
		if (lineData == null) return;

		LineDataSet set1 = new LineDataSet(valuesDo, "DO値(mg/L)");
		set1.setAxisDependency(YAxis.AxisDependency.LEFT);
		set1.setColor(Color.rgb(156, 39, 176));
		set1.setDrawCircles(false);
		set1.setDrawValues(false);
		lineData.addDataSet(set1);

		LineDataSet set2 = new LineDataSet(valuesWater, "水温(℃)");
		set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
		set2.setColor(Color.rgb(0, 54, 158));
		set2.setDrawCircles(false);
		set2.setDrawValues(false);
		lineData.addDataSet(set2);

		lineData.setValueTextColor(Color.WHITE);
		lineData.setValueTextSize(9f);
		binding.incCntChart.chartDynamicMultiLineGraph.setData(lineData);
		binding.incCntChart.chartDynamicMultiLineGraph.invalidate();
	}

	/**
	 * Swaps the main body for the progress view, or back, with a fade. The duration is the
	 * platform short animation time when attached, else 200 ms.
	 */
	public void showProgress(final boolean show) {
		int shortAnimTime = 200;

		if (isAdded())
			shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		// Visibility is set both now and at the end of the fade, so the final state holds even if
		// the animation is cut short.
		binding.linearBaseBody.setVisibility(show ? View.GONE : View.VISIBLE);
		binding.linearBaseBody.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				binding.linearBaseBody.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});

		binding.linearProgress.setVisibility(show ? View.VISIBLE : View.GONE);
		binding.linearProgress.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				binding.linearProgress.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});

		binding.TaskProgress.setVisibility(show ? View.VISIBLE : View.GONE);
		binding.TaskProgress.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				binding.TaskProgress.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override // startActivityForResultを受け取る処理
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A dialog closed without a result intent brings no answer, so nothing is deleted.
		if (data == null) {
			return;
		}

		String check_agree;
		switch (requestCode) {
			// DEL_CSV_CHART is the request code given to the dialog opened from the chart.
			// DEL_CSV_LIST is the code given to the dialog opened from the list.
			case BaseDialog.DEL_CSV_CHART :
				try {
					if (resultCode == Activity.RESULT_OK){
						check_agree = data.getStringExtra("Key.DelData");
						// A missing "Key.DelData" extra throws here and is only logged by the
						// catch, so no deletion starts.
						Objects.requireNonNull(check_agree);
						// Only the answer "1" confirms; the chart branch deletes selectData's file
						// and the list branch deletes every ticked file.
						if (check_agree.equals("1")) {
							showProgress(true);
							if (BackTaskLoder != null) {
								BackTaskLoder = null;
							}
							BackTaskLoder = new AsyncBackTask(AsyncBackTask.TASK_DELETE_CSV_FILE_CHART);
							BackTaskLoder.execute((Void) null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case BaseDialog.DEL_CSV_LIST :
				if (resultCode == Activity.RESULT_OK){
					try {
						check_agree = data.getStringExtra("Key.DelData");
						Objects.requireNonNull(check_agree);
						if (check_agree.equals("1")) {
							showProgress(true);
							if (BackTaskLoder != null) {
								BackTaskLoder = null;
							}
							BackTaskLoder = new AsyncBackTask(AsyncBackTask.TASK_DELETE_CSV_FILE_LIST);
							BackTaskLoder.execute((Void) null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	@Override
	public void OnHandClick(int id) {
		DelLogCheckDialog check_dialog_chart;
		DelLogCheckDialog check_dialog_list;

		switch(id){
			// Same path as the back key on the chart: clears the open file and shows the held list
			// without reloading.
			case R.id.btnBackChart:
				chart_trn = 0;
				selectData = new CsvModel();
				showFileList(1);
				break;
			case R.id.btnTrnChart:
				// Marks the chart for reopening and asks mInterface for the opposite orientation,
				// storing the code it returns.
				chart_trn = 1;
				if (display_type == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					display_type = mInterface.displayLandScape();
				} else {
					display_type = mInterface.displayPortrait();
				}
				break;
			case R.id.btnCsvTransfer:
				shareCsvOtherApp(selectData.FilePath, selectData.FileName);
				break;
			case R.id.btnSelFileCancel:
				// Leaving to the menu drops the selection, so the list starts with nothing ticked
				// next time.
				selectCsvLst.clear();
				mInterface.swapFragment(MenuFragment.class, false, false);
				break;
			case R.id.txtNextReadChart:
				// Steps to the file with the next larger `no`, wrapping to the first entry after
				// the last. The wrap test compares `no` with size - 1, so `no` is taken to run
				// from 0 to size - 1 in list order. For example, with three files on `no` 2 the
				// next is entry 0.
				if (selectData.no != SaveCsvLst.size() - 1) {
					for (int ii = 0; ii <= SaveCsvLst.size() - 1; ii++) {
						if (SaveCsvLst.get(ii).no > selectData.no) {
							selectData = SaveCsvLst.get(ii);
							break;
						}
					}
				} else {
					// The neighbour taken from SaveCsvLst becomes selectData directly, and the
					// read job loads its data into that entry.
					selectData = SaveCsvLst.get(0);
				}
				showProgress(true);
				if (BackTaskLoder != null) {
					BackTaskLoder = null;
				}
				BackTaskLoder = new AsyncBackTask(AsyncBackTask.TASK_READ_CSV_FILE);
				BackTaskLoder.execute((Void) null);
				break;
			case R.id.txtBackReadChart:
				// Mirror of the next button: takes the nearest smaller `no` scanning from the end,
				// and wraps from `no` 0 to the last entry.
				if (selectData.no != 0) {
					for (int ii = SaveCsvLst.size() - 1; ii >= 0; ii--) {
						if (SaveCsvLst.get(ii).no < selectData.no) {
							selectData = SaveCsvLst.get(ii);
							break;
						}
					}
				} else {
					selectData = SaveCsvLst.get(SaveCsvLst.size() - 1);
				}
				showProgress(true);
				if (BackTaskLoder != null) {
					BackTaskLoder = null;
				}
				BackTaskLoder = new AsyncBackTask(AsyncBackTask.TASK_READ_CSV_FILE);
				BackTaskLoder.execute((Void) null);

				break;
			case R.id.btnCsvDel:
				// The dialog result comes back through onActivityResult under DEL_CSV_CHART, which
				// decides whether the delete job runs.
				check_dialog_chart = new DelLogCheckDialog();
				check_dialog_chart.PostFromCall(this, BaseDialog.DEL_CSV_CHART);
				check_dialog_chart.setMessage("選択したデータを削除します。\nよろしいですか？");
				check_dialog_chart.show(getParentFragmentManager(), "check_agree");
				break;
			case R.id.btnCsvSave:
				// The name is trimmed and wrapped in the stored form. For example, "run2" becomes
				// "D_run2.csv". An empty name, or one equal to the current file name, only shows a
				// message.
				String tittle = binding.incCntChart.edtCsvName.getText().toString().trim();
				if (!tittle.isEmpty()) {
					if (!selectData.FileName.equals("D_" + tittle + ".csv")) {
						showProgress(true);
						// The new name travels to the rename job in putFileName, while FilePath
						// still points at the current file.
						selectData.putFileName = "D_" + tittle + ".csv";
						BackTaskLoder = new AsyncBackTask(AsyncBackTask.TASK_CHANGE_CSV_NAME);
						BackTaskLoder.execute((Void) null);
					} else {
						new StyleableToast.Builder(rootView.getContext()).text("ファイル名を変更してからタップしてください").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
					}
				} else {
					new StyleableToast.Builder(rootView.getContext()).text("ファイル名が未入力です").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnDataView:
				// Only exactly one ticked file can be opened; zero or several ticked files only
				// show a message.
				if (selectCsvLst.size() == 0) {
					new StyleableToast.Builder(rootView.getContext()).text("データを選択してください").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
					return;
				} else if (selectCsvLst.size() > 1) {
					new StyleableToast.Builder(rootView.getContext()).text("表示は1ファイルのみ選択してください。").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
					return;
				}
				// The chart works on a new CsvModel built from the ticked entry, not on the list
				// entry itself.
				selectData = new CsvModel(selectCsvLst.get(0));
				showProgress(true);
				if (BackTaskLoder != null) {
					BackTaskLoder = null;
				}
				BackTaskLoder = new AsyncBackTask(AsyncBackTask.TASK_READ_CSV_FILE);
				BackTaskLoder.execute((Void) null);
				break;
			case R.id.btnDelCsvList:
				// The dialog result comes back through onActivityResult under DEL_CSV_LIST, where
				// the list-delete job is started.
				if (selectCsvLst.size() == 0) {
					new StyleableToast.Builder(rootView.getContext()).text("データを選択してください").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
					return;
				}
				check_dialog_list = new DelLogCheckDialog();
				check_dialog_list.PostFromCall(this, BaseDialog.DEL_CSV_LIST);
				check_dialog_list.setMessage("選択したデータを削除します。\nよろしいですか？");
				check_dialog_list.show(getParentFragmentManager(), "check_agree");

				break;
		}
	}

	/**
	 * Does one kind of work, chosen by typ, on a background thread, and reports on the UI thread.
	 * Most kinds return 0 for success and -1 for failure. The rename kind returns reNameDir's
	 * value as is, and the list-delete kind returns how many files failed.
	 */
	public class AsyncBackTask extends AsyncTask<Void, CsvModel, Integer> {
		public static final int TASK_READ_CSV_LIST = 1;
		public static final int TASK_READ_CSV_FILE = 2;
		public static final int TASK_MAKE_CHART = 3;
		public static final int TASK_DELETE_CSV_FILE_CHART = 4;
		public static final int TASK_DELETE_CSV_FILE_LIST = 5;
		public static final int TASK_CHANGE_CSV_NAME = 6;

		int typ;

		AsyncBackTask(int typ) {
			this.typ = typ;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays false if the chosen step throws, so an exception ends as the failure code -1.
			boolean isLoad = false;
			File old_file;
			try {
				switch (typ) {
					case TASK_READ_CSV_LIST :
						// The list is replaced on this background thread; the adapter is only told
						// in onPostExecute.
						SaveCsvLst = mCsvManage.readCsvFile();
						isLoad = SaveCsvLst.size() > 0;
						break;
					case TASK_READ_CSV_FILE :
						isLoad = mCsvManage.readLoggerData(selectData);
						break;
					case TASK_MAKE_CHART :
						isLoad = setViewChart();
						break;
					case TASK_DELETE_CSV_FILE_CHART :
						isLoad = deleteDirectory(selectData.FilePath);
						break;
					case TASK_CHANGE_CSV_NAME :
						old_file = new File(selectData.FilePath);
						return reNameDir(old_file.getPath(), selectData.putFileName);
					case TASK_DELETE_CSV_FILE_LIST :
						int del_chk = 0;
						// Each ticked file is attempted even after a failure, and every failure is
						// reported at once through publishProgress. For example, three ticked
						// files with one failure return 1.
						for (CsvModel cv : selectCsvLst) {
							boolean IsDel = deleteDirectory(cv.FilePath);
							if (!IsDel) {
								del_chk++;
								publishProgress(cv);
							}
						}
						return del_chk;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isLoad ? 0 : -1;
		}

		@Override
		protected void onProgressUpdate(CsvModel... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread for each file that could not be deleted, showing its name with
			// the first two characters and ".csv" removed.
			CsvModel tag_inf = values[0];
			String error = tag_inf.FileName.substring(2, tag_inf.FileName.indexOf(".csv")) + "を削除失敗";
			new StyleableToast.Builder(rootView.getContext()).text(error).backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(Integer read) {
			// Cleared before the branches, so the final check sees a non-null value only if a
			// branch started a new job.
			BackTaskLoder = null;
			switch (typ) {
				case TASK_READ_CSV_LIST :
					if (read == 0) {
						new StyleableToast.Builder(rootView.getContext()).text("CSV一覧取得").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
					} else {
						new StyleableToast.Builder(rootView.getContext()).text("保存されているCSVがありません").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
					}
					// The adapter is refreshed whether or not any files were found, so a now-empty
					// list is shown as empty.
					csvFilelstAdpt.DataSetChanged(SaveCsvLst);
					break;
				case TASK_READ_CSV_FILE :
					if (read == 0) {
						if (selectData.DataList.size() == 0) {
							new StyleableToast.Builder(rootView.getContext()).text("選択したCSVにロガーデータがありません").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
						} else {
							// the chart task started here hides the progress when it finishes
							changeViewChart();
							return;
						}
					} else {
						new StyleableToast.Builder(rootView.getContext()).text("選択したCSVを読み込めませんでした").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
					}
					break;
				case TASK_MAKE_CHART :
					if (read == 0) {
						// Order matters: initChart installs the empty data object and axis bounds
						// that updateGraph fills.
						initChart();
						updateGraph();
					} else {
						new StyleableToast.Builder(rootView.getContext()).text("グラフを作成できませんでした").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
					}
					break;
				case TASK_DELETE_CSV_FILE_CHART :
					// A successful delete from the chart closes it, drops the selection and
					// reloads the list from storage.
					if (read == 0) {
						chart_trn = 0;
						selectData = new CsvModel();
						selectCsvLst.clear();
						showFileList(0);
					} else {
						new StyleableToast.Builder(rootView.getContext()).text("CSVを削除できませんでした").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
					}
					break;
				case TASK_DELETE_CSV_FILE_LIST :
					if (read == 0) {
						chart_trn = 0;
						selectData = new CsvModel();
						selectCsvLst.clear();
						showFileList(0);
					} else {
						// A failure count below the number ticked means some files went. For
						// example, 1 of 3 failing reloads the list and reports a partial failure,
						// while 3 of 3 failing keeps the current list and reports total failure.
						if (read < selectCsvLst.size()) {
							chart_trn = 0;
							selectData = new CsvModel();
							selectCsvLst.clear();
							showFileList(0);
							new StyleableToast.Builder(rootView.getContext()).text("一部のCSVを削除できませんでした").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
						} else {
							new StyleableToast.Builder(rootView.getContext()).text("CSVを削除できませんでした").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case TASK_CHANGE_CSV_NAME :
					// After a rename the chart is closed and the list is reloaded, so the list
					// shows the new name.
					if (read == 0) {
						chart_trn = 0;
						selectData = new CsvModel();
						selectCsvLst.clear();
						showFileList(0);
						new StyleableToast.Builder(rootView.getContext()).text("ファイル名を変更しました").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
					} else {
						new StyleableToast.Builder(rootView.getContext()).text("ファイル名を変更できませんでした").backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
					}
					break;
			}
			// A reload started above (showFileList(0)) keeps the progress shown until it ends.
			if (BackTaskLoder == null) showProgress(false);
		}

		@Override
		protected void onCancelled() {
			BackTaskLoder = null;
			if (isAdded())
				showProgress(false);
		}
	}
}

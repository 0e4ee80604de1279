/*
 * Lets the user pick two saved CSV files and draws them on one chart: onCreateView wires the list,
 * buttons and step spinner, showFileList starts a background read of the CSV list, and the compare
 * button starts a second background read of both chosen files whose success switches to the chart
 * through changeViewChart. Selections, step shift and screen state live in fields of a retained
 * instance, so onCreateView rebuilds the views around them and redraws the chart at once when the
 * rotation was asked from it. task_status decides what back does.
 */
package co.fenvadex.id250t_reader.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.adapter.CsvFileListAdapter;
import co.fenvadex.id250t_reader.adapter.SimpleAdapter;
import co.fenvadex.id250t_reader.databinding.FragmentDataTransferBinding;
import co.fenvadex.id250t_reader.file.CsvManage;
import co.fenvadex.id250t_reader.model.CsvModel;
import co.fenvadex.id250t_reader.model.MeasDataModel;
import co.fenvadex.id250t_reader.view.ClickEvener;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.muddzdev.styleabletoast.StyleableToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows two saved CSV files on one chart. Taps on the list mark 選択1, then 選択2. On the chart,
 * the step buttons move 選択2 earlier or later against 選択1 by the number of samples chosen in
 * the step spinner, so logs started at different times can be laid over each other; each file's
 * lastStep holds its shift. The instance is retained, so it survives the rotation btnTrnChart asks.
 */
public class ComparisonFragment extends BaseFragment implements ClickEvener.ClickInterface {

	public static final int DIP_COMPARISON_FRAGMENT = 4;
	private FragmentDataTransferBinding binding;
	private CsvFileListAdapter csvFilelstAdpt;
	private SimpleAdapter stepAdpt;

	/**
	 * Replaced whole by the background read, not filled in place; select1 and select2 point at
	 * items of this list and are compared by reference.
	 */
	private List<CsvModel> SaveCsvLst = new ArrayList<>();
	private CsvModel select1 = null;
	private CsvModel select2 = null;

	/**
	 * display_type holds the value last returned by displayPortrait or displayLandScape. chart_trn
	 * is 1 when the chart is to be redrawn after the view is recreated. task_status is 0 on the
	 * file list and 1 on the chart.
	 */
	private int display_type = 0;
	private int chart_trn = 0;
	private int task_status = 0;
	/**
	 * Index in the step spinner, saved before a rotation and on each step press, and set back on
	 * the spinner when the view is rebuilt.
	 */
	private int step_pos = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The binding and managers are rebuilt on every onCreateView, while the retained fields
		// keep the selections and shifts.
		binding = FragmentDataTransferBinding.inflate(inflater, container, false);
		rootView = binding.getRoot();

		mCsvManage = new CsvManage(rootView.getContext());
		mClickManage = new ClickEvener(this);
		mClickManage.installListener(R.id.btnDataComparison, rootView);
		mClickManage.installListener(R.id.btnSelFileCancel, rootView);
		mClickManage.installListener(R.id.btnBackChart, rootView);
		mClickManage.installListener(R.id.btnTrnChart, rootView);
		mClickManage.installListener(R.id.btnStepDownChart, rootView);
		mClickManage.installListener(R.id.btnStepUpChart, rootView);

		csvFilelstAdpt = new CsvFileListAdapter(getActivity(), SaveCsvLst);
		csvFilelstAdpt.setList_mode(1);
		binding.incCntFilelist.listFileList.setAdapter(csvFilelstAdpt);

		stepAdpt = new SimpleAdapter(rootView.getContext(), SimpleAdapter.SPIN_STEP_SELECT);
		binding.incCntChart.spinStepKeisu.setAdapter(stepAdpt);
		binding.incCntChart.spinStepKeisu.setSelection(step_pos);

		// A tap on a free file marks it 選択1, or 選択2 when 選択1 is taken; a tap on a marked file
		// clears its mark.
		binding.incCntFilelist.listFileList.setOnItemClickListener((adapterView, view, position, id) -> {
			CsvModel sel_data = SaveCsvLst.get(position);
			// Example with files A, B, C: tap A gives A 選択1, tap B gives B 選択2, tap A frees 選択1,
			// and tap C then takes 選択1 while B keeps 選択2. A tap on a third file while both marks
			// are taken changes nothing.
			if (sel_data == select1) {
				select1 = null;
			} else if (sel_data == select2) {
				select2 = null;
			} else if (select1 == null) {
				select1 = sel_data;
			} else if (select2 == null) {
				select2 = sel_data;
			}
			for (CsvModel cv : SaveCsvLst) {
				// Every item's mark is recomputed, so the one just freed goes back to 0.
				cv.select = (cv == select1) ? 1 : (cv == select2) ? 2 : 0;
			}
			binding.incCntFilelist.btnDataComparison.setEnabled(select1 != null && select2 != null);
			csvFilelstAdpt.DataSetChanged(SaveCsvLst);
		});

		// After a rotation asked from the chart, both files still hold their data and lastStep, so
		// the chart is redrawn without reading; any other new view drops the choice and rereads
		// the list.
		if (chart_trn == 1 && select1 != null && select2 != null) {
			changeViewChart();
		} else {
			select1 = null;
			select2 = null;
			showFileList(0);
		}
		return rootView;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Back from the list leaves to the menu; back from the chart returns to the list.
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				if (task_status == 0) {
					mInterface.swapFragment(MenuFragment.class, false, false);
				} else {
					chart_trn = 0;
					showFileList(1);
				}
			}
		};
		requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	/**
	 * flg 0 rereads the CSV list in the background. Any other value only switches the views.
	 */
	private void showFileList(int flg) {
		task_status = 0;
		// The list is always shown in portrait; the value returned becomes display_type, which
		// btnTrnChart compares to choose the next orientation.
		display_type = mInterface.displayPortrait();
		binding.incCntFilelist.layoutFileList.setVisibility(View.VISIBLE);
		binding.incCntChart.layoutCahrt.setVisibility(View.GONE);
		binding.incCntFilelist.btnDataView.setVisibility(View.GONE);
		binding.incCntFilelist.btnDelCsvList.setVisibility(View.GONE);
		binding.incCntFilelist.btnDataComparison.setVisibility(View.VISIBLE);
		binding.incCntFilelist.btnDataComparison.setEnabled(select1 != null && select2 != null);
		if (flg == 0) {
			showProgress(true);
			// The progress view replaces the body until onPostExecute hides it.
			new AsyncBackTask(AsyncBackTask.TASK_READ_CSV_LIST).execute((Void) null);
		}
	}

	private void changeViewChart() {
		task_status = 1;
		binding.incCntFilelist.layoutFileList.setVisibility(View.GONE);
		binding.incCntChart.layoutCahrt.setVisibility(View.VISIBLE);
		binding.incCntChart.linearCsvTittle.setVisibility(View.GONE);
		binding.incCntChart.txtBackReadChart.setVisibility(View.GONE);
		binding.incCntChart.txtNextReadChart.setVisibility(View.GONE);
		binding.incCntChart.txtHeaderReadChart.setVisibility(View.GONE);
		binding.incCntChart.lineReadCsvGroup.setVisibility(View.VISIBLE);
		binding.incCntChart.btnStepDownChart.setVisibility(View.VISIBLE);
		binding.incCntChart.btnStepUpChart.setVisibility(View.VISIBLE);
		binding.incCntChart.spinStepKeisu.setVisibility(View.VISIBLE);
		binding.incCntChart.btnBackChart.setVisibility(View.VISIBLE);
		updateGraph();
	}

	/**
	 * DO of both files on the left axis, their water temperatures on the right. The x value is the
	 * sample index, 選択2's moved by its lastStep; the labels are 選択1's times.
	 */
	private void updateGraph() {
		// doMax starts at 0, so the left axis always starts at 0; the temperature bounds start at
		// the float extremes so the first sample sets both.
		float doMax = 0, tempMax = -Float.MAX_VALUE, tempMin = Float.MAX_VALUE;
		for (CsvModel cv : new CsvModel[]{select1, select2}) {
			for (MeasDataModel dat : cv.DataList) {
				doMax = Math.max(doMax, dat.Do);
				tempMax = Math.max(tempMax, dat.Temp);
				tempMin = Math.min(tempMin, dat.Temp);
			}
		}
		// Labels come from 選択1 alone, so points of 選択2 shifted past either end of 選択1 fall on
		// indices with no entry in this array.
		String[] xLabel = new String[select1.DataList.size()];
		for (int ii = 0; ii < xLabel.length; ii++) xLabel[ii] = select1.DataList.get(ii).DateTimeStr;

		binding.incCntChart.chartDynamicMultiLineGraph.clear();
		binding.incCntChart.chartDynamicMultiLineGraph.getDescription().setText(getResources().getString(R.string.chart_Description));
		binding.incCntChart.chartDynamicMultiLineGraph.getDescription().setTextColor(Color.BLACK);
		binding.incCntChart.chartDynamicMultiLineGraph.setBackgroundColor(Color.WHITE);
		YAxis leftYAxis = binding.incCntChart.chartDynamicMultiLineGraph.getAxisLeft();
		// 10% headroom: a peak of 8.0 mg/L puts the top at 8.8.
		leftYAxis.setAxisMaximum((float) (doMax * 1.1));
		leftYAxis.setAxisMinimum(0);
		leftYAxis.setTextColor(Color.rgb(156, 39, 176));
		YAxis rightYAxis = binding.incCntChart.chartDynamicMultiLineGraph.getAxisRight();
		// Multiplying or dividing by 1.1 on the side of the sign always widens the range: a
		// maximum of 20 gives 22 and of -5 gives about -4.55; a minimum of 10 gives about 9.09 and
		// of -5 gives -5.5.
		rightYAxis.setAxisMaximum((float) (tempMax >= 0 ? tempMax * 1.1 : tempMax / 1.1));
		rightYAxis.setAxisMinimum((float) (tempMin >= 0 ? tempMin / 1.1 : tempMin * 1.1));
		rightYAxis.setTextColor(Color.rgb(0, 54, 158));
		XAxis xAxis = binding.incCntChart.chartDynamicMultiLineGraph.getXAxis();
		xAxis.setSpaceMin(1f);
		xAxis.setSpaceMax(1f);
		xAxis.setLabelRotationAngle(20);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		// Granularity 1 keeps labels on whole sample indices, the only x values used.
		xAxis.setGranularity(1f);
		xAxis.setValueFormatter(new IndexAxisValueFormatter(xLabel));

		LineData lineData = new LineData();
		lineData.addDataSet(dataSet(select1, true, "DO値1(mg/L)", Color.rgb(156, 39, 176)));
		lineData.addDataSet(dataSet(select2, true, "DO値2(mg/L)", Color.rgb(230, 120, 0)));
		lineData.addDataSet(dataSet(select1, false, "水温1(℃)", Color.rgb(0, 54, 158)));
		lineData.addDataSet(dataSet(select2, false, "水温2(℃)", Color.rgb(0, 150, 80)));
		binding.incCntChart.chartDynamicMultiLineGraph.setData(lineData);
		binding.incCntChart.chartDynamicMultiLineGraph.invalidate();
	}

	private LineDataSet dataSet(CsvModel cv, boolean isDo, String label, int color) {
		ArrayList<Entry> values = new ArrayList<>();
		// The first sample sits at x = lastStep: with lastStep -3 for 選択2, its sample 0 is drawn
		// at x -3 and its sample 3 lines up with sample 0 of 選択1.
		int ii = cv.lastStep;
		for (MeasDataModel dat : cv.DataList) {
			// DO is rounded to two decimals and temperature to one: 7.456 becomes 7.46 and 23.25
			// becomes 23.3.
			values.add(new Entry(ii++, isDo ? (float) (Math.round(dat.Do * 100.0) / 100.0) : (float) (Math.round(dat.Temp * 10.0) / 10.0)));
		}
		LineDataSet set = new LineDataSet(values, label);
		set.setAxisDependency(isDo ? YAxis.AxisDependency.LEFT : YAxis.AxisDependency.RIGHT);
		set.setColor(color);
		set.setDrawCircles(false);
		set.setDrawValues(false);
		return set;
	}

	private void toast(String text) {
		new StyleableToast.Builder(rootView.getContext()).text(text).backgroundColor(getResources().getColor(R.color.frame_250t)).textColor(getResources().getColor(R.color.colorWhite)).solidBackground().length(Toast.LENGTH_SHORT).show();
	}

	public void showProgress(final boolean show) {
		// The body and the progress views are set opposite ways, so exactly one of them shows.
		binding.linearBaseBody.setVisibility(show ? View.GONE : View.VISIBLE);
		binding.linearProgress.setVisibility(show ? View.VISIBLE : View.GONE);
		binding.TaskProgress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void OnHandClick(int id) {
		switch (id) {
			case R.id.btnDataComparison:
				if (select1 == null || select2 == null) {
					toast("比較するデータを2つ選択してください");
					return;
				}
				showProgress(true);
				new AsyncBackTask(AsyncBackTask.TASK_READ_CSV_FILE).execute((Void) null);
				break;
			case R.id.btnSelFileCancel:
				mInterface.swapFragment(MenuFragment.class, false, false);
				break;
			case R.id.btnBackChart:
				chart_trn = 0;
				showFileList(1);
				break;
			case R.id.btnTrnChart:
				chart_trn = 1;
				// The spinner position is saved before the rotation rebuilds the view.
				step_pos = binding.incCntChart.spinStepKeisu.getSelectedItemPosition();
				// Turns to landscape when display_type equals SCREEN_ORIENTATION_PORTRAIT,
				// otherwise to portrait; chart_trn 1 makes the rebuilt view show the chart again.
				if (display_type == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					display_type = mInterface.displayLandScape();
				} else {
					display_type = mInterface.displayPortrait();
				}
				break;
			case R.id.btnStepDownChart:
			case R.id.btnStepUpChart:
				// 選択2 moves by the chosen number of samples: down is earlier, up is later.
				step_pos = binding.incCntChart.spinStepKeisu.getSelectedItemPosition();
				// The spinner item is text parsed as an int: with step 10 and lastStep 0, one down
				// press gives -10 and one up press returns it to 0. Only 選択2 moves.
				int step = Integer.parseInt((String) stepAdpt.getValueItem(step_pos));
				select2.lastStep += (id == R.id.btnStepUpChart) ? step : -step;
				updateGraph();
				break;
		}
	}

	/** Result codes are 0 for success and -1 for failure. */
	public class AsyncBackTask extends AsyncTask<Void, Void, Integer> {
		public static final int TASK_READ_CSV_LIST = 1;
		public static final int TASK_READ_CSV_FILE = 2;
		int typ;

		AsyncBackTask(int typ) {
			this.typ = typ;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			boolean isLoad = false;
			try {
				switch (typ) {
					case TASK_READ_CSV_LIST:
						// Runs off the main thread and swaps the whole list; an empty list counts
						// as failure, and any exception also ends as -1 because isLoad stays
						// false.
						SaveCsvLst = mCsvManage.readCsvFile();
						isLoad = SaveCsvLst.size() > 0;
						break;
					case TASK_READ_CSV_FILE:
						// && stops at the first failure, so 選択2 is not read when 選択1 fails.
						isLoad = mCsvManage.readLoggerData(select1) && mCsvManage.readLoggerData(select2);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isLoad ? 0 : -1;
		}

		@Override
		protected void onPostExecute(Integer read) {
			// A task that ends after the screen was left changes nothing.
			if (!isAdded()) return;
			showProgress(false);
			switch (typ) {
				case TASK_READ_CSV_LIST:
					// The adapter gets the new list even on failure, so an empty list replaces the
					// old rows.
					if (read != 0) toast("保存されているCSVがありません");
					csvFilelstAdpt.DataSetChanged(SaveCsvLst);
					break;
				case TASK_READ_CSV_FILE:
					if (read != 0) {
						toast("選択したCSVを読み込めませんでした");
					} else if (select1.DataList.size() == 0 || select2.DataList.size() == 0) {
						toast("選択したCSVにロガーデータがありません");
					} else {
						changeViewChart();
					}
					break;
			}
		}
	}
}

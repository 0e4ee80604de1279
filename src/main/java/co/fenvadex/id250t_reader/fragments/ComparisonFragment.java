package co.fenvadex.id250t_reader.fragments;

public class ComparisonFragment extends BaseFragment {
}

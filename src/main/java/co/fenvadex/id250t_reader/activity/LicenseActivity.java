/*
 * Shows the license_list string array as a list, one row per entry drawn with the rowdata row
 * layout through a plain ArrayAdapter, with no other behaviour.
 */
package co.fenvadex.id250t_reader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.databinding.LicenseBinding;

/**
 * The licences of the libraries the app uses, one row each.
 */
public class LicenseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LicenseBinding binding = LicenseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The adapter keeps the array's order, and an empty array simply gives an empty list.
        binding.list.setAdapter(new ArrayAdapter<>(this, R.layout.rowdata,
                getResources().getStringArray(R.array.license_list)));
    }
}

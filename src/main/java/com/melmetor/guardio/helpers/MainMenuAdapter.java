/*
 * Lists device names in a menu dialog, one inflated row per name. Tapping a row's select image
 * looks the device up by that name in the DeviceDatabaseHelper given to the constructor. The
 * result goes into the shared BaseActivity.currentRecipient, and the dialog passed in is
 * dismissed. That dialog should be the one showing this list.
 */
package com.melmetor.guardio.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetor.guardio.R;
import com.melmetor.guardio.activities.BaseActivity;

import java.util.List;

public class MainMenuAdapter extends ArrayAdapter<String> {

    private DeviceDatabaseHelper store;
    private Dialog dialog;

    public MainMenuAdapter(Context context, int resource, List<String> items, DeviceDatabaseHelper aStore, Dialog aDialog) {
        super(context, resource, items);

        store = aStore;
        dialog = aDialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View customView = convertView;

        // A recycled row is reused when one is passed in; otherwise a new one is inflated with no
        // parent.
        if (customView == null) {
            customView = LayoutInflater.from(getContext()).inflate(R.layout.single_row_main_menu, null);
        }

        final String item = getItem(position);

        if (item != null) {
            TextView nameView = customView.findViewById(R.id.txtRowName);
            if (nameView != null) {
                nameView.setText(item);

                ImageView imgSelect = customView.findViewById(R.id.imgSelectDevice);
                if (imgSelect != null) {
                    // A new listener is set each time a row is bound, so a recycled row selects
                    // the name it shows now, not the one it first showed.
                    imgSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BaseActivity.currentRecipient = store.findDeviceByName(item);
                            dialog.dismiss();
                        }
                    });
                }
            }
        }

        return customView;
    }
}

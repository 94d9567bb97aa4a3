/*
 * Binds a list of branches (SedeModel) to list rows showing name, address and delivery and
 * reservation icons. An "update" flag in the bundle selects between a plain list and a
 * switch-branch mode, in which the current branch gets its own layout and tapping a row asks for
 * confirmation. Both modes hand the chosen branch id and the bundle to ToRestaurant, which loads
 * the restaurant and opens its screen.
 */
package com.zalmevik.consabor.utils.tools;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.model.SedeModel;

import java.util.List;

public class SedeAdapter extends ArrayAdapter<SedeModel> {

    private List<SedeModel> mSedeList;
    private Bundle mBundle;

    private ActivityController mActivity;

    private boolean mUpdate;
    private ModelRestaurante mRestaurante;

    public SedeAdapter(@NonNull ActivityController activity, @NonNull List<SedeModel> objects, @NonNull Bundle bundle) {
        super(activity, R.layout.list_sedes, objects);

        mActivity = activity;
        mSedeList = objects;
        mBundle = bundle;
        // The flag is read once and the key is removed from the caller's own bundle object, so it
        // is not carried along when the bundle is forwarded through ToRestaurant; update mode
        // reaches it only via setUpdate.
        mUpdate = bundle.containsKey("update");
        mBundle.remove("update");

    }

    /**
     * Two row layouts exist, so the list keeps separate recycling pools and a recycled row always
     * matches the layout getItemViewType asks for.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1, the current-branch layout, applies only in update mode; outside it every row is
        // type 0.
        return (mSedeList.get(position).isActual() && mUpdate) ? 1 : 0;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;

        final SedeModel sede = mSedeList.get(position);

        ViewHolder holder;

        // A new row is inflated only when none is recycled; its views are looked up once and kept
        // in a ViewHolder tag, and recycled rows reuse that holder.
        if (rowView == null) {

            if (sede.isActual() && mUpdate)
                rowView = mActivity.mLayoutInflater.inflate(R.layout.list_sede_actual, parent, false);
            else
                rowView = mActivity.mLayoutInflater.inflate(R.layout.list_sedes, parent, false);

            holder = new ViewHolder();

            holder.card = (CardView) rowView.findViewById(R.id.card);

            holder.reserva = (ImageView) rowView.findViewById(R.id.sede_reserva);
            holder.domicilio = (ImageView) rowView.findViewById(R.id.sede_domicilio);

            holder.sede = (TextView) rowView.findViewById(R.id.sede);
            holder.direccion = (TextView) rowView.findViewById(R.id.sede_direccion);

            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.sede.setText(sede.getNombre());
        holder.direccion.setText(sede.getDireccion());

        holder.domicilio.setVisibility(sede.isDomicilio() ? View.VISIBLE : View.GONE);
        holder.reserva.setVisibility(sede.isReserva() ? View.VISIBLE : View.GONE);

        // The listener is set on every bind, replacing the one from the row's previous position,
        // so a tap always acts on the branch shown.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mUpdate) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage("Cambiando a la sede: \n" + sede.getNombre() + "\n" + sede.getDireccion());

                    builder.setPositiveButton(mActivity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int which) {
                            // Confirming on the branch already in use only closes the dialog;
                            // navigation starts only for another branch.
                            if (!sede.isActual()) {
                                new ToRestaurant(mActivity).setId(sede.getId()).setUpdate(mUpdate).setBundle(mBundle).start();
                            }
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });

                    // Whatever alert the activity is holding is dismissed and replaced, so only
                    // this confirmation stays on screen.
                    mActivity.onAlert.dismiss();

                    mActivity.onAlert = builder.create();

                    mActivity.onAlert.show();

                } else new ToRestaurant(mActivity).setId(sede.getId()).setBundle(mBundle).start();

            }

        });

        return rowView;
    }

    /**
     * Caches the row's child views so getView does not look them up again on every bind.
     */
    class ViewHolder {

        public CardView card;

        public ImageView domicilio;
        public ImageView reserva;

        public TextView sede;
        public TextView direccion;

    }

}

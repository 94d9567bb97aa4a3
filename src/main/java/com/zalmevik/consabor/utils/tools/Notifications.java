/*
 * Turns a map of push parameters into an in-app dialog on the given activity. The constructor
 * rejects a null map and runs init at once. init reads "enumeracion" and "estado" as ordinal
 * indexes into NotificationType and NotificationState and "respuesta" as the HTML message, then
 * picks a dialog by type. Each notify method gets a layout from the activity's onCreateDialogRes
 * and fills its icon and labels from string resources. Reservation and home-delivery replies share
 * the same three layouts and differ only in icon and strings, while a dispatched delivery always
 * uses the accepted layout.
 */
package com.zalmevik.consabor.utils.tools;

import android.text.Html;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.enumeracion.NotificationState;
import com.zalmevik.consabor.utils.enumeracion.NotificationType;

import java.util.Map;

public class Notifications {

    /**
     * HTML text taken from "respuesta"; it stays null when that key is absent.
     */
    private  String mMessage;

    /**
     * is the type state
     */
    private  NotificationState mState;

    /**
     * Set only when "enumeracion" is present. Callers must supply that key, because the switch at
     * the end of init throws NullPointerException on a null type.
     */
    private  NotificationType mType;

    String TAG = Notifications.class.getSimpleName();

    /**
     * is the context to activity for use
     */
    private final ActivityController mContext;

    /**
     * Raw map whose values are cast to Integer and String in init, so a value of another type
     * throws ClassCastException.
     */
    private final Map mParams;

    /**
     * Notificaciones constructor
     */
    public Notifications(ActivityController controller, Map hash) throws Exception {
        // All dialog work happens inside this constructor, so creating the object is what displays
        // the notification.
        this.mContext = controller;
        this.mParams = hash;
        // The check runs before init, so init can read mParams without a null guard.
        if (mParams == null) {
            throw new Exception("No se reciben los parametros");
        }
        init();
    }

    private void init() throws Exception {

        if (mParams.containsKey("enumeracion")) {
            // The number is an ordinal: 0 selects the first declared constant, and a value outside
            // the constant range throws ArrayIndexOutOfBoundsException.
            final int tp = (Integer) mParams.get("enumeracion");
            mType = NotificationType.values()[tp];
            if (mType == null) {
                throw new Exception("No contiene el tipo");
            }
        }

        if (mParams.containsKey("estado")) {
            // Read the same way as the type. Both reply methods switch on mState, so RESERVA and
            // DOMICILIO_RESPONDIDO messages need "estado" as well.
            final int st = (Integer) mParams.get("estado");
            mState = NotificationState.values()[st];

            if ((mType == NotificationType.RESERVA || mType == NotificationType.DOMICILIO_RESPONDIDO) && mState == null) {
                throw new Exception("No contiene el estado");
            }
        }

        if (mParams.containsKey("respuesta")) {
            mMessage = (String) mParams.get("respuesta");
            if (mMessage == null) {
                throw new Exception("No contiene la respuesta");
            }
        }
        // Any type outside these three cases leaves the parameters parsed but shows no dialog.
        switch (mType) {
            case RESERVA:
                notifyReserva();
                break;
            case DOMICILIO_RESPONDIDO:
                notifyDomicilioRespondido();
                break;
            case DOMICILIO_DESPACHADO:
                notifyDomicilioDespachado();
                break;
        }
    }

    private void notifyReserva() {

        switch (mState) {
            // A pending request and a sent one show the same "sent" dialog.
            case PENDIENTE:
            case ENVIADO:
                View view_P = mContext.onCreateDialogRes(R.layout._dialog_enviado);
                ImageView icon_P = (ImageView) view_P.findViewById(R.id.dialogo_enviado_icon);
                TextView estado_P = (TextView) view_P.findViewById(R.id.dialogo_enviado_estado);
                TextView esperando_P = (TextView) view_P.findViewById(R.id.dialogo_enviado_esperando);
                Chronometer chronometer_P = (Chronometer) view_P.findViewById(R.id.dialogo_enviado_time);
                TextView descripcion_P = (TextView) view_P.findViewById(R.id.dialogo_enviado_label);
                TextView sms_P = (TextView) view_P.findViewById(R.id.dialogo_enviado_sms);

                // Starts the chronometer in the sent layout, which counts up from its base while
                // the user waits for confirmation.
                chronometer_P.start();

                // Html.fromHtml renders the server's HTML markup in the message label.
                sms_P.setText(Html.fromHtml(mMessage));
                icon_P.setImageResource(R.drawable.reserva_primary);
                estado_P.setText(mContext.getString(R.string.reserva_label_pendiente));
                esperando_P.setText(mContext.getString(R.string.reserva_label_esperando_confirmacion));
                descripcion_P.setText(mContext.getString(R.string.reserva_label_enviada));
                break;
            // The accepted and rejected dialogs come from other layouts with their own view ids,
            // so each case looks up its own views.
            case ACEPTADO:
                View view_A = mContext.onCreateDialogRes(R.layout.dialog_aceptado);
                ImageView icon_A = (ImageView) view_A.findViewById(R.id.dialogo_aceptado_icon);
                TextView estado_A = (TextView) view_A.findViewById(R.id.dialogo_aceptado_estado);
                TextView descripcion_A = (TextView) view_A.findViewById(R.id.dialogo_aceptado_descripcion);
                TextView sms_A = (TextView) view_A.findViewById(R.id.dialogo_aceptado_sms);
                sms_A.setText(Html.fromHtml(mMessage));
                icon_A.setImageResource(R.drawable.reserva_secundary);
                estado_A.setText(mContext.getString(R.string.reserva_label_aceptada));
                descripcion_A.setText(mContext.getString(R.string.reserva_label_esperando));
                break;
            case RECHAZADO:
                View view_R = mContext.onCreateDialogRes(R.layout._dialog_rechazado);
                ImageView icon_R = (ImageView) view_R.findViewById(R.id.dialogo_rechazado_icon);
                TextView estado_R = (TextView) view_R.findViewById(R.id.dialogo_rechazado_estado);
                TextView sms_R = (TextView) view_R.findViewById(R.id.dialogo_rechazado_sms);
                sms_R.setText(Html.fromHtml(mMessage));
                icon_R.setImageResource(R.drawable.reserva_secundary);
                estado_R.setText(mContext.getString(R.string.reserva_label_rechazada));
                break;
        }
    }

    /**
     * Mirrors notifyReserva state for state with the same layouts. Only the delivery icons and the
     * order-related strings differ.
     */
    private void notifyDomicilioRespondido() {
        switch (mState) {
            case PENDIENTE:
            case ENVIADO:
                View view_P = mContext.onCreateDialogRes(R.layout._dialog_enviado);
                ImageView icon_P = (ImageView) view_P.findViewById(R.id.dialogo_enviado_icon);
                TextView estado_P = (TextView) view_P.findViewById(R.id.dialogo_enviado_estado);
                TextView esperando_P = (TextView) view_P.findViewById(R.id.dialogo_enviado_esperando);
                Chronometer chronometer_P = (Chronometer) view_P.findViewById(R.id.dialogo_enviado_time);
                TextView descripcion_P = (TextView) view_P.findViewById(R.id.dialogo_enviado_label);
                TextView sms_P = (TextView) view_P.findViewById(R.id.dialogo_enviado_sms);

                chronometer_P.start();

                sms_P.setText(Html.fromHtml(mMessage));
                icon_P.setImageResource(R.drawable.domicilio_primary);
                estado_P.setText(mContext.getString(R.string.pedido_label_pendiente));
                esperando_P.setText(mContext.getString(R.string.pedido_label_esperando));
                descripcion_P.setText(mContext.getString(R.string.pedido_label_enviado));
                break;
            case ACEPTADO:
                View view_A = mContext.onCreateDialogRes(R.layout.dialog_aceptado);
                ImageView icon_A = (ImageView) view_A.findViewById(R.id.dialogo_aceptado_icon);
                TextView estado_A = (TextView) view_A.findViewById(R.id.dialogo_aceptado_estado);
                TextView descripcion_A = (TextView) view_A.findViewById(R.id.dialogo_aceptado_descripcion);
                TextView sms_A = (TextView) view_A.findViewById(R.id.dialogo_aceptado_sms);
                sms_A.setText(Html.fromHtml(mMessage));
                icon_A.setImageResource(R.drawable.domicilio_secundary);
                estado_A.setText(mContext.getString(R.string.pedido_label_aceptado));
                descripcion_A.setText(mContext.getString(R.string.pedido_label_esperando));
                break;
            case RECHAZADO:
                View view_R = mContext.onCreateDialogRes(R.layout._dialog_rechazado);
                ImageView icon_R = (ImageView) view_R.findViewById(R.id.dialogo_rechazado_icon);
                TextView estado_R = (TextView) view_R.findViewById(R.id.dialogo_rechazado_estado);
                TextView sms_R = (TextView) view_R.findViewById(R.id.dialogo_rechazado_sms);
                sms_R.setText(Html.fromHtml(mMessage));
                icon_R.setImageResource(R.drawable.domicilio_secundary);
                // The rejected layout has no description or waiting label, so only the status and
                // message are filled.
                estado_R.setText(mContext.getString(R.string.pedido_label_rechazado));

                break;
        }
    }

    /**
     * Ignores mState: a dispatched delivery always reuses the accepted layout with a dispatch
     * status and description.
     */
    private void notifyDomicilioDespachado() {
        View view = mContext.onCreateDialogRes(R.layout.dialog_aceptado);
        ImageView icon = (ImageView) view.findViewById(R.id.dialogo_aceptado_icon);
        TextView estado = (TextView) view.findViewById(R.id.dialogo_aceptado_estado);
        TextView descripcion = (TextView) view.findViewById(R.id.dialogo_aceptado_descripcion);
        TextView sms = (TextView) view.findViewById(R.id.dialogo_aceptado_sms);
        sms.setText(Html.fromHtml(mMessage));
        icon.setImageResource(R.drawable.domicilio_secundary);
        estado.setText(mContext.getString(R.string.pedido_label_despachado));
        descripcion.setText(mContext.getString(R.string.domicilio_label_esperando_despachado));
    }
}

/*
 * Shows one order's detail screen: its dishes, subtotal, discount, total and payment state, plus
 * one action button that cancels a sent order or starts payment for a confirmed one. init reads
 * the order id from the launching extras, gets the order's PedidoHelper, fills the totals and
 * builds a PlatosAdapter over the helper's dishes. onResume and onEvent fetch the helper again by
 * the stored id, so they need init to have stored the id first. Payment starts PaymentActivity
 * with request code 65535, and onActivityResult hands that result to Payu. Cancelling and calling
 * the waiter are POST requests sent through the shared request queue.
 */
package com.zalmevik.consabor.ui.activity.pedido;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.evlanix.mobile.android.sdk.activity.PaymentActivity;
import com.evlanix.mobile.android.sdk.model.Payment;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.TipoPedido;
import com.zalmevik.consabor.database.data.DataPedido;
import com.zalmevik.consabor.database.model.ModelAdicional;
import com.zalmevik.consabor.database.model.ModelOpcion;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.notification.Event;
import com.zalmevik.consabor.payu.Payu;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.interfaces.Responser;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class PedidoDetalleActivity extends ActivityController {

  private static final String TAG = PedidoDetalleActivity.class.getName();
  /**
   * Starts at -1 and is set by init. After init it holds the helper's own id, so later
   * getInstance(pedidoId) calls reach the same order.
   */
  private int pedidoId = -1;
  private TextView productos;
  private TextView state;
  private TextView subtotal;
  private TextView descuento;
  private TextView descuentoLabel;
  private TextView total;
  private Button action;
  private RecyclerView recyclerView;
  private PedidoHelper mPedidoHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_pedido_detalle);
    super.onCreate(savedInstanceState);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.detalle_del_pedido);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    productos = (TextView) findViewById(R.id.pedido_productos_label);
    action = (Button) findViewById(R.id.pedido_action);
    subtotal = (TextView) findViewById(R.id.pedido_subtotal);
    descuento = (TextView) findViewById(R.id.pedido_descuento);
    descuentoLabel = (TextView) findViewById(R.id.pedido_descuento_label);
    total = (TextView) findViewById(R.id.pedido_total);
    state = (TextView) findViewById(R.id.state_pay);
    recyclerView = (RecyclerView) findViewById(R.id.contenedor);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // With null extras init does nothing, so the list gets no adapter and the action button gets
    // no click listener.
    init(getIntent().getExtras());
  }

  /**
   * Runs after onCreate's init, so the enabled state set here replaces the one init chose. The
   * shared helper is pointed back at this screen's order first.
   */
  @Override protected void onResume() {
    super.onResume();
    mPedidoHelper = PedidoHelper.getInstance(pedidoId);
    state.setText(mPedidoHelper.statePay());
    // In states other than ENVIADO or CONFIRMADO, init disables the button but this line enables
    // it again when the order is unpaid. A click then reaches the listener's default branch, which
    // disables it once more.
    action.setEnabled(!mPedidoHelper.isPaid());
  }

  @Override protected void onNewIntent(@NonNull Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    init(intent.getExtras());
  }

  @Override public boolean onCreateOptionsMenu(@NonNull Menu menu) {
    getMenuInflater().inflate(R.menu.menu_pedidos, menu);
    // The menu items and their layered icons go into inherited fields. updateBadge is empty in
    // this class, so the badges are not redrawn here.
    mMenuShop = menu.findItem(R.id.menu_shop);
    mMenuInterno = menu.findItem(R.id.menu_interno);
    mLayerDrawableShop = (LayerDrawable) mMenuShop.getIcon();
    mLayerDrawableInternal = (LayerDrawable) mMenuInterno.getIcon();
    return true;
  }

  @Override public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    boolean flag = false;
    switch (item.getItemId()) {
      case R.id.menu_add:
        Intent intent = new Intent(this, RestauranteActivity.class);
        // Opens the restaurant of the current order, so the user can add more dishes to it.
        intent.putExtra("restaurante_id", mPedidoHelper.getRestauranteID());
        startActivity(intent);
        flag = true;
        break;
      default:
        flag = super.onOptionsItemSelected(item);
    }
    return flag;
  }

  @Override public void updateBadge() {
    //nothing
  }

  /**
   * Another order's event keeps its notification and leaves this screen alone. This order's
   * notification is cleared before the dialog shows. Confirmed or updated orders reload this
   * screen, while closed or rejected orders leave it.
   */
  @Override
  public void onEvent(int id, @NonNull Event event, String title, String msg, Bitmap image) {
    mPedidoHelper = PedidoHelper.getInstance(pedidoId);
    if (id != mPedidoHelper.getPedidoIdRemoto()) return;
    cancelNotification(id);
    switch (event) {
      case PEDIDO_CONFIRMADO:
      case PEDIDO_ACTUALIZADO:
        onCreateDialog(title, msg, image, new DialogInterface.OnClickListener() {
          @Override public void onClick(@NonNull DialogInterface dialog, int which) {
            dialog.dismiss();
            // recreate runs onCreate again, and init rereads the current intent, so the totals,
            // dishes and button state are reloaded from the helper.
            PedidoDetalleActivity.this.recreate();
          }
        });
        break;
      case PEDIDO_CERRADO:
      case PEDIDO_RECHAZADO:
        onCreateDialog(title, msg, image, new DialogInterface.OnClickListener() {
          @Override public void onClick(@NonNull DialogInterface dialog, int which) {
            dialog.dismiss();
            PedidoDetalleActivity.this.onBackPressed();
          }
        });
        break;
      default:
        // Any other event type is handled by the base controller.
        super.onEvent(id, event, title, msg, image);
        break;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 65535 is the request code onPay uses to start PaymentActivity. Results for other request
    // codes are only passed to the base class.
    if (requestCode == 65535) {
      Payu payu = Payu.getInstance(mSession);
      payu.resultPay(resultCode, data);
    }
  }

  /**
   * pedido_id takes precedence over pedido_id_remoto, and the remote id is mapped to a local id
   * through DataPedido. If neither key is present, pedidoId keeps its previous value, which is -1
   * on the first run. A null bundle leaves the whole screen unbound.
   */
  private void init(@Nullable Bundle bundle) {
    Log.d(TAG, "init() called with: bundle = [" + bundle + "]");

    if (bundle != null) {
      if (bundle.containsKey("pedido_id")) {
        pedidoId = bundle.getInt("pedido_id");
      } else if (bundle.containsKey("pedido_id_remoto")) {
        int id = bundle.getInt("pedido_id_remoto");
        pedidoId = DataPedido.getIdByRemote(this, id);
      }
      if (pedidoId == 0) {
        // An id of 0 selects the helper for the INTERNO order type instead of a lookup by id.
        mPedidoHelper = PedidoHelper.getInstance(TipoPedido.INTERNO);
      } else {
        mPedidoHelper = PedidoHelper.getInstance(pedidoId);
      }
      // Takes the id back from the helper, so that in the INTERNO case the 0 is replaced by the
      // real id that onResume and onEvent look up.
      pedidoId = mPedidoHelper.getPedidoId();
      PlatosAdapter adapter = new PlatosAdapter();
      recyclerView.setAdapter(adapter);

      NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
      // With no minimum fraction digits, a whole amount such as 12500 prints without trailing
      // decimals, for example "$12,500" rather than "$12,500.00" in a US locale.
      numberFormat.setMinimumFractionDigits(0);

      subtotal.setText(numberFormat.format(mPedidoHelper.getSubTotal()));
      descuento.setText(numberFormat.format(mPedidoHelper.getDescuento()));
      total.setText(numberFormat.format(mPedidoHelper.getTotal()));
      // A zero discount hides both the amount and its label. Any other value, negative included,
      // shows them.
      if (mPedidoHelper.getDescuento() == 0) {
        descuento.setVisibility(View.GONE);
        descuentoLabel.setVisibility(View.GONE);
      } else {
        descuento.setVisibility(View.VISIBLE);
        descuentoLabel.setVisibility(View.VISIBLE);
      }

      // ENVIADO gets a cancel label and CONFIRMADO a pay label. Every other state keeps the
      // layout's text and disables the button.
      switch (mPedidoHelper.getEstado()) {
        case ENVIADO:
          action.setText(R.string.cancelar);
          break;
        case CONFIRMADO:
          action.setText(R.string.pagar);
          break;
        default:
          action.setEnabled(false);
          break;
      }
      if (mPedidoHelper.isPaid()) {
        // INVISIBLE keeps the button's space in the layout, so the rows around it do not shift.
        action.setVisibility(View.INVISIBLE);
      }
      action.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The state is read again at click time, so a change made after init, such as a
          // cancellation, picks the branch that applies then.
          switch (mPedidoHelper.getEstado()) {
            case ENVIADO:
              onCancel();
              break;
            case CONFIRMADO:
              String email = mSession.getString("email");
              // The address is lowercased because the validation regex accepts only lowercase
              // letters in the domain part.
              onPay(email.toLowerCase());
              break;
            default:
              action.setEnabled(false);
              break;
          }
        }
      });
    }
  }

  public void callWaiter(View v) {
    // Builds the call-the-waiter dialog from dialog_llamado through the base controller. The
    // dialog's accion button sends the text of the item selected in the spinner.
    View view = onCreateDialogRes(R.layout.dialog_llamado);
    final Spinner respuesta = (Spinner) view.findViewById(R.id.respuesta);
    View button = view.findViewById(R.id.accion);
    button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String option = (String) respuesta.getSelectedItem();
        sendLlamado(option);
      }
    });
  }

  private void sendLlamado(String opcion) {
    onProgress.show();
    // The server gets the order's remote id and the chosen option text as form parameters.
    Map<String, String> params = new HashMap<>();
    params.put("id", String.valueOf(mPedidoHelper.getPedidoIdRemoto()));
    params.put("opcion", opcion);
    Responser<Map> listener = new Responser<Map>() {
      @Override public void onSuccess(Map response) {
        onProgress.dismiss();
        // On success and on error alike, both the progress indicator and onAlert are dismissed, so
        // the screen does not stay blocked either way.
        onAlert.dismiss();
        Toast.makeText(PedidoDetalleActivity.this, "Llamado enviado al mesero", Toast.LENGTH_SHORT)
            .show();
      }

      @Override public void onError(int code, String message, String error) {
        onProgress.dismiss();
        onAlert.dismiss();
        Toast.makeText(PedidoDetalleActivity.this, message, Toast.LENGTH_SHORT).show();
        Log.d("onError", "onError() called with: code = [" + code + "], message = [" + message
            + "], error = [" + error + "]");
      }
    };
    GsonRequest gsonRequest =
        new GsonRequest<>(Request.Method.POST, API.postPedidosLlamarMesero(), Map.class, listener,
            this, params);
    mRequestQueue.addToRequestQueue(gsonRequest);
  }

  private void onPay(@Nullable String email) {
    Log.i(TAG, "onPay() called with: email = [" + email + "]");
    // A missing or invalid address opens an input dialog whose Continuar button calls onPay again
    // with the trimmed, lowercased text. The prompt therefore repeats until the address passes or
    // the user cancels.
    if (email != null && !email.isEmpty() && isEmailValid(email)) {
      Payu payu = Payu.getInstance(mSession);
      payu.init(email);
      Payment payment = payu.startPay(mPedidoHelper);
      // startPay returning null is reported to the user as payments being unavailable, possibly
      // because another payment is still in progress.
      if (payment == null) {
        onCreateDialog("Pagos no disponible",
            "Verifique que no tenga un pago en curso, intente mas tarde.");
      } else {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("com.evlanix.mobile.android.sdk.EXTRA_PAYMENT_INFO", payment);
        intent.putExtra("MERCHANT_ACTIONBAR_ICON", R.drawable.logo);
        intent.putExtra("MERCHANT_RESPONSE_PAGE_ENABLE", true);
        // This request code has to equal the one onActivityResult checks, or Payu never receives
        // the payment result.
        startActivityForResult(intent, 65535, null);
      }
    } else {
      final EditText textMail = new EditText(this);
      textMail.setHint("mail@domain.com");
      new AlertDialog.Builder(this).setTitle("Digite su correo electronico")
          .setView(textMail)
          .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int whichButton) {
              String correo = textMail.getText().toString().trim();
              onPay(correo.toLowerCase());
            }
          })
          .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override public void onClick(@NonNull DialogInterface dialog, int whichButton) {
              dialog.dismiss();
            }
          })
          .show();
    }
  }

  private boolean isEmailValid(@NonNull String email) {
    String regex = "[a-zA-Z0-9._%+-]+@[a-z0-9-]+(\\.[a-z0-9-]+)+";
    return email.trim().matches(regex);
  }

  private class PlatosAdapter extends RecyclerView.Adapter {

    /**
     * Loaded once, when the adapter is constructed, and not refreshed afterwards. It is left null
     * when getAllPlatos throws JSONException, which is only printed.
     */
    List<PedidoHelper.PlatosHelper> mPlatos;

    PlatosAdapter() {
      try {
        mPlatos = mPedidoHelper.getAllPlatos();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      ViewHolder holder = new ViewHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.card_plato_pedido, parent,
              false));
      return holder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      // The adapter is declared with the raw type, so the holder is checked before the cast. Other
      // holder types are left unbound.
      if (viewHolder instanceof ViewHolder) {
        PedidoHelper.PlatosHelper plato = mPlatos.get(position);
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.onBindView(plato);
      }
    }

    @Override public int getItemCount() {
      return mPlatos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
      View card;
      TextView categoria;
      TextView platoo;
      TextView cantidad;
      TextView precio;
      ImageView network;
      LinearLayout layout;
      ImageButton edit;
      ImageButton delete;
      /**
       * The number of children the inflated layout starts with, recorded so that a rebind removes
       * only the rows added in code.
       */
      int baseChildCount;

      public ViewHolder(@NonNull View view) {
        super(view);
        card = view;
        categoria = (TextView) view.findViewById(R.id.card_pedido_categoria);
        platoo = (TextView) view.findViewById(R.id.card_pedido_plato);
        cantidad = (TextView) view.findViewById(R.id.card_pedido_cantidad);
        precio = (TextView) view.findViewById(R.id.card_pedido_total);
        network = (ImageView) view.findViewById(R.id.card_pedido_restaurante_logo);
        layout = (LinearLayout) view.findViewById(R.id.linear_data);
        baseChildCount = layout.getChildCount();
        edit = (ImageButton) view.findViewById(R.id.edit);
        delete = (ImageButton) view.findViewById(R.id.delete);
      }

      void onBindView(@NonNull PedidoHelper.PlatosHelper plato) {
        setImageUrl(network, plato.getImagenUrl(), true);
        categoria.setText(plato.getCategoria());
        platoo.setText(plato.getNombre());
        cantidad.setText(String.valueOf(plato.getCantidad()));
        precio.setText(onNumberFormat.format(plato.getTotal()));

        // Recycled holders still carry rows from the dish bound before. For example, with 3 base
        // children and 2 added rows, this removes the 2 views starting at index 3.
        layout.removeViews(baseChildCount, layout.getChildCount() - baseChildCount);
        // An empty observation adds no row. An observation that is not empty gets its own plain
        // TextView.
        if (!plato.getObservacion().equals("")) {
          TextView observacion = new TextView(PedidoDetalleActivity.this);
          observacion.setText(plato.getObservacion());
          layout.addView(observacion);
        }
        String adicionales = plato.getAdicionales();
        Gson gson = new Gson();
        // The dish's additions are stored as a JSON array and parsed into ModelAdicional objects.
        // Only additions with at least one option produce a row, rendered from HTML.
        ModelAdicional[] adicionals = gson.fromJson(adicionales, ModelAdicional[].class);
        for (ModelAdicional adicional : adicionals) {
          if (!adicional.getOpciones().isEmpty()) {
            TextView textView = new TextView(PedidoDetalleActivity.this);
            textView.setText(Html.fromHtml(
                getString(R.string.plato_adicional_con_opciones, adicional.getNombre(),
                    getTextOpcion(adicional))));
            layout.addView(textView);
          }
        }
      }

      /**
       * Builds an HTML fragment that starts with a line break and adds one line per option,
       * formatted through onNumberFormat. One option "Queso" priced P gives "<br>Queso (+
       * P).<br>", and no options give just "<br>".
       */
      private String getTextOpcion(@NonNull ModelAdicional adicional) {
        String aux = "<br>";
        for (ModelOpcion opcion : adicional.getOpciones()) {
          aux += String.format("%s (+ %s).<br>", opcion.getNombre(),
              onNumberFormat.format(opcion.getPrecio()));
        }
        return aux;
      }
    }
  }

  /**
   * Asks for confirmation before cancelling. OK shows the progress indicator and sends the
   * request, while the other button only closes the dialog.
   */
  private void onCancel() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("Desea cancelar el pedido?");
    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
      @Override public void onClick(@NonNull DialogInterface dialog, int which) {
        dialog.dismiss();
        onProgress.show();
        onCancelServer();
      }
    });
    builder.setNegativeButton(getString(android.R.string.cancel),
        new DialogInterface.OnClickListener() {
          @Override public void onClick(@NonNull DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    // Any dialog already held in onAlert is closed, so only the new confirmation stays on screen
    // and is tracked.
    if (onAlert != null) {
      onAlert.dismiss();
    }
    onAlert = builder.create();
    onAlert.show();
  }

  /**
   * Posts the remote order id to the cancel endpoint. On success the local order is marked
   * CANCELADO, the orders list is opened and this screen is left. On error the server message is
   * shown and the order is left unchanged.
   */
  private void onCancelServer() {
    Map<String, String> params = new HashMap<>();
    params.put("id", String.valueOf(mPedidoHelper.getPedidoIdRemoto()));

    Responser<Map> listener = new Responser<Map>() {
      @Override public void onSuccess(Map response) {
        mPedidoHelper.setEstado(EstadoPedido.CANCELADO);
        onProgress.dismiss();
        Toast.makeText(PedidoDetalleActivity.this, "Pedido cancelado", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(PedidoDetalleActivity.this, PedidosActivity.class));
        onBackPressed();
      }

      @Override public void onError(int code, String message, String error) {
        onProgress.dismiss();
        Toast.makeText(PedidoDetalleActivity.this, message, Toast.LENGTH_SHORT).show();
      }
    };
    GsonRequest<Map> gsonRequest =
        new GsonRequest<>(Request.Method.POST, API.postPedidosCancelar(), Map.class, listener, this,
            params);
    // Turns off Volley caching, so this cancellation is neither stored in nor served from the
    // response cache.
    gsonRequest.setShouldCache(false);
    mRequestQueue.addToRequestQueue(gsonRequest);
  }
}

/*
 * Tracks one hotel order through three steps (pending, in preparation, then finished or rejected),
 * lighting one icon and showing one label at a time. initUI picks the order from the extras by
 * local id, or by remote id mapped to a local one; lacking both, it uses the helper's current
 * hotel order. It then fills the header and wires the cancel and detail buttons. The shared order
 * helper is fetched again by pedidoId before each use, and onResume draws the step from its state.
 * Push events for this order show a dialog and rebuild the screen, while other events go to the
 * base class.
 */
package com.zalmevik.consabor.ui.activity.hotel;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.TipoPedido;
import com.zalmevik.consabor.database.data.DataPedido;
import com.zalmevik.consabor.notification.Event;
import com.zalmevik.consabor.payu.MetodoPago;
import com.zalmevik.consabor.ui.controller.ActivityController;

import java.text.NumberFormat;
import java.util.Locale;

public class HotelProgressActivity extends ActivityController {
	
	private static final String TAG = HotelProgressActivity.class.getName();
	private ImageView _one;
	private ImageView _two;
	private ImageView _three;
	private TextView cantidad;
	private PedidoHelper mPedidoHelper;
	private TextView id_pedido;
	private TextView nombre;
	private TextView one_;
	private TextView two_;
	private TextView three_;
	private TextView lugar;
	private TextView total;
	private ImageView logo;
	private Button cancelar;
	private Button detalle;
	/**
	 * Local order id; 0 means none has been resolved, which makes initUI fall back to the current
	 * hotel order. It is set from the helper once an order is found.
	 */
	private int pedidoId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hotel_progress);
		super.onCreate(savedInstanceState);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.estado_del_pedido);
		setSupportActionBar(toolbar);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		_one = (ImageView) findViewById(R.id.one);
		_two = (ImageView) findViewById(R.id.two);
		_three = (ImageView) findViewById(R.id.three);
		one_ = (TextView) findViewById(R.id.one_label);
		two_ = (TextView) findViewById(R.id.two_label);
		three_ = (TextView) findViewById(R.id.three_label);
		cantidad = (TextView) findViewById(R.id.cantidad);
		id_pedido = (TextView) findViewById(R.id.pedido_id);
		nombre = (TextView) findViewById(R.id.nombre);
		lugar = (TextView) findViewById(R.id.lugar);
		total = (TextView) findViewById(R.id.total);
		logo = (ImageView) findViewById(R.id.logo);
		cancelar = (Button) findViewById(R.id.cancelar);
		detalle = (Button) findViewById(R.id.detalle);
		
		// The extras may be null; initUI then keeps pedidoId as it is.
		initUI(getIntent().getExtras());
	}
	
	@Override
	protected void onNewIntent(@NonNull Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Runs before onResume, which then redraws the step for the order this intent names.
		initUI(intent.getExtras());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The step display is refreshed on every return to the screen, so changes made while it
		// was hidden show up. The shared helper is pointed back at this screen's order first.
		mPedidoHelper = PedidoHelper.getInstance(pedidoId);
		EstadoPedido estado = mPedidoHelper.getEstado();
		setState(estado);
		// Cancelling is offered only while the order is sent. INVISIBLE rather than GONE keeps the
		// button's space in the layout.
		cancelar.setVisibility(estado.equals(EstadoPedido.ENVIADO) ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	public void updateBadge() {
	}
	
	@Override
	public boolean onCreateOptionsMenu(@NonNull Menu menu) {
		getMenuInflater().inflate(R.menu.menu_pedidos, menu);
		mMenuShop = menu.findItem(R.id.menu_shop);
		mMenuInterno = menu.findItem(R.id.menu_interno);
		// The casts need both icons in menu_pedidos to be LayerDrawable instances, or they throw
		// ClassCastException.
		mLayerDrawableShop = (LayerDrawable) mMenuShop.getIcon();
		mLayerDrawableInternal = (LayerDrawable) mMenuInterno.getIcon();
		return true;
	}
	
	@Override
	public void onEvent(int id, @NonNull Event event, String title, String msg, Bitmap bitmap) {
		// Another order's event keeps its notification and leaves this screen alone.
		mPedidoHelper = PedidoHelper.getInstance(pedidoId);
		if (id != mPedidoHelper.getPedidoIdRemoto()) return;
		// The event is shown as a dialog instead, so the pending notification is removed.
		cancelNotification(id);
		// These five hotel events share one dialog; any other event gets the base class's
		// handling.
		switch (event) {
			case HOTEL_CONFIRMADO:
			case HOTEL_ACTUALIZADO:
			case HOTEL_CERRADO:
			case HOTEL_CANCELADO:
			case HOTEL_RECHAZADO:
				onCreateDialog(title, msg, bitmap, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// recreate() runs onCreate again with the current intent, which reloads the
						// order and its state.
						recreate();
					}
				});
				break;
			default:
				super.onEvent(id, event, title, msg, bitmap);
				break;
		}
	}
	
	private void initUI(@Nullable Bundle bundle) {
		Log.d(TAG, "initUI() called with: bundle = [" + bundle + "]");
		if (bundle != null) {
			// The local id wins over the remote one when both are present; a remote id is turned
			// into a local id through the stored orders.
			if (bundle.containsKey("hotel_id")) {
				pedidoId = bundle.getInt("hotel_id");
			} else if (bundle.containsKey("hotel_id_remoto")) {
				int id = bundle.getInt("hotel_id_remoto");
				pedidoId = DataPedido.getIdByRemote(this, id);
			}
		}
		
		// With no id, the helper is asked for the hotel order by type instead.
		if (pedidoId == 0) {
			mPedidoHelper = PedidoHelper.getInstance(TipoPedido.HOTEL);
		} else {
			mPedidoHelper = PedidoHelper.getInstance(pedidoId);
		}
		
		if (mPedidoHelper == null) {
			// Fails at once here rather than at the first helper call below.
			throw new NullPointerException();
		}
		
		if (mPedidoHelper.isPedidoNull()) {
			// With no order to show, the screen closes and the buttons are never wired.
			finish();
		} else {
			// Stored so that later callbacks, onResume and the detail intent use the resolved
			// local id, even when it came from a remote id or from the fallback.
			pedidoId = mPedidoHelper.getPedidoId();
			NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
			// Lowers only the minimum, so whole totals print without decimals, while fractions
			// still show up to the locale's maximum.
			numberFormat.setMinimumFractionDigits(0);
			// The remote id is the order number shown to the user.
			id_pedido.setText(String.valueOf(mPedidoHelper.getPedidoIdRemoto()));
			cantidad.setText(getString(R.string.cantidad_items, mPedidoHelper.getPlatosSize()));
			nombre.setText(mPedidoHelper.getNombreContacto());
			lugar.setText(mPedidoHelper.getLugar());
			total.setText(numberFormat.format(mPedidoHelper.getTotal()));
			setImageUrl(logo, mPedidoHelper.getUrlLogo(), true);
			
			cancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HotelProgressActivity.this);
					builder.setMessage("Desea cancelar el pedido?");
					builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(@NonNull DialogInterface dialog, int which) {
							dialog.dismiss();
							// The progress indicator is shown before the cancel request; the
							// helper is fetched again by id, as elsewhere, so it points at this
							// order.
							onProgress.show();
							mPedidoHelper = PedidoHelper.getInstance(pedidoId);
							mPedidoHelper.cancelOrder(HotelProgressActivity.this);
						}
					});
					
					builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(@NonNull DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					// Any earlier dialog is dismissed first, so repeated taps leave only one
					// dialog on screen.
					if (onAlert != null) {
						onAlert.dismiss();
					}
					
					onAlert = builder.create();
					onAlert.show();
				}
			});
			
			detalle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HotelProgressActivity.this, HotelDetalleActivity.class);
					// Passes the local id, not the remote one.
					intent.putExtra("pedido_id", pedidoId);
					startActivity(intent);
				}
			});
		}
	}
	
	private void setState(@NonNull EstadoPedido state) {
		Log.d(TAG, "setState() called with: state = [" + state + "]");
		// Each case shows one label and switches one icon on; a state not listed here leaves the
		// views as they were.
		switch (state) {
			case ENVIADO:
				// Card orders not yet paid read POR PAGAR in the first step; other payment methods
				// and paid card orders show the state's title.
				one_.setText(mPedidoHelper.getMetodoPago().equals(MetodoPago.CARD) ? (!mPedidoHelper.isPaid() ? "POR PAGAR" : state.getTitle()) : state.getTitle());
				one_.setVisibility(View.VISIBLE);
				two_.setVisibility(View.INVISIBLE);
				three_.setVisibility(View.INVISIBLE);
				_one.setImageResource(R.drawable.pedido_pendiente_on);
				_two.setImageResource(R.drawable.pedido_preparacion_off);
				_three.setImageResource(R.drawable.pedido_finalizado_off);
				break;
			case CONFIRMADO:
				two_.setText(state.getTitle());
				one_.setVisibility(View.INVISIBLE);
				two_.setVisibility(View.VISIBLE);
				three_.setVisibility(View.INVISIBLE);
				_one.setImageResource(R.drawable.pedido_pendiente_off);
				_two.setImageResource(R.drawable.pedido_preparacion_on);
				_three.setImageResource(R.drawable.pedido_finalizado_off);
				break;
			case ENTREGADO:
				three_.setText(state.getTitle());
				one_.setVisibility(View.INVISIBLE);
				two_.setVisibility(View.INVISIBLE);
				three_.setVisibility(View.VISIBLE);
				_one.setImageResource(R.drawable.pedido_pendiente_off);
				_two.setImageResource(R.drawable.pedido_preparacion_off);
				_three.setImageResource(R.drawable.pedido_finalizado_on);
				break;
			// Cancelled and rejected orders both end on the third step, with the rejected icon in
			// place of the finished one.
			case CANCELADO:
			case RECHAZADO:
				three_.setText(state.getTitle());
				one_.setVisibility(View.INVISIBLE);
				two_.setVisibility(View.INVISIBLE);
				three_.setVisibility(View.VISIBLE);
				_one.setImageResource(R.drawable.pedido_pendiente_off);
				_two.setImageResource(R.drawable.pedido_preparacion_off);
				_three.setImageResource(R.drawable.pedido_rechazado_on);
				break;
		}
	}
}

/*
 * Hosts the home screen: a toolbar, a navigation drawer whose header shows the signed-in user, and
 * a container whose fragment the drawer items and incoming intents replace. On first creation and
 * in onNewIntent, parseBundle reads notification and app-link extras, and ParseUrl is handed the
 * intent. parseBundle opens a restaurant page or the restaurants list, or stores an error.
 * onResume then puts the home fragment back, unless the restaurants list was just opened, shows a
 * pending link error and sets the drawer's login, profile and logout items from the session token.
 * Back first closes the drawer, then returns to the home fragment while a FragmentController is
 * attached.
 */
package com.zalmevik.consabor.ui.activity;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.mobapphome.mahandroidupdater.tools.MAHUpdaterController;
import com.evlanix.mobile.android.sdk.activity.AvailableCreditCardsActivity;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.ui.activity.login.LogInActivity;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.ui.fragment.InicioFragment;
import com.zalmevik.consabor.ui.fragment.RestaurantesFragment;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.CuponesRestauranteFragment;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.EventosRestauranteFragment;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.MenuRestauranteFragment;
import com.zalmevik.consabor.utils.enumeracion.Path;
import com.zalmevik.consabor.utils.enumeracion.Modo;
import com.zalmevik.consabor.utils.model.NotificationBeaconModel;
import com.zalmevik.consabor.utils.tools.Constant;
import com.zalmevik.consabor.utils.tools.ParseUrl;
import com.zalmevik.consabor.utils.tools.ToRestaurant;

public class MainActivity extends ActivityController implements NavigationView.OnNavigationItemSelectedListener {
    String TAG = MainActivity.class.getSimpleName();
    /**
     * Created lazily and reused, so the same home fragment instance goes back into the container
     * each time.
     */
    private InicioFragment InicioFragment;
    private RestaurantesFragment RestaurantesFragment;
    // A link's error waits for onResume, which would otherwise dismiss its dialog at once.
    private String linkError;
    // A link to the restaurants list keeps the list through the next onResume.
    private boolean linkRestaurantes;
    /**
     * Held per instance, so the view is released together with this activity and its view
     * hierarchy.
     */
    private NavigationView mNavigationView;

    /**
     * Static, so it outlives the activity; onDestroy clears it only while it still points to this
     * instance's own title view.
     */
    public static TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        // Started here with the app's version and ended in onDestroy after the base teardown.
        MAHUpdaterController.init(this, API.getVersion());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.menu_home));

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.root_main);

        // Calling syncState after attaching the toggle matches the toolbar's drawer icon to the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        View header = mNavigationView.getHeaderView(0);

        ImageView profile = (ImageView) header.findViewById(R.id.profile_picture);
        TextView nombre = (TextView) header.findViewById(R.id.profile_name);

        // With a non-empty token the header shows the session's name and picture, and tapping
        // either one opens the profile; otherwise both are hidden but keep their space.
        if (!mSession.getToken().equals("")) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, PerfilActivity.class));
                }
            };
            profile.setOnClickListener(listener);
            nombre.setOnClickListener(listener);
            nombre.setText(mSession.getString("name"));
            setImageUrl(profile, mSession.getString("picture"), true);
        } else {
            nombre.setVisibility(View.INVISIBLE);
            profile.setVisibility(View.INVISIBLE);
        }

        // Runs only on a fresh start: a recreated activity has saved state, so the same
        // notification or link is not handled twice.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            parseBundle(getIntent().getExtras());
        }


        // URL data and bundle extras are read both here and in onNewIntent.
        if (savedInstanceState == null) ParseUrl.parseUrl(getIntent(), this);
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // A routed app link or a notification reaches the open home screen here.
        if (intent.getExtras() != null) parseBundle(intent.getExtras());
        ParseUrl.parseUrl(intent, this);
    }

    @Override
    protected void onDestroy() {
        // Compares references, since a newer MainActivity may already have set mTitle to its own
        // view.
        if (mTitle == findViewById(R.id.toolbar_title)) mTitle = null;
        super.onDestroy();
        MAHUpdaterController.end();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume puts the home fragment back and checks its menu item, whatever was shown
        // before, except right after a link to the restaurants list.
        if (InicioFragment == null)
            InicioFragment = new InicioFragment();
        Menu menu = mNavigationView.getMenu();
        if (!linkRestaurantes) {
            // replace commits the shared home fragment again even when it is already shown.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, InicioFragment).commit();
            mTitle.setText(menu.findItem(R.id.nav_home).getTitle());
            menu.findItem(R.id.nav_home).setChecked(true);
        }
        // Cleared after one check, so only the resume right after the link keeps the list.
        linkRestaurantes = false;

        Constant.IS_FIRST_LOCATION = true;
        // Shown and then cleared, so a link error appears on one resume only.
        if (linkError != null) onCreateDialog(linkError);
        linkError = null;

        // Only an empty, non-null token shows the login item; any other value, null included,
        // shows profile and logout.
        if (mSession.getToken() != null && mSession.getToken().isEmpty()) {
            menu.findItem(R.id.nav_profile).setVisible(false);
            menu.findItem(R.id.nav_login).setVisible(true);
            menu.findItem(R.id.nav_logout).setVisible(false);
        } else {
            menu.findItem(R.id.nav_profile).setVisible(true);
            menu.findItem(R.id.nav_login).setVisible(false);
            menu.findItem(R.id.nav_logout).setVisible(true);
        }

    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.root_main);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment fragment = null;

            // Any attached fragment that is a FragmentController sends back to the home fragment
            // instead of leaving; with none, or before InicioFragment exists, the default back
            // runs.
            for (Fragment frag : getSupportFragmentManager().getFragments()) {
                if (frag instanceof FragmentController) {
                    fragment = InicioFragment;
                    break;
                }
            }

            if (fragment != null) {
                mTitle.setText(getString(R.string.menu_home));
                mNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            } else {
                super.onBackPressed();
            }

        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        Fragment fragment = null;

        // Only home and unknown items set a fragment. The other items start an activity, a dialog
        // or another app, and they leave the checked item and the open drawer as they were.
        switch (item.getItemId()) {
            case R.id.nav_home:
                if (InicioFragment == null)
                    InicioFragment = new InicioFragment();
                fragment = InicioFragment;
                break;
            case R.id.nav_login:

                Intent intent_login = new Intent(this, LogInActivity.class);
                // CLEAR_TOP brings an existing login screen in this task to the top instead of
                // stacking another one.
                intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_login);
                break;
            case R.id.nav_profile:
                this.startActivity(new Intent(this, PerfilActivity.class));
                break;
            case R.id.nav_metodo_de_pago:
                this.startActivity(new Intent(this, AvailableCreditCardsActivity.class));
                break;
              case R.id.nav_logout:
                // Confirming logs out of the Facebook SDK and then the session before opening the
                // login screen; NO only closes the dialog.
                onCreateDialog("Cerrar sesión", "Desea cerrar sesión?", "SÍ",
                        (dialog, which) -> {
                            LoginManager.getInstance().logOut();
                            mSession.onLogOut();
                            Intent intent_login1 = new Intent(MainActivity.this, LogInActivity.class);
                            intent_login1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent_login1);
                        }, "NO", (dialog, which) -> dialog.dismiss());
                break;
            case R.id.nav_promopon:
                startNewApp("com.zalmevik.promopon");
                break;
            case R.id.nav_info:
                // The terms page is sent to Chrome only, through setPackage; when Chrome cannot
                // resolve the intent, a dialog shows the address instead.
                String url = "http://www.restaurantes.example/terminos_condiciones";
                Intent intent_info = new Intent(Intent.ACTION_VIEW);
                intent_info.addCategory(Intent.CATEGORY_BROWSABLE);
                intent_info.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent_info.setDataAndType(Uri.parse(url), "text/html");
                intent_info.setPackage("com.android.chrome");
                if (intent_info.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent_info);
                } else {
                    onCreateDialog("Visita la pagina", "http://www.restaurantes.example/terminos_condiciones");
                }
                break;
            default:
                if (InicioFragment == null)
                    InicioFragment = new InicioFragment();
                fragment = InicioFragment;
                break;
        }

        if (fragment != null) {
            item.setChecked(true);
            mTitle.setText(item.getTitle());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            ((DrawerLayout) findViewById(R.id.root_main)).closeDrawer(GravityCompat.START);
        }

        // Returns true for every item, so the tapped item counts as handled even when nothing was
        // checked.
        return true;
    }

    private void parseBundle(@NonNull Bundle bundle) {
        // The branches are tried in order and the first matching key wins, so an "Activity" extra
        // stops any later routing for this bundle.
        if (bundle.containsKey("Activity")) {
            // No screen is opened for an "Activity" extra.
        } else if (bundle.containsKey(NotificationBeaconModel.class.getName())) {

            // Cancela cualquier notificación con este id
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(20160701);

            Gson gson = new Gson();
            // The beacon arrives as JSON under its class-name key and is parsed with Gson.
            NotificationBeaconModel beacon = gson.fromJson(bundle.getString(NotificationBeaconModel.class.getName(), "{}"), NotificationBeaconModel.class);

            Log.d(TAG, "parseBundle() called with: beacon = [" + beacon + "]");

            // A PLATO beacon opens the restaurant in in-house mode on its menu tab, at the
            // beacon's plate and category. BIENVENIDA opens the restaurant page, and any other
            // type opens nothing.
            if (beacon.getTipo().equals("PLATO")) {
                new ToRestaurant(this, Modo.INTERNO)
                        .setFragment(MenuRestauranteFragment.class)
                        .setId(beacon.getRestaurante().getId())
                        .setExtraId(String.valueOf(beacon.getPlato()))
                        .setCategoria(String.valueOf(beacon.getCategoria()))
                        .start();
            } else if (beacon.getTipo().equals("BIENVENIDA")) {
                new ToRestaurant(this)
                        .setId(beacon.getRestaurante().getId())
                        .start();
            }

        } else if (bundle.containsKey("error")) {
            // A link the app doesn't know (see ParseUrl), shown once the screen is resumed.
            linkError = bundle.getString("error");
        } else if (Path.RESTAURANTE.name().equals(bundle.getString("path"))) {
            // An app link to a restaurant (see ParseUrl): its page, on the tab the link names,
            // at the link's item.
            ToRestaurant link = new ToRestaurant(this).setId(bundle.getString("restaurante_id")).setBundle(bundle);
            // Sets a tab only when the "Fragment" extra names one of these three classes and an
            // "_id" extra is present. For example, the coupons tab's class name with _id 42 opens
            // that tab with extra id 42, while an unknown name opens the restaurant without a tab.
            for (Class tab : new Class[] {MenuRestauranteFragment.class, CuponesRestauranteFragment.class, EventosRestauranteFragment.class}) {
                if (tab.getName().equals(bundle.getString("Fragment")) && bundle.containsKey("_id"))
                    link.setFragment(tab).setExtraId(bundle.getString("_id"));
            }
            link.start();
        } else if (bundle.containsKey("Fragment") && bundle.getString("Fragment", "").equals(RestaurantesFragment.class.getName())) {
            // Reuses the cached list fragment; linkRestaurantes stops the next onResume from
            // swapping it for home.
            if (RestaurantesFragment == null)
                RestaurantesFragment = new RestaurantesFragment();
            mTitle.setText(R.string.menu_restaurants);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, RestaurantesFragment).commit();
            linkRestaurantes = true;
        }
    }

    /**
     * Opens the installed app for a package or, when it has no launch intent, its store page
     * through a market URI. NEW_TASK is added either way, and if no activity can take the intent
     * the failure is only logged.
     */
    public void startNewApp(String packageName){
        Intent intent=this.getPackageManager().getLaunchIntentForPackage(packageName);
        if(intent==null){
            intent=new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id="+packageName));           }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startNewApp: no activity for " + packageName, e);
        }
    }

}

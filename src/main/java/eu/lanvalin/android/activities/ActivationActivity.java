/*
 * Lets the user unlock the full version, either by typing an activation code or by buying the
 * upgrade in-app, and shows which kind of activation is active. Confirming the code field starts a
 * JSONActivateTask. Its callback parses the returned user JSON, stores it through ActivationHelper
 * and may download a customer logo before reporting success. A failed request with an empty code
 * field deactivates instead. The purchase button starts the billing flow, and onBillingUpdate
 * rereads the stored activation state. After either result, a restart dialog returns the user to
 * SplashActivity, and init refreshes the screen.
 */
package eu.lanvalin.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import eu.lanvalin.android.BaseApplication;
import eu.lanvalin.android.BaseLogger;
import eu.lanvalin.android.R;
import eu.lanvalin.android.billing.BillingUpdateListener;
import eu.lanvalin.android.billing.NewBillingHelper;
import eu.lanvalin.android.classes.ImageDownloader;
import eu.lanvalin.android.classes.JSONActivateTask;
import eu.lanvalin.android.helper.ActivationHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the purchase button and as the billing listener that receives
 * purchase results.
 */
public class ActivationActivity extends Activity implements View.OnClickListener,
        BillingUpdateListener {

    /**
     * Selects the restart dialog text. showRestartDialog treats any value other than
     * RESTART_DEACTIVATION as an activation.
     */
    private static final int RESTART_DEACTIVATION = 1;
    private static final int RESTART_ACTIVATION = 2;

    private ImageView activateCheckMark;
    private EditText codeText;
    private CheckBox cbShowCode;
    private Button ibtnInnAppPurchase;
    private FrameLayout llActivatedByInAppPurchase;
    private LinearLayout llInappPurchase;
    private LinearLayout llUserInfos;
    private TextView userInfos;
    private ProgressDialog progress;
    /**
     * Created when the field is initialized and given this activity, so that purchase results come
     * back through onBillingUpdate.
     */
    private NewBillingHelper billingHelper = NewBillingHelper
            .getInstance(BaseApplication.getInstance(), this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Google analytics
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Google analytics
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Looks up the views and attaches the listeners, then chooses which panel to show. It runs
     * again after each activation or deactivation to refresh the price text, the prefilled code
     * and the panel visibility.
     */
    public void init() {
        codeText = (EditText) findViewById(R.id.activateCodeText);
        cbShowCode = (CheckBox) findViewById(R.id.activationShowCodeCb);
        ibtnInnAppPurchase = (Button) findViewById(R.id.btn_activity_activate_in_app_purchase_button);
        TextView tvInAppPurchase = (TextView) findViewById(R.id.activity_activate_in_app_purchase_info);
        String price = billingHelper.getFullVersionPrice();

        // Fallback price when the store price is not yet known
        if (price == null) {
            price = "0,89 €";
        }

        // Puts the store price, or the fallback price, into the button text and the title text
        // through format placeholders in the string resources.
        ibtnInnAppPurchase.setText(String.format(getString(R.string.activationIAButtonBuy), price));
        tvInAppPurchase.setText(String.format(getString(R.string.activationIATitle), price));
        activateCheckMark = (ImageView) findViewById(R.id.activateCheckMark);
        userInfos = (TextView) findViewById(R.id.tvUserInfos);
        llInappPurchase = (LinearLayout) findViewById(R.id.llIappPurchase);
        llUserInfos = (LinearLayout) findViewById(R.id.llUserInfos);
        llActivatedByInAppPurchase = (FrameLayout) findViewById(R.id.llActivatedByInAppPurchase);

        ibtnInnAppPurchase.setOnClickListener(this);

        // Prefills the field with the stored code only when some activation is recorded, so it
        // starts empty on a fresh install.
        if (ActivationHelper.isActivated(getApplicationContext())) {
            codeText.setText(ActivationHelper.getCode(getApplicationContext()));
        }

        progress = new ProgressDialog(this);

        // Shows the code as plain text while the box is checked and masks it as a password
        // otherwise.
        cbShowCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    codeText.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    codeText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });

        // Any editor action starts activation, whatever its actionId. Returning true consumes the
        // event.
        codeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                progress.setTitle(getResources().getString(R.string.activationProgressTitle));
                progress.setMessage(getResources().getString(R.string.activationProgressMessage));

                // The dialog is not cancelable, so it stays up until a result handler calls
                // dismiss.
                progress.setCancelable(false);
                progress.show();
                activate(codeText.getText().toString());
                return true;
            }
        });

        showActivationControls();

    }

    /**
     * Code activation takes precedence: if both flags are set, the user info panel is shown and
     * the purchase state is ignored. If neither flag is set, the purchase panel appears.
     */
    private void showActivationControls() {
        boolean isActivatedByCode = ActivationHelper.isActivatedByCode(getApplicationContext());
        boolean isActivatedByInAppPurchase = ActivationHelper
                .isActivatedByInAppPurchase(getApplicationContext());

        if (isActivatedByCode) {
            userInfos.setText(buildUserInfos());
            showUserInfo();

        } else if (isActivatedByInAppPurchase) {

            showActivatedByInAppPurchase();

        } else {

            showInAppPurchaseControl();

        }

    }

    /**
     * Each of the three show methods makes exactly one panel visible and hides the other two.
     */
    private void showInAppPurchaseControl() {
        llUserInfos.setVisibility(View.GONE);
        llActivatedByInAppPurchase.setVisibility(View.GONE);
        llInappPurchase.setVisibility(View.VISIBLE);
    }

    private void showUserInfo() {
        llActivatedByInAppPurchase.setVisibility(View.GONE);
        llInappPurchase.setVisibility(View.GONE);
        llUserInfos.setVisibility(View.VISIBLE);
    }

    private void showActivatedByInAppPurchase() {
        llActivatedByInAppPurchase.setVisibility(View.VISIBLE);
        llInappPurchase.setVisibility(View.GONE);
        llUserInfos.setVisibility(View.GONE);
    }

    /**
     * Builds a non-cancelable dialog whose only way out is the Ok button, which forces the
     * restart.
     */
    public void showRestartDialog(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (type == RESTART_DEACTIVATION) {
            builder.setTitle(getResources().getString(R.string.deactivationRestartDialogTitle));
            builder.setMessage(getResources().getString(R.string.deactivationRestartDialogMessage));
        } else {
            builder.setTitle(getResources().getString(R.string.activationRestartDialogTitle));
            builder.setMessage(getResources().getString(R.string.activationRestartDialogMessage));
        }

        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishes this screen and starts SplashActivity, so the app starts again under
                // the new activation state.
                Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                ActivationActivity.this.finish();
                startActivity(i);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void activate(String code) {
        // Runs asynchronously. The response is delivered to activationListener.
        new JSONActivateTask(code, getApplicationContext(), activationListener).execute();
    }

    /**
     * Replaces all stored activation data with the fields of the server's user object. A missing
     * key is stored as null rather than stopping the save. It always returns true.
     */
    private boolean saveActicate(JSONObject jUser) {
        // Clears first so that fields from an earlier activation do not survive when the new
        // response lacks them.
        ActivationHelper.clear(getApplicationContext());

        String firstname = null;
        try {
            firstname = jUser.getString("firstname");
        } catch (JSONException e) {
        }

        String lastname = null;
        try {
            lastname = jUser.getString("lastname");
        } catch (JSONException e) {
        }

        String code = null;
        try {
            code = jUser.getString("code");
        } catch (JSONException e) {
        }

        // Keeps the whole user object as raw JSON, so that buildUserInfos can later read address
        // fields that are not stored separately.
        ActivationHelper.setPersonJson(getApplicationContext(), jUser.toString());
        ActivationHelper.setActivatedByCode(getApplicationContext(), true);
        ActivationHelper.setFirstName(getApplicationContext(), firstname);
        ActivationHelper.setLastName(getApplicationContext(), lastname);
        ActivationHelper.setCode(getApplicationContext(), code);

        JSONObject jCompany = null;
        String customername = null;
        String logourl = null;
        // If the nested customer object is missing, both the customer name and the logo URL stay
        // null.
        try {
            jCompany = jUser.getJSONObject("customer");
            try {
                customername = jCompany.getString("customername");
            } catch (JSONException e) {
            }

            try {
                logourl = jCompany.getString("logo");
            } catch (JSONException e) {
            }

        } catch (JSONException e) {
        }
        ActivationHelper.setCustomerName(getApplicationContext(), customername);

        // Downloads only URLs longer than one character. For example, "" or "x" skips the
        // download, clears the stored logo and reports success at once.
        if (logourl != null && logourl.length() > 1) {
            // Writes the logo as logo.png in the app's private files directory. Completion is
            // reported through downloadListener.
            File outputFile = new File(getApplicationContext().getFilesDir(), "logo.png");
            ImageDownloader logoDownloader = new ImageDownloader(logourl, outputFile,
                    getApplicationContext(), downloadListener);
            logoDownloader.execute((Void) null);
        } else {
            ActivationHelper.setLogo(getApplicationContext(), null);
            activationWasSuccesful();
        }

        return true;
    }

    // Listener for the activation result
    private JSONActivateTask.OnActivationCompleted activationListener = new JSONActivateTask.OnActivationCompleted() {

        @Override
        public void onActivationCompleted(String jsonStr, boolean wasSuccessful) {

            // On success, the raw response string is parsed here. saveActicate then finishes
            // activation, either directly or after the logo download.
            if (wasSuccessful) {
                JSONObject jUser;
                try {
                    jUser = new JSONObject(jsonStr);
                    saveActicate(jUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                progress.dismiss();
                activateCheckMark.setImageDrawable(getResources().getDrawable(
                        R.drawable.checkmarkfalse));
                // An empty code means the user wants to deactivate
                if (codeText.getText() == null || codeText.getText().length() <= 0) {
                    ActivationHelper.deactivate(getApplicationContext());
                    deactivationWasSuccesful();
                }

            }
        }
    };

    private ImageDownloader.OnLogoDownloadCompleted downloadListener = new ImageDownloader.OnLogoDownloadCompleted() {

        @Override
        public void onLogoDownloadComplete(boolean successful) {
            // Success is reported only when the download succeeds.
            if (successful) {
                activationWasSuccesful();
            }
        }
    };

    /**
     * Dismisses the progress dialog, shows the green check mark and asks for a restart. init then
     * redraws the panels from the newly stored state.
     */
    private void activationWasSuccesful() {
        progress.dismiss();
        activateCheckMark.setImageDrawable(getResources().getDrawable(R.drawable.checkmarktrue));
        showRestartDialog(RESTART_ACTIVATION);
        init();
    }

    public void deactivationWasSuccesful() {
        progress.dismiss();
        activateCheckMark.setImageDrawable(getResources().getDrawable(R.drawable.checkmarkfalse));
        showRestartDialog(RESTART_DEACTIVATION);
        init();
    }

    @Override
    public void onClick(View v) {
        // Only the purchase button is wired to this listener in init, so it is the only view
        // handled.
        if (v == ibtnInnAppPurchase) {
            billingHelper.launchPurchaseFlow(this);
        }

    }

    @Override
    public void onBillingUpdate() {
        // The callback passes no result, so the outcome is read from the activation flag stored
        // through ActivationHelper.
        if (ActivationHelper.isActivatedByInAppPurchase(getApplicationContext())) {
            BaseLogger.e("Purchase is premium upgrade. Congratulating user.");
            activationWasSuccesful();
        } else {
            BaseLogger.e("Error purchasing");
            // After a failed purchase, the panels are redrawn from the stored flags without a
            // restart dialog.
            showActivationControls();
        }

    }

    /**
     * Builds the text for the user info panel from the stored user JSON and customer name. The
     * layout is "firstname lastname", then the customer name, then "street housenumber", then the
     * zip. Each key is read in its own try block, so a missing key drops only that piece and
     * prints a stack trace.
     */
    public String buildUserInfos() {
        String customername = ActivationHelper.getCustomerName(getApplicationContext());

        StringBuilder infos = new StringBuilder();

        JSONObject jUser = null;
        try {
            jUser = new JSONObject(ActivationHelper.getPersonJson(getApplicationContext()));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            if (jUser.getString("firstname") != null) {
                infos.append(jUser.getString("firstname") + " ");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            if (jUser.getString("lastname") != null) {
                infos.append(jUser.getString("lastname") + "\n");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        infos.append(customername + "\n");

        try {
            infos.append(jUser.get("street") + " ");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            infos.append(jUser.get("housenumber") + "\n");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            infos.append(jUser.get("zip"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return infos.toString();
    }

}

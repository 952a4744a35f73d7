/*
 * Splash screen that holds the user until five startup steps have each reported done: the JSON
 * data reload, the user agreement, consent, content preferences and the splash animation. Each
 * step has its own Boolean LiveData that is posted true when the step ends. A MediatorLiveData
 * adds one character for every true value, and when the count reaches five it runs the compilation
 * step and then opens the tutorial or the main screen. The agreement, consent and preference steps
 * run as a chain: closing the agreement starts the consent request, and its callback marks consent
 * done and shows the preferences fragment, which ends through finishPreferences. The data reload
 * and the animation run alongside that chain.
 */
package com.jalvivo.minecraft.modboss.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.ads.AdMobManager;
import com.jalvivo.minecraft.modboss.dialogs.UserAgreementDialog;
import com.jalvivo.minecraft.modboss.fragment.FragmentPreferences;
import com.jalvivo.minecraft.modboss.manager.BillingManager;
import com.jalvivo.minecraft.modboss.manager.ContentPreferenceManager;
import com.jalvivo.minecraft.modboss.manager.FirebaseUserPropertiesManager;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;
import com.jalvivo.minecraft.modboss.util.ConsentDialogManager;
import com.jalvivo.minecraft.modboss.util.compilation.CompilationManager;
import com.jalvivo.minecraft.modboss.workmanagers.PrepareDataManager;

/**
 * Implements the agreement dialog's callback so that the dialog can hand control back here once it
 * is closed.
 */
public class ActivityLoading extends AppCompatActivity implements UserAgreementDialog.InterfaceUserAgreementDialog {

    LottieAnimationView mAnim;

    /**
     * There is one flag per startup step, and each starts false. All five are sources of
     * mediatorLiveData, so the steps may finish in any order.
     */
    private MutableLiveData<Boolean> reloadJsonStepFinished;
    private MutableLiveData<Boolean> ageStepFinished;
    private MutableLiveData<Boolean> consentStepFinished;
    private MutableLiveData<Boolean> prefStepFinished;
    private MutableLiveData<Boolean> animStepFinished;

    /**
     * Holds one character per finished step. Only its length decides when to leave the screen, not
     * which steps finished.
     */
    private MediatorLiveData<String> mediatorLiveData;

    /**
     * Assigned only when showPreferences adds the fragment, so finishPreferences can tell whether
     * there is anything to remove.
     */
    FragmentPreferences fragmentPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        init();
        initServices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionManager.getInstance().setCurrentScreen(this, "ActivityLoading", "");
    }

    private void init() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // initUI runs before initLiveData, but its listener reads animStepFinished only when the
        // animation ends, which is after initLiveData has assigned it. initLiveData must come
        // before initDialogs, because initDialogs may post ageStepFinished at once.
        initUI();
        initLiveData();
        initDialogs();

        SessionManager.getInstance().init(this);
        SubscriptionManager.getInstance();

        PrepareDataManager prepareDataManager = new PrepareDataManager(this);
        // Only a finished state marks this step done; updates in any other state are ignored.
        prepareDataManager.reloadJsonData()
                .observe(this, info -> {
                    if (info.getState().isFinished()) {
                        reloadJsonStepFinished.postValue(true);
                    }
                });
    }

    private void initServices() {
        AdMobManager.initialize(this);
        BillingManager.getInstance();
        FirebaseUserPropertiesManager.getInstance().appLaunched(this);
    }

    private void initDialogs() {
        // If the agreement was already accepted, the age step is marked done and the consent
        // request starts at once. Otherwise the dialog is shown, and onUserAgreementDialogClosed
        // continues the chain.
        if (!UserAgreementDialog.isUserAgreementDialogPref()) {
            UserAgreementDialog.getInstance().onShow(this);
        }
        else{
            ageStepFinished.postValue(true);
            showConsentDialog();
        }
    }

    private void initLiveData() {
        reloadJsonStepFinished = new MutableLiveData<>(false);
        ageStepFinished = new MutableLiveData<>(false);
        consentStepFinished = new MutableLiveData<>(false);
        prefStepFinished = new MutableLiveData<>(false);
        animStepFinished = new MutableLiveData<>(false);
        mediatorLiveData = new MediatorLiveData<>();
        // Starts empty so that each append adds exactly one character. Without it, the first
        // append would concatenate onto null.
        mediatorLiveData.setValue("");

        // Each source appends one "f" on a true value. False values add nothing, including the
        // initial false that each flag delivers when it is added.
        mediatorLiveData.addSource(reloadJsonStepFinished, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean b) {
                if(b){
                    mediatorLiveData.setValue(mediatorLiveData.getValue() + "f");
                }
            }
        });
        mediatorLiveData.addSource(ageStepFinished, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean b) {
                if(b){
                    mediatorLiveData.setValue(mediatorLiveData.getValue() + "f");
                }
            }
        });
        mediatorLiveData.addSource(consentStepFinished, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean b) {
                if(b){
                    mediatorLiveData.setValue(mediatorLiveData.getValue() + "f");
                }
            }
        });
        mediatorLiveData.addSource(prefStepFinished, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean b) {
                if(b){
                    mediatorLiveData.setValue(mediatorLiveData.getValue() + "f");
                }
            }
        });
        mediatorLiveData.addSource(animStepFinished, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean b) {
                if(b){
                    mediatorLiveData.setValue(mediatorLiveData.getValue() + "f");
                }
            }
        });
        // Fires first with the empty start value, which does not match. Example: data, agreement,
        // consent, preferences and animation each post true once, giving "fffff" and starting
        // compilation. A step that posts true a second time makes the length six, which also
        // passes the check.
        mediatorLiveData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if(s.equalsIgnoreCase("fffff") || s.length() > 5) {
                    // openMainActivity is passed to generate as its completion callback, so the
                    // next screen opens only from there.
                    CompilationManager.getInstance()
                            .generate(ActivityLoading.this, () -> openMainActivity());
                }
            }
        });
    }

    private void initUI() {
        mAnim = findViewById(R.id.ivSplashAnim);
        // Only the end of playback counts. Start, cancel and repeat do nothing, so a cancelled
        // animation never finishes its step.
        mAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animStepFinished.postValue(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnim.playAnimation();
    }

    /**
     * Left empty so that back cannot leave the splash screen while the steps are still running.
     */
    @Override
    public void onBackPressed() {

    }

    private void openMainActivity() {
        // The missing key defaults to false, so a first launch goes to the tutorial.
        boolean tutorialCompleted = SharedPreferencesManager.getInstance().getBoolean(getString(R.string.tutorial_completed_prefs_key), false);
        // Incoming extras are forwarded to the next screen, with an empty Bundle used when none
        // were sent.
        Bundle b = getIntent().getExtras();
        if (b == null) {
            b = new Bundle();
        }

        Intent intent;
        if (!tutorialCompleted) {
            intent = new Intent(ActivityLoading.this, ActivityTutorial.class);
        } else {
            intent = new Intent(ActivityLoading.this, ActivityMain.class);
            // ActivityMain shows the paywall when this extra is false or absent, so this branch
            // always leads to the paywall.
            b.putBoolean("tutorial", false);
        }

        intent.putExtras(b);
        startActivity(intent);
    }

    private void showConsentDialog() {
        ConsentDialogManager consentDialogManager = new ConsentDialogManager(this);
        // The callback continues the chain to onConsent once the consent request reports back.
        consentDialogManager.getRequestConsentInfo(this, false, () -> {
            onConsent();
        });
    }

    private void onConsent(){
        // Consent is marked done before preferences are shown, so this step counts even when
        // preferences are skipped.
        consentStepFinished.postValue(true);
        showPreferences();
    }

    @Override
    public void onUserAgreementDialogClosed() {
        ageStepFinished.postValue(true);
        showConsentDialog();
    }

    private void showPreferences() {
        // A finishing activity never posts prefStepFinished here, so the mediator stays below
        // five.
        if (!isFinishing()) {
            // When preferences are already ready, or the fragment manager is destroyed and no
            // fragment can be added, the step is marked done at once so the count can still reach
            // five.
            if (!ContentPreferenceManager.preferencesReady()) {
                SessionManager.getInstance().watchPreferences();
                FragmentManager fm = getSupportFragmentManager();
                if (!fm.isDestroyed()) {
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_in_right);
                    fragmentPrefs = new FragmentPreferences();
                    transaction.replace(R.id.rootPrefs, fragmentPrefs);
                    transaction.commit();
                }
                else{
                    prefStepFinished.postValue(true);
                }

            }
            else{
                prefStepFinished.postValue(true);
            }
        }
    }

    /**
     * Removes the fragment if showPreferences added one, then marks the preference step done. The
     * step is posted even when no fragment was added.
     */
    public void finishPreferences(){
        if(fragmentPrefs != null){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fragmentPrefs);
            transaction.commit();
        }
        prefStepFinished.postValue(true);
    }

}

/*
 * Runs a four-step tutorial screen and then hands over to the main screen. init finds the views,
 * sets the animation to loop, and shows step one. Each press of the continue button raises
 * stepTutorial and calls the matching step method. Each step method swaps the animation, the
 * description and the button label, and colours one of the four step indicators green and the
 * other three light gray. The fifth press stores a completion flag in shared preferences, opens
 * ActivityMain with the incoming extras plus a "tutorial" flag, and closes this screen; the back
 * button is ignored.
 */
package com.jalvivo.minecraft.modboss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;

public class ActivityTutorial extends AppCompatActivity {

    private AppCompatTextView tvDescription;
    private AppCompatButton nextButton;
    private LottieAnimationView animTutorial;

    private View ivStepOne, ivStepTwo, ivStepThree, ivStepFour;

    /**
     * Names the step on screen: it starts at 1 because init shows step one directly, and it only
     * reaches 5 when the screen is being left. Values above 5 match no case in updateStep and do
     * nothing.
     */
    private byte stepTutorial = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // init must run after setContentView, because its findViewById calls only find views in
        // the inflated activity_tutorial layout.
        init();

        // analytics
        SessionManager.getInstance().setCurrentScreen(this, "ActivityTutorial", "");
        SessionManager.getInstance().watchTutorial();
    }

    private void init() {
        ivStepOne = findViewById(R.id.ivStepOne);
        ivStepTwo = findViewById(R.id.ivStepTwo);
        ivStepThree = findViewById(R.id.ivStepThree);
        ivStepFour = findViewById(R.id.ivStepFour);
        tvDescription = findViewById(R.id.tvDescription);
        nextButton = findViewById(R.id.btnContinue);
        // Every view access is null-checked here and in each step method, so a layout without one
        // of these ids still runs instead of crashing.
        if (nextButton != null) {
            nextButton.setOnClickListener(view -> updateStep());
        }
        animTutorial = findViewById(R.id.animTutorial);
        if (animTutorial != null) {
            // RESTART with INFINITE keeps each step's animation looping until the button is
            // pressed; setAnimation in the next step replaces the file while these settings stay.
            animTutorial.setRepeatMode(LottieDrawable.RESTART);
            animTutorial.setRepeatCount(LottieDrawable.INFINITE);
        }
        // Step one is shown here rather than through updateStep, because updateStep increments
        // first and its switch only handles 2 to 5.
        stepOne();
    }

    /**
     * Increments before switching, so the first press moves 1 to 2 and shows stepTwo, and the
     * fourth press moves 4 to 5 and leaves through startMainActivity.
     */
    private void updateStep() {
        stepTutorial ++;
        switch (stepTutorial) {
            case 2 -> stepTwo();
            case 3 -> stepThree();
            case 4 -> stepFour();
            case 5 -> startMainActivity();
        }
    }

    private void startMainActivity() {
        // The completion flag is stored before the main screen starts, and the tutorial closes
        // behind it.
        SharedPreferencesManager.getInstance().putBoolean(getString(R.string.tutorial_completed_prefs_key), true);
        Intent mainActivity = new Intent(ActivityTutorial.this, ActivityMain.class);

        // Reusing the incoming extras forwards whatever this screen was started with to
        // ActivityMain. getExtras is null when the launching intent had no extras, hence the fresh
        // Bundle.
        Bundle bundle = getIntent().getExtras();

        if(bundle == null) {
            bundle = new Bundle();
        }

        bundle.putBoolean("tutorial", true);

        mainActivity.putExtras(bundle);
        startActivity(mainActivity);
        // finish removes the tutorial from the back stack, so going back from ActivityMain does
        // not return here.
        finish();
    }

    /**
     * Each step method sets all four indicators rather than only the changed ones, so the single
     * green indicator is correct whatever step came before.
     */
    private void stepOne() {
        if (animTutorial != null) {
            animTutorial.setAnimation(R.raw.onb1);
            animTutorial.playAnimation();
        }
        if (tvDescription != null) {
            tvDescription.setText(R.string.tutorial_step_one_text);
        }
        if (nextButton != null) {
            nextButton.setText(R.string.tutorial_step_one_btn);
        }
        if (ivStepOne != null) {
            ivStepOne.setBackgroundColor(getColor(R.color.primary_green));
        }
        if (ivStepTwo != null) {
            ivStepTwo.setBackgroundColor(getColor(R.color.light_gray));
        }
        if (ivStepThree != null) {
            ivStepThree.setBackgroundColor(getColor(R.color.light_gray));
        }
        if (ivStepFour != null) {
            ivStepFour.setBackgroundColor(getColor(R.color.light_gray));
        }
    }

    private void stepTwo() {
        if (animTutorial != null) {
            animTutorial.setAnimation(R.raw.onb2);
            animTutorial.playAnimation();
        }
        if (tvDescription != null) {
            tvDescription.setText(R.string.tutorial_step_two_text);
        }
        if (nextButton != null) {
            nextButton.setText(R.string.tutorial_step_two_btn);
        }
        if (ivStepTwo != null) {
            ivStepTwo.setBackgroundColor(getColor(R.color.primary_green));
        }
        if (ivStepThree != null) {
            ivStepThree.setBackgroundColor(getColor(R.color.light_gray));
        }
        if (ivStepOne != null) {
            ivStepOne.setBackgroundColor(getColor(R.color.light_gray));
        }
        if (ivStepFour != null) {
            ivStepFour.setBackgroundColor(getColor(R.color.light_gray));
        }
    }

    private void stepThree() {
        if (animTutorial != null) {
            animTutorial.setAnimation(R.raw.onb3);
            animTutorial.playAnimation();
        }
        if (tvDescription != null) {
            tvDescription.setText(R.string.tutorial_step_three_text);
        }
        if (nextButton != null) {
            nextButton.setText(R.string.tutorial_step_three_btn);
        }
        if (ivStepThree != null) {
            ivStepThree.setBackgroundColor(getColor(R.color.primary_green));
        }
        if (ivStepTwo != null) {
            ivStepTwo.setBackgroundColor(getColor(R.color.light_gray));
        }
        if (ivStepOne != null) {
            ivStepOne.setBackgroundColor(getColor(R.color.light_gray));
        }
        if (ivStepFour != null) {
            ivStepFour.setBackgroundColor(getColor(R.color.light_gray));
        }
    }

    private void stepFour() {
        if (animTutorial != null) {
            animTutorial.setAnimation(R.raw.onb4);
            animTutorial.playAnimation();
        }
        if (tvDescription != null) {
            tvDescription.setText(R.string.tutorial_step_four_text);
        }
        if (nextButton != null) {
            nextButton.setText(R.string.tutorial_step_four_btn);
        }
        if (ivStepFour != null) {
            ivStepFour.setBackgroundColor(getColor(R.color.primary_green));
        }
        if (ivStepTwo != null) {
            ivStepTwo.setBackgroundColor(getColor(R.color.light_gray));
        }
        if (ivStepOne != null) {
            ivStepOne.setBackgroundColor(getColor(R.color.light_gray));
        }
        if (ivStepThree != null) {
            ivStepThree.setBackgroundColor(getColor(R.color.light_gray));
        }
    }

    /**
     * Empty on purpose: back is swallowed, so the screen is only left through the button's fifth
     * press.
     */
    @Override
    public void onBackPressed() { }

}

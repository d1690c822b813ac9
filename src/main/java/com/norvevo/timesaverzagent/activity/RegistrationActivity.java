/*
 * Runs a five-step sign-up wizard in a swipeable pager, resuming at the step saved in shared
 * preferences under agentRegistrationStep. Each page is a fragment held both in a list for the
 * adapter and in a typed field, and the adapter keeps the fields pointing at the fragments the
 * pager really shows. The Next button does not move the pager itself: it asks the current page's
 * fragment to validate, and goToNextScreen advances, first loading data for the skills or
 * working-details page when leaving the first or second step. currentScreen, updated on every page
 * change, is the shared index that both buttons and goToNextScreen read.
 */
package com.norvevo.timesaverzagent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.badoualy.stepperindicator.StepperIndicator;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.fragment.BankDetailsFragment;
import com.norvevo.timesaverzagent.fragment.DocumentDetailsFragment;
import com.norvevo.timesaverzagent.fragment.PersonalDetailsFragment;
import com.norvevo.timesaverzagent.fragment.SkillsFragment;
import com.norvevo.timesaverzagent.fragment.WorkingDetailsFragment;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class RegistrationActivity extends AppCompatActivity {

    /**
     * Screen name reported to Google Analytics when the activity is created.
     */
    private final static String SCREEN_NAME = "Signup";

    ViewPager viewPager;
    /**
     * Index of the page last selected in the pager; the buttons and goToNextScreen read it instead
     * of asking the pager. It starts at 0 and only onPageSelected changes it.
     */
    int currentScreen;

    PersonalDetailsFragment personalDetailsFragment;
    SkillsFragment skillsFragment;
    WorkingDetailsFragment workingDetailsFragment;
    DocumentDetailsFragment documentDetailsFragment;
    BankDetailsFragment bankDetailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.register));
            setSupportActionBar(toolbar);
        }
        // Saved step to resume at; 0 when nothing is stored, so a new agent starts on the personal
        // details page.
        int agentRegistrationStep = TimesaverzAgentSharedPrefs.getInstance().getInt("agentRegistrationStep", 0);

        final StepperIndicator stepperIndicator = (StepperIndicator) findViewById(R.id.step_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        Button nextBtn = (Button) findViewById(R.id.btn_cta_next);
        final Button backBtn = (Button) findViewById(R.id.btn_cta_back);

        stepperIndicator.setCurrentStep(agentRegistrationStep);

        personalDetailsFragment = new PersonalDetailsFragment();
        skillsFragment = new SkillsFragment();
        workingDetailsFragment = new WorkingDetailsFragment();
        documentDetailsFragment = new DocumentDetailsFragment();
        bankDetailsFragment = new BankDetailsFragment();

        // List order fixes page order (personal, skills, working, documents, bank), and it must
        // match the cases in instantiateItem and in the Next button's switch.
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(personalDetailsFragment);
        fragments.add(skillsFragment);
        fragments.add(workingDetailsFragment);
        fragments.add(documentDetailsFragment);
        fragments.add(bankDetailsFragment);

        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            // After recreation the pager shows the fragments the FragmentManager restored, not the
            // ones made above, so the fields are pointed at the fragment each page really shows.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                switch (position) {
                    case 0:
                        personalDetailsFragment = (PersonalDetailsFragment) fragment;
                        break;
                    case 1:
                        skillsFragment = (SkillsFragment) fragment;
                        break;
                    case 2:
                        workingDetailsFragment = (WorkingDetailsFragment) fragment;
                        break;
                    case 3:
                        documentDetailsFragment = (DocumentDetailsFragment) fragment;
                        break;
                    case 4:
                        bankDetailsFragment = (BankDetailsFragment) fragment;
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(fragmentPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Kept in step with the pager so Back and Next act on the visible page, whether it
                // was reached by swiping or by a button.
                currentScreen = position;

                stepperIndicator.setCurrentStep(position);

                // Back is hidden on the first page only; every later page shows both buttons.
                switch (position) {
                    case 0:
                        backBtn.setVisibility(View.GONE);
                        nextBtn.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        backBtn.setVisibility(View.VISIBLE);
                        nextBtn.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        backBtn.setVisibility(View.VISIBLE);
                        nextBtn.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        backBtn.setVisibility(View.VISIBLE);
                        nextBtn.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        backBtn.setVisibility(View.VISIBLE);
                        nextBtn.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        backBtn.setVisibility(View.VISIBLE);
                        nextBtn.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A limit of 4 keeps all five pages alive beside the current one, so every fragment is
        // instantiated, its field is set by instantiateItem, and entered data survives moving
        // between steps.
        viewPager.setOffscreenPageLimit(4);
        // Jumps to the saved step, e.g. a stored 2 opens the working details page; for a nonzero
        // step the change listener then sets currentScreen, the indicator and the buttons.
        viewPager.setCurrentItem(agentRegistrationStep);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page back with animation; onPageSelected then updates currentScreen.
                viewPager.setCurrentItem(currentScreen - 1, true);
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This switch only starts validation on the current page's fragment; moving on is
                // left to goToNextScreen.
                switch (currentScreen) {
                    case 0:
                        // When the field's fragment is not attached to the activity, validation is
                        // skipped and recreate() rebuilds the activity and its pages instead.
                        if (personalDetailsFragment.isAdded())
                            personalDetailsFragment.performValidationAndContinue();
                        else
                            recreate();

                        break;
                    case 1:
                        if (skillsFragment.isAdded())
                            skillsFragment.performValidationAndContinue();
                        else
                            recreate();

                        break;
                    case 2:
                        if (workingDetailsFragment.isAdded())
                            workingDetailsFragment.performValidationAndContinue();
                        else
                            recreate();

                        break;
                    case 3:
                        if (documentDetailsFragment.isAdded())
                            documentDetailsFragment.performValidationAndContinue();
                        else
                            recreate();

                        break;
                    case 4:
                        if (bankDetailsFragment.isAdded())
                            bankDetailsFragment.performValidationAndContinue();
                        else
                            recreate();

                        break;
                }
            }
        });
    }

    /**
     * Advances the pager one page from currentScreen with animation. Leaving step 0 first asks the
     * skills page to fetch its data, and leaving step 1 asks the working details page, so the next
     * page starts loading as it slides in; other steps just move. It depends on the fields set in
     * instantiateItem referring to the live fragments.
     */
    public void goToNextScreen() {
        if (currentScreen == 0) {
            skillsFragment.fetchSkillsData();
        } else if (currentScreen == 1) {
            workingDetailsFragment.fetchWorkingDetails();
        }

        viewPager.setCurrentItem(currentScreen + 1, true);
    }

    /**
     * Back asks for confirmation instead of leaving at once: Yes finishes the activity, while No
     * or cancelling the dialog stays on the current step.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getString(R.string.alert));
        alertDialog.setMessage(getString(R.string.sure_exit));
        alertDialog.setCancelable(true);

        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialogCreated = alertDialog.create();
        alertDialogCreated.show();
    }
}

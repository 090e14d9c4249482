/*
 * Reads the stored password record from DbHelper and opens the matching screen (pattern, classic
 * or calculator) to create, change or unlock a password. Each screen is opened for a result, from
 * the held activity or from a given fragment, with a request code that the caller's
 * onActivityResult must handle. Variants differ only in intent extras: "create_password" or
 * "extra_password", plus "extra_accept_back" for the back-allowed flows, and in their request
 * codes. Pattern unlock screens also receive the stored pattern from "key_pass" and the
 * invisible-mode preference. Nothing is launched for a record whose password is null or whose type
 * is outside 1 to 3.
 */
package com.teltato.gallery.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.teltato.gallery.ActivityCalculator;
import com.teltato.gallery.ActivityClassicPassword;
import com.teltato.gallery.ActivityLockPattern;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.model.ModelPassword;
import com.teltato.gallery.preference.BooleanPref;

public class PasswordManager {
    /**
     * Holds the manager last built by getInstance; it is replaced whenever a different activity
     * asks.
     */
    public static PasswordManager passwordManager = null;
    private DbHelper mDbHelper;
    /**
     * Used as the intent context for every launch and, in the non-fragment methods, as the
     * activity that receives the result.
     */
    private Activity activity;

    public PasswordManager(Activity activity) {
        this.activity = activity;
        this.mDbHelper = DbHelper.getInstance(activity);
    }

    /**
     * The cached manager is rebuilt for a call from another activity, so its screens start from,
     * and answer to, the caller.
     */
    public static PasswordManager getInstance(Activity activity) {
        // Activities are compared by identity, so a recreated instance of the same activity class
        // also gets a new manager.
        if (passwordManager == null || passwordManager.activity != activity) {
            synchronized (PasswordManager.class) {
                passwordManager = new PasswordManager(activity);
            }
        }
        return passwordManager;
    }

    /**
     * Precondition: a password record must exist, since getType is called on it without a null
     * check. The create screen opened is the one for the stored type.
     */
    public void resetPassword() {
        ModelPassword modelPassword = mDbHelper.getPassword();
        setUpPassWord(modelPassword.getType());

    }

    // Password types: 1 = pattern, 2 = classic, 3 = calculator
    public void checkSetupOrUnlockPass() {
        // With no record yet, first-time setup always starts with the pattern screen.
        ModelPassword modelPassword = mDbHelper.getPassword();
        if (modelPassword == null) {
            setUpPassWord(1);
        } else {
            if (modelPassword.getmPassword() != null && modelPassword.getType() == 1) {
                startUnlockPattern();
            } else if (modelPassword.getmPassword() != null
                    && modelPassword.getType() == 2) {
                startUnlockClassic();
            } else if (modelPassword.getmPassword()!=null&& modelPassword.getType() == 3){
                startUnlockCalculator();
            }
        }

    }

    /**
     * Only types 1 and 2 are handled here; a type 3 record launches nothing from this method.
     */
    public void checkSetupOrUnlockPassFragment(Fragment fragment) {
        ModelPassword modelPassword = mDbHelper.getPassword();
        if (modelPassword == null) {
            setUpPassWordFragment(fragment, 1);
        } else {
            if (modelPassword.getmPassword() != null
                    && modelPassword.getType() == 1) {
                startUnlockPatternFragment(fragment);
            } else if (modelPassword.getmPassword() != null
                    && modelPassword.getType() == 2) {
                startUnlockClassicFragment(fragment);
            }
        }

    }

    /**
     * startActivityFromFragment sends the result to the fragment's onActivityResult. Any type
     * other than 1 or 2 opens the calculator, which here shares request code 5 with the classic
     * screen.
     */
    public void setUpPassWordFragment(Fragment fragment, int type_password) {
        if (type_password == 1) {
            Intent intent = new Intent(
                    ActivityLockPattern.ACTION_CREATE_PATTERN, null, activity,
                    ActivityLockPattern.class);
            fragment.getActivity().startActivityFromFragment(fragment, intent, 6);
        } else if (type_password == 2) {
            Intent intent = new Intent(activity, ActivityClassicPassword.class);
            intent.putExtra("create_password", true);
            fragment.getActivity().startActivityFromFragment(fragment, intent, 5);
        } else {
            Intent intent = new Intent(activity, ActivityCalculator.class);
            intent.putExtra("create_password", true);
            fragment.getActivity().startActivityFromFragment(fragment, intent, 5);
        }
    }

    public void startUnlockPatternFragment(Fragment fragment) {
        Intent intent = new Intent(
                ActivityLockPattern.ACTION_COMPARE_PATTERN, null, activity,
                ActivityLockPattern.class);
        // Precondition: "key_pass" must hold a value, because toCharArray is called on it
        // directly. The pattern is passed as a char array for the screen to compare against.
        String strPassword = mDbHelper.getValue("key_pass");
        char[] patternDefinition = strPassword.toCharArray();

        intent.putExtra(ActivityLockPattern.EXTRA_PATTERN, patternDefinition);
        // Invisible mode defaults to false when the preference was never set.
        intent.putExtra(
                ActivityLockPattern.EXTRA_PATTERN_INVISIBLE,
                BooleanPref.getPreference(activity, "invisibleMode", false));
        fragment.getActivity().startActivityFromFragment(  fragment, intent, 8);
    }

    public void startUnlockClassicFragment(Fragment fragment) {
        Intent intent = new Intent(activity, ActivityClassicPassword.class);
        // Unlike the pattern screen, the classic and calculator screens are given no stored
        // password in the intent, only the flag.
        intent.putExtra("extra_password", true);
        fragment.getActivity().startActivityFromFragment( fragment,intent,7);
    }
    public void startUnlockCalculatorFragment(Fragment fragment){
        Intent intent = new Intent(activity, ActivityCalculator.class);
        intent.putExtra("extra_password", true);
        fragment.getActivity().startActivityFromFragment( fragment,intent,7);
    }

    /**
     * Request codes are 6 for pattern, 5 for classic and 25 for calculator. The else branch covers
     * type 3 and any other value.
     */
    public void setUpPassWord(int type_password) {
        if (type_password == 1) {
            Intent intent = new Intent(
                    ActivityLockPattern.ACTION_CREATE_PATTERN, null, activity,
                    ActivityLockPattern.class);
            activity.startActivityForResult(intent, 6);
        } else if (type_password == 2){
            Intent intent = new Intent(activity, ActivityClassicPassword.class);
            intent.putExtra("create_password", true);
            activity.startActivityForResult(intent, 5);
        }else {
            Intent intent = new Intent(activity, ActivityCalculator.class);
            intent.putExtra("create_password", true);
            activity.startActivityForResult(intent, 25);
        }
    }

    /**
     * This opens the same screens with the same request codes as setUpPassWord; the only
     * difference is the "extra_accept_back" flag.
     */
    public void setUpPassWordAcceptBack(int type_password) {
        if (type_password == 1) {
            Intent intent = new Intent(
                    ActivityLockPattern.ACTION_CREATE_PATTERN, null, activity,
                    ActivityLockPattern.class);
            intent.putExtra("extra_accept_back", true);
            activity.startActivityForResult(intent, 6);
        } else if (type_password == 2){
            Intent intent = new Intent(activity, ActivityClassicPassword.class);
            intent.putExtra("create_password", true);
            intent.putExtra("extra_accept_back", true);
            activity.startActivityForResult(intent, 5);
        }else {
            Intent intent = new Intent(activity, ActivityCalculator.class);
            intent.putExtra("create_password", true);
            intent.putExtra("extra_accept_back", true);
            activity.startActivityForResult(intent, 25);
        }
    }
    /**
     * Change uses codes 17, 18 and 28, distinct from first setup (6, 5, 25), so the caller's
     * result handler can tell a change apart from a setup.
     */
    public void setUpChangePassWordAcceptBack(int type_password){
        if (type_password == 1) {
            Intent intent = new Intent(
                    ActivityLockPattern.ACTION_CREATE_PATTERN, null, activity,
                    ActivityLockPattern.class);
            intent.putExtra("extra_accept_back", true);
            activity.startActivityForResult(intent, 17);
        } else if (type_password == 2){
            Intent intent = new Intent(activity, ActivityClassicPassword.class);
            intent.putExtra("create_password", true);
            intent.putExtra("extra_accept_back", true);
            activity.startActivityForResult(intent, 18);
        }else {
            Intent intent = new Intent(activity, ActivityCalculator.class);
            intent.putExtra("create_password", true);
            intent.putExtra("extra_accept_back", true);
            activity.startActivityForResult(intent, 28);
        }
    }

    /**
     * The pattern unlock screen returns under code 8, the same code the back-allowed variant uses.
     */
    public void startUnlockPattern() {
        Intent intent = new Intent(
                ActivityLockPattern.ACTION_COMPARE_PATTERN, null, activity,
                ActivityLockPattern.class);
        String strPassword = mDbHelper.getValue("key_pass");
        char[] patternDefinition = strPassword.toCharArray();

        intent.putExtra(ActivityLockPattern.EXTRA_PATTERN, patternDefinition);
        intent.putExtra(
                ActivityLockPattern.EXTRA_PATTERN_INVISIBLE,
                BooleanPref.getPreference(activity, "invisibleMode", false));
        activity.startActivityForResult(intent, 8);

    }

    public void startUnlockClassic() {
        Intent intent = new Intent(activity, ActivityClassicPassword.class);
        intent.putExtra("extra_password", true);
        activity.startActivityForResult(intent, 7);
    }
    /**
     * The calculator unlock screen uses code 26, while the classic one uses 7.
     */
    public void startUnlockCalculator(){
        Intent intent = new Intent(activity, ActivityCalculator.class);
        intent.putExtra("extra_password", true);
        activity.startActivityForResult(intent, 26);
    }

    /**
     * This dispatches like checkSetupOrUnlockPass but uses the back-allowed variants. With no
     * record, it starts pattern setup that also allows back.
     */
    public void checkSetupOrUnlockPassAcceptBack() {
        ModelPassword modelPassword = mDbHelper.getPassword();
        if (modelPassword == null) {
            setUpPassWordAcceptBack(1);
        } else {
            if (modelPassword.getmPassword() != null
                    && modelPassword.getType() == 1) {
                startUnlockPatternAcceptBack();
            } else if (modelPassword.getmPassword() != null
                    && modelPassword.getType() == 2) {
                startUnlockClassicAcceptBack();
            }else if (modelPassword.getmPassword()!=null&& modelPassword.getType() == 3){
                startUnlockCalculatorAcceptBack();
            }
        }

    }

    public void startUnlockPatternAcceptBack() {
        Intent intent = new Intent(
                ActivityLockPattern.ACTION_COMPARE_PATTERN, null, activity,
                ActivityLockPattern.class);
        String strPassword = mDbHelper.getValue("key_pass");
        char[] patternDefinition = strPassword.toCharArray();

        intent.putExtra(ActivityLockPattern.EXTRA_PATTERN, patternDefinition);
        intent.putExtra("extra_accept_back", true);
        intent.putExtra(
                ActivityLockPattern.EXTRA_PATTERN_INVISIBLE,
                BooleanPref.getPreference(activity, "invisibleMode", false));
        activity.startActivityForResult(intent, 8);
    }

    public void startUnlockClassicAcceptBack() {
        Intent intent = new Intent(activity, ActivityClassicPassword.class);
        intent.putExtra("extra_password", true);
        intent.putExtra("extra_accept_back", true);
        activity.startActivityForResult(intent, 7);
    }
    public void startUnlockCalculatorAcceptBack(){
        Intent intent = new Intent(activity, ActivityCalculator.class);
        intent.putExtra("extra_password", true);
        intent.putExtra("extra_accept_back", true);
        activity.startActivityForResult(intent, 26);
    }

    /****
     * for HideHiddenGallery : allowed Back
     ****/
    public void checkSetupOrUnlockAcceptBackHideHiddenGallery() {
        // Unlike the other dispatchers, this one has no check for a missing record, so a stored
        // password record is a precondition. Its codes (22 pattern, 21 classic, 27 calculator) are
        // kept apart from the normal unlock codes 8, 7 and 26.
        ModelPassword modelPassword = mDbHelper.getPassword();
        if (modelPassword.getmPassword() != null
                && modelPassword.getType() == 1) {
            startUnlockPatternAcceptBackHideHiddenGallery();
        } else if (modelPassword.getmPassword() != null
                && modelPassword.getType() == 2) {
            startUnlockClassicAcceptBackHideHiddenGallery();
        }else if (modelPassword.getmPassword()!=null&& modelPassword.getType() == 3){
            startUnlockCalculatorAcceptBackHideHiddenGallery();
        }

    }

    public void startUnlockPatternAcceptBackHideHiddenGallery() {
        Intent intent = new Intent(
                ActivityLockPattern.ACTION_COMPARE_PATTERN, null, activity,
                ActivityLockPattern.class);
        String strPassword = mDbHelper.getValue("key_pass");
        char[] patternDefinition = strPassword.toCharArray();

        intent.putExtra(ActivityLockPattern.EXTRA_PATTERN, patternDefinition);
        intent.putExtra("extra_accept_back", true);
        intent.putExtra(
                ActivityLockPattern.EXTRA_PATTERN_INVISIBLE,
                BooleanPref.getPreference(activity, "invisibleMode", false));
        // Code 22 lets the result handler tell this unlock apart from the ordinary pattern unlock
        // under 8.
        activity.startActivityForResult(intent,
                22);
    }

    public void startUnlockClassicAcceptBackHideHiddenGallery() {
        Intent intent = new Intent(activity, ActivityClassicPassword.class);
        intent.putExtra("extra_password", true);
        intent.putExtra("extra_accept_back", true);
        activity.startActivityForResult(intent,
                21);
    }
    public void startUnlockCalculatorAcceptBackHideHiddenGallery(){
        Intent intent = new Intent(activity, ActivityCalculator.class);
        intent.putExtra("extra_password", true);
        intent.putExtra("extra_accept_back", true);
        activity.startActivityForResult(intent,
                27);
    }
}

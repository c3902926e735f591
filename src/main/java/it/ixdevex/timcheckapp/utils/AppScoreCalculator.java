/*
 * Scores how risky an installed app's requested permissions are and returns the result in a
 * FlagHolder. calculate stores its arguments in static fields, and reset starts a recursive state
 * machine in nextStep that loads the permissions, picks a weight from three groups of permission
 * checks, adds a log-based term per permission and normalizes the sum. All state, including the
 * returned holder, is static and shared, so calls must not overlap and each call resets the holder
 * returned by the previous one. Protection data comes through AppUtils: platform PermissionInfo
 * for signature permissions, named array resources in the given package for the rest.
 */
package it.ixdevex.timcheckapp.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.text.TextUtils;

import log.timber.Logger;

import it.ixdevex.timcheckapp.bean.FlagHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppScoreCalculator {

  /**
   * The checks can stop early: a leakage weight of 1.5 or 2 jumps straight to the formula, a
   * spoofing weight of 1.5 skips the configuration check, and an app with no requested permissions
   * goes from READ_PERMISSIONS to END with count 0.
   */
  private enum ScoreState {
    START,
    READ_PERMISSIONS,
    CHECK_INFO_LEAKAGE,
    CHECK_SPOOFING_FISHING,
    CHECK_CONFIG_STATUS_CHANGES,
    CALCULATE_FORMULA_CONSIDERING_PROTECTION_LEVEL,
    EXEC_NORMALIZZAZIONE,
    END
  }

  private static Context appContext;
  private static PackageInfo packageInfo;
  private static String resourcePackage;
  private static ScoreState mCurrentState;

  /**
   * Filled by loadPermissions from the package's requested permissions and read by every check and
   * by the formula.
   */
  private static List<String> permissions = new ArrayList<>();
  private static int score = 0;

  /**
   * Set by the check states and read by calculateFormula, which also overwrites it with 5 for
   * signature permissions; reset puts it back to 1 before each run.
   */
  private static float weight;
  /**
   * The one holder returned by every call; reset clears it, so enabled, visible and count describe
   * only the latest call.
   */
  private static FlagHolder result = new FlagHolder();

  /**
   * Runs the whole scoring synchronously: by the time reset returns, nextStep has recursed through
   * the states to END and result holds the outcome. rPackage names the package whose array
   * resources carry per-permission protection levels.
   */
  public static FlagHolder calculate(Context context, PackageInfo packageinfo, final String rPackage) {
    appContext = context;
    packageInfo = packageinfo;
    resourcePackage = rPackage;

    permissions.clear();
    // The list is cleared first because loadPermissions appends to it.
    reset();
    return result;
  }

  private static void reset() {
    Logger.debug("calculateAppScoreNormalized");

    score = 0;

    result.setEnabled(false);
    result.setCount(score);
    result.setVisible(false);
    weight = 1.0f;

    mCurrentState = ScoreState.START;
    nextStep();
  }

  /**
   * Each state sets its successor and recurses, so one call runs the whole chain, at most eight
   * nested calls deep.
   */
  private static void nextStep() {
    Logger.debug("nextStep-mCurrentState=%s", mCurrentState);
    switch (mCurrentState) {

      case START:
        Logger.debug("----->START for %s", packageInfo.packageName);
        mCurrentState = ScoreState.READ_PERMISSIONS;
        nextStep();
        break;

      case READ_PERMISSIONS:
        Logger.debug("START");
        if (loadPermissions()) {
          mCurrentState = ScoreState.CHECK_INFO_LEAKAGE;
        } else {
          mCurrentState = ScoreState.END;
        }

        nextStep();
        break;

      case CHECK_INFO_LEAKAGE:
        Logger.debug("CHECK_INFO_LEAKAGE");
        float leakageWeight = checkInfoLeakage();
        // Example: INTERNET plus CAMERA gives weight 2 and BLUETOOTH plus READ_CONTACTS gives 1.5,
        // both skipping the spoofing and configuration checks; INTERNET alone gives 1 and
        // continues.
        if (leakageWeight >= 1.5f) {
          mCurrentState = ScoreState.CALCULATE_FORMULA_CONSIDERING_PROTECTION_LEVEL;
        } else {
          mCurrentState = ScoreState.CHECK_SPOOFING_FISHING;
        }

        nextStep();
        break;

      case CHECK_SPOOFING_FISHING:
        Logger.debug("CHECK_SPOOFING_FISHING");
        float spoofingWeight = checkSpoofingFishing();
        // Reached only with weight 1, so the value here is either 1 (no SMS or bookmark write
        // permission) or 1.5.
        if (spoofingWeight >= 1.2f) {
          mCurrentState = ScoreState.CALCULATE_FORMULA_CONSIDERING_PROTECTION_LEVEL;
        } else {
          mCurrentState = ScoreState.CHECK_CONFIG_STATUS_CHANGES;
        }
        nextStep();
        break;

      case CHECK_CONFIG_STATUS_CHANGES:
        Logger.debug("CHECK_CONFIG_STATUS_CHANGES");
        // A match leaves 1.2 in weight, where calculateFormula reads it, so the returned value is
        // not needed here.
        checkConfigStatusChanges();
        mCurrentState = ScoreState.CALCULATE_FORMULA_CONSIDERING_PROTECTION_LEVEL;
        nextStep();
        break;

      case CALCULATE_FORMULA_CONSIDERING_PROTECTION_LEVEL:
        Logger.debug("CALCULATE_FORMULA");
        calculateFormula();
        mCurrentState = ScoreState.EXEC_NORMALIZZAZIONE;
        nextStep();
        break;

      case EXEC_NORMALIZZAZIONE:
        Logger.debug("EXEC_NORMALIZZAZIONE");
        executeNormalization();
        mCurrentState = ScoreState.END;
        nextStep();
        break;

      case END:
        Logger.debug("<-----END");
        // The score logged here is the raw sum; the normalized value lives only in the holder's
        // count.
        Logger.debug("APP %s, SCORE=%d", packageInfo.packageName, score);
        break;

      default:
        Logger.debug("WRONG STATE");
        break;
    }
  }


  private static boolean loadPermissions() {
    String[] requestedPermissions = packageInfo.requestedPermissions;
    if (requestedPermissions != null) {
      Collections.addAll(permissions, requestedPermissions);
    }
    // A null or empty requested-permissions array ends the run with count 0 and both flags false.
    return permissions.size() > 0;
  }

  private static float checkInfoLeakage() {
    // condition 1 on info leakage
    boolean networkComm = permissions.contains(Manifest.permission.INTERNET);
    boolean bluetoothPerm = permissions.contains(Manifest.permission.BLUETOOTH);
    boolean bluetoothAdminPerm = permissions.contains(Manifest.permission.BLUETOOTH_ADMIN);
    boolean condition1 = networkComm || bluetoothPerm || bluetoothAdminPerm;

    // enabled is set only by this network or Bluetooth test, whatever weight is chosen below.
    if (condition1) {
      result.setEnabled(true);
    }

    // condition 2 on info leakage
    boolean gpPermissions = permissions.contains(Manifest.permission.ACCESS_NETWORK_STATE) ||
                            permissions.contains(Manifest.permission.READ_PHONE_STATE) ||
                            permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) ||
                            permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                            permissions.contains(Manifest.permission.ACCESS_WIFI_STATE) ||
                            permissions.contains("android.permission.READ_CELL_BROADCASTS");

    // condition 3 on info leakage
    boolean otherPermissions = permissions.contains("android.permission.CALL_PRIVILEGED")
                               || permissions.contains(Manifest.permission.CALL_PHONE)
                               || permissions.contains("android.permission.PASSWORD_PROVIDER")
                               || permissions.contains("android.permission.READ_HISTORY_BOOKMARKS")
                               || permissions.contains(Manifest.permission.GET_ACCOUNTS)
                               || permissions.contains(Manifest.permission.GET_TASKS)
                               || permissions.contains(Manifest.permission.PROCESS_OUTGOING_CALLS)
                               || permissions.contains("android.permission.READ_CALENDAR")
                               || permissions.contains(Manifest.permission.READ_CONTACTS)
                               || permissions.contains(Manifest.permission.READ_LOGS)
                               || permissions.contains("android.permission.READ_OWNER_DATA")
                               || permissions.contains(Manifest.permission.READ_SMS)
                               || permissions.contains("android.permission.RECEIVE_MMS")
                               || permissions.contains("android.permission.RECEIVE_SMS")
                               || permissions.contains("android.permission.SEND_SMS")
                               || permissions.contains(Manifest.permission.RECORD_AUDIO)
                               || permissions.contains(Manifest.permission.CAMERA)
                               || permissions.contains(Manifest.permission.READ_CALL_LOG)
                               || permissions.contains("android.permission.READ_PROFILE")
                               || permissions.contains("android.permission.AUTHENTICATE_ACCOUNTS")
                               || permissions.contains("android.permission.MANAGE_ACCOUNTS")

                               || permissions.contains("android.permission.SUBSCRIBED_FEEDS_READ");

    boolean condition2and3 = gpPermissions || otherPermissions;

    // check weight for conditions 1, 2 and 3
    if (networkComm && condition2and3) {
      weight = 2f;
    } else if ((bluetoothPerm || bluetoothAdminPerm) && (gpPermissions || otherPermissions)) {
      weight = 1.5f;
    } else {
      weight = 1f;
    }
    return weight;
  }

  private static float checkSpoofingFishing() {
    boolean writeSMS = permissions.contains("android.permission.WRITE_SMS");
    boolean writeHistoryBookmarks = permissions.contains("android.permission.WRITE_HISTORY_BOOKMARKS");
    boolean condition = writeSMS || writeHistoryBookmarks;

    if (condition) {
      weight = 1.5f;
    }
    return weight;
  }

  private static float checkConfigStatusChanges() {
    boolean changeNetworkState = permissions.contains("android.permission.CHANGE_NETWORK_STATE");
    boolean changeWifiState = permissions.contains(Manifest.permission.CHANGE_WIFI_STATE);
    boolean changeWifiMulticast = permissions.contains("android.permission.CHANGE_WIFI_MULTICAST_STATE");
    boolean clearCacheApp = permissions.contains("android.permission.CLEAR_APP_CACHE");
    boolean installPackages = permissions.contains(Manifest.permission.INSTALL_PACKAGES);
    boolean condition = changeNetworkState
                        || changeWifiState
                        || changeWifiMulticast
                        || clearCacheApp
                        || installPackages;

    if (condition) {
      weight = 1.2f;
    }
    return weight;
  }

  /**
   * Signature permissions weigh 5; ordinary ones keep the weight of the checks above, whatever the
   * list order.
   */
  private static void calculateFormula() {
    float checkWeight = weight;
    // Each permission adds a term to the int score; the compound assignment truncates the running
    // sum after each addition.
    for (int i = 0; i < permissions.size(); i++) {
      String perm = permissions.get(i);

      if (AppUtils.isSignatureOrSystemPermission(appContext, perm)) {
        Logger.debug("PERM: %s is AT LEAST SIGNATUREORSYSTEM", perm);
        result.setVisible(true);
        weight = 5f;
        // log10(100) is exactly 2, so each such permission adds 10 and marks the holder visible.
        score += weight * Math.log10(100);

      } else if (AppUtils.isSignaturePermission(appContext, perm)) {
        Logger.debug("PERM: %s is SIGNATURE", perm);
        weight = 5f;
        // Adds about 4.23: from 0 one such permission gives 4, a second gives (int)(4 + 4.23) = 8.
        // isSignaturePermission also accepts the system ones, which is why that test comes second.
        score += weight * Math.log10(7);

      } else {
        String[] permWords = TextUtils.split(perm, "\\.");
        // The last dot-separated word names the array resource, e.g. android.permission.CAMERA
        // looks up CAMERA.
        String permName = permWords[permWords.length - 1];

        TypedArray dataRes = AppUtils.getResourceArray(appContext, resourcePackage, permName);
        if (dataRes != null) {
          // Index 2 holds the protection level, defaulting to 1, which adds log10(1) = 0; with
          // checkWeight 2 a level of 10 adds 2.
          int protection_level = dataRes.getInt(2, 1);
          score += checkWeight * Math.log10(protection_level);
          dataRes.recycle();

        } else {
          // A permission with no matching array adds nothing to the score.
          Logger.warn("New Permission %s found for %s", perm, packageInfo.packageName);
        }
      }
    }
  }

  private static void executeNormalization() {
    // Example: a raw score of 30 becomes 30 × 100 / 60 = 50 in the holder's count.
    int finalScore = AppUtils.normalizeScore(packageInfo.packageName, score);
    result.setCount(finalScore);
  }
}

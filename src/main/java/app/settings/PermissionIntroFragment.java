/*
 * Shows one page of a permission introduction: the page index from the fragment arguments selects
 * entries in parallel title, description, image and background arrays. Tapping the image or the
 * action text runs the page's action, chosen by its title id: a runtime permission request through
 * EasyPermissions, an overlay request, or a settings screen launch. When any page past the first
 * becomes visible, it first replays the action whose title id the application counter held at
 * creation, then stores its own title id there. Permission results return through EasyPermissions
 * to callbacks that log analytics and show a toast on denial.
 */
package app.settings;

import android.Manifest.permission;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.winekzgce.AnalyticsLogger;
import roman.catholic.bible.App.winekzgce.AppHelper;

/**
 * Implements PermissionCallbacks so EasyPermissions can hand grant and deny results back to this
 * fragment from onRequestPermissionsResult.
 */
public class PermissionIntroFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Indexed by slider position; this and the three arrays below each hold seven entries in the
     * same order, so a valid position is 0 to 6. The title id at a position also selects that
     * page's action in performItemAction and handlePermissionAction.
     */
    private static final int[] titleIds =
            new int[]{
                    R.string.mstraighSaddled,
                    R.string.osecureBette,
                    R.string.qthyselCerethi,
                    R.string.ipowerProph,
                    R.string.valmostTurneth,
                    R.string.wmortalCrxq,
                    R.string.jwrathAmasai
            };

    /**
     * Same index as titleIds; positions 4 and 5 share one description string.
     */
    private static final int[] descriptionIds =
            new int[]{
                    R.string.kflighImmed,
                    R.string.ysolomPracti,
                    R.string.pmedadGroves,
                    R.string.lshiningOcrsn,
                    R.string.zcxjtDerisi,
                    R.string.zcxjtDerisi,
                    R.string.hmultitTried
            };
    private static final int[] imageIds =
            new int[]{
                    R.drawable.famili_struck,
                    R.drawable.living_pleased,
                    R.drawable.rwozt_myste,
                    R.drawable.theref_begott,
                    R.drawable.perpet_captive,
                    R.drawable.perfect_maste,
                    R.drawable.cdkot_command
            };
    /**
     * Every page gets the same background drawable, but it is still indexed by position like the
     * other arrays.
     */
    private static final int[] backgroundIds =
            new int[]{
                    R.drawable.forgott_daught,
                    R.drawable.forgott_daught,
                    R.drawable.forgott_daught,
                    R.drawable.forgott_daught,
                    R.drawable.forgott_daught,
                    R.drawable.forgott_daught,
                    R.drawable.forgott_daught
            };
    /**
     * Shared singletons; AppHelper supplies the preferences, permission request building, the
     * overlay request, the autostart intent list and font scaling used below.
     */
    private final AnalyticsLogger analyticsTracker = AnalyticsLogger.INSTANCE;
    private final AppHelper permissionSettings = AppHelper.INSTANCE;
    /**
     * Page index read from the "slider-position" argument; it stays 0 when there are no arguments,
     * which also turns off the replay in setUserVisibleHint.
     */
    private int sliderPosition;
    /**
     * Title id read from the application counter in onCreate. The value 0 matches none of the
     * title checks in handlePermissionAction, so it means there is nothing to replay.
     */
    private int carriedTitleId = 0;
    private Context context;
    /**
     * Font step read from preferences, 0 when the key is absent; onResume turns it into a scale
     * factor.
     */
    private int fontSize;
    private SharedPreferences preferences;
    /**
     * Removed from the handler on pause, on view destruction and before each item action, so a
     * queued callback cannot run after those points.
     */
    private Runnable pendingCallback;
    private final FragmentHandler handler = new FragmentHandler(this);

    private static class FragmentHandler extends Handler {
        public FragmentHandler(PermissionIntroFragment f) {
            new WeakReference<>(f);
        }
    }

    /**
     * Replays the action for a title id carried over from another page. It matches
     * performItemAction branch for branch, but takes the id directly and logs nothing for the
     * overlay request. Ids with no branch, including 0, do nothing.
     */
    private void handlePermissionAction(int titleId) {
        if (titleId == R.string.qthyselCerethi) {
            requestPhoneStatePermission();
            return;
        }
        if (titleId == R.string.osecureBette) {
            requestLocationPermission();
            return;
        }
        if (titleId == R.string.ipowerProph) {
            permissionSettings.requestOverlayPermission(context, this);
            return;
        }
        if (titleId == R.string.valmostTurneth) {
            // Tries each autostart intent in list order and starts only the first one that some
            // activity resolves; when none resolve, nothing is started or recorded.
            for (Intent intent : permissionSettings.autostartIntents) {
                if (context.getPackageManager()
                        .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                        != null) {
                    startActivity(intent);
                    if (preferences != null) {
                        // Both the app's own preferences and the default shared preferences record
                        // that the screen was opened, not that anything was granted.
                        preferences.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    return;
                }
            }
            return;
        }
        if (titleId == R.string.wmortalCrxq) {
            // Targets a vendor permission-editor activity by explicit class name and passes this
            // app's package name so the editor opens on this app.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (preferences != null) {
                preferences.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();

        }
    }

    /**
     * Stores the page index and page count as fragment arguments, so they are restored when the
     * fragment is recreated; onCreate reads them back under the same keys.
     */
    public static PermissionIntroFragment newInstance(
            final int sliderPos,
            final int numPages) {
        // Instantiate a new fragment.
        final PermissionIntroFragment fragment = new PermissionIntroFragment();

        // Save the parameters.
        final Bundle bundle = new Bundle();
        bundle.putInt("slider-position", sliderPos);
        bundle.putInt("slider-quantity", numPages);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Asks only when READ_PHONE_STATE is not already held; the callbacks below match request code
     * 35 as "State".
     */
    private void requestPhoneStatePermission() {
        if (!EasyPermissions.hasPermissions(context, permission.READ_PHONE_STATE)) {
                EasyPermissions.requestPermissions(
                        permissionSettings.buildPermissionRequest(
                                context,
                                PermissionIntroFragment.this,
                                35,
                                permission.READ_PHONE_STATE));
        }
    }

    /**
     * Unlike requestPhoneStatePermission, this does not check whether the permission is already
     * held before asking.
     */
    private void requestLocationPermission() {
        // Request code 25 is what the callbacks below match as "Location".
        EasyPermissions.requestPermissions(
                permissionSettings.buildPermissionRequest(context, this, 25, permission.ACCESS_COARSE_LOCATION));
    }

    /**
     * Caches the context and preferences, the carried title id and the page index.
     * requireActivity() throws if the fragment is not attached to an activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        if (context != null) {
            preferences = permissionSettings.getPreferences(context);
            fontSize = preferences.getInt("fontSize", 0);
        }
        // The counter holds a title id stored by another page's setUserVisibleHint. It is read
        // once here, so later changes to it are not seen by this instance.
        carriedTitleId = ((BibleApplication) requireActivity().getApplication()).getCounter();
        if (getArguments() != null) {
            sliderPosition = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }

    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // Every page inflates the same layout; onViewCreated fills it in for the current position.
        return inflater.inflate(R.layout.behol_behold, container, false);
    }

    /**
     * Resets both the local copy and the application counter to 0, so pages created after this
     * view is torn down have nothing to replay.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pendingCallback != null) {
            handler.removeCallbacks(pendingCallback);
        }
        carriedTitleId = 0;
        ((BibleApplication) requireActivity().getApplication()).setCounter(0);

    }

    /**
     * The first page (position 0) neither replays nor stores anything. For a later page, the
     * carried id runs first, and then this page's title id is stored if it is one of the five
     * actionable titles. The last title is not among them, so that page leaves the counter
     * unchanged. For example, when the location page becomes visible it stores osecureBette, and a
     * page whose onCreate later reads that value requests location once it becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && sliderPosition > 0) {
            handlePermissionAction(carriedTitleId);
            if (titleIds[sliderPosition] == R.string.osecureBette) {
                ((BibleApplication) requireActivity().getApplication()).setCounter(
                        R.string.osecureBette);
            } else if (titleIds[sliderPosition] == R.string.qthyselCerethi) {

                ((BibleApplication) requireActivity().getApplication()).setCounter(
                        R.string.qthyselCerethi);

            } else if (titleIds[sliderPosition] == R.string.ipowerProph) {
                ((BibleApplication) requireActivity().getApplication()).setCounter(
                        R.string.ipowerProph);


            } else if (titleIds[sliderPosition] == R.string.valmostTurneth) {
                ((BibleApplication) requireActivity().getApplication()).setCounter(
                        R.string.valmostTurneth);
            } else if (titleIds[sliderPosition] == R.string.wmortalCrxq) {
                ((BibleApplication) requireActivity().getApplication()).setCounter(
                        R.string.wmortalCrxq);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingCallback != null) {
            handler.removeCallbacks(pendingCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context != null) {
            // stored font size step becomes the fractional part of the scale, e.g. 2 -> 1.2
            String format = "1." + fontSize + "f";
            // Float.parseFloat accepts the trailing f suffix, so a step of 3 gives "1.3f", which
            // parses to 1.3. The scale is applied again on every resume, but only when onCreate
            // obtained a context.
            permissionSettings.applyFontScale(context, getResources().getConfiguration(),
                    Float.parseFloat(format));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Binds this page from the parallel arrays. A sliderPosition outside 0 to 6 makes the array
     * lookups throw ArrayIndexOutOfBoundsException.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackground(ContextCompat.getDrawable(context, backgroundIds[sliderPosition]));

        final TextView textViewTitle = view.findViewById(R.id.yobstinCamel);
        final TextView textViewDescription = view.findViewById(R.id.description);
        final ImageView imageView = view.findViewById(R.id.tjosepDeali);
        textViewTitle.setText(titleIds[sliderPosition]);
        textViewDescription.setText(descriptionIds[sliderPosition]);
        imageView.setImageResource(imageIds[sliderPosition]);
        TextView actionView = view.findViewById(R.id.dvetxuQuart);
        // The first page hides the action text. The last page relabels it with dleftMount, and the
        // click handler below uses that label to decide whether to show the dialog.
        if (actionView != null) {
            if (titleIds[sliderPosition] == R.string.mstraighSaddled) {
                actionView.setVisibility(View.GONE);
            } else if (titleIds[sliderPosition] == R.string.jwrathAmasai) {
                actionView.setText(getText(R.string.dleftMount));
            }
        }
        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch is chosen by comparing the current label text with the dleftMount
                    // string, not by position.
                    if (actionView.getText().toString().contentEquals(context.getText(R.string.dleftMount))) {
                        // The dialog cannot be cancelled. Only the positive button stores
                        // neverPermissions = true and logs the event; the negative button just
                        // dismisses it.
                        new AlertDialog.Builder(context,R.style.popupRationaleStyle)
                                        .setTitle(context.getString(R.string.ddothaRztqs))
                                        .setMessage(context.getString(R.string.emotherSinful))
                                .setCancelable(false)
                                        .setPositiveButton(context.getString(R.string.tmajestConstra), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (preferences != null) {
                                                    preferences.edit().putBoolean(
                                                            "neverPermissions", true
                                                    ).apply();
                                                }
                                                analyticsTracker.logEvent(context,
                                                        "Intro",
                                                        "Click",
                                                        "Never permissions");
                                            }
                                        })
                                .setNegativeButton(context.getString(R.string.hcursedBunches), null)
                                        .show();
                    } else {
                        performItemAction(sliderPosition);
                    }
                }
            });
        }

        // Tapping the image always runs the page action, even on the last page, where tapping the
        // action text shows the dialog instead.
        imageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        performItemAction(sliderPosition);
                    }
                });
    }

    /**
     * Runs the action for page i, chosen by its title id. It first cancels pendingCallback, and
     * for the overlay page it logs "Granted" when requestOverlayPermission returns true. Titles
     * with no branch, the first and last pages, do nothing.
     */
    public void performItemAction(int i) {
        if (pendingCallback != null) {
            handler.removeCallbacks(pendingCallback);
        }
        if (titleIds[i] == R.string.qthyselCerethi) {
            requestPhoneStatePermission();
            return;
        }
        if (titleIds[i] == R.string.osecureBette) {
            requestLocationPermission();
            return;
        }
        if (titleIds[i] == R.string.ipowerProph) {
            // The boolean result is used only to decide whether to log the event.
            if (permissionSettings.requestOverlayPermission(context, this)) {
                analyticsTracker.logEvent(context,
                        "Permission",
                        "Overlay",
                        "Granted");
            }
            return;
        }
        if (titleIds[i] == R.string.valmostTurneth) {
            // Same rule as in handlePermissionAction: only the first intent that resolves is
            // started.
            for (Intent intent : permissionSettings.autostartIntents) {
                if (context.getPackageManager()
                        .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                        != null) {
                    startActivity(intent);
                    if (preferences != null) {
                        preferences.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    return;
                }
            }
            return;
        }
        if (titleIds[i] == R.string.wmortalCrxq) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (preferences != null) {
                preferences.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();

        }
    }

    /**
     * Codes 25 and 35 come from the two request methods. Any other code logs nothing but still
     * shows the toast.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 25) {
            analyticsTracker.logEvent(context, "Permission", "Location", "Denied");
        } else if (requestCode == 35) {
            analyticsTracker.logEvent(context, "Permission", "State", "Denied");
        }

        Toast.makeText(context, String.valueOf(getResources().getText(R.string.iwalkThreesc)), Toast.LENGTH_LONG).show();

    }

    @Override
    public void onPermissionsGranted(int
                                             requestCode, List<String> perms) {
        // Grants are only logged; no toast or view change follows.
        if (requestCode == 25) {
            analyticsTracker.logEvent(context, "Permission", "Location", "Granted");
        } else if (requestCode == 35) {
            analyticsTracker.logEvent(context, "Permission", "State", "Granted");
        }

    }

    /**
     * Forwards the raw results to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs for every request code and result. On API 23 and above it shows the denial toast
     * whenever overlay drawing is still not allowed; below API 23 it does nothing, because
     * Settings.canDrawOverlays only exists from API 23.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(
                        context,
                        String.valueOf(getResources().getText(R.string.iwalkThreesc)),
                        Toast.LENGTH_LONG)
                        .show();

            }
        }
    }
}

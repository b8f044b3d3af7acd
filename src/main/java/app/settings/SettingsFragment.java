/*
 * Builds the app's settings screen from a preference XML and reacts to edits made on it.
 * onCreatePreferences picks the resource by API level, hides switches that don't apply, wires
 * click handlers and starts a text-to-speech engine; that engine's onInit callback fills the audio
 * language and voice lists. onSharedPreferenceChanged is the central dispatcher: it requests
 * runtime permissions, toggles the toolbar service and night mode, reloads voices when the
 * language changes and reschedules the daily verse alarm. The verse time is picked in
 * showTimePicker, through either the platform TimePickerDialog (ending in onTimeSet) or a custom
 * spinner dialog, and both paths hand helper.scheduleAlarm an "H:M" string. The lifecycle methods
 * pair listener registration with removal, and they shut the speech engine down and recreate it
 * across pause and resume.
 */
package app.settings;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;
import dialog.ReaderSettings;
import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.HomeActivity;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.activities.FavoritesActivity;
import roman.catholic.bible.App.activities.HighlightedActivity;
import roman.catholic.bible.App.qywmacha.NotesActivity;
import roman.catholic.bible.App.activities.SubscriptionActivity;
import roman.catholic.bible.App.winekzgce.AnalyticsLogger;
import roman.catholic.bible.App.winekzgce.AppHelper;
import roman.catholic.bible.App.winekzgce.ToolbarService;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * The fragment is its own listener for preference changes, the platform time picker, speech engine
 * start-up and EasyPermissions results, so every callback reads and writes the shared fields
 * below.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {
    /**
     * Speech engine, created in onCreatePreferences and again in onResume after onPause nulls it.
     * Its onInit callback runs loadLanguages and loadVoices, so both lists fill only after the
     * engine reports back.
     */
    private TextToSpeech tts;
    /**
     * Theme mode from the "modType" setting, default 1. The value 2 means the night switch is
     * checked; the change handler toggles 1 and 2 and maps any other value to 1.
     */
    private int modType;
    private boolean textSizeChanged;
    /**
     * Held from onAttach until onDetach, which sets it to null.
     */
    private Context context;
    /**
     * Captured in onAttach. Used to start activities, and checked with isFinishing before a dialog
     * is shown.
     */
    private Activity activity;
    /**
     * Set to true once any intent in helper.autostartIntents resolves to an activity; it decides
     * whether the autostart switch is visible.
     */
    private boolean autostartAvailable = false;
    /**
     * Spinner dialog that showTimePicker builds on API 21 to 23; onDestroy dismisses it.
     */
    private Dialog customTimeDialog;
    /**
     * Platform picker used on the other API levels; its result arrives in onTimeSet.
     */
    private TimePickerDialog timePickerDialog;
    private final AppHelper helper = AppHelper.INSTANCE;
    private final AnalyticsLogger analytics = AnalyticsLogger.INSTANCE;
    /**
     * Default shared preferences, where the preference widgets store their values. Used to reset
     * permission switches after a refusal and to check whether a speech language was ever chosen.
     */
    private SharedPreferences prefs;
    private ListPreference audioLangPref;
    private ListPreference voicesPref;
    /**
     * Daily verse frequency list. The value "0" schedules a daily alarm and "1" a weekly one; the
     * change handler also passes "never" for "2".
     */
    private ListPreference dailyVersesPref;
    /**
     * Kept as fields so the permission callbacks and onActivityResult can uncheck them, and the
     * pref_caller handler can change their visibility.
     */
    private SwitchPreference locationPref, phoneStatePref, overlayPref;
    /**
     * Last verse time, read as "H:M" text from the "verTime" key.
     */
    private String dailyTime;

    /**
     * Every switch is hidden or set from stored settings before the change listener is registered
     * near the end, so this setup doesn't run the change handlers.
     */
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // API 21 and up use a resource built on SwitchPreference; older levels use one with
        // CheckBoxPreference, which is why the two branches below cast differently.
        int prefsXml = android.os.Build.VERSION.SDK_INT >= 21 ? R.xml.pref : R.xml.pref_low;
        setHasOptionsMenu(true);
        addPreferencesFromResource(prefsXml);//inflate preference
        if (this.context == null) {
            // context is set in onAttach and cleared in onDetach. The application context covers the
            // case where it is still null here.
            this.context = roman.catholic.bible.App.BibleApplication.getAppContext();
        }
        if (getActivity() != null) this.helper.applyWindowStyle(context, getActivity().getWindow());
        SharedPreferences settings = helper.getPreferences(context);
        // In the night-mode handler, 1 maps to MODE_NIGHT_NO and 2 to MODE_NIGHT_YES.
        this.modType = settings.getInt("modType", 1);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int textSize = settings.getInt("fontSize", 0);
        // Both defaults are string resources parsed as ints. A zero "state" hides the caller
        // switches, and a zero "find" hides the location switch on API 23 and up.
        int caller = settings.getInt("state", Integer.parseInt(context.getString(R.string.xoracleBeams)));
        int permsState = settings.getInt("find", Integer.parseInt(this.context.getString(R.string.ysanctuShjme)));
        locationPref = (SwitchPreference) findPreference("pref_perm_location");
        phoneStatePref = (SwitchPreference) findPreference("pref_perm_state");
        overlayPref = (SwitchPreference) findPreference("pref_perm_overlay");
        SwitchPreference autostartPref = (SwitchPreference) findPreference("pref_perm_autostart");
        dailyVersesPref = (ListPreference) findPreference("pref_daily_verses");

        audioLangPref = (ListPreference) findPreference("pref_audio_lang");
        voicesPref = (ListPreference) findPreference("pref_audio_voices");
        // Builds the scale from the stored step. A fontSize of 0 gives "1.0f", which is 1.0, and 3
        // gives 1.3; Float.parseFloat accepts the trailing f. A step of 10 gives "1.10f", which is
        // 1.1.
        String fontSize = "1." + textSize + "f";
        helper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(fontSize));
        // The phone-state switch starts hidden at every API level; only the pref_caller handler
        // can show it again.
        if (phoneStatePref != null) {
            phoneStatePref.setVisible(false);
        }
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            SwitchPreference toolbarPref = (SwitchPreference) findPreference("pref_toolbar");
            SwitchPreference callerPref = (SwitchPreference) findPreference("pref_caller");
            SwitchPreference modePref = (SwitchPreference) findPreference("pref_night_mode");
            // The toolbar switch hides when the stored "toolbar" flag is 0 or the helper reports
            // the toolbar unavailable. && binds tighter than ||, so each half carries its own null
            // check.
            if (toolbarPref != null && settings.getInt("toolbar", Integer.parseInt(context.getString(R.string.iwomenseMidst))) == 0
                    || toolbarPref != null && helper.isToolbarUnavailable(context)) {
                toolbarPref.setVisible(false);
            }
            // A zero "state" hides the caller switch together with the overlay switch tied to it.
            if (caller == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }
            // This runs before the listener is registered, so syncing the switch to modType
            // doesn't reach the pref_night_mode handler, which would flip modType.
            if (this.modType == 2 && modePref != null) {
                modePref.setChecked(true);
            } else if (modePref != null) {
                modePref.setChecked(false);
            }
        } else {
            CheckBoxPreference toolbarPref = (CheckBoxPreference) findPreference("pref_toolbar");
            CheckBoxPreference callerPref = (CheckBoxPreference) findPreference("pref_caller");
            CheckBoxPreference modePref = (CheckBoxPreference) findPreference("pref_night_mode");
            if (toolbarPref != null && settings.getInt("toolbar", Integer.parseInt(context.getString(R.string.iwomenseMidst))) == 0
                    || toolbarPref != null && helper.isToolbarUnavailable(context)) {
                toolbarPref.setVisible(false);
            }
            if (caller == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (phoneStatePref != null) {
                    phoneStatePref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }
            if (this.modType == 2 && modePref != null) {
                modePref.setChecked(true);
            } else if (modePref != null) {
                modePref.setChecked(false);
            }
        }
        // Runtime permissions start at API 23, so below that level every permission switch and
        // their category are hidden.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            if (locationPref != null) {
                locationPref.setVisible(false);
            }
            if (phoneStatePref != null) {
                phoneStatePref.setVisible(false);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(false);
            }
            if (autostartPref != null) {
                autostartPref.setVisible(false);
            }
            PreferenceCategory permsPref = (PreferenceCategory) findPreference("pref_permissions");
            if (permsPref != null) {
                permsPref.setVisible(false);
            }
        } else {
            // On API 23 and up, a zero "find" setting hides only the location switch.
            if (permsState == 0) {
                locationPref.setVisible(false);
            }
        }
        // The first intent that resolves is enough. The change handler walks the same list again
        // to launch that activity.
        for (Intent intent : helper.autostartIntents) {
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartAvailable = true;
                break;
            }
        }
        if (autostartPref != null) {
            autostartPref.setVisible(autostartAvailable);
        }
        // Built on the application context with this fragment as init listener, so onInit fills
        // the lists once the engine is ready.
        tts = new TextToSpeech(BibleApplication.getAppContext(), this, "com.google.android.tts");
        analytics.logScreen(activity, "Settings");
        // From here on, preference edits reach onSharedPreferenceChanged; onResume registers again
        // and onPause removes the listener.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
        Preference infoPref = findPreference("btnDateFilter");
        if (infoPref != null) {
            infoPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    showTimePicker();
                    // Returning false leaves the click unconsumed after the picker opens.
                    return false;
                }
            });
        }
        Preference subscribePref = findPreference("pref_subscribe");
        if (subscribePref != null) {
            subscribePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public boolean onPreferenceClick(Preference arg0) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");
                    Intent intent = new Intent(activity, SubscriptionActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }
        Preference textSizePref = findPreference("pref_text_size");
        if (textSizePref != null) {
            textSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public boolean onPreferenceClick(Preference arg0) {
                    ReaderSettings.INSTANCE.show(context, 1, 1, 1, 1, "", 7);
                    // Records that the reader settings were opened, so onStop and onDestroy close them.
                    textSizeChanged = true;
                    return true;
                }
            });
        }
        // The category is changed only when all four switches exist and each returns false from
        // isVisible(). If any is missing, the category is left as it is.
        if (phoneStatePref != null && !phoneStatePref.isVisible() &&
                (autostartPref != null && !autostartPref.isVisible()) &&
                (locationPref != null && !locationPref.isVisible()) &&
                (overlayPref != null && !overlayPref.isVisible())) {
            PreferenceCategory permsPref = (PreferenceCategory) findPreference("pref_permissions");
            if (permsPref != null) permsPref.setVisible(false);
        }
    }

    /**
     * Fills the voice list with every installed voice whose locale string starts with the chosen
     * language code. "en_US" is cut to "en", so en_GB and en_US voices both match. Each entry's
     * value joins name, locale, quality, latency, network need and features with ";", and its
     * label is the voice name, reworded below for display. It runs from onInit and again whenever
     * pref_audio_lang changes.
     */
    private void loadVoices() {
        if (tts != null && android.os.Build.VERSION.SDK_INT >= 21) {
            List<VoiceEntry> locals = new ArrayList<>();
            try {
                Set<Voice> voices = tts.getVoices();
                if (voices != null) {
                    for (Voice voice : voices) {
                        // The chosen language is read again for each voice, with a string resource
                        // as the default.
                        String lang = PreferenceManager.getDefaultSharedPreferences(context)
                                .getString("pref_audio_lang", getString(R.string.kjectaJonat));
                        if (lang.contains("_")) {
                            String[] langParts = lang.split("_");
                            lang = langParts[0];
                        }
                        if (voice.getLocale().toString().startsWith(lang)) {
                            String voiceValue = voice.getName() + ";" + voice.getLocale() + ";" + voice.getQuality()
                                    + ";" + voice.getLatency() + ";"
                                    + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
                            locals.add(new VoiceEntry(voiceValue, voice.getName()));
                        }
                    }
                } else {
                    // A null voice set opens the engine's install-data screen instead of listing
                    // voices.
                    Intent intent = new Intent();
                    intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(intent);
                }
            } catch (Exception ex) {
                // suppress
            }
            // Sorts the raw voice names before they are rewritten, so the display order follows
            // the original names.
            Collections.sort(locals, VoiceEntry.BY_LABEL);
            int size = locals.size();
            int i = 0;
            CharSequence[] entries = new CharSequence[size], entryValues = new CharSequence[locals.size()];
            for (VoiceEntry voiceEntry : locals) {
                String fullName = voiceEntry.getLabel();
                // Example: "en-us#female_1" splits into "en-us" and "female_1". The tag becomes
                // "female 1" and the locale parts are "en" and "us", giving "en_US (" plus
                // describeVoiceTag("female 1") plus ")".
                if (fullName.contains("#")) {
                    String[] array = fullName.split("#");
                    String language = array[1].replace("_", " ").replace("-", " ");
                    String[] loc = array[0].split("-");
                    fullName = loc[0] + "_" + loc[1].toUpperCase() + " (" + helper.describeVoiceTag(language) + ")";
                }
                // Example: "en-us-x-sfg-local" splits into "en-us" and "sfg-local", giving "en_US
                // (" plus describeVoiceTag("sfg local") plus ")". The check runs on the possibly
                // rewritten name.
                if (fullName.contains("-x-")) {
                    String[] array = fullName.split("-x-");
                    String language = array[1].replace("-", " ");
                    String[] loc = array[0].split("-");
                    fullName = loc[0] + "_" + loc[1].toUpperCase() + " (" + helper.describeVoiceTag(language) + ")";
                }
                // A name with one dash, such as "de-DE", becomes "de (" plus
                // describeVoiceTag("DE") plus ")". Two dashes, such as "en-gb-female", give "en_gb
                // (" plus describeVoiceTag("female") plus ")". Other part counts keep the name.
                // Because the check runs on the earlier output, it also fires if a described tag
                // contains a dash.
                if (fullName.contains("-")) {
                    String[] array = fullName.split("-");
                    if (array.length == 2) {
                        fullName = array[0] + " (" + helper.describeVoiceTag(array[1]) + ")";
                    } else if (array.length == 3) {
                        fullName = array[0] + "_" + array[1] + " (" + helper.describeVoiceTag(array[2]) + ")";
                    }
                }
                entries[i] = fullName;
                entryValues[i] = voiceEntry.value;
                i++;
            }
            // With no matching voices, the list keeps its earlier entries and enabled state.
            if (size > 0) {
                voicesPref.setEntries(entries);
                voicesPref.setEntryValues(entryValues);
                voicesPref.setEnabled(true);
            }
        } else {
            // getVoices exists only from API 21, so below that level the list is hidden. A null
            // engine also hides it.
            voicesPref.setVisible(false);
        }
    }

    /**
     * Offers each available JVM locale for which the engine returns exactly LANG_AVAILABLE.
     * Locales matched down to country level return LANG_COUNTRY_AVAILABLE and are left out. The
     * stored value is Locale.toString(), such as "en", and the label capitalises the display
     * name's first letter, so "english" becomes "English".
     */
    private void loadLanguages() {
        List<VoiceEntry> locals = new ArrayList<>();
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            try {
                if (tts != null) {
                    int result = tts.isLanguageAvailable(locale);
                    if (result == TextToSpeech.LANG_AVAILABLE) {
                        String label = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                        locals.add(new VoiceEntry(String.valueOf(locale), label));
                    }
                }
            } catch (MissingResourceException ex) {
                // continue
            }
        }

        Collections.sort(locals, VoiceEntry.BY_LABEL);
        int size = locals.size();
        CharSequence[] entries = new CharSequence[size], entryValues = new CharSequence[locals.size()];
        for (int i = 0; i < locals.size(); ++i) {
            entries[i] = locals.get(i).getLabel();
            entryValues[i] = locals.get(i).value;
        }
        // When no locale qualifies, the list keeps whatever entries it had.
        if (size > 0) {
            audioLangPref.setEntries(entries);
            audioLangPref.setEntryValues(entryValues);
            audioLangPref.setEnabled(true);
        }
        // The resource default is written only when no language has ever been stored, so a user's
        // choice survives each reload. Because this runs before loadVoices in onInit, the voice
        // filter always has a language to match.
        if (prefs.getString("pref_audio_lang", null) == null)
            audioLangPref.setValue(getString(R.string.kjectaJonat));
    }

    private void showTimePicker() {
        // A missing "verTime" and the value "0:00" both fall back to the helper's default time.
        dailyTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", helper.getDefaultVerseTime());
        if (dailyTime.equals("0:00")) {
            dailyTime = helper.getDefaultVerseTime();
        }
        String[] times = dailyTime.split(":");
        final int minute = Integer.parseInt(times[1]);
        int hour = Integer.parseInt(times[0]);
        String ampm = "AM";
        // Only API 21, 22 and 23 get the spinner dialog. Every other level uses the platform
        // picker in 24-hour mode, whose result arrives in onTimeSet.
        if (!isLollipop() && android.os.Build.VERSION.SDK_INT != 23) {
            // Theme id 0 keeps the dialog's default theme, and the final true selects the 24-hour
            // view.
            timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hour, minute, true);
            if (activity != null && !activity.isFinishing()) timePickerDialog.show();
        } else {
            // Converts to a 12-hour display: 14 becomes 02 PM, 12 becomes 12 PM and 0 stays 00 AM;
            // both exist in the 00–12 hour list.
            if (hour >= 12) {
                if (hour > 12) hour -= 12;
                ampm = "PM";
            }
            String hourUser = String.valueOf(hour);
            if (hour < 10) {
                hourUser = "0" + hour;
            }
            String minuteUser = String.valueOf(minute);
            if (minute < 10) {
                minuteUser = "0" + minute;
            }
            List<String> hours = new ArrayList<>();
            for (int i = 0; i <= 12; i++) {
                String number = Integer.toString(i);
                if (i < 10) number = "0".concat(number);
                hours.add(number);
            }
            ArrayAdapter<String> hoursArray = new ArrayAdapter<>(context, R.layout.signs_fatne, hours);
            List<String> minutes = new ArrayList<>();
            for (int i = 0; i <= 59; i++) {
                String number = Integer.toString(i);
                if (i < 10) number = "0".concat(number);
                minutes.add(number);
            }
            ArrayAdapter<String> minutesArray = new ArrayAdapter<>(context, R.layout.signs_fatne, minutes);
            List<String> ampms = new ArrayList<>();
            ampms.add("AM");
            ampms.add("PM");
            ArrayAdapter<String> ampmArray = new ArrayAdapter<>(context, R.layout.signs_fatne, ampms);
            customTimeDialog = new Dialog(context, R.style.popupRationaleStyle);
            customTimeDialog.setCancelable(true);
            final LayoutInflater inflater = LayoutInflater.from(context);
            final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.kindred_before, null);
            final Spinner hoursSpinner = layout.findViewById(R.id.vstoleGztfu);
            hoursSpinner.setAdapter(hoursArray);
            final Spinner minutesSpinner = layout.findViewById(R.id.ngainedProve);
            minutesSpinner.setAdapter(minutesArray);
            final Spinner ampmSpinner = layout.findViewById(R.id.hrisingWailing);
            ampmSpinner.setAdapter(ampmArray);
            // getPosition matches text exactly, so hourUser and minuteUser must keep the same
            // two-digit padding as the lists built above.
            hoursSpinner.setSelection(hoursArray.getPosition(hourUser));
            minutesSpinner.setSelection(minutesArray.getPosition(minuteUser));
            ampmSpinner.setSelection(ampmArray.getPosition(ampm));
            Button cancel = layout.findViewById(R.id.revildoeRejoice);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    customTimeDialog.dismiss();
                }
            });
            Button accept = layout.findViewById(R.id.econfounComet);
            accept.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The hour is parsed from padded text and moved to 24-hour form, so "02" with
                    // PM gives 14, "12" with PM 12 and "12" with AM 0. The minute stays padded, so
                    // the time passed on reads like "14:05". The native picker and the
                    // pref_daily_verses branch pass unpadded ints such as "14:5" instead. Both forms
                    // split and parse the same way in showTimePicker.
                    int hours24 = Integer.parseInt(hoursSpinner.getSelectedItem().toString()) % 12;
                    if (ampmSpinner.getSelectedItem().toString().equals("PM")) {
                        hours24 = hours24 + 12;
                    }
                    // A frequency other than "0" or "1" closes the dialog without scheduling
                    // anything.
                    if (dailyVersesPref.getValue().equals("0")) {
                        helper.scheduleAlarm(1,
                                hours24 + ":" + minutesSpinner.getSelectedItem().toString(), context, "day",
                                "vgqenrest.ThirtyeFinding", 1, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        helper.scheduleAlarm(1,
                                hours24 + ":" + minutesSpinner.getSelectedItem().toString(), context,
                                "week", "vgqenrest.ThirtyeFinding", 1, "verTime");
                    }
                    customTimeDialog.dismiss();
                }
            });
            customTimeDialog.setContentView(layout);
            if (customTimeDialog.getWindow() != null) {
                customTimeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            // Shown only while the host activity exists and isn't finishing, so no window opens
            // for a closing host.
            if (activity != null && !activity.isFinishing()) customTimeDialog.show();
        }
    }

    /**
     * True for API 21 and 22.
     */
    private static boolean isLollipop() {
        return isSdkInRange(21, 22);
    }

    /**
     * Both ends are inclusive.
     */
    private static boolean isSdkInRange(int min, int max) {
        return android.os.Build.VERSION.SDK_INT >= min && android.os.Build.VERSION.SDK_INT <= max;
    }

    /**
     * Stops and shuts the engine down as the view goes away.
     */
    public void onDestroyView() {
        shutdownTts(tts);
        super.onDestroyView();
    }

    /**
     * Releases the engine after the fragment leaves its host and drops the context reference.
     */
    public void onDetach() {
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        context = null;
    }

    /**
     * Ignores requestCode and resultCode and checks the overlay grant directly. If drawing over
     * other apps is still not allowed, the stored flag and the switch are turned off and a message
     * is shown.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (android.os.Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context.getApplicationContext())) {
            prefs.edit().putBoolean("pref_perm_overlay", false).apply();
            overlayPref.setChecked(false);
            Toast.makeText(context, String.valueOf(getResources().getText(R.string.iwalkThreesc)), Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onPause() {
        super.onPause();
        // Removes the listener that onResume registers; keep the two paired.
        Objects.requireNonNull(getPreferenceManager().getSharedPreferences()).unregisterOnSharedPreferenceChangeListener(this);
        // The engine is nulled after shutdown so onResume builds a new one.
        shutdownTts(tts);
        tts = null;
    }

    public void onResume() {
        super.onResume();
        Objects.requireNonNull(getPreferenceManager().getSharedPreferences()).registerOnSharedPreferenceChangeListener(this);
        // The engine that onPause shut down is started again.
        if (tts == null) tts = new TextToSpeech(BibleApplication.getAppContext(), this, "com.google.android.tts");
    }

    /**
     * Dispatches on the key, and each block tests a different key, so one call runs at most one
     * block. settings comes from the helper rather than from sp, and holds toolbar_mode, modType
     * and the autostart flag.
     */
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        SharedPreferences settings = helper.getPreferences(roman.catholic.bible.App.BibleApplication.getAppContext());
        if (sp != null) {
            if (key.equals("pref_perm_location")) {
                // Turning location on asks for coarse location only if it isn't yet held. Turning
                // it off just shows a message and leaves the system grant as it is.
                if (sp.getBoolean("pref_perm_location", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Request codes 25 (location) and 35 (phone state) must match the cases in
                        // onPermissionsGranted and onPermissionsDenied.
                        EasyPermissions.requestPermissions(helper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                    }
                } else {
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.edivideUncle)), Toast.LENGTH_LONG).show();
                }
            }
            if (key.equals("pref_perm_state")) {
                if (sp.getBoolean("pref_perm_state", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                        EasyPermissions.requestPermissions(helper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                    }
                } else {
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.edivideUncle)), Toast.LENGTH_LONG).show();
                }
            }
            if (key.equals("pref_perm_overlay")) {
                // Only switching on reacts; switching off does nothing here.
                if (sp.getBoolean("pref_perm_overlay", true)) {
                    helper.requestOverlayPermission(context, this);
                }
            }
            if (key.equals("pref_perm_autostart")) {
                // Opens the first autostart screen that resolves and stores 1 under
                // "chinesePermission". This runs on every change of the switch, on or off.
                for (Intent intent : helper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if (settings != null) settings.edit().putInt("chinesePermission", 1).apply();
                        break;
                    }
                }
            }
            if (key.equals("pref_toolbar")) {
                // The on/off state is read through the helper, not from sp. toolbar_mode 2 records
                // off with the service stopped, and 1 records on before the toolbar starts.
                boolean enabled = helper.isToolbarEnabled(context);
                if (!enabled) {
                    context.stopService(new Intent(context, ToolbarService.class));
                    if (settings != null) settings.edit().putInt("toolbar_mode", 2).apply();
                } else {
                    if (settings != null) settings.edit().putInt("toolbar_mode", 1).apply();
                    helper.startToolbar(context);
                }
                analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(enabled));
            }
            if (key.equals("pref_caller")) {
                // Shows or hides the phone-state and overlay switches to match the caller switch,
                // undoing the hiding done at creation.
                final boolean enabled = sp.getBoolean("pref_caller", true);
                if (phoneStatePref != null) {
                    phoneStatePref.setVisible(enabled);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(enabled);
                }
            }
            if (key.equals("pref_night_mode")) {
                analytics.logEvent(roman.catholic.bible.App.BibleApplication.getAppContext(), "Preferences", "Action", "NightMode");
                // The switch's new value isn't read; modType is toggled instead. The two stay in
                // step only because onCreatePreferences checks the switch from modType.
                if (this.modType == 2) {
                    this.modType = 1;
                    if (settings != null) settings.edit().putInt("modType", this.modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (this.modType == 1) {
                    this.modType = 2;
                    if (settings != null) settings.edit().putInt("modType", this.modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    this.modType = 1;
                    if (settings != null) settings.edit().putInt("modType", this.modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
            // Writes the list's current value back under its own key.
            if (key.equals("pref_audio_voices") && voicesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("pref_audio_voices", voicesPref.getValue());
                editor.apply();
            }
            // A new language reloads the voice list, filtered by the language just chosen.
            if (key.equals("pref_audio_lang")) {
                loadVoices();
            }

            // Reschedules with the stored time whenever the frequency changes. A value other than
            // "0", "1" or "2" matches no case and schedules nothing.
            if (key.equals("pref_daily_verses") && dailyVersesPref != null) {
                dailyTime = sp.getString("verTime", helper.getDefaultVerseTime());
                if (dailyTime.equals("0:00")) {
                    dailyTime = helper.getDefaultVerseTime();
                }
                final int hour, minute;
                String[] times = dailyTime.split(":");
                minute = Integer.parseInt(times[1]);
                hour = Integer.parseInt(times[0]);
                switch (dailyVersesPref.getValue()) {
                    case "0":
                        helper.scheduleAlarm(1, hour + ":" + minute, context, "day", "vgqenrest.ThirtyeFinding", 1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "day");
                        break;
                    case "1":
                        helper.scheduleAlarm(1, hour + ":" + minute, context, "week", "vgqenrest.ThirtyeFinding", 1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "week");
                        break;
                    case "2":
                        analytics.logEvent(context, "Alarm", "Set", "never");
                        helper.scheduleAlarm(1, hour + ":" + minute, context, "never", "vgqenrest.ThirtyeFinding", 1, "verTime");
                        break;
                }
            }
        }
    }

    /**
     * Closes the reader settings only if the text-size entry opened them. textSizeChanged is never
     * set back to false, so every later stop closes them again.
     */
    public void onStop() {
        super.onStop();
        if (textSizeChanged) ReaderSettings.INSTANCE.close();
    }

    /**
     * Both dialogs are dismissed and cancelled so neither outlives the fragment.
     */
    public void onDestroy() {
        shutdownTts(tts);
        if (textSizeChanged) ReaderSettings.INSTANCE.close();
        if (customTimeDialog != null) {
            customTimeDialog.dismiss();
            customTimeDialog.cancel();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }
        super.onDestroy();
    }

    /**
     * Null-checked stop and shutdown shared by the lifecycle methods.
     */
    private void shutdownTts(TextToSpeech client) {
        if (client != null) {
            client.stop();
            client.shutdown();
        }
    }

    /**
     * Runs for any status. Languages load first so that a language value exists before voices are
     * filtered by it.
     */
    public void onInit(int status) {
        loadLanguages();
        loadVoices();
    }

    /**
     * Hands the result to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
     * with the same request code.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only logs; the switch is already on, since turning it on started the request.
     */
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    /**
     * A refusal resets the stored flag and the switch so they match the system grant. The message
     * is shown for every request code, including unknown ones.
     */
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Denied");
                prefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Denied");
                prefs.edit().putBoolean("pref_perm_state", false).apply();
                phoneStatePref.setChecked(false);
                break;
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.iwalkThreesc)), Toast.LENGTH_LONG).show();
    }

    /**
     * Store and video items show only when the helper enables their feature keys. The settings
     * item is always hidden on this screen.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        androidx.core.view.MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.holida_citie, menu);
        MenuItem itemStore, itemVideo, itemSettings;
        itemSettings = menu.findItem(R.id.menu_settings);
        itemStore = menu.findItem(R.id.menu_store);
        itemVideo = menu.findItem(R.id.menu_video);
        if (!helper.isFeatureEnabled(context, "str")) {
            itemStore.setVisible(false);
        }
        if (!helper.isFeatureEnabled(context, "vid")) {
            itemVideo.setVisible(false);
        }
        itemSettings.setVisible(false);
    }

    /**
     * Each handled item logs an analytics event and returns true. The up item calls onBackPressed
     * and then still falls through to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_fav) {
            analytics.logEvent(context, "Conf menu", "Click", "Favorites");
            Intent intent = new Intent(activity, FavoritesActivity.class);
            activity.startActivity(intent);
            return true;
        }
        if (id == R.id.menu_notes) {
            analytics.logEvent(context, "Conf menu", "Click", "Notes");
            Intent intent = new Intent(activity, NotesActivity.class);
            activity.startActivity(intent);
            return true;
        }
        if (id == R.id.menu_high) {
            analytics.logEvent(context, "Conf menu", "Click", "High");
            Intent intent = new Intent(activity, HighlightedActivity.class);
            activity.startActivity(intent);
            return true;
        }
        if (id == R.id.menu_feedback) {
            analytics.logEvent(context, "Conf menu", "Click", "Feedback");
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.pzfvtdWizard)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.aforgoTurned) + ": " + context.getPackageName());
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.igivinYourse)));
            return true;
        } else if (id == R.id.menu_store) {
            analytics.logEvent(context, "Conf menu", "Click", "Store");
            helper.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            analytics.logEvent(context, "Conf menu", "Click", "Video");
            helper.openFeature(context, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            analytics.logEvent(context, "Conf menu", "Click", "Remove ads");
            // Returns without opening the subscription screen when either of the two string
            // resources is empty.
            if (context.getResources().getString(R.string.stpmgSinking).equals("")
                    || context.getResources().getString(R.string.zkindneWhither).equals(""))
                return true;
            Intent intent = new Intent(activity, SubscriptionActivity.class);
            activity.startActivity(intent);
            return true;
        } else if (id == R.id.menu_home) {
            analytics.logEvent(context, "Conf menu", "Click", "Home");
            Intent intent = new Intent(activity, HomeActivity.class);
            activity.startActivity(intent);
            return true;
        } else if (id == android.R.id.home) {
            activity.onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Captures the context and the host activity that the rest of the fragment uses; onDetach
     * clears the context.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    /**
     * Callback from the platform picker, with hours from 0 to 23. A frequency other than "0" or
     * "1" schedules nothing here.
     */
    public void onTimeSet(TimePicker view, int hours, int min) {
        if (dailyVersesPref.getValue().equals("0")) {
            helper.scheduleAlarm(1, hours + ":" + min, context, "day", "vgqenrest.ThirtyeFinding", 1, "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) {
            helper.scheduleAlarm(1, hours + ":" + min, context, "week", "vgqenrest.ThirtyeFinding", 1, "verTime");
        }
    }

    /**
     * Pairs a stored value with a display label for the language and voice lists.
     */
    static class VoiceEntry implements Comparable<VoiceEntry> {
        private final String value;
        private final String label;
        /**
         * Orders entries by label without regard to case.
         */
        public static Comparator<VoiceEntry> BY_LABEL = new Comparator<VoiceEntry>() {
            public int compare(VoiceEntry l, VoiceEntry r) {
                return l.getLabel().toUpperCase().compareToIgnoreCase(r.getLabel().toUpperCase());
            }
        };

        VoiceEntry(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public int compareTo(VoiceEntry another) {
            return (0);
        }
    }
}

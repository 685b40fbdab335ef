/*
 * On process start, sets up error reporting and then writes two preference defaults.
 */
package com.talsaria.kitchenmate;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import app.BaseApplication;

import com.talsaria.kitchenmate_paleo.R;

import errorreport.ErrorReporter;
import reportconfig.MailSender;
import reportconfig.ReportFormat;
import reportconfig.ReportPolicy;
import reportplugin.ReporterPlugin;

@SuppressLint("Registered")
public class KitchenMateApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the plugin first. The builder then sets the format, policy and mail sender,
        // shows reports instead of staying silent, and gives the initialized reporter three
        // retries.
        ErrorReporter.registerPlugin(new ReporterPlugin());
        ErrorReporter
                .builder(this)
                .setFormatAndPolicy(
                        new ReportFormat(),
                        new ReportPolicy()
                )
                .setMailSender(new MailSender("app.feedback@mail.example"))
                .setSilent(false)
                .initialize()
                .setMaxRetries(3);

        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_preference_key), MODE_PRIVATE);
        // A false or absent flag is rewritten as true, so the flag reads true after every start.
        if(!prefs.getBoolean("Dietary Restrictions", false)){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("Dietary Restrictions", true);
            editor.apply();
        }

        SharedPreferences dietPrefs = getSharedPreferences(getString(R.string.shared_preferenced_diet_key), MODE_PRIVATE);
        // -1 stands for a missing key. In that case the diet selection starts at 0, and a stored
        // choice is kept.
        if(dietPrefs.getInt("com.talsaria.kitchenmate.diet_selection", -1) == -1){
            SharedPreferences.Editor editor = dietPrefs.edit();
            editor.putInt("com.talsaria.kitchenmate.diet_selection", 0);
            editor.apply();

        }

    }
}

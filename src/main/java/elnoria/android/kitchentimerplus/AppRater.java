/*
 * Counts app launches in the "apprater" preferences and, from the third launch on, shows a dialog
 * offering to rate the app, send feedback by mail, or decline. app_launched opens one editor,
 * records the launch, passes that editor to showRateDialog and then commits it. The button
 * listeners keep the same editor and commit "dontshowagain" later, when one of them is tapped.
 * Once that flag is true, app_launched returns at once. Until then, every launch at or past the
 * third shows the dialog again.
 */
package elnoria.android.kitchentimerplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater extends Activity {
    private final static String APP_TITLE = MainActivity.APP_NAME;// App Name
    private final static String PACKAGE_NAME = MainActivity.PACKAGE_NAME;// Package Name

    /**
     * With zero days the elapsed-time check in app_launched is always met, so the launch count
     * alone decides.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        float scale = mContext.getResources().getDisplayMetrics().density;

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        // The count is stored even when no dialog appears: the second launch writes 2, and the
        // third writes 3, which meets LAUNCHES_UNTIL_PROMPT and shows the dialog.
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first-launch time was ever stored, so the current time is recorded once
        // and kept on later launches.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // The dialog gets the editor before it is committed; the commit below still runs
                // right after the dialog is shown, and each listener commits again on its own.
                showRateDialog(mContext, editor);
            }
        }

        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext, R.style.Dialog);
        dialog.setTitle("Rate " + APP_TITLE);

        // This is 96 density-independent pixels converted to physical pixels: at density 2.0 each
        // button is 192 px tall.
        final int min_button_height = (int) (96 * mContext.getResources().getDisplayMetrics().density);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(10, 10, 10, 30);


        TextView tv = new TextView(mContext);
        tv.setText(R.string.app_rater_1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.medium_text));
        tv.setTextColor(mContext.getResources().getColor(R.color.grey));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(40, 40, 40, 40);
        ll.addView(tv);

        LinearLayout horLayout = new LinearLayout(mContext);
        horLayout.setOrientation(LinearLayout.HORIZONTAL);
        // With a weight sum of 3 and a weight of 1 on each button, the three buttons split the row
        // width into equal thirds.
        horLayout.setWeightSum(3);

        // One LayoutParams instance is shared by all three buttons, so any change to it affects
        // each of them.
        LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                min_button_height,
                1);
        LLParams.setMargins(5, 5, 5, 5);
        LLParams.gravity = Gravity.CENTER;

        Button b1 = new Button(mContext);
        b1.setText(R.string.app_rater_2);
        b1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.small_text));
        b1.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
        b1.setBackgroundColor(mContext.getResources().getColor(R.color.grey));
        b1.setLayoutParams(LLParams);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The market: scheme asks an installed store app to open this package's
                    // listing.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
                } catch (ActivityNotFoundException ignored) {
                    // No app store is installed, so there is nothing to open; the dialog still closes.
                }
                // The null check lets a caller show the dialog without an editor; then nothing is
                // saved, and the dialog can reappear on the next qualifying launch.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        horLayout.addView(b1);


        Button b2 = new Button(mContext);
        b2.setText(R.string.app_rater_3);
        b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.small_text));
        b2.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
        b2.setBackgroundColor(mContext.getResources().getColor(R.color.grey));
        b2.setLayoutParams(LLParams);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The mailto URI carries a subject taken from a string resource, percent-encoded
                // by Uri.encode, and an empty body.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "feedback@mail.example"
                        + "?subject=" + Uri.encode(mContext.getText(R.string.app_rater_5).toString()) + "&body=" + Uri.encode("")));

                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // No mail app is installed, so there is nothing to open; the dialog still closes.
                }

                editor.putBoolean("dontshowagain", true);
                editor.commit();
                dialog.dismiss();
            }
        });
        horLayout.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText(R.string.app_rater_4);
        b3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.small_text));
        b3.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
        b3.setBackgroundColor(mContext.getResources().getColor(R.color.grey));
        b3.setLayoutParams(LLParams);
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Declining saves the same flag as the other two buttons, so it also ends the
                // prompts.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        horLayout.addView(b3);

        ll.addView(horLayout);

        dialog.setContentView(ll);
        dialog.show();

    }

    void test() {
        // Builds a rounded-corner drawable with a 5 dp radius converted to pixels: at density 3.0
        // the radius is 15 px.
        final float scale = getResources().getDisplayMetrics().density;
        GradientDrawable gd = new GradientDrawable();
        float radius = 5f;
        gd.setCornerRadius(radius * scale);
    }
}

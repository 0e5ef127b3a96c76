/*
 * Shared static helpers for the app. They cover number formatting and rounding, checks on user
 * input, indicator icons and custom toasts, unit conversion, date formatting based on the user's
 * preferred pattern, and min/max helpers. The two locale formatters are static state, and init
 * must run before either format method is used. Several helpers build on each other: the warning
 * indicator and displayErrors both show their text through getCustomToast, and the item background
 * overloads fill in default colors before calling setCustomBackgroud.
 */
package com.renvitro.android.fuelcosts.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.android.fuelcosts.Preferences;
import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.Shared;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static methods
 *
 */
public class Utils {
	/**
	 * Stay null until init runs.
	 */
	private static NumberFormat twoDigitsformatter;
	private static NumberFormat threeDigitsformatter;

	public static void init(Context context, Locale localeToUse) {
		twoDigitsformatter = NumberFormat.getInstance(localeToUse);
		threeDigitsformatter = NumberFormat.getInstance(localeToUse);
		// For example, 3.5 is formatted as "3.50" in an English locale.
		twoDigitsformatter.setMinimumFractionDigits(2);
		twoDigitsformatter.setMaximumFractionDigits(2);
		// Always at least two and at most three fractional digits, so 1.5 gives "1.50" and 1.2346
		// gives "1.235".
		threeDigitsformatter.setMinimumFractionDigits(2);
		threeDigitsformatter.setMaximumFractionDigits(3);
	}

	public static String formatTwoDecimalsString(double value) {
		return twoDigitsformatter.format(value);
	}

	public static String formatThreeDecimalsString(double value) {
		return threeDigitsformatter.format(value);
	}

	public static String formatCurrencyDecimalsString(double value, Context context) {
		NumberFormat currencyFormat = Shared.getCurrencyFormatter(context);
		return currencyFormat.format(value);
	}

	public static double roundTwoDecimalsDouble(double d) {
		// Scales, rounds half up to a long, then scales back: 1.236 becomes 123.6, then 124, then
		// 1.24.
		return Math.round(d * 100) / 100.0D;
	}

	public static double roundThreeDecimalsDouble(double d) {
		return Math.round(d * 1000) / 1000.0D;
	}

	public static double roundCurrencyDecimalsDouble(double value, Context context) {
		double roundBase = Shared.getCurrencyRoundBase(context);
		// With a base of 100 this rounds to cents: 3.456 becomes 345.6, then 346, then 3.46.
		return Math.round(value * roundBase) / roundBase;
	}

	public static int getIntValueOrDefault(String stringNumber, int defaultValue) {
		// Null, "" and text that isn't an integer (such as "abc" or "1.5") all give defaultValue,
		// and "12" gives 12.
		if (stringNumber == null || stringNumber.length() == 0)
			return defaultValue;
		else {
			try {
				return Integer.parseInt(stringNumber);
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
	}

	public static boolean validateEditTextEmpty(EditText text) {
		// True when the field holds no characters.
		return (text.getText().toString() == null || (text.getText().length() == 0));
	}

	/**
	 * Returns true when the text is not a number. Double.valueOf accepts "1.5" but rejects "1,5"
	 * and "", so both of those return true.
	 */
	public static boolean validateEditTextNaDouble(EditText text) {
		try {
			Double.valueOf(text.getText().toString());
			return false;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public static void setWarnImageIndicator(ImageView imv, final int hintText, final Activity activity) {
		imv.setImageResource(R.drawable.warning);
		// Tapping the warning icon shows the hint string resource in a toast with the warning
		// icon.
		imv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast toast = getCustomToast(activity, R.drawable.warning, activity.getResources().getString(hintText));
				toast.show();
			}
		});
	}

	public static void setAcceptImageIndicator(ImageView imv) {
		imv.setImageResource(R.drawable.accept);
		// Turns off the click behavior that a warning indicator may have set up on the same view.
		imv.setClickable(false);
	}

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStoragePresent() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		return mExternalStorageAvailable;
	}

	public static Toast getCustomToast(Activity activity, final int icon, String text) {
		return getCustomToast(activity, icon, text, Toast.LENGTH_SHORT);
	}

	public static Toast getCustomToast(Activity activity, final int icon, String text, int duration) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, null);
		TextView textView = (TextView) layout.findViewById(R.id.text);
		textView.setText(text);
		// Zero or a negative id means no icon, and the icon view is then hidden completely.
		if (icon > 0) {
			ImageView image = (ImageView) layout.findViewById(R.id.icon);
			image.setImageResource(icon);
		}
		else {
			ImageView iconView = (ImageView) layout.findViewById(R.id.icon);
			iconView.setVisibility(View.GONE);
		}
		// Uses the custom layout as the toast's whole view, so the text and icon come only from
		// custom_toast.
		Toast toast = new Toast(activity.getBaseContext());
		toast.setView(layout);
		toast.setDuration(duration);
		return toast;
	}

	public static String getApplicationVersion(Context context) {
		String version;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			// Gives an empty string instead of failing when the package info can't be found.
			version = "";
		}
		return version;
	}

	public static float getPxFromDp(float dp, Resources resources) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}

	public static float getPxFromSp(float sp, Resources resources) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
	}

	public static String getHtmlColor(int colorId, Context context) {
		// Drops the alpha channel from the color
		return "#" + Integer.toHexString(context.getResources().getColor(colorId)).substring(2);
	}

	public static void displayErrors(Activity activity, List<String> errorList) {
		StringBuffer errorText = new StringBuffer();
		int counter = 0;
		Iterator<String> i = errorList.iterator();
		while (i.hasNext()) {
			// Puts newlines only between entries, and shows at most the first two errors. An empty
			// list gives a toast with empty text.
			if (counter != 0)
				errorText.append("\n");
			errorText.append(i.next());
			counter++;
			if (counter == 2)
				break;
		}
		Toast toast = getCustomToast(activity, R.drawable.warning, errorText.toString());
		toast.show();
	}

	private static void setCustomItemBackgroud(Context context, int resourceId, View view, int colorId, int strokeColorId) {
		View target;
		// A positive resourceId points to a child view inside view, and 0 means the view itself.
		// If the child can't be found, nothing changes.
		if (resourceId > 0)
			target = view.findViewById(resourceId);
		else
			target = view;
		if (target != null)
			setCustomBackgroud(target, new CustomItemBackground(context.getResources().getColor(colorId), context.getResources()
					.getColor(strokeColorId)));
	}

	/**
	 * The overloads below fill in defaults: the grey fill, the default stroke color and, last, the
	 * view itself as the target.
	 */
	public static void setCustomItemBackgroud(Context context, int resourceId, View view, int colorId) {
		setCustomItemBackgroud(context, resourceId, view, colorId, R.color.item_stroke_default);
	}

	public static void setCustomItemBackgroud(Context context, int resourceId, View view) {
		setCustomItemBackgroud(context, resourceId, view, R.color.app_grey, R.color.item_stroke_default);
	}

	public static void setCustomItemBackgroud(Context context, View view) {
		setCustomItemBackgroud(context, 0, view, R.color.app_grey, R.color.item_stroke_default);
	}

	@SuppressLint("NewApi")
	public static void setCustomBackgroud(View view, Drawable background) {
		// setBackground exists only from Jelly Bean on, so older versions use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(background);
		}
		else {
			view.setBackground(background);
		}
	}

	public static String nvl(String value, String replacement) {
		// Treats null and "" the same, so either returns replacement.
		if (value == null || value.length() == 0) {
			return replacement;
		}
		return value;
	}

	public static boolean validateEmailAddress(String emailAddress) {
		Pattern pattern = Pattern.compile(
		// Local part start
				"^[a-zA-Z0-9.!#$%&'*+\\/=?^_`{|}~-]+@"
				// Local part end
						+
						// Domain start
						"((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
		// Domain end

		Matcher mailMatcher = pattern.matcher(emailAddress);
		return mailMatcher.matches();
	}

	public static boolean validateCloudBackupPointId(String cloudBackupPointId) {
		// Checks only that the length is exactly CLOUD_BACKUP_POINT_ID_LENGTH, not what the
		// characters are.
		return cloudBackupPointId != null && cloudBackupPointId.length() == Constants.CLOUD_BACKUP_POINT_ID_LENGTH;
	}

	public static String getDateTimeString(Context context, Date date) {
		java.text.DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(context);
		// The date follows the user's preferred pattern and the time follows the system time
		// format, separated by a space.
		return getDateAsString(context, date.getTime()) + " " + timeFormatter.format(date);
	}

	public static String getDateAsString(Context context, long timestamp) {
		java.text.DateFormat dateFormatter = Utils.getDateFormat(context);
		return dateFormatter.format(timestamp);
	}

	public static Date parseDateFromString(Context context, String date) {
		java.text.DateFormat dateFormatter = Utils.getDateFormat(context);
		try {
			// Returns null when the text doesn't fit the current date format.
			return dateFormatter.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static java.text.DateFormat getDateFormat(Context context) {
		// A pattern stored in the preferences wins, and without one the system date format is
		// used.
		String dateFormatPattern = Preferences.getInstance(context).getDateFormat();
		if (dateFormatPattern != null)
			return new SimpleDateFormat(dateFormatPattern);
		else
			return android.text.format.DateFormat.getDateFormat(context);
	}

	public static String getDateFormatString(Context context) {
		// Gives the pattern itself, so it matches what getDateFormat would use.
		String dateFormatPattern = Preferences.getInstance(context).getDateFormat();
		if (dateFormatPattern != null)
			return dateFormatPattern;
		else
			return ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context)).toPattern();
	}

	public static double getMax(double number1, double number2) {
		return (number1 < number2) ? number2 : number1;
	}

	public static int getMax(int number1, int number2) {
		return (number1 < number2) ? number2 : number1;
	}

	public static long getMax(long number1, long number2) {
		return (number1 < number2) ? number2 : number1;
	}

	public static double getMin(double number1, double number2) {
		// Zero counts as "no value" here, so getMin(0, 5.0) returns 5.0 instead of 0.
		if (number1 == 0)
			return number2;
		if (number2 == 0)
			return number1;
		return (number1 < number2) ? number1 : number2;
	}

	public static long getMin(long number1, long number2) {
		// Negative numbers count as "no value", so getMin(-1, 7) returns 7. Zero is compared
		// normally.
		if (number1 < 0)
			return number2;
		if (number2 < 0)
			return number1;
		return (number1 < number2) ? number1 : number2;
	}
}

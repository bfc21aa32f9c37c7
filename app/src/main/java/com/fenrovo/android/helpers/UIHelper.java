/*
 * Static Android UI helpers for toasts, AlertDialogs, hiding the keyboard, enabling or disabling
 * views recursively, making an ImageView square, opening a browser, animating a view's height,
 * building calorie popups and confirming a food deletion. The class keeps no state; each call
 * builds and shows its own widget from the Context it is given. The String-message error dialogs
 * pass through validContext and sanitize before they are built. expand and collapse both rely on
 * slideAnimator to change layout height frame by frame. deleteUsageDispaly reads a FoodUsage from
 * JSON, picks one of three dialogs and routes the button taps to the caller's listeners.
 */
package com.fenrovo.android.helpers;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovo.android.R;
import com.fenrovo.android.model.FoodUsage;
import com.fenrovo.android.utils.Utils;
import com.google.common.base.Strings;
import com.okry.ppw.PointerPopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class UIHelper
{
	// =========================================================================
	// Toasts
	// =========================================================================
	public static void showToast (Context context, int id)
	{
		Toast.makeText (context, id, Toast.LENGTH_SHORT).show ();
	}

	public static void showToast (Context context, String message)
	{
		// Guava's nullToEmpty maps null to "", so a null message shows an empty toast.
		Toast.makeText (context, Strings.nullToEmpty (message), Toast.LENGTH_SHORT).show ();
	}

	// =========================================================================
	// Dialogs
	// =========================================================================
	public static void showMessageDialog (Context context, int messageId)
	{
		// The OK button has a null listener, so tapping it only dismisses the dialog.
		new AlertDialog.Builder (context).setMessage (messageId).setPositiveButton (
				"OK", null).show ();
	}

	public static void showMessageDialog (Context context, String message)
	{
		new AlertDialog.Builder (context).setMessage (message).setPositiveButton ("OK",
				null).show ();
	}

	public static void showMessageDialogWithDismissListener (Context context, String message,
			android.content.DialogInterface.OnDismissListener listener)
	{
		// The dismiss listener runs however the dialog closes, whether by OK, the back key or a
		// touch outside it.
		new AlertDialog.Builder (context).setMessage (message).setPositiveButton ("OK",
				null).setOnDismissListener (listener).show ();
	}

	public static void showMessageDialogWithTitle (Context context, String title, String message)
	{
		new AlertDialog.Builder (context).setTitle (title).setMessage (message)
				.setPositiveButton ("OK", null).show ();
	}

	public static void showMessageDialogWithTitle (Context context, int tileId, int messageId)
	{
		new AlertDialog.Builder (context).setTitle (tileId).setMessage (messageId)
				.setPositiveButton ("OK", null).show ();
	}

	public static void
			showMessageDialogWithIcon (Context context, String title, String message, int iconId)
	{
		new AlertDialog.Builder (context).setTitle (title).setMessage (message)
				.setIcon (iconId).setPositiveButton ("OK", null).show ();
	}

	public static void showWarningDialog (Context context, String title, String message)
	{
		new AlertDialog.Builder (context).setTitle (title).setMessage (message)
				.setIcon (R.drawable.ic_warning_amber).setPositiveButton ("OK", null).show ();
	}

	public static void showWarningDialog (Context context, String title, int messageId)
	{
		new AlertDialog.Builder (context).setTitle (title).setMessage (messageId)
				.setIcon (R.drawable.ic_warning_amber).setPositiveButton ("OK", null).show ();
	}

	public static void showErrorDialog (Context context, String title, String message)
	{
		// A finishing or destroyed Activity has no usable window, so in that case nothing is
		// shown; every other context goes ahead.
		if (validContext (context))
			new AlertDialog.Builder (context).setTitle (title)
					.setMessage (sanitize (message)).setIcon (R.drawable.ic_error_red)
					.setPositiveButton ("OK", null).show ();
	}

	public static void showErrorDialog (Context context, String title, String message,
			android.content.DialogInterface.OnClickListener listener)
	{
		if (validContext (context))
			new AlertDialog.Builder (context).setTitle (title)
					.setMessage (sanitize (message)).setIcon (R.drawable.ic_error_red)
					.setPositiveButton ("OK", listener).show ();
	}

	/**
	 * A null message gets a generic text. Otherwise the exception class prefixes are cut out, so
	 * "com.fenrovo.android.exceptions.QueryException: Bad date" shows as "Bad date".
	 */
	private static String sanitize (String message)
	{
		if (message == null)
			return "An unknown error occured";
		return message.replace ("com.fenrovo.android.exceptions.QueryException: ", "")
				.replace ("java.net.UnknownHostException", "");
	}

	// makes sure the activity isn't dead
	private static boolean validContext (Context context)
	{
		// Only an Activity can be checked this way; any other Context, such as an application
		// context, counts as valid.
		if (context instanceof Activity)
		{
			Activity activity = (Activity) context;
			if (activity.isDestroyed () || activity.isFinishing ())
				return false;
		}

		return true;
	}

	/**
	 * Unlike the String-message overloads, this one has no validContext check and no sanitizing,
	 * and shows the resource text as it is.
	 */
	public static void showErrorDialog (Context context, String title, int messageId)
	{
		new AlertDialog.Builder (context).setTitle (title).setMessage (messageId)
				.setIcon (R.drawable.ic_error_red).setPositiveButton ("OK", null).show ();
	}

	public static void showMessageDialogWithIcon (Context context, int titleId, int messageId,
			int iconId)
	{
		new AlertDialog.Builder (context).setTitle (titleId).setMessage (messageId)
				.setIcon (iconId).setPositiveButton ("OK", null).show ();
	}

	public static void showMessageDialogWithCallback (Context context, String message,
			String positiveButtonText, android.content.DialogInterface.OnClickListener positiveListener)
	{
		new AlertDialog.Builder (context).setMessage (message).setPositiveButton (
				positiveButtonText, positiveListener).show ();
	}

	public static void showMessageDialogWithCallback (Context context, String message,
			String positiveButtonText, String negativeButtonText,
			android.content.DialogInterface.OnClickListener positiveListener,
			android.content.DialogInterface.OnClickListener negativeListener)
	{
		new AlertDialog.Builder (context).setMessage (message).setPositiveButton (
				positiveButtonText, positiveListener).setNegativeButton (negativeButtonText,
				negativeListener).show ();
	}

	public static void showMessageDialogWithPositiveCallback (Context context, String message,
		String positiveButtonText, String negativeButtonText,
		android.content.DialogInterface.OnClickListener positiveListener)
	{
		new AlertDialog.Builder (context).setMessage (message).setPositiveButton (
			positiveButtonText, positiveListener).setNegativeButton (negativeButtonText,
			null).show ();
	}

	public static void showMessageDialogWithCallback (Context context, String title, String message,
			String positiveButtonText, String negativeButtonText,
			android.content.DialogInterface.OnClickListener positiveListener,
			android.content.DialogInterface.OnClickListener negativeListener)
	{
		// This passes cancelable true, so the back key or an outside touch can close the dialog
		// without calling either listener.
		showMessageDialogWithCallback (context, title, message, positiveButtonText,
			negativeButtonText, positiveListener, negativeListener, true);
	}

	public static void showMessageDialogWithCallback (Context context, String title, String message,
			String positiveButtonText, String negativeButtonText,
			android.content.DialogInterface.OnClickListener positiveListener,
			android.content.DialogInterface.OnClickListener negativeListener,
			boolean cancelable)
	{
		// With cancelable false, only the two buttons can close the dialog, so exactly one of the
		// listeners decides the outcome.
		new AlertDialog.Builder (context).setTitle (title).setMessage (message)
				.setCancelable (cancelable)
				.setPositiveButton (positiveButtonText, positiveListener).setNegativeButton (
						negativeButtonText, negativeListener).show ();
	}

	public static void showMessageDialogWithCallback (Context context, String title, String message,
			String positiveButtonText, String negativeButtonText, int iconId,
			android.content.DialogInterface.OnClickListener positiveListener,
			android.content.DialogInterface.OnClickListener negativeListener)
	{
		new AlertDialog.Builder (context).setTitle (title).setIcon (iconId)
				.setMessage (message).setPositiveButton (positiveButtonText, positiveListener)
				.setNegativeButton (negativeButtonText, negativeListener).show ();
	}

	public static void showMessageDialogWithPositiveButtonCallback (Context context, String title,
			String message,
			String positiveButtonText, String negativeButtonText, int iconId,
			android.content.DialogInterface.OnClickListener positiveListener)
	{
		// The negative button has a null listener, so only the positive choice reaches the caller.
		new AlertDialog.Builder (context).setTitle (title).setIcon (iconId)
				.setMessage (message).setPositiveButton (positiveButtonText, positiveListener)
				.setNegativeButton (negativeButtonText, null).show ();
	}

	/**
	 * Hides the soft keyboard.
	 * 
	 * @param context
	 * @param view
	 *            View where the input was to be given
	 */
	public static void hideSoftKeyboard (Context context, View view)
	{
		android.view.inputmethod.InputMethodManager inputManager =
				(android.view.inputmethod.InputMethodManager)
						context.getSystemService (Context.INPUT_METHOD_SERVICE);

		// A null view has no window token, so the call is skipped; flag 0 asks for no special hide
		// behavior.
		if (view != null)
			inputManager.hideSoftInputFromWindow (view.getWindowToken (), 0);
	}

	/**
	 * Walks the subtree depth first and sets the enabled flag on every descendant, but never on
	 * viewGroup itself, so the caller must change the root separately if needed.
	 */
	public static void enableDisableViewGroup (ViewGroup viewGroup, boolean enabled)
	{
		if (viewGroup == null)
			return;

		int childCount = viewGroup.getChildCount ();

		for (int i = 0; i < childCount; i++)
		{
			View view = viewGroup.getChildAt (i);
			view.setEnabled (enabled);
			if (view instanceof ViewGroup)
				enableDisableViewGroup ((ViewGroup) view, enabled);
		}
	}

	public static String getEditTextString (EditText editText)
	{
		return editText.getText ().toString ();
	}

	@TargetApi (Build.VERSION_CODES.JELLY_BEAN)
	public static void makeRectangleImageView (final ImageView imgView, final boolean isWidth)
	{
		ViewTreeObserver vto = imgView.getViewTreeObserver ();
		// Sizes are only known after layout, so the listener waits for the first global layout,
		// then copies one side onto the other to make the view square. For example, a view 120 px
		// high with isWidth true gets width 120.
		ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener ()
		{

			@Override
			public void onGlobalLayout ()
			{
				android.view.ViewGroup.LayoutParams params = imgView.getLayoutParams ();
				if (isWidth)
					params.width = imgView.getHeight ();
				else
					params.height = imgView.getWidth ();

				imgView.setLayoutParams (params);
				// The listener removes itself so it runs once; setLayoutParams starts another
				// layout pass that would otherwise call it again. removeOnGlobalLayoutListener
				// exists from API 16, and older versions use the older method name.
				if (OSHelper.hasJellyBean ())
					imgView.getViewTreeObserver ().removeOnGlobalLayoutListener (this);
				else
					imgView.getViewTreeObserver ().removeGlobalOnLayoutListener (this);
			}
		};
		vto.addOnGlobalLayoutListener (layoutListener);
	}

	public static void openBrowser (Context context, String url)
	{
		Intent browserIntent = new Intent (Intent.ACTION_VIEW);
		if (!url.startsWith ("http") && !url.startsWith ("https"))
			url = "http://" + url;

		browserIntent.setData (Uri.parse (url));
		// If no installed app can handle ACTION_VIEW for the URI, startActivity throws
		// ActivityNotFoundException, and this method does not catch it.
		context.startActivity (browserIntent);
	}

	public static void expand (final View v)
	{
		// The view is made visible first so that it has a visibility state that can be measured
		// and drawn during the animation.
		v.setVisibility (View.VISIBLE);
		// UNSPECIFIED specs of size 0 put no limit on the measurement, so getMeasuredHeight
		// reports the view's natural height.
		final int widthSpec =
				android.view.View.MeasureSpec.makeMeasureSpec (0,
						android.view.View.MeasureSpec.UNSPECIFIED);
		final int heightSpec =
				android.view.View.MeasureSpec.makeMeasureSpec (0,
						android.view.View.MeasureSpec.UNSPECIFIED);
		v.measure (widthSpec, heightSpec);

		// The height grows from 0 to the measured value, for example 0 to 240 px. When it ends,
		// the layout height stays fixed at 240 rather than going back to WRAP_CONTENT.
		ValueAnimator mAnimator = slideAnimator (v, 0, v.getMeasuredHeight ());
		mAnimator.start ();
	}

	private static ValueAnimator slideAnimator (final View view, int start, int end)
	{
		// ofInt produces integer pixel heights over ValueAnimator's default duration. The caller
		// must start the animator and may add listeners first.
		ValueAnimator animator = ValueAnimator.ofInt (start, end);

		animator.addUpdateListener (new ValueAnimator.AnimatorUpdateListener ()
		{

			@Override
			public void onAnimationUpdate (ValueAnimator valueAnimator)
			{
				// Update Height
				int value = (Integer) valueAnimator.getAnimatedValue ();
				// Writing the height and then calling setLayoutParams again is what asks for a
				// relayout on each frame; only changing the field would not resize the view.
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams ();
				layoutParams.height = value;
				view.setLayoutParams (layoutParams);
			}
		});
		return animator;
	}

	public static void collapse (final View v)
	{
		// The collapse starts from the current laid-out height, so calling it before the view has
		// been laid out animates from 0 to 0.
		int finalHeight = v.getHeight ();
		ValueAnimator mAnimator = slideAnimator (v, finalHeight, 0);

		mAnimator.addListener (new ValueAnimator.AnimatorListener ()
		{
			// Once the height reaches 0, GONE removes the view from layout, and a later expand
			// measures it again from scratch.
			@Override
			public void onAnimationEnd (Animator animator)
			{
				// Height 0, use View.GONE
				v.setVisibility (View.GONE);
			}

			// AnimatorListener is an interface, so its other three callbacks must be present even
			// though they do nothing.
			@Override
			public void onAnimationStart (Animator animation)
			{
			}

			@Override
			public void onAnimationCancel (Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat (Animator animation)
			{
			}

		});
		mAnimator.start ();
	}

	public static void setViewWeight (View view, float weight)
	{
		// The cast only succeeds when the parent is a LinearLayout. Any failure, such as a
		// ClassCastException or a null view, is swallowed, and the call then does nothing.
		try
		{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams ();
			params.weight = weight;
			view.setLayoutParams (params);
		}

		catch (Exception e)
		{
		}
	}

	public static PointerPopupWindow createPopup (String name, Double calorie, Context context)
	{
		// The popup width comes from a dimension resource, and the layout is inflated with no
		// parent, so it has no container until the popup shows it.
		PointerPopupWindow mPointerPopupWindow =
				new PointerPopupWindow (context, context.getResources ().getDimensionPixelSize (
						R.dimen.popup_width));
		LinearLayout popupView =
				(LinearLayout) LayoutInflater.from (context).inflate (R.layout.segment_popup, null);
		TextView tvName = (TextView) popupView.findViewById (R.id.tvName);
		TextView tvCalorie = (TextView) popupView.findViewById (R.id.tvCalorie);
		TextView tvTotalCalorie = (TextView) popupView.findViewById (R.id.tvTotalCalorie);
		TextView tvPercent = (TextView) popupView.findViewById (R.id.tvPercent);

		// The total and percent rows are hidden, so this version shows only the name and the
		// calorie amount.
		tvTotalCalorie.setVisibility (View.GONE);
		tvPercent.setVisibility (View.GONE);
		tvName.setText (name);
		// %.1f rounds to one decimal in the default locale, so 12.34 shows as "12.3 kcal", or with
		// a comma where the locale uses one.
		tvCalorie.setText (String.format ("%.1f kcal", calorie));

		mPointerPopupWindow.setContentView (popupView);
		mPointerPopupWindow.setPointerImageRes (R.drawable.ic_popup_pointer);

		return mPointerPopupWindow;
	}

	public static PointerPopupWindow createPopup (String name, Double calorie, Double total, Context context)
	{
		PointerPopupWindow mPointerPopupWindow =
				new PointerPopupWindow (context, context.getResources ().getDimensionPixelSize (
						R.dimen.popup_width));
		LinearLayout popupView =
				(LinearLayout) LayoutInflater.from (context).inflate (R.layout.segment_popup, null);
		TextView tvName = (TextView) popupView.findViewById (R.id.tvName);
		TextView tvCalorie = (TextView) popupView.findViewById (R.id.tvCalorie);
		TextView tvTotalCalorie = (TextView) popupView.findViewById (R.id.tvTotalCalorie);
		TextView tvPercent = (TextView) popupView.findViewById (R.id.tvPercent);

		// The percent is computed only for a positive total, so a zero total shows 0% instead of
		// dividing by zero. For example, calorie 150 and total 600 give "150.0", "/600.0 kcal" and
		// "25%". A null total throws when unboxed.
		Double percent = 0.0;
		if (total > 0)
			percent = 100 * (calorie / total);

		tvName.setText (name);
		tvCalorie.setText (String.format ("%.1f", calorie));
		tvTotalCalorie.setText (String.format ("/%.1f kcal", total));
		// Math.round of a double returns a long, which %d accepts, and %% prints a literal percent
		// sign.
		tvPercent.setText (String.format ("%d%%", Math.round (percent)));

		mPointerPopupWindow.setContentView (popupView);
		mPointerPopupWindow.setPointerImageRes (R.drawable.ic_popup_pointer);

		return mPointerPopupWindow;
	}

	// Does nothing.
	public static void editFoodUsageDisplay ()
	{
	}

	public static void deleteUsageDispaly (JSONObject obj, final Activity activity, final String foodName, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) throws JSONException
	{
		// Building FoodUsage can throw JSONException, which propagates to the caller before any
		// dialog appears.
		FoodUsage usage = new FoodUsage (obj);
		String mes = "";

		// With no servings and no ingredients, a plain Yes/No delete confirmation is shown; Yes
		// calls yesListener and No only dismisses.
		if (usage.servings <= 0 && usage.ingredients <= 0)
		{
			UIHelper.showMessageDialogWithPositiveButtonCallback (activity, activity.getString (R.string.app_name), "\n" + "Are you sure you want to delete the food '" + foodName + "'?", "Yes", "No",
					R.mipmap.ic_launcher, yesListener);
		}

		else
		{
			// Here Yes calls noListener, the same listener the Retire button uses in the
			// three-button case. No only dismisses.
			if (usage.usedByOthers)
			{
				mes += "\nAre you sure you want to retire the food '" + foodName + "'?";

				showMessageDialogWithPositiveButtonCallback (activity, activity.getString (R.string.app_name), mes, "Yes", "No",
						R.mipmap.ic_launcher, noListener);
			}

			else
			{
				// The usage summary from Utils.usageString comes before the explanation of both
				// choices. Delete calls yesListener and Retire calls noListener.
				mes += Utils.usageString (usage) + "\n"
						+ "Choose Retire to hide the food, but preserve historical usage.";

				showMessageDialogWithCallback (activity, "Delete Food?", mes + "\n\n"
						+ "Choose Delete to permanently delete the food and all usages.",
						"Delete", "Retire", yesListener, noListener);
			}
		}
	}

	// Does nothing.
	public static void showDialog (Context context, String title, String message, int lTextColor,
								   DialogInterface.OnDismissListener onDismissListener)
	{
	}

	// Does nothing.
	public static void showDialog (Context context, String title, String message, int lTextColor, String buttoText)
	{
	}
}
